/*
 * Call-summary request body that adds a package-private CallSummaryCloudParams field to the base
 * bean; the field can be set but has no getter.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.bean;

/**
 * Call Summarization request body
 */
public class CallSummaryRequestBean extends BaseRequestBean {
    CallSummaryCloudParams callSummaryCloudParams;
    public void setCallSummaryCloudParams(CallSummaryCloudParams callSummaryCloudParams) {
        this.callSummaryCloudParams = callSummaryCloudParams;
    }
}
