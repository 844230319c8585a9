package com.hihonor.soundrecorder.widget.taglist.views;

import com.android.soundrecorder.visual.MultiTag;

/**
 * The two tags beside a playing time, with their list positions: left is the latest tag at or
 * before the time, right the earliest one after it. Either is null when there is none.
 */
public class AdjacentTags {
    private final MultiTag mLeft;

    private final int mLeftPosition;

    private final MultiTag mRight;

    private final int mRightPosition;

    public AdjacentTags(MultiTag left, int leftPosition, MultiTag right, int rightPosition) {
        mLeft = left;
        mLeftPosition = leftPosition;
        mRight = right;
        mRightPosition = rightPosition;
    }

    public MultiTag getLeft() {
        return mLeft;
    }

    public int getLeftPosition() {
        return mLeftPosition;
    }

    public MultiTag getRight() {
        return mRight;
    }

    public int getRightPosition() {
        return mRightPosition;
    }
}
