package com.hihonor.uikit.hwradiobutton.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * Stand-in for the UI kit's radio button (com.hihonor.uikit.hwradiobutton.widget.HwRadioButton),
 * which no registry serves: a plain RadioButton.
 */
public class HwRadioButton extends RadioButton {
    public HwRadioButton(Context context) {
        super(context);
    }

    public HwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRadioButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
