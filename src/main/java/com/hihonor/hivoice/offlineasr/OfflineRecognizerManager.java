/*
 * Runs offline speech-to-text jobs as a single shared pipeline. New requests wait in waitingQueue,
 * then move into runningTasks, which holds one task, where the audio is either compressed or
 * written to the recognizer. Written tasks wait in filesToTexts while getResults polls the server;
 * a result is parsed into speaker and transcript JSON, translated if needed, saved, and announced
 * as complete. A main-looper handler drives two loops: message 1 advances the queue through
 * startTask, and message 2 polls every three seconds through getResults until all three stages are
 * empty. Progress is saved through storage at selected states so restoreIncompleteTasks can
 * rebuild work after a restart, and engine callbacks re-enter through onRecognizeEvent and
 * onRecognizeError.
 */
package com.hihonor.hivoice.offlineasr;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.reflect.TypeToken;
import com.hihonor.android.app.HiEvent;
import com.hihonor.android.app.HiView;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.asr.VoiceKitHelper;
import com.hihonor.hivoice.asr.entity.JsAsrSelection;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.utils.AsrUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.NoteHiVoiceAgent;
import com.hihonor.hivoice.manager.callback.EventListener;
import com.hihonor.hivoice.manager.storage.StorageHelper;
import com.hihonor.hivoice.offlineasr.entity.OfflineTextEntity;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.entity.RequestInfo;
import com.hihonor.hivoice.offlineasr.entity.ResultCode;
import com.hihonor.hivoice.offlineasr.entity.SaveRequestInfo;
import com.hihonor.hivoice.offlineasr.storage.IOfflineRecognizerStorage;
import com.hihonor.hivoice.offlineasr.storage.OfflineRecognizerFileStorage;
import com.hihonor.hivoice.offlineasr.task.CallbackCode;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.offlineasr.task.RecognizeTask;
import com.hihonor.hivoice.offlineasr.utils.AppExecutors;
import com.hihonor.hivoice.offlineasr.utils.LimitedCapacityMap;
import com.hihonor.hivoice.offlineasr.utils.OfflineRecognizeTextUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.TimeUtils;
import com.hihonor.intelligent.interfaces.SpeechOfflineRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

public class OfflineRecognizerManager {
    /**
     * 单个文件最大支持少于等于200MB
     */
    public static final int MAX_SINGLE_AUDIO_FILE_LENGTH = 200 * 1024 * 1024;
    /**
     * 单个文件最大支持少于等于2小时
     */
    public static final int MAX_SINGLE_AUDIO_FILE_DURATION = 2 * 60 * 60 * 1000;
    /**
     * 3,000 ms between server queries; the handler re-posts message 2 at this interval while any
     * task is still active.
     */
    public static final long QUERY_INTERVAL_MILLIS = TimeUnit.SECONDS.toMillis(3);
    /**
     * Holds translation-only requests, keyed by voiceId, so cancelRecognize can find them. Entries
     * are added by addTranslateTask and removed when translation finishes or fails. Translation
     * that starts from onSuccessGetResult is not entered here.
     */
    public final Map<String, RecognizeRequest> requests = new ConcurrentHashMap<>();
    /**
     * Copy-on-write so notifyEvent can iterate safely. The explicit locks also keep add, remove
     * and a full notification pass from interleaving with each other.
     */
    public final List<EventListener<RecognizeEvent, RecognizeError>> eventListeners =
            new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so startTask and getResults always run on the main thread,
     * whichever thread posts the message.
     */
    public final Handler handler = new RecognizeHandler(Looper.getMainLooper());
    /**
     * Tasks not yet started, in arrival order; startTask only ever takes the head.
     */
    public ConcurrentLinkedQueue<RecognizeTask> waitingQueue = new ConcurrentLinkedQueue<>();
    /**
     * Capacity one, so only one upload or compression is in flight at a time. Every change to its
     * map is made while holding the runningTasks monitor.
     */
    public LimitedCapacityMap<String, RecognizeTask> runningTasks = new LimitedCapacityMap<>(1);
    /**
     * Tasks whose audio has been written and whose text is being fetched; getResults queries every
     * entry on each tick.
     */
    public Map<String, RecognizeTask> filesToTexts = new ConcurrentHashMap<>();
    /**
     * Saves request records so restoreIncompleteTasks can resume them. It is written from
     * updateAndRequestStatus and cancelRecognize on the IO executor.
     */
    public IOfflineRecognizerStorage storage = new OfflineRecognizerFileStorage();

    /**
     * Private so the holder's instance is the only one.
     */
    private OfflineRecognizerManager() {
    }

    /**
     * The holder class is initialised on the first call, which creates the instance lazily and
     * once, through Java class-initialisation rules.
     */
    public static OfflineRecognizerManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public static class SingletonHolder {
        public static final OfflineRecognizerManager INSTANCE = new OfflineRecognizerManager();

        private SingletonHolder() {
        }
    }

    /**
     * Enters a request at the head of the pipeline: marks it initialised (which saves it), queues
     * it, announces the start, and makes sure a queue-processing message is pending.
     */
    private void addRecognizeTask(RecognizeRequest request) {
        RecognizeTask task = new RecognizeTask(request);
        updateAndRequestStatus(request, RecognizeRequest.STATUS_INITIALIZATION);
        waitingQueue.offer(task);
        sendTaskEvent(request, RecognizeEvent.TASK_STARTED_EVENT);
        startRecognize(1);
    }

    /**
     * Skips recognition when the caller already has a transcript. It registers the request in
     * requests so cancelRecognize can reach it, then translates the given bean directly.
     * speakerJsonData is null here, so translate writes only the translated transcript and no
     * speaker info.
     */
    private void addTranslateTask(@NonNull RecognizeRequest request, @NonNull SaveAsrBean bean) {
        requests.put(request.getVoiceId(), request);
        sendTaskEvent(request, RecognizeEvent.TASK_STARTED_EVENT);
        RecognizeEvent event = new RecognizeEvent(
                request.getVoiceId(), request.getRequestType(), request.getTaskId(),
                request.getGroupVoiceId());
        translate(event, request, bean, null);
    }

    /**
     * Handles message 2 on the main thread. Each tick either shuts the engine down when no work is
     * left, or sends one result query per polled task to the engine's worker executor.
     */
    private void getResults() {
        LogUtils.logInfo("OfflineRecognizerManager", "getResults");
        // No queued, running or polled task remains, so polling stops and the recognizer pools and
        // voice data storage are released. A later upload restarts polling through
        // startQueryTextResult.
        if (filesToTexts.isEmpty() && waitingQueue.isEmpty() && runningTasks.map.isEmpty()) {
            LogUtils.logInfo("OfflineRecognizerManager",
                    "All tasks finished, stop looping and destroy engine");
            // Removes the message 2 that handleMessage re-posted just before this call, which is
            // what ends the three-second loop.
            stopRecognize(2);
            RecognizeEngine.TextRecognizerPool pool = RecognizeEngine.SingletonHolder.INSTANCE.textRecognizerPool;
            if (pool.idleRecognizers != null) {
                pool.idleRecognizers.clear();
            }
            if (pool.busyRecognizers != null) {
                pool.busyRecognizers.clear();
            }
            NoteHiVoiceAgent.getInstance().getVoiceDataStorage().destroy();
            return;
        }
        // Every polled task is queried on every tick, with no per-task wait. The estimated delay
        // from startQueryTextResult therefore only matters when polling was not already running.
        for (RecognizeTask task : filesToTexts.values()) {
            if (task == null) {
                continue;
            }
            // Without a network the error goes through sendErrorEvent to onError, which later
            // removes the task from filesToTexts and marks it failed. The weakly consistent map
            // iteration tolerates that removal.
            if (!NetWorkUtils.isActiveNetworkAvailable(ContextUtils.appContext)) {
                sendErrorEvent(task.request, RecognizeError.ERROR_NET_WORK_UN_CONNECTED);
                LogUtils.logError("OfflineRecognizerManager", "getResults no network");
                continue;
            }
            RecognizeEngine engine = RecognizeEngine.SingletonHolder.INSTANCE;
            RecognizeTask.ExecutorBuilder builder = new RecognizeTask.ExecutorBuilder(task);
            task.taskType = 2;
            // 请求服务端返回转写结果
            Function<SpeechOfflineRecognizer, Boolean> function = recognizer -> {
                RecognizeRequest request = task.request;
                if (recognizer == null) {
                    LogUtils.logError("RecognizeEngine", "getResult textRecognizer is null");
                    return false;
                }
                if (!NetWorkUtils.isActiveNetworkAvailable(ContextUtils.appContext)) {
                    getInstance().sendErrorEvent(request, RecognizeError.ERROR_NET_WORK_UN_CONNECTED);
                    LogUtils.logError("RecognizeEngine", "getResult no network");
                    return false;
                }
                engine.logRequestStatus(request, "getResult, , ConversationId = " + request.getConversationId());
                // The conversationId obtained when the audio was written identifies the job whose
                // text is requested.
                Bundle bundle = new Bundle();
                bundle.putString("conversationId", request.getConversationId());
                bundle.putString("businessTag", HnAIAgent.getInstance().getBusinessTag(ContextUtils.appContext));
                recognizer.getLongAftResult(bundle, new RecognizeResultListener(engine, request, recognizer));
                return true;
            };
            builder.task.recognizerCheck = function;
            // Only logs the outcome; a failure status here does not fail the task or remove it
            // from filesToTexts, so the next tick queries it again.
            CallbackCode code = status -> {
                if (status == ResultCode.SUCCESS) {
                    LogUtils.logInfo("OfflineRecognizerManager",
                            "Start get result task successfully !");
                } else if (status == ResultCode.CANCEL) {
                    LogUtils.logInfo("OfflineRecognizerManager",
                            "Start get result task , task canceled");
                } else {
                    LogUtils.logError("OfflineRecognizerManager",
                            "Failed to start get result task !");
                }
            };
            RecognizeTask builtTask = builder.task;
            builtTask.callback = code;
            // Runs on the engine's worker executor so the main-thread handler is not blocked by
            // the request.
            engine.workerExecutor.execute(builtTask);
        }
    }

    /**
     * Accepts a null request and logs it as "null".
     */
    private void logTaskInfo(RecognizeRequest request, String msg) {
        LogUtils.logInfo("OfflineRecognizerManager",
                msg + "," + (request == null ? "null" : "request:" + request.getLogInfo()));
    }

    /**
     * Reached on the main thread through onRecognizeError; null list entries are skipped.
     */
    private void notifyError(RecognizeError error) {
        synchronized (eventListeners) {
            for (EventListener<RecognizeEvent, RecognizeError> l : eventListeners) {
                if (l == null) {
                    continue;
                }
                l.onError(error);
            }
        }
    }

    /**
     * Reached on the main thread through the post at the end of onRecognizeEvent; null list
     * entries are skipped.
     */
    private void notifyEvent(RecognizeEvent event) {
        synchronized (eventListeners) {
            for (EventListener<RecognizeEvent, RecognizeError> l : eventListeners) {
                if (l == null) {
                    continue;
                }
                l.onEvent(event);
            }
        }
    }

    /**
     * Removes the failed task from whichever stage holds it, marks it failed (which deletes its
     * saved record), and sends a failure report.
     */
    private void onError(RecognizeError error) {
        LogUtils.logError("OfflineRecognizerManager", "onError," + error.getLogInfo());
        // filesToTexts is checked first. If the voiceId is not being polled, the running slot is
        // cleared for it and message 1 is posted in either case, because the slot may now be free.
        RecognizeTask task = filesToTexts.get(error.getVoiceId());
        if (task != null) {
            filesToTexts.remove(error.getVoiceId());
        } else {
            synchronized (runningTasks) {
                task = runningTasks.map.remove(error.getVoiceId());
            }
            startRecognize(1);
        }
        // A null task means neither stage held the voiceId, for example an error raised after
        // onSuccessGetResult already removed the task. The report then carries an empty language,
        // zero size and duration, and an empty format.
        if (task != null) {
            updateAndRequestStatus(task.request, RecognizeRequest.STATUS_FAILED);
        }
        RecognizeRequest request = task == null ? null : task.request;
        // 上报转写失败信息
        Context context = ContextUtils.appContext;
        int failureReason = error.getErrorCode();
        String language = task == null ? "" : task.request.getLanguage();
        // The file length is narrowed to int, which keeps values up to 2,147,483,647 bytes, well
        // above the 209,715,200-byte constant.
        int audioSize = request == null ? 0 : (int) FileUtils.getFileLength(request.getFilePath());
        int duration = request == null ? 0 : (int) request.getFileDuration();
        String fileFormat = request == null ? "" : request.getFileFormat();
        LogUtils.logInfo("NoteReporterUtils", "reportOfflineAsrFailError");
        HiEvent hiEvent = new HiEvent(907022014);
        hiEvent.putString("ASR_LANGUAGE", language);
        hiEvent.putInt("FAILURE_REASON", failureReason);
        hiEvent.putInt("AUDIO_SIZE", audioSize);
        hiEvent.putInt("AUDIO_DURATION", duration);
        hiEvent.putString("AUDIO_TYPE", fileFormat);
        // The app version is added only when the application context has been set.
        if (context != null) {
            hiEvent.putString("APPVERSION", CommonUtils.getAppVersionName(context, context.getPackageName()));
        }
        HiView.report(hiEvent);
    }

    /**
     * Runs on the IO executor from onRecognizeEvent. It turns the server's JSON text into speaker
     * info and transcript beans, then either stores them and completes the task or hands off to
     * translation.
     */
    @WorkerThread
    private void onSuccessGetResult(RecognizeEvent event) {
        LogUtils.logInfo("OfflineRecognizerManager",
                "onSuccessGetResult," + event.getVoiceId());
        // Removing first means a repeated result event for the same voiceId finds no task and
        // returns early.
        RecognizeTask task = filesToTexts.remove(event.getVoiceId());
        LogUtils.logInfo("OfflineRecognizerManager",
                "onSuccessGetResult," + event.getVoiceId());
        if (task == null || task.request == null) {
            LogUtils.logInfo("OfflineRecognizerManager",
                    "onSuccessGetResult, task or request is null!" + event.getVoiceId());
            return;
        }
        RecognizeRequest request = task.request;
        // TEXT_COMPLETED deletes the saved record, so a restart will not resume this task even if
        // parsing below fails.
        updateAndRequestStatus(request, RecognizeRequest.STATUS_TEXT_COMPLETED);
        String textResult = event.getRecognizeText();
        LogUtils.logInfo("OfflineRecognizerManager",
                "onSuccessGetResult, " + StringUtils.toLogString(textResult));
        // 将转写文本转换为说话人信息和转写内容
        Pair<SpeakerInfo, SaveAsrBean> asrContent = null;
        if (!TextUtils.isEmpty(textResult)) {
            List<OfflineTextEntity> entities = (List<OfflineTextEntity>) JsonUtils.fromJsonWithType(textResult,
                    new TypeToken<List<OfflineTextEntity>>() {
                    }.getType());
            if (!CollectionUtils.isNullOrEmpty(entities)) {
                // Speakers are numbered by first appearance with the speaker string as prefix. For
                // userIds a, b, a, c the entries get numbers 1, 2, 1, 3. A LinkedHashMap keeps
                // that order for the speaker lists.
                Map<String, String> speakerNames = new LinkedHashMap<>();
                for (OfflineTextEntity entity : entities) {
                    if (entity == null || TextUtils.isEmpty(entity.userId)
                            || speakerNames.containsKey(entity.userId)) {
                        continue;
                    }
                    speakerNames.put(entity.userId,
                            ContextUtils.getAppString(R.string.hvc_speaker_man) + (speakerNames.size() + 1));
                }
                // Used when no entity has a userId, and for any entity whose userId is empty.
                String defaultSpeaker = ContextUtils.getAppString(R.string.hvc_speaker_man) + "1";
                SpeakerInfo info = new SpeakerInfo();
                // Both the full speaker list and the selected list start out identical.
                if (!speakerNames.isEmpty()) {
                    info.setAll(speakerNames.values().toArray(new String[0]));
                    info.setSelected(speakerNames.values().toArray(new String[0]));
                } else {
                    info.setAll(new String[]{defaultSpeaker});
                    info.setSelected(new String[]{defaultSpeaker});
                }
                List<SaveAsrBean.AsrContentBean> contents = new ArrayList<>();
                boolean isFirst = true;
                int sentenceIndex = 0;
                String lastUserId = "";
                for (OfflineTextEntity entity : entities) {
                    if (entity == null) {
                        continue;
                    }
                    // 说话人变化时开始新的段落
                    if (!isFirst && !TextUtils.equals(entity.userId, lastUserId)) {
                        // The first non-null entity keeps index 0. For userIds a, a, b, a the
                        // indexes are 0, 0, 1, 2; null entities are skipped without changing
                        // lastUserId.
                        sentenceIndex++;
                    }
                    lastUserId = entity.userId;
                    // An entity without word offsets is treated as a single word made of its own
                    // text, offset and duration.
                    if (CollectionUtils.isNullOrEmpty(entity.wordOffset)) {
                        entity.setWordOffset(Arrays.asList(new OfflineTextEntity.WordOffsetItem(entity.text,
                                entity.offset, entity.duration)));
                    }
                    List<SaveAsrBean.AsrContentBean> entityContents = new ArrayList<>();
                    for (OfflineTextEntity.WordOffsetItem item : entity.getWordOffset()) {
                        // The first word of each entity always starts a new bean, so beans never
                        // merge across entities or speakers.
                        if (CollectionUtils.isNullOrEmpty(entityContents)) {
                            SaveAsrBean.AsrContentBean bean = OfflineRecognizeTextUtils.toAsrContentBean(item);
                            bean.setSentenceIndex(sentenceIndex);
                            bean.setSpeaker(speakerNames.getOrDefault(entity.userId, defaultSpeaker));
                            entityContents.add(bean);
                            continue;
                        }
                        SaveAsrBean.AsrContentBean lastBean = entityContents.get(entityContents.size() - 1);
                        // 与上一条相差一秒及以上的词单独成条，否则合并
                        if (Math.abs(item.offset / 1000L - lastBean.getSecond()) >= 1L) {
                            // The word offset is divided by 1000 and compared with the second
                            // stored on the last bean, which merging never updates. If the bean
                            // holds second 3, words at 3,400 and 3,900 join it, while a word at
                            // 4,100 gives 4 and starts a new bean.
                            SaveAsrBean.AsrContentBean bean = OfflineRecognizeTextUtils.toAsrContentBean(item);
                            bean.setSentenceIndex(sentenceIndex);
                            bean.setSpeaker(speakerNames.getOrDefault(entity.userId, defaultSpeaker));
                            entityContents.add(bean);
                        } else {
                            // Merged words are joined with no separator and their durations are
                            // summed.
                            lastBean.setContent(lastBean.getContent() + item.word);
                            lastBean.setDuration(lastBean.getDuration() + item.duration);
                        }
                    }
                    if (CollectionUtils.isNullOrEmpty(entityContents)) {
                        LogUtils.logWarn("OfflineRecognizeTextUtils", "");
                    } else {
                        contents.addAll(entityContents);
                    }
                    isFirst = false;
                }
                if (!CollectionUtils.isNullOrEmpty(contents)) {
                    SaveAsrBean bean = new SaveAsrBean();
                    bean.setList(contents);
                    // Stamps the format version on the bean produced by this path.
                    bean.setVersion("2.0");
                    asrContent = new Pair<>(info, bean);
                }
            }
        }
        // Empty text, an empty entity list or no produced words all end here with
        // ERROR_RECOGNIZER_RESULT_EMPTY. By then the task has already left filesToTexts and its
        // saved record is gone.
        if (asrContent == null || asrContent.first == null ||
                asrContent.second == null || asrContent.second.getList() == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "textToAsrContents null!");
            sendErrorEvent(request, RecognizeError.ERROR_RECOGNIZER_RESULT_EMPTY);
            return;
        }
        SpeakerInfo speakerInfo = asrContent.first;
        SaveAsrBean asrBean = asrContent.second;
        // The language selection is attached before serialising, so it is stored inside the
        // speaker JSON.
        speakerInfo.setJsAsrSelection(new JsAsrSelection(request.getLanguage()));
        String speakerJsonData = JsonUtils.toJsonString(speakerInfo);
        String asrJsonData = JsonUtils.toJsonString(asrBean);
        // The JSON is put on the event as well, so listeners of this text-result event receive it.
        event.setSpeakerJsonData(speakerJsonData);
        event.setAsrJsonData(asrJsonData);
        // An empty transcript completes without translation even when translation was requested.
        if (asrBean.isEmpty() || !request.isTranslateRequest()) {
            // 不存在转写或者不需要翻译
            StorageHelper.saveAsrMap(event.getVoiceId(), asrJsonData);
            StorageHelper.saveSpeakerInfo(event.getVoiceId(), speakerJsonData);
            // A copy is sent because onRecognizeEvent will still notify listeners with this
            // original event after this method returns. Changing its code to TASK_COMPLETE_EVENT
            // on another thread would alter what they receive.
            sendCompleteEvent(event.copy());
            request.setCompleteTime();
            // 上报离线任务时长
            int translateState = 0;
            long fileSize = FileUtils.getFileLength(request.getFilePath());
            long duration = request.getFileDuration();
            String language = request.getLanguage();
            // Spend time is taken after setCompleteTime, so it covers the span up to completion.
            long spendTime = request.getSpendTime();
            NoteReporterUtils.reportOfflineRecognizeDuration(ContextUtils.appContext,
                    translateState, fileSize, duration, language, spendTime);
        } else {
            // Translation saves its own result and sends completion; speakerJsonData is passed so
            // the speaker info is saved along with it.
            translate(event, request, asrBean, speakerJsonData);
        }
        LogUtils.logInfo("OfflineRecognizerManager",
                "onSuccessGetResult," + event.getVoiceId());
    }

    /**
     * Moves the running task into the polling stage once its audio has been written. A missing or
     * cancelled task stops here without further events.
     */
    private void onSuccessUpload(RecognizeEvent event) {
        if (event == null) {
            return;
        }
        LogUtils.logInfo("OfflineRecognizerManager",
                "onSuccessProcess," + event.getVoiceId());
        RecognizeTask task;
        synchronized (runningTasks) {
            task = runningTasks.map.remove(event.getVoiceId());
        }
        if (task == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "onSuccessProcess, task is null");
            return;
        }
        if (task.request.isCanceled()) {
            logTaskInfo(task.request, "cancel task");
            return;
        }
        // The write-finish time is set before WRITE_SUCCESS saves the record. Restore later uses
        // it through isWriteFinishTimeExpired to decide whether polling can resume.
        task.request.setWriteFinishTime(System.currentTimeMillis());
        updateAndRequestStatus(task.request, RecognizeRequest.STATUS_WRITE_SUCCESS);
        // The running slot is free again, so the next waiting task can start while this one is
        // polled.
        startRecognize(1);
        // Put into filesToTexts before polling is scheduled, so the first getResults tick finds
        // it.
        filesToTexts.put(event.getVoiceId(), task);
        startQueryTextResult(task, true);
    }

    /**
     * Goes through onRecognizeEvent, whose switch ignores TASK_COMPLETE_EVENT, so the only effect
     * is notifying listeners on the main thread.
     */
    private void sendCompleteEvent(@NonNull RecognizeEvent event) {
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> {
            LogUtils.logInfo("OfflineRecognizerManager",
                    "sendCompleteEvent," + event.getLogInfo());
            event.setEventCode(RecognizeEvent.TASK_COMPLETE_EVENT);
            onRecognizeEvent(event);
        });
    }

    /**
     * Compresses on the shared thread pool while holding the compressor's per-voiceId lock. The
     * lock is held until the latch given to compressAudioFile reaches zero, so two compressions of
     * the same voiceId never overlap.
     */
    private void startCompressTask(RecognizeTask task) {
        LogUtils.logInfo("OfflineRecognizerManager", "startCompressTask");
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            RecognizeRequest request = task.request;
            LogUtils.logInfo("OfflineRecognizerManager", "startCompressTask getLock: before");
            Compressor compressor = Compressor.SingletonHolder.INSTANCE;
            synchronized (compressor.getLock(request.getVoiceId())) {
                LogUtils.logInfo("OfflineRecognizerManager",
                        "startCompressTask getLock: " + request.getVoiceId());
                CountDownLatch latch = new CountDownLatch(1);
                compressor.compressAudioFile(request, latch);
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    LogUtils.logError("OfflineRecognizerManager",
                            "startCompressTask InterruptedException");
                }
                LogUtils.logInfo("OfflineRecognizerManager", "startCompressTask getLock end");
            }
        });
    }

    /**
     * Schedules text polling for a task already in filesToTexts and announces
     * TASK_START_TEXT_RESULT_EVENT to listeners.
     */
    private void startQueryTextResult(RecognizeTask task, boolean isFirst) {
        if (task == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "startQueryTextResult, task is null");
            return;
        }
        // Only a fresh upload waits for the estimated processing time; restored tasks pass isFirst
        // as false and are queried at once.
        long estimateRecognizerTime =
                isFirst ? TimeUtils.estimateRecognizerTime(task.request.getFileDuration()) : 0;
        logTaskInfo(task.request, "startQueryTextResult, estimateRecognizerTime:"
                + estimateRecognizerTime);
        // Records when the first query is planned: now plus the estimate.
        task.request.setStartQueryTextTime(System.currentTimeMillis() + estimateRecognizerTime);
        // Ignored when a message 2 is already pending; the task is then queried at the next
        // regular tick.
        startRecognizeDelayed(2, estimateRecognizerTime);
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> {
            RecognizeEvent event = new RecognizeEvent(
                    task.request.getVoiceId(), task.request.getRequestType(), task.request.getTaskId(),
                    task.request.getGroupVoiceId());
            event.setEventCode(RecognizeEvent.TASK_START_TEXT_RESULT_EVENT);
            onRecognizeEvent(event);
        });
    }

    /**
     * Posts at most one pending message per type, so repeated calls while one is queued do nothing
     * and each loop stays single.
     */
    private void startRecognize(int taskType) {
        if (!handler.hasMessages(taskType)) {
            handler.sendEmptyMessage(taskType);
        }
    }

    /**
     * Handles message 1 on the main thread. It moves the head of waitingQueue into the free
     * running slot and starts either compression or audio writing for it. The loop stops when the
     * queue is empty or the slot is full; code that frees the slot posts message 1 again.
     */
    private void startTask() {
        LogUtils.logInfo("OfflineRecognizerManager", "startTask");
        if (waitingQueue.isEmpty()) {
            LogUtils.logWarn("OfflineRecognizerManager",
                    "file recognize queue is empty, stop process!");
            stopRecognize(1);
            return;
        }
        if (runningTasks.map.size() >= runningTasks.capacity) {
            LogUtils.logWarn("OfflineRecognizerManager",
                    "mRunningRecognizeTasks is full, , stop process!");
            stopRecognize(1);
            return;
        }
        // peek rather than poll: the task leaves the queue only after it owns the running slot, so
        // a full slot leaves it waiting in place.
        RecognizeTask task = waitingQueue.peek();
        if (task == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "startTask task is null");
            return;
        }
        boolean added = false;
        String voiceId = task.request.getVoiceId();
        // The size is checked again while holding the lock that guards every change to
        // runningTasks.
        if (runningTasks.map.size() < runningTasks.capacity) {
            synchronized (runningTasks) {
                if (runningTasks.map.size() < runningTasks.capacity) {
                    runningTasks.map.put(voiceId, task);
                    added = true;
                }
            }
        }
        if (!added) {
            LogUtils.logWarn("OfflineRecognizerManager",
                    "running recognize task put failed !");
            return;
        }
        waitingQueue.remove(task);
        // Re-posts message 1; the next pass stops at the full-slot check unless the slot has been
        // freed by then.
        startRecognize(1);
        LogUtils.logInfo("OfflineRecognizerManager",
                "startTask ,taskId:" + task.request.getVoiceId() +
                        ",mWaitingToRecognizeQueue：" + waitingQueue.size() +
                        ",mRunningRecognizeTasks：" + runningTasks.map.size() +
                        ",mFilesToTexts: " + filesToTexts.size());
        // Tasks added by addCompressTask carry this state and go to compression instead of the
        // recognizer; they leave the slot through onCompressed.
        if (task.request.getState() == RecognizeRequest.STATUS_START_COMPRESSION) {
            startCompressTask(task);
            return;
        }
        updateAndRequestStatus(task.request, RecognizeRequest.STATUS_START_PROCESS);
        RecognizeEngine engine = RecognizeEngine.SingletonHolder.INSTANCE;
        RecognizeTask.ExecutorBuilder builder = new RecognizeTask.ExecutorBuilder(task);
        // Runs on the engine worker with a recognizer instance. A missing conversationId fails the
        // task on the main thread; otherwise the result of writeAudio becomes this check's result.
        Function<SpeechOfflineRecognizer, Boolean> function = recognizer -> {
            RecognizeRequest request = task.request;
            if (TextUtils.isEmpty(request.getConversationId())) {
                LogUtils.logWarn("OfflineRecognizerManager", "request is invalid");
                AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> onRecognizeError(new RecognizeError(
                        RecognizeError.ERROR_RECOGNIZER_INSTANCE,
                        task.request.getVoiceId(),
                        request.getRequestType(),
                        request.getTaskId(),
                        request.getGroupVoiceId())));
                return Boolean.FALSE;
            }
            updateAndRequestStatus(task.request, RecognizeRequest.STATUS_START_SUCCESS);
            LogUtils.logInfo("OfflineRecognizerManager",
                    "taskId = " + request.getVoiceId() + ", request.conversationId = "
                            + request.getConversationId());
            return engine.writeAudio(request, recognizer);
        };
        builder.task.recognizerCheck = function;
        // Only a failure status raises ERROR_RECOGNIZER_INSTANCE. After success the task advances
        // only when a TASK_END_UPLOAD_EVENT reaches onSuccessUpload.
        CallbackCode code = status -> {
            if (status == ResultCode.SUCCESS) {
                LogUtils.logInfo("OfflineRecognizerManager",
                        "handle file success");
            } else if (status == ResultCode.CANCEL) {
                LogUtils.logInfo("OfflineRecognizerManager",
                        "handle file canceled");
            } else {
                LogUtils.logInfo("OfflineRecognizerManager",
                        "handle file failed");
                AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> onRecognizeError(new RecognizeError(
                        RecognizeError.ERROR_RECOGNIZER_INSTANCE,
                        task.request.getVoiceId(),
                        task.request.getRequestType(),
                        task.request.getTaskId(),
                        task.request.getGroupVoiceId())));
            }
        };
        RecognizeTask builtTask = builder.task;
        builtTask.callback = code;
        engine.workerExecutor.execute(builtTask);
    }

    /**
     * Drops every pending message of the given type; the loop resumes only when startRecognize or
     * startRecognizeDelayed posts again.
     */
    private void stopRecognize(int taskType) {
        handler.removeMessages(taskType);
    }

    /**
     * Translates an existing transcript on the IO executor. On success it stores the result and
     * completes the task; speaker info is written only when speakerJsonData is not empty.
     */
    private void translate(RecognizeEvent event, RecognizeRequest request,
                           @NonNull SaveAsrBean bean, String speakerJsonData) {
        if (event == null || request == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "translate params null!");
            return;
        }
        LogUtils.logInfo("OfflineRecognizerManager", "onSuccessGetResult need translate");
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> VoiceKitHelper.createTranslator(translator -> {
            // A null translator is only logged. It is still passed to asrTranslate, and a null
            // result from that call takes the error path below.
            if (translator == null) {
                LogUtils.logWarn("OfflineRecognizerManager", "createTranslator null!");
            }
            SaveAsrBean translateBean = OfflineRecognizeTextUtils.asrTranslate(translator, bean,
                    request.getLanguage(), request.getTranslateLanguage());
            // Cancellation is checked after the translation work, so a request cancelled in the
            // meantime ends silently: nothing is saved, sent or reported.
            if (request.isCanceled()) {
                LogUtils.logWarn("OfflineRecognizerManager",
                        "request is canceled! " + request.getLogInfo());
                return;
            }
            if (translateBean == null) {
                LogUtils.logWarn("OfflineRecognizerManager",
                        "translateAsrBean is null, use origin asr!");
                // Removed before the error is raised, so a later cancelRecognize for this voiceId
                // returns false.
                requests.remove(request.getVoiceId());
                AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> onRecognizeError(new RecognizeError(
                        RecognizeError.ERROR_TRANSLATE_EMPTY_RESULT,
                        request.getVoiceId(),
                        request.getRequestType(),
                        request.getTaskId(),
                        request.getGroupVoiceId())));
                return;
            }
            String asrJsonData = JsonUtils.toJsonString(translateBean);
            event.setAsrJsonData(asrJsonData);
            StorageHelper.saveAsrMap(event.getVoiceId(), asrJsonData);
            if (!TextUtils.isEmpty(speakerJsonData)) {
                StorageHelper.saveSpeakerInfo(event.getVoiceId(), speakerJsonData);
            }
            // A copy again keeps the caller's event unchanged for any notification already queued
            // with it.
            sendCompleteEvent(event.copy());
            request.setCompleteTime();
            requests.remove(request.getVoiceId());
            // 上报离线任务时长
            int translateState = 1;
            long fileSize = FileUtils.getFileLength(request.getFilePath());
            long duration = request.getFileDuration();
            // Reports the language pair instead of one language: source "a" and target "b" give
            // "a_to_b".
            String translateType = request.getLanguage() + "_to_" + request.getTranslateLanguage();
            long spendTime = request.getSpendTime();
            NoteReporterUtils.reportOfflineRecognizeDuration(ContextUtils.appContext,
                    translateState, fileSize, duration, translateType, spendTime);
        }));
    }

    /**
     * Sets the in-memory state at once and mirrors it to storage on the IO executor. Three states
     * save the record and three delete it. Any other state, such as START_PROCESS or
     * START_SUCCESS, changes memory only, so a restart sees the last saved state.
     */
    private void updateAndRequestStatus(RecognizeRequest request, int state) {
        if (request == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "updateAndRequestStatus request null!");
            return;
        }
        // A cancelled request keeps both its state and its storage untouched, so a later status
        // change cannot save a record that cancelRecognize removed.
        if (request.isCanceled()) {
            LogUtils.logWarn("OfflineRecognizerManager",
                    "updateAndRequestStatus request canceled!");
            return;
        }
        request.setState(state);
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> {
            if (state == RecognizeRequest.STATUS_INITIALIZATION
                    || state == RecognizeRequest.STATUS_WRITE_SUCCESS
                    || state == RecognizeRequest.STATUS_START_COMPRESSION) {
                LogUtils.logWarn("OfflineRecognizerManager",
                        "updateAndSaveRequestStatus updateRequest:" + request.getLogInfo());
                storage.saveRequest(new SaveRequestInfo(request));
            } else if (state == RecognizeRequest.STATUS_TEXT_COMPLETED
                    || state == RecognizeRequest.STATUS_FAILED
                    || state == RecognizeRequest.STATUS_START_COMPRESSED) {
                LogUtils.logWarn("OfflineRecognizerManager",
                        "updateAndSaveRequestStatus removeRequest:" + request.getLogInfo());
                storage.removeRequest(request.getVoiceId());
            }
        });
    }

    /**
     * Queues a request whose audio is to be compressed instead of recognized, announcing
     * TASK_START_AUDIO_PROCESS_EVENT.
     */
    public void addCompressTask(RecognizeRequest request) {
        RecognizeTask task = new RecognizeTask(request);
        // Set directly as well, because updateAndRequestStatus skips cancelled requests and
        // startTask picks the compression branch by this state.
        task.request.setState(RecognizeRequest.STATUS_START_COMPRESSION);
        updateAndRequestStatus(request, RecognizeRequest.STATUS_START_COMPRESSION);
        waitingQueue.offer(task);
        sendTaskEvent(request, RecognizeEvent.TASK_START_AUDIO_PROCESS_EVENT);
        startRecognize(1);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addEventListener(EventListener<RecognizeEvent, RecognizeError> listener) {
        if (listener == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "addEventListener null");
            return;
        }
        synchronized (eventListeners) {
            eventListeners.add(listener);
        }
    }

    /**
     * Builds a request from the caller's info and rejects it if checkValid fails. It returns true
     * once the request is queued or handed to translation.
     */
    public boolean addRecognizeTask(RequestInfo requestInfo) {
        if (requestInfo == null) {
            LogUtils.logWarn("OfflineRecognizerManager",
                    "addRecognizeTask requestInfo is null");
            return false;
        }
        // 校验信息
        RecognizeRequest request = new RecognizeRequest(
                requestInfo.getRequestType(), requestInfo.getFilePath(),
                requestInfo.getVoiceId(), requestInfo.getLanguage(),
                requestInfo.getTranslateLanguage(), requestInfo.getGroupVoiceId());
        if (!request.checkValid()) {
            LogUtils.logWarn("OfflineRecognizerManager", "params is invalid!!");
            return false;
        }
        // Only translation requests that already carry transcript content skip recognition; any
        // other valid request goes through the full pipeline.
        if ("offline_asr_translate".equals(requestInfo.getRequestType())
                && AsrUtils.hasContent(requestInfo.getAsrBean())) {
            // 已有转写结果，直接翻译
            addTranslateTask(request, requestInfo.getAsrBean());
            return true;
        }
        addRecognizeTask(request);
        return true;
    }

    /**
     * Gathers voiceIds from the waiting, running and polling stages into a set, so each is
     * cancelled once. Translation-only entries in requests are not collected.
     */
    public void cancelAll() {
        LogUtils.logInfo("OfflineRecognizerManager", "cancelAll called!");
        Set<String> voiceIds = new HashSet<>();
        for (RecognizeTask task : waitingQueue) {
            if (task == null) {
                continue;
            }
            voiceIds.add(task.request.getVoiceId());
        }
        // The keySet views are copied into the set before cancelRecognize changes the maps they
        // come from.
        Set<String> runningKeys = runningTasks.map.keySet();
        if (CollectionUtils.isNotEmpty(runningKeys)) {
            voiceIds.addAll(runningKeys);
        }
        Set<String> filesKeys = filesToTexts.keySet();
        if (CollectionUtils.isNotEmpty(filesKeys)) {
            voiceIds.addAll(filesKeys);
        }
        if (CollectionUtils.isNullOrEmpty(voiceIds)) {
            return;
        }
        for (String voiceId : voiceIds) {
            cancelRecognize(voiceId);
        }
    }

    /**
     * Searches the stages in pipeline order, cancels the first match and sends TASK_CANCEL_EVENT.
     * It returns false for an empty id or when no stage holds it. For any non-empty id the saved
     * record is deleted, even when no match is found.
     */
    public boolean cancelRecognize(String voiceId) {
        if (TextUtils.isEmpty(voiceId)) {
            return false;
        }
        LogUtils.logInfo("OfflineRecognizerManager", "cancelRecognize:" + voiceId);
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> storage.removeRequest(voiceId));
        RecognizeTask taskToRemove = null;
        // The scan does not stop at a match, so with duplicate voiceIds the last match is the one
        // removed.
        for (RecognizeTask task : waitingQueue) {
            if (voiceId.equals(task.request.getVoiceId())) {
                taskToRemove = task;
            }
        }
        if (taskToRemove != null) {  // 在等待队列
            waitingQueue.remove(taskToRemove);
            taskToRemove.cancel();
            sendTaskEvent(taskToRemove.request, RecognizeEvent.TASK_CANCEL_EVENT);
            return true;
        }
        synchronized (runningTasks) {
            taskToRemove = runningTasks.map.remove(voiceId);
        }
        if (taskToRemove != null) {  // 在运行队列
            taskToRemove.cancel();
            // Freeing the running slot lets the next waiting task start.
            startRecognize(1);
            sendTaskEvent(taskToRemove.request, RecognizeEvent.TASK_CANCEL_EVENT);
            return true;
        }
        // Once removed, getResults no longer queries this task, and polling ends when the other
        // stages are empty too.
        taskToRemove = filesToTexts.remove(voiceId);
        if (taskToRemove != null) {  // 在getTextResult队列
            taskToRemove.cancel();
            sendTaskEvent(taskToRemove.request, RecognizeEvent.TASK_CANCEL_EVENT);
            return true;
        }
        RecognizeRequest request = requests.remove(voiceId);
        if (request != null) {//在翻译队列
            // Translation-only requests are cancelled by flag; translate checks it after its work
            // and drops the result.
            request.setCanceled(true);
            sendTaskEvent(request, RecognizeEvent.TASK_CANCEL_EVENT);
            return true;
        }
        return false;
    }

    /**
     * 查询请求
     *
     * @param voiceId 音频id
     * @return 查询请求
     */
    @Nullable
    public RecognizeRequest getRecognizingRequest(String voiceId) {
        if (TextUtils.isEmpty(voiceId)) {
            LogUtils.logWarn("OfflineRecognizerManager", "isRecognizing voiceId is empty");
            return null;
        }
        LogUtils.logWarn("OfflineRecognizerManager",
                "getRecognizingRequest mWaitingToRecognizeQueue.size: "
                        + waitingQueue.size());
        // Lookup order is waiting, then running, then polling. Translation-only requests are not
        // searched, so null is returned for them.
        for (RecognizeTask task : waitingQueue) {
            if (voiceId.equals(task.request.getVoiceId())) {
                return task.request;
            }
        }
        RecognizeTask task = runningTasks.map.get(voiceId);
        if (task == null) {
            task = filesToTexts.get(voiceId);
        }
        if (task != null) {
            return task.request;
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when no stage holds the voiceId.
     */
    public String getRecognizingType(String voiceId) {
        RecognizeRequest request = getRecognizingRequest(voiceId);
        if (request != null) {
            return request.getRequestType();
        }
        return "";
    }

    /**
     * Reads storage directly on the caller's thread.
     */
    public List<SaveRequestInfo> getSavedRequestInfoList() {
        return storage.loadRequestList();
    }

    /**
     * Ends a compression task: frees the running slot, deletes the saved record through
     * START_COMPRESSED, and announces the end of audio processing. The task is not moved to
     * filesToTexts, so no text is polled for it.
     */
    public void onCompressed(RecognizeEvent event) {
        if (event == null) {
            return;
        }
        LogUtils.logInfo("OfflineRecognizerManager",
                "onCompressed," + event.getVoiceId());
        RecognizeTask task;
        synchronized (runningTasks) {
            task = runningTasks.map.remove(event.getVoiceId());
        }
        if (task == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "onCompressed, task is null");
            return;
        }
        if (task.request.isCanceled()) {
            logTaskInfo(task.request, "cancel task");
            return;
        }
        // The write-finish time is recorded here as for uploads.
        task.request.setWriteFinishTime(System.currentTimeMillis());
        updateAndRequestStatus(task.request, RecognizeRequest.STATUS_START_COMPRESSED);
        sendTaskEvent(task.request, RecognizeEvent.TASK_END_AUDIO_PROCESS_EVENT);
        // The running slot is free, so the next waiting task can start.
        startRecognize(1);
    }

    /**
     * The stages are updated before listeners hear the error, so the failed task is already out of
     * runningTasks or filesToTexts when they react.
     */
    @MainThread
    public void onRecognizeError(RecognizeError error) {
        onError(error);
        notifyError(error);
    }

    /**
     * Handles the event on the IO executor, then posts the listener notification to the main
     * thread only after handling, so listeners see the updated stages. Only upload-end and
     * text-result-end events change state; other codes are only passed on.
     */
    @MainThread
    public void onRecognizeEvent(RecognizeEvent event) {
        LogUtils.logInfo("OfflineRecognizerManager", "onEvent = " + event.getEventCode());
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> {
            switch (event.getEventCode()) {
                case RecognizeEvent.TASK_END_UPLOAD_EVENT:
                    onSuccessUpload(event);
                    break;
                case RecognizeEvent.TASK_END_TEXT_RESULT_EVENT:
                    onSuccessGetResult(event);
                    break;
                default:
                    break;
            }
            AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> notifyEvent(event));
        });
    }

    public void removeEventListener(EventListener<RecognizeEvent, RecognizeError> listener) {
        if (listener == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "removeEventListener null");
            return;
        }
        synchronized (eventListeners) {
            eventListeners.remove(listener);
        }
    }

    /**
     * On the IO executor, reloads the saved records and restarts each valid one according to its
     * saved state value. Storage is then overwritten with only the restarted records; records with
     * other state values, or failing checkValid, are dropped.
     */
    public void restoreIncompleteTasks() {
        LogUtils.logInfo("OfflineRecognizerManager", "restoreIncompleteTasks called");
        AppExecutors.IoThreadExecutor.INSTANCE.execute(() -> {
            try {
                LogUtils.logInfo("OfflineRecognizerManager", "restoreIncompleteTasks run in thread");
                List<SaveRequestInfo> requestInfoList = storage.loadRequestList();
                if (CollectionUtils.isNullOrEmpty(requestInfoList)) {
                    LogUtils.logWarn("OfflineRecognizerManager", "restoreIncompleteTasks empty saved request");
                    return;
                }
                List<SaveRequestInfo> newList = new ArrayList<>();
                for (SaveRequestInfo requestInfo : requestInfoList) {
                    if (requestInfo == null) {
                        continue;
                    }
                    // Records with state 1 first lose their split cache directory, then
                    // compression restarts from scratch.
                    if (requestInfo.state == 1) {
                        File dir = new File(OfflineTransHelper.getInstance().getSplitCacheFile(),
                                requestInfo.voiceId);
                        FileUtils.deleteRecursively(dir);
                        RecognizeRequest request = new RecognizeRequest(requestInfo);
                        if (!request.checkValid()) {
                            continue;
                        }
                        newList.add(requestInfo);
                        logTaskInfo(request, "restoreIncompleteTasks, state:" + request.getState());
                        addCompressTask(request);
                        // A listener from OfflineTransHelper is attached for each restored
                        // request, looked up by its groupVoiceId.
                        addEventListener(OfflineTransHelper.getInstance().getOfflineAsrListener(request.getGroupVoiceId()));
                    } else if (requestInfo.state == 0) {
                        RecognizeRequest request = new RecognizeRequest(requestInfo);
                        if (!request.checkValid()) {
                            continue;
                        }
                        newList.add(requestInfo);
                        logTaskInfo(request, "restoreIncompleteTasks, state:" + request.getState());
                        addRecognizeTask(request);
                        addEventListener(OfflineTransHelper.getInstance().getOfflineAsrListener(request.getGroupVoiceId()));
                    } else if (requestInfo.state == 30) {
                        RecognizeRequest request = new RecognizeRequest(requestInfo);
                        if (!request.checkValid()) {
                            continue;
                        }
                        newList.add(requestInfo);
                        if (TextUtils.isEmpty(request.getConversationId())
                                || request.isWriteFinishTimeExpired()) {
                            logTaskInfo(request, "restoreIncompleteTasks, state:" + request.getState()
                                    + ",invalid conversationId or time expired!");
                            addRecognizeTask(request);
                        } else {
                            logTaskInfo(request, "restoreIncompleteTasks, state:" + request.getState());
                            RecognizeTask task = new RecognizeTask(request);
                            filesToTexts.put(task.request.getVoiceId(), task);
                            startQueryTextResult(task, false);
                        }
                        addEventListener(OfflineTransHelper.getInstance().getOfflineAsrListener(request.getGroupVoiceId()));
                    }
                }
                // Overwrites the stored list with the records kept above.
                storage.saveRequestList(newList);
            } catch (Exception e) {
                LogUtils.logError("OfflineRecognizerManager", "restoreIncompleteTasks error !!" + e.getMessage());
            }
        });
    }

    public void sendErrorEvent(RecognizeRequest request, int errorCode) {
        if (request == null) {
            LogUtils.logWarn("OfflineRecognizerManager", "sendErrorEvent request is null");
            return;
        }
        LogUtils.logWarn("OfflineRecognizerManager",
                "sendErrorEvent request:" + errorCode + "," + request.getLogInfo());
        AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> OfflineRecognizerManager.getInstance()
                .onRecognizeError(new RecognizeError(
                        errorCode,
                        request.getVoiceId(),
                        request.getRequestType(),
                        request.getTaskId(),
                        request.getGroupVoiceId())));
    }

    /**
     * Cancelled requests emit only TASK_CANCEL_EVENT; any other code for them is dropped. Delivery
     * goes to onRecognizeEvent on the main thread.
     */
    public void sendTaskEvent(RecognizeRequest request, int eventCode) {
        if (request == null) {
            LogUtils.logError("OfflineRecognizerManager", "sendTaskEvent null");
            return;
        }
        LogUtils.logInfo("OfflineRecognizerManager",
                "sendTaskEvent " + request.getLogInfo());
        if (RecognizeEvent.TASK_CANCEL_EVENT != eventCode && request.isCanceled()) {
            LogUtils.logError("OfflineRecognizerManager", "cancel request:" + request.getLogInfo());
            return;
        }
        RecognizeEvent event = new RecognizeEvent(
                request.getVoiceId(),
                request.getRequestType(),
                request.getTaskId(),
                request.getGroupVoiceId());
        event.setEventCode(eventCode);
        AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> OfflineRecognizerManager.getInstance().onRecognizeEvent(event));
    }

    /**
     * If a message of this type is already pending, the new delay is ignored and the pending
     * message is not rescheduled.
     */
    public void startRecognizeDelayed(int taskType, long delayTime) {
        if (!handler.hasMessages(taskType)) {
            handler.sendEmptyMessageDelayed(taskType, delayTime);
        }
    }

    /**
     * Static so it does not hold the outer instance; it reaches the manager through getInstance.
     */
    public static class RecognizeHandler extends Handler {

        public RecognizeHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    LogUtils.logInfo("OfflineRecognizerManager",
                            "handleMessage TASK_TYPE_PROCESS");
                    getInstance().startTask();
                    break;
                case 2:
                    LogUtils.logInfo("OfflineRecognizerManager",
                            "handleMessage TASK_TYPE_TEXT");
                    // Re-posted before getResults runs, so that when getResults finds every stage
                    // empty, its stopRecognize(2) cancels this very message and the loop ends.
                    sendEmptyMessageDelayed(2, QUERY_INTERVAL_MILLIS);
                    getInstance().getResults();
                    break;
                default:
                    break;
            }
        }
    }
}
