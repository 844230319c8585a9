package com.hihonor.hivoice.asr.entity;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

/**
 * 文本合成请求参数
 */
public class HnTtsRequest implements Parcelable {
    /**
     * Instances are rebuilt through the Parcel constructor, so its reads must stay in the same
     * order that writeToParcel writes.
     */
    public static final Creator<HnTtsRequest> CREATOR = new Creator<HnTtsRequest>() {
        /**
         * 从Parcel对象创建HnTtsRequest实例
         *
         * @param parcel 用于读取数据的Parcel对象
         * @return 新创建的HnTtsRequest实例
         */
        @Override
        public HnTtsRequest createFromParcel(Parcel parcel) {
            return new HnTtsRequest(parcel);
        }

        /**
         * 创建指定大小的 HnTtsRequest 数组
         *
         * @param size 需要创建的数组大小
         * @return HnTtsRequest数组
         */
        @Override
        public HnTtsRequest[] newArray(int size) {
            return new HnTtsRequest[size];
        }
    };

    // 语言
    private String language;

    // 文本内容
    private String content;

    // 是否是第一段文本
    private boolean isFirstSegment;

    // 是否是最后一段文本
    private boolean isLastSegment;

    // 播放音量
    private int volume = -1;

    // 是否是云端播放
    private boolean isCloud;

    // 声音ID
    private int toneValue;

    // 声音名称
    private String toneName;

    // 是否开启个人声音
    private boolean usePersonal;

    // 是否只播放结果
    private boolean isOnlyBroadcast;

    // TTS播放结果标识，true-TTS播放结果为音频字节，false-TTS播放结果将直接播放
    private boolean isOnlyToAudioBytes;

    /**
     * 获取文本内容
     *
     * @return 文本内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取语言设置
     *
     * @return 当前设置的语言
     */
    public String getLanguage() {
        return language;
    }

    /**
     * 获取声音名称
     *
     * @return 当前设置的声音名称
     */
    public String getToneName() {
        return toneName;
    }

    /**
     * 获取声音ID
     *
     * @return 当前设定的声音ID
     */
    public int getToneValue() {
        return toneValue;
    }

    /**
     * 获取当前音量等级
     *
     * @return 返回当前音量等级
     */
    public int getVolume() {
        return volume;
    }

    /**
     * 检查是否为云端播放
     *
     * @return 如果是云端播放则返回true
     */
    public boolean isCloud() {
        return isCloud;
    }

    /**
     * 检查当前是否为第一段文本
     *
     * @return 如果是第一段文本则返回true，否则返回false
     */
    public boolean isFirstSegment() {
        return isFirstSegment;
    }

    /**
     * 判断是否为最后一段文本
     *
     * @return true表示是最后一段文本，false表示不是
     */
    public boolean isLastSegment() {
        return isLastSegment;
    }

    /**
     * 判断是否只播放结果
     *
     * @return 如果只播放结果则为true，否则为false
     */
    public boolean isOnlyBroadcast() {
        return isOnlyBroadcast;
    }

    /**
     * 判断是否仅转换为音频字节
     *
     * @return 如果是则返回true，否则返回false
     */
    public boolean isOnlyToAudioBytes() {
        return isOnlyToAudioBytes;
    }

    /**
     * 检查是否使用个人声音
     *
     * @return 如果使用个人声音则返回true，否则返回false
     */
    public boolean isUsePersonal() {
        return usePersonal;
    }

    /**
     * 设置是否为云端播放
     *
     * @param cloud 是否为云端播放
     */
    public void setCloud(boolean cloud) {
        isCloud = cloud;
    }

    /**
     * 设置内容
     *
     * @param content 要设置的内容字符串
     */
    public void setContent(String content) {
        this.content = content;
    }

    /**
     * 设置是否为第一段文本
     *
     * @param firstSegment 传入true表示第一段文本，传入false表示不是第一段文本
     */
    public void setFirstSegment(boolean firstSegment) {
        isFirstSegment = firstSegment;
    }

    /**
     * 设置语言
     *
     * @param language 要设置的语言代码
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * 设置是否为最后一段文本
     *
     * @param lastSegment true表示是最后一段文本，false表示不是
     */
    public void setLastSegment(boolean lastSegment) {
        isLastSegment = lastSegment;
    }

    /**
     * 设置是否只播放结果
     *
     * @param onlyBroadcast 传入true表示只播放结果，传入false则不是
     */
    public void setOnlyBroadcast(boolean onlyBroadcast) {
        isOnlyBroadcast = onlyBroadcast;
    }

    /**
     * 设置是否仅转换为音频字节
     *
     * @param onlyToAudioBytes 如果设置为true，则仅进行音频字节转换；如果设置为false，则不会执行转换
     */
    public void setOnlyToAudioBytes(boolean onlyToAudioBytes) {
        isOnlyToAudioBytes = onlyToAudioBytes;
    }

    /**
     * 设置声音名称
     *
     * @param toneName 新的声音名称
     */
    public void setToneName(String toneName) {
        this.toneName = toneName;
    }

    /**
     * 设置声音ID
     *
     * @param toneValue 要设置的声音ID
     */
    public void setToneValue(int toneValue) {
        this.toneValue = toneValue;
    }

    /**
     * 设置是否使用个人声音
     *
     * @param usePersonal 如果需要使用个人声音，传入true；否则传入false
     */
    public void setUsePersonal(boolean usePersonal) {
        this.usePersonal = usePersonal;
    }

    /**
     * 设置音量
     *
     * @param volume 要设置的音量
     */
    public void setVolume(int volume) {
        this.volume = volume;
    }

    /**
     * 将对象的数据写入指定的 Parcel 中。
     *
     * @param dest 用于写入数据的 Parcel 对象。
     * @param flags 可选标志，用于指定写入行为。
     */
    @Override
    public void writeToParcel(@NonNull Parcel dest, int flags) {
        // Only these six fields cross the Parcel, in this exact order. Language, content, the
        // segment flags and volume are not written, so a received copy has null text, false
        // segment flags and volume -1, because the field initializer still runs. writeBoolean and
        // readBoolean exist only from API 29.
        dest.writeBoolean(isCloud);
        dest.writeInt(toneValue);
        // The remaining booleans go as one byte, 1 or 0. The reader treats any non-zero byte as
        // true.
        dest.writeByte((byte) (usePersonal ? 1 : 0));
        dest.writeString(toneName);
        dest.writeByte((byte) (isOnlyBroadcast ? 1 : 0));
        dest.writeByte((byte) (isOnlyToAudioBytes ? 1 : 0));
    }

    /**
     * Mirrors writeToParcel field for field. Each boolean read must use the same primitive as its
     * write: readBoolean for isCloud and readByte for the rest. Reordering or inserting a read
     * shifts every later value.
     */
    public HnTtsRequest(Parcel in) {
        isCloud = in.readBoolean();
        toneValue = in.readInt();
        usePersonal = in.readByte() != 0;
        toneName = in.readString();
        isOnlyBroadcast = in.readByte() != 0;
        isOnlyToAudioBytes = in.readByte() != 0;
    }

    /**
     * For callers that build a request with setters. volume starts at -1 and toneValue at 0.
     */
    public HnTtsRequest() {}

    @Override
    public int describeContents() {
        return 0;
    }
}
