package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.engine.Result;
import com.hihonor.hivoice.aigc.engine.Status;
import com.hihonor.hivoice.aigc.engine.Task;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.aigc.entity.AiBlockData;
import com.hihonor.hivoice.aigc.manager.AISummaryBackgroundManager;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.aigc.utils.AIgcUtils;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.JsAsrSelection;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.audio.settings.manager.AudioSettingsManager;
import com.hihonor.hivoice.audio.settings.view.AudioSettingsLayout;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.player.DefaultPlayCallback;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.player.IPlayCallback;
import com.hihonor.hivoice.thread.ConditionHandler;
import com.hihonor.hivoice.utils.MediaUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.ToastUtil;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * voice 交互布局
 *
 */
public class VoiceLayout extends FrameLayout implements IVoiceLayout, EditButtonView.OnButtonClickListener {
    private static final String TAG = "SmartVoiceLayout";

    private VoiceWebView mWebview;

    private RenderConfig mRenderConfig;

    private VoiceJsAndroidInterface mJsAndroidInterface;

    private VoicePanelJsBridge mJsBridge;

    private String mAudioFilePath;

    private String mSuccessAsrLanguage;

    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {};
    private IPlayCallback mUserPlayCallback = new DefaultPlayCallback();
    private String mVoiceId;
    /**
     * -1 marks that no transcription start time is recorded.
     */
    private long mTranStartTime = -1;
    private int mOfflineRecognizeStatus = OFFLINE_RECOGNIZE_STATUS_NONE;
    private boolean requestSaveSummaryBlockData = false;
    private boolean requestSaveTodoBlockData = false;
    private int mLastImeBottom = 0;
    private SpeakerInfo mLastSpeaker;
    private IAudioPlayer mAudioPlayer;
    /**
     * -1 marks that no height has been set.
     */
    private int mVoiceLayoutManHeight = -1;
    private ConditionHandler mTodoBlockConditionHandler = new ConditionHandler(new Handler(Looper.getMainLooper()), false);
    private PopWindowControl mPopWindowControl;
    private AudioInfoPopWindow audioInfoPopWindow;
    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();
    private int mTextReactScrollState;
    private boolean mShowAsrWindow = true;
    private boolean isContentEdited;
    private volatile boolean isRecording;
    private AudioSettingsManager mAudioSettingsManager;
    private AudioSettingsLayout mAudioSettingsView;
    /**
     * Starts true, so canPause lets events through before any playback state has been tracked.
     */
    private boolean hasPlayed = true;
    private boolean mNetworkError = false;
    private boolean mIsEmptyAsrContent = false;
    private long mSpeechFlag = 0;

    private static final int ASR_TAIANGLE_WIDTH = 0;
    private static final int NORMAL_MIN_HEIGHT = 72;
    private static final float LINE_HEIGHT = 1.4f;
    private static final int TEXT_SIZE = 10;
    private static final int TEXT_MARGIN_BOT = 16;
    private static final int ICON_MARGIN_TOP = 16;
    private static final int ICON_MARGIN_BOT = 2;
    private static final int ICON_SIZE = 24;
    private static final int NAME_LIMIT = 10;

    /**
     * 离线识别 无
     */
    private static final int OFFLINE_RECOGNIZE_STATUS_NONE = -1;

    /**
     * 离线识别状态枚举 语音识别
     */
    private static final int OFFLINE_RECOGNIZE_STATUS_ASR = 1;

    /**
     * 离线识别状态枚举 翻译
     */
    private static final int OFFLINE_RECOGNIZE_STATUS_TRANSLATE = 2;

    /**
     * 语音识别切换 失败
     */
    public static final int ASR_SWITCH_FAILED = 0;

    /**
     * 语音识别切换 成功
     */
    public static final int ASR_SWITCH_SUCCESS = 1;

    /**
     * 翻译切换 失败
     */
    public static final int TRANSLATE_SWITCH_FAILED = 0;

    /**
     * 翻译切换 成功
     */
    public static final int TRANSLATE_SWITCH_SUCCESS = 1;

    private static final int DEVIATION_VALUE = 1;
    private static final long SCROLL_CURSOR_DELAY = 300L;
    private static final int DFX_CLICK_SPEAKER_BTN = 2003;

    private IPlayCallback mPlayCallback = new IPlayCallback() {
        @Override
        public void onPlayProgressChanged(float progress) {
            // Progress ticks are dropped unless the player reports it is playing, so neither the
            // web page nor the user callback sees progress while paused.
            if (!isPlaying()) {
                return;
            }
            // Player callbacks may come off the UI thread, so bridge calls are posted to the view
            // while the user callback is called directly.
            post(() -> {
                if (mJsBridge != null) {
                    mJsBridge.updatePlayProgress(progress);
                }
            });
            if (mUserPlayCallback != null) {
                mUserPlayCallback.onPlayProgressChanged(progress);
            }
            if (mAudioSettingsManager == null) {
                return;
            }
            // When skip-mute settings exist, every progress tick asks for the position playback
            // should be at; any difference means the current spot is to be skipped, so the player
            // is moved there. The long is narrowed to int for seekTo.
            long position = mAudioPlayer.getCurrentPosition();
            long skipMutePosition = mAudioSettingsManager.getSkipMutePosition(mVoiceId, position);
            if (position != skipMutePosition) {
                seekTo((int) skipMutePosition);
            }
        }

        @Override
        public void onCompletion() {
            if (!canPause()) {
                return;
            }

            post(() -> {
                if (mJsBridge != null) {
                    mJsBridge.notifyPlayPaused();
                    // After completion the page's progress is reset to the start as well as shown
                    // paused.
                    mJsBridge.updatePlayProgress(0);
                }
            });

            if (mUserPlayCallback != null) {
                mUserPlayCallback.onCompletion();
            }
        }

        @Override
        public void onPause() {
            if (!canPause()) {
                return;
            }

            post(() -> {
                if (mJsBridge != null) {
                    mJsBridge.notifyPlayPaused();
                }
            });

            if (mUserPlayCallback != null) {
                mUserPlayCallback.onPause();
            }
        }

        @Override
        public void onStart() {
            if (!isPlaying()) {
                return;
            }

            post(() -> {
                if (mAudioPlayer != null && mJsBridge != null) {
                    // Start is reported as a fraction of the duration, e.g. 30000 of 120000 gives
                    // 0.25. This is float division, so a zero duration yields NaN or Infinity
                    // rather than an exception.
                    mJsBridge.notifyPlayStarted(mAudioPlayer.getCurrentPosition() * 1.0F / mAudioPlayer.getDuration());
                }
            });

            if (mUserPlayCallback != null) {
                mUserPlayCallback.onStart();
            }
        }
    };

    private AISummaryBackgroundManager.SummaryCallback mSummaryCallback = new AISummaryBackgroundManager.SummaryCallback() {
        @Override
        public void onAttach(@NonNull Task task, String data) {
            // Empty data means nothing has arrived yet, so the block shows as loading; any data
            // makes it pending.
            LogUtils.logInfo(TAG, "onAccumulateData data:" + data + "," + task.getTemplateId());
            AIBlockItem aiBlockItem = new AIBlockItem("main", "markdown", task.getTemplateId(), data);
            if (TextUtils.isEmpty(data)) {
                aiBlockItem.setStatus("loading");
            } else {
                aiBlockItem.setStatus("pending");
            }
            aiBlockItem.setTemplateId(task.getTemplateId());
            setVoiceAIData(aiBlockItem);
        }

        @Override
        public void onResult(Result result) {
            if (result == null) {
                LogUtils.logWarn(TAG, "onResult, result is null");
                return;
            }
            LogUtils.logInfo(TAG, "onResult data:" + StringUtils.toLogString(result.getData()));
            voiceMarkdownFlowingShow("main", result.getData());
        }

        @Override
        public void onFinish(Result result) {
            if (result == null) {
                LogUtils.logWarn(TAG, "onFinish, result is null");
                return;
            }
            LogUtils.logInfo(TAG, "onFinish data:" + result.getData());

            // A failed run shows an error block and returns without setting the save flag, so
            // failed output is never marked for saving.
            if (result.getStatus() == Status.FAILED) {
                LogUtils.logError(TAG, "onFinish failed, " + result.getErrorCode() + "," + result.getErrorMessage());
                int errorCode = AIgcUtils.getErrorCode(result.getErrorType(), 4);
                AIgcUtils.postErrorRemind(getContext(), result);
                errorVoiceAIPreview("main", errorCode, AIgcUtils.getErrorTips(errorCode));
                return;
            }
            // The save flag is set only on success and before the preview is closed.
            requestSaveSummaryBlockData = true;
            endVoiceAIPreview("main");
        }
    };

    private AISummaryBackgroundManager.SummaryCallback mSummaryTodoCallback = new AISummaryBackgroundManager.SummaryCallback() {
        @Override
        public void onAttach(@NonNull Task task, String data) {
            LogUtils.logInfo(TAG, "onAttach data:" + StringUtils.toLogString(data) + "," + task.getTemplateId());
            mTodoBlockConditionHandler.postOrQueue(() -> {
                LogUtils.logInfo(TAG, "onAttach data run");
                AIBlockItem aiBlockItem = new AIBlockItem("todo", "markdown", task.getTemplateId(), data);
                aiBlockItem.setStatus("pending");
                aiBlockItem.setTemplateId(task.getTemplateId());
                setVoiceAIData(aiBlockItem);
            });
        }

        @Override
        public void onResult(Result result) {
            if (result == null) {
                LogUtils.logWarn(TAG, "onResult, result is null");
                return;
            }
            LogUtils.logInfo(TAG, "onResult data:" + StringUtils.toLogString(result.getData()));
            mTodoBlockConditionHandler.postOrQueue(() -> {
                LogUtils.logInfo(TAG, "onResult run");
                voiceMarkdownFlowingShow("todo", result.getData());
            });
        }

        @Override
        public void onFinish(Result result) {
            if (result == null) {
                LogUtils.logWarn(TAG, "onFinish, result is null");
                return;
            }
            LogUtils.logInfo(TAG, "onFinish");
            mTodoBlockConditionHandler.postOrQueue(() -> {
                LogUtils.logInfo(TAG, "onFinish run");
                if (result.getStatus() == Status.FAILED) {
                    LogUtils.logError(TAG, "onFinish failed, " + result.getErrorCode() + "," + result.getErrorMessage());
                    int errorCode = AIgcUtils.getErrorCode(result.getErrorType(), 4);
                    AIgcUtils.postErrorRemind(getContext(), result);
                    errorVoiceAIPreview("todo", errorCode, AIgcUtils.getErrorTips(errorCode));
                    return;
                }
                requestSaveTodoBlockData = true;
                endVoiceAIPreview("todo");
            });
        }
    };

    /**
     * Called on every layout pass of the tree, so the ASR edit cursor is refit whenever the layout
     * changes.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            fitAsrEditCursor();
        }
    };

    /**
     * voice layout constructor.
     *
     * @param context voice layout's context
     */
    public VoiceLayout(@NonNull Context context) {
        super(context);
        initWebview(context);
    }

    /**
     * Convenience overload that passes null for the last argument.
     */
    private void addRecognizeTask(File file, String voiceId, String msgId) {
        addRecognizeTask(file, voiceId, msgId, null);
    }

    /**
     * The ASR language fills both the second and fourth constructor arguments.
     */
    private AsrResultBean asrToAsrAsrResultBean(AsrStatus asrStatus) {
        return new AsrResultBean(asrStatus.isOn(), asrStatus.getAsrLanguage(), asrStatus.getDisplayName(),
                asrStatus.getAsrLanguage());
    }

    /**
     * Decides whether pause and completion events are forwarded. No render config never forwards;
     * without record-card support they always pass; otherwise they pass while playing, or when
     * hasPlayed is set.
     */
    private boolean canPause() {
        if (mRenderConfig == null) {
            return false;
        }

        // 如果不支持声音卡片，就可以直接暂停
        if (!isSupportRecordCard()) {
            return true;
        }
        if (isPlaying()) {
            return true;
        }

        return hasPlayed;
    }

    private boolean checkOfflineAsrConditions(String voiceId, String msgId) {
        // 判断时长是否大于一定值
        if (MediaUtils.isMediaDurationExceed(new File(mAudioFilePath), 2L * 60L * 60 * 1000)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions MediaDurationExceed");
            ToastUtil.getInstance().showResourceToast(getContext(), R.string.hvc_text_convert_file_duration_exceed);
            return false;
        }

        // Limit is 200 * 1024 * 1024 = 209,715,200 bytes.
        if (MediaUtils.isMediaFileLengthExceed(new File(mAudioFilePath), 200 * 1024 * 1024)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions MediaFileLengthExceed");
            ToastUtil.getInstance().showResourceToast(getContext(), R.string.hvc_text_convert_file_length_exceed);
            return false;
        }
        return true;
    }

    private boolean checkOfflineAsrNetWorkConditions(String voiceId, String msgId) {
        TextUtils.isEmpty(msgId);

        if (!NetWorkUtils.isActiveNetworkAvailable(getContext())) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions no network");
            ToastUtil.getInstance().showResourceToast(getContext(), R.string.hvc_text_convert_no_network);
            return false;
        }
        return true;
    }

    /**
     * A saved speaker selection takes precedence and gets the last successful language written
     * onto it. Without one, a new selection is built only if such a language exists. Otherwise
     * null.
     */
    @Nullable
    private JsAsrSelection createJsAsrSelection() {
        SpeakerInfo speakerInfo = getSavedSpeakerInfo();
        if (speakerInfo != null && speakerInfo.getJsAsrSelection() != null) {
            JsAsrSelection jsAsrSelection = speakerInfo.getJsAsrSelection();
            if (TextUtils.isEmpty(mSuccessAsrLanguage)) {
                return jsAsrSelection;
            } else {
                jsAsrSelection.setSuccessAsrLanguage(mSuccessAsrLanguage);
                return jsAsrSelection;
            }
        }

        if (TextUtils.isEmpty(mSuccessAsrLanguage)) {
            return null;
        }

        return new JsAsrSelection(mSuccessAsrLanguage);
    }

    private void createPopWindowControl(RenderConfig renderConfig) {
        createPopWindowControl(getContext(), renderConfig.getStyleType(), renderConfig.isSupportAllLanguageAbility(),
                renderConfig.isSupportOfflineAsr(), renderConfig.isOnlySupportChineseAbility(),
                renderConfig.isOnlySupportChineseAndEnglishAbility());
    }

    /**
     * Rebuilds the main block from stored summary data. Markdown wins over HTML, and HTML over a
     * positive background error code. Anything else, or an unreadable record, gives null.
     */
    @Nullable
    @WorkerThread
    private AIBlockItem createRenderAIBlockItem() {
        AISummaryManager aiSummaryManager = mVoiceLayoutCallback.getAiSummaryManager();
        if (aiSummaryManager == null) {
            return null;
        }
        AiBlockData aiBlockData = (AiBlockData) JsonUtils.fromJson(
                aiSummaryManager.getDataStorage().readSummaryBlockData(), (Type) AiBlockData.class);
        if (aiBlockData == null) return null;

        String templateId = aiBlockData.getTemplateId();
        LogUtils.logInfo(TAG, "createRenderAIBlockItem," + templateId);
        if (!TextUtils.isEmpty(aiBlockData.getMarkDown())) {
            AIBlockItem aiBlockItem = new AIBlockItem("main", "markdown", templateId, aiBlockData.getMarkDown());
            aiBlockItem.setStatus("success");
            // Stored markdown with an empty slate JSON array marks the summary as still needing a
            // save.
            requestSaveSummaryBlockData = JsonUtils.isJsonArrayEmpty(JsonUtils.parseJsonArray(aiBlockData.getSlateJson()));
            LogUtils.logInfo(TAG, "createRenderAIBlockItem," + requestSaveSummaryBlockData);
            return aiBlockItem;
        }

        if (!TextUtils.isEmpty(aiBlockData.getContentHTML())) {
            return new AIBlockItem("main", "html", templateId, aiBlockData.getContentHTML());
        }

        if (aiBlockData.getBackgroundErrorCode() > 0) {
            return new AIBlockItem("main",
                    new AIBlockItem.AIError(aiBlockData.getBackgroundErrorCode(),
                            AIgcUtils.getErrorTips(aiBlockData.getBackgroundErrorCode())));
        }

        return null;
    }

    private List<AIBlockItem> createRenderAIBlockItems() {
        ArrayList<AIBlockItem> list = new ArrayList<>();
        AIBlockItem aiBlockItem = createRenderAIBlockItem();
        AIBlockItem todoblockitem = createRenderTodoBlockItem();
        if (aiBlockItem != null) {
            list.add(aiBlockItem);
        }
        if (todoblockitem != null) {
            list.add(todoblockitem);
        }

        return list;
    }

    @Nullable
    @WorkerThread
    private AIBlockItem createRenderTodoBlockItem() {
        AISummaryManager aiSummaryManager = mVoiceLayoutCallback.getAiSummaryManager();
        if (aiSummaryManager == null) {
            return null;
        }
        AiBlockData aiBlockData = (AiBlockData) JsonUtils.fromJson(
                aiSummaryManager.getDataStorage().blockStore.read("type_ai_summary_todo_block"), (Type) AiBlockData.class);
        if (aiBlockData == null) {
            return null;
        }

        String templateId = aiBlockData.getTemplateId();
        LogUtils.logInfo(TAG, "createRenderAIBlockItem," + templateId);

        AIBlockItem aiBlockItem = null;
        if (!TextUtils.isEmpty(aiBlockData.getMarkDown())) {
            aiBlockItem = new AIBlockItem("todo", "markdown", templateId, aiBlockData.getMarkDown());
            aiBlockItem.setStatus("success");
            requestSaveTodoBlockData = JsonUtils.isJsonArrayEmpty(JsonUtils.parseJsonArray(aiBlockData.getSlateJson()));
            LogUtils.logInfo(TAG, "createRenderTodoBlockItem," + requestSaveTodoBlockData);
        }

        return aiBlockItem;
    }

    /**
     * Toggles recognition from the page's state. On switches off with the record-to-text label;
     * off switches on with Chinese Mandarin as source. JSON that does not parse is ignored.
     */
    private void dealOnlyChineseAsrAbility(String data) {
        AsrStatus asrStatus = JsonUtils.fromJson(data, AsrStatus.class);
        if (asrStatus != null) {
            if (asrStatus.isOn()) {
                asrStatus.setOn(false);
                asrStatus.setDisplayName(CommonUtils.getStrResource(getContext(), R.string.asr_record_to_text));
                closeAsrInner(asrStatus);
            } else {
                asrStatus.setOn(true);
                asrStatus.setSrcLanguage(Language.CN);
                asrStatus.setDisplayName(CommonUtils.getStrResource(getContext(), R.string.asr_language_Chinese_Mandarin));
                startAsrInner(asrStatus);
            }
        }
    }

    /**
     * The end and error previews are always posted to the view, so callers may call them from any
     * thread.
     */
    private void endVoiceAIPreview(String merged) {
        post(() -> endVoiceAIPreviewAction(merged));
    }

    private void errorVoiceAIPreview(String targetMerged, int errCode, String errMsg) {
        post(() -> errorVoiceAIPreviewAction(targetMerged, errCode, errMsg));
    }

}
