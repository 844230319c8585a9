/*
 * A single recording mark that pairs a text part and a picture part with a recording id and a
 * millisecond position. Tags sort latest position first and are equal when both id and position
 * match.
 */
package com.hihonor.hivoice.audio.edit.tag;

import android.util.Log;

import androidx.annotation.NonNull;

/**
 * 一个tag的具体内容
 */
public class MultiTag implements Comparable {
    private static final String TAG = "MultiTag";

    public final TextTag textTag;//文字内容
    public final PictureTag pictureTag;//对应图片内容
    public String recId;//对应录音id
    /**
     * Stays -1 until it is set, and TagRepo treats any value below 1 as unset.
     */
    public long quickTagTextIndex = -1;//Tag对应标注文字的编号
    public long timeInSession;//此tag在录音中的位置(MS)
    public int type;//tag的类型

    public MultiTag(String recId, long timeInSession) {
        Log.d(TAG, "init MultiTag, mContext = "
                + ", recId = " + recId + ", timeInSession = " + timeInSession);

        pictureTag = new PictureTag();
        textTag = new TextTag();
        this.recId = recId;
        this.timeInSession = timeInSession;
    }

    /**
     * Sorts by position from largest to smallest. For example, this tag at 1000 ms against one at
     * 500 ms gives -1, so the later mark comes first. A non-MultiTag argument throws
     * ClassCastException.
     */
    @Override
    public int compareTo(@NonNull Object o) {
        MultiTag temp = ((MultiTag) o);
        return 0 - Long.compare(timeInSession, temp.timeInSession);
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof MultiTag
                && recId != null
                && recId.equals(((MultiTag) obj).recId)
                && compareTo(obj) == 0;
    }

    /**
     * Combines the same two fields that equals compares, and folds the long position the way
     * Long.hashCode does.
     */
    @Override
    public int hashCode() {
        return 31 * (recId == null ? 0 : recId.hashCode()) + (int) (timeInSession ^ (timeInSession >>> 32));
    }
}
