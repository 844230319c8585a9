package com.android.soundrecorder.speech.model.bean;

/**
 * Start time and end time of single lrc row
 */
public class LrcTime {

    private final long mStartTime;

    private final long mEndTime;

    public LrcTime(long startTime, long endTime) {
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Get state of lrc row corresponding current position
     * @param currentPosition there are three states:
     *                        before current position            prior (1)
     *                        during current position            current (2)
     *                        after current position             after (3)
     * @return state of current lrc row
     */
    public int getRangeState(long currentPosition) {
        // Both bounds are inclusive. With start 1000 and end 2000, position 999 gives 1, 2000
        // gives 2 and 2001 gives 3.
        if (currentPosition < mStartTime) {
            return 1;
        } else if (currentPosition >= mStartTime && currentPosition <= mEndTime) {
            return 2;
        } else {
            return 3;
        }
    }

}
