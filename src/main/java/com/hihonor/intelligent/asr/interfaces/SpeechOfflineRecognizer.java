package com.hihonor.intelligent.asr.interfaces;

import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechOfflineRecognizerTaskResult;
import com.hihonor.intelligent.interfaces.EventListener;

/**
 * 语音识别接口
 */
public interface SpeechOfflineRecognizer extends BaseSpeechRecognizer {
    /**
     * 设置语音识别，启动识别，结果通过eventListener返回
     *
     * @param speechRecognizeRequest 请求参数
     * @param eventListener 结果返回
     */
    void start(SpeechRecognizerRequest speechRecognizeRequest,
            EventListener<SpeechOfflineRecognizerTaskResult> eventListener);

    /**
     * 关闭识别
     */
    void close();

    /**
     * 是否是运行中
     *
     * @return boolean
     */
    boolean isRunning();
}
