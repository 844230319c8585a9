package com.hihonor.uikit.hwswitch.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * Stand-in for the UI kit's switch (com.hihonor.uikit.hwswitch.widget.HwSwitch), which no registry
 * serves: a Switch whose track and thumb colours follow the checked state.
 */
public class HwSwitch extends Switch {
    private static final int[][] CHECKED_STATES = {{android.R.attr.state_checked}, {}};

    public HwSwitch(Context context) {
        super(context);
    }

    public HwSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTrackColor(int checkedColor, int uncheckedColor) {
        setTrackTintList(new ColorStateList(CHECKED_STATES, new int[]{checkedColor, uncheckedColor}));
    }

    public void setIconColor(int checkedColor, int uncheckedColor) {
        setThumbTintList(new ColorStateList(CHECKED_STATES, new int[]{checkedColor, uncheckedColor}));
    }
}
