package com.hihonor.uikit.hwrecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the UI kit's recycler view (com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView),
 * which no registry serves: a RecyclerView whose over-scroll can be switched off; fling stays the
 * RecyclerView's own.
 */
public class HwRecyclerView extends RecyclerView {
    public HwRecyclerView(Context context) {
        super(context);
    }

    public HwRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HwRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void enableOverScroll(boolean enabled) {
        setOverScrollMode(enabled ? OVER_SCROLL_IF_CONTENT_SCROLLS : OVER_SCROLL_NEVER);
    }

    public void enablePhysicalFling(boolean enabled) {
        // The kit's physics-based fling has no counterpart here; RecyclerView's fling is kept.
    }

    public void setSelectorEnable(boolean enabled) {
        // RecyclerView draws no selector of its own, so there is nothing to switch.
    }
}
