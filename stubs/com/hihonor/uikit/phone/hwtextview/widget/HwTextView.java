package com.hihonor.uikit.phone.hwtextview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI kit's phone text view (com.hihonor.uikit.phone.hwtextview.widget.HwTextView),
 * which no registry serves: a plain HwTextView.
 */
public class HwTextView extends com.hihonor.uikit.hwtextview.widget.HwTextView {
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
