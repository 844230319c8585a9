package com.hihonor.intelligent.asr.interfaces;

import android.os.Bundle;

import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;
import com.hihonor.intelligent.interfaces.EventListener;

/**
 * 语音识别接口
 */
public interface SpeechRecognizer extends BaseSpeechRecognizer {
    /**
     * 设置语音识别，启动识别，结果通过eventListener返回
     *
     * @param speechRecognizeRequest 请求参数
     * @param eventListener 结果返回
     */
    void start(SpeechRecognizerRequest speechRecognizeRequest, EventListener<SpeechRecognizerResult> eventListener);

    /**
     * 取消识别
     */
    void cancel();

    /**
     * 是否是运行中
     *
     * @return boolean
     */
    boolean isRunning();

    /**
     * 更新参数
     *
     * @param params Bundle
     */
    void update(Bundle params);

    /**
     * 关闭识别
     */
    void close();
}
