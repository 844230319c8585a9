package com.hihonor.hivoice.aigc.entity;

import androidx.annotation.Keep;

/**
 * One generated block in several forms (slate JSON, HTML, markdown, plain text) plus a title. Each
 * stays null until its setter is called.
 */
@Keep
public class AiBlockData {
    /**
     * 标题
     */
    private String title;

    /**
     * slate_json
     */
    private String slateJson;

    /**
     * contentHTML
     */
    private String contentHTML;

    /**
     * markdown
     */
    private String markdown;

    /**
     * plainText
     */
    private String plainText;

    /**
     * backgroundErrorCode
     */
    private int backgroundErrorCode;

    private String templateId;

    /**
     * 构造函数
     *
     * @param templateId - 模板id
     */
    public AiBlockData(String templateId) {
        // Only templateId is set here. backgroundErrorCode starts at 0.
        this.templateId = templateId;
    }

    /**
     * backgroundErrorCode
     *
     * @return - 错误码
     */
    public int getBackgroundErrorCode() {
        // Returns 0 when setBackgroundErrorCode has not been called.
        return backgroundErrorCode;
    }

    /**
     * contentHTML
     *
     * @return - html
     */
    public String getContentHTML() {
        return contentHTML;
    }

    /**
     * markdown
     *
     * @return - markdown
     */
    public String getMarkDown() {
        // The accessors are named MarkDown while the field is named markdown.
        return markdown;
    }

    /**
     * plainText
     *
     * @return plainText
     */
    public String getPlainText() {
        return plainText;
    }

    /**
     * slateJson
     *
     * @return slateJson
     */
    public String getSlateJson() {
        return slateJson;
    }

    /**
     * templateId
     *
     * @return templateId
     */
    public String getTemplateId() {
        return templateId;
    }

    /**
     * title
     *
     * @return title
     */
    public String getTitle() {
        return title;
    }

    /**
     * backgroundErrorCode
     *
     * @param backgroundErrorCode - backgroundErrorCode
     */
    public void setBackgroundErrorCode(int backgroundErrorCode) {
        this.backgroundErrorCode = backgroundErrorCode;
    }

    /**
     * contentHTML
     *
     * @param contentHTML - contentHTML
     */
    public void setContentHTML(String contentHTML) {
        this.contentHTML = contentHTML;
    }

    /**
     * markdown
     *
     * @param markdown - markdown
     */
    public void setMarkDown(String markdown) {
        this.markdown = markdown;
    }

    /**
     * plainText
     *
     * @param plainText - plainText
     */
    public void setPlainText(String plainText) {
        this.plainText = plainText;
    }

    /**
     * slateJson
     *
     * @param slateJson - slateJson
     */
    public void setSlateJson(String slateJson) {
        this.slateJson = slateJson;
    }

    /**
     * 模板id
     *
     * @param templateId templateId
     */
    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    /**
     * title
     *
     * @param title - title
     */
    public void setTitle(String title) {
        this.title = title;
    }
}
