/*
 * Runs offline speech recognition requests through the VoiceKit SDK, which must be initialized
 * before any recognizer is created. initRecognizer and TextRecognizerPool.acquireRecognizer both
 * do that through asynchronous callbacks. writeAudio checks the network, then streams the
 * request's audio file to a recognizer on the IO executor. Upload progress, completion and write
 * errors become RecognizeEvent or RecognizeError objects posted to OfflineRecognizerManager on the
 * main thread. The single-permit writeSemaphore and the recognizer pool are shared state;
 * RecognizeResultListener hands pooled recognizers back.
 */
package com.hihonor.hivoice.offlineasr;

import android.net.Uri;

import androidx.lifecycle.MutableLiveData;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.offlineasr.callback.CallbackResult;
import com.hihonor.hivoice.offlineasr.entity.OfflineAsrConfig;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.offlineasr.utils.AppExecutors;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.intelligent.asr.result.SpeechOfflineRecognizerTaskResult;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.entity.SpeechOfflineCommonResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.SpeechOfflineRecognizer;
import com.hihonor.intelligent.voicekit.VoiceKit;

import java.io.File;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.function.Consumer;

/**
 * Reached through SingletonHolder.INSTANCE, because the constructor is private.
 */
public class RecognizeEngine {

    private static final String TAG = "RecognizeEngine";

    public final ThreadPoolExecutor workerExecutor;

    /**
     * Set only after a successful VoiceKit init and never reset to false here; volatile so a flag
     * written in the SDK callback thread is seen by callers on other threads.
     */
    public volatile boolean initialized = false;
    /**
     * Returned by initRecognizer when already initialized, matching the success code 0 that
     * VoiceKit init reports.
     */
    public static final int initialCode = 0;

    // Concurrency flow control for multiple recognitionRequests.
    public final Semaphore writeSemaphore = new Semaphore(1);

    public OfflineAsrConfig recognizerConfig = new OfflineAsrConfig();

    /**
     * Caps creation of pooled recognizers at five.
     */
    public TextRecognizerPool textRecognizerPool = new TextRecognizerPool(5);

    /**
     * A simple pool of text recognizers: busy ones are in use, idle ones are ready for reuse.
     */
    public class TextRecognizerPool {
        /**
         * Checked against busy plus idle counts only when a new recognizer would be created.
         */
        public int maxSize;

        /**
         * Held only around the size check and creation in acquireRecognizer; moves between the
         * queues elsewhere do not take it.
         */
        public Lock poolLock;

        /**
         * A recognizer stays here from hand-out until RecognizeResultListener moves it to
         * idleRecognizers.
         */
        public BlockingQueue<SpeechOfflineRecognizer> busyRecognizers = new LinkedBlockingQueue<>();

        public BlockingQueue<SpeechOfflineRecognizer> idleRecognizers = new LinkedBlockingQueue<>();

        public TextRecognizerPool(int maxSize) {
            this.maxSize = maxSize;
            this.poolLock = new ReentrantLock();
        }

        /**
         * Prefers an idle recognizer, moving it to busy and answering code 0 at once; otherwise
         * initializes VoiceKit and creates one if the pool has room, answering asynchronously.
         * Every path calls the callback exactly once, with -1 and null on failure.
         */
        public void acquireRecognizer(CallbackResult<SpeechOfflineRecognizer> callback) {
            SpeechOfflineRecognizer recognizer = idleRecognizers.poll();
            if (recognizer != null && busyRecognizers.offer(recognizer)) {
                callback.onResult(0, recognizer);
                return;
            }
            // No idle recognizer: VoiceKit is initialized again before creating one, and the rest
            // runs in the SDK's init callback.
            VoiceKit.getInstance().init(ContextUtils.appContext, null, (initCode, message) -> {
                if (initCode == 0) {
                    poolLock.lock();
                    // Idle is empty here, so with five busy recognizers 5 < 5 fails and the caller
                    // gets -1; with four busy a fifth is created.
                    if (busyRecognizers.size() + idleRecognizers.size() < maxSize) {
                        LogUtils.logError(TAG, "create SpeechOffline TextRecognizer.");
                        SpeechOfflineRecognizer newRecognizer =
                            VoiceKit.getInstance().createSpeechOfflineRecognizer(null);
                        // The lock is dropped before the recognizer is queued, so the callback
                        // runs outside it.
                        poolLock.unlock();
                        if (newRecognizer != null && busyRecognizers.offer(newRecognizer)) {
                            callback.onResult(initCode, newRecognizer);
                            return;
                        }
                    } else {
                        LogUtils.logWarn(TAG, "TextRecognizer Pool is busy.");
                        poolLock.unlock();
                    }
                } else {
                    LogUtils.logError(TAG, message + ", in acquireTextRecognizer, triggered again later.");
                }
                // Reached when init fails, the pool is full, or creation yields null.
                callback.onResult(-1, null);
            });
        }
    }

    /**
     * Holder idiom: the JVM creates INSTANCE once, on first use of this class.
     */
    public static class SingletonHolder {
        public static final RecognizeEngine INSTANCE = new RecognizeEngine();

        private SingletonHolder() {}
    }

    private RecognizeEngine() {
        new MutableLiveData<>();
        // No core threads and 60 ms keep-alive; tasks queue up to 50, extra threads up to five
        // start only once the queue is full, and beyond that the submitting thread runs the task
        // itself.
        this.workerExecutor = new ThreadPoolExecutor(0, 5,
            60L, TimeUnit.MILLISECONDS,
            new LinkedBlockingQueue<>(50),
            new ThreadPoolExecutor.CallerRunsPolicy());
    }

    /**
     * Delivers a conversation id or a failure to a one-shot callback.
     */
    public class RecognizerListener implements EventListener<SpeechOfflineRecognizerTaskResult> {
        public CallbackResult<String> callback;

        public RecognizerListener(CallbackResult<String> callback) {
            this.callback = callback;
        }

        @Override
        public void onEvent(SpeechOfflineRecognizerTaskResult event) {
            LogUtils.logInfo(TAG, "RecognizerListener code = " + event.getCode() +
                ", message = " + event.getMessage() + "," + event.getConversationId());
            String conversationId = event.getConversationId();
            // Such events leave the callback pending, so a later event with an id can still
            // deliver it.
            if (conversationId == null) {
                LogUtils.logWarn(TAG, "conversation id is null. ignore...");
                return;
            }
            if (callback != null) {
                callback.onResult(0, conversationId);
                // Cleared so only the first id or error reaches the caller; later calls just log.
                callback = null;
            } else {
                LogUtils.logWarn(TAG, "callback is null in RecognizerListener.");
            }
        }

        @Override
        public void onError(ErrorInfo info) {
            // Falls back to the interface default; this listener's own error handling is in the
            // (int, String) overload.
            EventListener.super.onError(info);
        }

        @Override
        public void onError(int errorCode, String message) {
            LogUtils.logError(TAG, "RecognizerListener onError: " + message + ","+ errorCode);
            // The write permit is released whether or not the callback is still pending.
            writeSemaphore.release();
            if (callback != null) {
                callback.onResult(-1, null);
                callback = null;
            } else {
                LogUtils.logWarn(TAG, "callback is null in RecognizerListener.");
            }
        }
    }

    /**
     * Calls back synchronously with 0 when already initialized; otherwise once VoiceKit answers,
     * mapping any failure code to -1.
     */
    public final void initRecognizer(Consumer<Integer> callback) {
        if (initialized) {
            callback.accept(initialCode);
            return;
        }
        // Calls made before the first success completes each start their own init.
        VoiceKit.getInstance().init(ContextUtils.appContext, null, (initCode, message) -> {
            if (initCode == 0) {
                initialized = true;
                callback.accept(initCode);
            } else {
                LogUtils.logError(TAG, "Error occur in initRecognizer. message = " + message + ",code:"+initCode);
                callback.accept(-1);
            }
        });
    }

    public void createOfflineRecognizer(CallbackResult<SpeechOfflineRecognizer> callBack) {
        // Bypasses the pool, so a recognizer created here is counted in neither queue.
        initRecognizer(code -> {
            if (code == 0) {
                SpeechOfflineRecognizer recognizer =
                    VoiceKit.getInstance().createSpeechOfflineRecognizer(null);
                callBack.onResult(code, recognizer);
            } else {
                LogUtils.logError(TAG, "Error occur in initRecognizer. message = ");
                // No write will start after a failed init, so the permit is given back.
                writeSemaphore.release();

                callBack.onResult(-1, null);
            }
        });
    }

    /**
     * Writes the audio file of the request to the recognizer on the IO thread.
     *
     * @param request business layer speech objects
     * @param recognizer intelligent sdk recognizer
     * @return false if no network is available, otherwise true.
     */
    public boolean writeAudio(RecognizeRequest request, SpeechOfflineRecognizer recognizer) {
        logRequestStatus(request, "writeAudio");
        // Fails fast without network: the error event goes out and no IO task is queued.
        if (!NetWorkUtils.isActiveNetworkAvailable(ContextUtils.appContext)) {
            OfflineRecognizerManager.getInstance().sendErrorEvent(request, RecognizeError.ERROR_NET_WORK_UN_CONNECTED);
            LogUtils.logError(TAG,"NO network");
            return false;
        }

        Uri uri = Uri.fromFile(new File(request.getFilePath()));
        // The true result only means the write was scheduled; its outcome arrives later through
        // the listener below.
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> writeAudioInBackground(request, recognizer, uri));
        return true;
    }

    private void writeAudioInBackground(RecognizeRequest request, SpeechOfflineRecognizer recognizer, Uri uri) {
        logRequestStatus(request, "writeAudio in io thread");

        // A request canceled while queued is dropped before touching the recognizer.
        if (request.isCanceled()) {
            logCancelRequest(this, request);
            return;
        }
        recognizer.write(uri, new EventListener<ExecuteResult>() {
            @Override
            public void onEvent(ExecuteResult event) {
                // After cancellation the recognizer is closed on the main thread and no event is
                // posted.
                if (request.isCanceled()) {
                    LogUtils.logWarn(TAG, "writeAudio call closed!!");
                    AppExecutors.MainThreadExecutor.INSTANCE.execute(recognizer::close);
                    logCancelRequest(RecognizeEngine.this, request);
                    return;
                }
                RecognizeEvent recognizeEvent = new RecognizeEvent(request.getVoiceId(),
                    request.getRequestType(), request.getTaskId(), request.getGroupVoiceId());
                String code = event.getCode();
                // Any other code still posts an event, with no event code or percent set here.
                switch (code) {
                    case "20001": {
                        writeSemaphore.release();
                        logRequestStatus(request, "writeAudio finish writing.");
                        recognizeEvent.setEventCode(RecognizeEvent.TASK_END_UPLOAD_EVENT);
                        // Completion is reported as 1.00, i.e. 100%.
                        recognizeEvent.setUploadPercent(1.00D);
                        break;
                    }
                    case "20002": {
                        recognizeEvent.setEventCode(RecognizeEvent.TASK_UPLOADING_EVENT);
                        if (event instanceof SpeechOfflineCommonResult) {
                            SpeechOfflineCommonResult commonResult = (SpeechOfflineCommonResult) event;
                            // The SDK sends progress as a percent string, so "45" becomes 0.45; a
                            // non-numeric string makes parseDouble throw NumberFormatException.
                            recognizeEvent.setUploadPercent(
                                Double.parseDouble(commonResult.getData()) / 100.00);
                        } else {
                            recognizeEvent.setUploadPercent(0.00D);
                        }
                        break;
                    }
                    default:
                        break;
                }
                AppExecutors.MainThreadExecutor.INSTANCE.execute(
                    () -> OfflineRecognizerManager.getInstance().onRecognizeEvent(recognizeEvent));
            }

            @Override
            public void onError(int errorCode, String message) {
                logRequestEvent(RecognizeEngine.this, request,
                    "writeAudio failed,  code" + errorCode + ",message:" + message);
                // Canceled requests only log and keep the permit unreleased.
                if (request.isCanceled()) {
                    logCancelRequest(RecognizeEngine.this, request);
                    return;
                }

                // The permit is released so another write can go ahead, then
                // ERROR_RECOGNIZER_WRITE is reported on the main thread.
                writeSemaphore.release();
                AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> OfflineRecognizerManager.getInstance().onRecognizeError(
                    new RecognizeError(RecognizeError.ERROR_RECOGNIZER_WRITE, request.getVoiceId(),
                        request.getRequestType(), request.getTaskId(), request.getGroupVoiceId())));
            }
        });
    }

    public static void logRequestEvent(RecognizeEngine engine, RecognizeRequest request, String message) {
        // Logged at error level; a null request prints "null" instead of its log info.
        LogUtils.logError(TAG, message + (
            request == null ? "null" : ",request:" + request.getLogInfo()));
    }
    public final void logRequestStatus(RecognizeRequest request, String message) {
        LogUtils.logInfo(TAG, message + "," +(
            request == null ? "null" : ",request:" + request.getLogInfo()));
    }
    /**
     * Dereferences request, so it must not be null.
     */
    public static void logCancelRequest(RecognizeEngine engine, RecognizeRequest request) {
        LogUtils.logError(TAG, "cancel request:" + request.getLogInfo());
    }
}
