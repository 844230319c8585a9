/*
 * A scroll view that shares vertical drags with a nested VoiceLayout. It intercepts a vertical
 * drag unless the VoiceLayout says it can still scroll that way, so the inner content scrolls
 * first and this view takes over afterwards. It also implements IScrollableChild for an outer
 * parent: it answers only for touches inside itself, checks the VoiceLayout first, and then checks
 * its own scroll range. setVoiceLayout must be called before this sharing applies; without a
 * VoiceLayout every vertical drag past the slop is intercepted.
 */
package com.hihonor.hivoice.waveform.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.uikit.hwscrollview.widget.HwScrollView;

public class WaveScrollView extends HwScrollView implements IScrollableChild {

    public VoiceLayout voiceLayout;
    public Context mContext;
    private float mActionDownY;
    private float mActionDownX;
    private int mTouchSlop;
    private IScrollableChild mScrollableChild;

    public WaveScrollView(Context context) {
        super(context);
        init(context);
    }

    public WaveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public WaveScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 判断是否还能向下滚动内容（未到底部）
     * @return true表示未到底部
     */
    private boolean canScrollUp() {
        // View.canScrollVertically with 1 checks whether content remains below. That is what a
        // finger moving up (DIRECTION_UP) needs, and canScrollVertically(ev, direction) uses it
        // for that case.
        return canScrollVertically(IScrollableChild.DIRECTION_DOWN);
    }

    /**
     * 初始化
     * @param context context信息
     */
    private void init(Context context) {
        mContext = context;
        ViewConfiguration viewConfiguration = ViewConfiguration.get(context);
        mTouchSlop = viewConfiguration.getScaledTouchSlop();
    }

    /**
     * 判断是否还能向上滚动内容（未到顶部）
     * @return true表示未到顶部
     */
    public boolean canScrollDown() {
        // With -1 this checks whether content remains above, which a finger moving down
        // (DIRECTION_DOWN) reveals.
        return canScrollVertically(IScrollableChild.DIRECTION_UP);
    }

    @Override
    public boolean canScrollVertically(MotionEvent ev, int direction) {
        if (!UiUtils.isTouchInside(this, ev)) {
            return false;
        }

        // The nested layout gets the first say, so this view reports it can scroll while the inner
        // content can still move, even at its own edge.
        if (voiceLayout != null && voiceLayout.canScrollVertically(ev, direction)) {
            return true;
        }

        if (direction == IScrollableChild.DIRECTION_UP) {
            return canScrollUp();
        } else {
            return canScrollDown();
        }
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        final int actionMasked = event.getActionMasked();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                mActionDownX = event.getX();
                mActionDownY = event.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // The offsets are measured from the down point, not from the previous move, so a
                // slow drag still crosses the slop.
                final float xDiff = Math.abs(event.getX() - mActionDownX);
                final float yDiff = event.getY() - mActionDownY;
                // Example: down at (50,100), move to (55,120) with a slop of 8 gives yDiff 20,
                // which is more than 8 and more than the 5 pixels of x movement. The finger is
                // moving down, so the VoiceLayout is asked about DIRECTION_DOWN.
                if (Math.abs(yDiff) > mTouchSlop && Math.abs(yDiff) > Math.abs(xDiff)) {
                    if (voiceLayout == null) {
                        return true;
                    } else if (voiceLayout.canScrollVertically(event, yDiff > 0 ? IScrollableChild.DIRECTION_DOWN :
                            IScrollableChild.DIRECTION_UP)) {
                        // Returning false leaves the gesture to the nested layout while it can
                        // still scroll; otherwise returning true makes this view take the drag.
                        return false;
                    }
                    return true;
                }
                break;
            }
            default:
                break;
        }
        return super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }

    /**
     * 设置VoiceLayout对象
     *
     * @param voiceLayout VoiceLayout对象
     */
    public void setVoiceLayout(VoiceLayout voiceLayout) {
        this.voiceLayout = voiceLayout;
    }
}
