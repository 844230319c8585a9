/*
 * Common parameters for NLG calls: the scene (SceneType), the business type (BusinessType) and the
 * model mode, each with a getter and a setter. Subclasses such as CompletionTemplateRequest add
 * the payload for each task. The scene and business type are null until set.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.request;

import com.hihonor.intelligent.kit.ability.nlg.constant.BusinessType;
import com.hihonor.intelligent.kit.ability.nlg.constant.SceneType;

/**
 * Nlg call 基础Request请求参数
 */
public class BaseRequest {
    /**
     * 业务场景: 0-"通话摘要"，1-"笔记摘要"，2-"通话回复"，3-"通话反诈"，-1-"不支持"
     */
    private SceneType businessScene;
    /**
     * 业务类型: 0-"通话"，1-"笔记"，-1-默认不支持
     */
    private BusinessType bussinessTag;
    /**
     * 使用模型类型；0-think，1-no_think
     */
    private int usingModelType = 0;

    public SceneType getBusinessScene() {
        return businessScene;
    }

    public void setBusinessScene(SceneType businessScene) {
        this.businessScene = businessScene;
    }

    public BusinessType getBussinessTag() {
        return bussinessTag;
    }

    public void setBussinessTag(BusinessType bussinessTag) {
        this.bussinessTag = bussinessTag;
    }

    public int getUsingModelType() {
        return usingModelType;
    }

    /**
     * No range check is made, so values other than 0 (think) and 1 (no think) are stored as given.
     */
    public void setUsingModelType(int usingModelType) {
        this.usingModelType = usingModelType;
    }
}
