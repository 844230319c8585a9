/*
 * Holds whether ASR is on, its source language code, display name and an optional AsrItem, and
 * derives a language string from them. getLanguageString first tries the AsrItem's language, then
 * a child item looked up from the numeric code getAsrLanguage returns, and otherwise gives an
 * empty string. getAsrLanguage normalizes the stored code in place, so even a read changes
 * language. The Parcel holds on, language, displayName and asrItem, in that order.
 */
package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.utils.NumberUtils;

/**
 * asr状态实体
 */
public class AsrStatus implements Parcelable {

    /*
     * 是否已请求过初始化
     */
    private boolean requestInit;

    /**
     * 是否开启asr
     */
    public boolean on;

    /**
     * asr源语言种类
     */
    public String language;

    /**
     * asr源语言对应显示名
     */
    public String displayName;
    /**
     * asr子树相关信息
     */
    private AsrItem asrItem;
    private Language srclanguage;

    public AsrItem getAsrItem() {
        return asrItem;
    }

    public void setAsrItem(AsrItem asrItem) {
        this.asrItem = asrItem;
    }

    public AsrStatus() {
    }

    public AsrStatus(boolean on, String language, String displayName) {
        this.on = on;
        this.language = language;
        this.displayName = displayName;
    }

    /**
     * Returns 1 when no AsrItem is attached; otherwise returns that item's mId.
     */
    public int getAsrItemId() {

        if (asrItem == null) {
            return 1;
        }
        return asrItem.mId;
    }

    /**
     * Goes through up to two sources in turn and falls back to "" if neither has a non-null
     * language.
     */
    public String getLanguageString() {

        if (asrItem != null) {
            if (asrItem.language != null) {
                return asrItem.language.toString();
            }
        }
        // Calling this may rewrite language. Here it never returns empty, because null, "" and any
        // non-numeric code all become "1".
        String code = getAsrLanguage();
        if (!TextUtils.isEmpty(code)) {
            AsrItem childItem = AsrItem.getChildItem(NumberUtils.parseInt(code));
            if (childItem != null) {
                if (childItem.language != null) {
                    return childItem.language.toString();
                }
            }
        }
        return "";
    }

    /**
     * Example: null, "" and "abc" are each replaced by "1" and stored. "12" passes
     * Integer.parseInt and is kept as it is.
     */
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

    public boolean isOn() {
        return on;
    }

    public String getLanguage() {
        return language;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public boolean isRequestInit() {
        return requestInit;
    }

    public void setRequestInit(boolean requestInit) {
        this.requestInit = requestInit;
    }

    /**
     * The boolean goes out as a byte, then two strings, then asrItem through Java serialization,
     * so AsrItem must be Serializable. AsrStatus(Parcel) reads in this order.
     */
    @Override
    public void writeToParcel(@NonNull  Parcel dest, int flags) {
        //注意检查是否有需要序列化的成员变量
        dest.writeByte((byte) (this.on ? 1 : 0));
        dest.writeString(this.language);
        dest.writeString(this.displayName);
        dest.writeSerializable(this.asrItem);
    }

    public AsrStatus(Parcel in) {
        this.on = in.readByte() != 0;
        this.language = in.readString();
        this.displayName = in.readString();
        // Casts whatever readSerializable returns back to AsrItem, matching the writeSerializable
        // call in writeToParcel.
        this.asrItem = (AsrItem) in.readSerializable();
    }

    public static final Creator<AsrStatus> CREATOR = new Creator<AsrStatus>() {
        @Override
        public AsrStatus createFromParcel(Parcel source) {
            return new AsrStatus(source);
        }

        @Override
        public AsrStatus[] newArray(int size) {
            return new AsrStatus[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public void setSrcLanguage(Language srclanguage) {
        this.srclanguage = srclanguage;
    }

    public Language getSrcLanguage() {
        return srclanguage;
    }
}
