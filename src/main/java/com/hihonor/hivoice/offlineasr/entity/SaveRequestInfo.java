/*
 * Snapshot of the RecognizeRequest fields needed to rebuild a request later;
 * RecognizeRequest(SaveRequestInfo) reads these public fields back in.
 */
package com.hihonor.hivoice.offlineasr.entity;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

/**
 * 请求信息保存对象，记录必须要信息，用于断点处理
 */
@Keep
public class SaveRequestInfo {
    public String voiceId;
    public String language;
    /**
     * 状态
     */
    public int state;
    /**
     * 文件路径
     */
    public String filePath;
    /**
     * 写入完成时间
     */
    public long writeFinishTime;
    /**
     * 对话id
     */
    public String conversationId;
    public String requestType;
    public String translateLanguage;

    public String groupVoiceId;

    /**
     * 构造函数
     *
     * @param recognizeRequest 请求对象
     */
    public SaveRequestInfo(@NonNull RecognizeRequest recognizeRequest) {
        // Copies nine fields. taskId, initTime, the timing fields, the cancel flag, audio info and
        // duration are not copied, so a restored request recomputes them or starts them at their
        // defaults.
        this.voiceId = recognizeRequest.getVoiceId();
        this.filePath = recognizeRequest.getFilePath();
        this.state = recognizeRequest.getState();
        this.language = recognizeRequest.getLanguage();
        this.writeFinishTime = recognizeRequest.getWriteFinishTime();
        this.conversationId = recognizeRequest.getConversationId();
        this.requestType = recognizeRequest.getRequestType();
        this.translateLanguage = recognizeRequest.getTranslateLanguage();
        this.groupVoiceId = recognizeRequest.getGroupVoiceId();
    }
}
