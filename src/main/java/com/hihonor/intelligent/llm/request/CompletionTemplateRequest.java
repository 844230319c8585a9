/*
 * Body of a template-completion request. LlmAbilityImpl serializes it with a default Gson, so each
 * field becomes a JSON property of the same name, null fields are left out, and the inherited
 * businessTag and privateStatus are included.
 */
package com.hihonor.intelligent.llm.request;

import com.hihonor.intelligent.bean.Endpoint;

/**
 * CompletionTemplateRequest <br>
 */
public class CompletionTemplateRequest extends BaseLlmHeaderRequest {

    private Endpoint endpoint;

    private String completionType;

    private String templateId;

    private String templateLang;

    private String srcData;

    private String srcIdentity;

    private String conversationId;

    private String businessScene;

    /**
     * LlmAbilityImpl calls this just before serialization with its own endpoint, overwriting any
     * value the caller set.
     */
    public void setEndpoint(Endpoint endpoint) {
        this.endpoint = endpoint;
    }

    public void setCompletionType(String completionType) {
        this.completionType = completionType;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public void setTemplateLang(String templateLang) {
        this.templateLang = templateLang;
    }

    public void setSrcData(String srcData) {
        this.srcData = srcData;
    }

    public void setSrcIdentity(String srcIdentity) {
        this.srcIdentity = srcIdentity;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public void setBusinessScene(String businessScene) {
        this.businessScene = businessScene;
    }
}
