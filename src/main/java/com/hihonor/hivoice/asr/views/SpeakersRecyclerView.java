/*
 * RecyclerView that can cap its height and that stops ancestors from intercepting touches during a
 * gesture. It also exposes a scrolling flag: the flag is true while a finger is down or moving and
 * clears 3 seconds after lift or cancel. The cap comes from the MaxHeightRecyclerView_maxHeight
 * attribute when inflated from XML, or from setMaxHeight; a value of 0 or less means no cap. A
 * runnable posted on the view's handler clears the flag, and a new touch removes that runnable
 * before it runs.
 */
package com.hihonor.hivoice.asr.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.hihonor.hivoice.R;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.uikit.hwrecyclerview.widget.HwRecyclerView;

public class SpeakersRecyclerView extends HwRecyclerView {
    private static final  String TAG = "DistinguishSpeakersRecyclerView";
    /**
     * Defaults to 0. getLayoutDimension returns negative values for match_parent or wrap_content,
     * which onMeasure treats as no cap.
     */
    private int mMaxHeight;

    private boolean isScrolling = false;

    /**
     * A single instance so that removeCallbacks can find and cancel the pending clear.
     */
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isScrolling = false;
        }
    };

    /**
     * This constructor skips attribute reading, so the cap stays 0 unless setMaxHeight is called.
     */
    public SpeakersRecyclerView(@NonNull Context context) {
        super(context);
    }

    private void initialize(Context context,AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MaxHeightRecyclerView);
        // 获取自定义属性中的最大高度值
        mMaxHeight = typedArray.getLayoutDimension(R.styleable.MaxHeightRecyclerView_maxHeight,mMaxHeight);
        typedArray.recycle();
    }

    public boolean getIsScrolling(){
        return isScrolling;
    }

    /**
     * 根据触摸动作控制父视图是否拦截touch事件
     * @param motionEvent motionEvent
     * @return 是否拦截本次touchEvent
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent == null) {
            LogUtils.logError(TAG,"onInterceptTouchEvent: motionEvent is null");
            return false;
        }
        // Down and move ask ancestors not to intercept, renewing the request during the gesture.
        // Up and cancel hand interception back. Other actions leave the request unchanged.
        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 父视图不要拦截 touch 事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // 父视图不要拦截 touch 事件
                getParent().requestDisallowInterceptTouchEvent(true);
                break;

            case MotionEvent.ACTION_CANCEL:
                // 父视图拦截 touch 事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            case MotionEvent.ACTION_UP:
                // 父视图拦截 touch 事件
                getParent().requestDisallowInterceptTouchEvent(false);
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's height spec is replaced with AT_MOST the cap. With a 600 px cap, 900 px of
        // content measures at 600 and scrolls, while 300 px of content measures at 300.
        if (mMaxHeight > 0) {
            final int heightSpec = MeasureSpec.makeMeasureSpec(mMaxHeight, MeasureSpec.AT_MOST);
            super.onMeasure(widthMeasureSpec, heightSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Handler.hasCallbacks needs API 29, hence the Q requirement.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e == null) {
            return false;
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // A new touch within the 3-second window cancels the pending clear, so the flag
                // stays true across quick repeated gestures.
                isScrolling = true;
                if (getHandler() != null && getHandler().hasCallbacks(runnable)) {
                    getHandler().removeCallbacks(runnable);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (getHandler() != null) {
                    // Lifting at t=0 and touching again at t=1s cancels the clear; lifting again
                    // at t=2s clears the flag at t=5s. When the view has no handler, nothing is
                    // posted and the flag stays true.
                    getHandler().postDelayed(runnable, 3000);
                }
                break;
            default:
               break;
        }
        return super.onTouchEvent(e);
    }

    /**
     * No relayout is requested here; the new cap applies at the next measure pass.
     */
    public void setMaxHeight(int maxHeight) {
        this.mMaxHeight = maxHeight;
    }

    public SpeakersRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initialize(context,attrs );
    }

    public SpeakersRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs );
    }
}
