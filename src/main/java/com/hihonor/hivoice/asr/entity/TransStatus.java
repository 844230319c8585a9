/*
 * Holds the state of one translation pairing (an on flag, the from and to codes, a display name
 * and three AsrItem markers) and carries it between components as a Parcelable. writeToParcel and
 * the Parcel constructor move the same seven fields in the same order; the two Language fields are
 * not among them. The language getters prefer a Language set through the setters. Otherwise they
 * parse from or to as an integer id and look it up with AsrItem.getChildItem, falling back to CN
 * for the source and EN_GB for the target.
 */
package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

public class TransStatus implements Parcelable {

    /**
     * Overrides the language derived from from when non-null; it is not parceled, so an instance
     * rebuilt from a Parcel derives its source language again.
     */
    private Language srcLanguage;

    private Language dstLanguage;

    private boolean on;

    private String from;

    private String to;

    private String displayName;

    private AsrItem asrStartItem;

    private AsrItem asrEndItem;

    private AsrItem resultAsrItem;

    /**
     * Reads the fields in exactly the order writeToParcel writes them; reordering either side
     * shifts every later field.
     */
    public TransStatus(Parcel in) {
        on = in.readByte() != 0;
        from = in.readString();
        to = in.readString();
        displayName = in.readString();
        // The AsrItem values travel as Serializable, so the cast holds only if the writer put an
        // AsrItem or null in that slot.
        asrStartItem = (AsrItem) in.readSerializable();
        asrEndItem = (AsrItem) in.readSerializable();
        resultAsrItem = (AsrItem) in.readSerializable();
    }

    public TransStatus() {
    }

    public TransStatus(boolean on, String from, String to, String displayName) {
        this.on = on;
        this.from = from;
        this.to = to;
        this.displayName = displayName;
    }

    public static final Creator<TransStatus> CREATOR = new Creator<TransStatus>() {
        @Override
        public TransStatus createFromParcel(Parcel in) {
            return new TransStatus(in);
        }

        @Override
        public TransStatus[] newArray(int size) {
            return new TransStatus[size];
        }
    };

    public AsrItem getAsrEndItem() {
        return asrEndItem;
    }

    public AsrItem getAsrStartItem() {
        return asrStartItem;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Language getDstLanguage() {
        // An explicitly set language wins over the one derived from "to"
        if (dstLanguage != null) {
            return dstLanguage;
        }
        if (TextUtils.isEmpty(getTo())) {
            return Language.EN_GB;
        }

        // to must be a decimal integer id; a value such as "abc" makes Integer.parseInt throw
        // NumberFormatException. An id with no child item also falls back to EN_GB.
        AsrItem child = AsrItem.getChildItem(Integer.parseInt(getTo()));
        if (child == null) {
            return Language.EN_GB;
        } else {
            return child.language;
        }
    }

    public String getDstLanguageString(){
        // Returns an empty string when the resolved language is null, which happens only if the
        // matched child item's language is null.
        return getDstLanguage()==null?"": getDstLanguage().toString();
    }


    public String getFrom() {
        return from;
    }

    public AsrItem getResultAsrItem() {
        return resultAsrItem;
    }

    public Language getSrcLanguage() {
        // An explicitly set language wins over the one derived from "from"
        if (srcLanguage != null) {
            return srcLanguage;
        }
        if (TextUtils.isEmpty(getFrom())) {
            return Language.CN;
        }

        // Same lookup as getDstLanguage but on from, with CN as the fallback for an empty value or
        // an unknown id.
        AsrItem child = AsrItem.getChildItem(Integer.parseInt(getFrom()));
        if (child == null) {
            return Language.CN;
        } else {
            return child.language;
        }
    }

    public String getSrcLanguageString() {
        return getSrcLanguage() == null ? "" : getSrcLanguage().toString();
    }

    public String getTo() {
        return to;
    }

    public boolean isOn() {
        return on;
    }

    public void setAsrEndItem(AsrItem asrEndItem) {
        this.asrEndItem = asrEndItem;
    }

    public void setAsrStartItem(AsrItem asrStartItem) {
        this.asrStartItem = asrStartItem;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setDstLanguage(Language dstLanguage) {
        this.dstLanguage = dstLanguage;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setOn(boolean on) {
        this.on = on;
    }

    public void setResultAsrItem(AsrItem resultAsrItem) {
        this.resultAsrItem = resultAsrItem;
    }

    public void setSrcLanguage(Language srcLanguage) {
        this.srcLanguage = srcLanguage;
    }

    public void setTo(String to) {
        this.to = to;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        dest.writeByte((byte) (on ? 1 : 0));
        dest.writeString(from);
        dest.writeString(to);
        dest.writeString(displayName);
        dest.writeSerializable(asrStartItem);
        dest.writeSerializable(asrEndItem);
        dest.writeSerializable(resultAsrItem);
    }
}
