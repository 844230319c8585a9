/*
 * Parcelable holder for a TTS event's code, message and audio bytes, letting it cross Android IPC
 * or Bundle boundaries. writeToParcel and the Parcel constructor must use the same field order.
 */
package com.hihonor.hivoice.manager.callback;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * Tts event result class.
 *
 */
public class TTSEventResult implements Parcelable {
    public String code;
    public String message;
    public byte[] audio;

    public TTSEventResult(String code, String message, byte[] audio) {
        this.code = code;
        this.message = message;
        this.audio = audio;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Order code, message, audio must match the reads in TTSEventResult(Parcel); a null audio
        // array round-trips as null.
        dest.writeString(this.code);
        dest.writeString(this.message);
        dest.writeByteArray(this.audio);
    }

    public TTSEventResult(Parcel in) {
        this.code = in.readString();
        this.message = in.readString();
        this.audio = in.createByteArray();
    }

    /**
     * Required by Parcelable to rebuild instances; newArray gives an array of nulls.
     */
    public static final Creator<TTSEventResult> CREATOR = new Creator<TTSEventResult>() {

        @Override
        public TTSEventResult createFromParcel(Parcel source) {
            return new TTSEventResult(source);
        }

        @Override
        public TTSEventResult[] newArray(int size) {
            return new TTSEventResult[size];
        }
    };
}
