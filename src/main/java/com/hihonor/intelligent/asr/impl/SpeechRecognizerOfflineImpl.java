/*
 * Adapts the request-and-listener recognizer API onto an on-device SpeechRecognizerImpl engine.
 * start turns each request into a string parameter map and records it and the listener as the most
 * recent ones, then uses initState to choose between initializing the engine and starting
 * recognition directly. The engine listener turns callbacks into SpeechRecognizerResult events for
 * whichever listener the latest start supplied. write, cancel, stop and close pass
 * serviceIdentificationCode, the businessId of the latest request, to the engine. close destroys
 * the engine and resets the state, so the next start builds and initializes a new one.
 */
package com.hihonor.intelligent.asr.impl;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.terminal.AppUtil;
import com.hihonor.intelligent.asr.interfaces.SpeechRecognizer;
import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.http.RequestParams;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.logger.Logger;
import com.hihonor.intelligent.logger.LoggerFactoryImpl;
import com.hihonor.intelligent.voicekit.VoiceKitContext;
import com.hihonor.intelligent.voicesdk.adapter.voice.asr.SpeechRecognizerImpl;
import com.hihonor.intelligent.voicesdk.adapter.voice.asr.SpeechRecognizerListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * SpeechRecognizerOfflineImpl
 */
public class SpeechRecognizerOfflineImpl implements SpeechRecognizer {
    private static final Logger LOG = LoggerFactoryImpl.getLogger(SpeechRecognizerOfflineImpl.class);

    /**
     * True from the engine's onStart until onResult, onError, cancel, stop or close clears it.
     */
    private final AtomicBoolean isRunning = new AtomicBoolean(false);
    /**
     * 0 means not initialized, 1 means init was requested and onInited has not arrived yet, and 2
     * means initialized, so start can call startRecognize directly.
     */
    private final AtomicInteger initState = new AtomicInteger(0);

    /**
     * Null if the context was missing at construction or after close; start creates it again when
     * needed.
     */
    private SpeechRecognizerImpl speechRecognizerOffline;
    /**
     * Set by toRecognizeParamsMap from the request's businessId, so it always names the most
     * recent start's request.
     */
    private String serviceIdentificationCode;
    /**
     * Listener of the most recent start; engine callbacks are reported here.
     */
    private volatile EventListener<SpeechRecognizerResult> currentListener;
    /**
     * Params of the most recent start, used by onInited to begin recognition.
     */
    private volatile Map<String, String> pendingParams;

    /**
     * SpeechRecognizerOfflineImpl
     *
     * @param requestParams 请求信息
     */
    public SpeechRecognizerOfflineImpl(RequestParams requestParams) {
        Context context = VoiceKitContext.getInstance().getContext();
        // Without a context the engine is not built here; start retries creation and reports error
        // 4 if the context is still missing.
        if (context != null) {
            speechRecognizerOffline = new SpeechRecognizerImpl(context);
        } else {
            LOG.warn("context is null, maybe not init");
        }
    }

    @Override
    public void start(SpeechRecognizerRequest request, EventListener<SpeechRecognizerResult> eventListener) {
        LOG.info("asr start");
        // With no listener there is nowhere to report a failure, so the call only logs and
        // returns.
        if (eventListener == null) {
            LOG.error("EventListener is null");
            return;
        }
        if (request == null) {
            LOG.error("speechRecognizeRequest is null");
            eventListener.onError(4, "speechRecognizeRequest is null");
            return;
        }
        // Builds the engine lazily when the constructor could not or close discarded it.
        if (speechRecognizerOffline == null) {
            Context context = VoiceKitContext.getInstance().getContext();
            if (context == null) {
                eventListener.onError(4, "context is null");
                return;
            }
            speechRecognizerOffline = new SpeechRecognizerImpl(context);
        }
        // Called before the state check, so every start replaces serviceIdentificationCode.
        Map<String, String> recognizeParams = toRecognizeParamsMap(request);
        currentListener = eventListener;
        pendingParams = recognizeParams;
        // In state 1 the request is kept and started by onInited. Callbacks go to the listener of
        // the most recent start.
        int state = initState.get();
        // Example: a first start sees 0, sets 1 and calls init; a second start before onInited
        // sees 1 and only replaces pendingParams; a start after onInited sees 2 and starts at
        // once.
        if (state == 0) {
            initState.set(1);
            speechRecognizerOffline.init(recognizeParams, getSpeechRecognizerListener(recognizeParams, eventListener));
        } else if (state == 2) {
            speechRecognizerOffline.startRecognize(recognizeParams);
        } else {
            LOG.info("waiting init");
        }
    }

    /**
     * The returned callbacks read currentListener and pendingParams at call time rather than
     * captured values, so a later start redirects results without a new init.
     */
    private SpeechRecognizerListener getSpeechRecognizerListener(Map<String, String> recognizeParams,
            EventListener<SpeechRecognizerResult> eventListener) {
        return new SpeechRecognizerListener() {
            @Override
            public void onInited() {
                LOG.info("onInited");
                // State 2 is set before recognition begins, so any start from now on calls
                // startRecognize itself instead of waiting.
                initState.set(2);
                // Recognition starts with the params of the most recent start.
                Map<String, String> params = pendingParams;
                if (params != null) {
                    getSpeechRecognizer().ifPresent(it -> it.startRecognize(params));
                }
            }

            @Override
            public void onStart() {
                LOG.debug("onStart");
                isRunning.set(true);
                // Code "0" with "Connect Success" tells the caller that the engine has begun
                // recognizing.
                ExecuteResult executeResult = new SpeechRecognizerResult();
                executeResult.setCode("0");
                executeResult.setMessage("Connect Success");
                currentListener.onEvent(executeResult);
            }

            @Override
            public void onSpeechStart() {
                LOG.info("onSpeechStart");
            }

            @Override
            public void onRmsChanged(com.hihonor.intelligent.voicesdk.adapter.voice.asr.SpeechRecognizerResult result) {
                LOG.debug("onRmsChanged");
            }

            @Override
            public void onSpeechEnd() {
                LOG.info("onSpeechEnd");
            }

            @Override
            public void onSpeechEndWithParam(Bundle params) {
                LOG.info("onSpeechEndWithParam");
            }

            @Override
            public void onPartialResult(com.hihonor.intelligent.voicesdk.adapter.voice.asr.SpeechRecognizerResult
                    recognizeResult) {
                LOG.debug("onPartialResult");
                SpeechRecognizerResult result = new SpeechRecognizerResult();
                // The engine's error code becomes the string code, and the result type "partial"
                // separates interim text from the "final" text sent by onResult.
                result.setCode(String.valueOf(recognizeResult.getErrorCode()));
                result.setResultType("partial");
                result.setText(recognizeResult.getPartialResult());
                currentListener.onEvent(result);
            }

            @Override
            public void onResult(com.hihonor.intelligent.voicesdk.adapter.voice.asr.SpeechRecognizerResult
                    recognizeResult) {
                LOG.info("onResult");
                SpeechRecognizerResult result = new SpeechRecognizerResult();
                result.setCode(String.valueOf(recognizeResult.getErrorCode()));
                result.setResultType("final");
                result.setText(recognizeResult.getFinalResult());
                currentListener.onEvent(result);
                // Cleared only after the final event is delivered, so a listener that checks
                // isRunning inside onEvent still sees true.
                isRunning.set(false);
            }

            @Override
            public void onError(int error, String errorMessage) {
                LOG.error("onFailure");
                Locale locale = Locale.ROOT;
                String errorText =  "error code: %s , %s";
                // Example: an engine message "timeout" becomes "error code: 2 , timeout", and the
                // listener gets code 2 with that text.
                String formatErrorMessage = String.format(locale, errorText, 2, errorMessage);
                // Only a failure during init (state 1) goes back to 0, so the next start calls
                // init again; an error after onInited keeps state 2.
                initState.compareAndSet(1, 0);
                currentListener.onError(2, formatErrorMessage);
                isRunning.set(false);
            }
        };
    }

    @Override
    public void write(byte[] bytes) {
        LOG.debug("write");
        // A null buffer is dropped with a log only; the listener gets no error.
        if (bytes == null) {
            LOG.error("writePcm bytes is null");
            return;
        }
        // Sends the whole array from offset 0, tagged with the latest request's code; nothing
        // happens when the engine is null.
        getSpeechRecognizer().ifPresent(asr -> asr.writeAudioWithIdentification(bytes, 0, bytes.length, serviceIdentificationCode));
    }

    @Override
    public void cancel() {
        LOG.info("cancel Recognize");
        isRunning.set(false);
        // Clears isRunning at once instead of waiting for an engine callback.
        getSpeechRecognizer().ifPresent(asr -> asr.cancelRecognizeWithIdentification(serviceIdentificationCode));
    }

    @Override
    public void stop() {
        LOG.info("stop Recognize");
        isRunning.set(false);
        // Unlike cancel, this asks the engine to end the audio and finish recognition; isRunning
        // is cleared right away.
        getSpeechRecognizer().ifPresent(asr -> asr.stopRecognizeWithIdentification(serviceIdentificationCode));
    }

    @Override
    public void close() {
        LOG.info("close action");
        isRunning.set(false);
        getSpeechRecognizer().ifPresent(asr -> asr.destroyWithIdentification(serviceIdentificationCode));
        // The engine is dropped and the state is set to 0 after destroy, so the next start creates
        // a new engine and calls init again.
        speechRecognizerOffline = null;
        initState.set(0);
    }

    @Override
    public boolean isRunning() {
        return isRunning.get();
    }

    @Override
    public void update(Bundle params) {
        // Accepts the bundle and does nothing with it.
        LOG.info("update params not implement");
    }

    /**
     * Lets write, cancel, stop and close skip the engine call when the engine is null.
     */
    private Optional<SpeechRecognizerImpl> getSpeechRecognizer() {
        return Optional.ofNullable(speechRecognizerOffline);
    }

    /**
     * Example: a request with speechDuration null or "", businessId "b1" and isClosePostProcess
     * false gives speechDuration "long", businessId and serviceIdentificationCode both "b1", and
     * isClosePostProcess "false", plus the current package name.
     */
    private Map<String, String> toRecognizeParamsMap(SpeechRecognizerRequest request) {
        Map<String, String> params = new HashMap<>();
        params.put("pkgName", AppUtil.getCurrentPkgName(VoiceKitContext.getInstance().getContext()));
        if (TextUtils.isEmpty(request.getSpeechDuration())) {
            params.put("speechDuration", "long");
        } else {
            params.put("speechDuration", request.getSpeechDuration());
        }
        params.put("businessId", request.getBusinessId());
        // This side effect sets the code that write, cancel, stop and close use, even when start
        // then only waits for init.
        serviceIdentificationCode = request.getBusinessId();
        params.put("serviceIdentificationCode", serviceIdentificationCode);
        params.put("isClosePostProcess", request.isClosePostProcess() ? "true" : "false");
        return params;
    }

}
