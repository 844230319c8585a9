/*
 * Holds a conversation id, which can be set but has no getter here.
 */
package com.hihonor.intelligent.asr.request;

/**
 * 语音识别请求
 */
public class SpeechRecognizerResultRequest {
    private String conversationId;

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }
}
