/*
 * Each engine callback updates the flags before forwarding, so an app listener that calls back
 * into SpeechRecognizerImpl from inside a callback sees the new state. For example, a
 * startRecognize made from onResult or onError is not skipped. onResult and onError both clear
 * isStarted, so either one ends a round, while isInited is never cleared and lasts for the
 * adapter's life. SpeechRecognizerImpl builds a new adapter on each service connection and
 * releases it on destroy.
 */
package com.hihonor.aipluginengine.voice.service.asr;

import android.os.RemoteException;

import com.hihonor.aipluginengine.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.aipluginengine.voice.remote.asr.ISpeechRecognizerListener;
import com.hihonor.aipluginengine.voice.remote.asr.SpeechRecognizerResult;

import java.util.Objects;

/**
 * Binder stub that receives engine callbacks and forwards them to the app listener. It also
 * records whether init and start have happened, which SpeechRecognizerImpl uses to skip a
 * repeated init or a start while one is running.
 */
public class SpeechRecognizerListenerAdapter extends ISpeechRecognizerListener.Stub {
    private SpeechRecognizerListener speechRecognizerListener;
    /**
     * Set by onInited and never reset; only a new adapter starts again at false.
     */
    private boolean isInited = false;
    /**
     * True from onStart until onResult or onError; while it stays true, startRecognize returns
     * early.
     */
    private boolean isStarted = false;

    public SpeechRecognizerListenerAdapter(SpeechRecognizerListener listener) {
        // The listener can only become null later, through release, and the null checks in each
        // callback cover that.
        this.speechRecognizerListener = Objects.requireNonNull(listener);
    }

    public boolean isInited() {
        return isInited;
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onInited() throws RemoteException {
        // Set before forwarding, so an init made from inside the app's onInited takes the
        // already-init path.
        isInited = true;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onInited();
        }
    }

    @Override
    public void onStart() throws RemoteException {
        isStarted = true;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onStart();
        }
    }

    @Override
    public void onSpeechStart() throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onSpeechStart();
        }
    }

    @Override
    public void onRmsChanged(SpeechRecognizerResult result) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onRmsChanged(result);
        }
    }

    @Override
    public void onSpeechEnd() throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onSpeechEnd();
        }
    }

    @Override
    public void onPartialResult(SpeechRecognizerResult result) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onPartialResult(result);
        }
    }

    @Override
    public void onResult(SpeechRecognizerResult result) throws RemoteException {
        // Cleared before forwarding so the app may start the next round from inside its onResult.
        isStarted = false;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onResult(result);
        }
    }

    @Override
    public void onError(int errorCode, String errorMsg) throws RemoteException {
        isStarted = false;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onError(errorCode, errorMsg);
        }
    }

    /**
     * From here on every callback is dropped, but onInited, onStart, onResult and onError still
     * update the flags.
     */
    public void release() {
        if (speechRecognizerListener != null) {
            speechRecognizerListener = null;
        }
    }
}
