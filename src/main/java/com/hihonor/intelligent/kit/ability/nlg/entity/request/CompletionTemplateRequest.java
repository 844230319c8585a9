/*
 * Request that adds a text-summary payload to the inherited scene, business type and model mode.
 * The classification and generation accessors always return null, so the summary payload is the
 * only one this request can carry.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.request;

/**
 * Nlg CompletionTemplate请求参数
 */
public class CompletionTemplateRequest extends BaseRequest {
    /**
     * 文本摘要请求body
     */
    private TextSummaryReqInfos textSummaryReqInfos;
    public CompletionTemplateRequest() {
    }

    public TextSummaryReqInfos getTextSummaryReqInfos() {
        return textSummaryReqInfos;
    }

    public void setTextSummaryReqInfos(TextSummaryReqInfos textSummaryReqInfos) {
        this.textSummaryReqInfos = textSummaryReqInfos;
    }

    public TextClassificationReqInfos getTextClassificationReqInfos() {
        return null;
    }

    public TextGenerationReqInfos getTextGenerationReqInfos() {
        return null;
    }

}
