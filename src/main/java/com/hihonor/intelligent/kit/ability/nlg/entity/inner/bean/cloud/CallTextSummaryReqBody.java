/*
 * Text-summary cloud request body that adds a business-scene string to the inherited endpoint and
 * source data.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud;

/**
 * NLG 云侧 TextSummary 场景参数填充
 */
public class CallTextSummaryReqBody extends BaseNlgReqBody {
    /**
     * 业务场景
     */
    private String businessScene;

    public void setBusinessScene(String businessScene) {
        this.businessScene = businessScene;
    }
}
