/*
 * Parcelable value carrying one recognition update across the Binder callbacks: an int db, partial
 * and final text, an error code and a message. The Parcel constructor and writeToParcel must keep
 * the fields in one order: db, partialResult, finalResult, errorCode, msg.
 */
package com.hihonor.voicekit.voice.remote.asr;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * SpeechRecognizerResult.
 */
public class SpeechRecognizerResult implements Parcelable {

    private int db;

    private String partialResult;

    private String finalResult;

    private int errorCode;

    private String msg;

    /**
     * Leaves the ints at 0 and the strings null; the class has getters but no setters.
     */
    public SpeechRecognizerResult() {}

    public static final Parcelable.Creator<SpeechRecognizerResult> CREATOR =
            new Parcelable.Creator<SpeechRecognizerResult>() {
                @Override
                public SpeechRecognizerResult createFromParcel(Parcel in) {
                    return new SpeechRecognizerResult(in);
                }

                @Override
                public SpeechRecognizerResult[] newArray(int size) {
                    return new SpeechRecognizerResult[size];
                }
            };

    /**
     * Reads in the order writeToParcel writes, so a new field must be added at the same position
     * in both.
     */
    protected SpeechRecognizerResult(Parcel in) {
        db = in.readInt();
        partialResult = in.readString();
        finalResult = in.readString();
        errorCode = in.readInt();
        msg = in.readString();
    }

    public int getDb() {
        return db;
    }

    public String getPartialResult() {
        return partialResult;
    }

    public String getFinalResult() {
        return finalResult;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(db);
        dest.writeString(partialResult);
        dest.writeString(finalResult);
        dest.writeInt(errorCode);
        dest.writeString(msg);
    }
}
