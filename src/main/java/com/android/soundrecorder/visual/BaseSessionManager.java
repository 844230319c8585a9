package com.android.soundrecorder.visual;

/**
 * What the record and play sessions share: the tag being added, whose picture part may have a
 * dialog open.
 */
public class BaseSessionManager {
    protected MultiTag mCurMultiTag;

    public boolean isDialogShowing() {
        return mCurMultiTag != null && mCurMultiTag.getPicTag() != null && mCurMultiTag.getPicTag().isDialogShowing();
    }

    public void initTempContent() {
        if (mCurMultiTag != null && mCurMultiTag.getPicTag() != null) {
            mCurMultiTag.getPicTag().initTempContent();
        }
    }
}
