/*
 * Carries the format details of one audio file: sample rate, bits per sample, channel count,
 * container type and duration. The constructor fills every field except bitsPerSample, which stays
 * 0 until setBitsPerSample is called; toString prints all five for logging.
 */
package com.hihonor.hivoice.audio.entity;

/**
 * 音频信息
 *
 */
public class AudioInfo {

    /** 采样率 */
    private int sampleRate;

    /** 量化位 */
    private int bitsPerSample;

    /** 声道数 */
    private int channelCount;

    /** 音频格式 */
    private AudioType type;

    /** 音频时长 */
    private int duration;

    /**
     * bitsPerSample is not a parameter, so an object built here reports 0 bits until it is set
     * separately.
     */
    public AudioInfo(int sampleRate, int channelCount, AudioType type, int duration) {
        this.sampleRate = sampleRate;
        this.channelCount = channelCount;
        this.type = type;
        this.duration = duration;
    }

    public int getBitsPerSample() {
        return bitsPerSample;
    }

    public int getChannelCount() {
        return channelCount;
    }

    public int getDuration() {
        return duration;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public AudioType getType() {
        return type;
    }

    public void setBitsPerSample(int bitsPerSample) {
        this.bitsPerSample = bitsPerSample;
    }

    public void setChannelCount(int channelCount) {
        this.channelCount = channelCount;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setSampleRate(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public void setType(AudioType type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // type prints through AudioType.toString, so the output holds the lowercase extension such
        // as "mp3" rather than the constant name.
        return "AudioInfo{" +
                "sampleRate=" + sampleRate +
                ", bitsPerSample=" + bitsPerSample +
                ", channelCount=" + channelCount +
                ", type=" + type +
                ", duration=" + duration +
                '}';
    }
}
