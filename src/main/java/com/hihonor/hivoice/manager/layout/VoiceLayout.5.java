package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.entity.AsrMoreStatus;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.PopLocation;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;
import com.hihonor.hivoice.asr.views.MorePopWindow;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.audio.settings.manager.AudioSettingsManager;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.BooleanConsumer;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.manager.entity.TipsItem;
import com.hihonor.hivoice.manager.storage.HiVoicePreferenceUtils;
import com.hihonor.hivoice.offlineasr.OfflineRecognizerManager;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.utils.OfflineAsrUtils;
import com.hihonor.hivoice.thread.ConditionHandler;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;
import java.util.Collection;
import java.util.List;

/**
 * Frame layout that hosts the voice panel web view and forwards panel calls to the JS bridge. Most
 * bridge calls are moved onto the main thread through post or MainHandler.
 */
public class VoiceLayout extends FrameLayout implements IVoiceLayout, EditButtonView.OnButtonClickListener {
    private AudioSettingsManager mAudioSettingsManager;

    private PopWindowControl mPopWindowControl;

    private RenderConfig mRenderConfig;

    private String mVoiceId;

    private VoiceWebView mWebview;

    private VoicePanelJsBridge mJsBridge;

    private int mTextReactScrollState;

    /**
     * Starts as an anonymous implementation with no overrides, so calls made before another
     * callback is set fall to the interface's own methods.
     */
    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {
    };

    /**
     * Starts at -1. cancelOfflineAsr treats the value 2 as a recognition in progress.
     */
    private int mOfflineRecognizeStatus = -1;

    private boolean requestSaveTodoBlockData = false;

    private boolean isContentEdited;

    /**
     * Created with the main looper and false. finishVoiceAIPreview releases its queued tasks once
     * the main AI block reports success.
     */
    private ConditionHandler mTodoBlockConditionHandler = new ConditionHandler(new Handler(Looper.getMainLooper()), false);

    private AudioInfoPopWindow audioInfoPopWindow;

    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();

    /**
     * Every path runs the same steps in the same order: sync the ASR state to JS, close
     * translation, then start offline ASR. A null status does nothing.
     */
    private void startOfflineAsrWithDialog(final AsrStatus asrStatus) {
        if (asrStatus == null) {
            LogUtils.logWarn("SmartVoiceLayout", "startOfflineAsrWithDialog asrStatus is null");
            return;
        }
        // If a recognition is already running, the user must confirm cancelling it before the new
        // one starts.
        if (!TextUtils.isEmpty(this.mVoiceLayoutCallback.getOfflineRecognizingType(this.mVoiceId))) {
            DialogUtils.showCancelRecognizingDialog(getContext(), () -> {
                this.mVoiceLayoutCallback.cancelOfflineRecognize(this.mVoiceId);
                syncAsrState(JsonUtils.toJsonString(asrStatus));
                closeTransToJs();
                startOfflineAsr(asrStatus.getLanguageString());
            });
            return;
        }
        // Existing ASR content asks for overwrite confirmation first. Otherwise recognition starts
        // without a dialog.
        checkHasAsrInfo(new BooleanConsumer() {
            @Override
            public void accept(boolean z) {
                if (z) {
                    DialogUtils.showOverwriteAsrDialog(VoiceLayout.this.getContext(), () -> {
                        syncAsrState(JsonUtils.toJsonString(asrStatus));
                        closeTransToJs();
                        startOfflineAsr(asrStatus.getLanguageString());
                    });
                } else {
                    VoiceLayout.this.syncAsrState(JsonUtils.toJsonString(asrStatus));
                    VoiceLayout.this.closeTransToJs();
                    VoiceLayout.this.startOfflineAsr(asrStatus.getLanguageString());
                }
            }
        });
    }

    private void syncTranslatorState(TransStatus transStatus) {
        syncAsrState(JsonUtils.toJsonString(transToAsrResultBean(transStatus)));
    }

    /**
     * Copies only source language, target, on flag and display name. All other bean fields keep
     * their defaults.
     */
    private AsrResultBean transToAsrResultBean(TransStatus transStatus) {
        AsrResultBean asrResultBean = new AsrResultBean();
        asrResultBean.setLanguage(transStatus.getFrom());
        asrResultBean.setTo(transStatus.getTo());
        asrResultBean.setOn(transStatus.isOn());
        asrResultBean.setDisplayName(transStatus.getDisplayName());
        return asrResultBean;
    }

    private void updateWebviewHeight(int height) {
        // Only zero or positive pixel heights are accepted. MATCH_PARENT (-1) and WRAP_CONTENT
        // (-2) are negative, so they cannot be set through this method.
        if (height < 0) {
            LogUtils.logWarn("SmartVoiceLayout", "updateWebviewHeight height is invalid");
            return;
        }
        VoiceWebView webView = this.mWebview;
        if (webView != null) {
            // The cast requires the web view's params to be FrameLayout.LayoutParams; any other
            // type throws ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            // Skips setLayoutParams when the height is unchanged, which avoids requesting another
            // layout.
            if (layoutParams.height != height) {
                layoutParams.height = height;
                this.mWebview.setLayoutParams(layoutParams);
            }
        }
    }

    private void voiceMarkdownFlowingShow(final String str, final String str2) {
        post(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.voiceMarkdownFlowingShowInner(str, str2);
            }
        });
    }

    @Override
    public void addAsrMark(final String str) {
        post(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addAsrMarkInner(str);
            }
        });
    }

    public void addContainerView(RelativeLayout relativeLayout) {
        // Full width (-1, MATCH_PARENT) and wrap-content height (-2, WRAP_CONTENT).
        addView(relativeLayout, new FrameLayout.LayoutParams(-1, -2));
    }

    @Override
    public void addEllipsesTips(final String str, final boolean z, final String str2) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addEllipsesTipsInner(str, z, str2);
            }
        });
    }

    @Override
    public void addMark(final int i) {
        post(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addMarkInner(i);
            }
        });
    }

    @Override
    public void addSegmentationTips(final List<TipsItem> list, final boolean z) {
        LogUtils.logInfo("SmartVoiceLayout", "addSegmentationTips called");
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addSegmentationTipsInner(list, z);
            }
        });
    }

    @Override
    public void addTips(final String str, final boolean z, final String str2) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addTipsInner(str, z, str2);
            }
        });
    }

    @Override
    public void addTtsContent(final String str) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.mJsBridge.addTtsContent(str);
            }
        });
    }

    public void aiBlockDataReady(String str) {
        LogUtils.logInfo("SmartVoiceLayout", "aiBlockDataReady called," + str);
        saveAiBlockData(str);
    }

    @Override
    public void asrTailing() {
        MainHandler.postToMain(this::asrTailingInner);
    }

    public void bindAudioSettingsManager(AudioSettingsManager audioSettingsManager) {
        this.mAudioSettingsManager = audioSettingsManager;
    }

    /**
     * A touch outside this view never allows scrolling. State 0 allows both directions. Up (-1) is
     * also allowed at state 1, and down at state -1.
     */
    public boolean canScrollVertically(MotionEvent motionEvent, int direction) {
        if (!UiUtils.isTouchInView(this, motionEvent)) {
            return false;
        }
        // Scroll state -1 and 1 mark the content as being at one of its ends.
        if (direction == -1) {
            return this.mTextReactScrollState == 0 || this.mTextReactScrollState == 1;
        }
        return this.mTextReactScrollState == 0 || this.mTextReactScrollState == -1;
    }

    @Override
    public void cancelAsrResult(final String str) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.cancelAsrResultInner(str);
            }
        });
    }

    public void cancelOfflineAsr() {
        if (TextUtils.isEmpty(this.mVoiceId)) {
            LogUtils.logWarn("SmartVoiceLayout", "cancelOfflineAsr voice is empty");
            return;
        }
        // A true return means the listener took over the cancel, and nothing below runs.
        if (this.mFunctionClickListener.clickLoadingCancel()) {
            LogUtils.logWarn("SmartVoiceLayout", "cancelOfflineAsr user handled");
            return;
        }
        // Read before cancelOfflineRecognize, so the cancel report below receives the request that
        // was running.
        final RecognizeRequest recognizingRequest = OfflineRecognizerManager.getInstance().getRecognizingRequest(this.mVoiceId);
        this.mVoiceLayoutCallback.cancelOfflineRecognize(this.mVoiceId);
        syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(getContext())));
        syncAsrTranslate(JsonUtils.toJsonString(CommonUtils.getTransCloseStatus(getContext())));
        // Sampled before the asynchronous check. cancelType is 3 while recognizing (status 2) and
        // 1 otherwise.
        boolean isRecognizing = this.mOfflineRecognizeStatus == 2;
        checkHasAsrInfo(new BooleanConsumer() {
            @Override
            public void accept(boolean z) {
                OfflineAsrUtils.onRecognizeCanceled(VoiceLayout.this.getContext(), recognizingRequest, z);
            }
        });
        Context context = getContext();
        int cancelType = isRecognizing ? 3 : 1;
        // With no context the duration event is only logged, not reported.
        if (context == null) {
            LogUtils.logError("NoteReporterUtils", "reportOfflineRecognizeDuration context null.");
        } else {
            NoteReporterUtils.reportVoiceLayoutEvent(context, cancelType, "");
        }
    }

    @Override
    public void changeFontSize(final int i) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.changeFontSizeInner(i);
            }
        });
    }

    @Override
    public void changeSelectSpeaker(final List<String> list) {
        LogUtils.logInfo("SmartVoiceLayout", "changeSelectSpeaker: " + CollectionUtils.sizeOf((Collection) list));
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (VoiceLayout.this.mJsBridge == null) {
                    return;
                }
                VoiceLayout.this.mJsBridge.changeSelectSpeaker2(list);
            }
        });
    }

    /**
     * Answers true only when the JS result parses to a SaveAsrBean with a non-empty list. A null
     * or empty result, or a failed parse, gives false. The consumer runs later, after the
     * main-thread bridge call returns.
     */
    public void checkHasAsrInfo(final BooleanConsumer booleanConsumer) {
        getAsrMap(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String str) {
                boolean z;
                if (!TextUtils.isEmpty(str)) {
                    SaveAsrBean saveAsrBean = JsonUtils.fromJson(str, SaveAsrBean.class);
                    LogUtils.logError("SmartVoiceLayout", "checkHasAsrInfo," + saveAsrBean);
                    if (saveAsrBean != null && CollectionUtils.isNotEmpty(saveAsrBean.getList())) {
                        z = true;
                    } else {
                        z = false;
                    }
                } else {
                    z = false;
                }
                booleanConsumer.accept(z);
            }
        });
    }

    @Override
    public void clearAsrCacheData() {
        // Clears the ASR map, translation status and speaker info held by the shared instance.
        SaveAsrMapUtils saveAsrMapUtils = SaveAsrMapUtils.Factory.INSTANCE;
        saveAsrMapUtils.setCacheAsrMap(null);
        saveAsrMapUtils.cacheTransStatus = null;
        saveAsrMapUtils.setCacheSpeakerInfo(null);
    }

    public void clickCheckbox() {
        this.requestSaveTodoBlockData = true;
        saveTodoBlockData();
    }

    public void clickDeleteAIBlock(String str) {
        AISummaryManager aiSummaryManager = getAiSummaryManager();
        if (aiSummaryManager == null) {
            return;
        }
        if ("main".equals(str)) {
            aiSummaryManager.getDataStorage().deleteMainData();
        } else if ("todo".equals(str)) {
            aiSummaryManager.getDataStorage().deleteTodoData();
        }
    }

    public void clickMarkBtn(String str) {
        if (TextUtils.isEmpty(this.mVoiceId)) {
            LogUtils.logWarn("SmartVoiceLayout", "clickMarkBtn voice is empty");
        } else {
            // The JSON string is parsed as a list of VoiceMarkEntity, and null is passed as the
            // second argument.
            this.mVoiceLayoutCallback.clearAndSaveMarkInfos((List) JsonUtils.fromJsonWithType(str, new TypeToken<List<VoiceMarkEntity>>() {
            }.getType()), null);
        }
    }

    public void clickMarkListBtn() {
        LogUtils.logInfo("SmartVoiceLayout", "clickMarkListBtn called");
        // When the listener handles the click, the pop-up is not created or shown.
        if (this.mFunctionClickListener.onMarkListBtnClk()) {
            LogUtils.logWarn("SmartVoiceLayout", "clickMarkListBtn handled");
            return;
        }
        initAudioInfoPopWindow();
        if (this.mVoiceLayoutCallback == null) {
            LogUtils.logWarn("SmartVoiceLayout", "clickMarkListBtn mVoiceLayoutCallback is null");
        } else {
            // The pop-up was initialised just above. The mark data arrives through the callback
            // and fills it with the tab layout hidden.
            this.mVoiceLayoutCallback.requestAllMarkInfo(list -> {
                this.audioInfoPopWindow.setShowTabLayout(false);
                this.audioInfoPopWindow.setMarkData(list);
                this.audioInfoPopWindow.showTagList();
            });
        }
    }

    public void clickMoreBtn(String str, String str2) {
        LogUtils.logError("SmartVoiceLayout", "clickMoreBtn  " + str + "  " + str2);
        if (this.mPopWindowControl == null) {
            return;
        }
        // Both JSON arguments are parsed. Every share callback below is empty, so menu actions
        // have no effect from here.
        PopLocation popLocation = JsonUtils.fromJson(str2, PopLocation.class);
        AsrMoreStatus asrMoreStatus = JsonUtils.fromJson(str, AsrMoreStatus.class);
        this.mPopWindowControl.showAsrMorePopWindow(this, asrMoreStatus, popLocation, null, false, new MorePopWindow.OnAsrShareCallback() {
            @Override
            public void onAddFlag() {
            }

            @Override
            public void onAsrTextShare() {
            }

            @Override
            public void onAudioDelete() {
            }

            @Override
            public void onAudioSave() {
            }

            @Override
            public void onAudioShare() {
            }

            @Override
            public void onAudioSourceChange(int i) {
            }

            @Override
            public void onCoherenceShow() {
            }

            @Override
            public void onGenerateSummary() {
            }
        });
    }

    public void clickSettingBtn() {
        LogUtils.logInfo("SmartVoiceLayout", "clickSettingBtn called");
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.initAudioSettings();
                VoiceLayout.this.showAudioSettings();
            }
        });
    }

    public void clickSpeakerBtn(boolean z) {
        LogUtils.logInfo("SmartVoiceLayout", "clickSpeakerBtn:" + z);
        if (this.mFunctionClickListener.clickSpeakerBtn(z)) {
            LogUtils.logInfo("SmartVoiceLayout", "clickSpeakerBtn handled");
        }
    }

    public void closeAsrInner(final AsrStatus asrStatus) {
        if (asrStatus == null) {
            LogUtils.logError("SmartVoiceLayout", "closeAsrInner asrStatus is null");
            return;
        }
        RenderConfig renderConfig = this.mRenderConfig;
        // The user-allow flag is cleared before the listener is asked. It stays cleared even when
        // the listener handles the change.
        if (renderConfig != null && (renderConfig.getAsrState() instanceof AsrResultBean)) {
            ((AsrResultBean) this.mRenderConfig.getAsrState()).setIsAsrUserAllowOpen(false);
        }
        if (this.mFunctionClickListener.onChangeAsrLanguage(asrToAsrAsrResultBean(asrStatus))) {
            LogUtils.logWarn("SmartVoiceLayout", "closeAsrInner user handled");
            return;
        }
        // The item id is saved and ASR services are stopped at once. The JS state update is posted
        // to run later.
        HiVoicePreferenceUtils.saveAsrItemId(asrStatus.getAsrItemId());
        this.mVoiceLayoutCallback.stopAsrServices();
        post(new Runnable() {
            @Override
            public void run() {
                if (VoiceLayout.this.mJsBridge != null) {
                    VoiceLayout.this.mJsBridge.syncAsrState3(JsonUtils.toJsonString(asrStatus));
                }
            }
        });
        NoteReporterUtils.reportAsrLanguageType(getContext(), "");
        // The close event (5) is reported only when not in the offline ASR state.
        if (!isOfflineAsrState()) {
            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 5, "false");
        }
    }

    @Override
    public void closeAsrToJs() {
        syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(getContext())));
    }

    @Override
    public boolean closePopUpWindow() {
        PopWindowControl popWindowControl = this.mPopWindowControl;
        if (popWindowControl == null || !popWindowControl.isTransPopWindowShowing()) {
            return false;
        }
        this.mPopWindowControl.collapseTransPopWindow();
        return true;
    }

    @Override
    public void closeTransToJs() {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                if (VoiceLayout.this.mJsBridge != null) {
                    VoiceLayout.this.mJsBridge.syncAsrTranslate3(JsonUtils.toJsonString(CommonUtils.getTransCloseStatus(VoiceLayout.this.getContext())));
                }
            }
        });
        // The cached translation status is cleared immediately, before the posted JS update runs.
        SaveAsrMapUtils.Factory.INSTANCE.cacheTransStatus = null;
    }

    public void contentsHasEdited() {
        this.isContentEdited = true;
    }

    public void dfxReport(int i, String str) {
        // Only event 2003 is handled. A missing "on" field counts as false, so the report uses 10
        // for off and 7 for on.
        if (2003 == i) {
            LogUtils.logInfo("SmartVoiceLayout", "dfxReport:2003");
            if (TextUtils.isEmpty(str)) {
                LogUtils.logWarn("SmartVoiceLayout", "dfxReport 2003,no data");
                return;
            }
            JsonObject parseJsonObject = JsonUtils.parseJsonObject(str);
            if (parseJsonObject == null) {
                LogUtils.logWarn("SmartVoiceLayout", "dfxReport 2003,dataJson is null");
                return;
            }
            boolean z = JsonUtils.getBoolean(parseJsonObject, "on", false);
            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), z ? 7 : 10, getPageReportParam());
        }
    }

    public void disableEvent(final boolean z) {
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.disableEventInner(z);
            }
        });
    }

    @Override
    public void exitRecallMode() {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.mJsBridge.setHighlightByTime2(null, "");
            }
        });
    }

    public void finishVoiceAIPreview(String str, String str2, String str3, int i) {
        LogUtils.logInfo("SmartVoiceLayout", "finishVoiceAIPreview called," + str + "," + str2 + "," + str3 + "," + i);
        // Any status other than "success" returns without saving the block.
        if (!"success".equals(str2)) {
            return;
        }
        if ("main".equals(str)) {
            // Release the tasks held back until the main block is ready.
            ConditionHandler conditionHandler = this.mTodoBlockConditionHandler;
            // The queue is drained under the handler's lock, so no task can be queued between the
            // flag change and the drain. allowExecution stays true afterwards.
            synchronized (conditionHandler) {
                LogUtils.logInfo("ConditionHandler", "setAllowExecution, allowExecution");
                conditionHandler.allowExecution = true;
                while (!conditionHandler.taskQueue.isEmpty()) {
                    Runnable runnable = conditionHandler.taskQueue.poll();
                    if (runnable != null) {
                        LogUtils.logInfo("ConditionHandler", "setAllowExecution, post to handler");
                        conditionHandler.handler.post(runnable);
                    }
                }
            }
        }
        // Blocks other than "main" skip the release but are still saved.
        saveAiBlockData(str);
    }

    public AISummaryManager getAiSummaryManager() {
        return this.mVoiceLayoutCallback.getAiSummaryManager();
    }

    public String getAsrDisplayName() {
        RenderConfig renderConfig = this.mRenderConfig;
        if (renderConfig == null) {
            return "";
        }
        AsrStatus asrState = renderConfig.getAsrState();
        if (asrState != null) {
            return asrState.getDisplayName();
        }
        return "";
    }

    @Override
    public void getAsrMap(final ValueCallback<String> valueCallback) {
        LogUtils.logInfo("SmartVoiceLayout", "getAsrMap");
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.mJsBridge.getAsrMap2(new ValueCallback<Object>() {
                    @Override
                    public void onReceiveValue(Object obj) {
                        LogUtils.logInfo("SmartVoiceLayout", "getAsrMap called");
                        // A null, empty or literal "null" result from JS is passed on as null.
                        if (obj != null && !TextUtils.isEmpty(obj.toString()) && !"null".equals(obj.toString())) {
                            valueCallback.onReceiveValue(obj.toString());
                            return;
                        }
                        LogUtils.logWarn("SmartVoiceLayout", "getAsrMap data null");
                        valueCallback.onReceiveValue(null);
                    }
                });
            }
        });
    }

    @Override
    public void getAsrMapReduced(final ValueCallback<String> valueCallback) {
        // Without a bridge the callback, if given, receives null at once.
        if (this.mJsBridge == null) {
            LogUtils.logWarn("SmartVoiceLayout", "getAsrMapReduced mJsBridge is null");
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                return;
            }
            return;
        }
        RenderConfig renderConfig = this.mRenderConfig;
        // The "call" render type always uses the fixed CN language overload, with both boolean
        // flags false, and is called directly instead of through runOnMain.
        boolean z = renderConfig != null && "call".equals(renderConfig.getType());
        LogUtils.logInfo("SmartVoiceLayout", "getAsrMapReduced is call: " + z);
        if (z) {
            getAsrMapReduced(false, Language.CN.toString(), false, valueCallback);
            return;
        }
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.getAsrMapReducedInner(valueCallback);
            }
        });
    }

    @Override
    public void getAsrText(final ValueCallback<String> valueCallback) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.getAsrTextInner(valueCallback);
            }
        });
    }

    public String getAvatarUrl(String str) {
        return this.mVoiceLayoutCallback.getAvatarUrl(str);
    }

    @Nullable
    public View getContentView() {
        return this.mWebview;
    }

    @Nullable
    public String[] getControlButtonTexts() {
        // Returns null when there is no config, no "control" item or no buttons. Otherwise returns
        // the titles in button order.
        RenderConfig renderConfig = this.mRenderConfig;
        if (renderConfig == null) {
            return null;
        }
        RenderConfig.ItemConfig itemByType = renderConfig.getItemByType("control");
        if (itemByType == null) {
            return null;
        }
        List<RenderConfig.FunctionConfig> btns = itemByType.getBtns();
        if (CommonUtils.isEmpty(btns)) {
            return null;
        }
        String[] strArr = new String[btns.size()];
        for (int i = 0; i < btns.size(); i++) {
            strArr[i] = btns.get(i).getTitle();
        }
        return strArr;
    }
}
