/*
 * Listener for a ViewHolder recover animation that makes the held holder recyclable again on the
 * first end callback; a cancel only forces the stored progress to 1.
 */
package com.hihonor.uikit.hwrecyclerview.card.touchhelper;

import android.animation.Animator;
import android.animation.ValueAnimator;

import androidx.annotation.VisibleForTesting;
import androidx.recyclerview.widget.RecyclerView;

@VisibleForTesting
class RecoverAnimatorListener implements Animator.AnimatorListener {
    RecyclerView.ViewHolder holder;
    private float mProgress;
    @VisibleForTesting
    ValueAnimator animator;
    // Indicate whether the animation has ended or not.
    boolean ended;

    public void setProgress(float progress) {
        mProgress = progress;
    }

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // The ended flag limits this to one run even if end is reported again; holder must be set
        // before the animation ends.
        if (!ended) {
            holder.setIsRecyclable(true);
        }
        ended = true;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        setProgress(1F);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
