package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HnCardPreference, This class forces the card style of preference on a Preference.
 */
public class HnCardPreference extends Preference {
    /**
     * Assigned after the superclass constructor returns, so it is null for the whole of that
     * constructor's run.
     */
    @NonNull
    private HnCardPreferenceHelper cardConfig;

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
     *                     theme. Can
     *                     be 0 to not look for defaults.
     */
    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        // The superclass receives the wrapped context; card attributes are read from the context
        // as passed in.
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        // Precedence is XML attributes, then the theme style named by defStyleAttr, then
        // defStyleRes.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,
            R.styleable.HwCardPreference,
            defStyleAttr, defStyleRes);
        // -1 when no source sets hnCardType.
        int cardType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // -1 when unset; otherwise pixels, e.g. 20dp at density 2.0 gives 40.
        int dividerPaddingStart = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycling has to follow the last read, because the array is unusable afterwards.
        obtainStyledAttributes.recycle();

        cardConfig = new HnCardPreferenceHelper(this, cardType, groupSpacerType,
            dividerPaddingStart, dividerPaddingEnd);
    }

    /**
     * Static because it runs in the super(...) argument, before any instance is available.
     */
    private static Context createThemedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(context, defStyleAttr, R.style.Theme_Magic_HnCardPreference);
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
    public HnCardPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means no fallback style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor
     *
     * @param context The context of application.
     * @param attrs   The AttributeSet which includes all the default parameters.
     */
    public HnCardPreference(Context context, AttributeSet attrs) {
        // This is the form XML inflation calls, so the default style comes from
        // hnCardPreferenceStyle.
        this(context, attrs, R.attr.hnCardPreferenceStyle);
    }
}
