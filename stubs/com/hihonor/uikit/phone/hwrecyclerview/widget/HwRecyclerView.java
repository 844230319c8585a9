package com.hihonor.uikit.phone.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI kit's phone recycler view
 * (com.hihonor.uikit.phone.hwrecyclerview.widget.HwRecyclerView), which no registry serves: a plain
 * HwRecyclerView.
 */
public class HwRecyclerView extends com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
