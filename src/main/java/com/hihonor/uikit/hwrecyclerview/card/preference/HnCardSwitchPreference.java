package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.SwitchPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HnCardSwitchPreference, This class forces the card style of preference on a SwitchPreference.
 */
public class HnCardSwitchPreference extends SwitchPreference {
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
    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        // The superclass gets the wrapped context; the card attributes below come from the
        // unwrapped context argument.
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        // Attributes resolve from XML first, then the defStyleAttr theme style, then defStyleRes.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,
            R.styleable.HwCardPreference,
            defStyleAttr,
            defStyleRes);
        // Stays -1 when nothing sets hnCardType.
        int cardType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // -1 for an unset padding, otherwise whole pixels, e.g. 14dp at density 2.0 gives 28.
        int dividerPaddingStart = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Recycled after the last read; the array may not be accessed after this.
        obtainStyledAttributes.recycle();
        cardConfig = new HnCardPreferenceHelper(this, cardType, groupSpacerType,
            dividerPaddingStart, dividerPaddingEnd);
    }

    /**
     * Static because it is invoked in the super(...) argument, before the object exists.
     */
    private static Context createThemedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(
                context, defStyleAttr, R.style.Theme_Magic_HnCardSwitchPreference);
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
    public HnCardSwitchPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means no fallback style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor
     *
     * @param context The context of application.
     * @param attrs   The AttributeSet which includes all the default parameters.
     */
    public HnCardSwitchPreference(Context context, AttributeSet attrs) {
        // XML inflation uses this constructor, so the default style is taken from
        // hnCardSwitchPreferenceStyle.
        this(context, attrs, R.attr.hnCardSwitchPreferenceStyle);
    }
}
