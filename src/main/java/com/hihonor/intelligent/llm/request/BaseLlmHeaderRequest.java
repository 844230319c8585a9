/*
 * Carries the business tag and private-status flag that LlmAbilityImpl copies into request
 * headers; Gson also serializes them into the body along with subclass fields.
 */
package com.hihonor.intelligent.llm.request;

/**
 * BaseLlmHeaderRequest <br>
 */
public class BaseLlmHeaderRequest {

    private String businessTag;

    private boolean privateStatus;

    public String getBusinessTag() {
        return businessTag;
    }

    public void setBusinessTag(String businessTag) {
        this.businessTag = businessTag;
    }

    public boolean isPrivateStatus() {
        return privateStatus;
    }

}
