/*
 * Turns a touch on this layout into a click when the finger never moves more than the system touch
 * slop from where it went down. Down records the start point, move checks the straight-line
 * distance and marks a drag, and up clicks only when no drag was marked. The drag flag resets on
 * each down. Interception itself is left to LinearLayout, so children still receive the events.
 */
package com.hihonor.hivoice.waveform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

/**
 * 重写android.widget.LinearLayout,重写点击事件拦截方法，当触发点击事件的时候判断是否有拖动动作 无拖动则执行点击动作 否则不执行
 */
public class WavLinearLayout extends LinearLayout {
    /**
     * 开始点击的Y值
     */
    private float mDownY;
    /**
     * 开始点击的x值
     */
    private float mDownX;
    /**
     * 触发拖动的最小滑动距离
     */
    private int mTouchSlop;
    /**
     * 是否拖动标准
     */
    private boolean mIsTouchDrag;

    public WavLinearLayout(Context context) {
        super(context);
        initParams(context);
    }

    public WavLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initParams(context);
    }

    public WavLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initParams(context);
    }

    private void initParams(Context context) {
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        // Raw screen coordinates are used, so movement is measured the same way whichever child
        // the touch lands on.
        float moveY = ev.getRawY();
        float moveX = ev.getRawX();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mDownY = moveY;
                mDownX = moveX;
                mIsTouchDrag = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // Once marked, a drag stays marked until the next down, even if the finger comes
                // back near the start point.
                if (mIsTouchDrag) {
                    break;
                }
                float dx = moveX - mDownX;
                float dy = moveY - mDownY;
                // Example: with a slop of 8, dx 6 and dy 8 give a distance of 10, which is more
                // than 8, so the gesture is a drag and no click follows.
                float dis = (float) Math.sqrt(dx * dx + dy * dy);
                mIsTouchDrag = dis > mTouchSlop;
                break;
            case MotionEvent.ACTION_UP:
                if (!mIsTouchDrag) {
                    // This click is issued on top of whatever the touched child does with the same
                    // up event.
                    performClick();
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
