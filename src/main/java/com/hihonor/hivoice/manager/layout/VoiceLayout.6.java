package com.hihonor.hivoice.manager.layout;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.aigc.manager.AISummaryBackgroundManager;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.OnRenameListener;
import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.asr.views.PopWindowStyle;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;

/**
 * voice layout对外API，声音排版业面
 *
 * JSbridge, 渲染Card,保存ASR
 *
 */
public class VoiceLayout extends FrameLayout
    implements IVoiceLayout, EditButtonView.OnButtonClickListener {
    private static final String TAG = "SmartVoiceLayout";

    //声音排版接口
    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {
    };

    private RenderConfig mRenderConfig;

    private VoiceWebView mWebview;

    private VoicePanelJsBridge mJsBridge;

    private PopWindowControl mPopWindowControl;

    private String mAudioFilePath;

    private String mVoiceId;

    private IAudioPlayer mAudioPlayer;

    private boolean requestSaveSummaryBlockData = false;

    private boolean requestSaveTodoBlockData = false;

    private boolean isContentEdited;

    private volatile boolean isRecording;

    /**
     * Stays -1 until a maximum height is known.
     */
    private int mVoiceLayoutManHeight = -1;

    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();

    // 网络状态是否错误
    private boolean mNetworkError = false;

    // 当前转写内容是否为空
    private boolean mIsEmptyAsrContent = false;


    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

        @Override
        public void onGlobalLayout() {
            fitAsrEditCursor();
        }
    };

    public void getControlHeight(ValueCallback<String> callback) {
        // With no bridge the callback is never called, so callers must not wait on it.
        if (mJsBridge == null) {
            return;
        }

        MainHandler.runOnMainThread(() -> doGetControlHeight(callback));
    }

    @Nullable
    public PopWindowStyle getPopWindowStyle() {
        return mPopWindowControl == null ? null : mPopWindowControl.getPopWindowStyle();
    }

    public RenderConfig getRenderConfig() {
        return mRenderConfig;
    }

    public int getReportSource() {
        // Returns -1 when no config has been rendered yet.
        return mRenderConfig == null? -1 : mRenderConfig.getReportSource();
    }

    @Override
    public void getSpeakerList(ValueCallback<SpeakerInfo> callback) {
        MainHandler.runOnMainThread(() -> {
            if (mJsBridge != null) {
                mJsBridge.getSpeakerList2(speakerInfoStr -> {
                    // The bridge may report no data either as null or as the literal string
                    // "null". Both give the caller null.
                    if(speakerInfoStr == null || TextUtils.isEmpty(speakerInfoStr.toString()) ||
                            "null".equals(speakerInfoStr)){
                        if (callback != null) {
                            callback.onReceiveValue(null);
                        }
                        return;
                    }

                    SpeakerInfo speakerInfo = JsonUtils.fromJson(speakerInfoStr.toString(), SpeakerInfo.class);
                    // A speaker list with no entries is treated the same as no data, and the
                    // caller receives null.
                    if(speakerInfo == null || speakerInfo.getAll() == null || speakerInfo.getAll().length == 0){
                        if (callback != null) {
                            callback.onReceiveValue(null);
                        }
                        return;
                    }
                    if (callback != null) {
                        callback.onReceiveValue(speakerInfo);
                    }
                });
            }
        });
    }

    public int getVoiceLayoutMaxHeight() {
        return mVoiceLayoutManHeight;
    }

    public float getVoiceLayoutMinHeight(String bottomMenuTag) {
        return getVoiceBottomMenuHeight(bottomMenuTag);
    }

    @Override
    public void insertVoiceAIBlock(AIBlockItem aiBlockItem, boolean isEffectScroll) {
        if (aiBlockItem == null) {
            LogUtils.logWarn(TAG, "insertVoiceAIBlock ai block data is null");
            return;
        }

        if ("main".equals(aiBlockItem.getId())) {
            requestSaveSummaryBlockData = true;
        } else if ("todo".equals(aiBlockItem.getId())) {
            requestSaveTodoBlockData = true;
        }

        setVoiceAIData(aiBlockItem, isEffectScroll);
    }

    @Override
    public void invalidate() {
        super.invalidate();
        if (mWebview != null) {
            mWebview.invalidate();
        }
    }

    @Override
    public boolean isContentsEdited() {
        return isContentEdited;
    }

    public boolean isHasProgressView() {
        return mRenderConfig == null ? false : mRenderConfig.getItemByType("progress") != null;
    }

    public boolean isOfflineAsrState() {
        // While recording the layout never counts as in the offline ASR state.
        return mRenderConfig != null && mRenderConfig.isSupportOfflineAsr() && !isRecording;
    }

    public boolean isPlaying() {
        if (mRenderConfig == null) {
            return false;
        }

        // Without record card support the layout always counts as playing. Otherwise it depends on
        // the config status.
        return !isSupportRecordCard() || "playing".equals(mRenderConfig.getStatus());
    }

    public void notifyNetworkStateChanged(int networkType) {
        // Retries only when the network is usable again, the last attempt failed on the network
        // and there is still no transcript. The restart is automatic, so no confirmation dialog is
        // shown.
        if (networkType >= 0 && mNetworkError && mIsEmptyAsrContent) {
            // 此时网络可用，录音为空，网络状态错误
            restartVoiceToText(true);
        }
    }

    public void notifySaveAsrMap() {
        saveAsrData();
    }

    @Override
    public void onAsrResult(String asrWord) {
        LogUtils.logInfo(TAG, "onAsrResult");
        MainHandler.runOnMainThread(() -> {
            if (mJsBridge != null) {
                mJsBridge.notifyAsrResult(asrWord);
            }
        });
    }

    @Override
    public void onAsrResults(List<AsrDataBean> asrDataBeans) {
        LogUtils.logInfo(TAG, "onAsrResults called," + CollectionUtils.sizeOf(asrDataBeans));
        if (CollectionUtils.isNullOrEmpty(asrDataBeans)) {
            LogUtils.logInfo(TAG, "onAsrResults empty list");
            return;
        }

        MainHandler.postToMainThread(() -> handleAsrResults(asrDataBeans));
    }

    @Override
    public void onClickButton(int id, @NonNull Consumer<Integer> consumer) {
        consumer.accept(id);
    }

    public void onClickMarkBtn(int currentTime, String markName) {
        // Does nothing unless marks are enabled and the pop window control exists.
        if (!isShowMarks()) {
            LogUtils.logWarn(TAG, "not enable show marks");
            return;
        }

        LogUtils.logInfo(TAG, "onClickMarkBtn called, currentTime:" + currentTime);
        if (mPopWindowControl == null) {
            return;
        }

        mPopWindowControl.showRenameMarkDialog(markName, new OnRenameListener() {
            @Override
            public void onNameChange(String markName, long markDuration, boolean isNeedDelete) {
                if (mFunctionClickListener != null) {
                    mFunctionClickListener.onMarkInfoEdited();
                }
                // The markName used here is the listener's new name, which hides the outer
                // parameter. currentTime identifies which mark is renamed.
                post(() -> {
                    if (mJsBridge != null) {
                        mJsBridge.updateMarkName2(currentTime, markName);
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mPopWindowControl != null) {
            mPopWindowControl.dismissPopWindow();
        }
    }

    @Override
    public void onDestroy() {
        if (mRenderConfig != null) {
            // 摘要任务仍在运行时解除绑定
            String summaryInputId = mRenderConfig.getAiSummaryDataId();
            // Only a running summary task is detached. An empty id or a finished task is left
            // alone.
            if (!TextUtils.isEmpty(summaryInputId)
                    && AISummaryBackgroundManager.getInstance().isTaskRunning(summaryInputId)) {
                AISummaryBackgroundManager.getInstance().tryDetachTask(summaryInputId);
            }
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.removePlayCallback(mPlayCallback);
        }

        // Posted so the WebView is torn down on the main thread after the work already queued
        // there.
        MainHandler.postToMainThread(() -> onFinishWebView());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Matches the registration in renderView, so a detached layout no longer moves the edit
        // cursor.
        getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    @Override
    public void onFinishWebView() {
        if (mWebview != null) {
            LogUtils.logInfo(TAG, "onFinishWebView called");
            mWebview.clearHistory();
            mWebview.clearView();
            mWebview.removeAllViews();
            mWebview.setWebChromeClient(null);
            mWebview.setWebViewClient(null);
            // The bridge is unregistered before destroy(), so no JavaScript call can reach this
            // object during teardown.
            mWebview.removeJavascriptInterface("appVoiceBridge");
            mWebview.destroy();
            if ((ViewGroup) mWebview.getParent() != null) {
                ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            }
            // Cleared so later calls find no WebView and do nothing, which makes a repeated
            // teardown a no-op.
            mWebview = null;
        }
    }

    public void onLoaded() {
        mVoiceLayoutCallback.onLoaded();
    }

    public void onLoadedVoiceAIData() {
        restoreAiSummaryTask();
        setContentHighlight();
    }

    @UiThread
    public void onLocalVoiceBannedButtonClicked() {
        LogUtils.logInfo(TAG, "onLocalVoiceBannedButtonClicked");
        Toast.makeText(getContext(), R.string.offline_meeting_not_support_toast, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onMarkListChange(List<VoiceMarkEntity> list) {
        if (mFunctionClickListener != null) {
            mFunctionClickListener.onMarkListInfoChange(list);
        }
    }

    @Override
    public void onTranslateResult(String asrResult) {
        if (mJsBridge == null || mWebview == null) {
            LogUtils.logWarn(TAG, "onTranslateResult bridge is null");
            return;
        }

        LogUtils.logInfo(TAG, "onTranslateResult height:" + mWebview.getHeight());
        MainHandler.postToMainThread(() -> handleTranslateResult(asrResult));
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    public void pausePlay() {
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    /**
     * release
     */
    public void release() {
        Log.i(TAG, "release");
        MainHandler.postToMainThread(this::releaseInternal);
    }

    @Override
    public void removeTips(String type) {
        MainHandler.runOnMainThread(() -> removeTipsInternal(type));
    }

    public void renderView(RenderConfig renderConfig) {
        LogUtils.logInfo(TAG, "renderView  ");
        // The config is stored and updated with font and density values before the checks below.
        // An early return still leaves it set.
        mRenderConfig = renderConfig;
        mRenderConfig.setFontSizeRate(UiUtils.getFontSizeLevel(getContext()));
        mRenderConfig.setScale(UiUtils.getScreenDensityScale());

        if (getContext() == null) {
            LogUtils.logWarn(TAG, "initView getContext() is null");
            return;
        }

        if (mWebview == null) {
            LogUtils.logError(TAG, "renderView webView is null");
            return;
        }

        renderVoiceCard();
        // Removing first keeps a repeated renderView from registering the same layout listener
        // twice.
        getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
        getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        createPopWindowControl(renderConfig);
        setAsrLanguage(renderConfig.getAsrState());
    }

    /**
     * 通过ID 获取标记信息
     */
    public void requestMarkInfo() {
        if (TextUtils.isEmpty(mVoiceId)) {
            LogUtils.logWarn(TAG, "clickMarkBtn voice is empty");
            return;
        }

        mVoiceLayoutCallback.requestAllMarkInfo(this::handleMarkInfoList);
    }

    public void resetWebviewContent() {
        if (mWebview != null) {
            mWebview.init();
        }
    }

    public void restartVoiceToText(boolean isAuto) {
        // Only the ASR item with id 2 is used. If there is none, the method does nothing.
        AsrItem asrItem = AsrItem.getAllAsrItemData().stream()
            .filter(item -> item.mId == 2)
            .findFirst().orElse(null);

        if (asrItem != null) {
            AsrStatus asrStatus = new AsrStatus(true, String.valueOf(asrItem.mId),
                CommonUtils.getStrResource(getContext(), asrItem.mTitle));

            asrStatus.setSrcLanguage(Language.CN);
            // Both the network check and the offline condition check must pass, or no
            // transcription restart is scheduled.
            if (!checkOfflineAsrNetWorkConditions(asrStatus.getLanguageString(), "")) {
                return;
            }

            if (!checkOfflineAsrConditions(asrStatus.getLanguageString(), "")) {
                return;
            }

            post(() -> {
                // 自动触发时直接重新转写，否则先弹窗确认
                if (isAuto) {
                    restartVoiceToText(asrStatus);
                } else {
                    // A manual restart asks for confirmation before the existing transcript is
                    // replaced.
                    DialogUtils.showReplaceOriginDialog(getContext(), () -> restartVoiceToText(asrStatus));
                }
            });
        }
    }

    public void restoreAiSummaryTask() {
        // Needs mRenderConfig to be set, so this must not run before renderView.
        String summaryInputId = mRenderConfig.getAiSummaryDataId();
        if (TextUtils.isEmpty(summaryInputId)) {
            LogUtils.logInfo(TAG, "restoreAiSummaryTask, no running task");
            return;
        }

        boolean isRunning = AISummaryBackgroundManager.getInstance().isTaskRunning(summaryInputId);
        LogUtils.logInfo(TAG, "restoreAiSummaryTask, isRunning：" + isRunning);

        if (isRunning) {
            AISummaryBackgroundManager.getInstance().tryAttachTask(summaryInputId,
                mSummaryCallback, mSummaryTodoCallback);
        }
    }

    @Override
    public void restoreAsrData() {
        LogUtils.logInfo(TAG, "restoreAsrData ");
        MainHandler.runOnMainThread(this::restoreAsrDataInternal);
    }

    @Override
    public void saveAsrCacheMapData() {
        LogUtils.logInfo(TAG, "saveAsrCacheMapData");
        MainHandler.runOnMainThread(this::saveAsrCacheMapDataInternal);
    }

    @Override
    public void saveAsrData(Consumer<String> finishedCallback) {
        long start = System.currentTimeMillis();
        CompletableFuture.runAsync(() -> {
            // Set from the bridge callback and read on the worker thread. It stays "" if the map
            // save never reports back.
            AtomicReference<String> json = new AtomicReference<>("");
            // The count must equal the number of save steps started below. Adding another step
            // without raising it would let the callback fire before that step finishes.
            CountDownLatch latch = new CountDownLatch(2);
            saveAsrMapData((saveAsrJson) -> {
                LogUtils.logInfo(TAG, "saveAsrData saveAsrMapData finished");
                json.set(saveAsrJson);
                latch.countDown();
            });

            saveSpeakList(() -> {
                LogUtils.logInfo(TAG, "saveAsrData saveSpeakList finished");
                latch.countDown();
            });

            try {
                // Waits at most 10 seconds. On timeout the callback still runs, with whatever JSON
                // has arrived, possibly "".
                boolean result = latch.await(10, TimeUnit.SECONDS);

                if (!result) {
                    LogUtils.logError(TAG, "saveAsrData timeout");
                }

                LogUtils.logInfo(TAG, "saveAsrData finished, call finishedCallback result:"
                    + result + ", costs:" + (System.currentTimeMillis() - start));
                // The callback runs on the CompletableFuture worker thread, not on the main
                // thread.
                if (finishedCallback != null) {
                    finishedCallback.accept(json.get());
                }
            } catch (InterruptedException e) {
                LogUtils.logError(TAG, "saveAsrData error" + e.getMessage());
                if (finishedCallback != null) {
                    finishedCallback.accept("");
                }
            }
        });
    }

    @Override
    public void saveSecAsrData() {
        // 按转写起止标记把内容切分为多段，并收集不重复的标记索引
        post(() -> mJsBridge.getAsrMap2(asrMapStr -> {
            if (asrMapStr == null || TextUtils.isEmpty(asrMapStr.toString()) || "null".equals(asrMapStr.toString())) {
                return;
            }

            SaveAsrBean saveAsrBean = JsonUtils.fromJson(asrMapStr.toString(), SaveAsrBean.class);
            if (saveAsrBean == null || CommonUtils.isEmpty(saveAsrBean.getList())) {
                return;
            }

            ArrayList<SaveAsrBean> secAsrBeanList = new ArrayList<>();
            ArrayList<String> highListMark = new ArrayList<>();
            String iterationTimelabel = null;
            boolean isSpecialTimesegment = false;
            List<SaveAsrBean.AsrContentBean> asrContentBeans = null;
            for (int i = 0; i < saveAsrBean.getList().size(); i++) {
                SaveAsrBean.AsrContentBean asrContentBean = saveAsrBean.getList().get(i);
                // The fractional secSecond is truncated toward zero, so 12.9 is stored as 12.
                asrContentBean.setSecond((int) asrContentBean.secSecond);
                // A start mark always begins a new segment list. If a segment is already open, the
                // items collected so far are dropped without being emitted.
                if (asrContentBean.isAsrStartMark()) {
                    asrContentBeans = new ArrayList<>();
                    isSpecialTimesegment = true;
                }
                // Items outside a start/end pair are not copied into any segment. They can still
                // add a mark index below.
                if (isSpecialTimesegment) {
                    asrContentBeans.add(asrContentBean);
                }
                // An item that is both the start and the end mark closes its segment at once. That
                // segment holds just this item, and clearing the flag keeps the end-mark branch
                // below from emitting it twice.
                if (asrContentBean.isSameAsrStartAndEndMark() && isSpecialTimesegment) {
                    SaveAsrBean bean = new SaveAsrBean();
                    bean.setVersion(saveAsrBean.getVersion());
                    bean.setList(asrContentBeans);
                    secAsrBeanList.add(bean);
                    isSpecialTimesegment = false;
                }
                // An end mark only closes a segment that is open. If the same item is also a start
                // mark, a fresh segment is opened right after the close.
                if (asrContentBean.isAsrEndMark() && isSpecialTimesegment) {
                    SaveAsrBean bean = new SaveAsrBean();
                    bean.setVersion(saveAsrBean.getVersion());
                    bean.setList(asrContentBeans);
                    secAsrBeanList.add(bean);
                    isSpecialTimesegment = asrContentBean.isAsrStartAndEndMark() ? true : false;
                    if (isSpecialTimesegment) {
                        asrContentBeans = new ArrayList<>();
                    }
                }
                // A segment still open at the last item is emitted anyway, so a missing end mark
                // never loses content.
                if (i == saveAsrBean.getList().size() - 1 && isSpecialTimesegment) {
                    SaveAsrBean bean = new SaveAsrBean();
                    bean.setVersion(saveAsrBean.getVersion());
                    bean.setList(asrContentBeans);
                    secAsrBeanList.add(bean);
                    isSpecialTimesegment = false;
                }
                // Only consecutive repeats are skipped. For the mark indices a, a, b, a, the list
                // becomes [a, b, a].
                if (!TextUtils.isEmpty(asrContentBean.getAsrMarkIndex())
                        && !TextUtils.equals(iterationTimelabel, asrContentBean.getAsrMarkIndex())) {
                    iterationTimelabel = asrContentBean.getAsrMarkIndex();
                    highListMark.add(asrContentBean.getAsrMarkIndex());
                }
            }
            mVoiceLayoutCallback.saveSecAsrJson(secAsrBeanList, highListMark);
        }));
    }

    /**
     * 对外接口
     */
    public void saveSpeakList() {
        this.saveSpeakList(null);
    }

    public void scrollAsrListBottom(boolean retry) {
        if (mJsBridge == null || mWebview == null) {
            LogUtils.logWarn(TAG, "scrollAsrList bridge is null");
            return;
        }

        LogUtils.logInfo(TAG, "scrollAsrListBottom height:" + mWebview.getHeight());
        MainHandler.runOnMainThread(() -> scrollAsrListBottomInternal(retry));
    }

    public void seekTo(int second) {
        // Seeks only when both the player and the bridge exist.
        if (mAudioPlayer != null && mJsBridge != null) {
            mAudioPlayer.seekTo(second);
        }

        post(() -> {
            if (mJsBridge != null) {
                // Progress is sent as a fraction of the duration. For example, second 30 with
                // getDuration() of 120 gives 0.25.
                mJsBridge.syncPlayProgress2((float) second * 1f / (float) mAudioPlayer.getDuration());
            }
        });
    }

    @Override
    public void setAudioFile(String audioFilePath) {
        mAudioFilePath = audioFilePath;
    }

    @Override
    public void setBackdropFilter(boolean isFilter) {
        LogUtils.logInfo(TAG, "setBackdropFilter:" + isFilter);
        MainHandler.postToMainThread(() -> setBackdropFilterInternal(isFilter));
    }
}
