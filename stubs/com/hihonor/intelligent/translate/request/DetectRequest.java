/*
 * Stand-in for the AI SDK's language detection request (outside code, missing from the tree).
 */
package com.hihonor.intelligent.translate.request;

import com.hihonor.intelligent.bean.CommonRequest;

public class DetectRequest extends CommonRequest {
    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
