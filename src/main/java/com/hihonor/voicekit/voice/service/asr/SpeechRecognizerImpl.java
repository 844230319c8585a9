/*
 * Drives a remote speech recognizer through a bound service: init picks a binder name from the
 * engine type, saves the listener and parameters, and asks AiEngineService to bind. When the
 * connection arrives, the callback wraps the app listener in a binder-side adapter, wraps the
 * returned binder in SpeechRecognizerWrapper and sends the saved parameters to the remote init.
 * The start, stop, write, cancel and destroy calls then forward through the wrapper, or only log
 * an error while no connection exists. The adapter's flags tell whether the remote side has
 * confirmed init or start, and destroy tears down the remote recognizer, the binding and the
 * adapter in that order.
 */
package com.hihonor.voicekit.voice.service.asr;

import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;

import com.hihonor.voicekit.voice.interfaces.asr.SpeechRecognizerListener;
import com.hihonor.voicekit.voice.remote.asr.ISpeechRecognizer;
import com.hihonor.voicekit.voice.service.AiEngineService;
import com.hihonor.voicekit.voice.utils.LogUtil;

import java.util.Map;
import java.util.Objects;

public class SpeechRecognizerImpl {
    private static final String ASR_BINDER = "asr_binder";
    private static final String KEYWORD_BINDER = "keyword_binder";
    private static final String COMMAND_BINDER = "command_binder";
    private static final String KEY_MODE = "asr_mode";
    private static final String ENGINE_TYPE = "engineType";
    private static final String ENGINE_TYPE_NORMAL = "normal";
    private static final String ENGINE_TYPE_KEYWORD = "keyword";
    private static final String ENGINE_TYPE_COMMAND = "command";
    private static final String TAG = "SpeechRecognizerImpl";
    /**
     * Set to null by destroy, which makes isAiEngineDead true, so a destroyed instance rejects
     * later init calls and any connection callback that still arrives.
     */
    private AiEngineService aiEngineService;
    private AiEngineService.ServiceCallback serviceCallback;
    private SpeechRecognizerListener appListener;
    private SpeechRecognizerListenerAdapter aidlListenerAdapter;
    /**
     * Non-null only between a service connection and a disconnect or destroy; every forwarding
     * method checks it before use.
     */
    private SpeechRecognizerWrapper speechRecognizerWrapper = null;
    /**
     * The parameter map from the last accepted init, kept so the connection callback can hand it
     * to the remote init.
     */
    private Map<String, String> initParas;
    private String binderName = "";

    public SpeechRecognizerImpl(Context context) {
        aiEngineService = new AiEngineService(context);
        serviceCallback = new AiEngineService.ServiceCallback() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.info(TAG, "aiengine service connected");
                // The connection can arrive after destroy has already cleared the service, in
                // which case no recognizer is created.
                if (isAiEngineDead()) {
                    onErrorSafely(1001, "service connected, but aiengine dead");
                    return;
                }
                // If the binder is null, asInterface yields null and the wrapper's init throws
                // NullPointerException; a null appListener makes the adapter constructor throw the
                // same way; both are caught below as error 1003.
                try {
                    aidlListenerAdapter = new SpeechRecognizerListenerAdapter(appListener);
                    speechRecognizerWrapper = new SpeechRecognizerWrapper(ISpeechRecognizer.Stub.asInterface(service));
                    speechRecognizerWrapper.init(initParas, aidlListenerAdapter);
                } catch (IllegalStateException | NullPointerException e) {
                    onErrorSafely(1003, "init error " + e.getMessage());
                }
            }

            @Override
            public void onServiceError(int errorCode, String errorMsg) {
                onErrorSafely(errorCode, errorMsg);
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.info(TAG, "asr service disconnected");
                // Clearing both fields makes later forwarding calls only log, and makes
                // isHasInited false, so the next init binds again instead of reporting onInited.
                speechRecognizerWrapper = null;
                aidlListenerAdapter = null;
                onErrorSafely(1006, "service disconnected");
            }
        };
    }

    /**
     * AsrEngine initialization.
     *
     * @param param    Parameter in key value mode.
     * @param listener Recognizer listener.
     */
    public void init(Map<String, String> param, SpeechRecognizerListener listener) {
        LogUtil.info(TAG, "init called");
        // The listener is mandatory; param must also be non-null and mutable, since it is read and
        // may be written below.
        Objects.requireNonNull(listener);
        if (isAiEngineDead()) {
            listener.onError(1007, "init call dead aiengine");
            return;
        }
        // Reports onInited at once only after the remote side has confirmed init through the
        // adapter; a second init while the bind is still pending goes on to bind again.
        if (isHasInited()) {
            LogUtil.info(TAG, "already init");
            listener.onInited();
            return;
        }
        // compatible key
        if (param.containsKey(KEY_MODE) || param.containsKey(ENGINE_TYPE)) {
            // Copies the mode between the two key names so the map carries both; when both are
            // present asr_mode wins, e.g. {asr_mode=keyword, engineType=normal} becomes
            // engineType=keyword and selects the keyword binder.
            String fromKey = param.containsKey(KEY_MODE) ? KEY_MODE : ENGINE_TYPE;
            String toKey = param.containsKey(KEY_MODE) ? ENGINE_TYPE : KEY_MODE;
            String mode = param.get(fromKey);
            param.put(toKey, mode);
        }
        if (param.containsKey(ENGINE_TYPE)) {
            String engineType = param.get(ENGINE_TYPE);
            if (ENGINE_TYPE_NORMAL.equals(engineType)) {
                binderName = ASR_BINDER;
            } else if (ENGINE_TYPE_KEYWORD.equals(engineType)) {
                binderName = KEYWORD_BINDER;
            } else if (ENGINE_TYPE_COMMAND.equals(engineType)) {
                binderName = COMMAND_BINDER;
            } else {
                // An unrecognised engine type only logs and returns: the listener gets no callback
                // and no binding is attempted.
                LogUtil.error(TAG, "engine type is unknown, please check and retry.");
                return;
            }
        } else {
            // engine type is absent, defaults to asr binder.
            binderName = ASR_BINDER;
        }
        LogUtil.info(TAG, "binder name = " + binderName);
        // Listener and parameters are stored only after validation, so a rejected call leaves the
        // previous values in place.
        appListener = listener;
        initParas = param;
        aiEngineService.bindService(binderName, serviceCallback);
    }

    /**
     * Start recognize.
     *
     * @param param Parameter in key value mode.
     */
    public void startRecognize(Map<String, String> param) {
        LogUtil.info(TAG, "startRecognize called");
        // Skips a second start while the adapter's started flag is set, which lasts from the
        // remote onStart until onResult or onError.
        if (isHasStarted()) {
            LogUtil.debug(TAG, "already start recognize");
            return;
        }
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.startRecognize(param);
        } else {
            LogUtil.error(TAG, "startRecognize error");
        }
    }

    /**
     * Stop recognize.
     */
    public void stopRecognize() {
        LogUtil.info(TAG, "stopRecognize called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.stopRecognize();
        } else {
            LogUtil.error(TAG, "stopRecognize error");
        }
    }

    /**
     * Write audio data.
     *
     * @param audioData Audio data.
     * @param off       Audio data offset.
     * @param len       Audio data len.
     */
    public void writeAudio(byte[] audioData, int off, int len) {
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.writeAudio(audioData, off, len);
        } else {
            LogUtil.error(TAG, "writeAudio error");
        }

    }

    /**
     * Cancel recognize.
     */
    public void cancelRecognize() {
        LogUtil.info(TAG, "cancelRecognize called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.cancelRecognize();
        } else {
            LogUtil.error(TAG, "cancelRecognize error");
        }
    }

    /**
     * Release recognize.
     */
    public void destroy() {
        LogUtil.info(TAG, "destroy called");
        // The remote recognizer is destroyed before the service is unbound, while the binder
        // connection still exists.
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.destroy();
            speechRecognizerWrapper = null;
        }
        if (aiEngineService != null) {
            aiEngineService.unbindService();
            aiEngineService = null;
        }
        serviceCallback = null;
        // Releasing the adapter drops the app listener, so remote callbacks that arrive later are
        // ignored rather than delivered.
        if (aidlListenerAdapter != null) {
            aidlListenerAdapter.release();
            aidlListenerAdapter = null;
        }
        appListener = null;
    }

    /**
     * True only after the remote side has called onInited on the current adapter; each new
     * connection creates a fresh adapter with the flag cleared.
     */
    private boolean isHasInited() {
        return aidlListenerAdapter != null && aidlListenerAdapter.isInited();
    }

    private boolean isHasStarted() {
        return aidlListenerAdapter != null && aidlListenerAdapter.isStarted();
    }

    private boolean isAiEngineDead() {
        return aiEngineService == null;
    }

    /**
     * Errors raised before init stored a listener, or after destroy cleared it, are dropped.
     */
    private void onErrorSafely(int errCode, String errMsg) {
        if (appListener != null) {
            appListener.onError(errCode, errMsg);
        }
    }

    /**
     * Stop recognize.
     *
     * @param param identifier
     */
    public void stopRecognizeWithIdentification(String param) {
        // Like stopRecognize, but the identifier goes to the remote recognizer unchanged.
        LogUtil.info(TAG, "stopRecognize with parameters called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.stopRecognizeWithIdentification(param);
        } else {
            LogUtil.error(TAG, "stopRecognize with parameters error");
        }
    }

    /**
     * Write audio data.
     *
     * @param audioData  audio data
     * @param off        audio data offset
     * @param len        audio data len
     * @param identifier identifier
     */
    public void writeAudioWithIdentification(byte[] audioData, int off, int len, String identifier) {
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.writeAudioWithIdentification(audioData, off, len, identifier);
        } else {
            LogUtil.error(TAG, "writeAudio with parameters error");
        }
    }

    /**
     * Cancel recognize .
     *
     * @param identifier identifier
     */
    public void cancelRecognizeWithIdentification(String identifier) {
        LogUtil.info(TAG, "cancelRecognize with parameters called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.cancelRecognizeWithIdentification(identifier);
        } else {
            LogUtil.error(TAG, "cancelRecognize with parameters error");
        }
    }

    /**
     * Release recognize .
     *
     * @param identifier identifier
     */
    public void destroyWithIdentification(String identifier) {
        // Same teardown as destroy, except the remote recognizer is released through its
        // identified variant.
        LogUtil.info(TAG, "destroy with parameters called");
        if (speechRecognizerWrapper != null) {
            speechRecognizerWrapper.destroyWithIdentification(identifier);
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
}
