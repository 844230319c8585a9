/*
 * Holds one piece of shared content in public fields with plain getters and setters. Every field
 * except insertType starts as an empty string, so a field that was never set reads back as "" and
 * not null.
 */
package com.hihonor.hivoice.export.entity;

/**
 * 分享数据的内容实体
 */
public class Content {
    /**
     * 插入方式
     */
    public String insertType;

    /**
     * 内容类型
     */
    public String contentType = "";

    /**
     * mimeType
     */
    public String mimeType = "";

    /**
     * 文件Uri
     */
    public String fileUri = "";

    /**
     * 文本内容
     */
    public String textContent = "";

    public String getContentType() {
        return contentType;
    }

    public String getFileUri() {
        return fileUri;
    }

    public String getMimeType() {
        return mimeType;
    }

    public String getTextContent() {
        return textContent;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setFileUri(String fileUri) {
        this.fileUri = fileUri;
    }

    /**
     * insertType has no getter here, so code outside reads the public field directly. Since it has
     * no initializer, it is null until this setter runs.
     */
    public void setInsertType(String insertType) {
        this.insertType = insertType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setTextContent(String textContent) {
        this.textContent = textContent;
    }
}
