/*
 * Stand-in for the AI SDK's language detection result (outside code, missing from the tree).
 */
package com.hihonor.intelligent.translate.result;

import com.hihonor.intelligent.bean.ExecuteResult;

public class DetectResult extends ExecuteResult {
    private String language;

    public String getLanguage() {
        return language;
    }
}
