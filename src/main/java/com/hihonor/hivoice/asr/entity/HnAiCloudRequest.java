/*
 * Bundles six on/off flags for passing across a Parcel: voice improvement, ASR support, the ASR
 * translate switch, acceptance and update of the AI cloud privacy statement, and whether to start.
 * Each flag is written as one byte in declaration order and read back in that order, with any
 * nonzero byte meaning true. A new flag has to go in at the same position on both sides.
 */
package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class HnAiCloudRequest implements Parcelable {
    /**
     * 是否开启声音优化
     */
    public boolean VoiceImprove;
    /**
     * 是否支持asr
     */
    public boolean isSupportAsr;
    /**
     * 是否开启asr翻译开关
     */
    public boolean isAsrTranslateSwitchOpen;
    /**
     * 是否接受AI云服务隐私声明
     */
    public boolean hasPrivacy;
    /**
     * 是否需要更新隐私声明
     */
    public boolean isPrivacyNeedUpdate;
    /**
     * 是否需要拉起
     */
    public boolean isNeedStart;

    /**
     * This getter shares its name with the public field isNeedStart. Java allows that because
     * fields and methods live in separate namespaces.
     */
    public boolean isNeedStart() {
        return isNeedStart;
    }

    public void setNeedStart(boolean isNeedStart) {
        this.isNeedStart = isNeedStart;
    }

    public void setVoiceImprove(boolean voiceImprove) {
        VoiceImprove = voiceImprove;
    }

    public boolean isVoiceImprove() {
        return VoiceImprove;
    }

    public boolean isSupportAsr() {
        return isSupportAsr;
    }

    public void setSupportAsr(boolean supportAsr) {
        isSupportAsr = supportAsr;
    }

    public boolean isAsrTranslateSwitchOpen() {
        return isAsrTranslateSwitchOpen;
    }

    public void setAsrTranslateSwitchOpen(boolean asrTranslateSwitchOpen) {
        isAsrTranslateSwitchOpen = asrTranslateSwitchOpen;
    }

    public boolean isHasPrivacy() {
        return hasPrivacy;
    }

    public void setHasPrivacy(boolean hasPrivacy) {
        this.hasPrivacy = hasPrivacy;
    }

    public boolean isPrivacyNeedUpdate() {
        return isPrivacyNeedUpdate;
    }

    public void setPrivacyNeedUpdate(boolean privacyNeedUpdate) {
        isPrivacyNeedUpdate = privacyNeedUpdate;
    }

    /**
     * Example: a request with only hasPrivacy set writes the bytes 0, 0, 0, 1, 0, 0.
     */
    @Override
    public void writeToParcel(@NonNull  Parcel dest, int flags) {
        //注意检查是否有需要序列化的成员变量
        dest.writeByte((byte) (this.VoiceImprove ? 1 : 0));
        dest.writeByte((byte) (this.isSupportAsr ? 1 : 0));
        dest.writeByte((byte) (this.isAsrTranslateSwitchOpen ? 1 : 0));
        dest.writeByte((byte) (this.hasPrivacy ? 1 : 0));
        dest.writeByte((byte) (this.isPrivacyNeedUpdate ? 1 : 0));
        dest.writeByte((byte) (this.isNeedStart ? 1 : 0));
    }

    public HnAiCloudRequest() {
    }

    /**
     * Reads the six bytes in the order writeToParcel wrote them. A shorter or reordered sequence
     * would shift every later flag.
     */
    public HnAiCloudRequest(Parcel in) {
        this.VoiceImprove = in.readByte() != 0;
        this.isSupportAsr = in.readByte() != 0;
        this.isAsrTranslateSwitchOpen = in.readByte() != 0;
        this.hasPrivacy = in.readByte() != 0;
        this.isPrivacyNeedUpdate = in.readByte() != 0;
        this.isNeedStart = in.readByte() != 0;
    }

    /**
     * Android finds this static field by name when rebuilding HnAiCloudRequest objects and arrays
     * from a Parcel.
     */
    public static final Creator<HnAiCloudRequest> CREATOR = new Creator<HnAiCloudRequest>() {
        @Override
        public HnAiCloudRequest createFromParcel(Parcel source) {
            return new HnAiCloudRequest(source);
        }

        @Override
        public HnAiCloudRequest[] newArray(int size) {
            return new HnAiCloudRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
