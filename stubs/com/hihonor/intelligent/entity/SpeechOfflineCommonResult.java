/*
 * Stand-in for the AI SDK's upload-progress result (outside code, missing from the tree): data is
 * the percentage uploaded, as text.
 */
package com.hihonor.intelligent.entity;

import com.hihonor.intelligent.bean.ExecuteResult;

public class SpeechOfflineCommonResult extends ExecuteResult {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
