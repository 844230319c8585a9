/*
 * Stand-in for the AI SDK's bridge from NlgAbilityWrapper to its cloud implementation (outside code,
 * missing from the tree). Summaries run through the tree's CloudNlgAbilityImpl; the tree holds no
 * cloud implementation for reply generation or fraud classification, so those scenes are refused.
 */
package com.hihonor.intelligent.kit.ability.nlg.adapter;

import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.kit.ability.nlg.constant.NlgErrorCode;
import com.hihonor.intelligent.kit.ability.nlg.entity.request.CompletionTemplateRequest;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.CompletionTemplateResult;
import com.hihonor.intelligent.kit.ability.nlg.entity.result.TextSummaryResultInfos;
import com.hihonor.intelligent.kit.ability.nlg.impl.CloudNlgAbilityImpl;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.CloudTextSummaryListener;
import com.hihonor.intelligent.kit.ability.nlg.interfaces.listener.EventListener;
import com.hihonor.intelligent.voicekit.VoiceKitConfig;

public class CloudAbilityAdapter {
    private final VoiceKitConfig sdkConfig;
    private final CompletionTemplateRequest request;
    private final EventListener<CompletionTemplateResult> callback;

    public CloudAbilityAdapter(VoiceKitConfig sdkConfig, CompletionTemplateRequest request,
        EventListener<CompletionTemplateResult> callback) {
        this.sdkConfig = sdkConfig;
        this.request = request;
        this.callback = callback;
    }

    public String runTextSummarizationAdapter() {
        CloudNlgAbilityImpl ability = new CloudNlgAbilityImpl(sdkConfig, request.getBussinessTag(),
            request.getBusinessScene());
        return ability.getTextSummary(request.getTextSummaryReqInfos(), new CloudTextSummaryListener() {
            @Override
            public void onEvent(TextSummaryResultInfos response) {
                CompletionTemplateResult result = new CompletionTemplateResult();
                result.setResult(response.getResult());
                callback.onEvent(result);
            }

            @Override
            public void onError(ErrorInfo error) {
                callback.onError(error);
            }
        });
    }

    public String runTextGenerationAdapter() {
        return refuse();
    }

    public String runTextClassificationAdapter() {
        return refuse();
    }

    private String refuse() {
        NlgErrorCode.CloudNlgErrorCode code = NlgErrorCode.CloudNlgErrorCode.SCENE_NOT_SUPPORT;
        callback.onError(code.getCode(), code.getMessage());
        return "";
    }
}
