/*
 * Holds a closed time range and classifies a time as before it, inside it (both ends included) or
 * after it.
 */
package com.hihonor.hivoice.waveform.model;

public class LrcTime {
    public static final int STATE_BEFORE = 1;
    public static final int STATE_IN_RANGE = 2;
    public static final int STATE_AFTER = 3;

    private final long mStartTime;
    private final long mEndTime;

    public LrcTime(long startTime, long endTime) {
        this.mStartTime = startTime;
        this.mEndTime = endTime;
    }

    /**
     * Example: for the range 100–200, a time of 99 gives STATE_BEFORE, 100 and 200 give
     * STATE_IN_RANGE, and 201 gives STATE_AFTER.
     */
    public int getRangeState(long time) {
        if (time >= mStartTime && time <= mEndTime) {
            return STATE_IN_RANGE;
        } else if (time < mStartTime) {
            return STATE_BEFORE;
        } else {
            return STATE_AFTER;
        }
    }
}
