/*
 * Stand-in for the AI SDK's streaming speech synthesizer (outside code, missing from the tree): the
 * audio of the text (standin.SpeechSynthesis) reaches the listener piece by piece on a worker
 * thread, then a result with code "3" and no audio.
 */
package com.hihonor.intelligent.voicekit;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.standin.SpeechSynthesis;
import com.hihonor.intelligent.tts.request.SpeechSynthesizerRequest;
import com.hihonor.intelligent.tts.result.SpeechSynthesizerResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SpeechSynthesizerStreamWrapper {
    protected final ExecutorService worker = Executors.newSingleThreadExecutor();
    protected volatile boolean canceled;

    public SpeechSynthesizerStreamWrapper(Bundle options) {
    }

    /**
     * Status 0: the synthesizer is ready.
     */
    public interface InitCallBack {
        void onInit(int status);
    }

    public void init(Context context, InitCallBack callBack) {
        callBack.onInit(0);
    }

    public void speak(SpeechSynthesizerRequest request, Bundle options,
        EventListener<? super SpeechSynthesizerResult> listener) {
        canceled = false;
        worker.execute(() -> {
            SpeechSynthesis.synthesize(request, () -> canceled, audio -> listener.onEvent(result("0", audio)));
            listener.onEvent(result("3", null));
        });
    }

    public void cancel() {
        canceled = true;
    }

    public void release() {
        canceled = true;
        worker.shutdown();
    }

    protected static SpeechSynthesizerResult result(String code, byte[] audio) {
        SpeechSynthesizerResult result = new SpeechSynthesizerResult();
        result.setCode(code);
        result.setAudio(audio);
        return result;
    }
}
