package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.asr.OnAsrChangeListener;
import com.hihonor.hivoice.asr.OnTransChangeListener;
import com.hihonor.hivoice.asr.VoiceKitHelper;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.PopLocation;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.AsrUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.audio.settings.manager.AudioSettingsManager;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.manager.storage.HiVoicePreferenceUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.NumberUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.TimeUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;

import java.io.File;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

/**
 * Hosts the voice note web view and relays between its JS bridge, the ASR and translation popups
 * and the layout callback. It also handles the edit buttons.
 */
public class VoiceLayout extends FrameLayout implements IVoiceLayout, EditButtonView.OnButtonClickListener {

    /**
     * Volatile because the flag is read inside posted and async lambdas as well as on the caller's
     * thread. It is passed to every popup as the recording state.
     */
    private volatile boolean isRecording = false;

    private String mAudioFilePath;

    private AudioSettingsManager mAudioSettingsManager;

    private VoicePanelJsBridge mJsBridge;

    private PopWindowControl mPopWindowControl;

    private RenderConfig mRenderConfig;

    private String mSuccessAsrLanguage;

    private String mVoiceId;

    private VoiceWebView mWebview;

    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {
    };

    /**
     * -1 means no translation session is being timed. It is set when online translation is
     * switched on and cleared once the duration has been reported.
     */
    private long mTranStartTime = -1L;

    /**
     * One-shot request flag: saveAIBlockData does nothing unless this is set, and it clears it
     * before saving.
     */
    private boolean requestSaveSummaryBlockData = false;

    private boolean requestSaveTodoBlockData = false;

    public class AsrChangeListener implements OnAsrChangeListener {
        private AsrChangeListener() {
        }

        @Override
        public void dismissPopWindow() {
        }

        @Override
        public void closeAsr(AsrStatus asrStatus) {
            closeAsrInner(asrStatus);
        }

        @Override
        public void clickAsrItem(@NonNull AsrStatus asrStatus) {
            startAsrInner(asrStatus);
        }
    }

    private void sendVoiceMarkdownFlowing(String section, String markdown) {
        LogUtils.logInfo("VoicePanelJsBridge", "voiceMarkdownFlowingShow");
        // Gson turns the markdown into a quoted, escaped JS string literal. The section is
        // inserted raw between single quotes, so it must not contain a quote or a backslash.
        mJsBridge.callJs("voiceMarkdownFlowingShow('" + section + "'," + new Gson().toJson(markdown) + ")",
            "voiceBridge.", null);
    }

    private void recordTranslateEnd() {
        Object srcTranslateLanguage = HnAIAgent.getInstance().getDstTranslateLanguage();
        Object inputLanguage = HnAIAgent.getInstance().getSrcLanguage();
        // Reports only when a start time was recorded and a target language is known. Otherwise
        // the call is a no-op and the start time is left untouched.
        if (mTranStartTime != -1L && srcTranslateLanguage != null) {
            long translateTime = System.currentTimeMillis() - mTranStartTime;
            Context context = getContext();
            String translateLanguage = srcTranslateLanguage.toString();
            String inputLanguageString = inputLanguage.toString();
            String translateTimeString = String.valueOf(translateTime);
            if (context == null) {
                LogUtils.logError("NoteReporterUtils", "reportTranslateUsageDuration context null.");
            } else {
                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                map.put("TRANSLATE_LANGUAGE", translateLanguage);
                map.put("INPUT_LANGUAGE", inputLanguageString);
                map.put("TRANSLATE_TIME", translateTimeString);
                map.put("USERPACKAGE", PackageUtils.getPackageName(context));
                NoteReporterUtils.reportEvent(context, 804, map, true);
            }
            LogUtils.logInfo("SmartVoiceLayout", "Report translate usage duration : " + translateTime);
            // Reset after reporting so that a second close does not report the same session again.
            mTranStartTime = -1L;
        }
    }

    private void saveAIBlockData() {
        LogUtils.logInfo("SmartVoiceLayout", "saveAIBlockData called, requestSaveSummaryBlockData:"
            + requestSaveSummaryBlockData);
        if (!requestSaveSummaryBlockData) {
            return;
        }
        // Cleared before posting so that calls made during the 100 ms delay do not queue a second
        // save.
        requestSaveSummaryBlockData = false;
        // 延迟后再向JS查询数据
        postDelayed(() -> {
            LogUtils.logInfo("SmartVoiceLayout", "saveAIBlockData post called");
            mJsBridge.getAIBlockData2("main", value -> {
                LogUtils.logInfo("SmartVoiceLayout", "saveAIBlockData:" + StringUtils.toLogString(value));
                // Persisting runs on the common fork-join pool, off the thread that delivers the
                // JS callback.
                CompletableFuture.runAsync(() -> saveAIBlockDataValue(value));
            });
        }, 100);
    }

    private void saveAiBlockData(String blockType) {
        if ("main".equals(blockType)) {
            saveAIBlockData();
        } else if ("todo".equals(blockType)) {
            saveTodoBlockData();
        }
        setContentHighlight();
    }

    private void saveAsrMapData(Consumer<String> consumer) {
        LogUtils.logInfo("SmartVoiceLayout", "saveAsrMapData called");
        // The JS bridge is driven from the main thread. The callback's value is saved and then
        // handed to the consumer.
        MainHandler.runOnMain(() -> {
            LogUtils.logInfo("SmartVoiceLayout", "saveAsrMapData run ");
            mJsBridge.getAsrMap2(value -> saveAsrMapDataValue(consumer, value));
        });
    }

    /**
     * 保存最近编辑的名称，最多保留10条
     */
    private void saveEditNameDeque(Deque<String> deque) {
        if (mVoiceLayoutCallback == null) {
            LogUtils.logError("SmartVoiceLayout", "saveEditNameDeque manager is null");
            return;
        }
        File recentNameFile = mVoiceLayoutCallback.getAsrRecentNameFile();
        if (recentNameFile == null) {
            Log.e("SmartVoiceLayout", "Get cache file null error.");
            return;
        }
        // An empty deque writes nothing, so an existing file keeps its old content rather than
        // being cleared.
        if (!deque.isEmpty()) {
            // Trims from the tail, so the head entries are the ones kept. For example, 12 names
            // lose the last 2. The caller's deque is changed in place.
            while (deque.size() > 10) {
                deque.removeLast();
            }
            // A null result from the writer is treated as a failed write. The error is only
            // logged.
            if (FileUtils.writeStringToFile(JsonUtils.toJsonString(deque), recentNameFile.getPath()) == null) {
                Log.e("SmartVoiceLayout", "Save edit name data failed.");
            }
        }
    }

    /**
     * 恢复未结束的任务
     */
    private void restoreLoadingState() {
        String recognizingType = mVoiceLayoutCallback.getOfflineRecognizingType(mVoiceId);
        LogUtils.logInfo("SmartVoiceLayout", "restoreAsrData, recognizingType:" + recognizingType);
        // A non-empty type means an offline recognition was still running for this voice id, so
        // the loading panel is shown again.
        if (!TextUtils.isEmpty(recognizingType)) {
            // Only "offline_asr_translate" counts as translation. Any other non-empty type is
            // shown as plain ASR.
            boolean isOfflineTranslateRecognizing = "offline_asr_translate".equals(recognizingType);
            File audioFile = new File(mAudioFilePath);
            long durationMs = MediaUtils.getMediaDuration(audioFile);
            long estimateTotalTime = TimeUtils.estimateTotalTime(durationMs, mAudioFilePath);
            // Integer division truncates. For example, 59,999 ms gives 59 seconds.
            long totalTimeSeconds = (estimateTotalTime / 1000L);
            // The same seconds count selects the plural form and fills the placeholder.
            String hintMessage = getContext().getResources().getQuantityString(
                R.plurals.hvc_transcribing_loading_message_time,
                (int) totalTimeSeconds, (int) totalTimeSeconds) + "\n";
            if (isOfflineTranslateRecognizing) {
                hintMessage += getContext().getString(
                    R.string.hvc_trans_transcribing_loading_message_tips);
            } else {
                hintMessage += getContext().getString(
                    R.string.hvc_text_convert_loading_message_tips);
            }
            updateAsrLoading(true, hintMessage,
                getContext().getString(R.string.cancel),
                isOfflineTranslateRecognizing ? "Translate" : "Asr");
        }
    }

    private void saveTodoBlockData() {
        LogUtils.logInfo("SmartVoiceLayout", "saveTodoBlockData called, requestSaveTodoBlockData:"
            + requestSaveTodoBlockData);
        if (!requestSaveTodoBlockData) {
            return;
        }
        requestSaveTodoBlockData = false;
        // 延迟后再向JS查询数据
        postDelayed(() -> {
            LogUtils.logWarn("SmartVoiceLayout", "saveTodoBlockData post called");
            mJsBridge.getAIBlockData2("todo", value -> {
                LogUtils.logInfo("SmartVoiceLayout", "saveTodoBlockData value:"
                    + StringUtils.toLogString(value));
                CompletableFuture.runAsync(() -> saveTodoBlockDataValue(value));
            });
        }, 100);
    }

    /**
     * 渲染语音笔记卡片
     */
    private void renderVoiceCard() {
        if (mWebview == null || mJsBridge == null) {
            LogUtils.logError("SmartVoiceLayout", "renderVoiceCard webView is null");
            return;
        }
        if (mRenderConfig == null) {
            LogUtils.logError("SmartVoiceLayout", "renderVoiceCard config is null");
            return;
        }
        if (mRenderConfig.isShowAIBlock()) {
            // Building the AI block items happens off the main thread. The config keeps its
            // previous blocks when the list is null or empty.
            CompletableFuture.runAsync(() -> {
                List<AIBlockItem> items = createRenderAIBlockItems();
                if (!CollectionUtils.isNullOrEmpty(items)) {
                    mRenderConfig.setAiBlocks(items.toArray(new AIBlockItem[0]));
                }
                // Both branches register the same render call on the main thread. They differ only
                // in whether AI blocks are loaded first.
                MainHandler.post(() -> {
                    LogUtils.logWarn("SmartVoiceLayout", "renderVoiceCard1");
                    mWebview.setPageFinishListenerSticky(() -> mJsBridge.renderVoiceCard2(mRenderConfig));
                });
            });
        } else {
            MainHandler.post(() -> {
                LogUtils.logWarn("SmartVoiceLayout", "renderVoiceCard2");
                mWebview.setPageFinishListenerSticky(() -> mJsBridge.renderVoiceCard2(mRenderConfig));
            });
        }
    }

    private void showAsrAndTranslatorPopupWindow(AsrResultBean asrResult) {
        updateAsrAndTranslatorLanguage(asrResult);
        // Translator support takes precedence. It shows the combined popup and marks the config as
        // not in offline ASR. With neither ability nothing is shown, but the languages were still
        // updated above.
        if (mRenderConfig.isSupportTranslatorAbility()) {
            mRenderConfig.setIsOfflineAsr(false);
            mPopWindowControl.showAsrTranslatorPopWindow(asrResult,
                new AsrChangeListener(), new TransChangeListener(),
                false, isRecording);
            LogUtils.logInfo("SmartVoiceLayout", "showAsrPopupWindow support asr and translator");
        } else if (mRenderConfig.isSupportAsrAbility() && !mRenderConfig.isSupportTranslatorAbility()) {
            mPopWindowControl.showAsrSettingsPopWindow(asrResult,
                new AsrChangeListener(), false, isRecording);
            LogUtils.logInfo("SmartVoiceLayout", "showAsrPopupWindow only support asr");
        }
    }

    /* 设置当前识别语言 */

    private void setAsrLanguage(AsrStatus asrStatus) {
        if (asrStatus == null) {
            LogUtils.logWarn("SmartVoiceLayout", "setAsrLanguage null");
            return;
        }
        // Language id "1" is the close entry. It is skipped so that mSuccessAsrLanguage keeps the
        // last real language.
        if (TextUtils.equals(asrStatus.getAsrLanguage(), String.valueOf(1))) {
            LogUtils.logWarn("SmartVoiceLayout", "setAsrLanguage close id not save");
            return;
        }
        mSuccessAsrLanguage = asrStatus.getLanguageString();
        LogUtils.logInfo("SmartVoiceLayout", "setAsrLanguage:" + mSuccessAsrLanguage);
    }

    private void setHighlight(String highlight) {
        // post always defers to a later main-loop turn, even when already on the main thread.
        MainHandler.post(() -> setHighlightValue(highlight));
    }

    private void setFilterMenuActive(int filterMenuActive) {
        MainHandler.runOnMain(() -> setFilterMenuActiveValue(filterMenuActive));
    }

    private void showAsrError(int recognizeStatus) {
        MainHandler.post(() -> showAsrErrorValue(recognizeStatus));
    }

    private void setShowSpeaker(boolean showSpeaker) {
        if (mRenderConfig != null) {
            mRenderConfig.setShowSpeaker(showSpeaker);
        }
    }

    private void setVoiceAIData(AIBlockItem item) {
        setVoiceAIData(item, false);
    }

    private void showAudioSettings() {
        if (mAudioSettingsManager != null) {
            mAudioSettingsManager.showSettingsLayout();
        }
    }

    private void showTransPopupWindowInner(String param, String location, SaveAsrBean saveAsrBean) {
        showTransPopupWindowInnerV2(param, location, saveAsrBean);
    }

    private void showTransPopupWindowInnerV1(String param, String location, SaveAsrBean saveAsrBean) {
        if (mPopWindowControl == null) {
            return;
        }
        PopLocation tmpLocation = JsonUtils.fromJson(location, PopLocation.class);
        TransStatus tmpStatus = JsonUtils.fromJson(param, TransStatus.class);
        if (tmpStatus == null) {
            tmpStatus = new TransStatus();
        }
        // Missing source language defaults to the left-hand ASR item for the current offline
        // state, saved content and last successful language.
        if (TextUtils.isEmpty(tmpStatus.getFrom())) {
            AsrItem asrItem = AsrUtils.getTransLeftAsrItem(getContext(), isOfflineAsrState(),
                saveAsrBean, mSuccessAsrLanguage, null);
            if (asrItem != null) {
                tmpStatus.setFrom(String.valueOf(asrItem.mId));
            }
        }
        if (TextUtils.isEmpty(tmpStatus.getTo())) {
            // The target is derived from the source. If the source is still empty or not numeric,
            // -1 is passed.
            AsrItem asrItem = AsrUtils.getTransEndAsrItem(NumberUtils.parseInt(tmpStatus.getFrom(), -1));
            if (asrItem != null) {
                tmpStatus.setTo(String.valueOf(asrItem.mId));
            }
        }
        // Offline translation mode applies only in offline ASR state with no recognized content
        // yet.
        boolean isOfflineTrans = isOfflineAsrState() && !AsrUtils.hasContent(saveAsrBean);
        mPopWindowControl.dismissPopWindow();
        // Popup position 2 is used for the "recorder" render type and 1 for every other type.
        int curPos = 1;
        if ("recorder".equals(getRenderConfigType())) {
            curPos = 2;
        }
        // 这里只展示翻译界面
        mPopWindowControl.showTransPopWindow(this, isRecording, tmpLocation, tmpStatus,
            new OnTransChangeListener() {
                @Override
                public void clickSwitchTransItem(@NonNull TransStatus transStatus) {
                    // Stored before any branch so that early returns below still keep the latest
                    // status.
                    SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
                    if (transStatus.isOn()) {
                        mPopWindowControl.collapseTransPopWindow();
                        // Ids that cannot be parsed are saved as 1.
                        HiVoicePreferenceUtils.saveTransStartItemId(NumberUtils.parseInt(transStatus.getFrom(), 1));
                        HiVoicePreferenceUtils.saveTransEndItemId(NumberUtils.parseInt(transStatus.getTo(), 1));
                    }
                    if (isOfflineAsrState()) {
                        if (transStatus.isOn()) {
                            closeAsrToJs();
                            // Every offline path returns here when the network check fails, before
                            // any task is queued.
                            if (!checkOfflineAsrNetWorkConditions(transStatus.getSrcLanguageString(),
                                transStatus.getDstLanguageString())) {
                                return;
                            }
                            // 已有识别内容时直接转写翻译，否则走离线语言表
                            if (!isOfflineTrans) {
                                syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                                // Existing text is re-recognized as a translation task from source
                                // to target, using the saved ASR bean.
                                addRecognizeTask(new File(mAudioFilePath),
                                    VoiceKitHelper.normalizeLanguage(transStatus.getSrcLanguage()).toString(),
                                    VoiceKitHelper.normalizeLanguage(transStatus.getDstLanguage()).toString(),
                                    saveAsrBean);
                                LogUtils.logInfo("SmartVoiceLayout", "clickSwitchTransItem has text, translate");
                                return;
                            }
                            if (!checkOfflineAsrConditions(transStatus.getSrcLanguageString(),
                                transStatus.getDstLanguageString())) {
                                return;
                            }
                            startOfflineAsrTranslateWithDialog(transStatus);
                        }
                    } else if (transStatus.isOn()) {
                        closeAsrToJs();
                        NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 6,
                            transStatus.getSrcLanguageString() + "_to_" + transStatus.getDstLanguageString());
                        // Timing starts before the network check.
                        mTranStartTime = System.currentTimeMillis();
                        if (!NetWorkUtils.isActiveNetworkAvailable(getContext())) {
                            Toast.makeText(getContext(), R.string.notepad_translate_tips_no_network,
                                Toast.LENGTH_SHORT).show();
                            LogUtils.logWarn("SmartVoiceLayout", "clickSwitchTransItem net work is not connected");
                            NoteReporterUtils.reportTranslateFailure(ContextUtils.appContext, 1,
                                transStatus.getSrcLanguageString(), transStatus.getDstLanguageString());
                            return;
                        }
                        mVoiceLayoutCallback.updateTransLanguage(transStatus.getSrcLanguage(),
                            transStatus.getDstLanguage());
                        syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                    }
                }

                @Override
                public void closeTrans(TransStatus transStatus) {
                    // Order: stop the ASR services, sync the closed state to the page, report the
                    // translation duration, then store the status.
                    mVoiceLayoutCallback.stopAsrServices();
                    syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                    recordTranslateEnd();
                    SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
                    if (!isOfflineAsrState()) {
                        // The "false" event is reported only outside offline ASR state.
                        NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 6, "false");
                    }
                }

                @Override
                public void dismissPopWindow() {
                }
            }, isOfflineTrans, curPos);
    }

    private void showTransPopupWindowInnerV2(String param, String location,
        SaveAsrBean saveAsrBean) {
        if (mPopWindowControl == null) {
            return;
        }
        AsrResultBean asrResult = JsonUtils.fromJson(param,
            AsrResultBean.class);
        if (asrResult == null) {
            asrResult = new AsrResultBean();
        }
        if (TextUtils.isEmpty(asrResult.getLanguage())) {
            AsrItem asrItem = AsrUtils.getTransLeftAsrItem(getContext(), isOfflineAsrState(),
                saveAsrBean, mSuccessAsrLanguage, null);
            if (asrItem != null) {
                asrResult.setLanguage(String.valueOf(asrItem.mId));
            }
        }
        if (TextUtils.isEmpty(asrResult.getToLanguage())) {
            AsrItem asrItem = AsrUtils.getTransEndAsrItem(
                NumberUtils.parseInt(asrResult.getLanguage(), -1));
            if (asrItem != null) {
                // The derived target goes through setTo, while the check above reads
                // getToLanguage.
                asrResult.setTo(String.valueOf(asrItem.mId));
            }
        }
        boolean isOfflineTrans = isOfflineAsrState() && !AsrUtils.hasContent(saveAsrBean);
        mPopWindowControl.dismissPopWindow();
        // The combined popup is opened with a null result. The offline flag and the saved bean go
        // to the translation listener.
        mPopWindowControl.showAsrTranslatorPopWindow(null,
            new AsrChangeListener(), new TransChangeListener(isOfflineTrans, saveAsrBean),
            isOfflineTrans, isRecording);
    }

    /**
     * 在离线状态对录音文件进行语音识别
     */
    private void startOfflineAsr(String strategyName) {
        // Requires a voice id and a non-empty audio file. Otherwise it only logs and returns.
        if (TextUtils.isEmpty(mVoiceId)) {
            LogUtils.logWarn("SmartVoiceLayout", "startOfflineAsr");
            return;
        }
        File audioFile = new File(mAudioFilePath);
        if (!FileUtils.isNonEmptyFile(audioFile)) {
            LogUtils.logWarn("SmartVoiceLayout", "startOfflineAsr audio file not exist");
            return;
        }
        // The empty third argument differs from the translation calls, which pass the normalized
        // target language.
        addRecognizeTask(audioFile, strategyName, "");
    }

    /**
     * 已有识别内容时先弹框确认，再开始离线转写翻译
     */
    private void startOfflineAsrTranslateWithDialog(TransStatus transStatus) {
        if (transStatus == null) {
            LogUtils.logWarn("SmartVoiceLayout", "startOfflineAsrTranslateWithDialog empty");
            return;
        }
        getAsrMap(value -> {
            // The map value is turned into a string before parsing. A value that does not parse
            // gives a null bean and skips the dialog.
            SaveAsrBean saveAsrBean = JsonUtils.fromJson(String.valueOf(value), SaveAsrBean.class);
            // Confirmation is asked only when the saved list has entries. If the dialog is not
            // confirmed, nothing is synced or queued.
            if (saveAsrBean != null && !CollectionUtils.isNullOrEmpty(saveAsrBean.getList())) {
                DialogUtils.showConfirmDialog(getContext(), () -> {
                    // Both paths sync the language pair to the page before queuing the recognition
                    // task, and both use the normalized language codes.
                    syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                    addRecognizeTask(new File(mAudioFilePath),
                        VoiceKitHelper.normalizeLanguage(transStatus.getSrcLanguage()).toString(),
                        VoiceKitHelper.normalizeLanguage(transStatus.getDstLanguage()).toString());
                });
            } else {
                syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                addRecognizeTask(new File(mAudioFilePath),
                    VoiceKitHelper.normalizeLanguage(transStatus.getSrcLanguage()).toString(),
                    VoiceKitHelper.normalizeLanguage(transStatus.getDstLanguage()).toString());
            }
        });
    }
}
