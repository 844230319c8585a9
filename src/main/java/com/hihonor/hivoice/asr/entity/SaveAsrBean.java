/*
 * Holds a saved recognition transcript: a list of AsrContentBean sentences plus a version string,
 * and both classes are Parcelable so the transcript can be passed between components. Each
 * sentence keeps its text, timing, speaker, flags and a mark string that the mark query methods
 * look at for "start" and "end" markers. SaveAsrBean writes its list with writeTypedList, which
 * calls each entry's writeToParcel, and reads it back with createTypedArrayList through
 * AsrContentBean.CREATOR. The write order and read order have to match in both classes.
 */
package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存ASR识别结果的实体类，用于数据传输
 */
public class SaveAsrBean implements Parcelable {
    /**
     * ASR JSON内容
     */
    public static class AsrContentBean implements Parcelable {
        /**
         * 用于从 Parcel 对象创建 AsrContentBean 实例
         */
        public static final Creator<AsrContentBean> CREATOR = new Creator<AsrContentBean>() {
            /**
             * 从Parcel对象创建AsrContentBean实例
             *
             * @param parcel 用于读取数据的Parcel对象
             * @return 新创建的AsrContentBean实例
             */
            @Override
            public AsrContentBean createFromParcel(Parcel parcel) {
                return new AsrContentBean(parcel);
            }

            /**
             * 创建指定大小的 AsrContentBean 数组
             *
             * @param size 需要创建的数组大小
             * @return 返回一个指定大小的 AsrContentBean 数组
             */
            @Override
            public AsrContentBean[] newArray(int size) {
                return new AsrContentBean[size];
            }
        };
        // asr结果
        private String asrContent;

        // 转写内容
        private String content;

        // 时长
        private long duration;

        // 新的一组（上下）
        private boolean newGroup;

        // 转化为second
        private int second;

        // 是否是本人
        private boolean self;

        // 句子序号
        private int sentenceIndex;

        // 人员
        private String speaker;

        // 标记
        private String mark;

        // 秒为单位
        public long secSecond;

        // 是否是翻译内容
        public boolean isTranslation;

        /**
         * writeToParcel does not write this field, so an instance rebuilt from a Parcel holds null
         * here.
         */
        private String textType;

        /**
         * Also left out of the parcel, so it comes back null after a Parcel round trip.
         */
        private String summaryId;

        /**
         * 获取ASR标记索引
         *
         * @return 如果标记包含"start_"，则返回其后到",end"（或末尾）之间的子字符串；否则返回空字符串
         */
        public String getAsrMarkIndex() {
            // mark has no setter in this class and is only filled by the Parcel constructor, so a
            // bean built with the empty constructor always reaches this early return.
            if (TextUtils.isEmpty(mark)) {
                return "";
            }
            if (!mark.contains("start_")) {
                return "";
            }
            // Skips past the first "start_" and stops at the first ",end", or at the end of the
            // string. For example, "start_3,end" gives index 6 and position 7 and so returns "3",
            // and "start_12" returns "12".
            int index = mark.indexOf("start_") + "start_".length();
            int position = mark.contains(",end") ? mark.indexOf(",end") : mark.length();
            return mark.substring(index, position);
        }

        /**
         * 获取内容
         *
         * @return 当前存储的内容字符串
         */
        public String getContent() {
            return content;
        }

        /**
         * 获取时长
         *
         * @return 时长
         */
        public long getDuration() {
            return duration;
        }

        /**
         * 获取秒数
         *
         * @return 当前的秒数
         */
        public int getSecond() {
            return second;
        }

        /**
         * 获取句子索引
         *
         * @return 当前句子的索引
         */
        public int getSentenceIndex() {
            return sentenceIndex;
        }

        /**
         * 获取说话者
         *
         * @return 当前说话者的名字
         */
        public String getSpeaker() {
            return speaker;
        }

        public String getSummaryId() {
            return summaryId;
        }

        public String getTextType() {
            return textType;
        }

        /**
         * 检查是否以结束标记开头
         *
         * @return 如果标记以"end"开头，则返回true；否则返回false
         */
        public boolean isAsrEndMark() {
            if (TextUtils.isEmpty(this.mark)) {
                return false;
            }
            // Checks only the prefix, so "end_1,start_2" counts as an end mark but "start_1,end"
            // does not.
            return this.mark.startsWith("end");
        }

        /**
         * 判断标记是否以结束标记开头且包含开始标记
         *
         * @return 如果以"end"开头且包含"start"，则返回true；否则返回false
         */
        public boolean isAsrStartAndEndMark() {
            if (TextUtils.isEmpty(this.mark)) {
                return false;
            }
            // True for marks such as "end_1,start_2", where one sentence ends a segment and
            // another begins.
            return this.mark.startsWith("end")
                    && this.mark.contains("start");
        }

        /**
         * 检查是否以开始标记开头
         *
         * @return 如果标记以"start"开头，则返回true；否则返回false
         */
        public boolean isAsrStartMark() {
            if (TextUtils.isEmpty(this.mark)) {
                return false;
            }
            // Checks only the prefix, so "start_3,end" counts as a start mark as well.
            return this.mark.startsWith("start");
        }

        /**
         * 判断当前标记是否包含结束标记
         *
         * @return 如果标记包含结束标记则返回true，否则返回false
         */
        public boolean isHasAsrEnd() {
            if (TextUtils.isEmpty(this.mark)) {
                return false;
            }
            // Matches "end" anywhere in the mark. Unlike isAsrEndMark, it is also true for
            // "start_3,end".
            return this.mark.contains("end");
        }

        /**
         * 检查当前标记是否以'start'开头且包含'end'
         *
         * @return 如果标记以'start'开头且包含'end'，则返回true，否则返回false
         */
        public boolean isSameAsrStartAndEndMark() {
            if (TextUtils.isEmpty(this.mark)) {
                return false;
            }
            // The mirror of isAsrStartAndEndMark: true for "start_3,end", where the start and end
            // markers fall on the same sentence.
            return this.mark.startsWith("start")
                    && this.mark.contains("end");
        }

        /**
         * 判断当前是否为翻译结果
         *
         * @return 如果当前是翻译结果则返回true，否则返回false
         */
        public boolean isTranslation() {
            return isTranslation;
        }

        /**
         * 设置内容
         *
         * @param content 要设置的内容
         */
        public void setContent(String content) {
            this.content = content;
        }

        /**
         * 设置时长
         *
         * @param duration 时长
         */
        public void setDuration(long duration) {
            this.duration = duration;
        }

        /**
         * 设置秒数
         *
         * @param second 新的秒数
         */
        public void setSecond(int second) {
            this.second = second;
        }

        /**
         * 设置句子索引
         *
         * @param sentenceIndex 新的句子索引值
         */
        public void setSentenceIndex(int sentenceIndex) {
            this.sentenceIndex = sentenceIndex;
        }

        /**
         * 设置讲者信息
         *
         * @param speaker 讲话者的名字
         */
        public void setSpeaker(String speaker) {
            this.speaker = speaker;
        }

        /**
         * 设置是否为翻译版本
         *
         * @param isTranslation 如果是翻译版本传入true，否则传入false
         */
        public void setTranslation(boolean isTranslation) {
            this.isTranslation = isTranslation;
        }

        /**
         * 将对象的数据写入 Parcel 中
         *
         * @param dest 目标 Parcel
         * @param flags 对象的序列化标志
         */
        @Override
        public void writeToParcel(@NonNull Parcel dest, int flags) {
            // Writes eleven values in a fixed order, and the Parcel constructor reads them back in
            // that same order. Booleans are written as bytes except isTranslation, which uses
            // writeBoolean, and the constructor must read each one the same way.
            dest.writeString(this.asrContent);
            dest.writeString(this.content);
            dest.writeLong(this.duration);
            dest.writeByte((byte) (this.newGroup ? 1 : 0));
            dest.writeInt(this.second);
            dest.writeByte((byte) (this.self ? 1 : 0));
            dest.writeInt(this.sentenceIndex);
            dest.writeString(this.speaker);
            dest.writeString(this.mark);
            dest.writeLong(this.secSecond);
            dest.writeBoolean(this.isTranslation);
        }

        /**
         * Mirrors writeToParcel line by line. Reordering either side shifts every field after the
         * change and corrupts the values read.
         */
        public AsrContentBean(Parcel in) {
            this.asrContent = in.readString();
            this.content = in.readString();
            this.duration = in.readLong();
            this.newGroup = in.readByte() != 0;
            this.second = in.readInt();
            this.self = in.readByte() != 0;
            this.sentenceIndex = in.readInt();
            this.speaker = in.readString();
            this.mark = in.readString();
            this.secSecond = in.readLong();
            this.isTranslation = in.readBoolean();
        }

        public AsrContentBean() {}

        @Override
        public int describeContents() {
            return 0;
        }
    }

    /**
     * 用于创建从 Parcelable 对象中恢复的 SaveAsrBean 对象
     */
    public static final Creator<SaveAsrBean> CREATOR = new Creator<SaveAsrBean>() {
        /**
         * 从Parcel创建SaveAsrBean对象
         *
         * @param parcel 用于读取数据的Parcel对象
         * @return 新创建的SaveAsrBean对象
         */
        @Override
        public SaveAsrBean createFromParcel(Parcel parcel) {
            return new SaveAsrBean(parcel);
        }

        /**
         * 创建指定大小的 SaveAsrBean 数组
         *
         * @param size 指定的数组大小
         * @return 包含指定数量的 SaveAsrBean 对象的数组
         */
        @Override
        public SaveAsrBean[] newArray(int size) {
            return new SaveAsrBean[size];
        }
    };

    private List<AsrContentBean> list;

    private String version;

    /**
     * 创建一个空的 SaveAsrBean 实例
     *
     * @return 返回一个空的 SaveAsrBean 对象
     */
    public static SaveAsrBean createEmptyBean() {
        // Starts with a non-null empty list, so callers can add to getList at once without a null
        // check.
        SaveAsrBean bean = new SaveAsrBean();
        bean.setList(new ArrayList<>());
        return bean;
    }

    public List<AsrContentBean> getList() {
        return list;
    }

    public String getVersion() {
        return version;
    }

    /**
     * 检查列表是否为空或为null
     *
     * @return 如果列表为null或为空，则返回true，否则返回false
     */
    public boolean isEmpty() {
        // Treats a list that was never set and a list with no entries alike.
        return list == null || list.isEmpty();
    }

    /**
     * 设置保存的ASR内容列表
     *
     * @param list 要设置的ASR内容列表
     */
    public void setList(List<AsrContentBean> list) {
        this.list = list;
    }

    /**
     * 设置版本号
     *
     * @param version 新的版本号字符串
     */
    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * 将对象的数据写入指定的 Parcel
     *
     * @param dest 目标 Parcel
     * @param flags 写入标志
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // The list goes first and the version second, and the Parcel constructor reads them in
        // that order.
        dest.writeTypedList(this.list);
        dest.writeString(this.version);
    }

    public SaveAsrBean(Parcel in) {
        // createTypedArrayList gives back null when a null list was written, so a bean that never
        // had a list still has none after a round trip, and isEmpty handles that.
        this.list = in.createTypedArrayList(AsrContentBean.CREATOR);
        this.version = in.readString();
    }

    public SaveAsrBean() {}

    @Override
    public int describeContents() {
        return 0;
    }
}
