/*
 * Stand-in for the streaming speech recognition service, cloud and on-device (neither can be had
 * here). VoiceKit hands it out as interfaces.SpeechRecognizer. It listens to the 16 kHz mono 16-bit
 * PCM written to it and answers from that audio: one result per stretch of sound (SoundStretches),
 * "partial" while the stretch lasts and "final" when it ends. With "asrMode" = "translate" it gives
 * asr_partial / asr_final, and an ast_final that marks the request's remote language on the text.
 * Results reach the listener on one worker thread, in order.
 */
package com.hihonor.intelligent.standin;

import android.os.Bundle;

import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.SpeechRecognizer;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StreamingSpeechRecognizer implements SpeechRecognizer {
    private static final int SAMPLE_RATE = 16000;
    private static final long PARTIAL_INTERVAL_MS = 400L;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread thread = new Thread(r, "StandInAsr");
        thread.setDaemon(true);
        return thread;
    });
    private final boolean translateMode;
    private volatile boolean running;
    private SpeechRecognizerRequest request;
    private EventListener<? super SpeechRecognizerResult> listener;
    private SoundStretches stretches;
    private int count;
    private long lastPartialMs;

    public StreamingSpeechRecognizer(Bundle options) {
        translateMode = options != null && "translate".equals(options.getString("asrMode"));
    }

    @Override
    public void start(SpeechRecognizerRequest request, Bundle options,
        EventListener<? super SpeechRecognizerResult> listener) {
        worker.execute(() -> {
            this.request = request;
            this.listener = listener;
            stretches = new SoundStretches(SAMPLE_RATE, 1);
            count = 0;
            lastPartialMs = 0;
            running = true;
            listener.onEvent(status("Connect Success"));
        });
    }

    @Override
    public void update(SpeechRecognizerRequest request) {
        worker.execute(() -> {
            this.request = request;
            if (listener != null) {
                listener.onEvent(status("Update Success"));
            }
        });
    }

    @Override
    public void write(byte[] audio) {
        byte[] copy = audio.clone();
        worker.execute(() -> {
            if (!running) {
                return;
            }
            deliver(stretches.feed(copy, 0, copy.length));
            long open = stretches.openStartMs();
            if (open >= 0 && stretches.positionMs() - lastPartialMs >= PARTIAL_INTERVAL_MS) {
                lastPartialMs = stretches.positionMs();
                listener.onEvent(result(translateMode ? "asr_partial" : "partial",
                    SoundStretches.describe(count + 1, open, lastPartialMs), open, lastPartialMs));
            }
        });
    }

    @Override
    public void stop() {
        worker.execute(() -> {
            if (running) {
                deliver(stretches.finish());
            }
            running = false;
        });
    }

    @Override
    public void cancel() {
        running = false;
    }

    @Override
    public void close() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    private void deliver(List<long[]> closed) {
        for (long[] stretch : closed) {
            count++;
            // The final text only gives the stretch's number and times, not the words a real
            // speech recognizer would return. The ast_final text below is that same text with the
            // language marked on it, not a translation.
            String text = SoundStretches.describe(count, stretch[0], stretch[1]);
            listener.onEvent(result(translateMode ? "asr_final" : "final", text, stretch[0], stretch[1]));
            if (translateMode) {
                listener.onEvent(result("ast_final", TranslationMarks.mark(request.getRemoteLanguage(), text),
                    stretch[0], stretch[1]));
            }
        }
    }

    private static SpeechRecognizerResult status(String message) {
        SpeechRecognizerResult result = new SpeechRecognizerResult();
        result.setCode("0");
        result.setMessage(message);
        return result;
    }

    private SpeechRecognizerResult result(String type, String text, long startMs, long endMs) {
        SpeechRecognizerResult result = status("success");
        result.setResultType(type);
        result.setText(text);
        result.setOffset(startMs);
        result.setDuration(endMs - startMs);
        result.setUttId(String.valueOf(count));
        result.setLid(request.getLanguage());
        return result;
    }
}
