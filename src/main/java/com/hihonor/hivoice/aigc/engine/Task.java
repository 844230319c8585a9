package com.hihonor.hivoice.aigc.engine;

import android.text.TextUtils;

import java.util.Locale;

/**
 * 任务
 */
public class Task {
    /** conversationId */
    private String conversationId;

    /** 下发内容 */
    public String content;

    /** 业务场景 */
    public final String businessScene;

    /** 结果类型 */
    public final String completionType;

    /** 任务唯一key */
    public final String key;

    /** noteUuid */
    public final String noteUuid;

    /** taskId */
    public final int taskId;

    /** templateId */
    public final String templateId;

    /** taskTimeStamp */
    public final long taskTime;

    /** 使用的模型类型 */
    private int usingModelType = 0;

    /** 模板语言 */
    public String templateLang;

    /** report cases */
    public int reportScene;

    /**
     * 构造函数
     *
     * @param noteUuid       - noteUuid
     * @param key            - 任务唯一key
     * @param content        - 下发内容
     * @param businessScene  - 业务场景
     * @param completionType - 结果类型
     * @param templateId     - templateId
     * @param taskId         - taskId
     */
    public Task(String noteUuid, String key, String content, String businessScene, String completionType,
                String templateId, int taskId) {
        // content stays public and not final, so updateContent or direct writes can change it
        // later. key, templateId and the other final fields are fixed here.
        this.noteUuid = noteUuid;
        this.key = key;
        this.content = content;
        this.businessScene = businessScene;
        this.completionType = completionType;
        this.templateId = templateId;
        // taskTime is taken when the Task is built, not when it is sent.
        this.taskTime = System.currentTimeMillis();
        this.taskId = taskId;
    }

    /**
     * 生成每个任务返回的唯一key
     *
     * @param timestamp  - 时间戳
     * @param noteUuid   - noteUuid
     * @param templateId - templateId
     * @return - key
     */
    public static String toKey(String timestamp, String noteUuid, String templateId) {
        // Joins the parts with hyphens, so parts that contain hyphens can give equal keys. A null
        // part becomes "null". For example, ("1700", "a", "b") gives "1700-a-b".
        return String.format(Locale.ROOT, "%s-%s-%s", timestamp, noteUuid, templateId);
    }

    /**
     * 获取请求内容
     *
     * @return 请求内容
     */
    public String getContent() {
        return content;
    }

    /**
     * 获取conversationId
     *
     * @return conversationId
     */
    public String getConversationId() {
        return conversationId;
    }

    /**
     * 获取key
     *
     * @return key
     */
    public String getKey() {
        return key;
    }

    /**
     * 获取noteUuid
     *
     * @return noteUuid
     */
    public String getNoteUuid() {
        return noteUuid;
    }

    /**
     * 获取taskId
     *
     * @return taskId
     */
    public int getTaskId() {
        return taskId;
    }

    /**
     * 获取templateId
     *
     * @return templateId
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * 获取模型的使用类型
     *
     * @return - 模型类型
     */
    public int getUsingModelType() {
        return usingModelType;
    }

    /**
     * 设置conversationId
     *
     * @param conversationId conversationId
     */
    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * 设置当前模型使用类型
     *
     * @param usingModelType -模型类型
     */
    public void setUsingModelType(int usingModelType) {
        this.usingModelType = usingModelType;
    }

    /**
     * 根据长度返回指定内容
     *
     * @param maxLength - 指定长度
     */
    public void updateContent(int maxLength) {
        // Null or empty content, or maxLength of zero or less, leaves content unchanged.
        if (TextUtils.isEmpty(content) || maxLength <= 0) {
            return;
        }
        if (content.length() <= maxLength) {
            return;
        }
        // Keeps the first maxLength UTF-16 units, so "abcdef" with 4 gives "abcd". A surrogate
        // pair at the cut can be split.
        content = content.substring(0, maxLength);
    }
}
