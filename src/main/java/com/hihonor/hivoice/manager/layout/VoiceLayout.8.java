package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.utils.AsrLanguageUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.asr.views.PopWindowStyleFactory;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;
import java.util.Arrays;

/**
 * Hosts the voice panel web view and pushes ASR, translation, speaker, mark and playback state to
 * it through the JS bridge. Most sync methods hand their work to the main thread through
 * MainHandler or View.post.
 */
public class VoiceLayout extends FrameLayout implements IVoiceLayout, EditButtonView.OnButtonClickListener {

    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {
    };

    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();

    /**
     * Volatile because the flag is written through updateRecordStatus and read in syncSpeakerInfo,
     * possibly from different threads.
     */
    private volatile boolean isRecording;

    private IAudioPlayer mAudioPlayer;

    private RenderConfig mRenderConfig;

    private String mSuccessAsrLanguage;

    private VoicePanelJsBridge mJsBridge;

    private VoiceWebView mWebview;

    private SpeakerInfo mLastSpeaker;

    private boolean hasPlayed = true;

    private boolean mNetworkError = false;

    private boolean mIsEmptyAsrContent = false;

    /**
     * Returns 1 when handled, or 0 when the context is null or the language id is unknown. Opening
     * ASR closes translation first, so the two are never shown open together.
     */
    public int switchCloudAsrLanguage(Context context, int srcLanguageId) {
        LogUtils.info("SmartVoiceLayout", "switchAsrLanguage:" + srcLanguageId);
        if (context == null) {
            return 0;
        }
        // language id 1 means the cloud asr is being closed
        boolean isOpen = srcLanguageId != 1;
        if (isOpen) {
            // 关闭翻译
            closeTransToJs();
            AsrItem srcLanguageItem = AsrItem.getChildItem(srcLanguageId);
            if (srcLanguageItem == null) {
                return 0;
            }
            AsrStatus asrStatus =
                new AsrStatus(true, String.valueOf(srcLanguageId),
                    CommonUtils.getStrResource(context, srcLanguageItem.mTitle));
            asrStatus.setSrcLanguage(srcLanguageItem.language);
            syncAsrState(JsonUtils.toJsonString(asrStatus));
            if (mVoiceLayoutCallback != null) {
                mVoiceLayoutCallback.updateAsrLanguage(srcLanguageItem.language);
            }
            asrTailing();
        } else {
            if (mVoiceLayoutCallback != null) {
                mVoiceLayoutCallback.stopAsrServices();
            }
            AsrStatus asrStatus = CommonUtils.getAsrCloseStatus(context);
            // The close status is built on the calling thread. The bridge is checked inside the
            // runnable because it may be gone by the time the runnable runs.
            post(() -> {
                if (mJsBridge == null) {
                    return;
                }
                mJsBridge.syncAsrState(JsonUtils.toJsonString(asrStatus));
            });
        }

        return 1;
    }

    /**
     * Returns 1 when handled, or 0 when there is no network or either language id is unknown. ASR
     * is closed in the panel before those checks, so it stays closed even when 0 is returned.
     */
    public int switchCloudTransLanguage(Context context, boolean isOpen, int srcLanguageId,
        int desLanguageId) {
        LogUtils.info("SmartVoiceLayout", "switchTransLanguage isOpen:" + isOpen + ",srcLanguageId: "
            + srcLanguageId + ",desLanguageId: " + desLanguageId);
        if (!isOpen) {
            TransStatus transStatus = CommonUtils.getTransCloseStatus(context);
            if (mVoiceLayoutCallback != null) {
                mVoiceLayoutCallback.stopAsrServices();
                syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                // The closed translation status is stored in the shared map only when a callback
                // is present.
                SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
            }
        } else {
            closeAsrToJs();
            if (!NetWorkUtils.isActiveNetworkAvailable(getContext())) {
                LogUtils.warn("SmartVoiceLayout", "clickSwitchTransItem net work is not connected");
                return 0;
            }
            AsrItem srcLanguageItem = AsrItem.getChildItem(srcLanguageId);
            AsrItem desLanguageItem = AsrItem.getChildItem(desLanguageId);
            if (srcLanguageItem == null || desLanguageItem == null) {
                LogUtils.error("SmartVoiceLayout", "clickSwitchTransItem srcLanguageItem or desLanguageItem is null");
                return 0;
            }
            mVoiceLayoutCallback.updateTransLanguage(srcLanguageItem.language,
                desLanguageItem.language);

            TransStatus itemStatus =
                new TransStatus(true, String.valueOf(srcLanguageId), String.valueOf(desLanguageId),
                    null);
            itemStatus.setDisplayName(
                CommonUtils.getTransStatusDisplayName(context, srcLanguageId, desLanguageId, true));
            itemStatus.setSrcLanguage(srcLanguageItem.language);
            itemStatus.setDstLanguage(desLanguageItem.language);
            LogUtils.info("SmartVoiceLayout", "clickSwitchTransItem itemStatus:" + JsonUtils.toJsonString(itemStatus));
            syncAsrTranslate(JsonUtils.toJsonString(itemStatus));
            asrTailing();
        }
        return 1;
    }

    public void switchControlTool(boolean isShowControlTool) {

        MainHandler.post(() ->switchControlToolOnMain(isShowControlTool));
    }

    @Override
    public void switchRtl(boolean isCall) {
        MainHandler.runOnUiThread(() -> switchRtlOnMain(isCall));
    }

    @Override
    public void switchScrollToBottomButtonVisibility(boolean visible) {
        // Bridge and view are checked on the calling thread, before posting.
        if (mJsBridge == null || mWebview == null) {
            LogUtils.warn("SmartVoiceLayout", "switchScrollToBottomButtonVisibility bridge is null");
            return;
        }
        MainHandler.post(() ->switchScrollToBottomButtonVisibilityOnMain(visible));
    }

    @Override
    public void switchSpeaker(boolean isShowSpeaker) {
        MainHandler.runOnUiThread(() -> switchSpeakerOnMain(isShowSpeaker));
    }

    @Override
    public void switchSubtitlesModel(boolean subtitlesModel) {
        if (mJsBridge == null || mWebview == null) {
            LogUtils.warn("SmartVoiceLayout", "switchSubtitlesModel bridge is null");
            return;
        }
        MainHandler.post(() -> switchSubtitlesModelOnMain(subtitlesModel));
    }

    @Override
    public void switchToNextRecallPart() {
        MainHandler.runOnUiThread(this::switchToNextRecallPartOnMain);
    }

    @Override
    public void syncAsrMap(String content) {
        if (TextUtils.isEmpty(content)) {
            LogUtils.warn("SmartVoiceLayout", "syncAsrMap empty");
            return;
        }
        // The bridge is checked again when the runnable runs, because it may have been released
        // since the post.
        MainHandler.post(() -> {
            if(mJsBridge == null){
                return;
            }
            mJsBridge.syncAsrMap(content);
        });
    }

    @Override
    public void syncAsrState(String content) {
        MainHandler.runOnUiThread(() -> mJsBridge.syncAsrState(content));
    }

    @Override
    public void syncAsrTranslate(String content) {
        if (mJsBridge == null || mWebview == null) {
            LogUtils.warn("SmartVoiceLayout", "onTranslateResult bridge is null");
            return;
        }
        LogUtils.info("SmartVoiceLayout", "syncAsrTranslate called");
        MainHandler.post(() -> {
            mJsBridge.syncAsrTranslate(content);
        });
    }

    @Override
    public void syncMarkInfo(String infoStr) {
        if (TextUtils.isEmpty(infoStr)) {
            LogUtils.warn("SmartVoiceLayout", "syncMarkInfo empty");
            return;
        }
        MainHandler.post(() -> syncMarkInfoOnMain(infoStr));
    }

    /**
     * Clears the loading state and closes the matching feature first, whatever the outcome. Type
     * "offline_asr" closes ASR, and any other type closes translation. A ret of -1 or a null
     * result takes the error path.
     */
    @Override
    public void syncOfflineAsrResult(int ret, String type, RecognizeEvent result,
        RecognizeError error) {
        LogUtils.info("SmartVoiceLayout", "syncOfflineAsrResult," + ret + "," + type);
        updateAsrLoading(false, "", "", "");
        if ("offline_asr".equals(type)) {
            syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(getContext())));
        } else {
            syncAsrTranslate(JsonUtils.toJsonString(CommonUtils.getTransCloseStatus(getContext())));
        }
        if (-1 != ret && result != null) {
            if (!TextUtils.isEmpty(result.getAsrJsonData())) {
                // The empty-content placeholder is hidden once, on the first non-empty result
                // after it was shown.
                if(mIsEmptyAsrContent) {
                    mIsEmptyAsrContent = false;
                    post(() -> {
                        if(mJsBridge != null) {
                            mJsBridge.showEmptyAsrContent(false);
                        }
                    });
                }
                syncAsrMap(result.getAsrJsonData());
            }
            if (!TextUtils.isEmpty(result.getSpeakerJsonData())) {
                SpeakerInfo speakerGroupInfo = JsonUtils.fromJson(result.getSpeakerJsonData(),
                    SpeakerInfo.class);
                if (speakerGroupInfo != null) {
                    mSuccessAsrLanguage = speakerGroupInfo.getSuccessAsrLanguage();
                }
                syncSpeakerInfo(speakerGroupInfo);
            }
            return;
        }
        // Network state is read here, before the asynchronous speaker query, so the error shown
        // matches the moment the result arrived.
        boolean hasNet = NetWorkUtils.isActiveNetworkAvailable(getContext());
        if (!hasNet) {
            LogUtils.warn("SmartVoiceLayout", "checkOfflineAsrConditions no network");
            mNetworkError = true;
        }
        // Error UI is shown only for the recorder popup style and only when an error object is
        // present.
        if (mRenderConfig != null
            && mRenderConfig.getStyleType() == PopWindowStyleFactory.TYPE_RECORDER && error != null
            && mJsBridge != null) {

            mJsBridge.getSpeakerList(speakers -> {
                LogUtils.info("SmartVoiceLayout", "syncOfflineAsrResult getSpeakerList:" + speakers);
                post(() -> {
                    if (mJsBridge != null) {
                        // Error kind 1 is used when there is no network or for this specific error
                        // code. Every other error uses 0.
                        showAsrError(
                            (!hasNet || error.getErrorCode() == 11110)
                                ? 1
                                : 0);
                        // When the panel reports no speakers, a default entry showing all speakers
                        // is pushed instead.
                        if (speakers == null) {
                            SpeakerInfo speakerInfo = new SpeakerInfo();
                            speakerInfo.setShowSpeaker(true);
                            speakerInfo.setDisplayText(
                                getContext().getString(R.string.hvc_show_all_speaker));
                            mJsBridge.syncSpeakerInfo(JsonUtils.toJsonString(speakerInfo));
                        }
                    }
                });

            });

        }
    }

    @Override
    public void syncPausePlay() {
        MainHandler.post(() -> {
            if(mJsBridge == null){
                return;
            }
            mJsBridge.syncPausePlay();

        });
    }

    @Override
    public void syncPlayProgress(double progress) {
        MainHandler.post(() -> {
            if(mJsBridge == null){
                return;
            }
            mJsBridge.syncPlayProgress(progress);

        });
    }

    @Override
    public void syncPlayVoice(double playbackRate) {
        MainHandler.post(() -> {
            if(mJsBridge == null){
                return;
            }
            mJsBridge.syncPlayVoice(playbackRate);

        });
    }

    @Override
    public void syncRecordInfo(int[] sampleRateInTimeArr) {
        MainHandler.runOnUiThread(() -> mJsBridge.syncRecordInfo(sampleRateInTimeArr));
    }

    /**
     * Null input is ignored, and missing speaker arrays count as size 0. The passed object is
     * modified in place. The listener and mLastSpeaker are updated right away, while the bridge
     * update runs later on the UI queue.
     */
    public void syncSpeakerInfo(SpeakerInfo speakerInfo) {
        if (speakerInfo == null) {
            return;
        }
        int selectSize = speakerInfo.getSelected() != null ? speakerInfo.getSelected().length : 0;
        int allSize = speakerInfo.getAll() != null ? speakerInfo.getAll().length : 0;
        boolean isShowSpeaker = speakerInfo.isShowSpeaker();
        String displayText = getSpeakDisplayText(isShowSpeaker, selectSize, allSize);
        // While recording, the label always reads "all speakers", whatever the selection counts
        // are.
        if (isRecording && isShowSpeaker) {
            displayText = getContext().getString(R.string.hvc_show_all_speaker);
        }
        speakerInfo.setShowSpeaker(isShowSpeaker);
        speakerInfo.setDisplayText(displayText);
        setShowSpeaker(isShowSpeaker);
        if (mFunctionClickListener != null) {
            mFunctionClickListener.onSpeakSelect(speakerInfo);
        }
        post(() -> {
            if (mJsBridge != null) {
                mJsBridge.syncSpeakerInfo(JsonUtils.toJsonString(speakerInfo));
                if(speakerInfo.getSelected() != null) {
                    mJsBridge.syncSelectedSpeakers(Arrays.asList(speakerInfo.getSelected()));
                }
            }
        });
        mLastSpeaker = speakerInfo;
    }

    @Override
    public void ttsStopTrackingWords() {
        MainHandler.runOnUiThread(this::ttsStopTrackingWordsOnMain);
    }

    /**
     * Carries the user's earlier language and translation choices from the current render state
     * onto a fresh bean, so a new result does not reset them. Expects mRenderConfig to be set. It
     * returns early when the current state is not an AsrResultBean or the bean is null.
     */
    public void updateAsrAndTranslatorLanguage(AsrResultBean asrResultBean) {
        if (!(mRenderConfig.getAsrState() instanceof AsrResultBean) || asrResultBean == null) {
            return;
        }
        AsrResultBean oldBean = (AsrResultBean) mRenderConfig.getAsrState();
        asrResultBean.setTransDstLanguage(oldBean.getTransDstLanguage());
        asrResultBean.setAsrToTexted(oldBean.isAsrToTexted());
        asrResultBean.setAsrToTextLanguage(oldBean.getAsrToTextLanguage());
        asrResultBean.setTransSrcLanguage(oldBean.getTransSrcLanguage());
        asrResultBean.setTranslated(oldBean.isTranslated());
        asrResultBean.setIsTranslatorUserAllowOpen(oldBean.isTranslatorUserAllowOpen());
        asrResultBean.setIsAsrUserAllowOpen(oldBean.isAsrUserAllowOpen());
    }

    /**
     * Resolves the language ids the panel should show and writes them back into the bean. Empty id
     * strings become -1, and non-numeric ones make Integer.parseInt throw. For example, translator
     * mode with asr language "5" and to-language "7" gives source 5 and target 7, while the ASR id
     * falls back to the asr-to-text id.
     */
    public void updateAsrAndTranslatorNormalLanguage(AsrResultBean bean) {
        int asrAsrToTextLanguageId =
            TextUtils.isEmpty(bean.getAsrToTextLanguage()) ? -1
                : Integer.parseInt(bean.getAsrToTextLanguage());
        // A translator bean, a closed bean or an empty ASR language takes the asr-to-text id
        // instead of the ASR language.
        int asrSrcLanguageId =
            TextUtils.isEmpty(bean.getAsrLanguage()) || bean.isTranslator() || bean.isClosed()
                ? asrAsrToTextLanguageId : Integer.parseInt(bean.getAsrLanguage());
        int transSrcLanguageId =
            TextUtils.isEmpty(bean.getTransSrcLanguage()) ? -1
                : Integer.parseInt(bean.getTransSrcLanguage());
        // In translator mode the bean's ASR language and to-language override the stored
        // translation source and destination ids.
        if (!TextUtils.isEmpty(bean.getAsrLanguage()) && bean.isTranslator()) {
            transSrcLanguageId = Integer.parseInt(bean.getAsrLanguage());
        }

        int translatorDstLanguageId =
            TextUtils.isEmpty(bean.getTransDstLanguage()) ? -1
                : Integer.parseInt(bean.getTransDstLanguage());
        if (!TextUtils.isEmpty(bean.getToLanguage()) && bean.isTranslator()) {
            translatorDstLanguageId = Integer.parseInt(bean.getToLanguage());
        }
        if (bean.isTranslator()) {
            AsrItem transSrcLanguage =
                AsrLanguageUtils.getTransNormalSrcLanguage(getContext(),
                    asrSrcLanguageId, transSrcLanguageId, bean.isTranslated(),
                    bean.isAsrToTexted());
            AsrItem transDstLanguage =
                AsrLanguageUtils.getTransNormalDstLanguage(getContext(),
                    transSrcLanguage, translatorDstLanguageId, bean.isTranslated());
            // The bean is left unchanged when either language cannot be resolved.
            if (transDstLanguage != null && transSrcLanguage != null) {
                bean.setTo(String.valueOf(transDstLanguage.mId));
                bean.setLanguage(String.valueOf(transSrcLanguage.mId));
                bean.setDisplayName(CommonUtils.getTransStatusDisplayName(getContext(),
                    transSrcLanguage.mId, transDstLanguage.mId, true));
            }
        } else {
            AsrItem asrLanguage =
                AsrLanguageUtils.getAsrNormalLanguage(getContext(),
                    asrSrcLanguageId, bean.isAsrToTexted());
            if(asrLanguage != null){
                bean.setTo(String.valueOf(asrLanguage.mId));
                bean.setLanguage(String.valueOf(asrLanguage.mId));
                bean.setDisplayName(getContext().getResources().getString(asrLanguage.mTitle));
            }
        }
    }

    @Override
    public void updateAsrLoading(boolean needLoading, String message, String progress,
        String hint) {
        MainHandler.post(() -> updateAsrLoadingOnMain(needLoading, message, progress, hint));
    }

    /**
     * Does nothing without a render config or when the stored state is not an AsrResultBean.
     */
    public void updateAsrStatus(boolean open, boolean forceChange) {
        if (mRenderConfig != null) {
            AsrResultBean asrResultBean = null;
            if (mRenderConfig.getAsrState() instanceof AsrResultBean) {
                asrResultBean = (AsrResultBean) mRenderConfig.getAsrState();
            }
            if (asrResultBean == null) {
                return;
            }
            asrResultBean.setOn(open);
            // Translator mode is read before normalization, because normalization can rewrite the
            // bean's language fields.
            boolean isTranslator = asrResultBean.isTranslator();
            updateAsrAndTranslatorNormalLanguage(asrResultBean);
            AsrItem languageItem = null;
            if (!TextUtils.isEmpty(asrResultBean.getAsrLanguage())) {
                languageItem =
                    AsrItem.getChildItem(Integer.parseInt(asrResultBean.getAsrLanguage()));
            }
            if (forceChange && open) {
                // language ids 1 and 2 are the Chinese entries
                if (languageItem != null
                    && (languageItem.mId == 2 || languageItem.mId == 1) && !isTranslator) {
                    // Overseas builds and builds limited to Chinese, or to Chinese and English,
                    // use the generic Chinese label. Other builds use Mandarin.
                    asrResultBean.setDisplayName(getResources().getString(
                        (AsrItem.isOverSea() || mRenderConfig.isOnlySupportChineseAbility()
                            || mRenderConfig.isOnlySupportChineseAndEnglishAbility()) ?
                            R.string.asr_language_Chinese : R.string.hvc_chinese_mandarin));
                    // Builds limited to Chinese override the label chosen just above.
                    if (mRenderConfig.isOnlySupportChineseAbility()) {
                        asrResultBean.setDisplayName(
                            getResources().getString(R.string.asr_language_Chinese_Mandarin));
                    }
                }
            }
            // Closing always shows the record-to-text label, replacing any label set above.
            if (!open) {
                asrResultBean.setDisplayName(CommonUtils.
                    getStrResource(getContext(), R.string.asr_record_to_text));
            }
            asrResultBean.setOn(asrResultBean.isOn());
            syncAsrState(JsonUtils.toJsonString(asrResultBean));
        }
    }

    @Override
    public void updateMarkName(int index, String newName) {
        post(() -> mJsBridge.updateMarkName(index,newName));
    }

    public void updateOfflineStatus(boolean offlineAsr) {
        if (mRenderConfig != null) {
            mRenderConfig.setIsOfflineAsr(offlineAsr);
        }
    }

    /**
     * Reports progress as position divided by duration, so 30000 ms of 120000 ms gives 0.25. The
     * fraction is captured now, but the duration sent alongside it is read when the runnable runs.
     */
    public void updatePlayProgress() {
        if (mAudioPlayer != null && isPlaying() && mAudioPlayer.isPlaying()) {
            double progress =
                (mAudioPlayer.getCurrentPosition() * 1.0f / mAudioPlayer.getDuration());
            mAudioPlayer.seekTo(mAudioPlayer.getCurrentPosition());
            MainHandler.post(() -> {
                if(mJsBridge == null){
                    return;
                }
                mJsBridge.syncRecordInfo( new int[]{mAudioPlayer.getDuration()});
                mJsBridge.syncPlayVoice( progress);
            });
        }
    }

    /**
     * Ignored without a render config. A "playing" status sets hasPlayed, and nothing here clears
     * it.
     */
    public void updatePlayStatus(String status) {
        if (mRenderConfig == null) {
            return;
        }
        if ("playing".equals(status)) {
            hasPlayed = true;
        }
        mRenderConfig.setStatus(status);
        updatePlayProgress();
    }

    @Override
    public void updateRecordStatus(boolean isRecording) {
        // Only stores the flag. It affects the speaker label in later syncSpeakerInfo calls.
        this.isRecording = isRecording;
    }

    public void updateRecordingTime(int[] recordingTimes) {
        MainHandler.runOnUiThread(() -> mJsBridge.syncRecordingTime(recordingTimes));
    }
}
