/*
 * Runs cloud summary tasks and reports their progress to a listener registered for each task key.
 * postTask checks the task, claims a slot in a queue of two, caches a LOADING placeholder and runs
 * getFromCloudServer on a small thread pool. getFromCloudServer checks the network, sets up
 * VoiceKit and a request handler when needed, and sends the query with the shared processor
 * callback. The processor sends partial, final and failed results to onResult, onFinish and
 * onError. These update the LRU result cache and, at the end, release the key's queue slot,
 * request id and listener. Cancellation needs the request id recorded when the cloud accepted the
 * task, and queryResult reads the cache.
 */
package com.hihonor.hivoice.aigc.engine;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.translate.request.DetectRequest;
import com.hihonor.intelligent.translate.result.DetectResult;
import com.hihonor.intelligent.voicekit.VoiceKit;

import java.lang.reflect.Constructor;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Supplier;

public class AIGCAgent implements ComponentCallbacks2 {
    public static final String BUNDLE_KEY_BUSINESS_TAG = "businessTag";
    public static final String BUNDLE_KEY_DETECT_MODE = "detect_mode";
    public static final String HANDLER_TAG_CALL_SUMMARY = "CallSummaryRequestHandler";
    /**
     * Locales a detected text language must match for detectTemplateLang to accept it outside the
     * China version.
     */
    public static final String[] OVERSEA_TEMPLATE_LANG =
            new String[] {
                "zh-CN", "en-GB", "ru-RU", "fr-FR", "de-DE", "es-ES", "es-MX", "it-IT", "tr-TR",
                "ms-MY", "ar-SA", "in-ID", "id-ID", "vi-VN", "pt-PT", "pt-BR", "ko-KR", "ja-JP",
                "pl-PL", "th-TH"
            };
    /**
     * Maps the bare language code of the default locale to a template locale; detectTemplateLang
     * uses it as a fallback when detection fails with code 1003, for example "in" becomes "id-ID".
     */
    public static final Map<String, String> TEMPLATE_LANG_MAP = new HashMap<>();
    private static final String EMPTY_STR = "";
    private static final String TAG = "AIGCAgent";
    /**
     * Caps both the pending task queue and the pool's thread count, so at most two tasks run at
     * once.
     */
    private static final int TASK_LIMIT = 2;
    private static final int KEEP_ALIVE_TIME = 5;
    private static final int MAX_CACHE_SIZE = 100;
    /**
     * Created once by getInstance; it keeps the Context passed on the first call.
     */
    private static AIGCAgent mInstance;

    /**
     * Listener per task key; onFinish and onError remove the entry, so later events for that key
     * reach no one.
     */
    private final Map<String, Listener> listeners = new ConcurrentHashMap<>();
    /**
     * Task key to the cloud request id from onRequestAccept; cancelTask needs this id, so a task
     * that has not been accepted yet can only be dequeued.
     */
    private final Map<String, String> requestIdMap = new ConcurrentHashMap<>();
    /**
     * Single callback shared by every request handler query; it turns handler events into the
     * agent's result, finish and error paths.
     */
    private final RequestCallback processor =
            new RequestCallback() {
                @Override
                public void onEvent(Task task, Result result) {
                    if (result.getStatus() == Status.PROCESSING) {
                        onResult(task, result);
                    } else if (result.getStatus() == Status.SUCCESS) {
                        if (result.getData() != null) {
                            // A SUCCESS that still carries data is first sent as a PROCESSING
                            // chunk, so listeners and the cache get the last text before a
                            // data-less SUCCESS is sent to onFinish.
                            result.setStatus(Status.PROCESSING);
                            onResult(task, result);
                        }
                        onFinish(task, Result.create(Status.SUCCESS));
                    } else {
                        onError(task, result);
                    }
                }

                @Override
                public void onRequestAccept(Task task, String requestId) {
                    // Without both values there is nothing to map, and the task cannot be
                    // cancelled through the handler later.
                    if (CommonUtils.anyNull(task, requestId)) {
                        return;
                    }
                    requestIdMap.put(task.key, requestId);
                }
            };
    private final Context mContext;
    private final Gson gson;
    private TextTranslation mTextTranslation;
    // 云端任务处理响应
    private BaseRequestHandler requestHandler;
    /**
     * Builds the call summary handler through its declared Context constructor, using
     * setAccessible so a non-public constructor also works; any failure returns null, which the
     * VoiceKit init callback reports as a FAILED result.
     */
    private Supplier<BaseRequestHandler> mCallSummarySupplier =
            new Supplier<BaseRequestHandler>() {
                @Override
                public BaseRequestHandler get() {
                    try {
                        LogUtils.logInfo(TAG, "CallSummarySupplier get");
                        String handlerTAG = CallSummaryRequestHandler.TAG;
                        Constructor<CallSummaryRequestHandler> constructor =
                                CallSummaryRequestHandler.class.getDeclaredConstructor(Context.class);
                        constructor.setAccessible(true);
                        return constructor.newInstance(mContext);
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "CallSummarySupplier error!" + e.getMessage());
                        return null;
                    }
                }
            };

    // 待处理任务
    private final ArrayBlockingQueue<Task> taskQueue = new ArrayBlockingQueue<>(TASK_LIMIT);
    /**
     * No core threads and a SynchronousQueue, so each execute needs a free thread among at most
     * two and is otherwise rejected; startTask turns a rejection into a BUSY error. Idle threads
     * end after five minutes.
     */
    private final ExecutorService executor =
            new ThreadPoolExecutor(
                    0,
                    TASK_LIMIT,
                    KEEP_ALIVE_TIME,
                    TimeUnit.MINUTES,
                    new SynchronousQueue<Runnable>());
    /**
     * Holds the latest Result per task key, up to 100 entries; the least recently used entry is
     * dropped first, and onTrimMemory halves or empties it.
     */
    private final LruCache<String, Result> resultCache = new LruCache<>(MAX_CACHE_SIZE);

    static {
        TEMPLATE_LANG_MAP.put("zh", "zh-CN");
        TEMPLATE_LANG_MAP.put("en", "en-GB");
        TEMPLATE_LANG_MAP.put("ru", "ru-RU");
        TEMPLATE_LANG_MAP.put("fr", "fr-FR");
        TEMPLATE_LANG_MAP.put("de", "de-DE");
        TEMPLATE_LANG_MAP.put("es", "es-ES");
        TEMPLATE_LANG_MAP.put("tr", "tr-TR");
        TEMPLATE_LANG_MAP.put("it", "it-IT");
        TEMPLATE_LANG_MAP.put("ms", "ms-MY");
        TEMPLATE_LANG_MAP.put("ar", "ar-SA");
        TEMPLATE_LANG_MAP.put("in", "id-ID");
        TEMPLATE_LANG_MAP.put("vi", "vi-VN");
        TEMPLATE_LANG_MAP.put("pt", "pt-PT");
        TEMPLATE_LANG_MAP.put("pt-BR", "pt-BR");
        TEMPLATE_LANG_MAP.put("ko", "ko-KR");
        TEMPLATE_LANG_MAP.put("ja", "ja-JP");
        TEMPLATE_LANG_MAP.put("pl", "pl-PL");
        TEMPLATE_LANG_MAP.put("th", "th-TH");
    }

    private AIGCAgent(Context context) {
        mContext = context;
        gson = buildGson();
        // Registering here lets onLowMemory and onTrimMemory reach the result cache.
        context.registerComponentCallbacks(this);
    }

    private void addListener(@NonNull Task task, @Nullable Listener listener) {
        if (listener == null) {
            Log.e(TAG, "listener == null.");
            return;
        }
        listeners.put(task.key, listener);
    }

    private Gson buildGson() {
        // Only fields annotated with @Expose, such as those of AnswerEntity, are read or written
        // by this Gson.
        return new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration configuration) {}

    private void clearMemory() {
        resultCache.trimToSize(0);
    }

    private void createRequestHandler(Task task) {
        // If the task is neither type, the handler keeps its current value; when it was null, the
        // caller reports a FAILED result.
        if (task instanceof CallMinutesTask) {
            requestHandler = mCallSummarySupplier.get();
        } else if (task instanceof MinutesTask) {
            requestHandler = new CallNoteSummaryRequestHandler(mContext.getApplicationContext());
        }
    }

    /**
     * Expects requestHandler to be set; it tells the listener the task started only when the
     * listener is an AISummaryManager.RequestListener, and always sends the query when the handler
     * supports the task.
     */
    private void doRequest(Task task) {
        if (requestHandler == null) {
            LogUtils.logError(TAG, "doRequest handler is null");
            return;
        }
        if (requestHandler.isSupport(task)) {
            Listener listener = listeners.get(task.key);
            if (listener instanceof AISummaryManager.RequestListener) {
                ((AISummaryManager.RequestListener) listener).onStart(task);
            } else {
                LogUtils.logError(TAG, "doRequest listener not valid:" + listener);
            }
            // Both outcomes of the language check lead to the same query.
            if (detectTemplateLang(task)) {
                requestHandler.queryFromCloud(task, processor);
            } else {
                requestHandler.queryFromCloud(task, processor);
            }
        } else {
            LogUtils.logError(TAG, "doRequest task not support!");
        }
    }

    /**
     * Synchronized so a check and replacement of the shared requestHandler cannot interleave with
     * another pool thread doing the same.
     */
    private synchronized void getFromCloudServer(Task task) {
        if (!NetWorkUtils.isActiveNetworkAvailable(mContext)) {
            Log.e(TAG, "network error, do not try to get from cloud.");
            onError(
                    task,
                    Result.create(Status.FAILED).error(ErrorType.NET_ERROR).withKey(task.key));
            return;
        }
        // isRequestHandlerCorrect keeps only a call summary handler serving a CallMinutesTask, so
        // any other task drops the current handler and goes through VoiceKit init again.
        if (requestHandler != null && !isRequestHandlerCorrect(requestHandler, task)) {
            requestHandler = null;
        }
        if (requestHandler != null) {
            doRequest(task);
        } else {
            VoiceKit.getInstance()
                    .init(
                            mContext,
                            null,
                            (code, msg) -> {
                                LogUtils.logInfo(TAG, "init result : " + code);
                                if (code != 0) {
                                    LogUtils.logError(TAG, "init error : " + msg);
                                    onError(
                                            task,
                                            Result.create(Status.FAILED).withKey(task.key));
                                } else {
                                    // The init callback runs outside the lock of the enclosing
                                    // method, so it locks the agent again before creating and
                                    // using requestHandler.
                                    synchronized (AIGCAgent.this) {
                                        createRequestHandler(task);
                                        if (requestHandler == null) {
                                            LogUtils.logError(TAG, "request get error");
                                            onError(
                                                    task,
                                                    Result.create(Status.FAILED).withKey(task.key));
                                        } else {
                                            // The new handler is initialised before its first
                                            // query.
                                            requestHandler.init();
                                            doRequest(task);
                                        }
                                    }
                                }
                            });
        }
    }

    @UiThread
    public static AIGCAgent getInstance(Context context) {
        if (mInstance != null) {
            return mInstance;
        }
        synchronized (AIGCAgent.class) {
            if (mInstance == null) {
                mInstance = new AIGCAgent(context);
            }
        }
        return mInstance;
    }

    /**
     * A posted task needs all five fields; any null one rejects it before it takes a queue slot.
     */
    private boolean ifParamsError(Task task) {
        if (task == null) {
            Log.e(TAG, "Params error : task is null.");
            return true;
        }
        if (task.noteUuid == null) {
            Log.e(TAG, "Params error : note uuid is null.");
            return true;
        }
        if (task.templateId == null) {
            Log.e(TAG, "Params error : templateId is null.");
            return true;
        }
        if (task.key == null) {
            Log.e(TAG, "Params error : key is null.");
            return true;
        }
        if (task.content == null) {
            Log.e(TAG, "Params error : content is null.");
            return true;
        }
        return false;
    }

    /**
     * 查询参数错误处理Params error handling for queries
     *
     * @param task 任务Task
     * @return 是否错误Whether or not an error occurred
     */
    private boolean ifParamsErrorQuery(Task task) {
        // Queries need only the task and its note uuid; a null key makes queryResult return null.
        if (task == null) {
            Log.e(TAG, "Params error : task is null.");
            return true;
        }
        if (task.noteUuid == null) {
            Log.e(TAG, "Params error : note uuid is null.");
            return true;
        }
        return false;
    }

    private boolean isRequestHandlerCorrect(
            @NonNull BaseRequestHandler requestHandler, Task task) {
        return (task instanceof CallMinutesTask)
                && HANDLER_TAG_CALL_SUMMARY.equals(requestHandler.getLogTag());
    }

    /**
     * Records the failure in the cache first, then frees the queue slot, request id and listener,
     * so the listener's onFinish is the last event for this key.
     */
    private void onError(Task task, Result result) {
        Log.e(TAG, "error for task : " + task.key + ", status : " + result.getStatus());
        updateToError(task, result);
        taskQueue.remove(task);
        requestIdMap.remove(task.key);
        Listener listener = listeners.remove(task.key);
        if (listener != null) {
            result.setKey(task.key);
            listener.onFinish(result);
        }
    }

    /**
     * updateToFinish runs before the listener is removed, so the cached SUCCESS result keeps the
     * text of the last PROCESSING chunk.
     */
    private void onFinish(Task task, Result result) {
        Log.i(TAG, "onFinish for task : " + task.key);
        updateToFinish(task);
        taskQueue.remove(task);
        Listener listener = listeners.remove(task.key);
        requestIdMap.remove(task.key);
        if (listener != null) {
            result.setKey(task.key);
            result.setTemplateId(task.templateId);
            listener.onFinish(result);
        }
    }

    /**
     * Caches every chunk under the task key and keeps the listener registered, because more chunks
     * or a finish may follow.
     */
    private void onResult(Task task, Result result) {
        result.setTemplateId(task.getTemplateId());
        resultCache.put(task.key, result.withKey(task.key));
        Listener listener = listeners.get(task.key);
        if (listener != null) {
            result.setKey(task.key);
            listener.onResult(result);
        }
    }

    private void removeCache(Task task) {
        resultCache.remove(task.key);
    }

    /**
     * Placeholder so that queryResult returns LOADING for this key until the first chunk replaces
     * it.
     */
    private void setInitResult(Task task) {
        resultCache.put(
                task.key,
                Result.create(Status.LOADING).withKey(task.key).withTemplateId(task.templateId));
    }

    private void startTask(Task task) {
        Log.i(TAG, "aigc task start : " + task.key);
        // Drops any result from an earlier run with the same key before the new LOADING
        // placeholder goes in.
        removeCache(task);
        setInitResult(task);
        try {
            executor.execute(() -> getFromCloudServer(task));
        } catch (RejectedExecutionException e) {
            taskQueue.remove(task);
            onError(task, Result.create(Status.BUSY).withKey(task.key));
        }
    }

    private void updateToError(@NonNull Task task, @NonNull Result result) {
        // Only a task that still has a cache entry gets a FAILED record; it keeps the conversation
        // id, flag and model name but has empty data.
        Result cacheResult = resultCache.get(task.key);
        if (cacheResult != null) {
            Result resultError = Result.create(Status.FAILED).withKey(task.key);
            resultError.setTemplateId(task.templateId);
            resultError.setConversationId(cacheResult.getConversationId());
            resultError.setData(EMPTY_STR);
            resultError.setFlag(cacheResult.getFlag());
            resultError.error(result.getErrorType());
            resultError.setCreateTime(task.taskTime);
            resultError.setModelName(cacheResult.getModelName());
            resultCache.put(task.key, resultError);
        }
    }

    private void updateToFinish(Task task) {
        // Copies data, conversation id, flag and model name from the last cached result into a
        // SUCCESS record stamped with the task time.
        Result cacheResult = resultCache.get(task.key);
        if (cacheResult != null) {
            Result resultNew = Result.create(Status.SUCCESS).withKey(task.key);
            resultNew.setTemplateId(task.templateId);
            resultNew.setConversationId(cacheResult.getConversationId());
            resultNew.setData(cacheResult.getData());
            resultNew.setFlag(cacheResult.getFlag());
            resultNew.setCreateTime(task.taskTime);
            resultNew.setModelName(cacheResult.getModelName());
            resultCache.put(task.key, resultNew);
        }
    }

    /**
     * 取消指定任务
     *
     * @param key 任务的key
     */
    public void cancelTask(String key) {
        if (key == null) {
            Log.e(TAG, "Cancel key is null ");
            return;
        }
        Log.i(TAG, "Cancel key : " + key);
        // A missing id means the cloud has not accepted the task yet, so only its queue entry is
        // removed and no cancel request is sent.
        String requestId = requestIdMap.get(key);
        if (requestId == null) {
            Log.i(TAG, "Cancel null requestId.");
            taskQueue.removeIf(task -> task != null && TextUtils.equals(task.key, key));
            return;
        }
        if (requestHandler == null) {
            LogUtils.logError(TAG, "cancelTask error, handler is null");
            taskQueue.removeIf(task -> task != null && TextUtils.equals(task.key, key));
            return;
        }
        requestHandler.cancelRequest(requestId);
        taskQueue.removeIf(task -> task != null && TextUtils.equals(task.key, key));
    }

    /**
     * 取消指定任务Cancel specified task; 当key为空时取消队首且taskId匹配的任务If the key is empty,
     * the task at the head of the queue is cancelled when its taskId matches
     *
     * @param key 任务的keyKey to the task
     * @param taskId 任务IDTask id
     */
    public void cancelTaskInSingleMode(String key, int taskId) {
        if (key == null) {
            Log.e(TAG, "Cancel key is null ");
            return;
        }
        // An empty key targets the task at the head of the queue, and only if its taskId equals
        // the one given; otherwise nothing is cancelled.
        if (TextUtils.isEmpty(key)) {
            Task task = taskQueue.peek();
            if (task == null || task.getTaskId() != taskId) {
                return;
            }
            key = task.getKey();
        }
        Log.i(TAG, "Cancel key : " + key);
        String requestId = requestIdMap.get(key);
        // Unlike cancelTask, this returns without removing the task from the queue when there is
        // no request id or handler.
        if (requestId == null) {
            Log.i(TAG, "Cancel null requestId.");
            return;
        }
        if (requestHandler == null) {
            LogUtils.logError(TAG, "cancelTaskInSingleMode error, handler is null");
            return;
        }
        requestHandler.cancelRequest(requestId);
        String finalKey = key;
        taskQueue.removeIf(task -> task != null && TextUtils.equals(task.key, finalKey));
    }

    /**
     * 语种检测
     *
     * @param text 文本
     * @param listener 回调
     */
    public void detect(String text, EventListener<DetectResult> listener) {
        // With no translation object or with empty text, nothing is sent and the listener gets no
        // callback.
        if (mTextTranslation != null && !TextUtils.isEmpty(text)) {
            DetectRequest detectRequest = new DetectRequest();
            Bundle options = new Bundle();
            options.putInt(BUNDLE_KEY_DETECT_MODE, 1);
            options.putString(BUNDLE_KEY_BUSINESS_TAG, "honor-soundrecorder");
            detectRequest.setText(text);
            Log.w(TAG, "mTextTranslation doDetect");
            mTextTranslation.detect(detectRequest, options, listener);
        } else {
            Log.e(TAG, "mTextTranslation null or detect text isEmpty");
        }
    }

    /**
     * 根据待摘要的文本，检测语种
     *
     * @param task 任务Task
     * @return 语种是否支持
     */
    public boolean detectTemplateLang(Task task) {
        // In the China version the check is skipped and the result is true. Otherwise the value is
        // read as soon as detect returns, so it shows only what the callbacks have set by then.
        AtomicBoolean supportLang = new AtomicBoolean(true);
        if (!CommonUtils.getIsChinaVersion()) {
            if (mTextTranslation == null || TextUtils.isEmpty(task.content)) {
                Log.e(TAG, "detectTemplateLang mTextTranslation null or detect text isEmpty");
                return false;
            }
            detect(
                    task.content,
                    new EventListener<DetectResult>() {
                        @Override
                        public void onError(int code, String msg) {
                            Log.e(TAG, "detectResult onError msg:" + msg + " code:" + code);
                            // For error code 1003 the template language comes from the default
                            // locale's language through TEMPLATE_LANG_MAP; a code missing from the
                            // map leaves it empty, which rejects the language.
                            if (code == 1003) {
                                String lang = Locale.getDefault().getLanguage();
                                task.templateLang = TEMPLATE_LANG_MAP.get(lang);
                            }
                            if (TextUtils.isEmpty(task.templateLang)) {
                                supportLang.set(false);
                            }
                        }

                        @Override
                        public void onEvent(DetectResult detectResult) {
                            // Rewrites two detected codes to the forms used in
                            // OVERSEA_TEMPLATE_LANG: "in-ID" to "id-ID" and "Pt" to "pt-PT".
                            if (TextUtils.equals(detectResult.getLanguage(), "in-ID")) {
                                task.templateLang = "id-ID";
                            } else if (TextUtils.equals(detectResult.getLanguage(), "Pt")) {
                                task.templateLang = "pt-PT";
                            } else {
                                task.templateLang = detectResult.getLanguage();
                            }
                            if (!Arrays.asList(OVERSEA_TEMPLATE_LANG).contains(task.templateLang)) {
                                Log.i(TAG, "detectResult not support");
                                supportLang.set(false);
                            }
                            Log.i(TAG, "detectResult:" + detectResult.getLanguage());
                        }
                    });
        }
        if (!supportLang.get()) {
            return false;
        }
        return true;
    }

    /**
     * VoiceKit init reports back through a callback; mTextTranslation stays null until that
     * callback succeeds, and until then detect does nothing.
     */
    public void initTranslation() {
        if (mTextTranslation == null) {
            VoiceKit.getInstance()
                    .init(
                            mContext,
                            null,
                            (code, msg) -> {
                                Log.i(TAG, "initTranslation init result : " + code);
                                if (code != 0) {
                                    Log.e(TAG, "initTranslation init error : " + msg);
                                } else {
                                    Log.w(TAG, "createTextTranslation");
                                    mTextTranslation =
                                            VoiceKit.getInstance()
                                                    .createTextTranslation(
                                                            null);
                                }
                            });
        }
    }

    public void listen(@NonNull Task task, @NonNull Listener listener) {
        addListener(task, listener);
    }

    @Override
    public void onLowMemory() {
        Log.i(TAG, "onLowMemory, clear cache.");
        clearMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        Log.i(TAG, "onTrimMemory level : " + level);
        // TRIM_MEMORY_BACKGROUND and higher levels empty the cache; levels from
        // TRIM_MEMORY_RUNNING_CRITICAL up to just below it halve the 100-entry limit to 50; lower
        // levels keep everything.
        if (level >= TRIM_MEMORY_BACKGROUND) {
            clearMemory();
        } else if (level >= TRIM_MEMORY_RUNNING_CRITICAL) {
            resultCache.trimToSize(resultCache.maxSize() / 2);
        } else {
            Log.i(TAG, "onTrimMemory level too low.");
        }
    }

    @UiThread
    public Result postTask(@NonNull Task task, @Nullable Listener listener) {
        Log.i(TAG, "postTask : " + task.key);
        if (ifParamsError(task)) {
            LogUtils.logError(TAG, "postTask : Error params.");
            return Result.create(Status.FAILED);
        }
        // offer fails rather than blocks, so a full queue is reported at once.
        if (!taskQueue.offer(task)) {
            LogUtils.logError(TAG, "postTask : taskQueue is full.");
            return Result.create(Status.BUSY).withKey(task.key);
        }
        addListener(task, listener);
        startTask(task);
        return Result.create(Status.SUCCESS).withKey(task.key);
    }

    @UiThread
    public Result queryResult(Task task) {
        if (ifParamsErrorQuery(task)) {
            Log.e(TAG, "query result : Error params.");
            return Result.create(Status.FAILED);
        }
        // A task still in the queue gets its cached result, or LOADING if the cache has lost its
        // entry; a finished or failed task gets whatever the cache still holds, or null.
        for (Task t : taskQueue) {
            if (TextUtils.equals(task.key, t.key)) {
                Result result = resultCache.get(task.key);
                if (result != null) {
                    return result;
                }
                return Result.create(Status.LOADING).withKey(task.key);
            }
        }
        return task.key == null ? null : resultCache.get(task.key);
    }

    /**
     * Callback a request handler uses to report results and the cloud request id for a task.
     */
    public interface RequestCallback {
        void onEvent(Task task, Result result);

        void onRequestAccept(Task task, String requestId);
    }
}
