/*
 * Carries the outcome of language detection across processes as a list of candidate languages,
 * each paired with a float score. The outer object writes the list with writeTypedList and
 * rebuilds it with createTypedArrayList, which calls Possible.CREATOR once per element. Each
 * Possible writes its language and then its score, and reads them back in the same order. The
 * no-argument constructors leave every field at its default.
 */
package com.hihonor.aipluginengine.voice.remote.translation;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class TextDetectResult implements Parcelable {
    
    public TextDetectResult() {
        this(null);
    }

    /**
     * A null Parcel leaves result null; a list that was written as null also reads back as null,
     * so callers of getResult must allow for it.
     */
    protected TextDetectResult(Parcel in) {
        if ((in != null)) {
            this.result = in.createTypedArrayList(Possible.CREATOR);
        }
    }

    public static final Creator<TextDetectResult> CREATOR = new Creator<TextDetectResult>() {
        @Override
        public TextDetectResult createFromParcel(Parcel in) {
            return new TextDetectResult(in);
        }

        @Override
        public TextDetectResult[] newArray(int size) {
            return new TextDetectResult[size];
        }
    };

    /**
     * 获取探测结果
     *
     * @return 探测结果
     */
    public List<Possible> getResult() {
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(result);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 可能的语言
     *
     */
    public static class Possible implements Parcelable {
        /**
         * 语言
         */
        private String language;

        /**
         * 可能性
         */
        private float score;

        public Possible() {
            this(null);
        }

        /**
         * Fields must be read in the order writeToParcel writes them, language then score, or the
         * values shift.
         */
        protected Possible(Parcel in) {
            if ((in != null)) {
                language = in.readString();
                score = in.readFloat();
            }
        }

        public static final Creator<Possible> CREATOR = new Creator<Possible>() {
            @Override
            public Possible createFromParcel(Parcel in) {
                return new Possible(in);
            }

            @Override
            public Possible[] newArray(int size) {
                return new Possible[size];
            }
        };

        /**
         * 获取语言
         *
         * @return 语言
         */
        public String getLanguage() {
            return language;
        }

        /**
         * 获取可能性
         *
         * @return 可能性
         */
        public float getScore() {
            return score;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(language);
            dest.writeFloat(score);
        }

        @Override
        public int describeContents() {
            return 0;
        }
    }

    private List<Possible> result;
}
