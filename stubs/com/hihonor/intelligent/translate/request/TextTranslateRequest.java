/*
 * Stand-in for the AI SDK's text translation request (outside code, missing from the tree).
 */
package com.hihonor.intelligent.translate.request;

import com.hihonor.intelligent.bean.CommonRequest;

import java.util.List;

public class TextTranslateRequest extends CommonRequest {
    private List<String> texts;
    private String srcLanguage;
    private String dstLanguage;

    public void setTexts(List<String> texts) {
        this.texts = texts;
    }

    public void setSrcLanguage(String srcLanguage) {
        this.srcLanguage = srcLanguage;
    }

    public void setDstLanguage(String dstLanguage) {
        this.dstLanguage = dstLanguage;
    }
}
