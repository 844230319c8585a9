package com.hihonor.uikit.phone.hwfloatingactionbutton.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the UI kit's floating action button
 * (com.hihonor.uikit.phone.hwfloatingactionbutton.widget.HwFloatingActionButton), which no registry
 * serves: an ImageButton whose background tint is the first of its light colours.
 */
public class HwFloatingActionButton extends ImageButton {
    public HwFloatingActionButton(Context context) {
        super(context);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwFloatingActionButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Null or no colours give back the background's own colour.
     */
    public void setLightColors(int[] colors) {
        setBackgroundTintList(colors == null || colors.length == 0 ? null : ColorStateList.valueOf(colors[0]));
    }
}
