package com.hihonor.dynamicanimation.util;

/**
 * Stand-in for the UI kit's dynamic-animation curve (com.hihonor.dynamicanimation.util), which no
 * registry serves: the share of a drag step that still moves the view, falling from 1 at no
 * distance to 0 at the maximum distance along 1 - (distance / max) ^ factor.
 */
public class DynamicCurveRate {
    private final float mMaxDistance;

    private final float mFactor;

    public DynamicCurveRate(float maxDistance, float factor) {
        mMaxDistance = maxDistance;
        mFactor = factor;
    }

    public float getRate(float distance) {
        if (mMaxDistance <= 0) {
            return 0f;
        }
        float share = Math.min(Math.abs(distance) / mMaxDistance, 1f);
        return 1f - (float) Math.pow(share, mFactor);
    }
}
