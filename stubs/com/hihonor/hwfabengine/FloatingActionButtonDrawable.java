package com.hihonor.hwfabengine;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.DrawableWrapper;

/**
 * Stand-in for the UI kit's FAB engine (com.hihonor.hwfabengine), which no registry serves: shows
 * the button's icon; on press it plays the "down" drawable and shrinks to the item's background
 * value, on release it plays the "up" drawable and grows back.
 */
public class FloatingActionButtonDrawable extends DrawableWrapper {
    private final Drawable mIcon;

    private FloatingActionButtonAnimatorItem mItem;

    private boolean mPressed;

    private float mScale = 1f;

    public FloatingActionButtonDrawable(Context context, Drawable icon) {
        super(icon);
        mIcon = icon;
    }

    public void setFloatingActionButtonAnimatorItem(FloatingActionButtonAnimatorItem item) {
        mItem = item;
        mScale = item == null ? 1f : item.mBackgroundCurrentValue;
    }

    @Override
    public boolean isStateful() {
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        boolean pressed = false;
        for (int s : state) {
            pressed |= s == android.R.attr.state_pressed;
        }
        if (pressed == mPressed || mItem == null) {
            return super.onStateChange(state);
        }
        mPressed = pressed;
        Drawable frames = mItem.mDrawables == null ? null
                : mItem.mDrawables.get(pressed ? mItem.mDownKey : mItem.mUpKey);
        if (frames != null) {
            frames.setBounds(getBounds());
            setDrawable(frames);
            if (frames instanceof Animatable) {
                ((Animatable) frames).start();
            }
        } else {
            setDrawable(mIcon);
        }
        float to = pressed ? mItem.mBackgroundToValue : mItem.mBackgroundCurrentValue;
        ValueAnimator animator = ValueAnimator.ofFloat(mScale, to);
        animator.setDuration(mItem.mDuration);
        if (mItem.mInterpolator != null) {
            animator.setInterpolator(mItem.mInterpolator);
        }
        animator.addUpdateListener(animation -> {
            mScale = (float) animation.getAnimatedValue();
            invalidateSelf();
        });
        animator.start();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        int count = canvas.save();
        canvas.scale(mScale, mScale, getBounds().exactCenterX(), getBounds().exactCenterY());
        super.draw(canvas);
        canvas.restoreToCount(count);
    }
}
