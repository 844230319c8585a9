package com.hihonor.uikit.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Stand-in for the UI kit's text view (com.hihonor.uikit.hwtextview.widget.HwTextView), which no
 * registry serves: a plain TextView.
 */
public class HwTextView extends TextView {
    public HwTextView(Context context) {
        super(context);
    }

    public HwTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
