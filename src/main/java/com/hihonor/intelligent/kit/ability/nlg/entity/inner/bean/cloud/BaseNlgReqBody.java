/*
 * Base HTTP body for NLG cloud requests that holds the cloud Endpoint to call and the business
 * source data; both fields can only be set.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.inner.bean.cloud;

import com.hihonor.intelligent.bean.Endpoint;

/**
 * NLG云侧Http请求体参数
 */
public class BaseNlgReqBody {
    /**
     * 云侧访问端点
     */
    private Endpoint endpoint;

    /**
     * 业务数据
     */
    private String srcData;

    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }
}
