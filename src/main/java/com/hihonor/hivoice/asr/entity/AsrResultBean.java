/*
 * Extends the ASR status with a target language code, to, plus translation details, and uses the
 * source and target codes to tell transcription from translation. isTranslator decides which
 * user-permission flag isOn combines with on. isClosed reports when either code is the string "1".
 * It parcels its own layout (on, language, displayName, to, two flags, three language strings),
 * and its CREATOR rebuilds an AsrResultBean.
 */
package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * asr实体
 */
public class AsrResultBean extends AsrStatus {

    /**是否有翻译数据*/
    private boolean isTranslated;

    /**记录最初asr转文字的语种*/
    private String asrToTextLanguage;

    /**翻译源语言*/
    private String transSrcLanguage;
    /**翻译目标语言*/
    private String transDstLanguage;

    public String getAsrToTextLanguage() {
        return asrToTextLanguage;
    }

    public void setAsrToTextLanguage(String asrToTextLanguage) {
        this.asrToTextLanguage = asrToTextLanguage;
    }

    public boolean isTranslated() {
        return isTranslated;
    }

    public void setTranslated(boolean translated) {
        isTranslated = translated;
    }

    /**
     * 是否支持asr获取文字
     */
    private boolean isAsrToTexted;

    /**asr和translator是否被用户允许打开*/
    private boolean mIsAsrUserAllowOpen = true;
    /**
     * Both permission flags start true, so isOn equals on until a setter clears the one that
     * applies.
     */
    private boolean mIsTranslatorUserAllowOpen = true;

    public boolean isAsrToTexted() {
        return isAsrToTexted;
    }

    public void setAsrToTexted(boolean asrToTexted) {
        isAsrToTexted = asrToTexted;
    }

    /**
     * The first three arguments go to AsrStatus, which stores them in on, language and
     * displayName; to is kept here.
     */
    public AsrResultBean(boolean on, String from, String display, String to) {
        super(on, from, display);
        this.to = to;
    }

    private String to;

    /**
     * TextUtils.equals treats two nulls as equal and null against text as unequal, so null codes
     * give false. Example: language "1" with to "5" gives true, and language "3" with to null
     * gives false.
     */
    public boolean isClosed() {
        return TextUtils.equals(language, String.valueOf(1)) || TextUtils.equals(to, String.valueOf(1));
    }

    /**
     * All four checks must pass. Example: language "2" with to "3" is true; "2" with "2" is false
     * (same language); "2" with "1" is false; an empty or null to is false.
     */
    public boolean isTranslator() {
        return !TextUtils.isEmpty(language) && !TextUtils.isEmpty(to) && !TextUtils.equals(language, to) && !TextUtils.equals(to, String.valueOf(1));
    }

    public String getToLanguage() {
        return to;
    }

    /**
     * Rewrites the stored code in place: null or anything Integer.parseInt rejects becomes "1".
     * For example, null and "zh" both become "1", while "12" is returned unchanged and left as it
     * is.
     */
    @Override
    public String getAsrLanguage() {
        if (null == language) {
            language = String.valueOf(1);
        }

        try {
            Integer.parseInt(language);
        } catch (Exception e) {
            language = String.valueOf(1);
        }
        return language;
    }

    /**
     * Example: on true, language "2", to "3" makes this a translator, so a false translator
     * permission gives false even if the ASR permission is true. With to "1" the ASR permission is
     * checked instead.
     */
    @Override
    public boolean isOn() {
        return isTranslator() ? on && isTranslatorUserAllowOpen() : on && isAsrUserAllowOpen();
    }

    public String getTransSrcLanguage() {
        return transSrcLanguage;
    }

    public void setTransSrcLanguage(String transSrcLanguage) {
        this.transSrcLanguage = transSrcLanguage;
    }

    public String getTransDstLanguage() {
        return transDstLanguage;
    }

    public void setTransDstLanguage(String transDstLanguage) {
        this.transDstLanguage = transDstLanguage;
    }

    public void setIsAsrUserAllowOpen(boolean asrAllowOpen) {
        mIsAsrUserAllowOpen = asrAllowOpen;
    }

    public void setIsTranslatorUserAllowOpen(boolean translatorAllowOpen) {
        mIsTranslatorUserAllowOpen = translatorAllowOpen;
    }

    public boolean isAsrUserAllowOpen() {
        return mIsAsrUserAllowOpen;
    }

    public boolean isTranslatorUserAllowOpen() {
        return mIsTranslatorUserAllowOpen;
    }

    @Override
    public String getLanguage() {
        return language;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public void setOn(boolean on) {
        this.on = on;
    }

    @Override
    public void setLanguage(String language) {
        this.language = language;
    }

    public void setTo(String to) {
        this.to = to;
    }

    @Override
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * on is written as a byte, while the two later flags use writeBoolean. Each write must pair
     * with the same kind of read, at the same position, in AsrResultBean(Parcel).
     */
    @Override
    public void writeToParcel(@NonNull  Parcel dest, int flags) {
        //注意检查是否有需要序列化的成员变量
        dest.writeByte((byte) (this.on ? 1 : 0));
        dest.writeString(this.language);
        dest.writeString(this.displayName);
        dest.writeString(this.to);
        dest.writeBoolean(this.isAsrToTexted);
        dest.writeBoolean(this.isTranslated);
        dest.writeString(this.asrToTextLanguage);
        dest.writeString(this.transSrcLanguage);
        dest.writeString(this.transDstLanguage);
    }

    public AsrResultBean() {
    }

    /**
     * The implicit AsrStatus() call runs first, then the three inherited fields are set directly.
     * The result is the same as calling super with these arguments.
     */
    public AsrResultBean(boolean on, String language, String displayName) {
        this.on = on;
        this.language = language;
        this.displayName = displayName;
    }

    /**
     * Reads the layout writeToParcel above produces, which differs from the parent's, so it does
     * not chain to AsrStatus(Parcel).
     */
    public AsrResultBean(Parcel in) {
        this.on = in.readByte() != 0;
        this.language = in.readString();
        this.displayName = in.readString();
        this.to = in.readString();
        this.isAsrToTexted = in.readBoolean();
        this.isTranslated = in.readBoolean();
        this.asrToTextLanguage = in.readString();
        this.transSrcLanguage = in.readString();
        this.transDstLanguage = in.readString();
    }

    /**
     * This static field hides the parent's CREATOR, so unpacking through AsrResultBean.CREATOR
     * yields this subclass.
     */
    public static final Creator<AsrResultBean> CREATOR = new Creator<AsrResultBean>() {
        @Override
        public AsrResultBean createFromParcel(Parcel source) {
            return new AsrResultBean(source);
        }

        @Override
        public AsrResultBean[] newArray(int size) {
            return new AsrResultBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
