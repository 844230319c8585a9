package com.hihonor.hivoice.aigc.entity;

import androidx.annotation.Keep;

/**
 * 任务返回结果
 */
@Keep
public class TaskResult {
    /**
     * 错误码
     */
    public static final int ERROR = -1;

    /**
     * 成功
     */
    public static final int SUCCESS = 0;

    /**
     * code
     */
    private String errorCode;

    /**
     * msg
     */
    private String errorMessage;

    /**
     * themeTitle
     */
    private String themeTitle;

    /**
     * status成功 - 0， 失败 - 负数
     */
    private int status;

    /**
     * 构造函数
     *
     * @param status status
     */
    public TaskResult(int status) {
        // Only status is set here. This class has no setters, so errorCode, errorMessage and
        // themeTitle stay null for objects built by this constructor.
        this.status = status;
    }

    /**
     * 获取状态
     *
     * @return status
     */
    public int getStatus() {
        return this.status;
    }

    /**
     * 获取主题
     *
     * @return themeTitle
     */
    public String getThemeTitle() {
        return this.themeTitle;
    }
}
