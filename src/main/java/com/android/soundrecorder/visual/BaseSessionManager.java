package com.android.soundrecorder.visual;

import android.database.Cursor;

import com.hihonor.soundrecorder.model.local.SpeechDao;

/**
 * What the record and play sessions share: the tag being added, whose picture part may have a
 * dialog open, and the transcript of a recording.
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

    /**
     * The transcript rows of a recording that have text, in time order, or null for no path.
     */
    public Cursor querySpeechs(String filePath) {
        return SpeechDao.getInstance().querySpeechsWithText(filePath);
    }
}
