package com.hihonor.uikit.phone.hwimageview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI kit's phone image view
 * (com.hihonor.uikit.phone.hwimageview.widget.HwImageView), which no registry serves: a plain
 * HwImageView.
 */
public class HwImageView extends com.hihonor.uikit.hwimageview.widget.HwImageView {
    public HwImageView(Context context) {
        super(context);
    }

    public HwImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
