/*
 * Gives an app a speech recognizer that binds to the AI engine service and drives a remote
 * ISpeechRecognizer through SpeechRecognizerWrapper. Engine callbacks come back through
 * SpeechRecognizerListenerAdapter to the app's listener. init binds asynchronously, so
 * startRecognize, writeAudio, stop and cancel only log an error until the service has connected.
 * The wrapper and adapter exist only between a service connection and a disconnect or destroy.
 * After destroy the service reference is null, which makes any later init fail with error 1007.
 */
package com.hihonor.aipluginengine.voice.service.asr;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import com.hihonor.aipluginengine.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.aipluginengine.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.aipluginengine.voice.service.AiEngineService;
import com.hihonor.aipluginengine.voice.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

public class SpeechRecognizerImpl {
    /**
     * Null once destroy has run, and isAiEngineDead treats that as the destroyed state.
     */
    private AiEngineService aiEngineService;
    /**
     * Held from init until onServiceConnected passes them to the engine's init.
     */
    private Map<String, String> initParas;
    private SpeechRecognizerListener appListener;
    /**
     * Set in onServiceConnected and cleared on disconnect or destroy, so non-null means a live
     * connection; every recognition call checks it first.
     */
    private SpeechRecognizerWrapper speechRecognizerWrapper = null;
    /**
     * Recreated on each connection, so its init and start flags start over after a reconnect.
     */
    private SpeechRecognizerListenerAdapter aidlListenerAdapter;
    /**
     * Handed to bindService in init; every error path goes through onErrorSafely, so nothing is
     * reported once appListener has been cleared.
     */
    private AiEngineService.ServiceCallback serviceCallback = new AiEngineService.ServiceCallback() {
        @Override
        public void onServiceError(int errorCode, String errorMsg) {
            onErrorSafely(errorCode, errorMsg);
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.info("SpeechRecognizerImpl", "aiengine service connected");
            if (isAiEngineDead()) {
                onErrorSafely(1001, "service connected, but aiengine dead");
                return;
            }
            try {
                // Made before the wrapper's init because it is the callback object the engine
                // receives. Its constructor throws NullPointerException if appListener is null,
                // which ends up reported as error 1003.
                aidlListenerAdapter = new SpeechRecognizerListenerAdapter(appListener);
                // For a null binder asInterface returns null, so the init call below throws
                // NullPointerException and is reported as error 1003.
                speechRecognizerWrapper = new SpeechRecognizerWrapper(ISpeechRecognizer.Stub.asInterface(service));
                // RemoteException is caught and only logged inside the wrapper, so it never
                // reaches the catch below.
                speechRecognizerWrapper.init(initParas, aidlListenerAdapter);
            } catch (IllegalStateException | NullPointerException e) {
                onErrorSafely(1003, "init error " + e.getMessage());
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            LogUtil.info("SpeechRecognizerImpl", "asr service disconnected");
            // Clearing both makes isHasInited and isHasStarted false and turns recognition calls
            // into logged no-ops until a new connection.
            speechRecognizerWrapper = null;
            aidlListenerAdapter = null;
            onErrorSafely(1006, "service disconnected");
        }
    };

    public SpeechRecognizerImpl(Context context) {
        aiEngineService = new AiEngineService(context);
    }

    /**
     * A repeated init on a live engine answers onInited at once, but only after the engine has
     * itself reported onInited; before that, a second call binds again and replaces the listener
     * and params.
     */
    public void init(Map<String, String> params, SpeechRecognizerListener speechRecognizerListener) {
        LogUtil.info("SpeechRecognizerImpl", "init called");
        Objects.requireNonNull(speechRecognizerListener);
        if (isAiEngineDead()) {
            // Reported straight to the given listener because appListener may already be null
            // here.
            speechRecognizerListener.onError(1007, "init call dead aiengine");
            return;
        }
        if (isHasInited()) {
            LogUtil.info("SpeechRecognizerImpl", "already init");
            speechRecognizerListener.onInited();
            return;
        }
        appListener = speechRecognizerListener;
        initParas = params;
        // The outcome arrives later in serviceCallback, either as engine init or as an error.
        aiEngineService.bindService(265216, serviceCallback);
    }

    public void startRecognize(Map<String, String> params) {
        LogUtil.info("SpeechRecognizerImpl", "startRecognize called");
        // Ignored from the engine's onStart until its onResult or onError on this connection.
        if (isHasStarted()) {
            LogUtil.debug("SpeechRecognizerImpl", "already start recognize");
            return;
        }
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.startRecognize(params);
        } else {
            LogUtil.error("SpeechRecognizerImpl", "startRecognize error");
        }
    }

    public void stopRecognize() {
        LogUtil.info("SpeechRecognizerImpl", "stopRecognize called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.stopRecognize();
        } else {
            LogUtil.error("SpeechRecognizerImpl", "stopRecognize error");
        }
    }

    public void stopRecognizeWithIdentification(String identification) {
        LogUtil.info("SpeechRecognizerImpl", "stopRecognize with parameters called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.stopRecognizeWithIdentification(identification);
        } else {
            LogUtil.error("SpeechRecognizerImpl", "stopRecognize with parameters error");
        }
    }

    public void writeAudio(byte[] data, int offset, int length) {
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.writeAudio(data, offset, length);
        } else {
            LogUtil.error("SpeechRecognizerImpl", "writeAudio error");
        }
    }

    public void writeAudioWithIdentification(byte[] data, int offset, int length, String identification) {
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.writeAudioWithIdentification(data, offset, length, identification);
        } else {
            LogUtil.error("SpeechRecognizerImpl", "writeAudio with parameters error");
        }
    }

    public void cancelRecognize() {
        LogUtil.info("SpeechRecognizerImpl", "cancelRecognize called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.cancelRecognize();
        } else {
            LogUtil.error("SpeechRecognizerImpl", "cancelRecognize error");
        }
    }

    public void cancelRecognizeWithIdentification(String identification) {
        LogUtil.info("SpeechRecognizerImpl", "cancelRecognize with parameters called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.cancelRecognizeWithIdentification(identification);
        } else {
            LogUtil.error("SpeechRecognizerImpl", "cancelRecognize with parameters error");
        }
    }

    /**
     * Order matters: the engine session is destroyed over the binder before unbinding. Then the
     * adapter is released so late engine callbacks are dropped, and appListener is cleared so
     * onErrorSafely reports nothing. Afterwards init fails with 1007 and every other call only
     * logs.
     */
    public void destroy() {
        LogUtil.info("SpeechRecognizerImpl", "destroy called");
        if(speechRecognizerWrapper != null) {
            speechRecognizerWrapper.destroy();
            speechRecognizerWrapper = null;
        }
        if (aiEngineService != null) {
            aiEngineService.unbindService();
            aiEngineService = null;
        }
        serviceCallback = null;
        if (aidlListenerAdapter != null) {
            aidlListenerAdapter.release();
            aidlListenerAdapter = null;
        }
        appListener = null;
    }

    /**
     * Same teardown as destroy, except the engine is told which identification to destroy.
     */
    public void destroyWithIdentification(String identification) {
        LogUtil.info("SpeechRecognizerImpl", "destroy with parameters called");
        if(speechRecognizerWrapper != null) {
            speechRecognizerWrapper.destroyWithIdentification(identification);
            speechRecognizerWrapper = null;
        }
        if (aiEngineService != null) {
            aiEngineService.unbindService();
            aiEngineService = null;
        }
        serviceCallback = null;
        if (aidlListenerAdapter != null) {
            aidlListenerAdapter.release();
            aidlListenerAdapter = null;
        }
        appListener = null;
    }

    private boolean isHasInited() {
        // True only after the engine's onInited has arrived on the current connection.
        return aidlListenerAdapter != null && aidlListenerAdapter.isInited();
    }

    private boolean isHasStarted() {
        // Drives the early return in startRecognize.
        return aidlListenerAdapter != null && aidlListenerAdapter.isStarted();
    }

    private boolean isAiEngineDead() {
        return aiEngineService == null;
    }

    /**
     * Drops errors raised before the first init and after destroy, when appListener is null.
     */
    private void onErrorSafely(int errCode, String errMsg) {
        if (appListener != null) {
            appListener.onError(errCode, errMsg);
        }
    }
}
