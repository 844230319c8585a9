package com.hihonor.uikit.phone.hnswipelayout.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the UI kit's phone swipe layout
 * (com.hihonor.uikit.phone.hnswipelayout.widget.HnSwipeLayout), which no registry serves: the kit's
 * swipe layout.
 */
public class HnSwipeLayout extends com.hihonor.uikit.hnswipelayout.widget.HnSwipeLayout {
    public HnSwipeLayout(Context context) {
        super(context);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnSwipeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
