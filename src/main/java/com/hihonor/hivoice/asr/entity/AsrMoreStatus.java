/*
 * Carries a set of status flags: system and ASR support, audio source, export, the add-flag
 * button, recording state, speaker display and voice-enhance mode, each set and read through plain
 * accessors. writeToParcel and the Parcel constructor move isSupportSys, audioSource, isExportable
 * and isSupportAsr in that order. The four-argument constructor sets the same four values.
 */
package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * asr更多状态实体
 */
public class AsrMoreStatus implements Parcelable {
    private boolean isSupportSys;
    private int audioSource;
    private boolean isExportable;
    private boolean isSupportAsr;

    private boolean isAddFlagBtnEnable;
    private boolean isRecording;
    private boolean isShowSpeaker;
    private int voiceEnhanceStatus;

    /**
     * Values used for voiceEnhanceStatus. An int field starts at 0, so a new object reports NONE
     * until setVoiceEnhanceStatus is called. The setter stores any int it receives.
     */
    public interface VoiceEnhanceStatus {
        int NONE = 0;
        int OPEN = 1;
        int CLOSE = 2;
    }

    public boolean isSupportSys() {
        return isSupportSys;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public boolean isExportable() {
        return isExportable;
    }

    public boolean isSupportAsr() {
        return isSupportAsr;
    }

    public boolean isAddFlagBtnEnable() {
        return isAddFlagBtnEnable;
    }

    public int getVoiceEnhanceStatus() {
        return voiceEnhanceStatus;
    }

    public boolean isRecording() {
        return isRecording;
    }

    public boolean isShowSpeaker() {
        return isShowSpeaker;
    }

    public void setAudioSource(int audioSource) {
        this.audioSource = audioSource;
    }

    public void setExportable(boolean exportable) {
        isExportable = exportable;
    }

    public void setIsAddFlagBtnEnable(boolean isAddFlagBtnEnable) {
        this.isAddFlagBtnEnable = isAddFlagBtnEnable;
    }

    public void setRecording(boolean recording) {
        isRecording = recording;
    }

    public void setShowSpeaker(boolean showSpeaker) {
        isShowSpeaker = showSpeaker;
    }

    public void setSupportAsr(boolean supportAsr) {
        isSupportAsr = supportAsr;
    }

    public void setSupportSys(boolean supportSys) {
        isSupportSys = supportSys;
    }

    public void setVoiceEnhanceStatus(int status) {
        voiceEnhanceStatus = status;
    }

    /**
     * Writes the two leading values as byte, int, then two bytes, with each boolean as 1 or 0. The
     * Parcel constructor must read them in this same sequence.
     */
    @Override
    public void writeToParcel(@NonNull  Parcel dest, int flags) {
        //注意检查是否有需要序列化的成员变量
        dest.writeByte((byte) (this.isSupportSys ? 1 : 0));
        dest.writeInt(this.audioSource);
        dest.writeByte((byte) (this.isExportable ? 1 : 0));
        dest.writeByte((byte) (this.isSupportAsr ? 1 : 0));

    }

    public AsrMoreStatus() {
    }

    /**
     * Reads back in the order of writeToParcel, treating any nonzero byte as true.
     */
    public AsrMoreStatus(Parcel in) {
        this.isSupportSys = in.readByte() != 0;
        this.audioSource = in.readInt();
        this.isExportable = in.readByte() != 0;
        this.isSupportAsr = in.readByte() != 0;

    }

    public static final Creator<AsrMoreStatus> CREATOR = new Creator<AsrMoreStatus>() {
        @Override
        public AsrMoreStatus createFromParcel(Parcel source) {
            return new AsrMoreStatus(source);
        }

        @Override
        public AsrMoreStatus[] newArray(int size) {
            return new AsrMoreStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fills the same four fields the Parcel carries, so it gives the same state as unpacking a
     * Parcel written from those values.
     */
    public AsrMoreStatus(boolean isSupportSys, int audioSource, boolean isExportable, boolean isSupportAsr) {
        this.isSupportSys = isSupportSys;
        this.audioSource = audioSource;
        this.isExportable = isExportable;
        this.isSupportAsr = isSupportAsr;
    }

}
