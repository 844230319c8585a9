/*
 * Stand-in for the AI SDK's text translation result (outside code, missing from the tree): one
 * entry per text sent, in order.
 */
package com.hihonor.intelligent.translate.result;

import com.hihonor.intelligent.bean.ExecuteResult;

import java.util.List;

public class TextTranslateResult extends ExecuteResult {
    private List<Result> result;

    public List<Result> getResult() {
        return result;
    }

    public static class Result {
        private String src;
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
