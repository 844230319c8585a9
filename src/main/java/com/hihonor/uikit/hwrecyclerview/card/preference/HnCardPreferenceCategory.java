package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HnCardPreferenceCategory, subclass of PreferenceCategory.
 */
public class HnCardPreferenceCategory extends PreferenceCategory {
    /**
     * All four fields start as null. The old pair is still null after the first update, because it
     * copies the previous current pair.
     */
    public Preference mOldFirstVisiblePreference;

    public Preference mFirstVisiblePreference;

    public Preference mOldLastVisiblePreference;

    public Preference mLastVisiblePreference;

    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the category must be
     * built on a thread that has one.
     */
    public Handler mHandler = new Handler();

    @NonNull
    private HnCardPreferenceHelper cardConfig;

    /**
     * Holds a reference to this category. Posted from notifyHierarchyChanged to recompute the
     * first and last visible children.
     */
    public Runnable mSyncRunnable = new Runnable() {
        @Override
        public void run() {
            updateVisiblePreferences();
        }
    };

    /**
     * Constructor
     *
     * @param context      The context of application.
     * @param attrs        The AttributeSet which includes all the default parameters.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     *                     resource that supplies default values for the view. Can be 0 to not
     *                     look
     *                     for defaults.
     * @param defStyleRes  A resource identifier of a style resource that supplies default values
     *                     for
     *                     the view, used only if defStyleAttr is 0 or can not be found in the
     *                     theme.
     *                     Can be 0 to not look for defaults.
     */
    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,
            R.styleable.HwCardPreference,
            defStyleAttr,
            defStyleRes);
        // The default here is 1, whereas the other card preferences default to -1 when hnCardType
        // is unset.
        int cardType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardType, 1);
        int groupSpacerType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        int dividerPaddingStart = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        obtainStyledAttributes.recycle();
        // Assigned after super() returns, so it is null for any call made during the superclass
        // constructor.
        cardConfig = new HnCardPreferenceHelper(this, cardType, groupSpacerType, dividerPaddingStart,
            dividerPaddingEnd);
    }

    @Override
    protected void notifyHierarchyChanged() {
        // Removing any pending run first means several hierarchy changes before the handler runs
        // cause only one recompute.
        mHandler.removeCallbacks(mSyncRunnable);
        // The recompute is posted, not run inline, so the visible-preference fields lag the change
        // until the queued message runs.
        mHandler.post(mSyncRunnable);
        super.notifyHierarchyChanged();
    }

    private static Context createThemedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat
                .wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreferenceCategory);
    }

    /**
     * Constructor
     *
     * @param context      The context of application.
     * @param attrs        The AttributeSet which includes all the default parameters.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     *                     resource that supplies default values for the view. Can be 0 to not
     *                     look
     *                     for defaults.
     */
    public HnCardPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    // Keeps the previous first/last visible children and recomputes the current ones.
    private void updateVisiblePreferences() {
        // The old values must be copied before the current ones are overwritten; otherwise the old
        // and new fields would end up equal.
        mOldFirstVisiblePreference = mFirstVisiblePreference;
        mOldLastVisiblePreference = mLastVisiblePreference;
        mFirstVisiblePreference = cardConfig.getFirstVisiblePreference(this);
        mLastVisiblePreference = cardConfig.getLastVisiblePreference(this);
    }

    /**
     * Constructor
     *
     * @param context The context of application.
     * @param attrs   The AttributeSet which includes all the default parameters.
     */
    public HnCardPreferenceCategory(Context context, AttributeSet attrs) {
        // XML inflation calls this constructor, so the default style comes from
        // hnCardPreferenceCategoryStyle.
        this(context, attrs, R.attr.hnCardPreferenceCategoryStyle);
    }
}
