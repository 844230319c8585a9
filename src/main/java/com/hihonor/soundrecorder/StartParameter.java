/*
 * Carries the arguments for opening a recording: file details taken from a FileInfo plus flags for
 * edit mode, multi-screen edit, auto-play and visual start. Instances come from the Builder, which
 * snapshots the FileInfo's fields, or from fromBundle, which rebuilds a FileInfo from bundle keys
 * and feeds it to the Builder. toBundle writes the same keys back, so the details survive a round
 * trip through a Bundle, except mIsStartVisual, which is never written and comes back false.
 */
package com.hihonor.soundrecorder;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.file.FileInfo;

public class StartParameter {
    /**
     * The FileInfo the details were read from; toBundle takes the data source from it directly
     * instead of from a copied field.
     */
    private FileInfo mFileInfo;
    private String mFilePath;
    private String mFileName;
    private String mFileSize;
    private long mCreateTime;
    private long mDuration;
    private long mRecordMode;
    private long mSpeechTextFlag;
    private boolean mIsCallRecord;
    private boolean mIsEnterEdit;
    private boolean mIsEnterEditFromMultiScreen;
    private boolean mIsShouldPlay;
    private boolean mIsStartVisual;
    private boolean mIsDelete;

    /**
     * Shared instance made by the private constructor with every field at its default, so its
     * FileInfo is null and all flags are false.
     */
    public static final StartParameter EMPTY = new StartParameter();

    private StartParameter() {

    }

    public FileInfo getFileInfo() {
        return mFileInfo;
    }

    public boolean isStartVisual() {
        return mIsStartVisual;
    }

    public boolean isEnterEdit() {
        return mIsEnterEdit;
    }

    public boolean isEnterEditFromMultiScreen() {
        return mIsEnterEditFromMultiScreen;
    }

    public boolean isShouldPlay() {
        return mIsShouldPlay;
    }

    public boolean isDeleted() {
        return mIsDelete;
    }

    /**
     * Mutates this instance in place and returns it for chaining; unlike the Builder, no new
     * object is made.
     */
    public StartParameter setShouldPlay(boolean shouldPlay) {
        mIsShouldPlay = shouldPlay;
        return this;
    }

    public StartParameter setStartVisual(boolean startVisual){
        mIsStartVisual = startVisual;
        return this;
    }

    /**
     * Keys match the ones fromBundle reads, so fromBundle(toBundle()) restores the same file
     * details and the edit, multi-screen and play flags.
     */
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putLong("play_dictation_mode", mRecordMode);
        bundle.putLong("file_info_has_text", mSpeechTextFlag);
        bundle.putString("play_id", mFilePath);
        bundle.putString("file_name", mFileName);
        bundle.putString("file_size", mFileSize);
        bundle.putLong("create_time", mCreateTime);
        bundle.putLong("duration", mDuration);
        bundle.putBoolean("is_call_record", mIsCallRecord);
        bundle.putBoolean("is_delete_record", mIsDelete);
        // The data source is read from the FileInfo, since the Builder keeps no separate copy of
        // it.
        bundle.putString("data_from", mFileInfo.getDataFrom());
        bundle.putBoolean("is_enter_edit_mode", mIsEnterEdit);
        bundle.putBoolean("is_enter_edit_mode_from_multi_screen", mIsEnterEditFromMultiScreen);
        bundle.putBoolean("should_play", mIsShouldPlay);
        return bundle;
    }

    @Nullable
    public static StartParameter fromBundle(@Nullable Bundle args) {
        if (args == null) {
            return null;
        }
        String filePath = args.getString("play_id");
        String fileName = args.getString("file_name");
        String fileSize = args.getString("file_size");
        long createTime = args.getLong("create_time");
        long duration = args.getLong("duration");
        long recordMode = args.getLong("play_dictation_mode");
        long fileInfoHasText = args.getLong("file_info_has_text", 0);
        boolean isCallRecord = args.getBoolean("is_call_record");
        String dataFrom = args.getString("data_from");
        boolean isDelete = args.getBoolean("is_delete_record");
        // A fresh FileInfo is filled first because the Builder takes its file details from a
        // FileInfo rather than from separate setters.
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(filePath);
        fileInfo.setFileName(fileName);
        fileInfo.setFileSize(fileSize);
        fileInfo.setCreateTime(createTime);
        fileInfo.setDuration(duration);
        fileInfo.setRecordMode(recordMode);
        fileInfo.setSpeechFlag(fileInfoHasText);
        fileInfo.setFileFromCall(isCallRecord);
        fileInfo.setDataFrom(dataFrom);
        fileInfo.setFileFromTrash(isDelete);

        boolean isEnterEdit = args.getBoolean("is_enter_edit_mode", false);
        boolean isEnterEditFromMultiScreen = args.getBoolean("is_enter_edit_mode_from_multi_screen", false);
        boolean shouldPlay = args.getBoolean("should_play", false);
        // The visual-start flag is not in the bundle, so it stays false here.
        return new Builder(fileInfo)
                .setEnterEdit(isEnterEdit)
                .setEnterEditFromMultiScreen(isEnterEditFromMultiScreen)
                .setShouldPlay(shouldPlay)
                .build();
    }

    /**
     * Resets the four launch flags so a reused parameter does not reapply edit, play or visual
     * start; file details and the deleted flag are kept.
     */
    public void clearExtras() {
        mIsEnterEdit = false;
        mIsEnterEditFromMultiScreen = false;
        mIsShouldPlay = false;
        mIsStartVisual = false;
    }

    /**
     * The constructor reads all file details from the given FileInfo once, so later setter calls
     * on that FileInfo change only what getFileInfo and the data_from key see.
     */
    public static class Builder {
        private FileInfo mFileInfo;
        private String mFilePath;
        private String mFileName;
        private String mFileSize;
        private long mCreateTime;
        private long mDuration;
        private long mRecordMode;
        private long mSpeechTextFlag;
        private boolean mIsCallRecord;
        private boolean mIsEnterEdit;
        private boolean mIsEnterEditFromMultiScreen;
        private boolean mIsShouldPlay;
        private boolean mIsStartVisual;
        private boolean mIsDelete;

        public Builder(@NonNull FileInfo fileInfo) {
            mFileInfo = fileInfo;
            mFilePath = fileInfo.getFilePath();
            mFileName = fileInfo.getFileName();
            mFileSize = fileInfo.getFileSize();
            mCreateTime = fileInfo.getCreateTime();
            mDuration = fileInfo.getDuration();
            mRecordMode = fileInfo.getRecordMode();
            mSpeechTextFlag = fileInfo.getSpeechFlag();
            mIsCallRecord = fileInfo.isFileFromCall();
            mIsDelete = fileInfo.isFileFromTrash();
        }

        public Builder setEnterEdit(boolean isEnterEdit) {
            this.mIsEnterEdit = isEnterEdit;
            return this;
        }

        public Builder setEnterEditFromMultiScreen(boolean isEnterEditFromMultiScreen) {
            this.mIsEnterEditFromMultiScreen = isEnterEditFromMultiScreen;
            return this;
        }

        public Builder setShouldPlay(boolean isShouldPlay) {
            this.mIsShouldPlay = isShouldPlay;
            return this;
        }

        public Builder setStartVisual(boolean startVisual){
            this.mIsStartVisual = startVisual;
            return this;
        }

        /**
         * Each call makes a new StartParameter from the builder's current values, so one builder
         * can produce several independent instances that still share the same FileInfo reference.
         */
        public StartParameter build() {
            StartParameter startParameter = new StartParameter();
            startParameter.mFileInfo = this.mFileInfo;
            startParameter.mFilePath = this.mFilePath;
            startParameter.mFileName = this.mFileName;
            startParameter.mFileSize = this.mFileSize;
            startParameter.mCreateTime = this.mCreateTime;
            startParameter.mDuration = this.mDuration;
            startParameter.mRecordMode = this.mRecordMode;
            startParameter.mSpeechTextFlag = this.mSpeechTextFlag;
            startParameter.mIsCallRecord = this.mIsCallRecord;
            startParameter.mIsEnterEdit = this.mIsEnterEdit;
            startParameter.mIsEnterEditFromMultiScreen = this.mIsEnterEditFromMultiScreen;
            startParameter.mIsShouldPlay = this.mIsShouldPlay;
            startParameter.mIsStartVisual = this.mIsStartVisual;
            startParameter.mIsDelete = this.mIsDelete;
            return startParameter;
        }
    }
}
