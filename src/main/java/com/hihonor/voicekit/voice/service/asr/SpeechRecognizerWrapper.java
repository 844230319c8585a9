/*
 * Adapts a remote ISpeechRecognizer proxy so that callers never see RemoteException: each method
 * forwards its arguments unchanged to the proxy, and a binder failure is logged and swallowed
 * instead of thrown. Because the overrides drop the throws clause, SpeechRecognizerImpl can call
 * them without try blocks, but it also gets no signal that a call failed.
 */
package com.hihonor.voicekit.voice.service.asr;

import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizerListener;
import com.hihonor.voicekit.voice.utils.LogUtil;

import java.util.Map;

public class SpeechRecognizerWrapper implements ISpeechRecognizer {
    private static final String TAG = "SpeechRecognizerWrapper";
    /**
     * Must be non-null; no method checks it, so a null proxy surfaces as a NullPointerException on
     * the first call.
     */
    private ISpeechRecognizer speechRecognizer;

    public SpeechRecognizerWrapper(ISpeechRecognizer speechRecognizer) {
        this.speechRecognizer = speechRecognizer;
    }

    /**
     * The remote side answers through the given listener rather than a return value; if this call
     * fails, no onInited arrives and only the log shows why.
     */
    @Override
    public void init(Map<String, String> parameters, ISpeechRecognizerListener listener) {
        try {
            speechRecognizer.init(parameters, listener);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void startRecognize(Map<String, String> parameters) {
        try {
            speechRecognizer.startRecognize(parameters);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void stopRecognize() {
        LogUtil.info(TAG, "stopRecognize");
        try {
            speechRecognizer.stopRecognize();

        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Offset and length go through unchecked, so their range against the array is left to the
     * remote side.
     */
    @Override
    public void writeAudio(byte[] audioData, int off, int len) {
        LogUtil.info(TAG, "writeAudio");
        try {
            speechRecognizer.writeAudio(audioData, off, len);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void cancelRecognize() {
        LogUtil.info(TAG, "cancelRecognize");
        try {
            speechRecognizer.cancelRecognize();
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void destroy() {
        LogUtil.info(TAG, "destroy");
        try {
            speechRecognizer.destroy();
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    /**
     * Returns the proxy's binder rather than a new one, so this wrapper and the proxy share one
     * binder identity.
     */
    @Override
    public IBinder asBinder() {
        return speechRecognizer.asBinder();
    }

    /**
     * Same as writeAudio, with the identifier passed through untouched and without the info log.
     */
    @Override
    public void writeAudioWithIdentification(byte[] audioData, int off, int len, String identification) {
        try {
            speechRecognizer.writeAudioWithIdentification(audioData, off, len, identification);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void cancelRecognizeWithIdentification(String identification) {
        LogUtil.info(TAG, "cancelRecognize with parameter");
        try {
            speechRecognizer.cancelRecognizeWithIdentification(identification);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void stopRecognizeWithIdentification(String identification) {
        LogUtil.info(TAG, "stopRecognize with parameter");
        try {
            speechRecognizer.stopRecognizeWithIdentification(identification);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }

    @Override
    public void destroyWithIdentification(String identification) {
        LogUtil.info(TAG, "destroy with parameter");
        try {
            speechRecognizer.destroyWithIdentification(identification);
        } catch (RemoteException e) {
            LogUtil.error(TAG, e);
        }
    }
}
