package com.hihonor.hwfabengine;

import android.graphics.drawable.Drawable;
import android.view.animation.Interpolator;

import java.util.Map;

/**
 * Stand-in for the UI kit's FAB engine (com.hihonor.hwfabengine), which no registry serves: the
 * settings of a FloatingActionButtonDrawable's press animation.
 */
public class FloatingActionButtonAnimatorItem {
    Interpolator mInterpolator;

    String mUpKey;

    String mDownKey;

    long mDuration;

    float mBackgroundToValue = 1f;

    float mBackgroundCurrentValue = 1f;

    Map<String, Drawable> mDrawables;

    public void setPathInterpolator(Interpolator interpolator) {
        mInterpolator = interpolator;
    }

    public void setUpAnimationKey(String key) {
        mUpKey = key;
    }

    public void setDownAnimationKey(String key) {
        mDownKey = key;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setBackgroundToValue(float value) {
        mBackgroundToValue = value;
    }

    public void setBackgroundCurrentValue(float value) {
        mBackgroundCurrentValue = value;
    }

    public void setResourceDrawableMap(Map<String, Drawable> drawables) {
        mDrawables = drawables;
    }
}
