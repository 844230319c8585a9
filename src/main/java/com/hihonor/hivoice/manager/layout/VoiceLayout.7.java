package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.asr.OnAsrChangeListener;
import com.hihonor.hivoice.asr.OnRenameListener;
import com.hihonor.hivoice.asr.OnShowSpeakListener;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.PopLocation;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.VoiceManager;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.manager.storage.HiVoicePreferenceUtils;
import com.hihonor.hivoice.player.DefaultPlayCallback;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.player.IPlayCallback;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.AutoLinkUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;
import java.lang.reflect.Type;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.Consumer;

public class VoiceLayout extends FrameLayout implements
        IVoiceLayout, EditButtonView.OnButtonClickListener {
    // 当前是否正在说话
    private volatile boolean isRecording;

    private IAudioPlayer mAudioPlayer;
    private VoiceJsAndroidInterface mJsAndroidInterface;
    private VoicePanelJsBridge mJsBridge;
    private PopWindowControl mPopWindowControl;
    private String mVoiceId;
    private VoiceWebView mWebview;
    /**
     * Starts as an empty implementation, and setVoiceLayoutCallback never sets it to null.
     */
    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {
    };
    private RenderConfig mRenderConfig;
    /**
     * 用户的播放回调
     */
    private IPlayCallback mUserPlayCallback = new DefaultPlayCallback();
    /**
     * -1 means no maximum height has been set yet.
     */
    private int mVoiceLayoutManHeight = -1;
    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();
    private boolean mShowAsrWindow = true;
    private long mSpeechFlag = 0L;

    /**
     * Forwards popup choices to startAsrInner and closeAsrInner. The private constructor means
     * only this layout creates it, and dismissal does nothing.
     */
    public class AsrChangeListener implements OnAsrChangeListener {
        private AsrChangeListener() {
        }

        @Override
        public void clickAsrItem(@NonNull AsrStatus asrStatus) {
            startAsrInner(asrStatus);
        }

        @Override
        public void closeAsr(AsrStatus asrStatus) {
            closeAsrInner(asrStatus);
        }

        @Override
        public void dismissPopWindow() {

        }
    }

    /**
     * The block text and the ASR text are scanned separately and asynchronously. Each link found
     * is highlighted on its own, and empty text is only logged.
     */
    public void setContentHighlight() {
        getBlockText((value) -> {
            if (TextUtils.isEmpty(value)) {
                LogUtils.logError("SmartVoiceLayout", "getBlockText value is null");
            } else {
                AutoLinkUtils.extractLinksAsync(getBlockContent(value),
                        (link) -> setHighlight(link.toString()));
            }
        });

        getAsrText((value) -> {
            if (TextUtils.isEmpty(value)) {
                LogUtils.logError("SmartVoiceLayout", "getAsrText value is null");
            } else {
                AutoLinkUtils.extractLinksAsync(value, (link) -> setHighlight(link.toString()));
            }
        });
    }

    public void setFunctionClickListener(FunctionClickListener functionClickListener) {
        if (mJsAndroidInterface != null) {
            mJsAndroidInterface.setDefaultFunctionClickListener(functionClickListener);
        }
        // A null listener is replaced by the default, so mFunctionClickListener is never null. The
        // JS interface receives the value exactly as passed.
        mFunctionClickListener = functionClickListener == null ?
                new DefaultFunctionClickListener() : functionClickListener;
    }

    public void setPopWindowForceDarkMode(boolean isForceDarkMode) {
        if (mPopWindowControl == null) {
            return;
        }
        mPopWindowControl.setPopWindowForceDarkMode(isForceDarkMode);
    }

    public void setVoiceLayoutMaxHeight(int height) {
        // An unchanged height skips the webview resize. Because the field starts at -1, the first
        // call with any other height always applies.
        if (height == mVoiceLayoutManHeight) {
            return;
        }
        mVoiceLayoutManHeight = height;
        updateWebviewHeight(mVoiceLayoutManHeight);
    }

    @Override
    public void setVoiceLayoutCallback(VoiceLayoutCallback voiceLayoutCallback) {
        // A null callback is ignored and keeps the previous callback and player.
        if (voiceLayoutCallback == null) {
            return;
        }
        mVoiceLayoutCallback = voiceLayoutCallback;
        // 播放器初始化
        mAudioPlayer = voiceLayoutCallback.getAudioPlayer();
        // The JS interface gets the player even when it is null. The play callback is registered
        // only on a real player.
        mJsAndroidInterface.setAudioPlayer(mAudioPlayer);
        if (mAudioPlayer != null) {
            mAudioPlayer.addPlayCallback(mPlayCallback);
        }
    }

    @Deprecated
    public void setVoiceManager(VoiceManager voiceManager) {
        voiceManager.onBindView(this);
    }

    @Override
    public void setVoiceId(String voiceId) {
        mVoiceId = voiceId;
    }

    public void setUserPlayCallback(IPlayCallback playCallback) {
        // A null callback is ignored and keeps the previous one, which starts as
        // DefaultPlayCallback.
        if (playCallback != null) {
            mUserPlayCallback = playCallback;
        }
    }

    public void setSpeechFlag(long speechFlag) {
        mSpeechFlag = speechFlag;
    }

    public void setRestartAsrEnabled(boolean enabled) {
        MainHandler.postToUiThread(() -> applyRestartAsrEnabled(enabled));
    }

    public void setVoiceCardLocalWav(boolean isLocal) {
        // These checks run on the calling thread, before the work moves to the UI thread.
        if (mWebview == null || mJsBridge == null) {
            LogUtils.logError("SmartVoiceLayout", "setVoiceCardLocalWav webView is null");
            return;
        }

        MainHandler.runOnUiThread(() -> applyVoiceCardLocalWav(isLocal));
    }

    @Override
    public void startRecord() {
        MainHandler.runOnUiThread(this::startRecordOnMainThread);
        LogUtils.logInfo("SmartVoiceLayout", "startRecord");
    }

    @Override
    public void stopRecord() {
        MainHandler.runOnUiThread(() -> mJsBridge.stopRecording());
    }

    public void setShowAsrWindow(boolean showAsrWindow) {
        this.mShowAsrWindow = showAsrWindow;
    }

    public void showTransPopupWindow(String jsonString, String locationString) {
        // In offline mode, the saved ASR map is fetched asynchronously and parsed before the popup
        // is shown. Otherwise no saved state is passed.
        if (isOfflineAsrState()) {
            getAsrMap((asrMapJson) -> {
                SaveAsrBean saveAsrBean = JsonUtils.fromJson(asrMapJson, SaveAsrBean.class);
                showTransPopupWindowInner(jsonString, locationString, saveAsrBean);
            });
        } else {
            showTransPopupWindowInner(jsonString, locationString, null);
        }
    }

    @Override
    public void showErrorToast(int errorCode) {
        // Posted so that ending the translation and showing the toast happen together on the
        // view's thread.
        post(() -> {
            recordTranslateEnd();
            CommonUtils.showAsrErrorToast(getContext(), errorCode);
        });
    }

    @Override
    public void setRecallHighlightByTime(int[][] timeArray, String dynamicTime) {
        MainHandler.runOnUiThread(() -> {
            mJsBridge.setHighlightByTime2(timeArray, dynamicTime);
        });
    }

    @Override
    public void showContentVisible(boolean show) {
        MainHandler.runOnUiThread(() -> applyContentVisible(show));
    }

    public void showAiAnimTextBg(boolean show, String speaker) {
        MainHandler.postToUiThread(() -> applyAiAnimTextBg(show, speaker));
    }

    public void startAsrInner(@NonNull AsrStatus asrStatus) {
        // The user's allow-open choice is copied into the render config before the state is
        // synced, so later popups reuse it.
        if (mRenderConfig != null && mRenderConfig.getAsrState() instanceof AsrResultBean) {
            ((AsrResultBean) mRenderConfig.getAsrState()).setIsAsrUserAllowOpen(asrStatus.on);
        }
        mFunctionClickListener.onAsrItemBtnClk();
        //同步asr状态
        updateRenderConfigAsrState(asrStatus);
        AsrResultBean asrResultBean = asrToAsrAsrResultBean(asrStatus);
        updateAsrAndTranslatorLanguage(asrResultBean);

        // When the user listener returns true, none of the local handling below runs, including
        // ending the translation and saving the item id.
        boolean isHandledByUser = mFunctionClickListener.onChangeAsrLanguage(asrResultBean);
        if (isHandledByUser) {
            LogUtils.logWarn("SmartVoiceLayout", "clickAsrItem user handled");
        } else {
            recordTranslateEnd();

            // In offline mode, the network check and then the offline condition check must both
            // pass before the dialog starts. Failing either one returns without saving or
            // reporting anything.
            if (isOfflineAsrState()) {
                if (!checkOfflineAsrNetWorkConditions(asrStatus.getLanguageString(), "")) {
                    return;
                }

                if (!checkOfflineAsrConditions(asrStatus.getLanguageString(), "")) {
                    return;
                }
                startOfflineAsrWithDialog(asrStatus);
            } else {
                setAsrLanguage(asrStatus);
                syncAsrState(JsonUtils.toJsonString(asrStatus));
                mVoiceLayoutCallback.updateAsrLanguage(asrStatus.getSrcLanguage());

                HiVoicePreferenceUtils.saveAsrItemId(asrStatus.getAsrItemId());

                Object languageTemp = HnAIAgent.getInstance().getSrcLanguage();
                NoteReporterUtils.reportAsrLanguageType(getContext(), languageTemp.toString());
                NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 5, languageTemp.toString());
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void showSpeakersDialog(String allJsonList, String selectedJsonList,
                                   String locationJsonString) {
        if (mPopWindowControl == null) {
            return;
        }

        // A TypeToken is needed because the element type of List<String> is erased at runtime.
        Type listStringType = new TypeToken<List<String>>() {
        }.getType();
        List<String> allSpeakers = (List<String>) JsonUtils.fromJsonWithType(allJsonList, listStringType);
        List<String> selectedSpeakers =
                (List<String>) JsonUtils.fromJsonWithType(selectedJsonList, listStringType);
        // This one object is shared by the selection callback and onShowSpeak, so it always holds
        // the latest all/selected/show state that is passed to applySelectedSpeakers.
        SpeakerInfo mLastSpeaker = new SpeakerInfo();
        // A null or empty JSON list leaves that field of the snapshot unset.
        if (CollectionUtils.isNotEmpty(allSpeakers)) {
            mLastSpeaker.setAll(allSpeakers.toArray(new String[allSpeakers.size()]));
        }
        if (CollectionUtils.isNotEmpty(selectedSpeakers)) {
            mLastSpeaker.setSelected(selectedSpeakers.toArray(new String[selectedSpeakers.size()]));
        }
        // Read once when the dialog opens. The selection callback stamps this value on every
        // result, even if onShowSpeak later changes the state.
        boolean isShowSpeaker = isShowSpeaker();
        mLastSpeaker.setShowSpeaker(isShowSpeaker);
        mPopWindowControl.showSpeakersDialog(this, allSpeakers, selectedSpeakers,
                (speaker) -> {
                    speaker.setShowSpeaker(isShowSpeaker);
                    mLastSpeaker.setSelected(speaker.getSelected());
                    mLastSpeaker.setAll(speaker.getAll());
                    // The selected speakers are applied through post, on the view's thread.
                    post(() -> {
                        applySelectedSpeakers(speaker, mLastSpeaker);
                    });
                }, JsonUtils.fromJson(locationJsonString, PopLocation.class),
                new OnShowSpeakListener() {
                    @Override
                    public void onShowSpeak(boolean isShow, Consumer<SpeakerInfo> callback) {
                        LogUtils.logInfo("SmartVoiceLayout", "onShowSpeak  isShow = " + isShow);
                        if (mVoiceLayoutCallback != null) {
                            mVoiceLayoutCallback.onChangeShowSpeakerState(isShow);
                        }
                        mLastSpeaker.setShowSpeaker(isShow);
                        setShowSpeaker(isShow);

                        if (mJsBridge == null) {
                            return;
                        }
                        mJsBridge.getSpeakerList2(value -> {
                            LogUtils.logInfo("SmartVoiceLayout", "getAllSpeakInfo  value = " + value);
                            // Null, an empty string and the text "null" all mean there is no
                            // speaker list, so the popup callback is never invoked for them.
                            if (value == null || TextUtils.isEmpty(value.toString())
                                    || "null".equals(value.toString())) {
                                return;
                            }
                            SpeakerInfo speaker = JsonUtils.fromJson(value.toString(),
                                    SpeakerInfo.class);
                            if (speaker == null) {
                                return;
                            }
                            speaker.setShowSpeaker(isShow);
                            // While recording, turning speakers on selects every known speaker,
                            // not just the previous selection.
                            if (isShow && isRecording) {
                                speaker.setSelected(speaker.getAll());
                            }
                            syncSpeakerInfo(speaker);
                            callback.accept(speaker);
                        });
                    }

                    @Override
                    public void onPopupWindowDismiss() {
                        setFilterMenuActive(0);
                    }
                }, isShowSpeaker, isRecording);

        // The filter menu is marked active only after the dialog has been requested.
        // onPopupWindowDismiss resets it to 0.
        setFilterMenuActive(1);
    }

    public void showSpeakersRenameDialog(String originalSpeakerLabel, long mSpeakerId) {
        if (!isEnableRenameSpeaker()) {
            LogUtils.logWarn("SmartVoiceLayout", "not enable rename speaker");
            return;
        }

        if (mPopWindowControl == null) {
            return;
        }

        mPopWindowControl.showRenameDialog(originalSpeakerLabel, mSpeakerId,
                getRecentEditNameDeque(), new OnRenameListener() {
                    @Override
                    public void onNameChange(String editName, long speakerId, boolean isManual) {
                        if (mFunctionClickListener != null) {
                            mFunctionClickListener.onSpeakerInfoEdited();
                        }

                        // The edited name is removed and then pushed to the front, so the deque
                        // holds each name once with the most recent first. For example, [A, B, C]
                        // becomes [B, A, C] after renaming to B, and then it is saved.
                        Deque<String> deque = getRecentEditNameDeque();
                        if (deque != null) {
                            deque.remove(editName);
                            deque.addFirst(editName);
                            saveEditNameDeque(deque);
                        }
                        post(() -> {
                            if (mJsBridge != null) {
                                // 名字放进 JS 字符串字面量前先转义
                                String escapedName = editName == null ? null : editName
                                        .replace("\\", "\\\\").replace("'", "\\'")
                                        .replace("\n", "\\n").replace("\r", "\\r");
                                // The name is wrapped in single quotes inside the script, while
                                // speakerId and isManual go in as a bare number and a true/false
                                // literal. For example, the name O'Neil becomes O\'Neil here, so
                                // the quote cannot end the literal early.
                                mJsBridge.evaluateScript("renameSpeakers(" + speakerId + ",'"
                                        + escapedName + "'," + isManual + ")", "voiceBridge.", null);
                                if (mVoiceLayoutCallback != null) {
                                    mVoiceLayoutCallback.renameSpeakers(speakerId,
                                            originalSpeakerLabel, editName, isManual);
                                }
                            }
                            Context context = getContext();
                            if (context == null) {
                                LogUtils.logError("NoteReporterUtils",
                                        "reportAsrSpeakerRename context null.");
                            } else {
                                // Event 701 carries the host package name. It is skipped when
                                // there is no context, while the layout event below is still
                                // reported.
                                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                                map.put("USERPACKAGE", PackageUtils.getPackageName(context));
                                NoteReporterUtils.reportEvent(context, 701, map, true);
                            }
                            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 9,
                                    getPageReportParam());
                        });
                    }
                });
    }

    public void showAsrPopupWindow(String asrState, String locationString) {
        if (mRenderConfig != null && mRenderConfig.isOnlySupportChineseAbility()) {
            dealOnlyChineseAsrAbility(asrState);
        } else {
            showAsrPopupWindowV2(asrState, locationString);
        }
    }

    public void showAsrPopupWindowDefault(String asrState, String locationString) {
        if (mPopWindowControl == null) {
            return;
        }
        // Any open popup is dismissed first. It also stays dismissed when the location cannot be
        // parsed and nothing new is shown.
        mPopWindowControl.dismissPopWindow();

        PopLocation location = JsonUtils.fromJson(locationString, PopLocation.class);
        if (location == null) {
            return;
        }

        AsrStatus asrStatus = JsonUtils.fromJson(asrState, AsrStatus.class);
        if (asrStatus != null && !TextUtils.isEmpty(asrStatus.getAsrLanguage())) {
            int code = Integer.parseInt(asrStatus.getLanguage());
            AsrItem asrItem = AsrItem.getChildItem(code);
            if (asrItem != null && asrItem.language != null) {
                NoteReporterUtils.reportAsrLanguageType(getContext(),
                        asrItem.language.toString());
            }
        }

        mPopWindowControl.showAsrPopWindow(this, isRecording, location, asrStatus,
                new OnAsrChangeListener() {
                    @Override
                    public void clickAsrItem(@NonNull AsrStatus asrStatus) {
                        recordTranslateEnd();

                        if (isOfflineAsrState()) {
                            if (!checkOfflineAsrNetWorkConditions(asrStatus.getLanguageString(),
                                    "")) {
                                return;
                            }

                            if (!checkOfflineAsrConditions(asrStatus.getLanguageString(), "")) {
                                return;
                            }
                            startOfflineAsrWithDialog(asrStatus);
                            return;
                        }

                        //关闭同传
                        closeTransToJs();

                        setAsrLanguage(asrStatus);

                        syncAsrState(JsonUtils.toJsonString(asrStatus));
                        mVoiceLayoutCallback.updateAsrLanguage(asrStatus.getSrcLanguage());

                        HiVoicePreferenceUtils.saveAsrItemId(asrStatus.getAsrItemId());

                        Object languageTemp = HnAIAgent.getInstance().getSrcLanguage();
                        NoteReporterUtils.reportAsrLanguageType(getContext(),
                                languageTemp.toString());
                        NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 5,
                                languageTemp.toString());
                    }

                    @Override
                    public void closeAsr(AsrStatus asrStatus) {
                        // The item id is saved only for a non-null status, but ASR services are
                        // stopped in every case.
                        if (asrStatus != null) {
                            HiVoicePreferenceUtils.saveAsrItemId(asrStatus.getAsrItemId());
                        }
                        mVoiceLayoutCallback.stopAsrServices();
                        post(() -> {
                            if (mJsBridge != null) {
                                mJsBridge.syncAsrState3(JsonUtils.toJsonString(asrStatus));
                            }
                        });

                        NoteReporterUtils.reportAsrLanguageType(getContext(), "");
                        // The "false" language event is reported only outside offline mode.
                        if (!isOfflineAsrState()) {
                            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 5, "false");
                        }
                    }

                    @Override
                    public void dismissPopWindow() {
                    }
                }, isOfflineAsrState());
    }

    public void showAsrPopupWindowV2(String asrState, String locationString) {
        // The control may be created here from the render config, so the null check must come
        // after this call.
        createPopWindowControl(mRenderConfig);
        if (mPopWindowControl == null) {
            return;
        }
        mPopWindowControl.dismissPopWindow();

        AsrResultBean asrResultBean = JsonUtils.fromJson(asrState, AsrResultBean.class);
        if (asrResultBean != null && !TextUtils.isEmpty(asrResultBean.getAsrLanguage())) {
            int code = Integer.parseInt(asrResultBean.getLanguage());
            AsrItem asrItem = AsrItem.getChildItem(code);
            if (asrItem != null && asrItem.language != null) {
                NoteReporterUtils.reportAsrLanguageType(getContext(), asrItem.language
                        .toString());
            }
        }

        // The language report above still runs when there is no render config. Only the popup is
        // skipped.
        if (mRenderConfig == null) {
            return;
        }

        // The user's allow-open choices for ASR and translator are taken from the current render
        // config, overriding what was parsed from asrState.
        if (asrResultBean != null) {
            if (mRenderConfig.getAsrState() instanceof AsrResultBean) {
                asrResultBean.setIsAsrUserAllowOpen(((AsrResultBean) mRenderConfig.getAsrState()).
                        isAsrUserAllowOpen());
                asrResultBean.setIsTranslatorUserAllowOpen(((AsrResultBean) mRenderConfig.
                        getAsrState()).isTranslatorUserAllowOpen());
            }
        }

        // Without offline support, and with offline support but no offline ASR ability, both show
        // the same online popup. Offline ASR without offline translation goes to the settings
        // popup instead.
        if (!mRenderConfig.isSupportOfflineAsr()) {
            showAsrAndTranslatorPopupWindow(asrResultBean);
        } else if (mRenderConfig.isSupportOfflineAsrAbility() &&
                !mRenderConfig.isSupportOfflineTranslatorAbility()) {
            handleAsrSettingsPopWindow(asrResultBean, true);
            LogUtils.logInfo("SmartVoiceLayout", "showAsrPopupWindow support offline asr");
        } else if (mRenderConfig.isSupportOfflineAsrAbility() &&
                mRenderConfig.isSupportOfflineTranslatorAbility()) {
            mPopWindowControl.showAsrTranslatorPopWindow(asrResultBean,
                    new AsrChangeListener(),
                    new TransChangeListener(), true, isRecording);
            LogUtils.logInfo("SmartVoiceLayout", "showAsrPopupWindow only support " +
                    "offline asr and translator");
        } else if (!mRenderConfig.isSupportOfflineAsrAbility()) {
            showAsrAndTranslatorPopupWindow(asrResultBean);
        }
    }

    public void startPlay() {
        if (mAudioPlayer != null) {
            mAudioPlayer.start();
        }
    }
}
