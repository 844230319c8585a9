/*
 * Runs offline transcription and translation of a saved recording. It checks the network and file
 * limits, asks the web bridge for any saved recognition map, may ask the user to confirm in a
 * dialog, then queues a recognize or compress task with OfflineRecognizerManager and shows a
 * loading view. Results come back through syncOfflineAsrResult, which pushes state, the map and
 * speaker data to the bridge. audioFilePath is state shared between calls: the two WithDialog
 * entry points set it, and the later start steps read it. Bridge calls go through MainHandler and
 * are skipped when the callback or the bridge is null.
 */
package com.hihonor.hivoice.offlineasr;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.VoiceKitHelper;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.AsrUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.audio.edit.converter.WavMergeUtil;
import com.hihonor.hivoice.audio.edit.converter.WavUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.BooleanConsumer;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.entity.RequestInfo;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.offlineasr.utils.OfflineAsrUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.TimeUtils;
import com.hihonor.hivoice.utils.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.Locale;

public class OfflineTranslationPresenter {

    private static final String TAG = "OfflineTranslationPresenter";

    /**
     * Application context, used for strings, toasts and network checks. The Activity for dialogs
     * is fetched from the callback each time one is shown instead.
     */
    public final Context context;

    /**
     * Supplies the host Activity for dialogs and the web bridge for syncing state; either may be
     * null when asked for.
     */
    public interface OfflineAsrCallback {
        String COMPRESS_AAC = "_compressed.aac";

        /**
         * Name of the file kept under the split cache directory for each voice id;
         * cancelOfflineRecognize reads it to find the split segment ids it must also cancel.
         */
        String SPLIT_JSON = "split.json";

        @Nullable
        Activity getActivity();

        @Nullable
        IOfflineTranslation getVoiceWebBridge();
    }

    public OfflineAsrCallback offlineAsrCallback;
    /**
     * Set by startOfflineAsrWithDialog and startOfflineTransWithDialog. It is read later by
     * startOfflineAsr, startTranslate, the media check and the compress request, so those depend
     * on an entry point having run first.
     */
    public String audioFilePath;

    public OfflineTranslationPresenter(@NonNull OfflineAsrCallback callback) {
        offlineAsrCallback = callback;
        context = ContextUtils.getAppContext();
    }

    public void startOfflineAsrWithDialog(AsrStatus asrStatus, String voiceUuid, String currentAudioFilePath) {
        if (asrStatus == null) {
            LogUtils.logWarn(TAG, "startOfflineAsrWithDialog asrStatus is null");
            return;
        }
        if (!checkNetworkConditions()) {
            return;
        }

        // The path is stored before the asynchronous map fetch, because the dialog callbacks below
        // start recognition from this field rather than from the argument.
        audioFilePath = currentAudioFilePath;
        refreshAsrListener(voiceUuid);

        // get isFiling info
        if (!TextUtils.isEmpty(OfflineRecognizerManager.getInstance().getRecognizingType(voiceUuid))) {
            checkHasAsrInfo(voiceUuid, hasTranscriptionStatus -> {
                // file is filling
                DialogUtils.showTranscriptionSwitchDialog(offlineAsrCallback.getActivity(), () -> {
                    // The running task is cancelled before the new state is pushed;
                    // startOfflineAsrInner cancels again, which covers the case where nothing is
                    // left to cancel.
                    cancelOfflineRecognize(voiceUuid);
                    syncAsrState(JsonUtils.toJsonString(asrStatus));
                    resetTranslation();
                    refreshAsrListener(voiceUuid);
                    startOfflineAsr(asrStatus.getLanguageString(), voiceUuid, hasTranscriptionStatus);
                });
            });
            return;
        }
        checkHasAsrInfo(voiceUuid, hasTranscriptionStatus -> {
            // True only when the saved map has at least one entry, so existing results are
            // replaced only after the user confirms.
            if (hasTranscriptionStatus) {
                DialogUtils.showReplaceOriginDialog(offlineAsrCallback.getActivity(),
                        () -> {
                            syncAsrState(JsonUtils.toJsonString(asrStatus));
                            resetTranslation();
                            startOfflineAsr(asrStatus.getLanguageString(), voiceUuid, hasTranscriptionStatus);
                        });
            } else {
                // no saved asr info, start recognize directly
                syncAsrState(JsonUtils.toJsonString(asrStatus));
                resetTranslation();
                startOfflineAsr(asrStatus.getLanguageString(), voiceUuid, hasTranscriptionStatus);
            }
        });
    }

    public final void syncAsrMap(String asrJsonData, String voiceUuid) {
        // The JSON is delivered to the bridge on a later main-thread turn, not during this call.
        MainHandler.post(() -> {
            if (offlineAsrCallback != null
                    && offlineAsrCallback.getVoiceWebBridge() != null) {
                offlineAsrCallback.getVoiceWebBridge().syncAsrMap(voiceUuid, asrJsonData);
            }
        });
    }

    public final void syncSpeakerInfo(String speakerJsonData, String voiceUuid) {
        MainHandler.post(() -> {
            if (offlineAsrCallback != null
                    && offlineAsrCallback.getVoiceWebBridge() != null) {
                offlineAsrCallback.getVoiceWebBridge().syncSpeakerInfo(voiceUuid, speakerJsonData);
            }
        });
    }

    public void reportUserCancelRecognize(String voiceUuid) {
        // The request is read now, before the asynchronous map fetch, so the usage report
        // describes the request as it stood when the user cancelled.
        RecognizeRequest request = OfflineRecognizerManager.getInstance().getRecognizingRequest(voiceUuid);
        checkHasAsrInfo(voiceUuid, hasTranscriptionStatus -> {
            if (offlineAsrCallback == null) {
                LogUtils.logWarn(TAG, "reportUserCancelRecognize callback is null");
                return;
            }
            OfflineAsrUtils.reportRequestUsage(context, request, hasTranscriptionStatus);
        });
    }

    public void syncAsrState(String jsonState) {
        MainHandler.post(() -> {
            if (offlineAsrCallback != null
                    && offlineAsrCallback.getVoiceWebBridge() != null) {
                offlineAsrCallback.getVoiceWebBridge().syncAsrState(jsonState);
            }
        });
    }

    public final void syncAsrTranslate(String jsonState) {
        MainHandler.post(() -> {
            if (offlineAsrCallback != null
                    && offlineAsrCallback.getVoiceWebBridge() != null) {
                offlineAsrCallback.getVoiceWebBridge().syncAsrTranslate(jsonState);
            }
        });
    }

    /**
     * precheck file duration and length
     *
     * @param filePath file path
     * @return true is ok
     */
    public static boolean checkMediaConditions(String filePath) {
        // MAX_SINGLE_AUDIO_FILE_DURATION is 7,200,000, which is two hours if the limit is read in
        // milliseconds. This method is static and may run off the main thread, so the toast is
        // posted to the main handler.
        if (MediaUtils.isMediaDurationExceed(new File(filePath),
                OfflineRecognizerManager.MAX_SINGLE_AUDIO_FILE_DURATION)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions MediaDurationExceed");
            MainHandler.post(OfflineTranslationPresenter::showFileDurationExceededToast);
            return false;
        }

        // file length < 200M
        if (MediaUtils.isMediaFileLengthExceed(new File(filePath),
                OfflineRecognizerManager.MAX_SINGLE_AUDIO_FILE_LENGTH)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions MediaFileLengthExceed");
            MainHandler.post(OfflineTranslationPresenter::showFileLengthExceededToast);
            return false;
        }
        // Reached only when both limits pass. Duration is checked first, so a file over both
        // limits shows just the duration toast.
        return true;
    }

    public static void showFileLengthExceededToast() {
        ToastUtil.getInstance().showResourceToast(ContextUtils.appContext, R.string.hvc_text_convert_file_length_exceed);
    }

    /**
     * Returns the manager's cancel result for the parent voice id, or false for an empty id. Each
     * path that cancels also calls startRecognizeDelayed(1, 0) afterwards.
     */
    public boolean cancelOfflineRecognize(String voiceUuid) {
        if (TextUtils.isEmpty(voiceUuid)) {
            LogUtils.logError(TAG, "cancelOfflineRecognize voiceId is empty:" + "voiceId: " + voiceUuid);
            return false;
        }
        File splitCacheFile = OfflineTransHelper.getInstance().getSplitCacheFile();
        // Split data lives at <split cache>/<voiceUuid>/split.json; when that file is absent only
        // the parent id is cancelled.
        File splitCacheUuidFile = new File(splitCacheFile, voiceUuid);
        File splitJson = new File(splitCacheUuidFile, OfflineAsrCallback.SPLIT_JSON);

        if (splitJson.exists()) {
            String splitJsonData = CommonUtils.readStrFromFile(FileUtils.getFileCanonicalPath(splitJson));
            List<SplitWavEntity> splitWavEntities = JsonUtils.fromJsonWithType(splitJsonData, new TypeToken<List<SplitWavEntity>>() {
            }.getType());
            // An existing split.json that parses to null or an empty list cancels only the parent
            // and returns false, whatever the cancel itself reported.
            if (CollectionUtils.isNullOrEmpty(splitWavEntities)) {
                LogUtils.logError(TAG, "not found split.json");
                OfflineRecognizerManager.getInstance().cancelRecognize(voiceUuid);
                OfflineRecognizerManager.getInstance().startRecognizeDelayed(1, 0);
                return false;
            }
            // Each split segment is cancelled before the parent id, so none of the segment tasks
            // are left queued under the cancelled recording.
            splitWavEntities.forEach(splitWavEntity -> {
                OfflineRecognizerManager.getInstance().cancelRecognize(splitWavEntity.getSplitVoiceId());
            });
        }

        boolean isCancelSucc = OfflineRecognizerManager.getInstance().cancelRecognize(voiceUuid);
        OfflineRecognizerManager.getInstance().startRecognizeDelayed(1, 0);
        return isCancelSucc;
    }

    /**
     * Duration exceeded toast
     */
    public static void showFileDurationExceededToast() {
        ToastUtil.getInstance().showResourceToast(ContextUtils.appContext, R.string.hvc_text_convert_file_duration_exceed);
    }

    /**
     * sync asr Map
     *
     * @param errorCode error code
     * @param event event
     * @param voiceUuid  voice id
     */
    public void syncOfflineAsrResult(final int errorCode, final String action, final RecognizeEvent event, final String voiceUuid) {
        // Called when a recognition ends. It hides the loading view, closes either the
        // transcription or the translation state depending on action, then pushes the map and
        // speaker data when the run gave a result. When errorCode is -1 or event is null, it only
        // logs if the network is down and shows the user nothing more.
        LogUtils.logInfo(TAG, "syncOfflineAsrResult," + errorCode + "," + action + ",event is null: " + (event == null));
        if (offlineAsrCallback == null) {
            LogUtils.logWarn(TAG, "syncOfflineAsrResult:  mOfflineAsrCallback is null");
            return;
        }
        // Loading is hidden before any branch, so a success and a failure both clear it.
        showAsrLoading(false, "", "", "", voiceUuid);
        // Any action other than "offline_asr", such as "offline_asr_translate", closes the
        // translation state instead.
        if ("offline_asr".equals(action)) {
            // 同步关闭录音
            syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(context)));
        } else {
            // 同步关闭翻译
            syncAsrTranslate(JsonUtils.toJsonString(CommonUtils.getTransCloseStatus(context)));
        }
        // -1 marks a failed run; any other code with a non-null event counts as a result, even
        // when both JSON strings are empty.
        if (-1 != errorCode && event != null) {
            if (!TextUtils.isEmpty(event.getAsrJsonData())) {
                syncAsrMap(event.getAsrJsonData(), voiceUuid);
            } else {
                LogUtils.logWarn(TAG, "syncOfflineAsrResult: asrJsonData is empty");
            }
            if (!TextUtils.isEmpty(event.getSpeakerJsonData())) {
                syncSpeakerInfo(event.getSpeakerJsonData(), voiceUuid);
            } else {
                LogUtils.logWarn(TAG, "syncOfflineAsrResult: speakerJsonData is empty");
            }
            return;
        }
        // 异常提示
        if (!NetWorkUtils.isActiveNetworkAvailable(context)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions no network");
        }
    }

    /**
     * The close-translation update is posted to the main thread, but the cached transStatus is
     * cleared at once, so the clear happens before the bridge sees the update.
     */
    public void resetTranslation() {
        //先执行关闭翻译
        MainHandler.post(() -> {
            if (offlineAsrCallback != null
                    && offlineAsrCallback.getVoiceWebBridge() != null) {
                offlineAsrCallback.getVoiceWebBridge().syncAsrTranslate(JsonUtils.toJsonString(CommonUtils.getTransCloseStatus(context)));
            }
        });

        SaveAsrMapUtils.Factory.INSTANCE.transStatus = null;
    }

    /**
     * runOnMainThread is used here rather than post; hiding the loading view passes loading false
     * and empty strings.
     */
    public void showAsrLoading(boolean loading, String pleaseContent, String cancelContent, String asrType, String voiceUUID) {
        MainHandler.runOnMainThread(() -> {
            if (offlineAsrCallback != null && offlineAsrCallback.getVoiceWebBridge() != null) {
                offlineAsrCallback.getVoiceWebBridge().asrLoading(loading, pleaseContent, cancelContent, asrType, voiceUUID);
            }
        });
    }

    /**
     * Normalizes an empty result or the text "null" to a null value. When the callback or the
     * bridge is null, valueCallback is never called, so checkHasAsrInfo and both dialog flows
     * silently stop.
     */
    public void fetchAsrMap(String voiceUuid, ValueCallback<String> valueCallback) {
        LogUtils.logInfo(TAG, "getAsrMap");
        MainHandler.post(() -> {
            if (offlineAsrCallback != null &&
                    offlineAsrCallback.getVoiceWebBridge() != null) {
                offlineAsrCallback.getVoiceWebBridge().getAsrMap(voiceUuid, data -> {
                    LogUtils.logInfo(TAG, "getAsrMap called");
                    if (data == null || TextUtils.isEmpty(data) || "null".equals(data)) {
                        LogUtils.logInfo(TAG, "getAsrMap data null");
                        valueCallback.onReceiveValue(null);
                        return;
                    }
                    valueCallback.onReceiveValue(data);
                });
            }
        });
    }

    /**
     * Passes true only when the map parses to a SaveAsrBean whose list is non-empty. A null map,
     * JSON that fails to parse or a bean with an empty list all give false.
     */
    public final void checkHasAsrInfo(String voiceUuid, BooleanConsumer booleanConsumer) {
        fetchAsrMap(voiceUuid, asrMap -> {
            boolean hasTranscriptionStatus = false;
            if (!TextUtils.isEmpty(asrMap)) {
                SaveAsrBean saveAsrBean = JsonUtils.fromJson(asrMap, SaveAsrBean.class);
                LogUtils.logError(TAG, "checkHasAsrInfo," + saveAsrBean);
                if (saveAsrBean != null && CollectionUtils.isNotEmpty(saveAsrBean.getList())) {
                    hasTranscriptionStatus = true;
                }
            }
            booleanConsumer.accept(hasTranscriptionStatus);
        });
    }

    /**
     * Starts plain transcription of the file at audioFilePath: dstLang is passed as "" and the
     * bean as null, so the inner method takes its non-translate path. A missing or zero-length
     * file returns without any loading view or message.
     */
    public final void startOfflineAsr(String language, String voiceId, boolean hasTranscriptionStatus) {
        if (TextUtils.isEmpty(voiceId)) {
            LogUtils.logError(TAG, "startOfflineAsr voiceId is empty:" + "voiceId: " + voiceId);
            return;
        }

        // check audio file exists
        File audioFile = new File(audioFilePath);
        if (!FileUtils.isNonEmptyFile(audioFile)) {
            LogUtils.logWarn(TAG, "startOfflineAsr audio file not exist");
            return;
        }
        startOfflineAsrInner(audioFile, language, "", null, voiceId);
    }


    /**
     * Any running task for the voice id is cancelled first. The file then takes one of two paths.
     * A file not ending in ".wav" is checked against the media limits and queued with
     * addOfflineRecognizeTask. A ".wav" file shows loading at once and is queued as a compress
     * task. isTranslate is true whenever dstLang is non-empty.
     */
    public final void startOfflineAsrInner(File audioFile, String srcLang, String dstLang, SaveAsrBean saveAsrBean,
                                      String voiceUuid) {
        cancelOfflineRecognize(voiceUuid);

        boolean isTranslate = !TextUtils.isEmpty(dstLang);
        StringBuilder loadingMsg = buildLoadingMessage(audioFile, isTranslate, saveAsrBean);
        // The canonical path is lowercased first, so "rec.WAV" takes the compress branch and
        // "rec.m4a" takes the direct recognize branch.
        if (!FileUtils.getFileCanonicalPath(audioFile).toLowerCase(Locale.ROOT).endsWith(".wav")) {
            // media conditions check
            if (!checkMediaConditions(audioFilePath)) {
                return;
            }
            String filePath =  FileUtils.getFileCanonicalPath(audioFile);
            // Loading is shown only when the manager accepted the task; a rejected task leaves the
            // screen unchanged.
            BooleanConsumer booleanConsumer = isAdded -> {
                if (isAdded) {
                    // loading
                    showAsrLoading(true, loadingMsg.toString(),
                            context.getString(R.string.cancel), isTranslate ? "Translate" : "Asr", voiceUuid);
                }
            };
            boolean isAdded = addOfflineRecognizeTask(voiceUuid, new File(filePath), srcLang, dstLang, saveAsrBean, voiceUuid);
            LogUtils.logWarn(TAG, "startOfflineAsrInner isAdded: " + isAdded + ",voiceIdHash: " + voiceUuid );
            if (!isAdded) {
                LogUtils.logWarn(TAG, "addRecognizeTask error!!");
                booleanConsumer.accept(false);
            } else {
                booleanConsumer.accept(true);
            }
            // Usage is reported whether or not the task was queued, and only after the bridge
            // returns the saved map.
            reportOfflineAsrResult(context, voiceUuid, audioFile, srcLang, dstLang);
            return;
        }else {
            showAsrLoading(true, loadingMsg.toString(), context.getString(R.string.cancel),
                    isTranslate ? "Translate" : "Asr", voiceUuid);
            // This uses the same rule as addOfflineRecognizeTask: an empty dstLang means plain
            // recognition, otherwise recognition plus translation.
            String type = TextUtils.isEmpty(dstLang) ? "offline_asr" : "offline_asr_translate";
            // compress audio
            RecognizeRequest request = new RecognizeRequest(type, audioFilePath,
                    voiceUuid, srcLang, dstLang, voiceUuid);
            OfflineRecognizerManager.getInstance().addCompressTask(request);
        }
    }

    public void reportOfflineAsrResult(Context context, String voiceUuid, File audioFile, String srcLang, String dstLang) {
        // 获取录音有无记录
        checkHasAsrInfo(voiceUuid, hasTranscriptionStatus -> OfflineAsrUtils.reportFileUsage(context, audioFile, srcLang, dstLang, hasTranscriptionStatus));
    }

    /**
     * Both branches turn an estimated total in milliseconds into whole seconds by integer
     * division. The result is cast to int and used both as the plural quantity and as the number
     * shown; for example, an estimate of 95,800 ms gives 95. In the translation branch, the
     * estimate from the saved text replaces the one from the audio duration only when the bean has
     * content.
     */
    public final StringBuilder buildLoadingMessage(File audioFile, boolean isTranslate, SaveAsrBean saveAsrBean) {
        StringBuilder loadingMsg = new StringBuilder();
        // 设置loading和大致等待时间
        if (!isTranslate) {
            // 识别
            long mediaDuration = MediaUtils.getMediaDuration(audioFile);
            mediaDuration = TimeUtils.estimateTotalTime(mediaDuration, FileUtils.getFileCanonicalPath(audioFile));
            // Integer division truncates, so an estimate under 1,000 ms becomes 0 seconds and
            // picks the plural form for zero.
            mediaDuration = mediaDuration / 1000L;
            String content = context.getResources().getQuantityString(R.plurals.hvc_transcribing_loading_message_time,
                    (int) mediaDuration, (int) mediaDuration);
            String prompt = context.getString(R.string.hvc_text_convert_loading_message_tips);
            loadingMsg.append(content).append("\n").append(prompt);
        } else {
            // 基于音频时长
            long totalTime = MediaUtils.getMediaDuration(audioFile);
            totalTime = TimeUtils.estimateTotalTime(totalTime, FileUtils.getFileCanonicalPath(audioFile));
            totalTime = totalTime / 1000L;

            // 基于语音识别结果
            long estimateTotalTimeByAsr = 0;
            boolean hasAsrContent = AsrUtils.hasContent(saveAsrBean);
            if (hasAsrContent) {
                estimateTotalTimeByAsr = TimeUtils.estimateSpeechTime(AsrUtils.getAsrText(saveAsrBean, false, -1));
                estimateTotalTimeByAsr = estimateTotalTimeByAsr / 1000L;
            }

            long compareTime = totalTime;
            if (hasAsrContent) {
                compareTime = estimateTotalTimeByAsr;
            }
            String content = context.getResources().getQuantityString(R.plurals.hvc_transcribing_loading_message_time,
                    (int) compareTime, (int) compareTime);
            String prompt = context.getString(R.string.hvc_trans_transcribing_loading_message_tips);
            loadingMsg.append(content).append("\n").append(prompt);
        }
        return loadingMsg;
    }

    /**
     * When the WAV block-align check fails, the header's data length is rewritten in place before
     * the task is queued. The task type follows destLang just as in startOfflineAsrInner. Returns
     * the manager's accept result.
     */
    public boolean addOfflineRecognizeTask(String voiceUuid, File audioFile, String srcLang, String destLang, SaveAsrBean saveAsrBean, String voiceIdHash) {
        // 判断wav是否合法
        boolean isValidWav = WavUtils.isWavBlockAlignValid(audioFile.getPath());
        LogUtils.logInfo(TAG, "startOfflineAsr isValidWav: " + isValidWav + ","
                + "voiceId: " + voiceUuid + "," + "audioFile: " + audioFile.getPath());
        if (!isValidWav) {
            // 重新写入header
            WavMergeUtil.fixDataLength(audioFile);
            LogUtils.logInfo(TAG, "startOfflineAsr recreateMergedWav end");
        }
        String recognizeType = TextUtils.isEmpty(destLang) ? "offline_asr" : "offline_asr_translate";
        // 加入执行队列
        RequestInfo requestInfo = new RequestInfo(voiceUuid, recognizeType,
                FileUtils.getFileCanonicalPath(audioFile), srcLang, voiceIdHash);
        requestInfo.setTranslateLanguage(destLang);
        requestInfo.setAsrBean(saveAsrBean);

        boolean isAdded = OfflineRecognizerManager.getInstance().addRecognizeTask(requestInfo);
        if (!isAdded) {
            LogUtils.logError(TAG, "startOfflineAsr task not added!");
            return false;
        }
        return true;
    }

    /**
     * remove and add listener
     *
     * @param voiceUuid voice uuid
     */
    public void refreshAsrListener(String voiceUuid) {
        // The listener for this voice id is removed and then added, so calling this again before
        // each start keeps events for the id routed to it.
        OfflineRecognizerManager.getInstance().removeEventListener(OfflineTransHelper.getInstance()
                .getOfflineAsrListener(voiceUuid));
        // 同步识别
        OfflineRecognizerManager.getInstance().addEventListener(OfflineTransHelper.getInstance()
                .getOfflineAsrListener(voiceUuid));
    }

    /**
     * Shows a no-network toast and returns false when no active network is available; both dialog
     * entry points stop there.
     */
    public final boolean checkNetworkConditions() {
        if (!NetWorkUtils.isActiveNetworkAvailable(context)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrNetWorkConditions no network");
            ToastUtil.getInstance().showResourceToast(context, R.string.hvc_text_convert_no_network);
            return false;
        }
        return true;
    }

    /**
     * 启动离线翻译（内含打开离线转写）
     *
     * @param transStatus 离线翻译参数
     * @param voiceUuid voice id
     */
    public void startOfflineTransWithDialog(TransStatus transStatus, String voiceUuid, String currentAudioFilePath) {
        if (transStatus == null) {
            LogUtils.logWarn(TAG, "startOfflineAsrTranslateWithDialog empty");
            return;
        }
        //关闭录音
        syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(context)));
        // The transcription state is closed before the network check, so the recording view closes
        // even when the translation is refused for lack of network.
        if (!checkNetworkConditions()) {
            return;
        }
        audioFilePath = currentAudioFilePath;
        refreshAsrListener(voiceUuid);

        // get isFiling info
        String recognizeType = OfflineRecognizerManager.getInstance().getRecognizingType(voiceUuid);
        LogUtils.logInfo(TAG, "startOfflineTransWithDialog: "+" recognizingType: " + recognizeType);

        // recognizeType was read before this asynchronous fetch, so the dialog choice reflects
        // what was running at the time of the call.
        fetchAsrMap(voiceUuid, asrMap -> {
            if (!TextUtils.isEmpty(recognizeType)) {
                // file is filling
                DialogUtils.showTranscriptionSwitchDialog(offlineAsrCallback.getActivity(), () -> {
                    cancelOfflineRecognize(voiceUuid);
                    syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                    refreshAsrListener(voiceUuid);
                    // After the user confirms the switch, needCheckAsr is false, so the replace
                    // dialog is not shown a second time. When nothing is running, an existing map
                    // still triggers it.
                    startTranslate(transStatus, voiceUuid, asrMap, false);
                });
            } else {
                startTranslate(transStatus, voiceUuid, asrMap, true);
            }
        });
    }

    /**
     * A null value becomes the text "null" before parsing. The replace dialog is shown only when
     * needCheckAsr is set and the parsed bean has entries; otherwise the translation state is
     * pushed and the task starts at once. Languages are normalized through VoiceKitHelper, and
     * null is passed as the bean.
     */
    public final void startTranslate(TransStatus transStatus, String voiceUuid, String value, boolean needCheckAsr) {
        LogUtils.logInfo(TAG, "startTranslate:" + "voiceUuid: " + voiceUuid + ",value isEmpty : " + TextUtils.isEmpty(value));
        SaveAsrBean saveAsrBean = JsonUtils.fromJson(String.valueOf(value), SaveAsrBean.class);

        if (needCheckAsr && saveAsrBean != null && !CollectionUtils.isNullOrEmpty(saveAsrBean.getList())) {
            DialogUtils.showReplaceOriginDialog(offlineAsrCallback.getActivity(), () -> {
                // 打开翻译
                syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                startOfflineAsrInner(new File(audioFilePath),
                        VoiceKitHelper.normalizeLanguage(transStatus.getSrcLanguage()).toString(),
                        VoiceKitHelper.normalizeLanguage(transStatus.getDstLanguage()).toString(),
                        null, voiceUuid);
            });
            return;
        }
        // 打开翻译
        syncAsrTranslate(JsonUtils.toJsonString(transStatus));
        startOfflineAsrInner(new File(audioFilePath),
                VoiceKitHelper.normalizeLanguage(transStatus.getSrcLanguage()).toString(),
                VoiceKitHelper.normalizeLanguage(transStatus.getDstLanguage()).toString(),
                null, voiceUuid);
    }
}
