package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.google.gson.JsonElement;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.asr.OnAsrChangeListener;
import com.hihonor.hivoice.asr.OnTransChangeListener;
import com.hihonor.hivoice.asr.VoiceKitHelper;
import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.JsAsrSelection;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.AsrUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.asr.views.PopWindowStyleFactory;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.manager.storage.HiVoicePreferenceUtils;
import com.hihonor.hivoice.offlineasr.utils.OfflineAsrUtils;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.NumberUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.TimeUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;

import java.io.File;
import java.util.List;

/**
 * Hosts the voice panel and drives it through mJsBridge. It routes recognition and translation
 * switches to mVoiceLayoutCallback and mFunctionClickListener. The edit-button and mark callbacks
 * below are left empty.
 */
public class VoiceLayout extends FrameLayout implements IVoiceLayout, EditButtonView.OnButtonClickListener {
    private String mAudioFilePath;
    private VoicePanelJsBridge mJsBridge;
    private SpeakerInfo mLastSpeaker;
    private PopWindowControl mPopWindowControl;
    private RenderConfig mRenderConfig;
    private String mSuccessAsrLanguage;
    private int mTextReactScrollState;
    private String mVoiceId;
    /**
     * Stays -1 until translation is switched on in online mode. It is set before the network
     * check, so it is also set when that attempt fails.
     */
    private long mTranStartTime = -1;
    /**
     * Starts at -1. It becomes 1 after an offline recognition task starts and 2 after an offline
     * translation task starts. A failed start leaves it unchanged.
     */
    private int mOfflineRecognizeStatus = -1;
    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();
    /**
     * Both defaults are non-null, so call sites use them without null checks. The anonymous
     * callback overrides nothing.
     */
    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {
    };
    private boolean mNetworkError = false;
    private boolean mIsEmptyAsrContent = false;
    /**
     * A value of -2 makes restoreAsrDataTask show error 0 instead of the empty-content view.
     */
    private long mSpeechFlag = 0;

    public VoiceLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebview(context);
    }

    public VoiceLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initWebview(context);
    }

    /**
     * Acts only when the render config's ASR state is an AsrResultBean. A status that is off, or
     * an object of any other type, leaves the state untouched. Translation sets language to the
     * source and to to the target. Recognition sets both to the recognition language.
     */
    public void updateRenderConfigAsrState(Object obj) {
        RenderConfig renderConfig = this.mRenderConfig;
        if (renderConfig == null) {
            return;
        }
        if (renderConfig.getAsrState() instanceof AsrResultBean) {
            AsrResultBean asrState = (AsrResultBean) this.mRenderConfig.getAsrState();
            if (asrState != null) {
                if (obj instanceof TransStatus) {
                    TransStatus transStatus = (TransStatus) obj;
                    if (transStatus.isOn()) {
                        asrState.setTranslated(true);
                        asrState.setTransSrcLanguage(transStatus.getFrom());
                        asrState.setTransDstLanguage(transStatus.getTo());
                        asrState.setLanguage(transStatus.getFrom());
                        asrState.setTo(transStatus.getTo());
                    }
                } else if (obj instanceof AsrStatus) {
                    AsrStatus asrStatus = (AsrStatus) obj;
                    if (asrStatus.isOn()) {
                        asrState.setAsrToTexted(true);
                        asrState.setAsrToTextLanguage(asrStatus.getAsrLanguage());
                        asrState.setTo(asrStatus.getAsrLanguage());
                        asrState.setLanguage(asrStatus.getAsrLanguage());
                    }
                }
            }
        }
    }

    public void updateTextRectScrollState(String str) {
        // 0 is the fallback when scrollState cannot be read.
        this.mTextReactScrollState = JsonUtils.getInt(JsonUtils.parseJsonObject(str), "scrollState", 0);
    }

    /**
     * str is the source language and str2 the target. An empty str2 means plain recognition;
     * anything else means translation. The network-error flag is cleared on every attempt.
     */
    private void addRecognizeTask(File file, String str, String str2, SaveAsrBean saveAsrBean) {
        String sb;
        this.mNetworkError = false;
        int i = 0;
        StringBuilder sb2 = new StringBuilder();
        if (TextUtils.isEmpty(str2)) {
            // Durations are in milliseconds and are truncated to whole seconds. For example,
            // 95,500 ms gives 95, which selects the plural form and is also the number shown.
            long estimateTotalTime = TimeUtils.estimateTotalTime(MediaUtils.getMediaDuration(file), FileUtils.getFileCanonicalPath(file)) / 1000;
            String quantityString = getContext().getResources().getQuantityString(R.plurals.hvc_transcribing_loading_message_time, (int) estimateTotalTime, Integer.valueOf((int) estimateTotalTime));
            String string = getContext().getString(R.string.hvc_text_convert_loading_message_tips);
            sb2.append(quantityString);
            sb2.append("\n");
            sb2.append(string);
        } else {
            long estimateTotalTime2 = TimeUtils.estimateTotalTime(MediaUtils.getMediaDuration(file), FileUtils.getFileCanonicalPath(file)) / 1000;
            // When saved text exists, the translation estimate comes from the text length rather
            // than the audio length.
            if (AsrUtils.hasContent(saveAsrBean)) {
                estimateTotalTime2 = TimeUtils.estimateSpeechTime(AsrUtils.getAsrText(saveAsrBean, false, -1L)) / 1000;
            }
            i = 1;
            String quantityString2 = getContext().getResources().getQuantityString(R.plurals.hvc_transcribing_loading_message_time, (int) estimateTotalTime2, Integer.valueOf((int) estimateTotalTime2));
            String string2 = getContext().getString(R.string.hvc_trans_transcribing_loading_message_tips);
            sb2.append(quantityString2);
            sb2.append("\n");
            sb2.append(string2);
        }
        boolean startOfflineAsr = this.mVoiceLayoutCallback.startOfflineAsr(this.mVoiceId, file, str, str2, saveAsrBean);
        // File usage is reported whether or not the task started.
        checkHasAsrInfo(hasAsrInfo -> OfflineAsrUtils.reportFileUsage(getContext(), file, str, str2, hasAsrInfo));
        Context context = getContext();
        // The event code is 0 for recognition and 2 for translation. The label is either the
        // source alone or "src_to_dst".
        int i2 = i != 0 ? 2 : 0;
        if (i != 0) {
            sb = str + "_to_" + str2;
        } else {
            sb = str;
        }
        if (context == null) {
            LogUtils.logError("NoteReporterUtils", "reportOfflineRecognizeDuration context null.");
        } else {
            NoteReporterUtils.reportVoiceLayoutEvent(context, i2, sb);
        }
        // The loading view and status change only on a successful start; a failure just logs a
        // warning. The last argument tags the loading view as "Translate" or "Asr".
        if (startOfflineAsr) {
            this.mOfflineRecognizeStatus = i == 0 ? 1 : 2;
            updateAsrLoading(true, sb2.toString(), getContext().getString(R.string.cancel), i != 0 ? "Translate" : "Asr");
            return;
        }
        LogUtils.logWarn("SmartVoiceLayout", "addRecognizeTask error!!");
    }

    /**
     * Order matters here. The cached map is loaded first so that transStatus read further down
     * reflects it. Temp files are deleted before the stored data is read.
     */
    private void restoreAsrDataTask() {
        SaveAsrMapUtils saveAsrMapUtils = SaveAsrMapUtils.Factory.INSTANCE;
        saveAsrMapUtils.getCacheAsrMap();
        restoreLoadingState();
        this.mVoiceLayoutCallback.deleteDecryptTempFiles();
        String asrMapData = this.mVoiceLayoutCallback.getAsrMapData();
        // An empty map changes the view only in recorder style with offline ASR supported.
        // Otherwise the empty flag keeps its old value.
        if (TextUtils.isEmpty(asrMapData)) {
            RenderConfig renderConfig = this.mRenderConfig;
            if (renderConfig != null && renderConfig.getStyleType() == PopWindowStyleFactory.TYPE_RECORDER && this.mRenderConfig.isSupportOfflineAsr()) {
                this.mIsEmptyAsrContent = true;
                if (this.mSpeechFlag == -2) {
                    showAsrError(0);
                } else {
                    this.mJsBridge.showEmptyAsrContent2(true);
                }
            }
        } else {
            this.mIsEmptyAsrContent = false;
            this.mJsBridge.syncAsrMap3(asrMapData);
        }
        String asrSpeakMapData = this.mVoiceLayoutCallback.getAsrSpeakMapData();
        // Speaker data is skipped entirely when the record card is supported. In that case
        // mLastSpeaker and mSuccessAsrLanguage are not restored.
        if (!TextUtils.isEmpty(asrSpeakMapData) && !isSupportRecordCard()) {
            JsonElement parseJsonObject = JsonUtils.parseJsonObject(asrSpeakMapData);
            if (parseJsonObject != null) {
                this.mJsBridge.syncSpeakerInfo3(parseJsonObject.toString());
            }
            SpeakerInfo speakerInfo = JsonUtils.fromJson(asrSpeakMapData, SpeakerInfo.class);
            if (speakerInfo != null) {
                this.mSuccessAsrLanguage = speakerInfo.getSuccessAsrLanguage();
                this.mLastSpeaker = speakerInfo;
            }
        }
        TransStatus transStatus = saveAsrMapUtils.transStatus;
        LogUtils.logInfo("SmartVoiceLayout", "cachedTransStatus:" + transStatus);
        if (transStatus != null) {
            // A display name is built only when both ends are set; both are parsed as integers.
            if (!TextUtils.isEmpty(transStatus.getFrom()) && !TextUtils.isEmpty(transStatus.getTo())) {
                transStatus.setDisplayName(CommonUtils.getTransStatusDisplayName(getContext(), NumberUtils.parseInt(transStatus.getFrom()), NumberUtils.parseInt(transStatus.getTo()), transStatus.isOn()));
            }
            this.mJsBridge.syncAsrTranslate3(JsonUtils.toJsonString(transStatus));
            // A closed recognition state is sent whenever any cached translation status exists,
            // including one that is off.
            syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(getContext())));
            // The callback's translation languages are updated only outside offline mode.
            if (!isOfflineAsrState()) {
                this.mVoiceLayoutCallback.updateTransLanguage(transStatus.getSrcLanguage(), transStatus.getDstLanguage());
            }
        }
    }

    /**
     * Runs on the main thread. The runnable runs first, before the value is checked, so it runs
     * even when nothing is saved.
     */
    private void saveSpeakList(final Runnable runnable) {
        MainHandler.post(() -> {
            LogUtils.logInfo("SmartVoiceLayout", "saveSpeakList called");
            this.mJsBridge.getSpeakerList2(value -> {
                if (runnable != null) {
                    runnable.run();
                }
                // A null, empty, or literal "null" result is treated as no speaker list.
                if (value == null || TextUtils.isEmpty(value.toString()) || "null".equals(value)) {
                    LogUtils.logWarn("SmartVoiceLayout", "saveSpeakList value is empty");
                    return;
                }
                LogUtils.logWarn("SmartVoiceLayout", "saveSpeakList value :" + StringUtils.desensitization(value.toString()));
                SpeakerInfo speakerInfo = JsonUtils.fromJson(value.toString(), SpeakerInfo.class);
                // A speaker list with no entries in getAll() is rejected and not saved.
                if (speakerInfo == null || speakerInfo.getAll() == null || speakerInfo.getAll().length == 0) {
                    LogUtils.logWarn("SmartVoiceLayout", "saveSpeakList speakerInfo not valid");
                    return;
                }
                JsAsrSelection createJsAsrSelection = createJsAsrSelection();
                if (createJsAsrSelection != null) {
                    speakerInfo.setJsAsrSelection(createJsAsrSelection);
                }
                LogUtils.logInfo("SmartVoiceLayout", "saveSpeakList value = " + StringUtils.desensitization(String.valueOf((Object) value)));
                // The list is persisted, then the listener is notified, and only then does
                // mLastSpeaker change.
                this.mVoiceLayoutCallback.saveAsrSpeakMapData(JsonUtils.toJsonString(speakerInfo));
                FunctionClickListener functionClickListener = this.mFunctionClickListener;
                if (functionClickListener != null) {
                    functionClickListener.onSpeakerListInfoChange(speakerInfo);
                }
                this.mLastSpeaker = speakerInfo;
            });
        });
    }

    private void setVoiceAIData(final AIBlockItem aIBlockItem, final boolean z) {
        MainHandler.post(() -> setVoiceAIDataTask(aIBlockItem, z));
    }

    @Override // com.hihonor.hivoice.manager.layout.IVoiceLayout
    public void saveAsrData() {
        saveAsrMapData(null);
        saveSpeakList(null);
    }

    /**
     * Replaces any existing pop-window control rather than reusing it.
     */
    private void createPopWindowControl(Context context, int styleType, boolean z, boolean z1, boolean z2, boolean z3) {
        this.mPopWindowControl = new PopWindowControl(context, z, z1, z2, z3, PopWindowStyleFactory.getPopWindowStyle(context, styleType));
    }

    @Override
    public void syncAsrMap(String str, long j) {
        // Empty data is dropped on the calling thread, before any hop to the UI thread.
        if (TextUtils.isEmpty(str)) {
            LogUtils.logWarn("SmartVoiceLayout", "syncAsrMap empty");
            return;
        }
        MainHandler.runOnUiThread(() -> syncAsrMapTask(str, j));
    }

    @Override
    public void onAsrResults(final List<AsrDataBean> list, final List<SaveAsrBean.AsrContentBean> list2) {
        LogUtils.logInfo("SmartVoiceLayout", "onAsrResults called," + CollectionUtils.sizeOf(list) + "," + CollectionUtils.sizeOf(list2));
        MainHandler.runOnUiThread(() -> onAsrResultsTask(list, list2));
    }

    /**
     * The order is: sync the state, close translation in the page, start offline recognition, then
     * notify the listener.
     */
    private void restartVoiceToText(AsrStatus asrStatus) {
        syncAsrState(JsonUtils.toJsonString(asrStatus));
        closeTransToJs();
        startOfflineAsr(asrStatus.getLanguageString());
        FunctionClickListener functionClickListener = this.mFunctionClickListener;
        if (functionClickListener != null) {
            functionClickListener.onRestartAsr();
        }
    }

    @Override
    public void getAsrMapReduced(boolean z, String str, ValueCallback<String> callback) {
        // With no bridge, the callback receives null at once on the calling thread. The bridge is
        // checked before posting and not checked again inside the task.
        if (this.mJsBridge == null) {
            LogUtils.logWarn("SmartVoiceLayout", "getAsrMapReduced mJsBridge is null");
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        MainHandler.runOnUiThread(() -> getAsrMapReducedTask(z, str, callback));
    }

    @Override
    public void getAsrMapReduced(boolean z, String str, boolean z1, ValueCallback<String> callback) {
        if (this.mJsBridge == null) {
            LogUtils.logWarn("SmartVoiceLayout", "getAsrMapReduced mJsBridge is null");
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        MainHandler.runOnUiThread(() -> getAsrMapReducedTask(z, str, z1, callback));
    }

    @Override
    public void syncSpeakerInfo(String str) {
        if (TextUtils.isEmpty(str)) {
            LogUtils.logWarn("SmartVoiceLayout", "syncSpeakerInfo empty");
            return;
        }
        // The bridge is checked again on the UI thread; when it is missing, the update is silently
        // dropped.
        MainHandler.runOnUiThread(() -> {
            VoicePanelJsBridge jsBridge = this.mJsBridge;
            if (jsBridge == null) {
                return;
            }
            jsBridge.syncSpeakerInfo3(str);
        });
    }

    public void close() {
    }

    @Override
    public void endAnimation() {
    }

    @Override
    public void onDeleteSelectedAudio() {
    }

    @Override
    public void onMarkListItemClick(VoiceMarkEntity voiceMarkEntity) {
    }

    @Override
    public void onRemoveVoiceMarkInfo(VoiceMarkEntity voiceMarkEntity) {
    }

    @Override
    public void onRenameVoiceMarkInfo(VoiceMarkEntity voiceMarkEntity) {
    }

    @Override
    public void onSaveSelectedAudio() {
    }

    @Override
    public void startAnimation(boolean z) {
    }

    public class TransChangeListener implements OnTransChangeListener {
        private boolean finalUseOfflineLanguageList;
        private SaveAsrBean saveAsrBean;

        /**
         * The default constructor uses the offline language list and has no saved bean. Offline
         * translation through this listener therefore always goes through the dialog path.
         */
        public TransChangeListener() {
            this.finalUseOfflineLanguageList = true;
        }

        public TransChangeListener(boolean finalUseOfflineLanguageList, SaveAsrBean saveAsrBean) {
            this.finalUseOfflineLanguageList = finalUseOfflineLanguageList;
            this.saveAsrBean = saveAsrBean;
        }

        @Override // com.hihonor.hivoice.asr.OnTransChangeListener
        public void clickSwitchTransItem(@NonNull TransStatus transStatus) {
            // The user's on/off choice is recorded before the listener has a chance to veto.
            if (VoiceLayout.this.mRenderConfig != null && (VoiceLayout.this.mRenderConfig.getAsrState() instanceof AsrResultBean)) {
                ((AsrResultBean) VoiceLayout.this.mRenderConfig.getAsrState()).setIsTranslatorUserAllowOpen(transStatus.isOn());
            }
            VoiceLayout.this.mFunctionClickListener.onTransItemBtnClk();
            VoiceLayout.this.updateRenderConfigAsrState(transStatus);
            AsrResultBean transToAsrResultBean = VoiceLayout.this.transToAsrResultBean(transStatus);
            VoiceLayout.this.updateAsrAndTranslatorLanguage(transToAsrResultBean);
            // A true return stops here. The render state and languages above are already updated,
            // but the cached status, preferences and start are skipped.
            if (VoiceLayout.this.mFunctionClickListener.onChangeAsrLanguage(transToAsrResultBean)) {
                LogUtils.logWarn("SmartVoiceLayout", "clickSwitchTransItem user handled");
                return;
            }
            SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
            if (transStatus.isOn()) {
                VoiceLayout.this.mPopWindowControl.collapseTransPopWindow();
                // Falls back to 1 when the id cannot be parsed.
                HiVoicePreferenceUtils.saveTransStartItemId(NumberUtils.parseInt(transStatus.getFrom(), 1));
                HiVoicePreferenceUtils.saveTransEndItemId(NumberUtils.parseInt(transStatus.getTo(), 1));
            }
            if (VoiceLayout.this.isOfflineAsrState()) {
                // In offline mode, only switching on does any work here; switching off is handled
                // by closeTrans.
                if (transStatus.isOn()) {
                    if (!VoiceLayout.this.checkOfflineAsrNetWorkConditions(transStatus.getSrcLanguageString(), transStatus.getDstLanguageString())) {
                        return;
                    }
                    VoiceLayout.this.syncTranslatorState(transStatus);
                    // When saved text exists, translation starts directly from it on
                    // mAudioFilePath, skipping the offline condition check and the dialog.
                    if (!this.finalUseOfflineLanguageList && this.saveAsrBean != null) {
                        VoiceLayout.this.addRecognizeTask(new File(VoiceLayout.this.mAudioFilePath), VoiceKitHelper.normalizeLanguage(transStatus.getSrcLanguage()).toString(), VoiceKitHelper.normalizeLanguage(transStatus.getDstLanguage()).toString(), this.saveAsrBean);
                        LogUtils.logInfo("SmartVoiceLayout", "clickSwitchTransItem has text, translate");
                        return;
                    }
                    if (!VoiceLayout.this.checkOfflineAsrConditions(transStatus.getSrcLanguageString(), transStatus.getDstLanguageString())) {
                        return;
                    }
                    VoiceLayout.this.startOfflineAsrTranslateWithDialog(transStatus);
                }
            } else if (transStatus.isOn()) {
                // Recognition is closed before translation starts, and the attempt is reported
                // before the network check.
                VoiceLayout.this.closeAsrToJs();
                NoteReporterUtils.reportVoiceLayoutEvent(VoiceLayout.this.getContext(), 6, transStatus.getSrcLanguageString() + "_to_" + transStatus.getDstLanguageString());
                VoiceLayout.this.mTranStartTime = System.currentTimeMillis();
                if (!NetWorkUtils.isActiveNetworkAvailable(VoiceLayout.this.getContext())) {
                    // Without a network, the attempt is reported as failure code 1 and the
                    // translation state is never synced.
                    Toast.makeText(VoiceLayout.this.getContext(), R.string.notepad_translate_tips_no_network, 0).show();
                    LogUtils.logWarn("SmartVoiceLayout", "clickSwitchTransItem net work is not connected");
                    NoteReporterUtils.reportTranslateFailure(ContextUtils.appContext, 1, transStatus.getSrcLanguageString(), transStatus.getDstLanguageString());
                    return;
                }
                VoiceLayout.this.mVoiceLayoutCallback.updateTransLanguage(transStatus.getSrcLanguage(), transStatus.getDstLanguage());
                VoiceLayout.this.syncTranslatorState(transStatus);
            }
        }

        @Override // com.hihonor.hivoice.asr.OnTransChangeListener
        public void dismissPopWindow() {
        }

        @Override // com.hihonor.hivoice.asr.OnTransChangeListener
        public void closeTrans(TransStatus transStatus) {
            if (VoiceLayout.this.mRenderConfig != null && (VoiceLayout.this.mRenderConfig.getAsrState() instanceof AsrResultBean)) {
                ((AsrResultBean) VoiceLayout.this.mRenderConfig.getAsrState()).setIsTranslatorUserAllowOpen(transStatus.isOn());
            }
            // A true return leaves services running and the state unchanged, apart from the user
            // choice recorded above.
            if (VoiceLayout.this.mFunctionClickListener.onChangeAsrLanguage(VoiceLayout.this.transToAsrResultBean(transStatus))) {
                LogUtils.logWarn("SmartVoiceLayout", "closeTrans user handled");
                return;
            }
            // Services are stopped before the closed state is synced and the end is recorded.
            VoiceLayout.this.mVoiceLayoutCallback.stopAsrServices();
            VoiceLayout.this.syncTranslatorState(transStatus);
            VoiceLayout.this.recordTranslateEnd();
            SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
            if (!VoiceLayout.this.isOfflineAsrState()) {
                // Event 6 "false" is reported only outside offline mode.
                NoteReporterUtils.reportVoiceLayoutEvent(VoiceLayout.this.getContext(), 6, "false");
            }
        }
    }

    /**
     * Only this class can create it; both callbacks delegate straight to the layout.
     */
    public class AsrChangeListener implements OnAsrChangeListener {
        private AsrChangeListener() {
        }

        @Override // com.hihonor.hivoice.asr.OnAsrChangeListener
        public void clickAsrItem(@NonNull AsrStatus asrStatus) {
            VoiceLayout.this.startAsrInner(asrStatus);
        }

        @Override // com.hihonor.hivoice.asr.OnAsrChangeListener
        public void dismissPopWindow() {
        }

        @Override // com.hihonor.hivoice.asr.OnAsrChangeListener
        public void closeAsr(AsrStatus asrStatus) {
            VoiceLayout.this.closeAsrInner(asrStatus);
        }
    }
}
