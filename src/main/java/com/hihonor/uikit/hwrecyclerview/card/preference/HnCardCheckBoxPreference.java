package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.CheckBoxPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HnCardCheckBoxPreference, This class forces the card style of preference on a CheckBoxPreference.
 */
public class HnCardCheckBoxPreference extends CheckBoxPreference {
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
    public HnCardCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        // The wrapped context goes to the superclass, while the card attributes below are read
        // from the context as passed in.
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        // Values resolve from the XML attributes first, then the style named by defStyleAttr in
        // the theme, then defStyleRes.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,
            R.styleable.HwCardPreference,
            defStyleAttr,
            defStyleRes);
        // -1 when hnCardType is not set anywhere in that chain; the helper receives it unchanged.
        int cardType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // -1 marks an unset padding; a set value is converted to pixels, e.g. 16dp at density 2.0
        // gives 32.
        int dividerPaddingStart = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycled only after the last read; the array must not be touched afterwards.
        obtainStyledAttributes.recycle();

        cardConfig = new HnCardPreferenceHelper(this, cardType, groupSpacerType,
            dividerPaddingStart, dividerPaddingEnd);
    }

    /**
     * Static because it is evaluated inside the super(...) argument, before any instance exists.
     */
    private static Context createThemedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(
                context, defStyleAttr, R.style.Theme_Magic_HnCardCheckBoxPreference);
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
    public HnCardCheckBoxPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means no fallback style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor
     *
     * @param context The context of application.
     * @param attrs   The AttributeSet which includes all the default parameters.
     */
    public HnCardCheckBoxPreference(Context context, AttributeSet attrs) {
        // XML inflation calls this form, so inflated preferences take their default style from the
        // theme attribute hnCardCheckBoxPreferenceStyle.
        this(context, attrs, R.attr.hnCardCheckBoxPreferenceStyle);
    }
}
