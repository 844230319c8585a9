package com.hihonor.hivoice.asr;

/**
 * 语音合成回调
 *
 */
public interface OnTtsChangeListener {

    /**
     * 语音合成结果回调
     *
     * @param data 音频数据
     * @param isEndTts 是否tts结束
     */
    void onTtsResult(byte[] data, boolean isEndTts);

}
