package com.hihonor.uikit.hwrecyclerview.card.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.preference.DialogPreference;

import com.hihonor.uikit.hwrecyclerview.R;
import com.hihonor.uikit.hwresources.utils.HwWidgetCompat;

/**
 * HnCardDialogPreference, This class forces the card style of preference on a DialogPreference.
 */
public class HnCardDialogPreference extends DialogPreference {
    /**
     * Assigned only once the superclass constructor has finished, so code running inside that
     * constructor would still see null here.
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
    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr,
        int defStyleRes) {
        // The superclass gets the wrapped context; the card attributes below come from the context
        // as passed in.
        super(createThemedContext(context, defStyleAttr), attrs, defStyleAttr, defStyleRes);
        // Lookup order is XML attributes, then the theme style from defStyleAttr, then
        // defStyleRes.
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(attrs,
            R.styleable.HwCardPreference,
            defStyleAttr,
            defStyleRes);
        // Stays -1 when no source in that chain sets hnCardType.
        int cardType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardType, -1);
        int groupSpacerType = obtainStyledAttributes.getInt(
            R.styleable.HwCardPreference_hnCardGroupSpacerType, 0);
        // Returns -1 when unset, otherwise whole pixels, e.g. 12dp at density 3.0 gives 36.
        int dividerPaddingStart = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingStart, -1);
        int dividerPaddingEnd = obtainStyledAttributes.getDimensionPixelSize(
            R.styleable.HwCardPreference_hnDividerPaddingEnd, -1);
        // Every read happens before this call, since the array cannot be used once recycled.
        obtainStyledAttributes.recycle();
        cardConfig = new HnCardPreferenceHelper(this, cardType, groupSpacerType,
            dividerPaddingStart, dividerPaddingEnd);
    }

    /**
     * Must be static: it runs as an argument to super(...), where instance methods are not yet
     * callable.
     */
    private static Context createThemedContext(Context context, int defStyleAttr) {
        return HwWidgetCompat.wrapContext(
                context, defStyleAttr, R.style.Theme_Magic_HnCardDialogPreference);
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
    public HnCardDialogPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        // A defStyleRes of 0 means no fallback style resource.
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Constructor
     *
     * @param context The context of application.
     * @param attrs   The AttributeSet which includes all the default parameters.
     */
    public HnCardDialogPreference(Context context, AttributeSet attrs) {
        // XML inflation uses this constructor, so the theme attribute hnCardDialogPreferenceStyle
        // supplies the default style.
        this(context, attrs, R.attr.hnCardDialogPreferenceStyle);
    }
}
