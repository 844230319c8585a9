/*
 * Enumerates the business types a request can carry, each pairing a numeric code with a string
 * tag; only the tag is exposed through a getter.
 */
package com.hihonor.intelligent.kit.ability.nlg.constant;

/**
 * 业务类型: 0-"通话录音"；1-"手写笔记"；-1-"不支持"
 */
public enum BusinessType {
    CALL(0, "agi-call"),
    NOTES(1, "agi-note"),
    NOT_SUPPORT_BUSINESS_TYPE(-1, "not_support_business");

    private int businessCode;
    private String businessTag;

    BusinessType(int businessCode, String businessTag) {
        this.businessCode = businessCode;
        this.businessTag = businessTag;
    }

    public String getBusinessTag() {
        return businessTag;
    }
}
