package com.hihonor.uikit.hnswipelayout.widget;

import android.animation.ValueAnimator;
import android.view.View;

/**
 * Part of the HnSwipeLayout stand-in (the UI kit is served by no registry): moves the delete item
 * from the helper's last translation to its new one, the centre of the uncovered strip, and enlarges
 * it to 1.1, as the animation runs.
 */
class DeleteAnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private final BottomViewAnimationHelper mHelper;

    private final View mView;

    private final float mFromScale;

    private final float mToScale;

    DeleteAnimationUpdateListener(BottomViewAnimationHelper helper, View view) {
        this(helper, view, 1f, 1.1f);
    }

    DeleteAnimationUpdateListener(BottomViewAnimationHelper helper, View view, float fromScale, float toScale) {
        mHelper = helper;
        mView = view;
        mFromScale = fromScale;
        mToScale = toScale;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        float fraction = animation.getAnimatedFraction();
        mView.setTranslationX(mHelper.mLastDeltaX + (mHelper.mDeltaX - mHelper.mLastDeltaX) * fraction);
        float scale = mFromScale + (mToScale - mFromScale) * fraction;
        mView.setScaleX(scale);
        mView.setScaleY(scale);
    }
}
