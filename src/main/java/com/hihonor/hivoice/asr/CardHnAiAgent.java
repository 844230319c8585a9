/*
 * Wraps a streaming speech recognizer: initToken initializes the VoiceKit singleton and stores the
 * listener, startAsrService creates a recognizer and starts it with a fixed Chinese PCM request,
 * write feeds audio to it, and stop or close end the session. Init results and recognition
 * callbacks all go to the one CardEventListener stored by initToken, so events reach no one unless
 * initToken ran first. Before the first startAsrService, write, stop, close and isRunning do
 * nothing or report false.
 */
package com.hihonor.hivoice.asr;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.callback.SdkInitCallBack;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.SpeechRecognizer;
import com.hihonor.intelligent.voicekit.VoiceKit;

public class CardHnAiAgent {
    /**
     * Null until the first startAsrService call, which is why every other method checks it before
     * use.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * Set only by initToken; both the init callback and the recognizer callbacks read it, and they
     * drop events silently while it is null.
     */
    private CardEventListener cardEventListener;

    /**
     * Sets 16-bit, mono, raw PCM at 16000 Hz, so write is expected to receive 16000 samples × 2
     * bytes = 32000 bytes per second of audio.
     */
    private SpeechRecognizerRequest initSpeechRequest(boolean allowSaveData) {
        SpeechRecognizerRequest request = new SpeechRecognizerRequest();
        SpeechRecognizerRequest.AudioFormatBean audioFormatBean = new SpeechRecognizerRequest.AudioFormatBean();
        audioFormatBean.setBitRate(16); // 采样精度
        audioFormatBean.setChannel(1); // 音频声道数
        audioFormatBean.setCompress("raw"); // 压缩类型
        audioFormatBean.setSampleRate(16000); // 采样频率
        audioFormatBean.setFormat("pcm");
        request.setAudioFormat(audioFormatBean);
        request.setLanguage("zh-CN"); // 语言
        request.setAllowSaveData(allowSaveData); // 是否允许保存数据
        request.setOpenWordOffset(true); // 是否开启词偏移
        request.setOpenCts(false); // 是否开启cts
        return request;
    }

    public void close() {
        // Unlike stop, close only acts when the recognizer reports it is running.
        if (this.speechRecognizer != null && this.speechRecognizer.isRunning()) {
            this.speechRecognizer.close();
        }
    }

    public void initToken(Context context, CardEventListener cardEventListener) {
        this.cardEventListener = cardEventListener;
        // The callback reads the field at call time, not the argument, so a later initToken with
        // another listener redirects a pending init result.
        VoiceKit.getInstance().init(context, null, new SdkInitCallBack() {
            @Override
            public void result(int code, String msg) {
                if (CardHnAiAgent.this.cardEventListener != null) {
                    CardHnAiAgent.this.cardEventListener.result(code, msg);
                }
            }
        });
    }

    public boolean isRunning() {
        return this.speechRecognizer != null && this.speechRecognizer.isRunning();
    }

    public void startAsrService(boolean allowSaveData) {
        // Each start makes a new recognizer and overwrites the reference, so write, stop and close
        // afterwards address only the newest one.
        this.speechRecognizer = VoiceKit.getInstance().createSpeechRecognizer(null);
        SpeechRecognizerRequest request = this.initSpeechRequest(allowSaveData);
        Bundle controlParam = new Bundle();
        controlParam.putInt("auto_type", 0);
        controlParam.putString("businessTag", "agi-note");
        this.speechRecognizer.start(request, controlParam, new EventListener() {
            @Override
            public void onError(int errCode, String reason) {
                if (cardEventListener != null) {
                    cardEventListener.onError(errCode, reason);
                }
            }

            @Override
            public void onEvent(ExecuteResult result) {
                // Assumes every event is a SpeechRecognizerResult; any other subtype throws
                // ClassCastException here.
                SpeechRecognizerResult speechRecognizerResult = (SpeechRecognizerResult) result;
                if (cardEventListener != null) {
                    cardEventListener.onEvent(speechRecognizerResult);
                }
            }

            @Override
            public void onError(ErrorInfo info) {
                // Errors reported through ErrorInfo are not forwarded; only the code-and-reason
                // variant reaches cardEventListener.
                EventListener.super.onError(info);
            }
        });
    }

    public void stop() {
        if (this.speechRecognizer != null) {
            this.speechRecognizer.stop();
        }
    }

    public void write(byte[] data) {
        if (this.speechRecognizer != null) {
            this.speechRecognizer.write(data);
        }
    }

    /**
     * result receives the init code and message; onError and onEvent receive the recognizer
     * callbacks.
     */
    public interface CardEventListener {
        void onError(int errorCode, String msg);

        void onEvent(SpeechRecognizerResult result);

        void result(int errCode, String reason);
    }
}
