/*
 * Extends the recognizer result with a resultUuid. The constructor copies the fields of an
 * existing result into the new object through the setters, so later changes to the source result
 * do not show here. The argument must not be null, because the first getter call would throw.
 */
package com.hihonor.hivoice.asr.entity;

import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;

/**
 * 包装SpeechRecognizerResult类
 */
public class SpeechRecognizerResultWrapper extends SpeechRecognizerResult {
    private String resultUuid;

    public SpeechRecognizerResultWrapper(SpeechRecognizerResult asrResult) {
        super();

        this.setResultType(asrResult.getResultType());
        this.setText(asrResult.getText());
        this.setOffset(asrResult.getOffset());
        this.setDuration(asrResult.getDuration());
        this.setUserId(asrResult.getUserId());
        this.setUttId(asrResult.getUttId());
        this.setNeedSegment(asrResult.isNeedSegment());
        this.setLid(asrResult.getLid());
        this.setWordOffset(asrResult.getWordOffset());
    }

    /**
     * 获取结果UUID
     *
     * @return 结果UUID
     */
    public String getResultUuid() {
        return resultUuid;
    }

    public void setResultUuid(String resultUuid) {
        // Never set by the constructor, so it stays null until this setter is called.
        this.resultUuid = resultUuid;
    }

    /**
     * 返回一个表示该对象的字符串
     *
     * @return 返回包含 resultUuid 的字符串表示
     */
    @Override
    public String toString() {
        // Prints only resultUuid and none of the copied recognition fields.
        return "SpeechRecognizerResultWrapper{" + "resultUuid='" + resultUuid + '\'' + '}';
    }
}
