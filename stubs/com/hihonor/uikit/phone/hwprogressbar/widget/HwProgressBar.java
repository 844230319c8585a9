package com.hihonor.uikit.phone.hwprogressbar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * Stand-in for the UI kit's progress bar
 * (com.hihonor.uikit.phone.hwprogressbar.widget.HwProgressBar), which no registry serves: a plain
 * ProgressBar.
 */
public class HwProgressBar extends ProgressBar {
    public HwProgressBar(Context context) {
        super(context);
    }

    public HwProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
