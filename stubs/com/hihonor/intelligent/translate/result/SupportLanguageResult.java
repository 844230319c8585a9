/*
 * Stand-in for the AI SDK's supported-languages result (outside code, missing from the tree).
 */
package com.hihonor.intelligent.translate.result;

import com.hihonor.intelligent.bean.ExecuteResult;

import java.util.List;

public class SupportLanguageResult extends ExecuteResult {
    private List<String> languages;

    public List<String> getLanguages() {
        return languages;
    }
}
