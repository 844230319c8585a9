package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for the UI kit's blur pattern (com.hihonor.uikit.hnblurbasepattern), which no registry
 * serves: the bar at the bottom of an HnBlurBasePattern, a plain LinearLayout.
 */
public class HnBlurBottomContainer extends LinearLayout {
    public HnBlurBottomContainer(Context context) {
        super(context);
    }

    public HnBlurBottomContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnBlurBottomContainer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
