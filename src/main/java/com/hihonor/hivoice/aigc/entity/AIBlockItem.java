package com.hihonor.hivoice.aigc.entity;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class AIBlockItem {
    /**
     * ID_MAIN
     */
    public static final String ID_MAIN = "main";

    /**
     * ID_TODO
     */
    public static final String ID_TODO = "todo";

    /**
     * TYPE_HTML
     */
    public static final String TYPE_HTML = "html";

    /**
     * TYPE_MARKDOWN
     */
    public static final String TYPE_MARKDOWN = "markdown";

    /**
     * 模板id
     */
    private String templateId;

    /**
     * 内容
     */
    private String content;

    /**
     * 文本类型
     */
    private String dataType;

    /**
     * 业务id
     */
    private String id;

    /**
     * 消息状态
     */
    private String status;

    /**
     * 对应的错误信息
     */
    private AIError error;

    /**
     * TODO 标识
     */
    private String tips;

    /**
     * 关键词
     */
    private List<String> keywords;

    /**
     * Error form: status is fixed to "error", while dataType, templateId and content stay null.
     */
    public AIBlockItem(String id, AIError error) {
        this.id = id;
        this.status = "error";
        this.error = error;
    }

    /**
     * id
     *
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置id
     *
     * @param id - 事务id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 设置状态
     *
     * @param status - 消息状态
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * 设置模板id
     *
     * @param templateId - 模板id
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * 构造函数
     *
     * @param id       - id
     * @param dataType - 数据类型
     * @param templateId - 模板id
     * @param content  - 内容
     */
    public AIBlockItem(String id, String dataType, String templateId, String content) {
        // Normal form: status starts as "default" and error stays null until set elsewhere.
        this.status = "default";
        this.id = id;
        this.dataType = dataType;
        this.templateId = templateId;
        this.content = content;
    }

    /**
     * 错误类型
     */
    @Keep
    public static class AIError {
        /**
         * 错误码
         */
        private int code;

        /**
         * 错误信息
         */
        private String msg;

        /**
         * A plain holder. code and msg have no accessors in this class.
         */
        public AIError(int code, String msg) {
            this.code = code;
            this.msg = msg;
        }
    }
}
