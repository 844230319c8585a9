/*
 * Wraps the engine's ISpeechRecognizer so callers never handle RemoteException. Every interface
 * method except asBinder logs the call, delegates, and catches RemoteException, which is only
 * logged. A failed remote call therefore returns normally with no error sent to the caller or the
 * app listener, and the failure shows only in the log and in later engine callbacks or their
 * absence. Runtime exceptions such as NullPointerException from a null delegate are not caught and
 * reach the caller; SpeechRecognizerImpl catches them around init. Implementing ISpeechRecognizer
 * lets the wrapper stand wherever that interface is used.
 */
package com.hihonor.aipluginengine.voice.service.asr;

import android.os.IBinder;
import android.os.RemoteException;

import com.hihonor.aipluginengine.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.aipluginengine.voice.remote.asr.ISpeechRecognizerListener;
import com.hihonor.aipluginengine.voice.utils.LogUtil;

import java.util.Map;

public class SpeechRecognizerWrapper implements ISpeechRecognizer {
    /**
     * Null when the service handed over a null binder, and every method then throws
     * NullPointerException.
     */
    private ISpeechRecognizer speechRecognizer;

    public SpeechRecognizerWrapper(ISpeechRecognizer service) {
        this.speechRecognizer = service;
    }

    @Override
    public void init(Map<String, String> params, ISpeechRecognizerListener listener) {
        // Writes the full param map and the listener's string form to the info log.
        LogUtil.info("SpeechRecognizerWrapper", "init, params: " + params + "listener: " + listener);
        try {
            speechRecognizer.init(params, listener);
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void startRecognize(Map<String, String> params) {
        LogUtil.info("SpeechRecognizerWrapper", "startRecognize, params: " + params);
        try {
            speechRecognizer.startRecognize(params);
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void stopRecognize() {
        LogUtil.info("SpeechRecognizerWrapper", "stopRecognize");
        try {
            speechRecognizer.stopRecognize();
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void writeAudio(byte[] audioData, int size, int type) {
        // Runs once per audio chunk, so this info line is logged on every write.
        LogUtil.info("SpeechRecognizerWrapper", "writeAudio");
        try {
            speechRecognizer.writeAudio(audioData, size, type);
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void cancelRecognize() {
        LogUtil.info("SpeechRecognizerWrapper", "cancelRecognize");
        try {
            speechRecognizer.cancelRecognize();
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void destroy() {
        LogUtil.info("SpeechRecognizerWrapper", "destroy");
        try {
            speechRecognizer.destroy();
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public IBinder asBinder() {
        // No catch here: it returns the delegate's binder, and getting it throws no
        // RemoteException.
        return speechRecognizer.asBinder();
    }

    @Override
    public void writeAudioWithIdentification(byte[] data, int size, int type, String identification) {
        LogUtil.info("SpeechRecognizerWrapper", "writeAudio with parameter");
        try {
            // Same handling as writeAudio, with the identification passed through unchanged.
            speechRecognizer.writeAudioWithIdentification(data, size, type, identification);
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void cancelRecognizeWithIdentification(String identification) {
        LogUtil.info("SpeechRecognizerWrapper", "cancelRecognize with parameter");
        try {
            speechRecognizer.cancelRecognizeWithIdentification(identification);
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void stopRecognizeWithIdentification(String identification) {
        LogUtil.info("SpeechRecognizerWrapper", "stopRecognize with parameter");
        try {
            speechRecognizer.stopRecognizeWithIdentification(identification);
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }

    @Override
    public void destroyWithIdentification(String identification) {
        LogUtil.info("SpeechRecognizerWrapper", "destroy with parameter");
        try {
            speechRecognizer.destroyWithIdentification(identification);
        } catch (RemoteException e) {
            LogUtil.error("SpeechRecognizerWrapper", e);
        }
    }
}
