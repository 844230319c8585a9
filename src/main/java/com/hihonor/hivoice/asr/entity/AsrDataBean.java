/*
 * Holds one recognized speech segment (its text, timing, speaker details and per-word offsets) and
 * passes it between Android components as a Parcelable. writeToParcel and the Parcel constructor
 * handle the same sixteen values in one fixed order, with booleans packed as single bytes. The
 * nested WordOffsetBean list travels as a typed list through that class's own CREATOR. Callers
 * fill the public fields directly; on the outer class, only asrUuid has accessors.
 */
package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

import java.util.List;

/**
 * asr数据保存实体
 */
public class AsrDataBean implements Parcelable {
    public boolean isFinal;
    public int second;
    /*
     * 相对于开始录音的偏移毫秒数
     */
    public long offset;
    /*
     * 绝对偏移的秒数
     */
    public long secSecond;

    /*
     *是否需要翻译
     */
    public transient boolean startTranslate = false;
    /**说话人身份*/
    public boolean self;
    /** 是否需要追加到上一条消息中 */
    public boolean append;
    /**Summary ID——该段文字对应的总结编号*/
    public String summaryId;

    public boolean trackWords;//是否支持单词跟随

    public boolean newGroup; //是否需要开始新的对话框

    public String asrContent; //内容

    public long duration;
    /*
     * 说话人名字
     */
    public String speakerName;

    /**
     * May be null. writeTypedList records a null list as a marker, so the Parcel constructor reads
     * it back as null rather than as an empty list.
     */
    public List<WordOffsetBean> wordOffsetList;

    public String avatar; //avatarUrl
    public String bgcolor;

    public String asrUuid;//当前语句的唯一标识

    public String getAsrUuid() {
        return asrUuid;
    }

    public void setAsrUuid(String asrUuid) {
        this.asrUuid = asrUuid;
    }

    public String lang;
    public String textType;

    public static final String KEY_AVATAR = "avatar";

    /**
     * Parcel stores no field names, so each write here must sit at the same position as its
     * matching read in AsrDataBean(Parcel). If, for example, duration and offset swapped places on
     * one side only, each would be read back as the other's long value.
     */
    @Override
    public void writeToParcel(@NonNull  Parcel dest, int flags) {
        //注意检查是否有需要序列化的成员变量
        dest.writeByte((byte) (this.trackWords ? 1 : 0));
        // Each flag is written as byte 1 for true or 0 for false, and the constructor turns any
        // nonzero byte back into true.
        dest.writeByte((byte) (this.newGroup ? 1 : 0));
        dest.writeByte((byte) (this.self ? 1 : 0));
        dest.writeString(this.asrContent);
        dest.writeLong(this.duration);
        dest.writeByte((byte) (this.isFinal ? 1 : 0));
        dest.writeInt(this.second);
        dest.writeLong(this.offset);
        dest.writeString(this.speakerName);
        // Each element is written through WordOffsetBean.writeToParcel, so this list's layout
        // depends on that nested class keeping its own read and write in step.
        dest.writeTypedList(this.wordOffsetList);
        dest.writeString(this.avatar);
        dest.writeString(this.bgcolor);
        dest.writeString(this.asrUuid);
        dest.writeLong(this.secSecond);
        dest.writeString(this.lang);
        dest.writeString(this.textType);
    }

    public AsrDataBean() {
    }

    /**
     * Rebuilds an instance from the values writeToParcel wrote, in exactly the same order. CREATOR
     * calls it when a Parcel is unpacked.
     */
    public AsrDataBean(Parcel in) {
        this.trackWords = in.readByte() != 0;
        this.newGroup = in.readByte() != 0;
        this.self = in.readByte() != 0;
        this.asrContent = in.readString();
        this.duration = in.readLong();
        this.isFinal = in.readByte() != 0;
        this.second = in.readInt();
        this.offset = in.readLong();
        this.speakerName = in.readString();
        // Uses WordOffsetBean.CREATOR to build each element through WordOffsetBean(Parcel).
        this.wordOffsetList = in.createTypedArrayList(WordOffsetBean.CREATOR);
        this.avatar = in.readString();
        this.bgcolor = in.readString();
        this.asrUuid = in.readString();
        this.secSecond = in.readLong();
        this.lang = in.readString();
        this.textType = in.readString();
    }

    /**
     * Android looks up this static field by name to rebuild AsrDataBean objects and arrays from a
     * Parcel.
     */
    public static final Creator<AsrDataBean> CREATOR = new Creator<AsrDataBean>() {
        @Override
        public AsrDataBean createFromParcel(Parcel source) {
            return new AsrDataBean(source);
        }

        @Override
        public AsrDataBean[] newArray(int size) {
            return new AsrDataBean[size];
        }
    };

    @Override
    public int describeContents() {
        // Returning 0 reports that the parcelled contents hold no file descriptors.
        return 0;
    }

    /**
     * Timing for one word inside a segment. The text is kept in two strings: setWord and the
     * three-argument constructor fill both, while setWords changes only words.
     */
    public static class WordOffsetBean implements Parcelable {
        public int duration;
        public int offset;
        public String words;
        public String word;

        public WordOffsetBean() {
        }

        public int getDuration() {
            return duration;
        }

        public int getOffset() {
            return offset;
        }

        public String getWord() {
            return word;
        }

        public String getWords() {
            return words;
        }

        public void setDuration(int duration) {
            this.duration = duration;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        /**
         * Copies the text into words as well, so getWords matches until setWords replaces it.
         * After setWord("hi") then setWords("hey"), word is "hi" and words is "hey".
         */
        public void setWord(String word) {
            this.word = word;
            this.words = word;
        }

        public void setWords(String words) {
            this.words = words;
        }

        @Override
        public String toString() {
            return "WordOffsetBean{" +
                    "duration=" + duration +
                    ", offset=" + offset +
                    ", words='" + words + '\'' +
                    ", word='" + word + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public WordOffsetBean(int duration, int offset, String word) {
            this.duration = duration;
            this.offset = offset;
            this.word = word;
            this.words = word;
        }

        /**
         * Reads duration, offset, words and then word, the same order writeToParcel uses. The two
         * strings must not be swapped, or word and words would trade values.
         */
        public WordOffsetBean(Parcel parcel) {
            this.duration = parcel.readInt();
            this.offset = parcel.readInt();
            this.words = parcel.readString();
            this.word = parcel.readString();
        }

        public static final Creator<WordOffsetBean> CREATOR = new Creator<WordOffsetBean>() {
            @Override
            public WordOffsetBean createFromParcel(Parcel source) {
                return new WordOffsetBean(source);
            }

            @Override
            public WordOffsetBean[] newArray(int size) {
                return new WordOffsetBean[size];
            }
        };


        @Override
        public void writeToParcel(@NonNull  Parcel dest, int flags) {
            dest.writeInt(this.duration);
            dest.writeInt(this.offset);
            dest.writeString(this.words);
            dest.writeString(this.word);
        }

    }

}
