/*
 * Offline recognition task result that adds a result type and a conversation id to ExecuteResult;
 * both are read through getters, and no setters are declared.
 */
package com.hihonor.intelligent.asr.result;

import com.hihonor.intelligent.bean.ExecuteResult;

/**
 * 离线语音识别任务.
 */
public class SpeechOfflineRecognizerTaskResult extends ExecuteResult {
    private String resultType;
    private String conversationId;

    public String getResultType() {
        return resultType;
    }

    public String getConversationId() {
        return conversationId;
    }
}
