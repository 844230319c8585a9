/*
 * Manages the tag a user adds while playing back a recording, through one process-wide instance.
 * beginAddTag creates the current MultiTag for a file and time. finishAddMultiTagWork then either
 * saves that tag or discards it. Saving sets the type from which parts have content, adds the tag
 * to the repository, stores it for the file and copies its picture. Discarding deletes the picture
 * file. beginAddTag has to come first, because it sets both the tag and the file path that the
 * save uses.
 */
package com.android.soundrecorder.visual;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.widget.taglist.views.TagRepo;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.io.File;
import java.util.function.Consumer;

public class PlaySessionManager extends BaseSessionManager {
    private String mFilePath;

    private PlaySessionManager() {
    }

    /**
     * The holder class is initialised only on the first getInstance call, and the JVM's class
     * initialisation creates the instance once, even across threads.
     */
    private static class SingletonHolder {
        private static final PlaySessionManager INSTANCE = new PlaySessionManager();
    }

    public static PlaySessionManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public boolean isInOneSecondInsertTag(long currentStartInSession) {
        // An empty repository cannot hold a nearby tag, so the lookup is skipped.
        if (TagUtils.isTagEmpty()) {
            HwLog.debug("PlaySessionManager", "Repo is empty.");
            return false;
        }
        return TagUtils.isInOneSecondInsertTag(currentStartInSession);
    }

    public void beginAddTag(String filePath, long currentStartInSession, Context context, HwEditText editView) {
        HwLog.debug("PlaySessionManager", "beginAddTag in play session");
        this.mCurMultiTag = new MultiTag(context, filePath, currentStartInSession);
        if (this.mCurMultiTag.getTextTag() != null) {
            this.mCurMultiTag.getTextTag().setEditView(editView);
        }
        // Kept for finishAddMultiTagWork, which inserts the tag under this path.
        this.mFilePath = filePath;
    }

    public void finishAddMultiTagWork(boolean isNeedSave, Consumer<Boolean> insertCallBack) {
        PictureTag pictureTag;
        if (this.mCurMultiTag == null) {
            return;
        }
        HwLog.info("PlaySessionManager", " finishAddMultiTagWork : " + this.mCurMultiTag.getStartInSession());
        MultiTag multiTag = this.mCurMultiTag;
        if (multiTag != null) {
            pictureTag = multiTag.getPicTag();
        } else {
            pictureTag = null;
        }
        // A tag without a picture part is neither saved nor deleted.
        if (pictureTag == null) {
            return;
        }
        if (isNeedSave) {
            doMultiTagExtraWork();
            // If the repository does not accept the tag, it is not stored, the view is not
            // refreshed and nothing is copied.
            if (!TagUtils.addOneTag(this.mCurMultiTag)) {
                return;
            }
            SpeechManager.getInstance().notifyObserver("refresh_invalidate");
            TagUtils.insertOneTag(this.mFilePath, this.mCurMultiTag, insertCallBack);
            // The copy is made after the insert; its path was set in generateMultiTag when both
            // parts exist.
            VisualRecorderUtils.copyImageFile(pictureTag.getContent());
            if (pictureTag.getCopyPicPath() != null) {
                // The broadcast asks the media scanner to index the copied picture.
                Intent localIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", Uri.fromFile(new File(pictureTag.getCopyPicPath())));
                AppUtils.getApp().sendBroadcast(localIntent);
                return;
            }
            return;
        }
        // Discarding removes the picture file the camera wrote for this unsaved tag.
        if (pictureTag.getContent() != null) {
            VisualRecorderUtils.deleteImageFile(pictureTag.getContent());
        }
    }

    private void doMultiTagExtraWork() {
        if (this.mCurMultiTag == null) {
            return;
        }
        // The type and copy path are worked out only when the tag has both a picture part and a
        // text part.
        if (this.mCurMultiTag.getPicTag() == null || this.mCurMultiTag.getTextTag() == null) {
            return;
        }
        generateMultiTag();
    }

    private void generateMultiTag() {
        // Called before the emptiness checks below, which read the text tag's content.
        this.mCurMultiTag.getTextTag().doActualWork(false);
        boolean isTextTagEmpty = isTextTagContentEmpty();
        boolean isPicTagEmpty = isPicTagContentEmpty();
        boolean singleTagEmpty = false;
        HwLog.debug("PlaySessionManager", "isTextTagEmpty:" + isTextTagEmpty + ",isPicTagEmpty:" + isPicTagEmpty);
        // Type 0 is a quick tag with neither part, 1 is text only, 2 is picture only and 3 is
        // both; 1 and 2 match the part codes passed to isTagContentEmpty.
        if (isTextTagEmpty && isPicTagEmpty) {
            singleTagEmpty = true;
        }
        if (singleTagEmpty) {
            this.mCurMultiTag.setTagType(0);
            // The index query and assignment run under the repository lock. A query result of -1
            // gives the first number, 1; any other result gives the next number, so a highest
            // index of 3 gives 4. The text becomes that number, formatted.
            synchronized (TagRepo.INSTANCE) {
                long quickTagTextIndex = TagUtils.queryQuickTagTextIndex(this.mFilePath);
                if (quickTagTextIndex == -1) {
                    quickTagTextIndex = 1;
                } else {
                    quickTagTextIndex++;
                }
                this.mCurMultiTag.setQuickTagTextIndex(quickTagTextIndex);
                this.mCurMultiTag.getTextTag().setContent(RecorderUtils.getNumberFormat(quickTagTextIndex));
                // Numbering starts at 1, so a smaller index is logged with the tag's details.
                if (quickTagTextIndex < 1) {
                    HwLog.error("PlaySessionManager", "generateMultiTag tag: " + (this.mCurMultiTag.getTextTag() != null ? this.mCurMultiTag.getTextTag().getContent() : "") + ", quickTagTextIndex: " + quickTagTextIndex + ", time: " + this.mCurMultiTag.getStartInSession() + ", type: " + this.mCurMultiTag.getTagType());
                }
            }
        } else if (isTextTagEmpty) {
            this.mCurMultiTag.setTagType(2);
        } else if (isPicTagEmpty) {
            this.mCurMultiTag.setTagType(1);
        } else {
            this.mCurMultiTag.setTagType(3);
        }
        HwLog.debug("PlaySessionManager", "mCurMultiTag.getTagType():" + this.mCurMultiTag.getTagType());
        this.mCurMultiTag.getPicTag().setCopyPicPath(VisualRecorderUtils.copyFilePath(this.mCurMultiTag.getPicTag().getContent()));
    }

    private boolean isTextTagContentEmpty() {
        return MultiTag.isTagContentEmpty(this.mCurMultiTag, 1);
    }

    private boolean isPicTagContentEmpty() {
        return MultiTag.isTagContentEmpty(this.mCurMultiTag, 2);
    }
}
