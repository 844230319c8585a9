package com.hihonor.dynamicanimation.interpolator;

import android.view.animation.Interpolator;

/**
 * Stand-in for the UI kit's spring interpolator (com.hihonor.dynamicanimation.interpolator), which
 * no registry serves: a unit mass on a damped spring, pulled from 0 to endPos with a start
 * velocity. The animation's time runs over the spring's settling time, the moment after which it
 * stays within valueThreshold of endPos.
 */
public class SpringInterpolator implements Interpolator {
    private static final float STEP = 0.001f;

    private static final float MAX_TIME = 10f;

    private final double mOmega;

    private final double mZeta;

    private final float mEndPos;

    private final float mVelocity;

    private final float mDuration;

    public SpringInterpolator(float stiffness, float damping, float endPos, float velocity, float valueThreshold) {
        mOmega = Math.sqrt(stiffness);
        mZeta = damping / (2 * mOmega);
        mEndPos = endPos;
        mVelocity = velocity;
        float settle = 0f;
        for (float t = 0f; t < MAX_TIME; t += STEP) {
            if (Math.abs(displacement(t)) >= valueThreshold) {
                settle = t + STEP;
            }
        }
        mDuration = settle;
    }

    /**
     * Distance from endPos at time t, in seconds.
     */
    private double displacement(double t) {
        double y0 = -mEndPos;
        if (mZeta < 1) {
            double omegaD = mOmega * Math.sqrt(1 - mZeta * mZeta);
            return Math.exp(-mZeta * mOmega * t) * (y0 * Math.cos(omegaD * t)
                    + (mVelocity + mZeta * mOmega * y0) / omegaD * Math.sin(omegaD * t));
        }
        if (mZeta == 1) {
            return (y0 + (mVelocity + mOmega * y0) * t) * Math.exp(-mOmega * t);
        }
        double root = mOmega * Math.sqrt(mZeta * mZeta - 1);
        double r1 = -mZeta * mOmega + root;
        double r2 = -mZeta * mOmega - root;
        double c2 = (mVelocity - r1 * y0) / (r2 - r1);
        return (y0 - c2) * Math.exp(r1 * t) + c2 * Math.exp(r2 * t);
    }

    @Override
    public float getInterpolation(float input) {
        if (input >= 1f || mEndPos == 0f) {
            return 1f;
        }
        return (float) ((mEndPos + displacement(input * mDuration)) / mEndPos);
    }
}
