/*
 * Plain holder for one transcript record with public fields; toString lists all four, with content
 * printed before textType.
 */
package com.hihonor.hivoice.asr.entity;

/**
 * 用js写入转写记录
 */
public class JsAsrItem {
    // 说话人
    public String speaker;

    // 识别类型
    public String textType;

    // 原文内容
    public String content;

    // 摘要id
    public String summaryId;

    @Override
    public String toString() {
        return "JsAsrItem{"
                + "speaker='" + speaker + '\''
                + ", content='" + content + '\''
                + ", textType='" + textType + '\''
                + ", summaryId='" + summaryId + '\''
                + '}';
    }
}
