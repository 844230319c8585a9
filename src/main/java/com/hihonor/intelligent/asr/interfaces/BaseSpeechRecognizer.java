package com.hihonor.intelligent.asr.interfaces;

/**
 * 语音识别接口
 */
public interface BaseSpeechRecognizer {
    /**
     * 写入PCM流
     *
     * @param bytes byte[]
     */
    void write(byte[] bytes);

    /**
     * 结束识别，等待结果返回
     */
    void stop();
}
