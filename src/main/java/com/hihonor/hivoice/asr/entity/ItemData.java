/*
 * Describes one menu entry. The id, title number, image visibility and enabled state are fixed
 * when the object is built, and only mTitleString can change later. The id constants name the
 * entries; the two voice enhancement ids (20 and 21) stand apart from the run 0 to 13.
 */
package com.hihonor.hivoice.asr.entity;

/**
 * menu的item控制类
 */
public class ItemData {
    public static final int HEADER_ID = 0;
    public static final int SYS_ID = 1;
    public static final int MIC_ID = 2;
    public static final int BAR_ID = 3;
    public static final int EXPORT_ID = 4;
    public static final int DELETE_AUDIO_ID = 5;
    public static final int SAVE_AUDIO_ID = 6;
    public static final int SHARE_AUDIO_ID = 7;
    public static final int MIX_ID = 8;
    public static final int GENERATE_SUMMARY_ID = 9;
    public static final int ADD_FLAG_ID = 10;
    public static final int SUMMARY_BAR_ID = 11;
    public static final int SEPARATOR_ID = 12;
    public static final int COHERENCE_BAR_ID = 13;
    public static final int VOICE_ENHANCEMENT_OPEN_ID = 20;
    public static final int VOICE_ENHANCEMENT_CLOSE_ID = 21;

    public final int mId;
    /**
     * An int kept apart from mTitleString. The constructor sets it, while the string stays null
     * until setTitleString or a direct write fills it.
     */
    public final int mTitle;
    public final boolean mImageVisible;
    public final boolean mEnabled;
    public String mTitleString;

    public ItemData(int id, boolean imageVisible, int title, boolean enable) {
        mId = id;
        mImageVisible = imageVisible;
        mTitle = title;
        mEnabled = enable;
    }

    /**
     * 设置标题字符串
     *
     * @param titleString 新的标题字符串
     */
    public void setTitleString(String titleString) {
        this.mTitleString = titleString;
    }
}
