/*
 * Offline recognition result that adds a text field, readable only through getText, to
 * ExecuteResult.
 */
package com.hihonor.intelligent.asr.result;

import com.hihonor.intelligent.bean.ExecuteResult;

/**
 * 离线语音识别结果.
 */
public class SpeechOfflineRecognizerResult extends ExecuteResult {
    private String text;

    public String getText() {
        return text;
    }
}
