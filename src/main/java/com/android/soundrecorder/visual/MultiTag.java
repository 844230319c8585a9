/*
 * Represents one tag placed at a time point in a recording, holding a text part and a picture part
 * built from the same context. Identity rests on the recording id and the time in the session:
 * equals, hashCode and compareTo all use the time, and ordering is newest first. bindTagContent
 * copies the type, paths, contents and quick-tag index into ContentValues for a database insert or
 * update.
 */
package com.android.soundrecorder.visual;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

public class MultiTag implements Comparable {

    private final TextTag mTextTag;
    private final PictureTag mPicTag;
    /**
     * Starts at -1; bindTagContent logs any value below 1 as an error but still stores it.
     */
    private long mQuickTagTextIndex = -1;
    private String mCurFile;
    private long mStartInSession;
    private int mTagType;

    /**
     * Construct method.
     * @param recId The recording Id
     * @param timeInSession The recording time
     */
    public MultiTag(Context context, String recId, long timeInSession) {
        HwLog.debug("MultiTag", "init MultiTag, mContext = " + context
                + ", recId = " + recId + ", timeInSession = " + timeInSession);
        // Falls back to the application context, so both tag parts always receive a non-null
        // context.
        if (context == null) {
            context = AppUtils.getApp();
        }
        mPicTag = new PictureTag(context);
        mTextTag = new TextTag(context);
        mCurFile = recId;
        mStartInSession = timeInSession;
    }

    /**
     * Bind tag content to local db.
     * @param values the values to be bind
     */
    public void bindTagContent(ContentValues values, String tagDataPath) {
        // A null values object is skipped without any error.
        if (values != null) {
            values.put("type", mTagType);
            values.put("_data", tagDataPath);
            values.put("content", getTextTag().getContent());
            values.put("picpath", getPicTag().getContent());
            values.put("copypicpach", getPicTag().getCopyPicPath());
            values.put("quick_tag_text_index", mQuickTagTextIndex);
            if (mQuickTagTextIndex < 1) {
                HwLog.error("MultiTag", "bindTagContent tag: " + getTextTag().getContent()
                        + ", quickTagTextIndex: " + mQuickTagTextIndex
                        + ", time: " + mStartInSession + ", type: " + mTagType);
            }
        }
    }

    /**
     * Get the hashcode for key.
     *
     * @return the hashcode of key
     */
    @Override
    public int hashCode() {
        int result = mCurFile == null ? 0 : mCurFile.hashCode();
        // Folds the 64-bit time into 32 bits. For example, time 5000 with a null file gives 31 * 0
        // + 5000 = 5000. Two tags equal by equals share the file and the time, so they hash alike.
        return 31 * result + (int) (mStartInSession ^ (mStartInSession >>> 32));
    }

    /**
     * As the comparison result , decide whether the two is equal.
     * @param aThat the object to compare
     * @return true if equals, otherwise false
     */
    @Override
    public boolean equals(Object aThat) {
        if (!(aThat instanceof MultiTag)) {
            return false;
        }
        MultiTag that = (MultiTag) aThat;
        // A tag with a null file is never equal to any tag, itself included.
        if (this.mCurFile == null || !this.mCurFile.equals(that.mCurFile)) {
            return false;
        }
        return this.compareTo(aThat) == 0;
    }

    /**
     * The CompareTo method.
     *
     * @param o the follows meet this item if the method ruturns positive number
     * @return a negative integer, zero, or a positive integer
     */
    @Override
    public int compareTo(@NonNull Object o) {
        // Throws ClassCastException when the argument is not a MultiTag.
        MultiTag that = (MultiTag) o;
        return compare(this.getStartInSession(), that.getStartInSession());
    }

    private static int compare(long timeInSessionA, long timeInSessionB) {
        // Negates the natural order so that later times sort first: compare(1000, 2000) gives
        // -(-1) = 1, placing 1000 after 2000.
        return 0 - (Long.compare(timeInSessionA, timeInSessionB));
    }

    public static boolean isTagContentEmpty(MultiTag multiTag, int tagType) {
        if (multiTag != null) {
            // Type 2 checks the picture content; every other type checks the text content. A null
            // tag yields false, not empty.
            if (tagType == 2) {
                return multiTag.getPicTag() != null
                        && TextUtils.isEmpty(multiTag.getPicTag().getContent());
            } else {
                return multiTag.getTextTag() != null
                        && TextUtils.isEmpty(multiTag.getTextTag().getContent());
            }
        }
        return false;
    }

    public long getQuickTagTextIndex() {
        return mQuickTagTextIndex;
    }

    public void setQuickTagTextIndex(long quickTagTextIndex) {
        this.mQuickTagTextIndex = quickTagTextIndex;
    }

    public String getCurFile() {
        return mCurFile;
    }

    public void setCurFile(String curFile) {
        this.mCurFile = curFile;
    }

    public long getStartInSession() {
        return mStartInSession;
    }

    public void setStartInSession(long timeInSession) {
        this.mStartInSession = timeInSession;
    }

    public int getTagType() {
        return mTagType;
    }

    public void setTagType(int tagType) {
        this.mTagType = tagType;
    }

    public PictureTag getPicTag() {
        return mPicTag;
    }

    public TextTag getTextTag() {
        return mTextTag;
    }
}
