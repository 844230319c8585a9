/*
 * A FrameLayout whose first child is a panel that slides vertically by changing its translationY,
 * where 0 means fully shown and mMaxHeight means pushed down out of view. showWithAnimator and
 * dismissWithAnimator run the slide through animToTranslationY, which owns the one shared
 * ValueAnimator and the mAnimState flag. In POP_UP_WINDOW form, onInterceptTouchEvent takes over
 * downward drags once the inner AudioWaveLayout cannot scroll further. onTouchEvent then moves the
 * child by the finger's raw Y delta. On release it either springs the child back to 0 or asks
 * IDismissListener to dismiss. Each translation set by a drag step or animation frame is reported
 * to ITransChangeListener.
 */
package com.hihonor.hivoice.waveform;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * 可拉伸布局
 *
 */
public class ExpandableLayout extends FrameLayout {
    private static final String TAG = "ExpandableLayout";
    private Context mContext;
    //展示形态，默认未设置
    @DisplayForm
    private int mDisplayForm = 0;
    //全屏情况下，展示或隐藏的高度，窗口模式时，窗口的完全展示高度
    private int mMaxHeight;
    // 可伸缩的子布局
    private View mExpandableChild;
    /**
     * Obtained lazily by initVelocityTracker on the first tracked event, then recycled and set to
     * null on ACTION_UP, so each gesture starts with a fresh tracker.
     */
    private VelocityTracker mVelocityTracker;
    //最大速度
    private int mMaxFlingVelocity;
    private int mTouchSlop;
    private float mActionDownX;
    private float mActionDownY;
    /**
     * Despite the name, this holds the raw screen Y of the last event, not a delta; onTouchEvent
     * subtracts it from the new raw Y to get each move's offset.
     */
    private float mLastDy;
    private ValueAnimator mTransYAnimator;
    //动画状态
    private int mAnimState = AnimState.NONE;
    private AudioWaveLayout mAudioWaveLayout;
    private IDismissListener mDismissListener;
    private ITransChangeListener mTransChangeListener;

    public ExpandableLayout(Context context) {
        super(context);
        init(context);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ExpandableLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * 初始化
     * @param context 上下文
     */
    private void init(Context context) {
        mContext = context;
        // Distance in pixels a finger must travel before a move counts as a drag; used as the
        // intercept threshold.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMaxFlingVelocity = ViewConfiguration.get(context).getScaledMaximumFlingVelocity();
    }

    /**
     * 以动画方式将可伸缩的子布局隐藏
     */
    public void dismissWithAnimator(IAnimatorListener animatorListener) {
        // Slides the child from wherever it is now down to mMaxHeight. The listener is passed
        // through to the animator's end callback.
        animToTranslationY(getExpandableChildTranslationY(),
                mMaxHeight, animatorListener);
    }

    public int getDisplayForm() {
        return mDisplayForm;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //判断是否窗口展示
        if (mDisplayForm != DisplayForm.POP_UP_WINDOW) {
            return super.onInterceptTouchEvent(ev);
        }
        //判断是否在动画过程中
        if (mAnimState == AnimState.ANIMATING) {
            return super.onInterceptTouchEvent(ev);
        }
        initVelocityTracker(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActionDownX = ev.getX();
                mActionDownY = ev.getY();
                // Seeds the raw-Y baseline here, because after interception onTouchEvent receives
                // MOVE events but not this DOWN.
                mLastDy = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                //记录好初始状态后，拦截下来处理滑动事件
                mLastDy = ev.getRawY();
                float dx = Math.abs(ev.getX() - mActionDownX);
                float dy = ev.getY() - mActionDownY;
                // Only downward drags beyond the slop that are more vertical than horizontal
                // qualify; e.g. slop 24, dx 10, dy 30 qualifies. Even then the gesture is taken
                // only if the wave layout reports it cannot scroll in direction 1, so inner
                // scrolling keeps priority.
                if (dy > mTouchSlop && dy > dx) {
                    return !mAudioWaveLayout.canScrollVertically(ev, 1);
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        //判断是否窗口展示
        if (mDisplayForm != DisplayForm.POP_UP_WINDOW) {
            return super.onTouchEvent(event);
        }
        //判断是否在动画过程中
        if (mAnimState == AnimState.ANIMATING) {
            return super.onInterceptTouchEvent(event);
        }
        initVelocityTracker(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastDy = event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - mLastDy;
                mLastDy = event.getRawY();
                // E.g. translation 100 and a move of -30 gives 70, which is applied. A result of 0
                // or less is not applied, so dragging up stops just short of the fully shown
                // position.
                float translationY = getExpandableChildTranslationY() + dy;
                if(translationY > 0) {
                    setExpandableChildTranslationY(translationY);
                    notifyTransChangeListener(translationY);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mVelocityTracker != null) {
                    // Units of 1000 give pixels per second, capped at the system's maximum fling
                    // velocity; a positive Y velocity means moving down.
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxFlingVelocity);
                    float yVelocity = mVelocityTracker.getYVelocity();
                    Log.i(TAG, "onTouchEvent,ACTION_UP:yVelocity:" + yVelocity);
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                    // Release rule: if the finger last moved upward, spring back to 0. Otherwise
                    // dismiss when dragged past half of mMaxHeight or flung down faster than 600
                    // px/s, and spring back in all other cases. E.g. with mMaxHeight 800,
                    // translation 450 dismisses, while translation 300 at 200 px/s springs back.
                    // Dismissal only notifies the listener; the child is not moved here.
                    if(event.getRawY() - mLastDy < 0) {
                        releaseToHighest();
                    } else if(getExpandableChildTranslationY() > mMaxHeight / 2 || yVelocity > 600) {
                        if(mDismissListener != null) {
                            mDismissListener.releaseToDisMiss();
                        }
                    } else {
                        releaseToHighest();
                    }
                }
                break;
            default:
                break;
        }
        // In pop-up form and outside animation, every event is consumed so the drag sequence keeps
        // arriving here.
        return true;
    }
    /**
     * Must be set before pop-up drags begin, since onInterceptTouchEvent queries it on qualifying
     * moves.
     */
    public void setAudioWaveLayout(AudioWaveLayout audioWaveLayout) {
        mAudioWaveLayout = audioWaveLayout;
    }

    public void setDismissListener(IDismissListener dismissListener) {
        mDismissListener = dismissListener;
    }

    /**
     * Only POP_UP_WINDOW enables dragging; FULL_SCREEN or the default 0 leaves all touches to
     * FrameLayout.
     */
    public void setDisplayForm(@DisplayForm int displayForm) {
        mDisplayForm = displayForm;
    }

    /**
     * Serves as the hidden offset for show and dismiss animations and, halved, as the drag
     * distance that triggers dismissal.
     */
    public void setMaxHeight(int maxHeight) {
        mMaxHeight = maxHeight;
    }

    public void setTransChangeListener(ITransChangeListener transChangeListener) {
        mTransChangeListener = transChangeListener;
    }

    public void showWithAnimator() {
        mAnimState = AnimState.NONE;
        // Places the child at the hidden offset first so the animation visibly slides it up from
        // below. This direct set is not reported to the trans-change listener.
        setExpandableChildTranslationY(mMaxHeight);
        animToTranslationY(mMaxHeight, 0, null);
    }

    /**
     * 释放滑动布局，回到最大展开状态
     */
    private void releaseToHighest() {
        animToTranslationY(getExpandableChildTranslationY(), 0, null);
    }

    /**
     * 以动画方式移动可伸缩子布局的TranslationY属性
     */
    private void animToTranslationY(float from, float to, IAnimatorListener animatorListener) {
        // Removing update listeners first stops the old animator from writing translation.
        // cancel() runs the old animator's cancel and end callbacks, which reset the state to NONE
        // and call its listener. That is why ANIMATING is set only afterwards, below.
        if (mTransYAnimator != null) {
            mTransYAnimator.removeAllUpdateListeners();
            mTransYAnimator.cancel();
        }
        mTransYAnimator = ValueAnimator.ofFloat(from, to);
        if(mTransYAnimator != null) {
            mTransYAnimator.setDuration(350);
            // Runs for 350 ms, starting fast and easing out to the target.
            mTransYAnimator.setInterpolator(new DecelerateInterpolator(1.0f));
            mTransYAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(@NonNull ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    setExpandableChildTranslationY(value);
                    notifyTransChangeListener(value);
                }
            });
            mTransYAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    mAnimState = AnimState.NONE;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    mAnimState = AnimState.NONE;
                    if(animatorListener != null) {
                        animatorListener.onAnimationEnd();
                    }
                }
            });
            // Set before start() so touch handling is suspended from the first frame.
            mAnimState = AnimState.ANIMATING;
            mTransYAnimator.start();
        }
    }

    /**
     * 停止可伸缩子布局TranslationY属性的动画
     */
    private void stopTransYAnimator() {
        if (mTransYAnimator != null && mTransYAnimator.isRunning()) {
            mTransYAnimator.removeAllUpdateListeners();
            mTransYAnimator.cancel();
        }
    }

    /**
     * 获取可伸缩子布局的TranslationY属性值
     * @return TranslationY属性值
     */
    private float getExpandableChildTranslationY() {
        // The child is resolved lazily; with no child yet, reads return 0 and writes are ignored.
        initExpandableChild();
        if (mExpandableChild == null) {
            return 0;
        }
        return mExpandableChild.getTranslationY();
    }

    private void setExpandableChildTranslationY(float y) {
        initExpandableChild();
        if (mExpandableChild == null) {
            return;
        }
        mExpandableChild.setTranslationY(y);
    }

    private void notifyTransChangeListener(float y) {
        if(mTransChangeListener != null) {
            mTransChangeListener.onTransYChange(y);
        }
    }

    /**
     * 初始化可伸缩的子布局（第一个子View）
     */
    private void initExpandableChild() {
        // Caches the first child once it exists. ViewGroup.getChildAt returns null while there are
        // no children, so lookup is retried on the next call. A later child replacement is not
        // picked up.
        if (mExpandableChild != null) {
            return;
        }
        mExpandableChild = getChildAt(0);
    }

    private void initVelocityTracker(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    /**
     * 展示形态
     *
     */
    public @interface DisplayForm {
        //全屏
        int FULL_SCREEN = 1;
        //窗口
        int POP_UP_WINDOW = 2;
    }

    /**
     * 动画状态
     *
     */
    public interface AnimState {
        /**
         * 不在动画执行中
         */
        int NONE = 0;

        /**
         * 动画执行中
         */
        int ANIMATING = 1;
    }

    /**
     * 放手时回调
     */
    public interface IDismissListener {
        /**
         * Invoked on a release that passes the dismissal threshold; the implementer decides how to
         * hide, e.g. via dismissWithAnimator.
         */
        void releaseToDisMiss();
    }

    public interface IAnimatorListener {
        /**
         * Forwarded from the animator's end callback, which also fires when the animation is
         * cancelled by a newer one.
         */
        void onAnimationEnd();
    }

    public interface ITransChangeListener {
        /**
         * Receives each translationY applied by a drag step or animation frame.
         */
        void onTransYChange(float y);
    }

}
