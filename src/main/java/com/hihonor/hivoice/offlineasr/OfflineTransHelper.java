/*
 * Tracks offline speech-recognition work per recording id and routes results and "transcribing"
 * loading screens to the matching OfflineTranslationPresenter, as a process-wide singleton. A
 * recording split into segments reports one result per splitVoiceId. Those results are kept in
 * mSplitResultMap until every segment listed in the recording's split.json under mSplitCache has
 * one. The segments are then merged in index order on a pool thread under mLock, stored under the
 * parent voiceId and delivered once. Loading screens are queued in mWaitForUpdate and drawn only
 * after jsReadyCall marks the web page ready. mApiPresenter must hold a presenter for a voiceId
 * (via init or a start method) before results or loading updates for it reach the UI.
 */
package com.hihonor.hivoice.offlineasr;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.storage.StorageHelper;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.offlineasr.utils.AppExecutors;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * 离线语音识别工具类
 */
public class OfflineTransHelper {
    private static final String TAG = "OfflineTransHelper";

    /**
     * One presenter per voiceId. init replaces any earlier presenter for the same id, and clear
     * removes all of them; cancel leaves the entry in place.
     */
    public final Map<String, OfflineTranslationPresenter> mApiPresenter = new ConcurrentHashMap<>();

    /**
     * Serializes the segment merges in syncAllSplitResult, so two pool threads never build merged
     * results or touch storage at the same time.
     */
    public final Object mLock = new Object();

    /**
     * Listeners are created lazily by getOfflineAsrListener and removed by
     * removeAsrListenerByVoiceId when a final result or a cancel arrives.
     */
    public final Map<String, OfflineEventListener<RecognizeEvent, RecognizeError>> mOfflineAsrListenerMap = new ConcurrentHashMap<>();
    /**
     * Per-segment results keyed by splitVoiceId. They stay here until every segment listed in
     * split.json has arrived; mergeSortedRecognizeEvent removes them once they are merged.
     */
    public final Map<String, RecognizeEvent> mSplitResultMap = new ConcurrentHashMap<>();
    /**
     * Ids whose loading screen should be drawn. Entries are removed only by clear, so each call to
     * updateAsrLoadingAll redraws every id still listed.
     */
    public final Set<String> mWaitForUpdate = new CopyOnWriteArraySet<>();
    /**
     * Root folder for split data; getSplitWavEntity resolves <mSplitCache>/<voiceId>/split.json
     * against it.
     */
    public File mSplitCache;
    /**
     * 识别结果转文字（翻译）的WebUi页面是否准备好
     */
    public volatile boolean mIsJsReady = false;

    private OfflineTransHelper() {}

    /**
     * Holder idiom: INSTANCE is built on the first getInstance call, and JVM class initialization
     * makes that creation happen once even across threads.
     */
    public static OfflineTransHelper getInstance() {
        return Singleton.INSTANCE;
    }

    public static final class Singleton {
        public static final OfflineTransHelper INSTANCE = new OfflineTransHelper();

        private Singleton() {}
    }

    /**
     * 取消离线语音识别
     * @param voiceId 识别结果文件名
     */
    public void cancelOfflineRecognize(String voiceId) {
        LogUtils.logInfo(TAG, "cancelOfflineRecognize: " + voiceId);
        // The presenter is looked up and told before the listener is dropped. The presenter itself
        // stays in mApiPresenter, so a later start call reuses it.
        OfflineTranslationPresenter presenter = mApiPresenter.get(voiceId);
        if (presenter != null) {
            presenter.reportUserCancelRecognize(voiceId);
            presenter.cancelOfflineRecognize(voiceId);
        }
        removeAsrListenerByVoiceId(voiceId);
        // Hides the loading screen by passing empty texts; does nothing when no presenter is
        // registered.
        getInstance().updateAsrLoading(false, "", "", "", voiceId);
    }

    /**
     * 清除数据
     */
    public void clear() {
        // Keys are copied first so entries can be removed while iterating. Nulling the callback
        // leaves a removed presenter without a UI callback.
        List<String> uuids = new ArrayList<>(mApiPresenter.keySet());
        uuids.forEach(uuid -> {
            OfflineTranslationPresenter presenter = mApiPresenter.remove(uuid);
            if (presenter != null) {
                presenter.offlineAsrCallback = null;
            }
        });
        mApiPresenter.clear();
        mIsJsReady = false;
        mWaitForUpdate.clear();
    }

    /**
     * 获取当前流程
     * @param voiceId 录音结果文件名
     * @return 识别流程
     */
    public String getAsrState(final String voiceId) {
        // An empty id yields "", which callers treat the same as "no recognition running".
        if (TextUtils.isEmpty(voiceId)) {
            return "";
        }
        return OfflineRecognizerManager.getInstance().getRecognizingType(voiceId);
    }

    public OfflineEventListener<RecognizeEvent, RecognizeError> getOfflineAsrListener(String voiceId) {
        // computeIfAbsent makes creation atomic, so repeated or concurrent calls for one voiceId
        // share a single listener whose groupVoiceId is set only once.
        OfflineEventListener<RecognizeEvent, RecognizeError> listener = mOfflineAsrListenerMap.computeIfAbsent(voiceId,
            key -> {
                OfflineEventListener<RecognizeEvent, RecognizeError> callBack = new OfflineEventListener<>();
                callBack.groupVoiceId = voiceId;
                return callBack;
            });
        return listener;
    }

    public File getSplitCacheFile() {
        return mSplitCache;
    }

    public boolean hasAsrInfo(String voiceId) {
        return mApiPresenter.get(voiceId) != null;
    }

    public OfflineTranslationPresenter init(OfflineTranslationPresenter.OfflineAsrCallback callback, String voiceId) {
        // Always creates a new presenter and overwrites any existing entry for voiceId.
        OfflineTranslationPresenter presenter = new OfflineTranslationPresenter(callback);
        mApiPresenter.put(voiceId, presenter);
        return presenter;
    }

    /**
     * 页面加载完成，刷新等待中的转写界面
     */
    public void jsReadyCall() {
        // The flag is set before flushing, so loading requests posted later by updateAsrLoading
        // draw immediately instead of only queuing.
        mIsJsReady = true;
        updateAsrLoadingAll();
    }

    public void removeAsrListenerByVoiceId(String voiceId) {
        // remove returns null when no listener exists; the manager's unregister call is moved onto
        // the main thread.
        OfflineEventListener listener = mOfflineAsrListenerMap.remove(voiceId);
        LogUtils.logInfo(TAG, "removeAsrListenerByVoiceId voiceId: " + voiceId + ",listener: " + listener);
        AppExecutors.MainThreadExecutor.INSTANCE.execute(() -> OfflineRecognizerManager.getInstance().removeEventListener(listener));
    }

    public void reportStartOfflineAsr(Context context, String voiceUuid, File audioFilePath, String requestType, String splitVoiceId){
        // Silently skipped when no presenter is registered for voiceUuid.
        Optional.ofNullable(mApiPresenter.get(voiceUuid))
                .ifPresent(it -> it.reportOfflineAsrResult(context, voiceUuid, audioFilePath, requestType, splitVoiceId));
    }

    public void setSplitCacheFile(File splitFile) {
        mSplitCache = splitFile;
    }

    public void startOfflineAsrWithDialog(AsrStatus status, String voiceId, String callingPkgName, OfflineTranslationPresenter.OfflineAsrCallback callback) {
        OfflineTranslationPresenter presenter = mApiPresenter.get(voiceId);
        // An existing presenter is reused, but its callback is always replaced with the caller's
        // latest one.
        if (presenter == null) {
            presenter = init(callback, voiceId);
        }
        presenter.offlineAsrCallback = callback;
        presenter.startOfflineAsrWithDialog(status, voiceId, callingPkgName);
    }

    public void startOfflineTransWithDialog(TransStatus status, String voiceId, String callingPkgName, OfflineTranslationPresenter.OfflineAsrCallback callback) {
        // Same reuse-and-replace-callback rule as startOfflineAsrWithDialog, but starts the
        // translate flow.
        OfflineTranslationPresenter presenter = mApiPresenter.get(voiceId);
        if (presenter == null) {
            presenter = init(callback, voiceId);
        }
        presenter.offlineAsrCallback = callback;
        presenter.startOfflineTransWithDialog(status, voiceId, callingPkgName);
    }

    /**
     * 离线转文字识别结果同步，分段识别的结果在全部分段完成后合并
     *
     * @param errorCode 识别状态
     * @param requestType 识别流程
     * @param recognize 识别结果
     * @param voiceId 录音结果文件名
     * @param splitVoiceId 分段录音的id
     */
    public void syncOfflineAsrResult(int errorCode, String requestType, RecognizeEvent recognize, String voiceId, String splitVoiceId) {
        LogUtils.logInfo(TAG, "syncOfflineAsrResult: result: " + recognize + ", splitVoiceIdHash: " + splitVoiceId +
                ", voiceId: " + voiceId + ", resultCode: " + errorCode + ", requestType: " + requestType);
        OfflineTranslationPresenter presenter = null;
        // An empty voiceId returns before the try block, so the finally cancel does not run.
        if (TextUtils.isEmpty(voiceId)) {
            LogUtils.logError(TAG, "syncOfflineAsrResult: voiceId is empty");
            return;
        }
        presenter = mApiPresenter.get(voiceId);
        try {
            // Segment path: splitVoiceId is set and differs from voiceId. For example, voiceId
            // "rec" with splitVoiceId "rec_1" is buffered, while "rec"/"rec" or an empty split id
            // goes straight to the presenter.
            if (!TextUtils.isEmpty(splitVoiceId) && !TextUtils.equals(voiceId, splitVoiceId)) {
                // A missing segment result fails the whole recording: null is delivered once for
                // voiceId, and the finally block then cancels recognition.
                if (recognize == null) {
                    Optional.ofNullable(presenter)
                            .ifPresent(it -> it.syncOfflineAsrResult(errorCode, requestType, null, voiceId));
                    removeAsrListenerByVoiceId(voiceId);
                    return;
                }
                // Overwrites any earlier result for the same segment, so a duplicate callback does
                // not inflate the count below.
                mSplitResultMap.put(splitVoiceId, recognize);
                LogUtils.logInfo(TAG, "mSplitResultMap: " + mSplitResultMap);
                List<SplitWavEntity> jsonList = getSplitWavEntity(voiceId);
                if (CollectionUtils.isNotEmpty(jsonList)) {
                    int count = 0;
                    // Counts listed segments that already have results. If split.json lists 3
                    // segments and 2 have arrived, count is 2 and nothing happens; the third
                    // arrival makes it 3 == 3 and starts the merge.
                    for (int i = 0; i < jsonList.size(); i++) {
                        SplitWavEntity data = jsonList.get(i);
                        RecognizeEvent object = mSplitResultMap.get(data.getSplitVoiceId());
                        if (object != null) {
                            count++;
                        }
                    }
                    LogUtils.logWarn(TAG, "syncOfflineAsrResult: count: " + count + ",jsonSize: " + jsonList.size());
                    // If split.json is missing or empty, the segment is stored but never merged or
                    // delivered from here.
                    if (count == jsonList.size()) {
                        syncAllSplitResult(presenter, errorCode, requestType, recognize, voiceId, jsonList);
                    }
                }
                // The finally block still runs; with a non-null result and an errorCode other than
                // -1, no cancel is triggered.
                return;
            }
            Optional.ofNullable(presenter)
                    .ifPresent(it -> it.syncOfflineAsrResult(errorCode, requestType, recognize, voiceId));
            removeAsrListenerByVoiceId(voiceId);
        } finally {
            // Runs for every path past the empty-id check, so errorCode -1 or a null result always
            // ends with cancel, even after a failure was delivered.
            if(errorCode == -1 || recognize == null ) {
                cancelOfflineRecognize(voiceId);
            }
        }
    }

    /**
     * 显示/关闭 转写中界面
     *
     * @param isShow 是否显示
     * @param showText 显示标题
     * @param asrBtnText 取消按钮显示文本
     * @param type 转写类型
     * @param voiceId 录音结果文件名
     */
    public void updateAsrLoading(boolean isShow,
                                 String showText, String asrBtnText, String type, String voiceId) {
        // No-op when voiceId has no presenter.
        Optional.ofNullable(mApiPresenter.get(voiceId))
                .ifPresent(it -> it.showAsrLoading(isShow, showText, asrBtnText, type, voiceId));
    }

    private List<RecognizeEvent> getSortedRecognizeEvent(List<SplitWavEntity> entities) {
        // The array is sized to the entity count and filled by each entity's index, so list order
        // follows index and not split.json order.
        RecognizeEvent[] sortedEvents= new RecognizeEvent[entities.size()];
        LogUtils.logWarn(TAG, "getSortedRecognizeEvent: sorted:mSplitResultMap " + mSplitResultMap);
        // Each entity's index must be unique and in 0..size-1. A missing index leaves a null slot;
        // an index out of range throws. Entries stay in the map until the merge succeeds.
        entities.forEach(it -> sortedEvents[it.getIndex()] = mSplitResultMap.get(it.getSplitVoiceId()));
        // Fixed-size list view backed by the array.
        return Arrays.asList(sortedEvents);
    }

    private void mergeSortedRecognizeEvent(String voiceId, List<SplitWavEntity> entities, RecognizeEvent targetEvent) {
        // Content lists are concatenated in index order, and speaker names are unions across
        // segments. showSpeaker and jsAsrSelection come from the last segment with speaker data;
        // version comes from the last segment.
        SaveAsrBean mergedAsrBean = new SaveAsrBean();
        List<SaveAsrBean.AsrContentBean> asrContentList = new ArrayList<>();
        SpeakerInfo mergedSpeakerInfo = new SpeakerInfo();
        Set<String> selectedSet = new HashSet<>();
        Set<String> allSet = new HashSet<>();
        List<RecognizeEvent> recognize = getSortedRecognizeEvent(entities);
        for (RecognizeEvent recognizeEvent : recognize) {
            LogUtils.logWarn(TAG,"mergeSortedRecognizeEvent: value: "
                + recognizeEvent + ",voiceId: " + recognizeEvent.getVoiceId());
            SaveAsrBean recognizedAsrBean = JsonUtils.fromJson(recognizeEvent.getAsrJsonData(), SaveAsrBean.class);
            // Unparsable ASR data aborts the merge before anything is removed or saved. Segment
            // results stay in mSplitResultMap, and targetEvent's ASR data is not set by this
            // method.
            if (recognizedAsrBean == null) {
                LogUtils.logError(TAG,"mergeSortedRecognizeEvent: recognizedAsrBean is null: splitVoiceId: "
                    + recognizeEvent.getVoiceId());
                return;
            }
            SpeakerInfo recognizedSpeakerInfo = JsonUtils.fromJson(recognizeEvent.getSpeakerJsonData(), SpeakerInfo.class);
            // Missing speaker data for a segment is tolerated; that segment just adds no speakers.
            if (recognizedSpeakerInfo == null) {
                LogUtils.logInfo(TAG,"mergeSortedRecognizeEvent: speakerInfo is null: splitVoiceId: " +
                    recognizeEvent.getVoiceId());
            } else {
                mergedSpeakerInfo.setShowSpeaker(recognizedSpeakerInfo.isShowSpeaker());
                // HashSet union drops duplicates and loses order: segments selecting [A,B] and
                // [B,C] merge to some order of {A,B,C}.
                selectedSet.addAll(Arrays.asList(recognizedSpeakerInfo.getSelected()));
                mergedSpeakerInfo.setSelected(selectedSet.toArray(new String[0]));

                allSet.addAll(Arrays.asList(recognizedSpeakerInfo.getAll()));
                mergedSpeakerInfo.setAll(allSet.toArray(new String[0]));

                mergedSpeakerInfo.setJsAsrSelection(recognizedSpeakerInfo.getJsAsrSelection());
            }

            mergedAsrBean.setVersion(recognizedAsrBean.getVersion());

            // The same accumulating list is set again on each pass, so the bean ends up holding
            // all segments' items.
            asrContentList.addAll(recognizedAsrBean.getList());
            mergedAsrBean.setList(asrContentList);
        }

        // Per-segment stored data is dropped once every segment is merged; only the merged copy
        // under voiceId is kept.
        entities.forEach(it -> mSplitResultMap.remove(it.getSplitVoiceId()));
        // Storage keyed by each segment event's own voiceId is cleared, leaving only the merged
        // copy saved below.
        for (RecognizeEvent recognizeEvent : recognize) {
            StorageHelper.removeAsrMap(recognizeEvent.getVoiceId());
            StorageHelper.removeSpeakerMap(recognizeEvent.getVoiceId());
        }

        String mergedSpeakerInfoJson = JsonUtils.toJsonString(mergedSpeakerInfo);
        String mergedAsrBeanJson = JsonUtils.toJsonString(mergedAsrBean);

        targetEvent.setAsrJsonData(mergedAsrBeanJson);
        targetEvent.setSpeakerJsonData(mergedSpeakerInfoJson);

        // The merged JSON is persisted under the parent voiceId and also placed in targetEvent for
        // delivery.
        StorageHelper.saveAsrMap(voiceId, mergedAsrBeanJson);
        StorageHelper.saveSpeakerInfo(voiceId, mergedSpeakerInfoJson);
    }

    private void syncAllSplitResult(OfflineTranslationPresenter presenter, int errorCode,
                                       String requestType, RecognizeEvent result, String voiceId, List<SplitWavEntity> jsonList) {
        // Runs off the caller's thread. result is the segment that completed the set and supplies
        // only the request type, task id and group id of the merged event.
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            synchronized (mLock) {
                final RecognizeEvent targetEvent = new RecognizeEvent(
                    voiceId, result.getRequestType(), result.getTaskId(), result.getGroupVoiceId());
                mergeSortedRecognizeEvent(voiceId, jsonList, targetEvent);
                // Empty merged ASR data is delivered as a null result.
                RecognizeEvent finalVal = TextUtils.isEmpty(targetEvent.getAsrJsonData()) ? null : targetEvent;
                Optional.ofNullable(presenter)
                        .ifPresent(it -> it.syncOfflineAsrResult(errorCode, requestType, finalVal, voiceId));
                removeAsrListenerByVoiceId(voiceId);
            }
        });
    }

    private void updateAsrLoadingAll() {
        // CopyOnWriteArraySet iteration works on a snapshot, so ids added while looping are drawn
        // on the next flush.
        for (String voice : mWaitForUpdate) {
            OfflineTranslationPresenter presenter = mApiPresenter.get(voice);
            Optional.ofNullable(presenter)
                    .ifPresent(it -> {
                        String requestType = getAsrState(voice);
                        List<SplitWavEntity> jsonList = getSplitWavEntity(voice);
                        LogUtils.logInfo(TAG,"updateAsrLoadingAll:requestType: " + requestType +
                                ",mIsJsReady: " + mIsJsReady + ",voiceId: " + voice + ",entities: " + jsonList);
                        // When the parent id has no active request, its segments are checked in
                        // split.json order, and the first segment with a non-empty state decides
                        // the type.
                        if (TextUtils.isEmpty(requestType) && CollectionUtils.isNotEmpty(jsonList)) {
                            for (int index = 0; index < jsonList.size(); index++) {
                                SplitWavEntity splitEntity = jsonList.get(index);
                                requestType = OfflineTransHelper.getInstance().getAsrState(splitEntity.getSplitVoiceId());
                                LogUtils.logInfo(TAG, "updateAsrLoadingAll:requestType " + requestType + ",entity: " + splitEntity);
                                if (!TextUtils.isEmpty(requestType)) {
                                    break;
                                }
                            }
                        }
                        // Only "offline_asr" and "offline_asr_translate" draw a loading screen;
                        // any other state leaves the UI as it is.
                        if (TextUtils.equals(requestType, "offline_asr") ||
                                TextUtils.equals(requestType, "offline_asr_translate")) {
                            boolean isTrans = TextUtils.equals(requestType, "offline_asr_translate");
                            OfflineTranslationPresenter.OfflineAsrCallback callback = it.offlineAsrCallback;
                            if (callback != null) {
                                RecognizeRequest request = OfflineRecognizerManager.getInstance().getRecognizingRequest(voice);
                                LogUtils.logInfo("OfflineTranslationPresenter", "showUpdateAsrLoading: " +
                                        request + ",mAudioPath: " + it.audioFilePath);
                                // If the presenter has no audio path yet, the path of the active
                                // request is used and kept on the presenter.
                                if (TextUtils.isEmpty(it.audioFilePath) && request != null) {
                                    it.audioFilePath = request.getFilePath();
                                }
                                if (!TextUtils.isEmpty(it.audioFilePath)) {
                                    File file = new File(it.audioFilePath);
                                    final StringBuilder title = it.buildLoadingMessage(file, isTrans, null);
                                    // An empty title from buildLoadingMessage hides the screen
                                    // instead of showing it.
                                    if (TextUtils.isEmpty(title)) {
                                        it.showAsrLoading(false, "", "","", voice);
                                    } else {
                                        String asrBtnText = it.context.getString(R.string.cancel);
                                        // The type string passed to the page is "Translate" for
                                        // the translate flow and "Asr" otherwise.
                                        String type = isTrans ? "Translate" : "Asr";
                                        it.showAsrLoading(true, title.toString(), asrBtnText,type, voice);
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * 获取分割文件的信息
     *
     * @param voiceId 录音结果文件名
     * @return 识别信息实体类
     */
    @Nullable
    public List<SplitWavEntity> getSplitWavEntity(String voiceId) {
        // Resolves <mSplitCache>/<voiceId>/split.json.
        File splitDir = new File(mSplitCache, voiceId);
        File splitJson = new File(splitDir, "split.json");
        if (splitJson.exists()) {
            String json = CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(splitJson));
            List<SplitWavEntity> jsonList = JsonUtils.fromJsonWithType(json, new TypeToken<List<SplitWavEntity>>() {
            }.getType());
            // A missing file, unparsable JSON or an empty list all give null, so callers test with
            // isNotEmpty.
            if (CollectionUtils.isNullOrEmpty(jsonList)) {
                LogUtils.logError(TAG, "not found split.json");
                return null;
            }
            return jsonList;
        }
        return null;
    }

    /**
     * 显示 wav文件转文字（翻译）的加载中界面
     *
     * @param voiceUuid 录音结果文件名
     * @param audioPath 录音文件地址
     * @param callback 离线识别回调
     */
    public void updateAsrLoading(String voiceUuid, String audioPath, OfflineTranslationPresenter.OfflineAsrCallback callback) {
        OfflineTranslationPresenter presenter = mApiPresenter.get(voiceUuid);
        // Only a newly created presenter gets audioPath; an existing one keeps its own path and
        // callback.
        if (presenter == null) {
            OfflineTransHelper.getInstance().init(callback, voiceUuid).audioFilePath = audioPath;
        }
        List<SplitWavEntity> jsonList = OfflineTransHelper.getInstance().getSplitWavEntity(voiceUuid);
        String requestType = OfflineTransHelper.getInstance().getAsrState(voiceUuid);
        LogUtils.logInfo(TAG, "updateAsrLoading:requestType: " + requestType +
                ",mIsJsReady: " + mIsJsReady + ",voiceUuid: " + voiceUuid + ",entities: " + jsonList);
        // Same segment fallback as updateAsrLoadingAll: the first segment with an active state
        // supplies the type.
        if (TextUtils.isEmpty(requestType) && CollectionUtils.isNotEmpty(jsonList)) {
            for (int index = 0; index < jsonList.size(); index++) {
                SplitWavEntity splitEntity = jsonList.get(index);
                requestType = OfflineTransHelper.getInstance().getAsrState(splitEntity.getSplitVoiceId());
                LogUtils.logInfo(TAG, "updateAsrLoading:requestType: " + requestType + ",entity: " + splitEntity);
                if (!TextUtils.isEmpty(requestType)) {
                    break;
                }
            }
        }
        if (TextUtils.equals(requestType, "offline_asr") ||
                TextUtils.equals(requestType, "offline_asr_translate")) {
            // Queuing and flushing run together on the main handler. If the page is not ready yet,
            // the id waits in mWaitForUpdate until jsReadyCall flushes it.
            MainHandler.post(() -> {
                mWaitForUpdate.add(voiceUuid);
                if (mIsJsReady) {
                    updateAsrLoadingAll();
                }
            });
        }
    }
}
