/*
 * Stand-in for the AI SDK's large-model ability interface (outside code, missing from the tree).
 * The tree's llm.impl.LlmAbilityImpl implements it.
 */
package com.hihonor.intelligent.interfaces;

import android.os.Bundle;

import com.hihonor.intelligent.llm.request.CompletionTemplateRequest;
import com.hihonor.intelligent.llm.result.CompletionTemplateResult;

public interface LlmAbility {
    String completionTemplate(CompletionTemplateRequest request, Bundle param,
        EventListener<CompletionTemplateResult> eventListener);

    int cancelRequest(String requestId);
}
