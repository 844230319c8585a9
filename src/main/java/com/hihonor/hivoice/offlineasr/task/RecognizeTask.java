/*
 * Runs one offline recognition request as a Runnable and reports its outcome through
 * callback.onResultCode. run() branches on taskType: type 1 goes through runOnEngine, which asks
 * the RecognizeEngine singleton for an offline recognizer and then starts it on the request's
 * audio file in startRecognizer, while type 2 takes a recognizer from the engine's text recognizer
 * pool and only applies recognizerCheck to it. On the type 1 path a failed recognizer creation or
 * a missing conversation id is retried on the task's Timer after RETRY_INTERVAL_MS until the third
 * failure, when that failure's code is reported. cancel() only sets flags that each step checks
 * before going on.
 */
package com.hihonor.hivoice.offlineasr.task;

import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.audio.entity.AudioInfo;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.offlineasr.RecognizeEngine;
import com.hihonor.hivoice.offlineasr.callback.CallbackResult;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.bean.Endpoint;
import com.hihonor.intelligent.entity.SpeechOfflineRecognizerReq;
import com.hihonor.intelligent.interfaces.SpeechOfflineRecognizer;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

/**
 * RecognizeTask
 */
public class RecognizeTask implements Runnable {
    /**
     * TimeUnit turns 3 seconds into 3000 ms, the delay before each retry.
     */
    public static final long RETRY_INTERVAL_MS = TimeUnit.SECONDS.toMillis(3L);
    private static final String TAG = "RecognizeTask";
    /**
     * Codes sent to the callback: 0 for success and 2 for cancellation, while 101 is used inline
     * when recognizerCheck rejects a recognizer.
     */
    private static final int RESULT_CODE_SUCC = 0;
    private static final int RESULT_CODE_CANCELED = 2;
    @NonNull
    public RecognizeRequest request;
    /**
     * One named Timer per task; its single background thread runs the scheduled retries rather
     * than the caller's thread.
     */
    public final Timer timer = new Timer("RecognizeTask");
    public CallbackCode callback;
    /**
     * Both paths call apply on it without a null check, so it must be set before the task runs.
     */
    public Function<SpeechOfflineRecognizer, Boolean> recognizerCheck;
    /**
     * Incremented by both retry branches in startRecognizer and never reset, so creation failures
     * and missing conversation ids count toward the same limit of three.
     */
    public int retryCount = 0;

    /**
     * 1 selects full recognition through runOnEngine and 2 selects the pool check; any other value
     * only logs an error and reports nothing to the callback.
     */
    public int taskType = 1;
    public int resultCode;

    /**
     * Checked at the start of run() and at the top of each engine or pool callback, so a cancel
     * takes effect at the next of those points.
     */
    public boolean canceled;

    public RecognizeTask(@NonNull RecognizeRequest request) {
        this.request = request;
    }

    /**
     * Receives the engine's creation result; on success it builds the request from the audio file
     * and config and starts the recognizer, handing the result to conversationCallback.
     */
    private void startRecognizer(int resultCode, SpeechOfflineRecognizer speechOfflineRecognizer) {
        if (canceled) {
            onCanceled();
            return;
        }
        // Example: the first failure makes retryCount 1 and schedules runOnEngine in 3000 ms, the
        // second makes it 2 and schedules again, and the third makes it 3, so that attempt's
        // resultCode goes to the callback instead.
        if (resultCode != 0 || speechOfflineRecognizer == null) {
            if (++retryCount < 3) {
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        runOnEngine();
                    }
                }, RETRY_INTERVAL_MS);
            } else if (callback != null) {
                callback.onResultCode(resultCode);
            }
            return;
        }
        RecognizeEngine engine = RecognizeEngine.SingletonHolder.INSTANCE;
        // Called with an action code and a conversation id once the recognizer reports back, and
        // directly with -1 and null when audio info is missing.
        CallbackResult<String> conversationCallback =
                (actionCode, conversationId) -> {
                    if (canceled) {
                        onCanceled();
                        return;
                    }
                    // A failure redoes the whole recognizer creation through runOnEngine, not just
                    // the start call, so the missing audio info case below is also retried up to
                    // the shared limit before -1 is reported.
                    if (conversationId == null || actionCode != 0) {
                        LogUtils.logWarn(TAG, "conversationId gotten by speechRecognizer is null.");
                        if (++retryCount < 3) {
                            timer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    runOnEngine();
                                }
                            }, RETRY_INTERVAL_MS);
                        } else if (callback != null) {
                            callback.onResultCode(actionCode);
                        }
                        return;
                    }
                    // The id is stored on the request before the check, so it is kept even when
                    // recognizerCheck rejects the recognizer and 101 is reported.
                    request.setConversationId(conversationId);
                    this.resultCode = recognizerCheck.apply(speechOfflineRecognizer) ? RESULT_CODE_SUCC : 101;
                    if (callback != null) {
                        callback.onResultCode(this.resultCode);
                    }
                };

        SpeechOfflineRecognizerReq recognizerReq = new SpeechOfflineRecognizerReq();
        // The request's file path is used both as the audio URI and for the size sent in the
        // format.
        File audioFile = new File(request.getFilePath());
        recognizerReq.setAudioUri(Uri.fromFile(audioFile));
        SpeechRecognizerRequest.AudioFormatBean audioFormatBean = new SpeechRecognizerRequest.AudioFormatBean();
        AudioInfo audioInfo = request.getAudioInfo();
        LogUtils.logInfo("RecognizeEngine", "startRecognizer, audioInfo:" + audioInfo);
        if (audioInfo == null) {
            LogUtils.logError("RecognizeEngine", "startRecognizer get audio info failed");
            conversationCallback.onResult(-1, null);
            return;
        }
        // fall back to 32 when the audio info carries no bit depth
        audioFormatBean.setBitRate(audioInfo.getBitsPerSample() == 0 ? 32 : audioInfo.getBitsPerSample());
        // File.length() is 0 for a missing file, and the cast to int wraps for sizes above
        // Integer.MAX_VALUE bytes.
        audioFormatBean.setAudioSize((int) audioFile.length());
        audioFormatBean.setAudioLength(audioInfo.getDuration());
        audioFormatBean.setChannel(audioInfo.getChannelCount());
        audioFormatBean.setSampleRate(audioInfo.getSampleRate());
        audioFormatBean.setFormat(request.getFileFormat());
        LogUtils.logInfo("RecognizeEngine",
                "audioFormatBean:" + audioFormatBean.getFormat() + "," + request.getLanguage());
        recognizerReq.setAudioFormat(audioFormatBean);
        recognizerReq.setLanguage(request.getLanguage());
        // These options are read from the engine's shared recognizerConfig when this start runs,
        // not when the task was created.
        recognizerReq.setOpenCts(engine.recognizerConfig.isOpenCts());
        recognizerReq.setOpenWordOffset(engine.recognizerConfig.isOpenWordOffset());
        recognizerReq.setAllowSaveData(engine.recognizerConfig.isAllowSaveData());
        recognizerReq.setEndpoint(new Endpoint());
        Bundle bundle = new Bundle();
        // The listener is an inner class of the engine instance, so it is created through
        // engine.new and wraps conversationCallback.
        RecognizeEngine.RecognizerListener listener = engine.new RecognizerListener(conversationCallback);
        // The business tag is passed in the Bundle beside the request rather than inside it.
        bundle.putString("businessTag", HnAIAgent.getInstance().getBusinessTag(ContextUtils.appContext));
        speechOfflineRecognizer.start(recognizerReq, bundle, listener);
    }

    /**
     * Only flags the task and its request; no call is made to a recognizer that has already
     * started.
     */
    public void cancel() {
        canceled = true;
        request.setCanceled(true);
    }

    @Override
    public void run() {
        LogUtils.logWarn(TAG, "task.run(), taskType = " + taskType);
        // A task cancelled before it runs reports code 2 at once, just as onCanceled does.
        if (canceled) {
            LogUtils.logWarn(TAG, "task.run(), task canceled.");
            if (callback != null) {
                callback.onResultCode(RESULT_CODE_CANCELED);
            }
            return;
        }
        switch (taskType) {
            case 1:
                runOnEngine();
                break;
            case 2:
                // The pool's incoming resultCode is replaced by the check result, and this path
                // never retries.
                RecognizeEngine.SingletonHolder.INSTANCE.textRecognizerPool
                        .acquireRecognizer(
                                (resultCode, speechOfflineRecognizer) -> {
                                    if (canceled) {
                                        onCanceled();
                                        return;
                                    }
                                    resultCode =
                                            recognizerCheck.apply(speechOfflineRecognizer)
                                                    ? RESULT_CODE_SUCC
                                                    : 101;
                                    this.resultCode = resultCode;
                                    if (callback != null) {
                                        callback.onResultCode(resultCode);
                                    }
                                });
                break;
            default:
                LogUtils.logError(TAG, "unknown taskType.");
                break;
        }
    }

    /**
     * Entry point for the first attempt and for every timer retry; createOfflineRecognizer reports
     * back through startRecognizer with a result code and a recognizer.
     */
    public void runOnEngine() {
        try {
            // Exceptions from engine init are logged and handled like a failed init result.
            RecognizeEngine.SingletonHolder.INSTANCE.createOfflineRecognizer(this::startRecognizer);
        } catch (Exception e) {
            LogUtils.logError(TAG, "InterruptedException, " + e.getMessage());
            // Passing -1 and null sends the exception through the same retry counter, so repeated
            // exceptions also stop after the third failure.
            startRecognizer(-1, null);
        }
    }

    /**
     * Shared by every cancel check; it does nothing beyond logging when no callback is set.
     */
    public final void onCanceled() {
        LogUtils.logWarn(TAG, "task.run(), task canceled.");
        if (callback != null) {
            callback.onResultCode(RESULT_CODE_CANCELED);
        }
    }

    /**
     * Only holds a task reference in a public field.
     */
    public static class ExecutorBuilder {
        public RecognizeTask task;

        public ExecutorBuilder(RecognizeTask task) {
            this.task = task;
        }
    }
}
