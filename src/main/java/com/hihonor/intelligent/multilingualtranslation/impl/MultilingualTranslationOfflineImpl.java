/*
 * Adapts the on-device MultilingualTranslationImpl engine to the SpeechRecognizer interface. start
 * copies the request into four Bundles, initializes the engine on first use and starts it from the
 * init callback; later starts call the engine directly. Engine callbacks become
 * SpeechRecognizerResult events or onError calls on the most recently supplied listener, with
 * result types "lid", "asr_partial", "asr_final", "ast_partial" and "ast_final". write, update,
 * cancel, stop and close forward to the engine only if it exists, and close drops the engine so
 * that the next start builds and initializes a new one.
 */
package com.hihonor.intelligent.multilingualtranslation.impl;

import android.content.Context;
import android.os.Bundle;

import com.hihonor.intellianalytics.utils.terminal.AppUtil;
import com.hihonor.intelligent.asr.interfaces.SpeechRecognizer;
import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;
import com.hihonor.intelligent.http.RequestParams;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;
import com.hihonor.intelligent.voicekit.VoiceKitContext;
import com.hihonor.voicekit.multilingualtranslation.interfaces.MultilingualTranslationListener;
import com.hihonor.voicekit.multilingualtranslation.remote.Result;
import com.hihonor.voicekit.multilingualtranslation.service.MultilingualTranslationImpl;

import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * MultilingualTranslationOfflineImpl <br>
 * 同声传译离线服务 <br>
 */
public class MultilingualTranslationOfflineImpl implements SpeechRecognizer {

    private static final Logger LOG = LoggerFactoryImpl.getLogger(MultilingualTranslationOfflineImpl.class);
    /**
     * Set true by onStarted and onUpdated, and false by cancel, stop, close and onError.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * Transitions: start moves 0 to 1, onInited sets 2, onError moves 1 back to 0, and close
     * resets to 0 from any state.
     */
    private final AtomicInteger initState = new AtomicInteger(0);
    private MultilingualTranslationImpl multilingualTranslationOffline;
    /**
     * Replaced on every start. Callbacks read this field rather than the listener captured at
     * init, so events go to the latest caller.
     */
    private volatile EventListener<SpeechRecognizerResult> currentListener;
    /**
     * These bundles are reused across starts: each start overwrites its keys, but a key that is
     * not rewritten, such as pkgName, keeps its earlier value.
     */
    private Bundle initParamsBundle = new Bundle();
    private Bundle startParamsBundle = new Bundle();
    private Bundle writeParamsBundle = new Bundle();
    private Bundle otherParamsBundle = new Bundle();

    /**
     * MultilingualTranslationOfflineImpl
     *
     * @param requestParams RequestParams
     */
    public MultilingualTranslationOfflineImpl(RequestParams requestParams) {
        // If VoiceKitContext has no context yet, the engine stays null and start tries to create
        // it again.
        Context appContext =
            VoiceKitContext.getInstance().getContext();
        if (appContext != null) {
            multilingualTranslationOffline = new MultilingualTranslationImpl(appContext);
        } else {
            LOG.warn("context is null, maybe not init");
        }
    }

    /**
     * start
     *
     * @param speechRecognizeRequest SpeechRecognizeRequest
     * @param execEventListener      EventListener<SpeechRecognizerResult>
     */
    @Override
    public void start(SpeechRecognizerRequest speechRecognizeRequest,
        EventListener<SpeechRecognizerResult> execEventListener) {
        LOG.info("asr start");
        // A null listener returns silently because there is nowhere to report to; a null request
        // is reported with code 4.
        if (execEventListener == null) {
            LOG.error("EventListener is null");
            return;
        }
        if (speechRecognizeRequest == null) {
            LOG.error("speechRecognizeRequest is null");
            execEventListener.onError(4,
                "speechRecognizeRequest is null");
            return;
        }
        if (multilingualTranslationOffline == null) {
            Context appContext =
                VoiceKitContext.getInstance().getContext();
            if (appContext == null) {
                execEventListener.onError(4,
                    "context is null");
                return;
            }
            multilingualTranslationOffline = new MultilingualTranslationImpl(appContext);
        }
        // The listener and bundles are updated before the state switch, so in the waiting case the
        // pending onInited still starts with this call's parameters, since it holds the same
        // startParamsBundle object.
        currentListener = execEventListener;
        toRecognizeParamsBundle(speechRecognizeRequest);
        // 0: not initialized, 1: initializing, 2: initialized
        switch (initState.get()) {
            // State is set to 1 before initEngine, so another start made during initialization
            // falls into the default branch instead of initializing twice.
            case 0:
                initState.set(1);
                multilingualTranslationOffline.initEngine(initParamsBundle,
                    getMultilingualTranslationListener(startParamsBundle, execEventListener));
                break;
            case 2:
                // The engine is already initialized, so it starts at once with the freshly filled
                // start parameters.
                multilingualTranslationOffline.startEngine(startParamsBundle);
                break;
            default:
                // Initialization is in progress; onInited will start the engine with the current
                // contents of startParamsBundle.
                LOG.info("waiting init");
                break;
        }
    }

    /**
     * update
     *
     * @param bundle Bundle
     */
    @Override
    public void update(Bundle bundle) {
        LOG.info("update");
        if (bundle == null) {
            LOG.error("params is null, not update");
            return;
        }
        // A missing or empty businessId (getString returns the "" default) is filled from the init
        // parameters; this writes into the caller's bundle.
        if ("".equals(bundle.getString("businessId", ""))) {
            bundle.putString("businessId", initParamsBundle.getString("businessId", ""));
        }
        // Does nothing if the engine has not been created or was dropped by close.
        getSpeechRecognizer().ifPresent(speechRecognizer -> speechRecognizer.updateEngine(bundle));
    }

    private MultilingualTranslationListener getMultilingualTranslationListener(
        Bundle startParams, EventListener<SpeechRecognizerResult> execEventListener) {
        return new MultilingualTranslationListener() {
            @Override
            public void onInited() {
                LOG.info("onInited");
                // State 2 is set before starting, so start calls made from now on start the engine
                // directly.
                initState.set(2);
                if (startParams != null) {
                    getSpeechRecognizer()
                        .ifPresent(multilingualTranslationImpl ->
                            multilingualTranslationImpl.startEngine(startParams));
                }
            }
            
            @Override
            public void onStarted() {
                LOG.debug("onStarted");
                isRunning.set(true);
                SpeechRecognizerResult speechRecognizeResult =
                    new SpeechRecognizerResult();
                speechRecognizeResult.setCode("0");
                speechRecognizeResult.setMessage("Connect Success");
                // A successful start is reported as an event with code "0", not through a separate
                // callback.
                currentListener.onEvent(speechRecognizeResult);
            }

            @Override
            public void onUpdated() {
                LOG.debug("onUpdated");
                isRunning.set(true);
                onUpdatedStatus();
            }

            /**
             * 返回状态
             */
            private void onUpdatedStatus() {
                SpeechRecognizerResult speechRecognizeResult =
                    new SpeechRecognizerResult();
                speechRecognizeResult.setCode("0");
                speechRecognizeResult.setMessage("Update Success");
                currentListener.onEvent(speechRecognizeResult);
            }

            @Override
            public void onLanguageIdentification(String lid, int resultCode) {
                LOG.debug("onLanguageIdentification");
                SpeechRecognizerResult speechRecognizeResult =
                    new SpeechRecognizerResult();
                speechRecognizeResult.setCode("0");
                // The identified language is passed as the result text with type "lid".
                speechRecognizeResult.setResultType("lid");
                speechRecognizeResult.setText(lid);
                currentListener.onEvent(speechRecognizeResult);

            }

            @Override
            public void onBeginningOfSpeech(int errorCode, int beginTime) {
                LOG.info("onBeginningOfSpeech");
            }

            @Override
            public void onEndofSpeech(int errorCode, int endTime) {
                LOG.info("onEndofSpeech");
            }

            @Override
            public void onAsrResult(Result result) {
                LOG.info("onAsrResult");
                SpeechRecognizerResult speechRecognizeResult =
                    new SpeechRecognizerResult();
                // The engine's error code is passed through as a string on both partial and final
                // results.
                speechRecognizeResult.setCode(String.valueOf(result.getErrorCode()));

                // Only final recognition results carry offset, duration and lid; partial ones
                // carry just text and message.
                if (result.getIsAsrEnd()) {
                    speechRecognizeResult.setResultType("asr_final");
                    int asrBegin = result.getOffset();
                    int asrEnd = result.getDuration();
                    speechRecognizeResult.setOffset(asrBegin);
                    speechRecognizeResult.setDuration(asrEnd);
                    speechRecognizeResult.setLid(result.getLid());
                } else {
                    speechRecognizeResult.setResultType("asr_partial");
                }
                speechRecognizeResult.setMessage(result.getMsg());
                speechRecognizeResult.setText(result.getAsrResult());
                currentListener.onEvent(speechRecognizeResult);
            }

            @Override
            public void onAstResult(Result result) {
                LOG.info("onAstResult");
                SpeechRecognizerResult speechRecognizeResult =
                    new SpeechRecognizerResult();
                speechRecognizeResult.setCode(String.valueOf(result.getErrorCode()));

                // Translation results carry only code, type, message and text, with no timing
                // fields.
                if (result.getIsAstEnd()) {
                    speechRecognizeResult.setResultType("ast_final");
                } else {
                    speechRecognizeResult.setResultType("ast_partial");
                }
                speechRecognizeResult.setMessage(result.getMsg());
                speechRecognizeResult.setText(result.getAstResult());
                currentListener.onEvent(speechRecognizeResult);
            }

            @Override
            public void onStop() {
                LOG.info("onStop");
            }

            @Override
            public void onCancel() {
                LOG.info("onCancel");
            }

            @Override
            public void onError(int error, String description) {
                LOG.error("onFailure");
                // The reported text uses the fixed code 2 and the engine's description. Example:
                // description "timeout" gives "error code: 2 , timeout".
                String writeResult = String.format(
                    Locale.ROOT,
                    "error code: %s , %s",
                    Integer.valueOf(2),
                    description);
                // The compare-and-set applies only during initialization: an error there returns
                // the state to 0 so the next start calls initEngine again, while an error after
                // init leaves the state at 2.
                initState.compareAndSet(1, 0);
                currentListener.onError(2, writeResult);
                isRunning.set(false);
            }
        };
    }

    /**
     * write
     *
     * @param audio byte[]
     */
    @Override
    public void write(byte[] audio) {
        LOG.debug("MultilingualTranslationOfflineImpl use this with default params");
        // Uses the write parameters from the most recent start; before any start the bundle is
        // empty.
        write(writeParamsBundle, audio);
    }

    /**
     * write
     *
     * @param paramBundle Bundle
     * @param audio byte[]
     */
    public void write(Bundle paramBundle, byte[] audio) {
        LOG.debug("write with params");
        // Null audio is dropped, and so is any audio written while no engine exists.
        if (audio == null) {
            LOG.error("writePcm bytes is null");
            return;
        }
        getSpeechRecognizer()
            .ifPresent(multilingualTranslationImpl -> multilingualTranslationImpl
                .writeAudio(paramBundle, audio));
    }

    /**
     * cancel
     */
    @Override
    public void cancel() {
        LOG.info("cancel Recognize");
        isRunning.set(false);
        // Cancel, stop and close all pass otherParamsBundle, which holds only the businessId from
        // the last start.
        getSpeechRecognizer().ifPresent(speechRecognizer -> speechRecognizer.cancelEngine(otherParamsBundle));
    }

    /**
     * stop
     */
    @Override
    public void stop() {
        LOG.info("stop Recognize");
        isRunning.set(false);
        getSpeechRecognizer().ifPresent(speechRecognizer -> speechRecognizer.stopEngine(otherParamsBundle));
    }

    /**
     * close
     */
    @Override
    public void close() {
        LOG.info("close action");
        isRunning.set(false);
        getSpeechRecognizer().ifPresent(speechRecognizer -> speechRecognizer.destroyEngine(otherParamsBundle));
        // The reference is cleared and the state reset, so the next start constructs a new engine
        // and goes through initEngine again.
        multilingualTranslationOffline = null;
        initState.set(0);
    }

    /**
     * isRunning
     *
     * @return Boolean
     */
    @Override
    public boolean isRunning() {
        return isRunning.get();
    }

    private void toRecognizeParamsBundle(SpeechRecognizerRequest speechRecognizeRequest) {
        // 获取包名
        Context context = VoiceKitContext.getInstance().getContext();
        // pkgName is written only for a non-empty name; otherwise any value from an earlier start
        // remains.
        String packageName = AppUtil.getCurrentPkgName(context);
        if (!"".equals(packageName) && packageName != null) {
            initParamsBundle.putString("pkgName", packageName);
        }

        // engineType and businessId go into both the init and start bundles, so each engine call
        // receives them.
        initParamsBundle.putString("engineType", speechRecognizeRequest.getEngineType());
        initParamsBundle.putString("businessId", speechRecognizeRequest.getBusinessId());
        LOG.info("initParamsBundle:" + initParamsBundle.toString());

        startParamsBundle.putString("audioLink", speechRecognizeRequest.getAudioLink());
        startParamsBundle.putString("updateType", speechRecognizeRequest.getUpdateType());
        startParamsBundle.putString("engineType", speechRecognizeRequest.getEngineType());
        startParamsBundle.putInt("translateMode", speechRecognizeRequest.getTranslateMode());
        startParamsBundle.putString("localLanguage", speechRecognizeRequest.getLocalLanguage());
        startParamsBundle.putString("remoteLanguage", speechRecognizeRequest.getRemoteLanguage());
        startParamsBundle.putString("businessId", speechRecognizeRequest.getBusinessId());
        LOG.info("startParamsBundle:" + startParamsBundle.toString());

        otherParamsBundle.putString("businessId", speechRecognizeRequest.getBusinessId());
        LOG.info("otherParamsBundle:" + otherParamsBundle.toString());

        writeParamsBundle.putString("businessId", speechRecognizeRequest.getBusinessId());
        // isNearEnd appears only in the write parameters used by the one-argument write.
        writeParamsBundle.putBoolean("isNearEnd", speechRecognizeRequest.isNearEnd());
        LOG.info("writeParamsBundle:" + writeParamsBundle.toString());
    }

    private Optional<MultilingualTranslationImpl> getSpeechRecognizer() {
        return Optional.ofNullable(multilingualTranslationOffline);
    }

}
