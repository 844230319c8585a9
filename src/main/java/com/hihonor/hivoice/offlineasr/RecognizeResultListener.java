/*
 * Delivers the final text result or error of one recognition request to OfflineRecognizerManager
 * on the main thread. Afterwards it moves the request's recognizer from the pool's busy queue to
 * its idle queue so TextRecognizerPool.acquireRecognizer can reuse it. Engine, request and
 * recognizer are fixed at construction, so each listener serves a single request.
 */
package com.hihonor.hivoice.offlineasr;

import android.text.TextUtils;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.offlineasr.utils.AppExecutors;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.intelligent.asr.result.SpeechOfflineRecognizerResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.SpeechOfflineRecognizer;

/**
 * Receives the recognition result of a request and returns the recognizer to the pool afterwards.
 */
public class RecognizeResultListener  implements EventListener<SpeechOfflineRecognizerResult> {
    /**
     * Same tag as RecognizeEngine, so both classes' log lines group together.
     */
    private static final String TAG = "RecognizeEngine";

    public final RecognizeEngine engine;
    public final RecognizeRequest request;
    public final SpeechOfflineRecognizer recognizer;

    public RecognizeResultListener(RecognizeEngine engine, RecognizeRequest request,
        SpeechOfflineRecognizer recognizer) {
        this.engine = engine;
        this.request = request;
        this.recognizer = recognizer;
    }

    @Override
    public void onEvent(SpeechOfflineRecognizerResult event) {
        // A null result returns early without posting anything or returning the recognizer to the
        // pool.
        if (event == null) {
            RecognizeEngine.logRequestEvent(engine,request, "getResult onEvent, null result!");
            return;
        }
        engine.logRequestStatus(request, "getResult onEvent, message = " +
            event.getMessage() + "," + StringUtils.toLogString(event.getText()));

        // A canceled request also returns early, leaving the recognizer in the busy queue.
        if (request.isCanceled()) {
            RecognizeEngine.logCancelRequest(engine,request);
            return;
        }
        String jsonString = event.getText();
        // An empty or "[]" text is only logged; it is still delivered as the result below.
        if (TextUtils.isEmpty(jsonString) || jsonString.equals("[]")) {
            LogUtils.logWarn(TAG, "text jsonString is null");
        }

        RecognizeEvent offlineEvent = new RecognizeEvent(request.getVoiceId(),
            request.getRequestType(), request.getTaskId(), request.getGroupVoiceId());
        offlineEvent.setEventCode(RecognizeEvent.TASK_END_TEXT_RESULT_EVENT);
        offlineEvent.setRecognizeText(jsonString);

        AppExecutors.MainThreadExecutor.INSTANCE.execute(
            () -> OfflineRecognizerManager.getInstance().onRecognizeEvent( offlineEvent));
        RecognizeEngine.TextRecognizerPool pool = engine.textRecognizerPool;
        // The move happens only if remove finds the recognizer, so a repeated callback cannot put
        // it in the idle queue twice.
        if (recognizer != null && pool.busyRecognizers.remove(recognizer)) {
            pool.idleRecognizers.offer(recognizer);
        }
    }

    @Override
    public void onError(int errorCode, String message) {
        RecognizeEngine.logRequestEvent(engine, request, "getResult error. code = " + errorCode
            + ", message = " + message);
        RecognizeError recognizeError = new RecognizeError(errorCode, request.getVoiceId(),
            request.getRequestType(), request.getTaskId(),request.getGroupVoiceId());

        // The 180 s check runs on the main thread, but the recognizer is returned to the pool
        // right away even when the error ends up suppressed.
        AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> {
            // These errors are only reported once the query has been running for more than 180 seconds.
            if (errorCode == 18
                || errorCode == 20003
                || errorCode == 20004) {
                long startQueryTextTime = request.getStartQueryTextTime();
                // With the query started at time t, an error at t+120 s gives 120000 ≤ 180000 and
                // is dropped; one at t+200 s is reported with code 11108.
                if (System.currentTimeMillis() - startQueryTextTime <= 180000L) {
                    return;
                }
                recognizeError.setErrorCode(11108);
            }
            OfflineRecognizerManager.getInstance().onRecognizeError(recognizeError);
        });
        RecognizeEngine.TextRecognizerPool pool = engine.textRecognizerPool;
        if (recognizer != null && pool.busyRecognizers.remove(recognizer)) {
            pool.idleRecognizers.offer(recognizer);
        }
    }
}
