/*
 * Receives recognizer callbacks from the remote process as a binder stub and forwards each to the
 * app's SpeechRecognizerListener. It also records two flags that SpeechRecognizerImpl reads:
 * whether init has been confirmed and whether a recognition is in progress. After release the
 * callbacks still update the flags but reach no listener.
 */
package com.hihonor.voicekit.voice.service.asr;

import android.os.Bundle;
import android.os.RemoteException;

import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.asr.SpeechRecognizerResult;

import java.util.Objects;

public class SpeechRecognizerListenerAdapter extends ISpeechRecognizerListener.Stub {
    private SpeechRecognizerListener speechRecognizerListener;
    /**
     * Set by the first onInited and never cleared; starting over needs a new adapter.
     */
    private boolean isInited = false;
    /**
     * True from onStart until onResult or onError, whichever comes first.
     */
    private boolean isStarted = false;

    public SpeechRecognizerListenerAdapter(SpeechRecognizerListener listener) {
        Objects.requireNonNull(listener);
        this.speechRecognizerListener = listener;
    }

    public boolean isInited() {
        return isInited;
    }

    public boolean isStarted() {
        return isStarted;
    }

    @Override
    public void onInited() throws RemoteException {
        // The flag is set before forwarding, so a listener that calls init again from inside
        // onInited already sees it set and gets onInited at once.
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
    public void onRmsChanged(SpeechRecognizerResult recognizerResult) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onRmsChanged(recognizerResult);
        }
    }

    @Override
    public void onSpeechEnd() throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onSpeechEnd();
        }
    }

    @Override
    public void onPartialResult(SpeechRecognizerResult partialResult) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onPartialResult(partialResult);
        }
    }

    @Override
    public void onResult(SpeechRecognizerResult result) throws RemoteException {
        // A final result ends the recognition, which lets startRecognize go through again.
        isStarted = false;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onResult(result);
        }
    }

    @Override
    public void onError(int errCode, String errMsg) throws RemoteException {
        // Any error also ends the recognition, so a failed session does not block the next start.
        isStarted = false;
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onError(errCode, errMsg);
        }
    }

    /**
     * release speechRecognizerListener
     */
    public void release() {
        // After this, each callback only updates the flags and otherwise returns without effect.
        if (speechRecognizerListener != null) {
            speechRecognizerListener = null;
        }
    }

    /**
     * Forwards the speech end event together with its parameters.
     *
     * @param bundle speech end parameters
     * @throws RemoteException on binder failure
     */
    @Override
    public void onSpeechEndWithParam(Bundle bundle) throws RemoteException {
        if (speechRecognizerListener != null) {
            speechRecognizerListener.onSpeechEndWithParam(bundle);
        }
    }
}
