/*
 * Holds one engine output chunk or final outcome: a Status, optional text data, error details and
 * metadata such as conversation, request, template and model ids. The fluent methods (error,
 * errorCode, errorMessage, withKey, withTemplateId, setRequestId) change this same instance and
 * return it, so a chain of calls edits one object. copy() is the way to get a separate instance
 * with the same field values. The flag field packs boolean markers as bits, and isCloudText and
 * setIsCloudText read and write the cloud bit.
 */
package com.hihonor.hivoice.aigc.engine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class Result {
    /**
     * Values meant for feedbackStatus; setFeedbackStatus accepts any int and does not check it
     * against these.
     */
    public static final int FEEDBACK_NONE = 0;

    public static final int FEEDBACK_THUMBS_DOWN = 2;

    public static final int FEEDBACK_THUMBS_UP = 1;

    // 是否云端对话,为1表示云模式
    // 16进制为2
    private static final int FROM_CLOUD = 0x2;

    // 初始
    private static final int INIT_STATE = 0x0;

    // 标识过期结果
    private static final int OUT_OF_DATE = 0x1;

    private String conversationId;

    private long createTime;

    private String data;

    private String error;

    private ErrorType errorType;

    private String errorCode;

    private String errorMessage;

    private int feedbackStatus = FEEDBACK_NONE;

    /**
     * Bit set built from FROM_CLOUD and OUT_OF_DATE. setFlag replaces every bit at once, while
     * setIsCloudText changes only the cloud bit.
     */
    private int flag = INIT_STATE;

    private String key;

    private String modelName;

    private String requestId;

    private Status status;

    private String templateId;

    private boolean mIsSummaryTipShow;

    public Result(Status status) {
        this(status, null);
    }

    public Result(Status status, @Nullable String data) {
        this.status = status;
        this.data = data;
    }

    public static Result create(Status status) {
        return new Result(status);
    }

    /**
     * Starts from the status and data constructor, then assigns every other field by reference, so
     * the copy can be edited without touching this instance.
     */
    public Result copy() {
        Result newResult = new Result(status, data);
        newResult.error = this.error;
        newResult.errorType = this.errorType;
        newResult.errorMessage = this.errorMessage;
        newResult.errorCode = this.errorCode;
        newResult.key = this.key;
        newResult.conversationId = this.conversationId;
        newResult.templateId = this.templateId;
        newResult.feedbackStatus = this.feedbackStatus;
        newResult.flag = this.flag;
        newResult.mIsSummaryTipShow = this.mIsSummaryTipShow;
        newResult.createTime = this.createTime;
        newResult.modelName = this.modelName;
        newResult.requestId = this.requestId;
        return newResult;
    }

    @NonNull
    public Result error(ErrorType errorType) {
        this.errorType = errorType;
        return this;
    }

    @NonNull
    public Result errorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    @NonNull
    public Result errorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
        return this;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public long getCreateTime() {
        return this.createTime;
    }

    @Nullable
    public String getData() {
        return this.data;
    }

    public String getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public ErrorType getErrorType() {
        return this.errorType;
    }

    public int getFeedbackStatus() {
        return this.feedbackStatus;
    }

    public int getFlag() {
        return this.flag;
    }

    public String getKey() {
        return this.key;
    }

    public String getModelName() {
        return this.modelName;
    }

    public String getRequestId() {
        return this.requestId;
    }

    public Status getStatus() {
        return this.status;
    }

    public boolean getSummaryTipShow() {
        return mIsSummaryTipShow;
    }

    public String getTemplateId() {
        return this.templateId;
    }

    /**
     * Tests only the cloud bit: a flag of 0x3 gives true, and 0x1 gives false.
     */
    public boolean isCloudText() {
        return (this.flag & FROM_CLOUD) != 0;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setFeedbackStatus(int status) {
        this.feedbackStatus = status;
    }

    /**
     * Overwrites the cloud bit too, so setting 0x1 here clears an earlier setIsCloudText(true).
     */
    public void setFlag(int flag) {
        this.flag = flag;
    }

    /**
     * Changes only the cloud bit: from 0x1, true gives 0x3 and false leaves 0x1, so the other bits
     * are kept.
     */
    public void setIsCloudText(boolean isCloudText) {
        if (isCloudText) {
            this.flag |= FROM_CLOUD;
        } else {
            this.flag &= ~FROM_CLOUD;
        }
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    /**
     * Unlike the other setters it returns this, so it can be chained after error or errorCode.
     */
    public Result setRequestId(String requestId) {
        this.requestId = requestId;
        return this;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public void setSummaryTipShow(boolean summaryTipShow) {
        mIsSummaryTipShow = summaryTipShow;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    @NonNull
    public Result withKey(String key) {
        this.key = key;
        return this;
    }

    public Result withTemplateId(String templateId) {
        this.templateId = templateId;
        return this;
    }
}
