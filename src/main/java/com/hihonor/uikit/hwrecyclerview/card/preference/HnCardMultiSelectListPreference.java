package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.MultiSelectListPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HnCardMultiSelectListPreference, This class forces the card style of preference on a
 * MultiSelectListPreference.
 */
public class HnCardMultiSelectListPreference extends MultiSelectListPreference {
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
     *                     for the view, used only if defStyleAttr is 0 or can not be found in the
     *                     theme. Can be 0 to not look for defaults.
     */
    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        // The wrapped context is passed up to the superclass; card attributes are read from the
        // caller's original context.
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        // Values come from XML attributes, then the defStyleAttr theme style, then defStyleRes.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,
            R.styleable.HwCardPreference,
            defStyleAttr,
            defStyleRes);
        // -1 when hnCardType is not set in any of them.
        int cardType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // -1 means unset; otherwise the size in pixels, e.g. 10dp at density 2.0 gives 20.
        int dividerPaddingStart = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycled once every value has been read; reading after this is not allowed.
        obtainStyledAttributes.recycle();

        cardConfig = new HnCardPreferenceHelper(this, cardType, groupSpacerType,
            dividerPaddingStart, dividerPaddingEnd);
    }

    /**
     * Static so that it can be called inside the super(...) argument, before the instance exists.
     */
    private static Context createThemedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(
                context, defStyleAttr, R.style.Theme_Magic_HnCardMultiSelectListPreference);
    }

    /**
     * Constructor
     *
     * @param context      The context of application.
     * @param attrs        The AttributeSet which includes all the default parameters.
     * @param defStyleAttr An attribute in the current theme that contains a reference to a style
     *                     resource that supplies default values for the view. Can be 0 to not
     *                     look for defaults.
     */
    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means no fallback style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor
     *
     * @param context The context of application.
     * @param attrs   The AttributeSet which includes all the default parameters.
     */
    public HnCardMultiSelectListPreference(Context context, AttributeSet attrs) {
        // Used by XML inflation, so the default style comes from
        // hnCardMultiSelectListPreferenceStyle.
        this(context, attrs, R.attr.hnCardMultiSelectListPreferenceStyle);
    }
}
