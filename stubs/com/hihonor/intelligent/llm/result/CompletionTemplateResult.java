/*
 * Stand-in for the AI SDK's large-model result (outside code, missing from the tree): one streamed
 * chunk.
 */
package com.hihonor.intelligent.llm.result;

import com.hihonor.intelligent.bean.ExecuteResult;

public class CompletionTemplateResult extends ExecuteResult {
    private String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
