/*
 * Mutable options for one speech recognition request, including timing, business id, audio format,
 * language, translation and engine settings. Most fields have preset defaults, and several fields
 * can only be set or only be read through the accessors here. AudioFormatBean groups PCM encoding
 * settings and starts with its own defaults.
 */
package com.hihonor.intelligent.asr.request;

import com.hihonor.intelligent.bean.CommonRequest;

/**
 * 语音识别请求
 */
public class SpeechRecognizerRequest extends CommonRequest {
    /**
     * 实时性要求
     */
    private String speechDuration;
    /**
     * The offline recognizer sends this value under two keys and also uses it to tag every later
     * write, stop, cancel and destroy call.
     */
    private String businessId;

    /**
     * Null until setAudioFormat is called; getAudioFormat can return null.
     */
    private AudioFormatBean audioFormat;

    /**
     * These four flags start false; only isClosePostProcess has a getter, and the offline
     * recognizer sends it as "true" or "false".
     */
    private boolean isOpenCts = false;
    private boolean isOpenParagraph = false;
    private boolean isOpenSmooth = false;
    private boolean isClosePostProcess = false;

    /**
     * Can only be set here; it has no getter.
     */
    private boolean isOpenWordOffset = false;

    private String language;
    private boolean isContinuousLangDetect;
    /**
     * Defaults to "UPLINK_ONLY" unless setAudioLink replaces it.
     */
    private String audioLink = "UPLINK_ONLY";
    private int translateMode = 0;
    /**
     * Local and remote languages default to empty strings rather than null.
     */
    private String localLanguage = "";
    private String remoteLanguage = "";
    /**
     * Defaults to true.
     */
    private boolean isNearEnd = true;
    /**
     * Defaults to "common".
     */
    private String engineType = "common";
    /**
     * Starts null and can only be set here.
     */
    private String reqType;
    /**
     * Defaults to an empty string, so getUpdateType never returns null unless null is set.
     */
    private String updateType = "";

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getUpdateType() {
        return updateType;
    }

    public void setUpdateType(String updateType) {
        this.updateType = updateType;
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public String getEngineType() {
        return engineType;
    }

    public void setOpenCts(boolean openCts) {
        isOpenCts = openCts;
    }

    public void setOpenParagraph(boolean openParagraph) {
        isOpenParagraph = openParagraph;
    }

    public void setOpenSmooth(boolean openSmooth) {
        isOpenSmooth = openSmooth;
    }

    public boolean isClosePostProcess() {
        return isClosePostProcess;
    }

    public void setOpenWordOffset(boolean openWordOffset) {
        isOpenWordOffset = openWordOffset;
    }

    public void setReqType(String reqType) {
        this.reqType = reqType;
    }

    /**
     * 设置音频编码类型
     */
    public static class AudioFormatBean {
        /**
         * Defaults to 16000 Hz, bitRate 16, one channel, "raw" compress and "pcm" format, each
         * changeable through its setter.
         */
        private int sampleRate = 16000;
        private int bitRate = 16;
        private int channel = 1;
        private String compress = "raw";
        /**
         * Both start at 0 and can only be set; the bean has no getters for them.
         */
        private int audioSize;
        private int audioLength;
        private String format = "pcm";

        public void setAudioSize(int audioSize) {
            this.audioSize = audioSize;
        }

        public void setFormat(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }

        public void setBitRate(int bitRate) {
            this.bitRate = bitRate;
        }

        public void setChannel(int channel) {
            this.channel = channel;
        }

        public void setCompress(String compress) {
            this.compress = compress;
        }

        public void setSampleRate(int sampleRate) {
            this.sampleRate = sampleRate;
        }

        public void setAudioLength(int audioLength) {
            this.audioLength = audioLength;
        }
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    /**
     * Can be null; the offline recognizer sends "long" when this is null or empty.
     */
    public String getSpeechDuration() {
        return speechDuration;
    }

    public void setContinuousLangDetect(boolean continuousLangDetect) {
        isContinuousLangDetect = continuousLangDetect;
    }

    public AudioFormatBean getAudioFormat() {
        return audioFormat;
    }

    public void setAudioFormat(AudioFormatBean audioFormat) {
        this.audioFormat = audioFormat;
    }

    public String getAudioLink() {
        return audioLink;
    }

    public void setAudioLink(String audioLink) {
        this.audioLink = audioLink;
    }

    public int getTranslateMode() {
        return translateMode;
    }

    public void setTranslateMode(int translateMode) {
        this.translateMode = translateMode;
    }

    public void setLocalLanguage(String localLanguage) {
        this.localLanguage = localLanguage;
    }

    public String getLocalLanguage() {
        return localLanguage;
    }

    public void setRemoteLanguage(String remoteLanguage) {
        this.remoteLanguage = remoteLanguage;
    }

    public String getRemoteLanguage() {
        return remoteLanguage;
    }

    public void setNearEnd(boolean nearEnd) {
        this.isNearEnd = nearEnd;
    }

    public boolean isNearEnd() {
        return isNearEnd;
    }

}
