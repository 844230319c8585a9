package com.hihonor.uikit.hwcardview.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Stand-in for the UI kit's expanding card part
 * (com.hihonor.uikit.hwcardview.widget.HnCardAnimLinearLayout), which no registry serves: a
 * LinearLayout that unfolds to its natural height (shown) or folds to nothing (gone) over the given
 * time.
 */
public class HnCardAnimLinearLayout extends LinearLayout {
    private ValueAnimator mAnimator;

    public HnCardAnimLinearLayout(Context context) {
        super(context);
    }

    public HnCardAnimLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HnCardAnimLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void expandCardView(long duration) {
        int width = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(width, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int from = getVisibility() == VISIBLE ? getHeight() : 0;
        setVisibility(VISIBLE);
        animateHeight(from, getMeasuredHeight(), duration, false);
    }

    public void collapseCardView(long duration) {
        animateHeight(getHeight(), 0, duration, true);
    }

    private void animateHeight(int from, int to, long duration, boolean goneAtEnd) {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        if (getLayoutParams() == null) {
            setVisibility(goneAtEnd ? GONE : VISIBLE);
            return;
        }
        mAnimator = ValueAnimator.ofInt(from, to);
        mAnimator.setDuration(duration);
        mAnimator.addUpdateListener(animation -> {
            getLayoutParams().height = (int) animation.getAnimatedValue();
            requestLayout();
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            private boolean mCancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                mCancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mCancelled) {
                    return;
                }
                getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                setVisibility(goneAtEnd ? GONE : VISIBLE);
                requestLayout();
            }
        });
        mAnimator.start();
    }
}
