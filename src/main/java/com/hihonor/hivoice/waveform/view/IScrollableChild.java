/*
 * Lets a child view tell its scrolling parent whether it can still scroll for a given touch and
 * finger direction.
 */
package com.hihonor.hivoice.waveform.view;

import android.view.MotionEvent;

/**
 * 可根据触摸事件判断能否纵向滚动的子视图
 */
public interface IScrollableChild {
    /**
     * Direction follows the finger: -1 means moving up and 1 means moving down.
     */
    int DIRECTION_UP = -1;
    int DIRECTION_DOWN = 1;

    boolean canScrollVertically(MotionEvent ev, int direction);
}
