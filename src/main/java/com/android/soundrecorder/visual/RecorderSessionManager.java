/*
 * Keeps one process-wide manager for the tag being added while recording, and commits or discards
 * it. startRecSession resets the quick-tag counter and clears the shared tag store in TagUtils.
 * beginAddTagWork creates the pending tag mCurMultiTag for the current sample file.
 * finishAddMultiTagWork then either classifies, stores and publishes that tag (waveform mark,
 * media scan of the copied picture, voice-mark info) or deletes its picture. When no tag is
 * pending it does nothing, so beginAddTagWork must come first.
 */
package com.android.soundrecorder.visual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.core.content.FileProvider;

import com.android.soundrecorder.Recorder;
import com.android.soundrecorder.backup.RecordBackupUtils;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.io.File;
import java.util.List;
import java.util.function.Consumer;

public class RecorderSessionManager extends BaseSessionManager {
    private static final String TAG = RecorderSessionManager.class.getSimpleName();

    private static final String ACTION_REFRESH_INVALIDATE = "refresh_invalidate";

    /**
     * Is -1 outside a session and reset to 0 at session start. Each tag with neither text nor
     * picture increments it and uses the new value as its number.
     */
    private long mCurDefaultMaxMarkId = -1;

    /**
     * The holder class is initialised on the first getInstance call, so the single instance is
     * created lazily and exactly once.
     */
    private static class SingletonHolder {
        private static final RecorderSessionManager INSTANCE = new RecorderSessionManager();
    }

    private RecorderSessionManager() {
    }

    public static RecorderSessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * start rec session
     */
    public void startRecSession() {
        // Starting at 0 means the first empty tag of the session is numbered 1.
        mCurDefaultMaxMarkId = 0;
        // Make Sure Tags Cleared
        TagUtils.clearAllTags();
        // Tells SpeechManager observers to redraw now that the tag store is empty.
        SpeechManager.getInstance().notifyObserver(ACTION_REFRESH_INVALIDATE);
    }

    /**
     * stop rec session
     */
    public void stopRecSession() {
        HwLog.info(TAG, "stopRecSession");
        mCurDefaultMaxMarkId = -1;
    }

    public void beginAddTagWork(long tagTime, Context view, HwEditText editView) {
        HwLog.debug(TAG, "beginAddTag in record session." + "tagTime = " + tagTime);
        File file = Recorder.getInstance().getSampleFile();
        // Without a sample file no tag is created, and any previous pending tag is left unchanged.
        if (file == null) {
            return;
        }
        mCurMultiTag = new MultiTag(view, file.getAbsolutePath(), tagTime);
        TextTag tag = mCurMultiTag.getTextTag();
        if (tag != null) {
            tag.setEditView(editView);
        }
    }

    public void releaseMultiTag() {
        mCurMultiTag = null;
    }

    /**
     * stop capture work
     */
    public void stopCaptureWork() {
        // Reads the field once so the null check and the call act on the same object.
        MultiTag tag = mCurMultiTag;
        if (tag == null) {
            return;
        }
        PictureTag pictureTag = tag.getPicTag();
        if (pictureTag != null) {
            pictureTag.stopActualWork();
        }
    }

    /**
     * add multiTag when you record
     *
     * @param success whether the multiTag should be saved
     */
    public void finishAddMultiTagWork(boolean success, Consumer<Boolean> consumer) {
        if (mCurMultiTag == null) {
            return;
        }
        // Classification runs first because it fills the text of empty tags and the picture copy
        // path that the later steps use.
        if (success) {
            doMultiTagExtraWork();
            // When the store is still empty, old waveform marks are cleared before this tag's mark
            // is added.
            if (TagUtils.getTagsCount() == 0) {
                SpeechManager.getInstance().clearWaveTags();
            }
            TagUtils.addOneTag(mCurMultiTag);
            SpeechManager.getInstance().notifyObserver(ACTION_REFRESH_INVALIDATE);
            // Regard this tag added.
            SpeechManager.getInstance().addWaveTag(mCurMultiTag.getStartInSession());
            VisualRecorderUtils.copyImageFile(mCurMultiTag.getPicTag().getContent());
            if (mCurMultiTag.getPicTag().getCopyPicPath() != null) {
                Uri uri = Uri.fromFile(new File(mCurMultiTag.getPicTag().getCopyPicPath()));
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                AppUtils.getApp().sendBroadcast(intent);
            }
            File file = Recorder.getInstance().getSampleFile();
            // The consumer receives TRUE only from the voice-mark callback, and only when a sample
            // file exists. It is never called on the discard path.
            if (file != null) {
                HiVoiceHelper.addVoiceMarkInfoList(FileUtils.getFileShowNameFromPath(file.getName())
                        , TagUtils.getVoiceMarkEntities(mCurMultiTag)
                        , result -> {
                            TagUtils.logOnAddingVoiceMarkInfoListCallback(TAG, result);
                            if (consumer != null) {
                                consumer.accept(Boolean.TRUE);
                            }
                        });
            }
        } else {
            // A discarded tag's picture file is deleted when it has content.
            if (mCurMultiTag.getPicTag().getContent() != null) {
                VisualRecorderUtils.deleteImageFile(mCurMultiTag.getPicTag().getContent());
            }
        }
    }

    /**
     * Get Current Rec Tags List.
     *
     * @return List<MultiTag>
     */
    public List<MultiTag> getCurrentRecList() {
        return TagUtils.getAllTags();
    }

    /**
     * delete backup files of the record
     *
     * @param path the path of record file
     */
    public void deleteBackupFiles(String path) {
        RecordBackupUtils.deleteBackupFiles(path);
    }

    /**
     * Checks whether a tag is inserted within one second.
     *
     * @param millisecond the time of current recording
     * @return true if the time is less than one second
     */
    public boolean isInOneSecondInsertTag(long millisecond) {
        return TagUtils.isTimeLessThanOneSecond(millisecond);
    }

    private void doMultiTagExtraWork() {
        if (mCurMultiTag == null) {
            return;
        }
        // Text work is done before the emptiness checks so that they see the final text.
        mCurMultiTag.getTextTag().doActualWork(false);
        boolean isTextEmpty = isTextTagContentEmpty();
        boolean isPicEmpty = isPicTagContentEmpty();
        // tag types: 0 text and picture empty, 2 text empty, 1 picture empty, 3 both exist
        if (isTextEmpty && isPicEmpty) {
            mCurMultiTag.setTagType(0);
            // For example, after startRecSession the first empty tag gets 1 and the text "1" in
            // the number format, and the next empty tag gets 2.
            ++mCurDefaultMaxMarkId;
            mCurMultiTag.setQuickTagTextIndex(mCurDefaultMaxMarkId);
            // Initial Empty Rec Tag As Same As The Quick Tag.
            mCurMultiTag.getTextTag().setContent(RecorderUtils.getNumberFormat(mCurDefaultMaxMarkId));
            // This only happens when the counter was -1, as after stopRecSession: incrementing
            // gives 0, which is logged as an error.
            if (mCurDefaultMaxMarkId < 1) {
                RecorderTag recorderTag = mCurMultiTag.getTextTag();
                HwLog.error(TAG, "doMultiTagExtraWork tag: " + (recorderTag != null ? recorderTag.getContent() : "")
                        + ", quickTagTextIndex: " + mCurDefaultMaxMarkId + ", time: " + mCurMultiTag.getStartInSession()
                        + ", type: " + mCurMultiTag.getTagType());
            }
        } else if (isTextEmpty) {
            mCurMultiTag.setTagType(2);
        } else if (isPicEmpty) {
            mCurMultiTag.setTagType(1);
        } else {
            mCurMultiTag.setTagType(3);
        }
        // The copy path derived from the picture content is what finishAddMultiTagWork later scans
        // into the media store.
        mCurMultiTag.getPicTag().setCopyPicPath(VisualRecorderUtils.copyFilePath(
                mCurMultiTag.getPicTag().getContent()));
        HwLog.info(TAG, "finishAddMultiTagWork copy" + mCurMultiTag.getPicTag().getCopyPicPath());
    }

    private boolean isTextTagContentEmpty() {
        // Selector 1 checks the text part; isPicTagContentEmpty uses 2 for the picture.
        return MultiTag.isTagContentEmpty(mCurMultiTag, 1);
    }

    private boolean isPicTagContentEmpty() {
        return MultiTag.isTagContentEmpty(mCurMultiTag, 2);
    }
}
