/*
 * Stand-in for the AI SDK's text-generation result (outside code, missing from the tree): one
 * streamed chunk.
 */
package com.hihonor.intelligent.kit.ability.nlg.entity.result;

public class CompletionTemplateResult {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
