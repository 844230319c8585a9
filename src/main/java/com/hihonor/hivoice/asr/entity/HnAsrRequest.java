/*
 * Holds the settings that configure one recognition session: where the request comes from, cloud
 * and translation switches, the source and target languages, privacy flags, the recognition mode
 * and display options. Callers fill an instance through the setters and read it back through the
 * getters. copy gives a separate instance with the same values, so one request can be adjusted
 * without changing another. isCloud is not a stored flag but is worked out from the request
 * source. Fields without an explicit start value begin as false, null or 0.
 */
package com.hihonor.hivoice.asr.entity;

import com.hihonor.hivoice.asr.RequestComeType;

/**
 * 提供做ASRView层使用的本地业务数据
 */
public class HnAsrRequest {
    /**
     * Starts as the cloud source, so a new request answers isCloud with true until
     * setRequestComeType changes it.
     */
    private RequestComeType mRequestComeType = RequestComeType.COME_TYPE_CLOUD;

    // 是否支持云端
    private boolean isSupportAsr = true;

    // 翻译开关是否打开，true-表示打开翻译，false-表示关闭翻译
    private boolean isAsrTranslateSwitchOpen = false;

    // 是否需要开启语音识别，true-需要开启语音识别，false-直接播放TTS
    private boolean needStartRecognizer = true;

    // 潮汐画
    private boolean isOpenCts = false;

    // 源语言
    private String sourceLanguage;

    // 翻译语言
    private String translateLanguage;

    /**
     * Read and written only through isContinuousLangDetect and setContinuousLangDetect, and false
     * until set.
     */
    private boolean isContinuousLangDetect;

    // 是否开启语音增强
    private boolean voiceImprove;

    // 是否含有用户隐私（权限）
    private boolean hasPrivacy;

    // 用户隐私（权限）是否需要更新
    private boolean isPrivacyNeedUpdate;

    /**
     * Read and written only through isMultipleLink and setMultipleLink, and false until set.
     */
    private boolean isMultipleLink;

    // 翻译音色
    private int translateTtsToneValue;

    // 语音识别模式，必须设置
    private String asrMode = "common";

    // 是否离线
    private boolean isNearEnd = true;

    // 父应用包名
    private String businessId;

    // 是否打开字符变化动画
    private boolean isOpenSmooth = true;

    /**
     * Copies field by field. Primitives and the enum are copied by value, and the String fields
     * point at the same immutable strings, so a later setter call on either object leaves the
     * other unchanged. Every declared field is assigned here, so a new field needs its own line
     * too, or the copy keeps that field's default.
     */
    public HnAsrRequest copy() {
        HnAsrRequest result = new HnAsrRequest();
        result.mRequestComeType = mRequestComeType;
        result.isSupportAsr = isSupportAsr;
        result.isAsrTranslateSwitchOpen = isAsrTranslateSwitchOpen;
        result.needStartRecognizer = needStartRecognizer;
        result.isOpenCts = isOpenCts;
        result.sourceLanguage = sourceLanguage;
        result.translateLanguage = translateLanguage;
        result.isContinuousLangDetect = isContinuousLangDetect;
        result.voiceImprove = voiceImprove;
        result.hasPrivacy = hasPrivacy;
        result.isPrivacyNeedUpdate = isPrivacyNeedUpdate;
        result.isMultipleLink = isMultipleLink;
        result.translateTtsToneValue = translateTtsToneValue;
        result.asrMode = asrMode;
        result.businessId = businessId;
        result.needStartRecognizer = needStartRecognizer;
        result.isNearEnd = isNearEnd;
        result.isOpenSmooth = isOpenSmooth;
        return result;
    }

    /**
     * Returns "common" unless setAsrMode has replaced it.
     */
    public String getAsrMode() {
        return asrMode;
    }

    public String getBusinessId() {
        return businessId;
    }

    /**
     * 获取请求来源
     *
     * @return RequestComeType 枚举值
     */
    public RequestComeType getRequestComeType() {
        return mRequestComeType;
    }

    public String getSourceLanguage() {
        return sourceLanguage;
    }

    public String getTranslateLanguage() {
        return translateLanguage;
    }

    public int getTranslateTtsToneValue() {
        return translateTtsToneValue;
    }

    public boolean isAsrTranslateSwitchOpen() {
        return isAsrTranslateSwitchOpen;
    }

    /**
     * Compares the stored source with COME_TYPE_CLOUD, so a null source or any other enum value
     * gives false.
     */
    public boolean isCloud() {
        return mRequestComeType == RequestComeType.COME_TYPE_CLOUD;
    }

    public boolean isContinuousLangDetect() {
        return isContinuousLangDetect;
    }

    public boolean isHasPrivacy() {
        return hasPrivacy;
    }

    public boolean isMultipleLink() {
        return isMultipleLink;
    }

    /**
     * True by default, so a request counts as near-end until setNearEnd(false) is called.
     */
    public boolean isNearEnd() {
        return isNearEnd;
    }

    public boolean isNeedStartRecognizer() {
        return needStartRecognizer;
    }

    public boolean isOpenCts() {
        return isOpenCts;
    }

    /**
     * True by default, unlike most other flags here.
     */
    public boolean isOpenSmooth() {
        return isOpenSmooth;
    }

    public boolean isPrivacyNeedUpdate() {
        return isPrivacyNeedUpdate;
    }

    public boolean isSupportAsr() {
        return isSupportAsr;
    }

    public boolean isVoiceImprove() {
        return voiceImprove;
    }

    /**
     * Overwrites the default "common" with whatever is passed, null included.
     */
    public void setAsrMode(String asrMode) {
        this.asrMode = asrMode;
    }

    public void setAsrTranslateSwitchOpen(boolean asrTranslateSwitchOpen) {
        isAsrTranslateSwitchOpen = asrTranslateSwitchOpen;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public void setContinuousLangDetect(boolean continuousLangDetect) {
        isContinuousLangDetect = continuousLangDetect;
    }

    public void setHasPrivacy(boolean hasPrivacy) {
        this.hasPrivacy = hasPrivacy;
    }

    public void setMultipleLink(boolean multipleLink) {
        isMultipleLink = multipleLink;
    }

    public void setNearEnd(boolean nearEnd) {
        isNearEnd = nearEnd;
    }

    public void setNeedStartRecognizer(boolean needStartRecognizer) {
        this.needStartRecognizer = needStartRecognizer;
    }

    public void setOpenCts(boolean openCts) {
        isOpenCts = openCts;
    }

    public void setOpenSmooth(boolean openSmooth) {
        isOpenSmooth = openSmooth;
    }

    public void setPrivacyNeedUpdate(boolean privacyNeedUpdate) {
        isPrivacyNeedUpdate = privacyNeedUpdate;
    }

    /**
     * Because isCloud is computed from this field, this setter also changes what isCloud returns.
     */
    public void setRequestComeType(RequestComeType requestComeType) {
        this.mRequestComeType = requestComeType;
    }

    public void setSourceLanguage(String sourceLanguage) {
        this.sourceLanguage = sourceLanguage;
    }

    public void setSupportAsr(boolean supportAsr) {
        this.isSupportAsr = supportAsr;
    }

    public void setTranslateLanguage(String translateLanguage) {
        this.translateLanguage = translateLanguage;
    }

    public void setTranslateTtsToneValue(int translateTtsToneValue) {
        this.translateTtsToneValue = translateTtsToneValue;
    }

    public void setVoiceImprove(boolean voiceImprove) {
        this.voiceImprove = voiceImprove;
    }
}
