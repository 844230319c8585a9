/*
 * Mutable holder for the inputs of a recognition request: voice id, group id, request type, file
 * path, language, an optional translate language and an attached SaveAsrBean. The constructor
 * fills five of these fields, and the rest start null.
 */
package com.hihonor.hivoice.offlineasr.entity;

import com.hihonor.hivoice.asr.entity.SaveAsrBean;

/**
 * 请求信息类
 */
public class RequestInfo {

    private String language;

    private String voiceId;

    private String filePath;

    private String requestType;

    /**
     * Stays null unless setTranslateLanguage is called, since the constructor does not take it.
     */
    private String translateLanguage;

    /**
     * Null until setAsrBean attaches a bean.
     */
    private SaveAsrBean asrBean;

    /**
     * Set only by the constructor, because there is no setter for it.
     */
    private String groupVoiceId;

    /**
     * 构造函数
     *
     * @param voiceId 语音识别id
     * @param requestType 请求类型
     * @param filePath 文件路径
     * @param language 语种
     * @param groupVoiceId 分组id
     */
    public RequestInfo(String voiceId,
        String requestType, String filePath, String language, String groupVoiceId) {
        this.voiceId = voiceId;
        this.requestType = requestType;
        this.filePath = filePath;
        this.language = language;
        this.groupVoiceId = groupVoiceId;
    }

    public SaveAsrBean getAsrBean() {
        return asrBean;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGroupVoiceId() {
        return groupVoiceId;
    }

    public String getLanguage() {
        return language;
    }

    public String getRequestType() {
        return requestType;
    }

    public String getTranslateLanguage() {
        return translateLanguage;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public void setAsrBean(SaveAsrBean asrBean) {
        this.asrBean = asrBean;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public void setTranslateLanguage(String translateLanguage) {
        this.translateLanguage = translateLanguage;
    }

    public void setVoiceId(String voiceId) {
        this.voiceId = voiceId;
    }
}
