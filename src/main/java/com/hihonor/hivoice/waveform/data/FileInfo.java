package com.hihonor.hivoice.waveform.data;

import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.text.TextUtils;

import com.hihonor.hivoice.utils.NumberUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.Optional;

/**
 * File Info
 */
public class FileInfo {
    /**
     * Multiplier that combines the path and size hashes in hashCode.
     */
    private static final int HASH_FRACTION = 31;

    private String mFilePath = null;    // file path

    private String mFileName = "";     // file name
    private String mFileSize = null;  // file size
    private long mCreateTime = 0;    // create time
    private long mDuration = 0;      // duration of file
    private Uri mUri = null;           // uri

    private String mShowName = "";     // file name for showing

    private String mShowTime = null;   // file time for showing
    private String mFormat = null;     // file format
    /**
     * Record mode and speech flag stay -1 until set, and bindSQLiteStatement stores them as -1.
     */
    private long mRecordMode = -1;
    private long mHasSpeechText = -1;
    private String mAnglePath = "";
    private String mTransferVoice = "";
    private long mIsFileUploaded = 0;
    /**
     * Calibration support defaults to 1, unlike the other flags, which default to 0 or -1.
     */
    private long mIsSupportSessionCalibration = 1;
    private boolean isFileFromCall = false;

    public String getFirstLetter() {
        return mFirstLetter;
    }

    public void setFirstLetter(String firstLetter) {
        mFirstLetter = firstLetter;
    }

    public String getPinyin() {
        return mPinyin;
    }

    public void setPinyin(String pinyin) {
        mPinyin = pinyin;
    }

    /**
     * Returns a copy, so callers cannot change the stored array. A null array comes back as an
     * empty array, never null.
     */
    public String[] getPinyinArray() {
        if (mPinyinArray == null) {
            return new String[]{};
        } else {
            return mPinyinArray.clone();
        }
    }

    /**
     * Stores a copy of the given array. Null is kept as null.
     */
    public void setPinyinArray(String[] pinyinArray) {
        if (pinyinArray == null) {
            mPinyinArray = null;
        } else {
            mPinyinArray = pinyinArray.clone();
        }
    }

    private String mPinyin;

    private String mFirstLetter;

    private String[] mPinyinArray;

    private int mStart;
    private int mEnd;

    /**
     * Bind SQLite statement for file info
     *
     * @param statement statement of sqlite
     */
    public void bindSQLiteStatement(SQLiteStatement statement) {
        if (statement != null) {
            // Bind indexes 1 to 11 must match the column order of the statement's SQL. Android's
            // bindString rejects null, so the file path must be set before binding. The file name
            // starts as "" and setFileName never stores null.
            statement.bindString(1, mFileName);
            statement.bindString(2, mFilePath);
            statement.bindLong(3, mCreateTime);
            // The size is kept as a string and is parsed to a number only here.
            statement.bindLong(4, NumberUtils.parseLong(mFileSize));
            statement.bindLong(5, mDuration);
            statement.bindLong(6, mRecordMode);
            statement.bindLong(7, mHasSpeechText);
            // A null angle path or transfer voice is bound as an empty string.
            statement.bindString(8, Optional.ofNullable(mAnglePath).orElse(""));
            statement.bindLong(9, mIsFileUploaded);
            statement.bindString(10, Optional.ofNullable(mTransferVoice).orElse(""));
            statement.bindLong(11, mIsSupportSessionCalibration);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        FileInfo anotherFile = (FileInfo) obj;

        // Two infos are equal when path and size match. Name, time and the other fields are
        // ignored. This object's path must be non-null; the size may be null on both sides.
        return (mFilePath.equals(anotherFile.mFilePath)
                && (mFileSize == null ? anotherFile.mFileSize == null
                : mFileSize.equals(anotherFile.mFileSize)));
    }

    /**
     * getAnglePath
     *
     * @return angle path
     */
    public String getAnglePath() {
        return mAnglePath;
    }

    /**
     * getCreateTime
     *
     * @return the time stamp of create
     */
    public long getCreateTime() {
        return mCreateTime;
    }

    /**
     * getDuration
     *
     * @return the duration of the file
     */
    public long getDuration() {
        return mDuration;
    }

    /**
     * getEnd
     *
     * @return end position of the file
     */
    public int getEnd() {
        return mEnd;
    }

    /**
     * getFileName
     *
     * @return file name
     */
    public String getFileName() {
        return mFileName;
    }

    /**
     * getFilePath
     *
     * @return file path
     */
    public String getFilePath() {
        return mFilePath;
    }

    /**
     * getFileSize
     *
     * @return file size
     */
    public String getFileSize() {
        return mFileSize;
    }

    /**
     * get the format of file
     *
     * @return format of file
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * get file upload status
     *
     * @return status
     */
    public long getIsFileUploaded() {
        return mIsFileUploaded;
    }

    /**
     * get support calibration status
     *
     * @return status
     */
    public long getIsSupportSessionCalibration() {
        return mIsSupportSessionCalibration;
    }

    /**
     * getRecordMode
     *
     * @return record mode of file
     */
    public long getRecordMode() {
        return mRecordMode;
    }

    /**
     * getShowName
     *
     * @return file name for showing
     */
    public String getShowName() {
        return mShowName;
    }

    /**
     * get the status of speech text capability in file
     *
     * @return speech text flag
     */
    public long getSpeechFlag() {
        return mHasSpeechText;
    }

    /**
     * getStart
     *
     * @return start position of the file
     */
    public int getStart() {
        return mStart;
    }

    /**
     * get transfer path of this file
     *
     * @return TransferVoice
     */
    public String getTransferVoice() {
        return mTransferVoice;
    }

    /**
     * getUri
     *
     * @return uri
     */
    public Uri getUri() {
        return mUri;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals so equal infos hash alike. It needs a non-null path.
        int result = mFilePath.hashCode();
        result = HASH_FRACTION * result + (mFileSize != null ? mFileSize.hashCode() : 0);
        return result;
    }

    /**
     * is file from call
     *
     * @return is file from call
     */
    public boolean isFileFromCall() {
        return isFileFromCall;
    }

    /**
     * setAnglePath
     *
     * @param anglePath path of angle
     */
    public void setAnglePath(String anglePath) {
        if (anglePath != null) {
            mAnglePath = anglePath;
        }
    }

    /**
     * setCreateTime
     *
     * @param createTime time stamp
     */
    public void setCreateTime(long createTime) {
        mCreateTime = createTime;
    }

    /**
     * setDuration
     *
     * @param duration duration of file
     */
    public void setDuration(long duration) {
        mDuration = duration;
    }

    /**
     * setEnd
     *
     * @param end end position
     */
    public void setEnd(int end) {
        mEnd = end;
    }

    /**
     * set file is from call
     *
     * @param isFileFromCall is file from call
     */
    public void setFileFromCall(boolean isFileFromCall) {
        this.isFileFromCall = isFileFromCall;
    }

    /**
     * setFileName
     *
     * @param fileName name of file
     */
    public void setFileName(String fileName) {
        // A null or empty name is ignored, and the previous name and show name are kept. The show
        // name drops only the last extension: "a.b.m4a" gives "a.b", while "record" with no dot
        // gives "".
        if (!TextUtils.isEmpty(fileName)) {
            mFileName = fileName;
            String show = "";
            // remove postfix of file name
            if (!TextUtils.isEmpty(fileName)) {
                int lastIndex = fileName.lastIndexOf(".");
                if (lastIndex > -1) {
                    show = fileName.substring(0, lastIndex);
                }
            }
            mShowName = show;
        }

    }

    /**
     * Set file path
     *
     * @param filePath file path
     */
    public void setFilePath(String filePath) {
        mFilePath = filePath;
    }

    /**
     * setFileSize
     *
     * @param fileSize file size
     */
    public void setFileSize(String fileSize) {
        mFileSize = fileSize;
    }

    /**
     * set the format of file
     *
     * @param format format of file
     */
    public void setFormat(String format) {
        mFormat = format;
    }

    /**
     * set the upload file status
     *
     * @param isFileUploaded status
     */
    public void setIsFileUploaded(long isFileUploaded) {
        mIsFileUploaded = isFileUploaded;
    }

    /**
     * set support calibration status
     *
     * @param isSupportSessionCalibration status
     */
    public void setIsSupportSessionCalibration(long isSupportSessionCalibration) {
        mIsSupportSessionCalibration = isSupportSessionCalibration;
    }

    /**
     * setRecordMode of file
     *
     * @param recordMode recordMode of file
     */
    public void setRecordMode(long recordMode) {
        mRecordMode = recordMode;
    }

    /**
     * set the status of speech text capability in file
     *
     * @param hasSpeechText speech text flag
     */
    public void setSpeechFlag(long hasSpeechText) {
        mHasSpeechText = hasSpeechText;
    }

    /**
     * set the start position
     */
    public void setStart(int start) {
        mStart = start;
    }

    /**
     * set transfer path of this file
     */
    public void setTransferVoice(String transferVoice) {
        if (transferVoice != null) {
            mTransferVoice = transferVoice;
        }
    }

    /**
     * set Uri
     *
     * @param uri uri
     */
    public void setUri(Uri uri) {
        mUri = uri;
    }

    /**
     * show the fields of this file info
     *
     * @return string of the fields in this bean
     */
    @Override
    public String toString() {
        return "FileInfo{"
                + "mFilePath='" + mFilePath + '\''
                + ", mFileName='" + mFileName + '\''
                + ", mFileSize='" + mFileSize + '\''
                + ", mCreateTime=" + mCreateTime
                + ", mDuration=" + mDuration
                + ", mUri=" + mUri
                + ", mShowName='" + mShowName + '\''
                + ", mShowTime='" + mShowTime + '\''
                + ", mFormat='" + mFormat + '\''
                + ", mRecordMode=" + mRecordMode
                + ", mHasSpeechText=" + mHasSpeechText
                + ", mAnglePath='" + mAnglePath + '\''
                + ", mTransferVoice='" + mTransferVoice + '\''
                + ", mIsSupportSessionCalibration='" + mIsSupportSessionCalibration + '\''
                + ", mIsFileUploaded=" + mIsFileUploaded
                + ", mPinyin='" + mPinyin + '\''
                + ", mFirstLetter='" + mFirstLetter + '\''
                + ", mPinyinArray=" + Arrays.toString(mPinyinArray)
                + ", mStart=" + mStart
                + ", mEnd=" + mEnd
                + '}';
    }

    /**
     * be used to compare creating time
     */
    public static class ItemComparator implements Comparator<FileInfo>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(FileInfo arg0, FileInfo arg1) {
            // The arguments are swapped, so the newest create time sorts first. For example, 2000
            // comes before 1000.
            Date date0 = new Date(arg1.mCreateTime);
            Date date1 = new Date(arg0.mCreateTime);
            return date0.compareTo(date1);
        }
    }

    /**
     * be used to compare name
     */
    public static class ItemNameComparator implements Comparator<FileInfo>, Serializable {
        private static final long serialVersionUID = 1L;

        @Override
        public int compare(FileInfo arg0, FileInfo arg1) {
            // Sorts by show name in reverse collation order for the current default locale. The
            // Collator is fetched on every comparison, so a locale change takes effect in the next
            // sort.
            return Collator.getInstance(Locale.getDefault()).compare(arg1.mShowName,
                    arg0.mShowName);
        }
    }
}
