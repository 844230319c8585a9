/*
 * Stand-in for the AI SDK's streaming speech recognizer interface (outside code, missing from the
 * tree). VoiceKit hands out standin.StreamingSpeechRecognizer for it.
 */
package com.hihonor.intelligent.interfaces;

import android.os.Bundle;

import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;

public interface SpeechRecognizer {
    void start(SpeechRecognizerRequest request, Bundle options, EventListener<? super SpeechRecognizerResult> listener);

    void update(SpeechRecognizerRequest request);

    void write(byte[] audio);

    void stop();

    void cancel();

    void close();

    boolean isRunning();
}
