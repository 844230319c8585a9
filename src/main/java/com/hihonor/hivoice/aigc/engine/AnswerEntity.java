/*
 * Holds one summary answer from the cloud, read and written by Gson under the JSON names given; a
 * Gson built like buildGson in AIGCAgent handles only fields marked @Expose. The summary text is
 * stored in two fields: getPromptAnswer falls back to content when promptAnswer is null, and
 * setPromptAnswer writes both so they stay the same. A missing isEnd counts as false, and format
 * starts as FROM_CLOUD until set to UPDATED.
 */
package com.hihonor.hivoice.aigc.engine;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/** 录音摘要实体类 */
public class AnswerEntity {
    // summary from cloud
    public static final int FROM_CLOUD = 0;
    // summary has been updated
    public static final int UPDATED = 1;

    @SerializedName("content")
    @Expose
    private String content;

    // 摘要值，为空时取 content
    @SerializedName("promptAnswer")
    @Expose
    private String promptAnswer;

    @SerializedName("conversationId")
    @Expose
    private String conversationId;

    @SerializedName("isEnd")
    @Expose
    private Boolean isEnd;

    @SerializedName("requestId")
    @Expose
    private String requestId;

    /**
     * FROM_CLOUD (0) when the JSON has no format field, because Gson leaves the initial value in
     * place.
     */
    @SerializedName("format")
    @Expose
    private int format = FROM_CLOUD;

    // 模型名称
    @SerializedName("modelName")
    @Expose
    private String modelName;

    // 结束原因
    @SerializedName("finishReason")
    @Expose
    private String finishReason;

    @SerializedName("errorMsg")
    @Expose
    private String errorMsg;

    public String getConversationId() {
        return conversationId;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public String getFinishReason() {
        return finishReason;
    }

    public int getFormat() {
        return format;
    }

    public String getModelName() {
        return modelName;
    }

    public String getPromptAnswer() {
        // Falls back to content, which covers answers that fill only the content field.
        return promptAnswer != null ? promptAnswer : content;
    }

    public String getRequestId() {
        return requestId;
    }

    public boolean isEnd() {
        // A null isEnd, for example one missing from the JSON, reads as false.
        return isEnd != null && isEnd;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setEnd(Boolean end) {
        isEnd = end;
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    public void setFinishReason(String finishReason) {
        this.finishReason = finishReason;
    }

    public void setFormat(int format) {
        this.format = format;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public void setPromptAnswer(String promptAnswer) {
        this.promptAnswer = promptAnswer;
        // Keeps content equal to promptAnswer, so the fallback in getPromptAnswer gives the same
        // text.
        this.content = promptAnswer;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }
}
