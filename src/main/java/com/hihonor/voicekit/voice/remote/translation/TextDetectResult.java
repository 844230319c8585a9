/*
 * Language-detection result carried across Binder to IDetectListener.onDetectResult. It holds a
 * list of Possible entries, each pairing a language string with a float score. Both classes write
 * and read their fields in the same fixed order, and CREATOR rebuilds them on the receiving side.
 */
package com.hihonor.voicekit.voice.remote.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TextDetectResult implements Parcelable {
    public static final Creator<TextDetectResult> CREATOR = new Creator<TextDetectResult>() {
        @Override // android.os.Parcelable.Creator
        public TextDetectResult createFromParcel(Parcel in) {
            return new TextDetectResult(in);
        }

        @Override // android.os.Parcelable.Creator
        public TextDetectResult[] newArray(int size) {
            return new TextDetectResult[size];
        }
    };
    private List<Possible> result;

    /**
     * Passing a null Parcel leaves the list null, so getResult on a default-constructed object
     * returns null rather than an empty list.
     */
    public TextDetectResult() {
        this(null);
    }

    protected TextDetectResult(Parcel in) {
        if (in != null) {
            // Reads the count-prefixed list that writeTypedList produced, building each entry
            // through Possible.CREATOR; a list written as null comes back as null.
            this.result = in.createTypedArrayList(Possible.CREATOR);
        }
    }

    public List<Possible> getResult() {
        return this.result;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(this.result);
    }

    public static class Possible implements Parcelable {
        public static final Creator<Possible> CREATOR = new Creator<Possible>() {
            @Override // android.os.Parcelable.Creator
            public Possible createFromParcel(Parcel in) {
                return new Possible(in);
            }

            @Override // android.os.Parcelable.Creator
            public Possible[] newArray(int size) {
                return new Possible[size];
            }
        };
        private String language;
        private float score;

        /**
         * The fields stay at their defaults: a null language and a score of 0.0.
         */
        public Possible() {
            this(null);
        }

        protected Possible(Parcel in) {
            if (in != null) {
                // The string is read before the float because writeToParcel writes them in that
                // order; swapping either side would misread this entry and every later one.
                this.language = in.readString();
                this.score = in.readFloat();
            }
        }

        public String getLanguage() {
            return this.language;
        }

        public float getScore() {
            return this.score;
        }

        @Override // android.os.Parcelable
        public int describeContents() {
            return 0;
        }

        @Override // android.os.Parcelable
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.language);
            dest.writeFloat(this.score);
        }
    }
}
