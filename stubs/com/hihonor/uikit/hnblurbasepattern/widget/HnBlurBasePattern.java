package com.hihonor.uikit.hnblurbasepattern.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * Stand-in for the UI kit's blur pattern (com.hihonor.uikit.hnblurbasepattern), which no registry
 * serves. The frame of a page whose content scrolls under a top bar and a bottom bar: it watches the
 * bound scrolling view and tells its callback when content starts or stops passing under either
 * bar. No blur is drawn; while content passes under the bottom bar, its HnBlurBottomContainer
 * shows the original background see-through.
 */
public class HnBlurBasePattern extends FrameLayout {
    private static final int SEE_THROUGH_ALPHA = 204;

    private final ViewTreeObserver.OnScrollChangedListener mScrollListener = this::update;

    private final ViewTreeObserver.OnGlobalLayoutListener mLayoutListener = this::update;

    private HnBlurCallBack mCallBack;

    private View mScrollable;

    private boolean mTopBlurEnabled = true;

    private boolean mTopBlurred;

    private boolean mBottomBlurred;

    private Drawable mBottomBackground;

    public HnBlurBasePattern(Context context) {
        super(context);
    }

    public HnBlurBasePattern(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnBlurBasePattern(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setBlurCallBack(HnBlurCallBack callBack) {
        mCallBack = callBack;
    }

    /**
     * With false, content passing under the top bar is not reported.
     */
    public void setTopBlurEnabled(boolean enabled) {
        mTopBlurEnabled = enabled;
    }

    /**
     * Lets the view's content scroll through its padding, under the bars.
     */
    public void setPaddingForView(View view) {
        if (view instanceof ViewGroup) {
            ((ViewGroup) view).setClipToPadding(false);
        }
    }

    public void setBottomOriginalBackground(Drawable background) {
        mBottomBackground = background;
        applyBottomBackground();
    }

    void bindScrollableView(View scrollable) {
        mScrollable = scrollable;
        update();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        getViewTreeObserver().addOnScrollChangedListener(mScrollListener);
        getViewTreeObserver().addOnGlobalLayoutListener(mLayoutListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        getViewTreeObserver().removeOnScrollChangedListener(mScrollListener);
        getViewTreeObserver().removeOnGlobalLayoutListener(mLayoutListener);
        super.onDetachedFromWindow();
    }

    private void update() {
        if (mScrollable == null) {
            return;
        }
        boolean top = mTopBlurEnabled && mScrollable.canScrollVertically(-1);
        boolean bottom = mScrollable.canScrollVertically(1);
        if (top != mTopBlurred) {
            mTopBlurred = top;
            if (mCallBack != null) {
                if (top) {
                    mCallBack.topBlurEnabled();
                } else {
                    mCallBack.topBlurDisabled();
                }
            }
        }
        if (bottom != mBottomBlurred) {
            mBottomBlurred = bottom;
            applyBottomBackground();
            if (mCallBack != null) {
                if (bottom) {
                    mCallBack.bottomBlurEnabled();
                } else {
                    mCallBack.bottomBlurDisabled();
                }
            }
        }
    }

    private void applyBottomBackground() {
        HnBlurBottomContainer container = findBottomContainer(this);
        if (container == null || mBottomBackground == null) {
            return;
        }
        Drawable background = mBottomBackground.mutate();
        background.setAlpha(mBottomBlurred ? SEE_THROUGH_ALPHA : 255);
        container.setBackground(background);
    }

    private static HnBlurBottomContainer findBottomContainer(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof HnBlurBottomContainer) {
                return (HnBlurBottomContainer) child;
            }
            if (child instanceof ViewGroup) {
                HnBlurBottomContainer found = findBottomContainer((ViewGroup) child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
