package com.android.soundrecorder.speech.model.bean;

/**
 * One row of a recording's transcript: its text and the time span it covers, in ms. The dialog
 * text and the start and end indexes hold the part of the row a user selected for editing.
 */
public class LrcRow {
    private final long mId;
    private final String mFilePath;
    private final String mContent;
    private final long mStartTime;
    private final long mEndTime;
    private String mDialogEditText;
    private int mStartIndex;
    private int mEndIndex;

    public LrcRow(long id, String filePath, String content, long startTime, long endTime) {
        mId = id;
        mFilePath = filePath;
        mContent = content;
        mStartTime = startTime;
        mEndTime = endTime;
    }

    /**
     * Both ends are inclusive, as in LrcTime.
     */
    public boolean isInRange(long time) {
        return time >= mStartTime && time <= mEndTime;
    }

    public long getId() {
        return mId;
    }

    public String getFilePath() {
        return mFilePath;
    }

    public String getContent() {
        return mContent;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getEndTime() {
        return mEndTime;
    }

    public void setDialogEditText(String dialogEditText) {
        mDialogEditText = dialogEditText;
    }

    public void setStartIndex(int startIndex) {
        mStartIndex = startIndex;
    }

    public void setEndIndex(int endIndex) {
        mEndIndex = endIndex;
    }
}
