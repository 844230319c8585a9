/*
 * Mutable request body that holds the business source data and a template ID; srcData has both a
 * getter and a setter, while templateId can only be set.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.bean;

/**
 * Base summarization request body
 */
public class BaseRequestBean {

    /**
     * 业务数据
     */
    private String srcData;

    /**
     * 模板ID
     */
    private String templateId;

    public String getSrcData() {
        return srcData;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

}
