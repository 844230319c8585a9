/*
 * Hosts an HTML voice panel inside a WebView and connects it to the app's recording, playback,
 * speech recognition, translation and AI summary services. Java calls reach the page through
 * mJsBridge, which evaluates named functions such as syncAsrMap or setVoiceAIData under the
 * "voiceBridge." or "window." prefix. The page calls back through the object registered as
 * appVoiceBridge. The host supplies a RenderConfig through renderView and a VoiceLayoutCallback
 * through setVoiceLayoutCallback; most predicates read that config and treat a missing config as
 * "feature off". Many public entry points hop to the main thread before touching the bridge.
 * Offline recognition paths need setVoiceId and setAudioFile to have been called first, because
 * they build a File from mAudioFilePath.
 */
package com.hihonor.hivoice.manager.layout;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Insets;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.engine.Result;
import com.hihonor.hivoice.aigc.engine.Status;
import com.hihonor.hivoice.aigc.engine.Task;
import com.hihonor.hivoice.aigc.entity.AIBlockItem;
import com.hihonor.hivoice.aigc.entity.AiBlockData;
import com.hihonor.hivoice.aigc.manager.AISummaryBackgroundManager;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.aigc.storage.SummaryDataStorage;
import com.hihonor.hivoice.aigc.utils.AIgcUtils;
import com.hihonor.hivoice.aigc.utils.DialogUtils;
import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.asr.OnAsrChangeListener;
import com.hihonor.hivoice.asr.OnRenameListener;
import com.hihonor.hivoice.asr.OnShowSpeakListener;
import com.hihonor.hivoice.asr.OnTransChangeListener;
import com.hihonor.hivoice.asr.VoiceKitHelper;
import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrMoreStatus;
import com.hihonor.hivoice.asr.entity.AsrResultBean;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.JsAsrSelection;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.PopLocation;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.utils.AsrLanguageUtils;
import com.hihonor.hivoice.asr.utils.AsrUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.asr.views.AudioInfoPopWindow;
import com.hihonor.hivoice.asr.views.MorePopWindow;
import com.hihonor.hivoice.asr.views.PopWindowControl;
import com.hihonor.hivoice.asr.views.PopWindowStyle;
import com.hihonor.hivoice.asr.views.PopWindowStyleFactory;
import com.hihonor.hivoice.audio.edit.tag.TagRepo;
import com.hihonor.hivoice.audio.edit.view.EditButtonView;
import com.hihonor.hivoice.audio.settings.manager.AudioSettingsManager;
import com.hihonor.hivoice.audio.settings.view.AudioSettingsLayout;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.VoiceManager;
import com.hihonor.hivoice.manager.callback.BooleanConsumer;
import com.hihonor.hivoice.manager.callback.DefaultFunctionClickListener;
import com.hihonor.hivoice.manager.callback.FunctionClickListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.config.I18nMapHelper;
import com.hihonor.hivoice.manager.config.RenderConfig;
import com.hihonor.hivoice.manager.entity.TipsItem;
import com.hihonor.hivoice.manager.storage.HiVoicePreferenceUtils;
import com.hihonor.hivoice.offlineasr.OfflineRecognizerManager;
import com.hihonor.hivoice.offlineasr.entity.RecognizeRequest;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.offlineasr.utils.OfflineAsrUtils;
import com.hihonor.hivoice.player.DefaultPlayCallback;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.player.IPlayCallback;
import com.hihonor.hivoice.thread.ConditionHandler;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.AutoLinkUtils;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;
import com.hihonor.hivoice.utils.NetWorkUtils;
import com.hihonor.hivoice.utils.NumberUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.TimeUtils;
import com.hihonor.hivoice.utils.ToastUtil;
import com.hihonor.hivoice.utils.UiUtils;
import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.hihonor.hivoice.webview.VoicePanelJsBridge;
import com.hihonor.hivoice.webview.VoiceWebView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Consumer;


/**
 * voice 交互布局
 *
 */
public class VoiceLayout extends FrameLayout implements IVoiceLayout, EditButtonView.OnButtonClickListener {
    /**
     * Log tag for LogUtils calls; many methods pass the same text as a literal instead, so
     * renaming this constant does not rename every log line.
     */
    private static final String TAG = "SmartVoiceLayout";

    /**
     * Set in initWebview and set back to null by onFinishWebView, so several entry points check it
     * before rendering or changing the page.
     */
    private VoiceWebView mWebview;

    /**
     * Set by renderView and changed in place there (font size rate, screen scale, AI blocks), by
     * setShowSpeaker, updateOfflineStatus and updatePlayStatus. Predicates such as isPlaying,
     * isOfflineAsrState and canPause treat null as false.
     */
    private RenderConfig mRenderConfig;

    /**
     * Object the page's JavaScript reaches as appVoiceBridge; it is given this layout, the audio
     * player and the function click listener through its setters.
     */
    private VoiceJsAndroidInterface mJsAndroidInterface;

    /**
     * Java-to-page channel created in initWebview around mWebview; every *Js, *OnMain and
     * *Internal helper builds a script call string and evaluates it here.
     */
    private VoicePanelJsBridge mJsBridge;

    /**
     * Recording file path from setAudioFile; offline recognition, loading estimates and tag
     * syncing all read it.
     */
    private String mAudioFilePath;

    /**
     * Language string of the last recognition that took effect: set by setAsrLanguage and from
     * speaker info returned by offline recognition or restored data, and written into saved
     * speaker info by createJsAsrSelection.
     */
    private String mSuccessAsrLanguage;

    /**
     * Starts as an empty implementation and setVoiceLayoutCallback ignores null, so calls made
     * before a host callback is bound need no null check.
     */
    private VoiceLayoutCallback mVoiceLayoutCallback = new VoiceLayoutCallback() {};
    /**
     * Host listener that receives each playback event after the page has been updated;
     * setUserPlayCallback only replaces it with a non-null value.
     */
    private IPlayCallback mUserPlayCallback = new DefaultPlayCallback();
    private String mVoiceId;
    /**
     * -1 means no online translation is being timed; the translation switch sets it to the current
     * time and recordTranslateEnd reports the elapsed time and sets it back to -1.
     */
    private long mTranStartTime = -1;
    /**
     * Starts at NONE; addRecognizeTask sets ASR or TRANSLATE once a task has started, and
     * cancelOfflineAsr reads it to choose the report type.
     */
    private int mOfflineRecognizeStatus = OFFLINE_RECOGNIZE_STATUS_NONE;
    /**
     * Requests that the next saveAIBlockData call read the main block back from the page and store
     * it; set when generation finishes, when a block is inserted, or when rendered data has no
     * slate JSON.
     */
    private boolean requestSaveSummaryBlockData = false;
    private boolean requestSaveTodoBlockData = false;
    /**
     * Last keyboard inset bottom seen by fitAsrEditCursor; an unchanged value makes that method
     * return at once, so the frequent global layout passes do not repeat the padding work.
     */
    private int mLastImeBottom = 0;
    /**
     * Most recent speaker info pushed to the page or read back from it, written by
     * syncSpeakerInfo, saveSpeakList and restoreAsrDataTask.
     */
    private SpeakerInfo mLastSpeaker;
    private IAudioPlayer mAudioPlayer;
    /**
     * Webview height limit; -1 until setVoiceLayoutMaxHeight. When positive, fitAsrEditCursor
     * shrinks the webview from it by the keyboard overlap and restores it when the keyboard hides.
     */
    private int mVoiceLayoutManHeight = -1;
    private ConditionHandler mTodoBlockConditionHandler = new ConditionHandler(new Handler(Looper.getMainLooper()), false);
    /**
     * Built by createPopWindowControl from renderView and again in showAsrPopupWindowV2; until
     * then the pop-up methods return early.
     */
    private PopWindowControl mPopWindowControl;
    /**
     * Created once, lazily, by initAudioInfoPopWindow when the mark list button is first handled
     * here.
     */
    private AudioInfoPopWindow audioInfoPopWindow;
    /**
     * Never null: setFunctionClickListener swaps a null argument for the default. Its boolean
     * methods return true when the host has handled an action, and the layout then skips its own
     * handling.
     */
    private FunctionClickListener mFunctionClickListener = new DefaultFunctionClickListener();
    /**
     * Page-reported scroll state from updateTextRectScrollState; canScrollVertically treats 0 as
     * scrollable both ways and -1 or 1 as being at one end.
     */
    private int mTextReactScrollState;
    /**
     * When false, handleAsrSettingsPopWindow skips the settings pop-up and starts recognition with
     * a fixed item.
     */
    private boolean mShowAsrWindow = true;
    private boolean isContentEdited;
    /**
     * Volatile because updateRecordStatus may be called from a thread other than the one reading
     * it in isOfflineAsrState, pop-ups and speaker display logic.
     */
    private volatile boolean isRecording;
    private AudioSettingsManager mAudioSettingsManager;
    private AudioSettingsLayout mAudioSettingsView;
    /**
     * Starts true and is set true again whenever updatePlayStatus receives "playing"; canPause
     * falls back to it for a record card that is not currently playing.
     */
    private boolean hasPlayed = true;
    /**
     * Set when an offline result failed with no active network, cleared by addRecognizeTask;
     * together with mIsEmptyAsrContent it lets notifyNetworkStateChanged retry on its own.
     */
    private boolean mNetworkError = false;
    /**
     * True when restoreAsrDataTask found no saved text for a recorder-style panel with offline
     * recognition; cleared when recognition text arrives or saved text is restored.
     */
    private boolean mIsEmptyAsrContent = false;
    /**
     * Host-set flag; restoreAsrDataTask shows the recognition error view instead of the
     * empty-content view when it equals -2.
     */
    private long mSpeechFlag = 0;

    private static final int ASR_TAIANGLE_WIDTH = 0;
    /**
     * Fallback bottom menu height in dp, used when there are no control buttons or the view has no
     * width yet.
     */
    private static final int NORMAL_MIN_HEIGHT = 72;
    /**
     * Line spacing multiplier applied when measuring button labels with StaticLayout.
     */
    private static final float LINE_HEIGHT = 1.4f;
    /**
     * Label text size in dp used for measuring; getSingleTextHeight converts it to pixels with
     * dip2px.
     */
    private static final int TEXT_SIZE = 10;
    private static final int TEXT_MARGIN_BOT = 16;
    private static final int ICON_MARGIN_TOP = 16;
    private static final int ICON_MARGIN_BOT = 2;
    private static final int ICON_SIZE = 24;
    /**
     * Most recent speaker names kept on disk; saveEditNameDeque drops entries from the tail, where
     * the oldest names sit.
     */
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
    /**
     * Delay before asking the page to scroll the cursor into view, giving it time to relayout
     * after padding, height or editability changes.
     */
    private static final long SCROLL_CURSOR_DELAY = 300L;
    /**
     * dfxReport code that triggers the speaker button report.
     */
    private static final int DFX_CLICK_SPEAKER_BTN = 2003;

    /**
     * Player listener added in setVoiceLayoutCallback and removed in onDestroy. Each event is
     * filtered by isPlaying or canPause, mirrored to the page through a post to this view's
     * thread, and then forwarded to mUserPlayCallback.
     */
    private IPlayCallback mPlayCallback = new IPlayCallback() {
        @Override
        public void onPlayProgressChanged(float progress) {
            // For the record-card style only the card whose config status is "playing" reacts;
            // other styles always pass.
            if (!isPlaying()) {
                return;
            }
            post(() -> {
                if (mJsBridge != null) {
                    mJsBridge.syncPlayProgress(progress);
                }
            });
            if (mUserPlayCallback != null) {
                mUserPlayCallback.onPlayProgressChanged(progress);
            }
            // Without bound audio settings there is no mute skipping, so progress handling ends
            // here.
            if (mAudioSettingsManager == null) {
                return;
            }
            long position = mAudioPlayer.getCurrentPosition();
            // Asks the settings for the position to continue from; if it returns 8000 while the
            // player is at 5000, the call below seeks to 8000 and the silent stretch is skipped.
            long skipMutePosition = mAudioSettingsManager.getSkipMutePosition(mVoiceId, position);
            if (position != skipMutePosition) {
                seekTo((int) skipMutePosition);
            }
        }

        @Override
        public void onCompletion() {
            // A record card that has never played and is not playing ignores pause and completion
            // events.
            if (!canPause()) {
                return;
            }

            post(() -> {
                if (mJsBridge != null) {
                    mJsBridge.pauseVoice();
                    // Progress is reset to 0 so the page's bar goes back to the start when
                    // playback ends.
                    mJsBridge.syncPlayProgress(0);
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
                    mJsBridge.pauseVoice();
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
                    // The page receives progress as a fraction of the duration; position 30000 of
                    // duration 120000 gives 0.25.
                    mJsBridge.playVoice(mAudioPlayer.getCurrentPosition() * 1.0F / mAudioPlayer.getDuration());
                }
            });

            if (mUserPlayCallback != null) {
                mUserPlayCallback.onStart();
            }
        }
    };

    /**
     * Main summary listener attached by restoreAiSummaryTask. onAttach renders what has been
     * generated so far, onResult streams markdown to the "main" section, and onFinish either shows
     * the mapped error or requests a save and ends the preview.
     */
    private AISummaryBackgroundManager.SummaryCallback mSummaryCallback = new AISummaryBackgroundManager.SummaryCallback() {
        @Override
        public void onAttach(@NonNull Task task, String data) {
            LogUtils.logInfo(TAG, "onAccumulateData data:" + data + "," + task.getTemplateId());
            AIBlockItem aiBlockItem = new AIBlockItem("main", "markdown", task.getTemplateId(), data);
            // No text yet means the block is shown as loading; partial text is shown as pending.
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

            if (result.getStatus() == Status.FAILED) {
                LogUtils.logError(TAG, "onFinish failed, " + result.getErrorCode() + "," + result.getErrorMessage());
                int errorCode = AIgcUtils.getErrorCode(result.getErrorType(), 4);
                AIgcUtils.postErrorRemind(getContext(), result);
                errorVoiceAIPreview("main", errorCode, AIgcUtils.getErrorTips(errorCode));
                return;
            }
            // Set before the preview ends so that when the page reports the finish through
            // finishVoiceAIPreview, saveAIBlockData finds the request and reads the block back.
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
     * Registered by renderView and removed in onDetachedFromWindow; every layout pass rechecks the
     * keyboard inset.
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
        // The webview and both bridge directions are built in every constructor, before any other
        // method can run.
        initWebview(context);
    }

    /**
     * Plain overload without saved content, so the loading estimate is based on the media
     * duration.
     */
    private void addRecognizeTask(File file, String srcLanguage, String dstLanguage) {
        addRecognizeTask(file, srcLanguage, dstLanguage, null);
    }

    private AsrResultBean asrToAsrAsrResultBean(AsrStatus asrStatus) {
        // Builds the result bean that the function click listener and
        // updateAsrAndTranslatorLanguage expect; the recognition language fills two of the
        // constructor's language arguments.
        return new AsrResultBean(asrStatus.isOn(), asrStatus.getAsrLanguage(), asrStatus.getDisplayName(),
                asrStatus.getAsrLanguage());
    }

    /**
     * Without a config nothing pauses; styles other than the record card always accept pause and
     * completion events.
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

    /**
     * Limits offline recognition to files under 2 hours (2 × 60 × 60 × 1000 = 7,200,000 ms) and
     * under 200 MB (200 × 1024 × 1024 = 209,715,200 bytes), showing a toast and returning false
     * when one is exceeded.
     */
    private boolean checkOfflineAsrConditions(String srcLanguage, String dstLanguage) {
        // 判断时长是否大于一定值
        if (MediaUtils.isMediaDurationExceed(new File(mAudioFilePath), 2L * 60L * 60 * 1000)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions MediaDurationExceed");
            ToastUtil.getInstance().showResourceToast(getContext(), R.string.hvc_text_convert_file_duration_exceed);
            return false;
        }

        if (MediaUtils.isMediaFileLengthExceed(new File(mAudioFilePath), 200 * 1024 * 1024)) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions MediaFileLengthExceed");
            ToastUtil.getInstance().showResourceToast(getContext(), R.string.hvc_text_convert_file_length_exceed);
            return false;
        }
        return true;
    }

    /**
     * Offline recognition still needs an active network; without one a toast is shown and false is
     * returned.
     */
    private boolean checkOfflineAsrNetWorkConditions(String srcLanguage, String dstLanguage) {
        TextUtils.isEmpty(dstLanguage);

        if (!NetWorkUtils.isActiveNetworkAvailable(getContext())) {
            LogUtils.logWarn(TAG, "checkOfflineAsrConditions no network");
            ToastUtil.getInstance().showResourceToast(getContext(), R.string.hvc_text_convert_no_network);
            return false;
        }
        return true;
    }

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
        // The flags are passed by position into the six-argument overload and on into
        // PopWindowControl: all-language ability, offline recognition, only Chinese, then Chinese
        // and English.
        createPopWindowControl(getContext(), renderConfig.getStyleType(), renderConfig.isSupportAllLanguageAbility(),
                renderConfig.isSupportOfflineAsr(), renderConfig.isOnlySupportChineseAbility(),
                renderConfig.isOnlySupportChineseAndEnglishAbility());
    }

    @Nullable
    @WorkerThread
    private AIBlockItem createRenderAIBlockItem() {
        AISummaryManager aiSummaryManager = mVoiceLayoutCallback.getAiSummaryManager();
        if (aiSummaryManager == null) {
            return null;
        }
        AiBlockData aiBlockData = (AiBlockData) JsonUtils.fromJsonWithType(
                aiSummaryManager.getDataStorage().getSummaryData(), (Type) AiBlockData.class);
        if (aiBlockData == null) return null;

        String templateId = aiBlockData.getTemplateId();
        LogUtils.logInfo(TAG, "createRenderAIBlockItem," + templateId);
        if (!TextUtils.isEmpty(aiBlockData.getMarkDown())) {
            AIBlockItem aiBlockItem = new AIBlockItem("main", "markdown", templateId, aiBlockData.getMarkDown());
            aiBlockItem.setStatus("success");
            // A rendered block with no slate JSON is flagged, so the slate the page produces gets
            // saved when the preview next finishes.
            requestSaveSummaryBlockData = JsonUtils.isJsonArrayEmpty(JsonUtils.parseJsonArray(aiBlockData.getSlateJson()));
            LogUtils.logInfo(TAG, "createRenderAIBlockItem," + requestSaveSummaryBlockData);
            return aiBlockItem;
        }

        if (!TextUtils.isEmpty(aiBlockData.getContentHTML())) {
            return new AIBlockItem("main", "html", templateId, aiBlockData.getContentHTML());
        }

        // A positive background error code is rendered as an error block with the matching tip
        // text.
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
        AiBlockData aiBlockData = (AiBlockData) JsonUtils.fromJsonWithType(
                aiSummaryManager.getDataStorage().getData("type_ai_summary_todo_block"), (Type) AiBlockData.class);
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
     * Toggle used when only Chinese is supported: an active status is closed with the
     * record-to-text label, an inactive one is started with Language.CN and the Mandarin label.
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

    private void endVoiceAIPreview(String blockType) {
        post(() -> endVoiceAIPreviewJs(blockType));
    }

    private void errorVoiceAIPreview(String blockType, int errCode, String errMsg) {
        post(() -> errorVoiceAIPreviewJs(blockType, errCode, errMsg));
    }

    // Pads the layout so that the edited text stays visible above the soft keyboard.
    private void fitAsrEditCursor() {
        // Only visible panels adjust, and only when the panel is the recorder type or allows
        // editing recognition text.
        if (getVisibility() != VISIBLE) {
            return;
        }
        if (!"recorder".equals(getRenderConfigType())
                && !isAsrEditable()) {
            return;
        }

        WindowInsets insets = getRootView().getRootWindowInsets();
        if (insets == null) {
            return;
        }
        // WindowInsets.Type.ime() exists from API 30 (R), so older systems are left unpadded.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }

        Insets imeInsets =
                insets.getInsets(WindowInsets.Type.ime());

        if (imeInsets == null) {
            return;
        } else if (imeInsets.bottom == mLastImeBottom) {
            return;
        }
        mLastImeBottom = imeInsets.bottom;
        if (imeInsets.bottom > 0) {
            int[] loc = new int[2];
            getLocationOnScreen(loc);
            int pivotY = getHeight();
            int realHeight = 0;
            Context context = getContext();
            if (context != null) {
                Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                if (display != null) {
                    Point point = new Point();
                    display.getRealSize(point);
                    realHeight = point.y;
                }

            }
            // Space between this view's bottom and the screen bottom; screen height 2400, view top
            // 1400 and view height 800 give 200.
            int keyboardBottom2RootBottom = realHeight - loc[1] - pivotY;
            LogUtils.info("SmartVoiceLayout", "fitAsrEditCursor ,ime: "
                            + imeInsets.bottom + ","
                            + keyboardBottom2RootBottom);
            int delta = mRenderConfig != null && mRenderConfig.isKeyBoardCoverControlBtn() ? (int) getVoiceLayoutMinHeight(getAsrDisplayName()) : 0;
            // Keyboard overlap minus that space and minus the control-button height when the
            // keyboard may cover them; an inset of 900 with 200 below and no button height gives
            // 700 px of bottom padding.
            int realDelta = imeInsets.bottom - keyboardBottom2RootBottom - delta;
            realDelta = Math.max(0, realDelta);
            setPadding(0, 0, 0, realDelta);
            if (mVoiceLayoutManHeight > 0) {
                // The webview is shrunk by the same amount so its content ends above the keyboard.
                updateWebviewHeight(mVoiceLayoutManHeight - realDelta);
            }
            // Delayed so the page scrolls only after it has been laid out at the new height.
            postDelayed(this::scrollCursorIntoViewJs, SCROLL_CURSOR_DELAY);
        } else {
            // Keyboard hidden: the padding goes away and the full height limit is restored.
            setPadding(0, 0, 0, 0);
            if (mVoiceLayoutManHeight > 0) {
                updateWebviewHeight(mVoiceLayoutManHeight);
            }
        }
    }

    /**
     * Routes picks from the recognition settings pop-up to startAsrInner and closes to
     * closeAsrInner.
     */
    public class AsrChangeListener implements OnAsrChangeListener {

        private AsrChangeListener() {
        }

        @Override
        public void dismissPopWindow() {
        }

        @Override
        public void clickAsrItem(@NonNull AsrStatus status) {
            startAsrInner(status);
        }

        @Override
        public void closeAsr(AsrStatus status) {
            closeAsrInner(status);
        }
    }

    /**
     * Splits the view width evenly among the control buttons and returns the tallest measured
     * button, or blockContent if taller, minus 1 dp. A width of 1080 with 4 buttons gives 270 px
     * per button; a width of 0 before layout falls back to NORMAL_MIN_HEIGHT.
     */
    private float getVoiceBottomMenuHeight(String blockContent) {
        String[] contents = getControlButtonTexts();
        if (contents == null || contents.length == 0) {
            return CommonUtils.dip2px(getContext(), NORMAL_MIN_HEIGHT);
        }
        LogUtils.info("SmartVoiceLayout", "updateVoiceLayoutHeight  contents.length = " + contents.length);
        int singleWidth = (int) ((1.0f * getWidth()) / contents.length);
        LogUtils.info("SmartVoiceLayout", "updateVoiceLayoutHeight  singleWidth = " + singleWidth);

        if (singleWidth <= 0) {
            return CommonUtils.dip2px(getContext(), NORMAL_MIN_HEIGHT);
        }
        float curTextHeight = 0.0f;
        if (!TextUtils.isEmpty(blockContent)) {
            curTextHeight = getSingleItemHeight(blockContent, singleWidth - CommonUtils.dip2px(getContext(), 0));
            LogUtils.info("SmartVoiceLayout", "updateVoiceLayoutHeight  curTextHeight = " + curTextHeight);

        }

        float allContentHeight = getAllItemsMaxHeight(contents, singleWidth);
        float maxHeight = Math.max(curTextHeight, allContentHeight);
        return (int) maxHeight - CommonUtils.dip2px(getContext(), 1);
    }

    /**
     * Returns the tallest item, not the sum, despite the variable name.
     */
    private float getAllItemsMaxHeight(String[] contents, int single) {
        float voiceTotalHeight = 0;
        for (String content : contents) {
            float itemHeight = getSingleItemHeight(content, single);
            if (itemHeight > voiceTotalHeight) {
                voiceTotalHeight = itemHeight;
            }
        }
        return voiceTotalHeight;
    }

    private float getSingleItemHeight(String content, int singleItemWidth) {
        float voiceTextHeight = getSingleTextHeight(content, singleItemWidth);
        float voiceIconHeight = getSingleIconHeight();
        float voiceTotalHeight = voiceTextHeight + voiceIconHeight;
        return voiceTotalHeight;
    }

    /**
     * Uses literal dp values rather than the ICON_ constants: 24 top + 2 margin + 16 icon + 16
     * bottom = 58 dp, each converted separately.
     */
    private float getSingleIconHeight() {
        float paddTop = CommonUtils.dip2px(getContext(), 24);
        float paddBottom = CommonUtils.dip2px(getContext(), 16);
        float margin = CommonUtils.dip2px(getContext(), 2);
        float iconHeight = CommonUtils.dip2px(getContext(), 16);
        return paddTop + margin + iconHeight + paddBottom;
    }

    /**
     * Measures wrapped text with StaticLayout at TEXT_SIZE and LINE_HEIGHT spacing; empty text or
     * zero width gives 0.
     */
    private float getSingleTextHeight(String content, int singleWidth) {
        if (TextUtils.isEmpty(content) || singleWidth == 0) {
            LogUtils.info("SmartVoiceLayout", "getSingleTextHeight content is empty or single is less than 0");
            return 0;
        }
        Paint tv = new Paint();
        tv.setTextSize(CommonUtils.dip2px(getContext(), TEXT_SIZE));
        StaticLayout staticLayout = StaticLayout.Builder.obtain(content, 0, content.length(),
                new TextPaint(tv), singleWidth)
                .setAlignment(Layout.Alignment.ALIGN_NORMAL)
                .setLineSpacing(0f, LINE_HEIGHT)
                .build();
        return staticLayout.getHeight();
    }

    private void handleAsrSettingsPopWindow(AsrResultBean resultBean, boolean isDefaultStyle) {
        // The settings pop-up receives isRecording so it can adapt its choices to an ongoing
        // recording.
        if (mShowAsrWindow) {
            mPopWindowControl.showAsrSettingsPopWindow(resultBean, new AsrChangeListener(), isDefaultStyle, isRecording);
        } else {
            // Without the popup, start directly with a fixed child item.
            AsrItem asrItem = AsrItem.getChildItem(2);
            AsrStatus asrStatus = new AsrStatus(true, String.valueOf(asrItem.mId), CommonUtils.getStrResource(getContext(), asrItem.mTitle));
            asrStatus.setSrcLanguage(asrItem.language);
            asrStatus.setAsrItem(asrItem);
            new AsrChangeListener().clickAsrItem(asrStatus);
        }
    }

    /**
     * Sets the app context, tears down any earlier webview, and wraps the context with a custom
     * webview theme only when the host package name equals one fixed value. It then adds the
     * webview bottom-aligned to fill this layout and wires the bridge both ways: the bridge is
     * given to the webview before init, and the page-facing interface is registered after it.
     */
    private void initWebview(Context context) {
        boolean supportNightMode = false;
        ContextUtils.setAppContext(context);
        onFinishWebView();
        if (context != null && "com.hihonor.notepad".equals(context.getPackageName())) {
            supportNightMode = true;
        }
        if (supportNightMode) {
            context = new ContextThemeWrapper(context, R.style.hvc_custom_webview_style);
        }
        mWebview = new VoiceWebView(context);
        setClipChildren(true);
        LayoutParams mLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        setClipChildren(true);
        mLayoutParams.gravity = Gravity.BOTTOM;
        addView(mWebview, mLayoutParams);

        mJsBridge = new VoicePanelJsBridge(mWebview);
        mWebview.setJsBridge(mJsBridge);
        mWebview.init();
        mJsAndroidInterface = new VoiceJsAndroidInterface(mJsBridge);
        mJsAndroidInterface.setVoiceLayout(this);
        mWebview.addJavascriptInterface(mJsAndroidInterface, "appVoiceBridge");
    }

    /**
     * Hops to the main thread because WebView script evaluation must run there.
     */
    private void getBlockText(ValueCallback<String> valueCallback) {
        MainHandler.runOnMainThread(() -> requestBlockText(valueCallback));
    }

    /**
     * Concatenates the "text" field of each object element in the JSON array as Gson serializes
     * it, so string values keep their JSON quotes; non-object elements are skipped and input that
     * does not parse gives an empty string.
     */
    private String getBlockContent(String recordString) {
        JsonArray array = JsonUtils.parseJsonArray(recordString);

        if (null == array) {
            return "";
        }
        StringBuilder sb = new StringBuilder();

        int size = array.size();

        for (int i = 0; i < size; i++) {
            JsonElement rItem = array.get(i);

            if (null == rItem || !rItem.isJsonObject()) {
                continue;
            }

            sb.append(rItem.getAsJsonObject().get("text"));
        }

        return sb.toString();
    }


    /**
     * Maps config status to the report page label: "recording" to "recorder", "playing" to "play",
     * anything else to an empty string.
     */
    private String getPageReportParam() {
        if (mRenderConfig == null) {
            return "";
        }
        if ("recording".equals(mRenderConfig.getStatus())) {
            return "recorder";
        } else if ("playing".equals(mRenderConfig.getStatus())) {
            return "play";
        }
        return "";
    }

    @Nullable
    private SpeakerInfo getSavedSpeakerInfo() {
        SpeakerInfo speakerInfo = null;
        if (mVoiceLayoutCallback != null && mVoiceLayoutCallback.getAsrSpeakFile() != null) {
            String speakerInfoStr = CommonUtils.readStrFromFile(mVoiceLayoutCallback.getAsrSpeakFile().getPath());
            if (TextUtils.isEmpty(speakerInfoStr)) {
                LogUtils.warn("SmartVoiceLayout", "getSavedSpeakerInfo empty");
            }
            speakerInfo = JsonUtils.fromJson(speakerInfoStr, SpeakerInfo.class);
        } else {
            LogUtils.warn("SmartVoiceLayout", "getSavedSpeakerInfo null");
        }

        return speakerInfo;
    }

    /**
     * The first argument chooses the branch: false gives the hidden-speaker text. When true, 0
     * selected gives the zero text, a count below the total gives the plural form (2 of 5 gives
     * the plural for 2), and a count equal to the total keeps the show-all text.
     */
    private String getSpeakDisplayText(boolean isRecording, int speakerCount, int maxCount) {
        Resources resources = getContext().getResources();
        String content = getContext().getString(R.string.hvc_show_all_speaker);
        if (isRecording) {
            if (speakerCount == 0) {
                content = getContext().getResources().getString(R.string.hvc_show_zero_speaker);
            } else if (speakerCount != maxCount) {
                content = resources.getQuantityString(R.plurals.hvc_show_count_speaker, speakerCount, speakerCount);
            }
        } else {
            content = getContext().getString(R.string.hvc_hidden_speaker);
        }

        return content;
    }

    /**
     * Record-card behaviour (gated playback events, hidden saved speaker sync) applies only to the
     * note style type.
     */
    private boolean isSupportRecordCard() {
        if (mRenderConfig == null) {
            return false;
        }
        return mRenderConfig.getStyleType() == PopWindowStyleFactory.TYPE_NOTE;
    }

    /**
     * Renaming speakers is switched on per config through the "text" item; a missing config or
     * item means it is off.
     */
    private boolean isEnableRenameSpeaker() {
        if (mRenderConfig == null) {
            return false;
        }
        RenderConfig.ItemConfig item = mRenderConfig.getItemByType("text");
        if (item == null) {
            return false;
        }
        return item.isEnableRenameSpeaker();
    }

    private boolean isAsrEditable() {
        if (mRenderConfig == null) {
            return false;
        }
        return mRenderConfig.isAsrEditable();
    }

    private boolean isShowMarks() {
        if (mRenderConfig == null) {
            return false;
        }
        RenderConfig.ItemConfig item = mRenderConfig.getItemByType("text");
        if (item == null) {
            return false;
        }
        return item.isShowMarks();
    }

    private boolean isShowSpeaker() {
        if (mRenderConfig != null) {
            return mRenderConfig.isShowSpeaker();
        }
        return false;
    }

    private String getRenderConfigType() {
        if (mRenderConfig == null) {
            return "";
        }
        return mRenderConfig.getType();
    }


    @Nullable
    private Deque<String> getRecentEditNameDeque() {
        if (mVoiceLayoutCallback == null) {
            LogUtils.error("SmartVoiceLayout", "getRecentEditNameDeque manager is null");
            return null;
        }
        Deque<String> result = new LinkedList<>();
        Deque<String> cacheDeque = null;
        File cacheFile = mVoiceLayoutCallback.getAsrRecentNameFile();
        if (cacheFile != null && cacheFile.exists()) {
            String content = FileUtils.readStrFromFile(cacheFile.getPath());
            cacheDeque = JsonUtils.fromJsonWithType(content, new TypeToken<Deque<String>>() {
            }.getType());

        }
        if (cacheDeque != null) {
            result.addAll(cacheDeque);
        }
        return result;
    }

    /**
     * Created once; each tag action is offered to mFunctionClickListener first and reaches the
     * voice layout callback only when the listener does not handle it. Item clicks have no
     * fallback.
     */
    private void initAudioInfoPopWindow() {
        if (audioInfoPopWindow == null) {
            audioInfoPopWindow = new AudioInfoPopWindow(getContext(), this);
            audioInfoPopWindow.setTagOperationCallback(new AudioInfoPopWindow.TagOperationCallback() {
                @Override
                public void onDelete(VoiceMarkEntity markEntity) {
                    LogUtils.info("SmartVoiceLayout", "markInfo onDelete");
                    if (markEntity == null) {
                        LogUtils.warn("SmartVoiceLayout", "markInfo onDelete markEntity is null");
                        return;
                    }
                    if (mFunctionClickListener.onMarkListItemDelete(markEntity)) {
                        LogUtils.info("SmartVoiceLayout", "markInfo onDelete handled");
                        return;
                    }
                    // Marks are removed by their count value, wrapped in a one-element list.
                    mVoiceLayoutCallback.removeVoiceMarkInfo(Collections.singletonList(markEntity
                            .getCount()), null);
                }

                @Override
                public void onItemClick(VoiceMarkEntity markEntity) {
                    LogUtils.info("SmartVoiceLayout", "markInfo onItemClick");
                    if (markEntity == null) {
                        LogUtils.warn("SmartVoiceLayout", "markInfo onItemClick markEntity is null");
                        return;
                    }
                    mFunctionClickListener.onMarkListItemClick(markEntity);
                }

                @Override
                public void onRename(VoiceMarkEntity markEntity) {
                    LogUtils.info("SmartVoiceLayout", "markInfo onRename");
                    if (markEntity == null) {
                        LogUtils.warn("SmartVoiceLayout", "markInfo onRename markEntity is null");
                        return;
                    }
                    if (mFunctionClickListener.onMarkListItemRename(markEntity)) {
                        LogUtils.info("SmartVoiceLayout", "markInfo onRename handled");
                        return;
                    }

                    mVoiceLayoutCallback.renameVoiceMarkInfo(markEntity.getCount(), markEntity.getDisplayName(), null);
                }
            });
        }
    }

    /**
     * The settings view is created once and rebound to the manager on every open, so a manager
     * bound later is still picked up.
     */
    private void initAudioSettings() {
        if (mAudioSettingsView == null) {
            mAudioSettingsView = new AudioSettingsLayout(getContext(), this);
        }
        if (mAudioSettingsManager != null) {
            mAudioSettingsManager.bindSettingsView(mAudioSettingsView);
        }
    }

    private void scrollCursorIntoViewJs() {
        // Same script as scrollCursorIntoView; both run on the main thread through post or
        // postDelayed.
        mJsBridge.evaluateScript("scrollCursorIntoView()", "voiceBridge.", null);
    }

    private void disableEventJs(boolean disable) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.info("VoicePanelJsBridge", "disableEvent  " + disable);
        mJsBridge.evaluateScript("disableEvent(" + disable + ")", "voiceBridge.", null);
    }

    private void changeFontSizeJs(int fontSizeRatio) {
        if (mJsBridge != null) {
            mJsBridge.evaluateScript("setFontSizeByLevel(" + fontSizeRatio + ")", "window.", null);
        }
    }

    private void addSegmentationTipsJs(List<?> tipsList, boolean clickable) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.info("VoicePanelJsBridge", "addSegmentationTips");
        // The whole tips list is serialized into one JSON argument, followed by the clickable
        // flag.
        mJsBridge.evaluateScript("addSegmentationTips(" + JsonUtils.toJsonString(tipsList) + "," + clickable + ")", "voiceBridge.", null);
    }

    private void asrTailingJs() {
        mJsBridge.evaluateScript("asrTailing()", "voiceBridge.", null);
    }

    private void addTipsJs(String text, boolean clickable, String tips) {
        // Text and tips are quoted by the bridge before being placed in the script.
        mJsBridge.evaluateScript("addTips(" + mJsBridge.quote(text) + "," + clickable + ","
                + mJsBridge.quote(tips) + ")", "voiceBridge.", null);
    }

    private void addEllipsesTipsJs(String text, boolean clickable, String tips) {
        // Extra options sent as a JSON object: "ellipses" carries clickable and "tipsId" carries
        // tips.
        Map<String, Object> ext = new HashMap<>();
        ext.put("ellipses", clickable);
        ext.put("tipsId", tips);
        String extStr = JsonUtils.toJsonString(ext);
        // Arguments in order: the text, false, "primary", then the options object.
        mJsBridge.callVoiceBridge("addTips", mJsBridge.quote(text) + ",false," + mJsBridge.quote("primary") + "," + extStr, null);
    }

    private void addRecordMarkJs(int time) {
        mJsBridge.evaluateScript("addRecordMark(" + time + ")", "voiceBridge.", null);
    }

    private void evaluateAsrMarkJs(String asrMark) {
        mJsBridge.evaluateScript("asrMark(" + mJsBridge.quote(asrMark) + ")", "voiceBridge.", null);
    }

    private void cancelAsrResultJs(String messageId) {
        LogUtils.info("VoicePanelJsBridge", "cancelAsrResult:" + messageId);
        mJsBridge.evaluateScript("cancelAsrResult(" + mJsBridge.quote(messageId) + ")", "voiceBridge.", null);
    }

    private void endVoiceAIPreviewJs(String blockType) {
        LogUtils.info("VoicePanelJsBridge", "endVoiceAIPreview");
        mJsBridge.evaluateScript("endVoiceAIPreview(" + mJsBridge.quote(blockType) + ")", "voiceBridge.", null);
    }

    private void errorVoiceAIPreviewJs(String blockType, int errCode, String errMsg) {
        LogUtils.info("VoicePanelJsBridge", "errorVoiceAIPreview:" + blockType + "," + errCode + "," + errMsg);
        mJsBridge.evaluateScript("errorVoiceAIPreview(" + mJsBridge.quote(blockType) + "," + errCode + ","
                + mJsBridge.quote(errMsg) + ")", "voiceBridge.", null);
    }


    private void requestAsrMapReduced(ValueCallback<String> callback) {
        // Unfiltered reduced map: the page receives false as its only argument.
        mJsBridge.evaluateScript("getAsrMapReduced(" + false + ")", "voiceBridge.", callback);
    }


    private void requestAsrMapReducedFiltered(boolean isReformatted, String filter, ValueCallback<String> callback) {
        // The filter is placed inside single quotes as given, after the reformat flag.
        mJsBridge.evaluateScript("getAsrMapReduced(" + isReformatted + ",'" + filter + "')", "voiceBridge.", callback);
    }

    private void requestAsrMapReducedFlagged(boolean isReformatted, String filter, boolean newTransparent, ValueCallback<String> callback) {
        mJsBridge.evaluateScript("getAsrMapReduced(" + isReformatted + ",'" + filter + "'," + newTransparent + ")", "voiceBridge.",
                callback);
    }

    private void requestAsrText(ValueCallback<String> callback) {
        mJsBridge.evaluateScript("getAsrText()", "voiceBridge.", callback);
    }

    private void requestBlockText(ValueCallback<String> callback) {
        mJsBridge.evaluateScript("getBlockText()", "voiceBridge.", callback);
    }

    private void requestControlHeight(ValueCallback<String> callback) {
        mJsBridge.evaluateScript("getElementClientRect('" + "control" + "')", "voiceBridge.", callback);
    }

    /**
     * The page expects an object with "data" (the new results) and "list" (results kept while
     * paused); this older path always sends an empty "list".
     */
    private void sendAsrResults(List list) {
        if (mJsBridge != null) {
            Map<String, List> map = new HashMap<>();
            map.put("data", list);
            List lastList = new ArrayList<>();
            map.put("list", lastList);
            String json = JsonUtils.toJsonString(map);
            LogUtils.logInfo("VoicePanelJsBridge", "onAsrResults:" + StringUtils.toLogString(json));
            mJsBridge.evaluateScript("onAsrResults(" + json + ")", "voiceBridge.", null);
        }
    }

    /**
     * Same payload as sendAsrResults but with the paused results; a null paused list becomes an
     * empty one so the page always receives an array.
     */
    private void sendAsrResultsV2(List asrContents, List asrContentsWhenPause) {
        if (mJsBridge != null) {
            Map<String, List> map = new HashMap<>();
            map.put("data", asrContents);
            List lastList = asrContentsWhenPause;
            if (lastList == null) {
                LogUtils.logWarn("VoicePanelJsBridge", "onAsrResults asrContentsWhenPause is null.");
                lastList = new ArrayList<>();
            }
            map.put("list", lastList);
            String json = JsonUtils.toJsonString(map);
            LogUtils.logInfo("VoicePanelJsBridge", "onAsrResults v2:" + StringUtils.toLogString(json));
            mJsBridge.evaluateScript("onAsrResults(" + json + ")", "voiceBridge.", null);
        }
    }

    private void sendTranslateResult(String result) {
        // The result is inserted without quoting, so it must already be a script expression such
        // as JSON.
        mJsBridge.evaluateScript("onTranslateResult(" + result + ")", "voiceBridge.", null);
    }

    /**
     * Closes open settings pop-ups and clears the item listener before dropping the view, so a
     * later clickSettingBtn builds a new one.
     */
    private void releaseAudioSettings() {
        if (mAudioSettingsView != null) {
            mAudioSettingsView.dismissPopups();
            mAudioSettingsView.itemClickListener = null;
        }
        mAudioSettingsView = null;
    }

    private void removeTipsInternal(String key) {
        mJsBridge.callVoiceBridge("removeTips", mJsBridge.quote(key), null);
    }

    /**
     * Pushes the marks to the page first, then updates the shared TagRepo for the current
     * recording; an empty or null list ends the call before either step.
     */
    private void handleMarkInfoRequest(List infos) {
        LogUtils.logWarn(TAG, "requestAllMarkInfo empty");
        if (CollectionUtils.isNullOrEmpty(infos)) {
            return;
        }
        String json = JsonUtils.toJsonString(infos);
        syncMarkInfo(json);
        // Sync the tags of the current recording unless a sync is already running
        TagRepo tagRepo = TagRepo.INSTANCE;
        String audioFilePath = mAudioFilePath;
        if (TextUtils.isEmpty(audioFilePath)) {
            Log.i("TagRepo", "Tags had synced.");
        } else if (tagRepo.mIsTagsSyncing) {
            Log.i("TagRepo", "Not to sync tags is syncing .");
        } else {
            // The path and flag are set before saving, so a call arriving during the save sees
            // mIsTagsSyncing and skips.
            tagRepo.mRecordId = audioFilePath;
            tagRepo.mIsTagsSyncing = true;
            Log.i("TagRepo", "syncTags mPath: " + tagRepo.mRecordId);
            tagRepo.reloadTags(tagRepo.buildTags(audioFilePath, infos));
            // After reloading, mAllTags is replaced by mLoadedTags, and observers are then told to
            // redraw.
            tagRepo.mAllTags.clear();
            tagRepo.mAllTags.addAll(tagRepo.mLoadedTags);
            SpeechManager.getInstance().notifyObserver("refresh_invalidate");
        }
    }

    /**
     * Runs on a worker thread with the JSON the page returned for the main block. Markdown keeps
     * its slate JSON only when that is a non-empty array; any other data type stores contentHTML.
     * The title comes from the i18n map before the block is stored under "type_ai_summary_block".
     */
    private void saveAIBlockDataValue(String data) {
        if (mVoiceLayoutCallback == null || mVoiceLayoutCallback.getAiSummaryManager() == null) {
            LogUtils.logWarn(TAG, "onFinish saveData null");
            return;
        }
        AISummaryManager aiSummaryManager = mVoiceLayoutCallback.getAiSummaryManager();
        JsonObject json = JsonUtils.parseJsonObject(data);
        if (json == null) {
            LogUtils.logWarn(TAG, "onFinish saveData json is null");
            return;
        }
        String slateJson = "";
        String dateType = JsonUtils.getString(json, "dataType", "");
        String templateId = "call-summary-normal";
        LogUtils.logInfo(TAG, "saveAIBlockData templateId:" + templateId + "," + dateType);
        if (TextUtils.isEmpty(templateId)) {
            LogUtils.logWarn(TAG, "saveAIBlockData templateId is null");
            return;
        }
        AiBlockData aiBlockData = new AiBlockData(templateId);
        if ("markdown".equals(dateType)) {
            aiBlockData.setMarkDown(JsonUtils.getString(json, "content", ""));
            JsonElement slate = json.get("slateJson");
            if (slate != null) {
                slateJson = JsonUtils.toJsonString(slate);
            }
            LogUtils.logInfo(TAG, "saveAIBlockData slateJson:" + StringUtils.toLogString(slateJson));
            if (!JsonUtils.isJsonArrayEmpty(JsonUtils.parseJsonArray(slateJson))) {
                aiBlockData.setSlateJson(slateJson);
            }
        } else {
            aiBlockData.setContentHTML(JsonUtils.getString(json, "contentHTML", ""));
        }
        aiBlockData.setTitle(CollectionUtils.safeGet(I18nMapHelper.getMap(), "aiSummaryTitle"));
        SummaryDataStorage dataStorage = aiSummaryManager.getDataStorage();
        dataStorage.saveData("type_ai_summary_block", JsonUtils.toJsonString(aiBlockData));
    }

    /**
     * Two separate page queries, one for the recognition map cache and one for the speaker cache;
     * each value is stored only when it is non-empty and not the text "null".
     */
    private void saveAsrCacheMapDataInternal() {
        mJsBridge.evaluateScript("getAsrMapCache(false)", "voiceBridge.", value -> {
            if (value != null
                    && !TextUtils.isEmpty(value.toString())
                    && !"null".equals(value.toString())) {
                SaveAsrMapUtils.Factory.INSTANCE.saveCacheAsrMap(value.toString());
                LogUtils.logInfo(TAG, "saveAsrCacheMapData value");
            }
        });
        mJsBridge.evaluateScript("getSpeakerInfoCache()", "voiceBridge.", value -> {
            if (value != null
                    && !TextUtils.isEmpty(value.toString())
                    && !"null".equals(value)) {
                SaveAsrMapUtils.Factory.INSTANCE.saveCacheSpeakerInfo(value.toString());
                LogUtils.logInfo(TAG, "saveCacheSpeakerInfo value = ");
            }
        });
    }

    /**
     * Every path hands the consumer a value when it is non-null: an empty string for missing,
     * "null" or list-less data, otherwise the full JSON. The consumer runs before the map is
     * persisted through the callback.
     */
    private void saveAsrMapData(final Consumer<String> consumer, final Object value) {
        if (value == null
                || TextUtils.isEmpty(value.toString())
                || "null".equals(value.toString())) {
            LogUtils.logWarn(TAG, "saveAsrMapData value is null");
            if (consumer != null) {
                consumer.accept("");
            }
            return;
        }
        LogUtils.logInfo(TAG, "saveAsrMapData, value:" + value.toString().length());
        SaveAsrBean saveAsrBean = JsonUtils.fromJson(value.toString(), SaveAsrBean.class);
        if (saveAsrBean == null || CommonUtils.isEmpty(saveAsrBean.getList())) {
            LogUtils.logWarn(TAG, "saveAsrMapData saveAsrBean is empty");
            if (consumer != null) {
                consumer.accept("");
            }
            return;
        }
        if (consumer != null) {
            consumer.accept(value.toString());
        }
        mVoiceLayoutCallback.saveAsrMapData(value.toString());
    }

    private void saveTodoBlockData(String data) {
        if (mVoiceLayoutCallback == null || mVoiceLayoutCallback.getAiSummaryManager() == null) {
            LogUtils.logWarn(TAG, "onFinish saveData null");
            return;
        }
        AISummaryManager aiSummaryManager = mVoiceLayoutCallback.getAiSummaryManager();
        JsonObject json = JsonUtils.parseJsonObject(data);
        if (json == null) {
            LogUtils.logWarn(TAG, "onFinish saveData json is null");
            return;
        }
        AiBlockData aiBlockData = new AiBlockData("call-summary-normal");
        aiBlockData.setMarkDown(JsonUtils.getString(json, "content", ""));
        String slateJson = "";
        JsonElement slate = json.get("slateJson");
        if (slate != null) {
            slateJson = JsonUtils.toJsonString(slate);
        }
        LogUtils.logInfo(TAG, "saveTodoBlockData slateJson:" + StringUtils.toLogString(slateJson));
        if (!JsonUtils.isJsonArrayEmpty(JsonUtils.parseJsonArray(slateJson))) {
            aiBlockData.setSlateJson(slateJson);
        }
        SummaryDataStorage dataStorage = aiSummaryManager.getDataStorage();
        dataStorage.saveData("type_ai_summary_todo_block", JsonUtils.toJsonString(aiBlockData));
    }

    private void scrollAsrListBottomInternal(boolean smooth) {
        // The page receives 1 and a scroll behaviour of "smooth" or "auto".
        String behavior = smooth ? "smooth" : "auto";
        mJsBridge.evaluateScript("scrollAsrList(1,'" + behavior + "')", "voiceBridge.", null);
    }

    private void setBackdropFilterInternal(boolean isDarkMode) {
        if (mJsBridge != null) {
            LogUtils.logInfo("VoicePanelJsBridge", "setBackdropFilter:" + isDarkMode);
            mJsBridge.evaluateScript("setBackdropFilter(" + isDarkMode + ")", "voiceBridge.", null);
        }
    }

    private void setFilterMenuActiveValue(int position) {
        if (mJsBridge != null) {
            LogUtils.logInfo("VoicePanelJsBridge", "setFilterMenuActive  " + position);
            mJsBridge.evaluateScript("setFilterMenuActive(" + position + ")", "voiceBridge.", null);
        }
    }

    /**
     * The value is inserted without quoting; setContentHighlight passes the link's toString form.
     */
    private void setHighlightValue(String highlight) {
        mJsBridge.evaluateScript("setHighlight(" + highlight + ")", "voiceBridge.", null);
    }


    private void scrollCursorIntoView() {
        mJsBridge.evaluateScript("scrollCursorIntoView()", "voiceBridge.", null);
    }

    /**
     * After the page enables restart, the cursor is scrolled into view once the page has had
     * SCROLL_CURSOR_DELAY to relayout.
     */
    private void applyRestartAsrEnabled(boolean enabled) {
        if (mJsBridge == null) {
            return;
        }
       LogUtils.logInfo("VoicePanelJsBridge", "setRestartAsrEnabled  " + enabled);
        mJsBridge.evaluateScript("setRestartAsrEnabled(" + enabled + ")", "voiceBridge.", null);
        if (enabled) {
            postDelayed(this::scrollCursorIntoView, SCROLL_CURSOR_DELAY);
        }
    }

    /**
     * Serializes the block and adds needAnimation; a block that cannot be converted is logged and
     * not sent.
     */
    private void setVoiceAIDataTask(final AIBlockItem item, final boolean isNeedAnimation) {
        LogUtils.logInfo("VoicePanelJsBridge", "setVoiceAIData, needAnimation:" + isNeedAnimation);
        JsonObject param = JsonUtils.toJsonObject(item);
        if (param == null) {
            LogUtils.logError("VoicePanelJsBridge", "setVoiceAIData null data");
        } else {
            param.addProperty("needAnimation", isNeedAnimation);
            mJsBridge.evaluateScript("setVoiceAIData(" + JsonUtils.toJsonString(param) + ")", "voiceBridge.", null);
        }
    }

    private void applyVoiceCardLocalWav(boolean setLocal) {
        mJsBridge.evaluateScript("setVoiceCardLocalWav(" + setLocal + ")", "voiceBridge.", null);
    }

    private void applyAiAnimTextBg(boolean show, String content) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.logInfo("VoicePanelJsBridge", "showAiAnimTextBg  " + show + "  " + content);
        // The content is passed as a quoted script literal.
        mJsBridge.evaluateScript("aiAnimationHelper(" + show + "," + mJsBridge.quote(content) + ")", "voiceBridge.", null);
    }

    /**
     * Type 1 shows the no-network text and any other type the retry-failed text; both come with a
     * retry button and pass the type on to the page.
     */
    private void showAsrErrorValue(int type) {
        if (mJsBridge == null) {
            return;
        }
        final String content;
        if (type == 1) {
            content = getContext().getString(R.string.notepad_translate_tips_no_network);
        } else {
            content = getContext().getString(R.string.retry_failed_asr);
        }
        final String button = getContext().getString(R.string.retry);
        JsonObject param = new JsonObject();
        param.addProperty("show", Boolean.TRUE);
        param.addProperty("content", content);
        param.addProperty("button", button);
        param.addProperty("type", type);
        mJsBridge.evaluateScript("showAsrError(" + JsonUtils.toJsonString(param) + ")", "voiceBridge.", null);
    }

    private void applyContentVisible(boolean visible) {
        mJsBridge.evaluateScript("setTextVisible(" + visible + ")", "voiceBridge.", null);
    }

    /**
     * If the listener handles the selection, nothing else happens. Otherwise the page gets
     * lastSpeaker, and the list is saved 100 ms later so the page has applied the new selection
     * before it is read back. Two usage reports follow.
     */
    private void showSpeakersDialog(SpeakerInfo speakerInfo, SpeakerInfo lastSpeaker) {
        if (mFunctionClickListener.onSpeakSelect(speakerInfo)) {
            LogUtils.logWarn(TAG, "onSpeakSelect is consumed by other module");
            return;
        }
        if (mJsBridge != null) {
            syncSpeakerInfo(lastSpeaker);
            postDelayed(() -> saveSpeakList(), 100L);
        }
        Context context = getContext();
        if (context == null) {
            LogUtils.logError("NoteReporterUtils", "reportAsrSpeakerFilter context null.");
        } else {
            LinkedHashMap<String, Object> map = new LinkedHashMap<>();
            map.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
            NoteReporterUtils.reportOnceEventWithMap(context, 699, map, true);
        }
        NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 8, getPageReportParam());
    }

    private void startRecordOnMainThread() {
        LogUtils.logInfo("VoicePanelJsBridge", "startRecording");
        mJsBridge.evaluateScript("startRecording()", "voiceBridge.", null);
    }

    private void switchControlToolOnMain(boolean isShow) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchControlTool, isShow:" + isShow);
        mJsBridge.evaluateScript("switchControlTool(" + (isShow ? 1 : 0) + ")", "voiceBridge.", null);
    }


    private void switchRtlOnMain(boolean isRtl) {
        Map map = I18nMapHelper.getMap();
        mJsBridge.evaluateScript("switchRtl(" + isRtl + "," + JsonUtils.toJsonString(map) + ")", "voiceBridge.", null);
    }

    private void switchScrollToBottomButtonVisibilityOnMain(boolean show) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchScrollToBottomButtonVisibility:" + show);
        mJsBridge.evaluateScript("switchScrollToBottomButtonVisibility(" + show + ")", "voiceBridge.", null);
    }

    private void switchSpeakerOnMain(boolean open) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchSpeaker:" + open);
        mJsBridge.evaluateScript("switchSpeaker(" + open + ")", "voiceBridge.", null);
    }

    private void switchSubtitlesModelOnMain(boolean showContent) {
        LogUtils.logInfo("VoicePanelJsBridge", "switchSubtitlesModel:" + showContent);
        mJsBridge.evaluateScript("switchSubtitlesModel(" + showContent + ")", "voiceBridge.", null);
    }

    private void switchToNextRecallPartOnMain() {
        mJsBridge.evaluateScript("nextSearchWithTime(1)", "voiceBridge.", null);
    }

    /**
     * The offset is sent after the map as the second argument; the log names it a fade-in time in
     * milliseconds.
     */
    private void syncAsrMapTask(String asrMap, long offsetInMillis) {
        if (mJsBridge == null) {
            return;
        }
        LogUtils.logInfo("VoicePanelJsBridge", "syncAsrMap, fadeInMs:" + offsetInMillis);
        mJsBridge.evaluateScript("syncAsrMap(" + asrMap + "," + offsetInMillis + ")", "voiceBridge.", null);
    }

    private void syncMarkInfoToBridge(String markList) {
        if (mJsBridge == null) {
            return;
        }
        mJsBridge.evaluateScript("updateMarkList(" + markList + ")", "voiceBridge.", null);
    }

    private void ttsStopTrackingWordsOnMain() {
        mJsBridge.evaluateScript("ttsStopTrackingWords()", "voiceBridge.", null);
    }

    /**
     * The page reads the keys show, content, cancel and active; updateAsrLoading passes its
     * progress and hint arguments into the last two.
     */
    private void updateAsrLoadingOnMain(boolean show, String content, String cancelBtnText, String activeBtnText) {
        if (mJsBridge == null) {
            return;
        }
        JsonObject param = new JsonObject();
        param.addProperty("show", show);
        param.addProperty("content", content);
        param.addProperty("cancel", cancelBtnText);
        param.addProperty("active", activeBtnText);
        mJsBridge.evaluateScript("asrLoading(" + JsonUtils.toJsonString(param) + ")", "voiceBridge.", null);
    }

    private void sendVoiceMarkdownFlowing(String section, String markdown) {
        LogUtils.logInfo("VoicePanelJsBridge", "voiceMarkdownFlowingShow");
        // Gson serializes the markdown into a quoted, escaped script string; the section name is
        // placed in single quotes as given.
        mJsBridge.evaluateScript("voiceMarkdownFlowingShow('" + section + "'," + new Gson().toJson(markdown) + ")",
            "voiceBridge.", null);
    }

    /**
     * Reports only when a translation start time was recorded and a target language is known.
     * Started 90,000 ms earlier, TRANSLATE_TIME is "90000". The start time is reset afterwards, so
     * each session is reported at most once.
     */
    private void recordTranslateEnd() {
        Object srcTranslateLanguage = HnAIAgent.getInstance().getDstTranslateLanguage();
        Object inputLanguage = HnAIAgent.getInstance().getSrcLanguage();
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
                map.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                NoteReporterUtils.reportOnceEventWithMap(context, 804, map, true);
            }
            LogUtils.logInfo("SmartVoiceLayout", "Report translate usage duration : " + translateTime);
            mTranStartTime = -1L;
        }
    }

    private void saveAIBlockData() {
        LogUtils.logInfo("SmartVoiceLayout", "saveAIBlockData called, requestSaveSummaryBlockData:"
            + requestSaveSummaryBlockData);
        // Nothing was requested, so the page is not queried.
        if (!requestSaveSummaryBlockData) {
            return;
        }
        // Cleared before the delayed query so repeated finish events cause only one save.
        requestSaveSummaryBlockData = false;
        // 延迟后再向JS查询数据
        postDelayed(() -> {
            LogUtils.logInfo("SmartVoiceLayout", "saveAIBlockData post called");
            mJsBridge.getAIBlockData("main", value -> {
                LogUtils.logInfo("SmartVoiceLayout", "saveAIBlockData:" + StringUtils.toLogString(value));
                // Storage work runs off the main thread; the page answer arrives through the
                // bridge callback.
                CompletableFuture.runAsync(() -> saveAIBlockDataValue(value));
            });
        }, 100);
    }

    /**
     * After the save request for either block, links in the block and recognition text are
     * highlighted again.
     */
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
        // The map query is scheduled on the main thread; saveAsrMapData(consumer, value) then
        // checks and stores the answer.
        MainHandler.runOnMain(() -> {
            LogUtils.logInfo("SmartVoiceLayout", "saveAsrMapData run ");
            mJsBridge.getAsrMap(value -> saveAsrMapData(consumer, value));
        });
    }

    /**
     * 保存最近编辑的名称，最多保留10条
     */
    private void saveEditNameDeque(Deque<String> deque) {
        // An empty deque is not written, so the file keeps its earlier names in that case.
        if (mVoiceLayoutCallback == null) {
            LogUtils.logError("SmartVoiceLayout", "saveEditNameDeque manager is null");
            return;
        }
        File recentNameFile = mVoiceLayoutCallback.getAsrRecentNameFile();
        if (recentNameFile == null) {
            Log.e("SmartVoiceLayout", "Get cache file null error.");
            return;
        }
        if (!deque.isEmpty()) {
            while (deque.size() > NAME_LIMIT) {
                deque.removeLast();
            }
            if (FileUtils.saveStrToFile(JsonUtils.toJsonString(deque), recentNameFile.getPath()) == null) {
                Log.e("SmartVoiceLayout", "Save edit name data failed.");
            }
        }
    }

    /**
     * 恢复未结束的任务
     */
    private void restoreLoadingState() {
        // When the callback reports an offline task still running for this voice, the loading
        // panel is rebuilt: the estimated total time in seconds (95,000 ms gives the plural for
        // 95) plus tips for translation or plain recognition, with "Translate" or "Asr" as the
        // last argument.
        String recognizingType = mVoiceLayoutCallback.getOfflineRecognizingType(mVoiceId);
        LogUtils.logInfo("SmartVoiceLayout", "restoreAsrData, recognizingType:" + recognizingType);
        if (!TextUtils.isEmpty(recognizingType)) {
            boolean isOfflineTranslateRecognizing = "offline_asr_translate".equals(recognizingType);
            File audioFile = new File(mAudioFilePath);
            long durationMs = MediaUtils.getMediaDuration(audioFile);
            long estimateTotalTime = TimeUtils.estimateTotalTime(durationMs, mAudioFilePath);
            long totalTimeSeconds = (estimateTotalTime / 1000L);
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
            mJsBridge.getAIBlockData("todo", value -> {
                LogUtils.logInfo("SmartVoiceLayout", "saveTodoBlockData value:"
                    + StringUtils.toLogString(value));
                CompletableFuture.runAsync(() -> saveTodoBlockData(value));
            });
        }, 100);
    }

    /**
     * 渲染语音笔记卡片
     */
    private void renderVoiceCard() {
        // With AI blocks enabled, stored blocks are built on a worker thread and put into the
        // config before the render is registered on the main thread; otherwise the render is
        // registered directly. The render itself goes through setPageFinishListenerSticky.
        if (mWebview == null || mJsBridge == null) {
            LogUtils.logError("SmartVoiceLayout", "renderVoiceCard webView is null");
            return;
        }
        if (mRenderConfig == null) {
            LogUtils.logError("SmartVoiceLayout", "renderVoiceCard config is null");
            return;
        }
        if (mRenderConfig.isShowAIBlock()) {
            CompletableFuture.runAsync(() -> {
                List<AIBlockItem> items = createRenderAIBlockItems();
                if (!CollectionUtils.isNullOrEmpty(items)) {
                    mRenderConfig.setAiBlocks(items.toArray(new AIBlockItem[0]));
                }
                MainHandler.post(() -> {
                    LogUtils.logWarn("SmartVoiceLayout", "renderVoiceCard1");
                    mWebview.setPageFinishListenerSticky(() -> mJsBridge.renderVoiceCard(mRenderConfig));
                });
            });
        } else {
            MainHandler.post(() -> {
                LogUtils.logWarn("SmartVoiceLayout", "renderVoiceCard");
                mWebview.setPageFinishListenerSticky(() -> mJsBridge.renderVoiceCard(mRenderConfig));
            });
        }
    }

    /**
     * Copies the remembered flags into the bean, then shows the combined recognition and
     * translation pop-up (with offline recognition turned off in the config) or the
     * recognition-only pop-up; with neither ability, nothing is shown.
     */
    private void showAsrAndTranslatorPopupWindow(AsrResultBean asrResult) {
        updateAsrAndTranslatorLanguage(asrResult);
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
        if (TextUtils.equals(asrStatus.getAsrLanguage(), String.valueOf(1))) {
            LogUtils.logWarn("SmartVoiceLayout", "setAsrLanguage close id not save");
            return;
        }
        mSuccessAsrLanguage = asrStatus.getLanguageString();
        LogUtils.logInfo("SmartVoiceLayout", "setAsrLanguage:" + mSuccessAsrLanguage);
    }

    private void setHighlight(String highlight) {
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

    private void showTransPopupWindowInner(String transState, String location, SaveAsrBean saveAsrBean) {
        // The translation pop-up always goes through the V2 path.
        showTransPopupWindowInnerV2(transState, location, saveAsrBean);
    }

    /**
     * Fills a missing source from the current text or language and a missing target from the
     * source, then shows the translation-only pop-up; recorder panels open it at position 2,
     * others at 1.
     */
    private void showTransPopupWindowInnerV1(String transState, String location, SaveAsrBean saveAsrBean) {
        if (mPopWindowControl == null) {
            return;
        }
        PopLocation tmpLocation = JsonUtils.fromJson(location, PopLocation.class);
        TransStatus tmpStatus = JsonUtils.fromJson(transState, TransStatus.class);
        if (tmpStatus == null) {
            tmpStatus = new TransStatus();
        }
        if (TextUtils.isEmpty(tmpStatus.getFrom())) {
            AsrItem asrItem = AsrUtils.getTransLeftAsrItem(getContext(), isOfflineAsrState(),
                saveAsrBean, mSuccessAsrLanguage, null);
            if (asrItem != null) {
                tmpStatus.setFrom(String.valueOf(asrItem.mId));
            }
        }
        if (TextUtils.isEmpty(tmpStatus.getTo())) {
            AsrItem asrItem = AsrUtils.getTransEndAsrItem(NumberUtils.parseInt(tmpStatus.getFrom(), -1));
            if (asrItem != null) {
                tmpStatus.setTo(String.valueOf(asrItem.mId));
            }
        }
        // Offline translation from the language list applies only when offline and no recognition
        // text exists yet.
        boolean isOfflineTrans = isOfflineAsrState() && !AsrUtils.hasContent(saveAsrBean);
        mPopWindowControl.dismissPopWindow();
        int curPos = 1;
        if ("recorder".equals(getRenderConfigType())) {
            curPos = 2;
        }
        // 这里只展示翻译界面
        mPopWindowControl.showTransPopWindow(this, isRecording, tmpLocation, tmpStatus,
            new OnTransChangeListener() {
                @Override
                public void clickSwitchTransItem(@NonNull TransStatus transStatus) {
                    SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
                    if (transStatus.isOn()) {
                        mPopWindowControl.collapseTransPopWindow();
                        HiVoicePreferenceUtils.saveTransStartItemId(NumberUtils.parseInt(transStatus.getFrom(), 1));
                        HiVoicePreferenceUtils.saveTransEndItemId(NumberUtils.parseInt(transStatus.getTo(), 1));
                    }
                    if (isOfflineAsrState()) {
                        if (transStatus.isOn()) {
                            closeAsrToJs();
                            if (!checkOfflineAsrNetWorkConditions(transStatus.getSrcLanguageString(),
                                transStatus.getDstLanguageString())) {
                                return;
                            }
                            // 已有识别内容时直接转写翻译，否则走离线语言表
                            if (!isOfflineTrans) {
                                syncAsrTranslate(JsonUtils.toJsonString(transStatus));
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
                    mVoiceLayoutCallback.stopAsrServices();
                    syncAsrTranslate(JsonUtils.toJsonString(transStatus));
                    recordTranslateEnd();
                    SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
                    if (!isOfflineAsrState()) {
                        NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 6, "false");
                    }
                }

                @Override
                public void dismissPopWindow() {
                }
            }, isOfflineTrans, curPos);
    }

    /**
     * Fills a missing source and target like V1, dismisses any open pop-up and opens the combined
     * pop-up with no initial bean; the translation listener receives the offline flag and the
     * current content.
     */
    private void showTransPopupWindowInnerV2(String transState, String location,
        SaveAsrBean saveAsrBean) {
        if (mPopWindowControl == null) {
            return;
        }
        AsrResultBean asrResult = JsonUtils.fromJson(transState,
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
                asrResult.setTo(String.valueOf(asrItem.mId));
            }
        }
        boolean isOfflineTrans = isOfflineAsrState() && !AsrUtils.hasContent(saveAsrBean);
        mPopWindowControl.dismissPopWindow();
        mPopWindowControl.showAsrTranslatorPopWindow(null,
            new AsrChangeListener(), new TransChangeListener(isOfflineTrans, saveAsrBean),
            isOfflineTrans, isRecording);
    }

    /**
     * 在离线状态对录音文件进行语音识别
     */
    private void startOfflineAsr(String strategyName) {
        if (TextUtils.isEmpty(mVoiceId)) {
            LogUtils.logWarn("SmartVoiceLayout", "startOfflineAsr");
            return;
        }
        File audioFile = new File(mAudioFilePath);
        if (!FileUtils.isNonEmptyFile(audioFile)) {
            LogUtils.logWarn("SmartVoiceLayout", "startOfflineAsr audio file not exist");
            return;
        }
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
            SaveAsrBean saveAsrBean = JsonUtils.fromJson(String.valueOf(value), SaveAsrBean.class);
            if (saveAsrBean != null && !CollectionUtils.isNullOrEmpty(saveAsrBean.getList())) {
                DialogUtils.showReplaceOriginDialog(getContext(), () -> {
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

    /**
     * A task already running for this voice leads to a switch dialog that cancels it first.
     * Otherwise, existing text leads to a replace dialog, and no text starts at once. Each path
     * syncs the state, closes translation on the page and starts recognition.
     */
    private void startOfflineAsrWithDialog(final AsrStatus asrStatus) {
        if (asrStatus == null) {
            LogUtils.logWarn("SmartVoiceLayout", "startOfflineAsrWithDialog asrStatus is null");
            return;
        }
        if (!TextUtils.isEmpty(this.mVoiceLayoutCallback.getOfflineRecognizingType(this.mVoiceId))) {
            DialogUtils.showTranscriptionSwitchDialog(getContext(), () -> {
                this.mVoiceLayoutCallback.cancelOfflineRecognize(this.mVoiceId);
                syncAsrState(JsonUtils.toJsonString(asrStatus));
                closeTransToJs();
                startOfflineAsr(asrStatus.getLanguageString());
            });
            return;
        }
        checkHasAsrInfo(new BooleanConsumer() {
            @Override
            public void accept(boolean hasAsrInfo) {
                if (hasAsrInfo) {
                    DialogUtils.showReplaceOriginDialog(VoiceLayout.this.getContext(), () -> {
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
        // The page receives translation state as a recognition result bean built by
        // transToAsrResultBean.
        syncAsrState(JsonUtils.toJsonString(transToAsrResultBean(transStatus)));
    }

    private AsrResultBean transToAsrResultBean(TransStatus transStatus) {
        AsrResultBean asrResultBean = new AsrResultBean();
        asrResultBean.setLanguage(transStatus.getFrom());
        asrResultBean.setTo(transStatus.getTo());
        asrResultBean.setOn(transStatus.isOn());
        asrResultBean.setDisplayName(transStatus.getDisplayName());
        return asrResultBean;
    }

    /**
     * Negative heights are ignored, and layout params are reassigned only when the height changes,
     * avoiding needless relayout.
     */
    private void updateWebviewHeight(int height) {
        if (height < 0) {
            LogUtils.logWarn("SmartVoiceLayout", "updateWebviewHeight height is invalid");
            return;
        }
        VoiceWebView webView = this.mWebview;
        if (webView != null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
            if (layoutParams.height != height) {
                layoutParams.height = height;
                this.mWebview.setLayoutParams(layoutParams);
            }
        }
    }

    private void voiceMarkdownFlowingShow(final String section, final String markdown) {
        post(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.sendVoiceMarkdownFlowing(section, markdown);
            }
        });
    }

    @Override
    public void addAsrMark(final String markInfo) {
        post(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.evaluateAsrMarkJs(markInfo);
            }
        });
    }

    public void addContainerView(RelativeLayout relativeLayout) {
        // Added below the webview in child order, full width and wrapping its content.
        addView(relativeLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void addEllipsesTips(final String text, final boolean clickable, final String tips) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addEllipsesTipsJs(text, clickable, tips);
            }
        });
    }

    @Override
    public void addMark(final int markId) {
        post(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addRecordMarkJs(markId);
            }
        });
    }

    @Override
    public void addSegmentationTips(final List<TipsItem> tipsList, final boolean clickable) {
        LogUtils.logInfo("SmartVoiceLayout", "addSegmentationTips called");
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addSegmentationTipsJs(tipsList, clickable);
            }
        });
    }

    @Override
    public void addTips(final String text, final boolean clickable, final String tips) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.addTipsJs(text, clickable, tips);
            }
        });
    }

    @Override
    public void addTtsContent(final String ttsContent) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.mJsBridge.evaluateScript("addTtsContent(" + ttsContent + ")", "voiceBridge.", null);
            }
        });
    }

    /**
     * Called when the page reports a block's data is ready; goes through the same save route as a
     * finished preview.
     */
    public void aiBlockDataReady(String blockType) {
        LogUtils.logInfo("SmartVoiceLayout", "aiBlockDataReady called," + blockType);
        saveAiBlockData(blockType);
    }

    @Override
    public void asrTailing() {
        MainHandler.postToMain(this::asrTailingJs);
    }

    public void bindAudioSettingsManager(AudioSettingsManager audioSettingsManager) {
        this.mAudioSettingsManager = audioSettingsManager;
    }

    /**
     * Touches outside this view never scroll it. Direction -1 may scroll when the state is 0 or 1
     * and the other direction when it is 0 or -1, so state 1 allows only direction -1.
     */
    public boolean canScrollVertically(MotionEvent motionEvent, int direction) {
        if (!UiUtils.isTouchInside(this, motionEvent)) {
            return false;
        }
        // Scroll state -1 and 1 mark the content as being at one of its ends.
        if (direction == -1) {
            return this.mTextReactScrollState == 0 || this.mTextReactScrollState == 1;
        }
        return this.mTextReactScrollState == 0 || this.mTextReactScrollState == -1;
    }

    @Override
    public void cancelAsrResult(final String resultId) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.cancelAsrResultJs(resultId);
            }
        });
    }

    /**
     * The host listener may take over the cancel. Otherwise the running task is cancelled, the
     * page closes both recognition and translation, and usage and cancel events are reported.
     */
    public void cancelOfflineAsr() {
        if (TextUtils.isEmpty(this.mVoiceId)) {
            LogUtils.logWarn("SmartVoiceLayout", "cancelOfflineAsr voice is empty");
            return;
        }
        if (this.mFunctionClickListener.clickLoadingCancel()) {
            LogUtils.logWarn("SmartVoiceLayout", "cancelOfflineAsr user handled");
            return;
        }
        // Read before cancelling so the usage report gets the request as it was when running.
        final RecognizeRequest recognizingRequest = OfflineRecognizerManager.getInstance().getRecognizingRequest(this.mVoiceId);
        this.mVoiceLayoutCallback.cancelOfflineRecognize(this.mVoiceId);
        syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(getContext())));
        syncAsrTranslate(JsonUtils.toJsonString(CommonUtils.getTransCloseStatus(getContext())));
        // Sampled before the asynchronous check. cancelType is 3 while translating (status 2) and
        // 1 otherwise.
        boolean isTranslating = this.mOfflineRecognizeStatus == OFFLINE_RECOGNIZE_STATUS_TRANSLATE;
        checkHasAsrInfo(new BooleanConsumer() {
            @Override
            public void accept(boolean hasAsrInfo) {
                OfflineAsrUtils.reportRequestUsage(VoiceLayout.this.getContext(), recognizingRequest, hasAsrInfo);
            }
        });
        Context context = getContext();
        int cancelType = isTranslating ? 3 : 1;
        if (context == null) {
            LogUtils.logError("NoteReporterUtils", "reportOfflineRecognizeDuration context null.");
        } else {
            NoteReporterUtils.reportVoiceLayoutEvent(context, cancelType, "");
        }
    }

    @Override
    public void changeFontSize(final int fontSizeRate) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.changeFontSizeJs(fontSizeRate);
            }
        });
    }

    @Override
    public void changeSelectSpeaker(final List<String> selectSpeaker) {
        LogUtils.logInfo("SmartVoiceLayout", "changeSelectSpeaker: " + CollectionUtils.sizeOf((Collection) selectSpeaker));
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                if (VoiceLayout.this.mJsBridge == null) {
                    return;
                }
                VoiceLayout.this.mJsBridge.changeSelectSpeaker(selectSpeaker);
            }
        });
    }

    /**
     * Reports true only when the page's map parses and has a non-empty list; empty or unparsable
     * data reports false.
     */
    public void checkHasAsrInfo(final BooleanConsumer booleanConsumer) {
        getAsrMap(new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String asrMapJson) {
                boolean hasAsrInfo;
                if (!TextUtils.isEmpty(asrMapJson)) {
                    SaveAsrBean saveAsrBean = JsonUtils.fromJson(asrMapJson, SaveAsrBean.class);
                    LogUtils.logError("SmartVoiceLayout", "checkHasAsrInfo," + saveAsrBean);
                    if (saveAsrBean != null && CollectionUtils.isNotEmpty(saveAsrBean.getList())) {
                        hasAsrInfo = true;
                    } else {
                        hasAsrInfo = false;
                    }
                } else {
                    hasAsrInfo = false;
                }
                booleanConsumer.accept(hasAsrInfo);
            }
        });
    }

    @Override
    public void clearAsrCacheData() {
        // Clears the cached map, the remembered translation state and the cached speaker info
        // together, so restoreAsrDataTask finds nothing to restore.
        SaveAsrMapUtils saveAsrMapUtils = SaveAsrMapUtils.Factory.INSTANCE;
        saveAsrMapUtils.saveCacheAsrMap(null);
        saveAsrMapUtils.transStatus = null;
        saveAsrMapUtils.saveCacheSpeakerInfo(null);
    }

    public void clickCheckbox() {
        this.requestSaveTodoBlockData = true;
        saveTodoBlockData();
    }

    public void clickDeleteAIBlock(String blockType) {
        AISummaryManager aiSummaryManager = getAiSummaryManager();
        if (aiSummaryManager == null) {
            return;
        }
        if ("main".equals(blockType)) {
            aiSummaryManager.getDataStorage().deleteSummaryBlockAsync();
        } else if ("todo".equals(blockType)) {
            aiSummaryManager.getDataStorage().deleteTodoBlockAsync();
        }
    }

    /**
     * Replaces all saved marks for this voice with the list parsed from the page's JSON.
     */
    public void clickMarkBtn(String markListJson) {
        if (TextUtils.isEmpty(this.mVoiceId)) {
            LogUtils.logWarn("SmartVoiceLayout", "clickMarkBtn voice is empty");
        } else {
            this.mVoiceLayoutCallback.clearAndSaveMarkInfos((List) JsonUtils.fromJsonWithType(markListJson, new TypeToken<List<VoiceMarkEntity>>() {
            }.getType()), null);
        }
    }

    /**
     * The host listener may handle the button; otherwise all marks are loaded through the callback
     * and shown in the tag list pop-up without tabs.
     */
    public void clickMarkListBtn() {
        LogUtils.logInfo("SmartVoiceLayout", "clickMarkListBtn called");
        if (this.mFunctionClickListener.onMarkListBtnClk()) {
            LogUtils.logWarn("SmartVoiceLayout", "clickMarkListBtn handled");
            return;
        }
        initAudioInfoPopWindow();
        if (this.mVoiceLayoutCallback == null) {
            LogUtils.logWarn("SmartVoiceLayout", "clickMarkListBtn mVoiceLayoutCallback is null");
        } else {
            this.mVoiceLayoutCallback.requestAllMarkInfo(list -> {
                this.audioInfoPopWindow.setShowTabLayout(false);
                this.audioInfoPopWindow.setMarkData(list);
                this.audioInfoPopWindow.showTagList();
            });
        }
    }

    /**
     * Opens the more pop-up at the page-given location; every share callback here is empty.
     */
    public void clickMoreBtn(String moreStatusJson, String locationJson) {
        LogUtils.logError("SmartVoiceLayout", "clickMoreBtn  " + moreStatusJson + "  " + locationJson);
        if (this.mPopWindowControl == null) {
            return;
        }
        PopLocation popLocation = JsonUtils.fromJson(locationJson, PopLocation.class);
        AsrMoreStatus asrMoreStatus = JsonUtils.fromJson(moreStatusJson, AsrMoreStatus.class);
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
            public void onAudioSourceChange(int audioSource) {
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

    /**
     * Only offers the click to the host listener; nothing else happens whether it is handled or
     * not.
     */
    public void clickSpeakerBtn(boolean isShowSpeaker) {
        LogUtils.logInfo("SmartVoiceLayout", "clickSpeakerBtn:" + isShowSpeaker);
        if (this.mFunctionClickListener.clickSpeakerBtn(isShowSpeaker)) {
            LogUtils.logInfo("SmartVoiceLayout", "clickSpeakerBtn handled");
        }
    }

    /**
     * Marks that the user turned recognition off, then lets the host listener take over. If it
     * does not, the close item id is saved, services stop, the page receives the closed state, and
     * events are reported (the layout event only when not offline).
     */
    public void closeAsrInner(final AsrStatus asrStatus) {
        if (asrStatus == null) {
            LogUtils.logError("SmartVoiceLayout", "closeAsrInner asrStatus is null");
            return;
        }
        RenderConfig renderConfig = this.mRenderConfig;
        if (renderConfig != null && (renderConfig.getAsrState() instanceof AsrResultBean)) {
            ((AsrResultBean) this.mRenderConfig.getAsrState()).setIsAsrUserAllowOpen(false);
        }
        if (this.mFunctionClickListener.onChangeAsrLanguage(asrToAsrAsrResultBean(asrStatus))) {
            LogUtils.logWarn("SmartVoiceLayout", "closeAsrInner user handled");
            return;
        }
        HiVoicePreferenceUtils.saveAsrItemId(asrStatus.getAsrItemId());
        this.mVoiceLayoutCallback.stopAsrServices();
        post(new Runnable() {
            @Override
            public void run() {
                if (VoiceLayout.this.mJsBridge != null) {
                    VoiceLayout.this.mJsBridge.syncAsrState(JsonUtils.toJsonString(asrStatus));
                }
            }
        });
        NoteReporterUtils.reportAsrLanguageType(getContext(), "");
        if (!isOfflineAsrState()) {
            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 5, "false");
        }
    }

    @Override
    public void closeAsrToJs() {
        syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(getContext())));
    }

    /**
     * Returns true only when a translation pop-up was showing and has now been collapsed;
     * otherwise false and nothing changes.
     */
    @Override
    public boolean closePopUpWindow() {
        PopWindowControl popWindowControl = this.mPopWindowControl;
        if (popWindowControl == null || !popWindowControl.isTransPopWindowShowing()) {
            return false;
        }
        this.mPopWindowControl.collapseTransPopWindow();
        return true;
    }

    /**
     * The remembered translation state is cleared at once, while the page update is posted to the
     * main thread.
     */
    @Override
    public void closeTransToJs() {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                if (VoiceLayout.this.mJsBridge != null) {
                    VoiceLayout.this.mJsBridge.syncAsrTranslate(JsonUtils.toJsonString(CommonUtils.getTransCloseStatus(VoiceLayout.this.getContext())));
                }
            }
        });
        SaveAsrMapUtils.Factory.INSTANCE.transStatus = null;
    }

    public void contentsHasEdited() {
        this.isContentEdited = true;
    }

    /**
     * Only code 2003 is handled; its JSON "on" flag chooses layout event 7 (on) or 10 (off). Empty
     * or unparsable data is logged and ignored.
     */
    public void dfxReport(int code, String msg) {
        if (DFX_CLICK_SPEAKER_BTN == code) {
            LogUtils.logInfo("SmartVoiceLayout", "dfxReport:2003");
            if (TextUtils.isEmpty(msg)) {
                LogUtils.logWarn("SmartVoiceLayout", "dfxReport 2003,no data");
                return;
            }
            JsonObject dataJson = JsonUtils.parseJsonObject(msg);
            if (dataJson == null) {
                LogUtils.logWarn("SmartVoiceLayout", "dfxReport 2003,dataJson is null");
                return;
            }
            boolean isOn = JsonUtils.getBoolean(dataJson, "on", false);
            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), isOn ? 7 : 10, getPageReportParam());
        }
    }

    public void disableEvent(final boolean disable) {
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.disableEventJs(disable);
            }
        });
    }

    @Override
    public void exitRecallMode() {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.mJsBridge.setHighlightByTime(null, "");
            }
        });
    }

    public void finishVoiceAIPreview(String blockType, String status, String sound, int duration) {
        LogUtils.logInfo("SmartVoiceLayout", "finishVoiceAIPreview called," + blockType + "," + status + "," + sound + "," + duration);
        if (!"success".equals(status)) {
            return;
        }
        if ("main".equals(blockType)) {
            // Release the tasks held back until the main block is ready.
            ConditionHandler conditionHandler = this.mTodoBlockConditionHandler;
            synchronized (conditionHandler) {
                LogUtils.logInfo("ConditionHandler", "setAllowExecution, allowExecution");
                conditionHandler.isReady = true;
                while (!conditionHandler.pendingTasks.isEmpty()) {
                    Runnable runnable = conditionHandler.pendingTasks.poll();
                    if (runnable != null) {
                        LogUtils.logInfo("ConditionHandler", "setAllowExecution, post to handler");
                        conditionHandler.handler.post(runnable);
                    }
                }
            }
        }
        saveAiBlockData(blockType);
    }

    public AISummaryManager getAiSummaryManager() {
        return this.mVoiceLayoutCallback.getAiSummaryManager();
    }

    /**
     * Empty string when there is no config or no recognition state.
     */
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

    /**
     * The page's answer is turned into a String, with empty values and the text "null" normalized
     * to null so callers test only for null.
     */
    @Override
    public void getAsrMap(final ValueCallback<String> valueCallback) {
        LogUtils.logInfo("SmartVoiceLayout", "getAsrMap");
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.mJsBridge.getAsrMap(new ValueCallback<Object>() {
                    @Override
                    public void onReceiveValue(Object value) {
                        LogUtils.logInfo("SmartVoiceLayout", "getAsrMap called");
                        if (value != null && !TextUtils.isEmpty(value.toString()) && !"null".equals(value.toString())) {
                            valueCallback.onReceiveValue(value.toString());
                            return;
                        }
                        LogUtils.logWarn("SmartVoiceLayout", "getAsrMap data null");
                        valueCallback.onReceiveValue(null);
                    }
                });
            }
        });
    }

    /**
     * Call-type panels query the filtered variant with Language.CN; others query the unfiltered
     * map. A missing bridge answers null at once.
     */
    @Override
    public void getAsrMapReduced(final ValueCallback<String> valueCallback) {
        if (this.mJsBridge == null) {
            LogUtils.logWarn("SmartVoiceLayout", "getAsrMapReduced mJsBridge is null");
            if (valueCallback != null) {
                valueCallback.onReceiveValue(null);
                return;
            }
            return;
        }
        RenderConfig renderConfig = this.mRenderConfig;
        boolean isCallType = renderConfig != null && "call".equals(renderConfig.getType());
        LogUtils.logInfo("SmartVoiceLayout", "getAsrMapReduced is call: " + isCallType);
        if (isCallType) {
            getAsrMapReduced(false, Language.CN.toString(), false, valueCallback);
            return;
        }
        MainHandler.runOnMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.requestAsrMapReduced(valueCallback);
            }
        });
    }

    @Override
    public void getAsrText(final ValueCallback<String> valueCallback) {
        MainHandler.postToMain(new Runnable() {
            @Override
            public void run() {
                VoiceLayout.this.requestAsrText(valueCallback);
            }
        });
    }

    public String getAvatarUrl(String avatarId) {
        return this.mVoiceLayoutCallback.getAvatarUrl(avatarId);
    }

    @Nullable
    public View getContentView() {
        return this.mWebview;
    }

    /**
     * Button titles in config order, or null when there is no config, no "control" item or no
     * buttons; getVoiceBottomMenuHeight uses null to fall back to the default height.
     */
    @Nullable
    public String[] getControlButtonTexts() {
        RenderConfig renderConfig = this.mRenderConfig;
        if (renderConfig == null) {
            return null;
        }
        RenderConfig.ItemConfig controlItem = renderConfig.getItemByType("control");
        if (controlItem == null) {
            return null;
        }
        List<RenderConfig.FunctionConfig> btns = controlItem.getBtns();
        if (CommonUtils.isEmpty(btns)) {
            return null;
        }
        String[] titles = new String[btns.size()];
        for (int i = 0; i < btns.size(); i++) {
            titles[i] = btns.get(i).getTitle();
        }
        return titles;
    }

    /**
     * No bridge means the callback is never called.
     */
    public void getControlHeight(ValueCallback<String> callback) {
        if (mJsBridge == null) {
            return;
        }

        MainHandler.runOnMainThread(() -> requestControlHeight(callback));
    }

    @Nullable
    public PopWindowStyle getPopWindowStyle() {
        return mPopWindowControl == null ? null : mPopWindowControl.getPopWindowStyle();
    }

    public RenderConfig getRenderConfig() {
        return mRenderConfig;
    }

    public int getReportSource() {
        return mRenderConfig == null? -1 : mRenderConfig.getReportSource();
    }

    /**
     * Empty text, "null", unparsable data or no speakers all give null; if the bridge is missing
     * when the task runs, the callback is not called.
     */
    @Override
    public void getSpeakerList(ValueCallback<SpeakerInfo> callback) {
        MainHandler.runOnMainThread(() -> {
            if (mJsBridge != null) {
                mJsBridge.getSpeakerList(speakerInfoStr -> {
                    if(speakerInfoStr == null || TextUtils.isEmpty(speakerInfoStr.toString()) ||
                            "null".equals(speakerInfoStr)){
                        if (callback != null) {
                            callback.onReceiveValue(null);
                        }
                        return;
                    }

                    SpeakerInfo speakerInfo = JsonUtils.fromJson(speakerInfoStr.toString(), SpeakerInfo.class);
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

    /**
     * The argument is measured together with the control button labels by
     * getVoiceBottomMenuHeight.
     */
    public float getVoiceLayoutMinHeight(String bottomMenuTag) {
        return getVoiceBottomMenuHeight(bottomMenuTag);
    }

    /**
     * Sets the save request for the block's id first, so the block is saved when the page later
     * reports its preview finished.
     */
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
        // The child webview is invalidated too so the page redraws with this layout.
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

    /**
     * Offline mode needs config support and no recording in progress; starting a recording
     * switches the pop-ups back to online behaviour.
     */
    public boolean isOfflineAsrState() {
        return mRenderConfig != null && mRenderConfig.isSupportOfflineAsr() && !isRecording;
    }

    /**
     * Styles other than the record card count as always playing.
     */
    public boolean isPlaying() {
        if (mRenderConfig == null) {
            return false;
        }

        return !isSupportRecordCard() || "playing".equals(mRenderConfig.getStatus());
    }

    /**
     * A non-negative network type counts as available; the retry passes true so no confirmation
     * dialog is shown.
     */
    public void notifyNetworkStateChanged(int networkType) {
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

        MainHandler.postToMainThread(() -> sendAsrResults(asrDataBeans));
    }

    /**
     * Passes the clicked id straight to the consumer.
     */
    @Override
    public void onClickButton(int id, @NonNull Consumer<Integer> consumer) {
        consumer.accept(id);
    }

    /**
     * Needs marks enabled and a pop-up control. After a rename, the host is told marks were edited
     * and the page renames the mark at the clicked time with the new name.
     */
    public void onClickMarkBtn(int currentTime, String markName) {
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
                post(() -> {
                    if (mJsBridge != null) {
                        mJsBridge.updateMarkName(currentTime, markName);
                    }
                });
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Open pop-ups are dismissed because their positions were computed for the old
        // configuration.
        super.onConfigurationChanged(newConfig);
        if (mPopWindowControl != null) {
            mPopWindowControl.dismissPopWindow();
        }
    }

    /**
     * Detaches the running summary task so its callbacks stop reaching this view and removes the
     * player listener; the webview teardown is posted to the main thread.
     */
    @Override
    public void onDestroy() {
        if (mRenderConfig != null) {
            // 摘要任务仍在运行时解除绑定
            String summaryInputId = mRenderConfig.getAiSummaryDataId();
            if (!TextUtils.isEmpty(summaryInputId)
                    && AISummaryBackgroundManager.getInstance().isTaskRunning(summaryInputId)) {
                AISummaryBackgroundManager.getInstance().tryDetachTask(summaryInputId);
            }
        }
        if (mAudioPlayer != null) {
            mAudioPlayer.removePlayCallback(mPlayCallback);
        }

        MainHandler.postToMainThread(() -> onFinishWebView());
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Pairs with renderView's registration so a detached view stops reacting to keyboard
        // changes.
        getViewTreeObserver().removeOnGlobalLayoutListener(mOnGlobalLayoutListener);
    }

    /**
     * Clears history and content, detaches the clients and the appVoiceBridge interface, destroys
     * the webview, removes it from its parent and drops the reference. Also called at the start of
     * initWebview, where the field is still null.
     */
    @Override
    public void onFinishWebView() {
        if (mWebview != null) {
            LogUtils.logInfo(TAG, "onFinishWebView called");
            mWebview.clearHistory();
            mWebview.clearView();
            mWebview.removeAllViews();
            mWebview.setWebChromeClient(null);
            mWebview.setWebViewClient(null);
            mWebview.removeJavascriptInterface("appVoiceBridge");
            mWebview.destroy();
            if ((ViewGroup) mWebview.getParent() != null) {
                ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            }
            mWebview = null;
        }
    }

    public void onLoaded() {
        mVoiceLayoutCallback.onLoaded();
    }

    /**
     * Once the page has loaded the AI data, a running summary task is reattached and links are
     * highlighted.
     */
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
    public void onMarkListChange(List<VoiceMarkEntity> markList) {
        if (mFunctionClickListener != null) {
            mFunctionClickListener.onMarkListInfoChange(markList);
        }
    }

    @Override
    public void onTranslateResult(String asrResult) {
        if (mJsBridge == null || mWebview == null) {
            LogUtils.logWarn(TAG, "onTranslateResult bridge is null");
            return;
        }

        LogUtils.logInfo(TAG, "onTranslateResult height:" + mWebview.getHeight());
        MainHandler.postToMainThread(() -> sendTranslateResult(asrResult));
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
        MainHandler.postToMainThread(this::releaseAudioSettings);
    }

    @Override
    public void removeTips(String type) {
        MainHandler.runOnMainThread(() -> removeTipsInternal(type));
    }

    /**
     * The config is stored and given font size and scale before the context and webview checks, so
     * it is kept even when rendering is skipped. The layout listener is removed before being added
     * so repeated renders leave one registration.
     */
    public void renderView(RenderConfig renderConfig) {
        LogUtils.logInfo(TAG, "renderView  ");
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

        // Marks are fetched through the callback and passed to handleMarkInfoRequest, which syncs
        // the page and tag data.
        mVoiceLayoutCallback.requestAllMarkInfo(this::handleMarkInfoRequest);
    }

    public void resetWebviewContent() {
        if (mWebview != null) {
            mWebview.init();
        }
    }

    /**
     * Restarts offline recognition with item id 2 and Language.CN after the network, duration and
     * size checks; a missing item or a failed check does nothing.
     */
    public void restartVoiceToText(boolean isAuto) {
        AsrItem asrItem = AsrItem.getAllAsrItemData().stream()
            .filter(item -> item.mId == 2)
            .findFirst().orElse(null);

        if (asrItem != null) {
            AsrStatus asrStatus = new AsrStatus(true, String.valueOf(asrItem.mId),
                CommonUtils.getStrResource(getContext(), asrItem.mTitle));

            asrStatus.setSrcLanguage(Language.CN);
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
                    DialogUtils.showReplaceOriginDialog(getContext(), () -> restartVoiceToText(asrStatus));
                }
            });
        }
    }

    /**
     * Reattaches both summary listeners only when the config names a summary input and the
     * background manager reports that task running; mRenderConfig must already be set.
     */
    public void restoreAiSummaryTask() {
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
        MainHandler.runOnMainThread(this::restoreAsrDataTask);
    }

    @Override
    public void saveAsrCacheMapData() {
        LogUtils.logInfo(TAG, "saveAsrCacheMapData");
        MainHandler.runOnMainThread(this::saveAsrCacheMapDataInternal);
    }

    @Override
    public void saveAsrData(Consumer<String> finishedCallback) {
        // Runs on a background thread and waits up to 10 seconds for both the map save and the
        // speaker save to report. The callback then receives the saved map JSON, or an empty
        // string if the map was invalid, never arrived or the wait was interrupted.
        long start = System.currentTimeMillis();
        CompletableFuture.runAsync(() -> {
            AtomicReference<String> json = new AtomicReference<>("");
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
                boolean result = latch.await(10, TimeUnit.SECONDS);

                if (!result) {
                    LogUtils.logError(TAG, "saveAsrData timeout");
                }

                LogUtils.logInfo(TAG, "saveAsrData finished, call finishedCallback result:"
                    + result + ", costs:" + (System.currentTimeMillis() - start));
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
        post(() -> mJsBridge.getAsrMap(asrMapStr -> {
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
                asrContentBean.setSecond((int) asrContentBean.secSecond);
                if (asrContentBean.isAsrStartMark()) {
                    asrContentBeans = new ArrayList<>();
                    isSpecialTimesegment = true;
                }
                if (isSpecialTimesegment) {
                    asrContentBeans.add(asrContentBean);
                }
                if (asrContentBean.isSameAsrStartAndEndMark() && isSpecialTimesegment) {
                    SaveAsrBean bean = new SaveAsrBean();
                    bean.setVersion(saveAsrBean.getVersion());
                    bean.setList(asrContentBeans);
                    secAsrBeanList.add(bean);
                    isSpecialTimesegment = false;
                }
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
                if (i == saveAsrBean.getList().size() - 1 && isSpecialTimesegment) {
                    SaveAsrBean bean = new SaveAsrBean();
                    bean.setVersion(saveAsrBean.getVersion());
                    bean.setList(asrContentBeans);
                    secAsrBeanList.add(bean);
                    isSpecialTimesegment = false;
                }
                // A mark index is collected when it differs from the last collected one, so
                // 1,1,2,1 gives 1,2,1.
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
        // Saves without a completion callback.
        this.saveSpeakList(null);
    }

    /**
     * Missing bridge or webview is logged and ignored; the argument chooses smooth scrolling.
     */
    public void scrollAsrListBottom(boolean retry) {
        if (mJsBridge == null || mWebview == null) {
            LogUtils.logWarn(TAG, "scrollAsrList bridge is null");
            return;
        }

        LogUtils.logInfo(TAG, "scrollAsrListBottom height:" + mWebview.getHeight());
        MainHandler.runOnMainThread(() -> scrollAsrListBottomInternal(retry));
    }

    /**
     * Seeks the player only when the bridge also exists; the page progress is the value divided by
     * the player's duration, so both use the same unit: 30000 of 120000 gives 0.25.
     */
    public void seekTo(int second) {
        if (mAudioPlayer != null && mJsBridge != null) {
            mAudioPlayer.seekTo(second);
        }

        post(() -> {
            if (mJsBridge != null && mAudioPlayer != null) {
                mJsBridge.syncPlayProgress((float) second * 1f / (float) mAudioPlayer.getDuration());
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

    /**
     * Two independent page queries, for block text and recognition text; every link found in
     * either is sent to the page as a highlight.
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

    /**
     * The page-facing interface receives the raw listener, including null, while this field falls
     * back to the default.
     */
    public void setFunctionClickListener(FunctionClickListener functionClickListener) {
        if (mJsAndroidInterface != null) {
            mJsAndroidInterface.setDefaultFunctionClickListener(functionClickListener);
        }
        mFunctionClickListener = functionClickListener == null ?
                new DefaultFunctionClickListener() : functionClickListener;
    }

    public void setPopWindowForceDarkMode(boolean isForceDarkMode) {
        if (mPopWindowControl == null) {
            return;
        }
        mPopWindowControl.setPopWindowForceDarkMode(isForceDarkMode);
    }

    /**
     * Ignores a repeated height; otherwise stores it and resizes the webview.
     */
    public void setVoiceLayoutMaxHeight(int height) {
        if (height == mVoiceLayoutManHeight) {
            return;
        }
        mVoiceLayoutManHeight = height;
        updateWebviewHeight(mVoiceLayoutManHeight);
    }

    /**
     * A null callback is ignored. The player from the new callback is given to the page interface
     * and receives mPlayCallback.
     */
    @Override
    public void setVoiceLayoutCallback(VoiceLayoutCallback voiceLayoutCallback) {
        if (voiceLayoutCallback == null) {
            return;
        }
        mVoiceLayoutCallback = voiceLayoutCallback;
        // 播放器初始化
        mAudioPlayer = voiceLayoutCallback.getAudioPlayer();
        mJsAndroidInterface.setAudioPlayer(mAudioPlayer);
        if (mAudioPlayer != null) {
            mAudioPlayer.addPlayCallback(mPlayCallback);
        }
    }

    @Deprecated
    public void setVoiceManager(VoiceManager voiceManager) {
        // Lets the given manager bind itself to this view.
        voiceManager.onBindView(this);
    }

    @Override
    public void setVoiceId(String voiceId) {
        mVoiceId = voiceId;
    }

    public void setUserPlayCallback(IPlayCallback playCallback) {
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

    /**
     * In offline state the current recognition map is read first, so the pop-up can tell whether
     * text already exists; online it opens without content.
     */
    public void showTransPopupWindow(String transState, String locationString) {
        if (isOfflineAsrState()) {
            getAsrMap((asrMapJson) -> {
                SaveAsrBean saveAsrBean = JsonUtils.fromJson(asrMapJson, SaveAsrBean.class);
                showTransPopupWindowInner(transState, locationString, saveAsrBean);
            });
        } else {
            showTransPopupWindowInner(transState, locationString, null);
        }
    }

    @Override
    public void showErrorToast(int errorCode) {
        // Errors end any timed translation session before the toast appears.
        post(() -> {
            recordTranslateEnd();
            CommonUtils.showAsrErrorToast(getContext(), errorCode);
        });
    }

    @Override
    public void setRecallHighlightByTime(int[][] timeArray, String dynamicTime) {
        MainHandler.runOnUiThread(() -> {
            mJsBridge.setHighlightByTime(timeArray, dynamicTime);
        });
    }

    @Override
    public void showContentVisible(boolean show) {
        MainHandler.runOnUiThread(() -> applyContentVisible(show));
    }

    public void showAiAnimTextBg(boolean show, String speaker) {
        MainHandler.postToUiThread(() -> applyAiAnimTextBg(show, speaker));
    }

    /**
     * Records the user's on/off choice, updates the remembered state and copies earlier flags into
     * the bean before the host listener can take over. Otherwise: offline starts go through the
     * checks and dialogs, and online starts store the language, update the page and services, save
     * the item id and report.
     */
    public void startAsrInner(@NonNull AsrStatus asrStatus) {
        if (mRenderConfig != null && mRenderConfig.getAsrState() instanceof AsrResultBean) {
            ((AsrResultBean) mRenderConfig.getAsrState()).setIsAsrUserAllowOpen(asrStatus.on);
        }
        mFunctionClickListener.onAsrItemBtnClk();
        //同步asr状态
        updateRenderConfigAsrState(asrStatus);
        AsrResultBean asrResultBean = asrToAsrAsrResultBean(asrStatus);
        updateAsrAndTranslatorLanguage(asrResultBean);

        boolean isHandledByUser = mFunctionClickListener.onChangeAsrLanguage(asrResultBean);
        if (isHandledByUser) {
            LogUtils.logWarn("SmartVoiceLayout", "clickAsrItem user handled");
        } else {
            recordTranslateEnd();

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

    /**
     * Shows the speaker filter with the page's lists. The filter menu is marked active (1) while
     * the pop-up is open and reset to 0 on dismiss. Turning speakers on while recording selects
     * all of them.
     */
    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void showSpeakersDialog(String allJsonList, String selectedJsonList,
                                   String locationJsonString) {
        if (mPopWindowControl == null) {
            return;
        }

        Type listStringType = new TypeToken<List<String>>() {
        }.getType();
        List<String> allSpeakers = (List<String>) JsonUtils.fromJsonWithType(allJsonList, listStringType);
        List<String> selectedSpeakers =
                (List<String>) JsonUtils.fromJsonWithType(selectedJsonList, listStringType);
        // This one object is shared by the selection callback and onShowSpeak, so it always holds
        // the latest all/selected/show state that is passed to showSpeakersDialog.
        SpeakerInfo lastSpeaker = new SpeakerInfo();
        if (CollectionUtils.isNotEmpty(allSpeakers)) {
            lastSpeaker.setAll(allSpeakers.toArray(new String[allSpeakers.size()]));
        }
        if (CollectionUtils.isNotEmpty(selectedSpeakers)) {
            lastSpeaker.setSelected(selectedSpeakers.toArray(new String[selectedSpeakers.size()]));
        }
        boolean isShowSpeaker = isShowSpeaker();
        lastSpeaker.setShowSpeaker(isShowSpeaker);
        mPopWindowControl.showSpeakersDialog(this, allSpeakers, selectedSpeakers,
                (speaker) -> {
                    speaker.setShowSpeaker(isShowSpeaker);
                    lastSpeaker.setSelected(speaker.getSelected());
                    lastSpeaker.setAll(speaker.getAll());
                    post(() -> {
                        showSpeakersDialog(speaker, lastSpeaker);
                    });
                }, JsonUtils.fromJson(locationJsonString, PopLocation.class),
                new OnShowSpeakListener() {
                    @Override
                    public void onShowSpeak(boolean isShow, Consumer<SpeakerInfo> callback) {
                        LogUtils.logInfo("SmartVoiceLayout", "onShowSpeak  isShow = " + isShow);
                        if (mVoiceLayoutCallback != null) {
                            mVoiceLayoutCallback.onChangeShowSpeakerState(isShow);
                        }
                        lastSpeaker.setShowSpeaker(isShow);
                        setShowSpeaker(isShow);

                        if (mJsBridge == null) {
                            return;
                        }
                        mJsBridge.getSpeakerList(value -> {
                            LogUtils.logInfo("SmartVoiceLayout", "getAllSpeakInfo  value = " + value);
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

        setFilterMenuActive(1);
    }

    /**
     * Needs renaming enabled and a pop-up control. A confirmed name is moved to the front of the
     * recent list and saved, then sent to the page, the callback and the reports on this view's
     * thread.
     */
    public void showSpeakersRenameDialog(String originalSpeakerLabel, long originalSpeakerId) {
        if (!isEnableRenameSpeaker()) {
            LogUtils.logWarn("SmartVoiceLayout", "not enable rename speaker");
            return;
        }

        if (mPopWindowControl == null) {
            return;
        }

        mPopWindowControl.showRenameDialog(originalSpeakerLabel, originalSpeakerId,
                getRecentEditNameDeque(), new OnRenameListener() {
                    @Override
                    public void onNameChange(String editName, long speakerId, boolean isManual) {
                        // An empty name is refused: the speaker keeps their name.
                        if (TextUtils.isEmpty(editName)) {
                            return;
                        }
                        if (mFunctionClickListener != null) {
                            mFunctionClickListener.onSpeakerInfoEdited();
                        }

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
                                LinkedHashMap<String, Object> map = new LinkedHashMap<>();
                                map.put("USERPACKAGE", PackageUtils.getAppPackageName(context));
                                NoteReporterUtils.reportOnceEventWithMap(context, 701, map, true);
                            }
                            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 9,
                                    getPageReportParam());
                        });
                    }
                });
    }

    /**
     * Panels supporting only Chinese toggle recognition directly without a pop-up.
     */
    public void showAsrPopupWindow(String asrState, String locationString) {
        if (mRenderConfig != null && mRenderConfig.isOnlySupportChineseAbility()) {
            dealOnlyChineseAsrAbility(asrState);
        } else {
            showAsrPopupWindowV2(asrState, locationString);
        }
    }

    /**
     * Without a parsable location nothing opens; a known language item is reported first. The
     * listener handles picks and closes itself, with the same offline checks and online steps as
     * startAsrInner and closeAsrInner.
     */
    public void showAsrPopupWindowDefault(String asrState, String locationString) {
        if (mPopWindowControl == null) {
            return;
        }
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
                        if (asrStatus != null) {
                            HiVoicePreferenceUtils.saveAsrItemId(asrStatus.getAsrItemId());
                        }
                        mVoiceLayoutCallback.stopAsrServices();
                        post(() -> {
                            if (mJsBridge != null) {
                                mJsBridge.syncAsrState(JsonUtils.toJsonString(asrStatus));
                            }
                        });

                        NoteReporterUtils.reportAsrLanguageType(getContext(), "");
                        if (!isOfflineAsrState()) {
                            NoteReporterUtils.reportVoiceLayoutEvent(getContext(), 5, "false");
                        }
                    }

                    @Override
                    public void dismissPopWindow() {
                    }
                }, isOfflineAsrState());
    }

    /**
     * Rebuilds the pop-up control from the current config each time and copies the user's allow
     * flags from the stored state. Online configs get the recognition and translation pop-up,
     * offline recognition alone gets the settings pop-up in default style, and offline recognition
     * plus translation gets the combined pop-up in offline mode.
     */
    public void showAsrPopupWindowV2(String asrState, String locationString) {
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

        if (mRenderConfig == null) {
            return;
        }

        if (asrResultBean != null) {
            if (mRenderConfig.getAsrState() instanceof AsrResultBean) {
                asrResultBean.setIsAsrUserAllowOpen(((AsrResultBean) mRenderConfig.getAsrState()).
                        isAsrUserAllowOpen());
                asrResultBean.setIsTranslatorUserAllowOpen(((AsrResultBean) mRenderConfig.
                        getAsrState()).isTranslatorUserAllowOpen());
            }
        }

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

    /**
     * Returns ASR_SWITCH_FAILED only for a null context or an unknown language id; opening closes
     * translation, syncs the new state and services, then calls asrTailing. Closing stops services
     * and posts the closed state.
     */
    public int switchCloudAsrLanguage(Context context, int srcLanguageId) {
        LogUtils.info("SmartVoiceLayout", "switchAsrLanguage:" + srcLanguageId);
        if (context == null) {
            return ASR_SWITCH_FAILED;
        }
        // language id 1 means the cloud asr is being closed
        boolean isOpen = srcLanguageId != 1;
        if (isOpen) {
            // 关闭翻译
            closeTransToJs();
            AsrItem srcLanguageItem = AsrItem.getChildItem(srcLanguageId);
            if (srcLanguageItem == null) {
                return ASR_SWITCH_FAILED;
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
            post(() -> {
                if (mJsBridge == null) {
                    return;
                }
                mJsBridge.syncAsrState(JsonUtils.toJsonString(asrStatus));
            });
        }

        return ASR_SWITCH_SUCCESS;
    }

    /**
     * Closing stops services and syncs the closed translation state. Opening closes recognition on
     * the page first, then fails with TRANSLATE_SWITCH_FAILED when there is no network or an id is
     * unknown; otherwise it updates services and the page with the new pair and calls asrTailing.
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
                SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
            }
        } else {
            closeAsrToJs();
            if (!NetWorkUtils.isActiveNetworkAvailable(getContext())) {
                LogUtils.warn("SmartVoiceLayout", "clickSwitchTransItem net work is not connected");
                return TRANSLATE_SWITCH_FAILED;
            }
            AsrItem srcLanguageItem = AsrItem.getChildItem(srcLanguageId);
            AsrItem desLanguageItem = AsrItem.getChildItem(desLanguageId);
            if (srcLanguageItem == null || desLanguageItem == null) {
                LogUtils.error("SmartVoiceLayout", "clickSwitchTransItem srcLanguageItem or desLanguageItem is null");
                return TRANSLATE_SWITCH_FAILED;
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
        return TRANSLATE_SWITCH_SUCCESS;
    }

    public void switchControlTool(boolean isShowControlTool) {

        MainHandler.post(() ->switchControlToolOnMain(isShowControlTool));
    }

    @Override
    public void switchRtl(boolean isRtl) {
        MainHandler.runOnUiThread(() -> switchRtlOnMain(isRtl));
    }

    @Override
    public void switchScrollToBottomButtonVisibility(boolean visible) {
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

    /**
     * Empty maps are ignored; a bridge lost before the post runs is skipped.
     */
    @Override
    public void syncAsrMap(String content) {
        if (TextUtils.isEmpty(content)) {
            LogUtils.warn("SmartVoiceLayout", "syncAsrMap empty");
            return;
        }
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

    /**
     * With no bridge or webview the update is dropped.
     */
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
        MainHandler.post(() -> syncMarkInfoToBridge(infoStr));
    }

    /**
     * Clears the loading panel and closes the page state for the finished task type. Any ret other
     * than -1 with a result counts as success: text and speaker data go to the page. On failure a
     * missing network is noted for notifyNetworkStateChanged, and recorder-style panels show an
     * error.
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
        boolean hasNet = NetWorkUtils.isActiveNetworkAvailable(getContext());
        if (!hasNet) {
            LogUtils.warn("SmartVoiceLayout", "checkOfflineAsrConditions no network");
            mNetworkError = true;
        }
        if (mRenderConfig != null
            && mRenderConfig.getStyleType() == PopWindowStyleFactory.TYPE_RECORDER && error != null
            && mJsBridge != null) {

            mJsBridge.getSpeakerList(speakers -> {
                LogUtils.info("SmartVoiceLayout", "syncOfflineAsrResult getSpeakerList:" + speakers);
                post(() -> {
                    if (mJsBridge != null) {
                        // Error kind 1 is used when there is no network, now or when the task failed. Every
                        // other error uses 0.
                        showAsrError(
                            (!hasNet || error.getErrorCode() == RecognizeError.ERROR_NET_WORK_UN_CONNECTED)
                                ? 1
                                : 0);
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
            mJsBridge.pauseVoice();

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
            mJsBridge.playVoice(playbackRate);

        });
    }

    @Override
    public void syncRecordInfo(int[] sampleRateInTimeArr) {
        MainHandler.runOnUiThread(() -> mJsBridge.updateRecordInfo(sampleRateInTimeArr));
    }

    /**
     * Builds the display text from the selected and total speaker counts; while recording with
     * speakers shown it is always the show-all text. The config and host listener are updated at
     * once, and the page receives the info and selection on this view's thread.
     */
    public void syncSpeakerInfo(SpeakerInfo speakerInfo) {
        if (speakerInfo == null) {
            return;
        }
        int selectSize = speakerInfo.getSelected() != null ? speakerInfo.getSelected().length : 0;
        int allSize = speakerInfo.getAll() != null ? speakerInfo.getAll().length : 0;
        boolean isShowSpeaker = speakerInfo.isShowSpeaker();
        String displayText = getSpeakDisplayText(isShowSpeaker, selectSize, allSize);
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
                    mJsBridge.changeSelectSpeaker(Arrays.asList(speakerInfo.getSelected()));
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
     * Copies the remembered translation and recognition flags from the current state into the new
     * bean so the pop-ups keep earlier choices; mRenderConfig must be set before this is called.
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
     * Language ids come from the bean's strings, with -1 for empty ones. A translator bean uses
     * its own language and target over the remembered ones and resolves a source/target pair;
     * otherwise one recognition language is resolved and used as both language and target.
     * Unresolved items leave the bean unchanged.
     */
    public void updateAsrAndTranslatorNormalLanguage(AsrResultBean bean) {
        int asrAsrToTextLanguageId =
            TextUtils.isEmpty(bean.getAsrToTextLanguage()) ? -1
                : Integer.parseInt(bean.getAsrToTextLanguage());
        int asrSrcLanguageId =
            TextUtils.isEmpty(bean.getAsrLanguage()) || bean.isTranslator() || bean.isClosed()
                ? asrAsrToTextLanguageId : Integer.parseInt(bean.getAsrLanguage());
        int transSrcLanguageId =
            TextUtils.isEmpty(bean.getTransSrcLanguage()) ? -1
                : Integer.parseInt(bean.getTransSrcLanguage());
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
     * Works only on an AsrResultBean state: sets on/off, resolves languages, and on a forced open
     * of item 1 or 2 outside translation picks a Chinese label from the region and config. Closing
     * always shows the record-to-text label before the state is synced.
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
                    asrResultBean.setDisplayName(getResources().getString(
                        (AsrItem.isOverSea() || mRenderConfig.isOnlySupportChineseAbility()
                            || mRenderConfig.isOnlySupportChineseAndEnglishAbility()) ?
                            R.string.asr_language_Chinese : R.string.hvc_chinese_mandarin));
                    if (mRenderConfig.isOnlySupportChineseAbility()) {
                        asrResultBean.setDisplayName(
                            getResources().getString(R.string.asr_language_Chinese_Mandarin));
                    }
                }
            }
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
     * Only while this panel and the player are both playing: seeks to the current position and
     * sends the duration and progress fraction to the page.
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
                mJsBridge.updateRecordInfo( new int[]{mAudioPlayer.getDuration()});
                mJsBridge.playVoice( progress);
            });
        }
    }

    /**
     * "playing" sets hasPlayed, so canPause starts accepting this card's pause events.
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
        this.isRecording = isRecording;
    }

    public void updateRecordingTime(int[] recordingTimes) {
        MainHandler.runOnUiThread(() -> mJsBridge.syncRecordingTime(recordingTimes));
    }

    /**
     * Same setup as the one-argument constructor, for inflation from XML.
     */
    public VoiceLayout(@NonNull Context context, @Nullable AttributeSet attributeSet) {
        super(context, attributeSet);
        initWebview(context);
    }

    public VoiceLayout(@NonNull Context context, @Nullable AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        initWebview(context);
    }

    /**
     * Records only "on" changes into the stored result bean: translation stores source and target,
     * recognition stores its language as both language and target.
     */
    public void updateRenderConfigAsrState(Object status) {
        RenderConfig renderConfig = this.mRenderConfig;
        if (renderConfig == null) {
            return;
        }
        if (renderConfig.getAsrState() instanceof AsrResultBean) {
            AsrResultBean asrState = (AsrResultBean) this.mRenderConfig.getAsrState();
            if (asrState != null) {
                if (status instanceof TransStatus) {
                    TransStatus transStatus = (TransStatus) status;
                    if (transStatus.isOn()) {
                        asrState.setTranslated(true);
                        asrState.setTransSrcLanguage(transStatus.getFrom());
                        asrState.setTransDstLanguage(transStatus.getTo());
                        asrState.setLanguage(transStatus.getFrom());
                        asrState.setTo(transStatus.getTo());
                    }
                } else if (status instanceof AsrStatus) {
                    AsrStatus asrStatus = (AsrStatus) status;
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

    /**
     * Missing or unparsable data gives state 0, which canScrollVertically treats as scrollable
     * both ways.
     */
    public void updateTextRectScrollState(String textRectJson) {
        this.mTextReactScrollState = JsonUtils.getInt(JsonUtils.parseJsonObject(textRectJson), "scrollState", 0);
    }

    /**
     * An empty dstLanguage means plain recognition; anything else means translation. The
     * network-error flag is cleared on every attempt.
     */
    private void addRecognizeTask(File file, String srcLanguage, String dstLanguage, SaveAsrBean saveAsrBean) {
        String reportLabel;
        this.mNetworkError = false;
        int translationFlag = 0;
        StringBuilder loadingMessage = new StringBuilder();
        if (TextUtils.isEmpty(dstLanguage)) {
            // Plain recognition: the estimate in seconds comes from the file's duration, e.g.
            // 95,000 ms gives the plural form for 95.
            long estimateTotalTime = TimeUtils.estimateTotalTime(MediaUtils.getMediaDuration(file), FileUtils.getFileCanonicalPath(file)) / 1000;
            String quantityString = getContext().getResources().getQuantityString(R.plurals.hvc_transcribing_loading_message_time, (int) estimateTotalTime, Integer.valueOf((int) estimateTotalTime));
            String tips = getContext().getString(R.string.hvc_text_convert_loading_message_tips);
            loadingMessage.append(quantityString);
            loadingMessage.append("\n");
            loadingMessage.append(tips);
        } else {
            long estimateTotalTime = TimeUtils.estimateTotalTime(MediaUtils.getMediaDuration(file), FileUtils.getFileCanonicalPath(file)) / 1000;
            // With existing text only translation is needed, so the estimate comes from the length
            // of that text instead of the audio.
            if (AsrUtils.hasContent(saveAsrBean)) {
                estimateTotalTime = TimeUtils.estimateSpeechTime(AsrUtils.getAsrText(saveAsrBean, false, -1L)) / 1000;
            }
            translationFlag = 1;
            String quantityString = getContext().getResources().getQuantityString(R.plurals.hvc_transcribing_loading_message_time, (int) estimateTotalTime, Integer.valueOf((int) estimateTotalTime));
            String tips = getContext().getString(R.string.hvc_trans_transcribing_loading_message_tips);
            loadingMessage.append(quantityString);
            loadingMessage.append("\n");
            loadingMessage.append(tips);
        }
        // Usage and layout events (type 2 for translation, 0 otherwise) are reported whether or
        // not the task started; the loading panel and status appear only after a successful start.
        boolean isStarted = this.mVoiceLayoutCallback.startOfflineAsr(this.mVoiceId, file, srcLanguage, dstLanguage, saveAsrBean);
        checkHasAsrInfo(hasAsrInfo -> OfflineAsrUtils.reportFileUsage(getContext(), file, srcLanguage, dstLanguage, hasAsrInfo));
        Context context = getContext();
        int eventType = translationFlag != 0 ? 2 : 0;
        if (translationFlag != 0) {
            reportLabel = srcLanguage + "_to_" + dstLanguage;
        } else {
            reportLabel = srcLanguage;
        }
        if (context == null) {
            LogUtils.logError("NoteReporterUtils", "reportOfflineRecognizeDuration context null.");
        } else {
            NoteReporterUtils.reportVoiceLayoutEvent(context, eventType, reportLabel);
        }
        if (isStarted) {
            this.mOfflineRecognizeStatus = translationFlag == 0 ? OFFLINE_RECOGNIZE_STATUS_ASR : OFFLINE_RECOGNIZE_STATUS_TRANSLATE;
            updateAsrLoading(true, loadingMessage.toString(), getContext().getString(R.string.cancel), translationFlag != 0 ? "Translate" : "Asr");
            return;
        }
        LogUtils.logWarn("SmartVoiceLayout", "addRecognizeTask error!!");
    }

    /**
     * Runs on the main thread. Rebuilds any loading panel, removes decrypted temp files, then
     * restores saved text (or marks content as empty), speaker info for non-card styles, and a
     * cached translation state, which closes recognition on the page.
     */
    private void restoreAsrDataTask() {
        SaveAsrMapUtils saveAsrMapUtils = SaveAsrMapUtils.Factory.INSTANCE;
        saveAsrMapUtils.getCacheAsrMap();
        restoreLoadingState();
        this.mVoiceLayoutCallback.deleteDecryptTempFiles();
        String asrMapData = this.mVoiceLayoutCallback.getAsrMapData();
        if (TextUtils.isEmpty(asrMapData)) {
            RenderConfig renderConfig = this.mRenderConfig;
            if (renderConfig != null && renderConfig.getStyleType() == PopWindowStyleFactory.TYPE_RECORDER && this.mRenderConfig.isSupportOfflineAsr()) {
                this.mIsEmptyAsrContent = true;
                if (this.mSpeechFlag == -2) {
                    showAsrError(0);
                } else {
                    this.mJsBridge.showEmptyAsrContent(true);
                }
            }
        } else {
            this.mIsEmptyAsrContent = false;
            this.mJsBridge.syncAsrMap(asrMapData);
        }
        String asrSpeakMapData = this.mVoiceLayoutCallback.getAsrSpeakMapData();
        if (!TextUtils.isEmpty(asrSpeakMapData) && !isSupportRecordCard()) {
            JsonElement speakerJson = JsonUtils.parseJsonObject(asrSpeakMapData);
            if (speakerJson != null) {
                this.mJsBridge.syncSpeakerInfo(speakerJson.toString());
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
            if (!TextUtils.isEmpty(transStatus.getFrom()) && !TextUtils.isEmpty(transStatus.getTo())) {
                transStatus.setDisplayName(CommonUtils.getTransStatusDisplayName(getContext(), NumberUtils.parseInt(transStatus.getFrom()), NumberUtils.parseInt(transStatus.getTo()), transStatus.isOn()));
            }
            this.mJsBridge.syncAsrTranslate(JsonUtils.toJsonString(transStatus));
            syncAsrState(JsonUtils.toJsonString(CommonUtils.getAsrCloseStatus(getContext())));
            if (!isOfflineAsrState()) {
                this.mVoiceLayoutCallback.updateTransLanguage(transStatus.getSrcLanguage(), transStatus.getDstLanguage());
            }
        }
    }

    /**
     * The runnable runs as soon as the page answers, before any checks, so saveAsrData's wait ends
     * even when nothing is saved. Valid speaker info gets the current selection and is stored and
     * handed to the host listener.
     */
    private void saveSpeakList(final Runnable runnable) {
        MainHandler.post(() -> {
            LogUtils.logInfo("SmartVoiceLayout", "saveSpeakList called");
            this.mJsBridge.getSpeakerList(value -> {
                if (runnable != null) {
                    runnable.run();
                }
                if (value == null || TextUtils.isEmpty(value.toString()) || "null".equals(value)) {
                    LogUtils.logWarn("SmartVoiceLayout", "saveSpeakList value is empty");
                    return;
                }
                LogUtils.logWarn("SmartVoiceLayout", "saveSpeakList value :" + StringUtils.toLogString(value.toString()));
                SpeakerInfo speakerInfo = JsonUtils.fromJson(value.toString(), SpeakerInfo.class);
                if (speakerInfo == null || speakerInfo.getAll() == null || speakerInfo.getAll().length == 0) {
                    LogUtils.logWarn("SmartVoiceLayout", "saveSpeakList speakerInfo not valid");
                    return;
                }
                JsAsrSelection jsAsrSelection = createJsAsrSelection();
                if (jsAsrSelection != null) {
                    speakerInfo.setJsAsrSelection(jsAsrSelection);
                }
                LogUtils.logInfo("SmartVoiceLayout", "saveSpeakList value = " + StringUtils.toLogString(String.valueOf(value)));
                this.mVoiceLayoutCallback.saveAsrSpeakMapData(JsonUtils.toJsonString(speakerInfo));
                FunctionClickListener functionClickListener = this.mFunctionClickListener;
                if (functionClickListener != null) {
                    functionClickListener.onSpeakerListInfoChange(speakerInfo);
                }
                this.mLastSpeaker = speakerInfo;
            });
        });
    }

    /**
     * Posted to the main thread because the bridge evaluates scripts there.
     */
    private void setVoiceAIData(final AIBlockItem item, final boolean isNeedAnimation) {
        MainHandler.post(() -> setVoiceAIDataTask(item, isNeedAnimation));
    }

    @Override // com.hihonor.hivoice.manager.layout.IVoiceLayout
    public void saveAsrData() {
        saveAsrMapData(null);
        saveSpeakList(null);
    }

    /**
     * Arguments go to PopWindowControl by position along with the style built from styleType; the
     * parameter names here do not match the flags renderView passes.
     */
    private void createPopWindowControl(Context context, int styleType, boolean isOverSea, boolean isSupportOfflineAsr, boolean isSupportOfflineTrans, boolean isSupportChinese) {
        this.mPopWindowControl = new PopWindowControl(context, isOverSea, isSupportOfflineAsr, isSupportOfflineTrans, isSupportChinese, PopWindowStyleFactory.getPopWindowStyle(context, styleType));
    }

    @Override
    public void syncAsrMap(String mapData, long offsetInMillis) {
        if (TextUtils.isEmpty(mapData)) {
            LogUtils.logWarn("SmartVoiceLayout", "syncAsrMap empty");
            return;
        }
        MainHandler.runOnUiThread(() -> syncAsrMapTask(mapData, offsetInMillis));
    }

    @Override
    public void onAsrResults(final List<AsrDataBean> asrContents, final List<SaveAsrBean.AsrContentBean> asrContentsWhenPause) {
        LogUtils.logInfo("SmartVoiceLayout", "onAsrResults called," + CollectionUtils.sizeOf(asrContents) + "," + CollectionUtils.sizeOf(asrContentsWhenPause));
        MainHandler.runOnUiThread(() -> sendAsrResultsV2(asrContents, asrContentsWhenPause));
    }

    /**
     * Page state first, then translation off, then the task, then the host listener is told
     * recognition restarted.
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

    /**
     * Missing bridge answers null at once; otherwise the filtered query runs on the main thread.
     */
    @Override
    public void getAsrMapReduced(boolean withMapKeys, String asrUuid, ValueCallback<String> callback) {
        if (this.mJsBridge == null) {
            LogUtils.logWarn("SmartVoiceLayout", "getAsrMapReduced mJsBridge is null");
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        MainHandler.runOnUiThread(() -> requestAsrMapReducedFiltered(withMapKeys, asrUuid, callback));
    }

    /**
     * Same as the filtered overload with a third flag passed to the page.
     */
    @Override
    public void getAsrMapReduced(boolean asrKeyFlag, String oldTransparent, boolean newTransparent, ValueCallback<String> callback) {
        if (this.mJsBridge == null) {
            LogUtils.logWarn("SmartVoiceLayout", "getAsrMapReduced mJsBridge is null");
            if (callback != null) {
                callback.onReceiveValue(null);
            }
            return;
        }
        MainHandler.runOnUiThread(() -> requestAsrMapReducedFlagged(asrKeyFlag, oldTransparent, newTransparent, callback));
    }

    /**
     * Empty info is ignored; a bridge lost before the task runs is skipped.
     */
    @Override
    public void syncSpeakerInfo(String speakerInfo) {
        if (TextUtils.isEmpty(speakerInfo)) {
            LogUtils.logWarn("SmartVoiceLayout", "syncSpeakerInfo empty");
            return;
        }
        MainHandler.runOnUiThread(() -> {
            VoicePanelJsBridge jsBridge = this.mJsBridge;
            if (jsBridge == null) {
                return;
            }
            jsBridge.syncSpeakerInfo(speakerInfo);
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
    public void startAnimation(boolean isRecord) {
    }

    /**
     * Listener for translation choices. The no-argument form assumes the offline language list;
     * the two-argument form, used by showTransPopupWindowInnerV2, carries whether that list
     * applies and the current content.
     */
    public class TransChangeListener implements OnTransChangeListener {
        private boolean finalUseOfflineLanguageList;
        private SaveAsrBean saveAsrBean;

        public TransChangeListener() {
            this.finalUseOfflineLanguageList = true;
        }

        public TransChangeListener(boolean finalUseOfflineLanguageList, SaveAsrBean saveAsrBean) {
            this.finalUseOfflineLanguageList = finalUseOfflineLanguageList;
            this.saveAsrBean = saveAsrBean;
        }

        @Override // com.hihonor.hivoice.asr.OnTransChangeListener
        public void clickSwitchTransItem(@NonNull TransStatus transStatus) {
            if (VoiceLayout.this.mRenderConfig != null && (VoiceLayout.this.mRenderConfig.getAsrState() instanceof AsrResultBean)) {
                ((AsrResultBean) VoiceLayout.this.mRenderConfig.getAsrState()).setIsTranslatorUserAllowOpen(transStatus.isOn());
            }
            VoiceLayout.this.mFunctionClickListener.onTransItemBtnClk();
            VoiceLayout.this.updateRenderConfigAsrState(transStatus);
            AsrResultBean asrResultBean = VoiceLayout.this.transToAsrResultBean(transStatus);
            VoiceLayout.this.updateAsrAndTranslatorLanguage(asrResultBean);
            if (VoiceLayout.this.mFunctionClickListener.onChangeAsrLanguage(asrResultBean)) {
                LogUtils.logWarn("SmartVoiceLayout", "clickSwitchTransItem user handled");
                return;
            }
            SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
            if (transStatus.isOn()) {
                VoiceLayout.this.mPopWindowControl.collapseTransPopWindow();
                HiVoicePreferenceUtils.saveTransStartItemId(NumberUtils.parseInt(transStatus.getFrom(), 1));
                HiVoicePreferenceUtils.saveTransEndItemId(NumberUtils.parseInt(transStatus.getTo(), 1));
            }
            if (VoiceLayout.this.isOfflineAsrState()) {
                if (transStatus.isOn()) {
                    if (!VoiceLayout.this.checkOfflineAsrNetWorkConditions(transStatus.getSrcLanguageString(), transStatus.getDstLanguageString())) {
                        return;
                    }
                    VoiceLayout.this.syncTranslatorState(transStatus);
                    // With existing content and the full language list, the content is translated
                    // directly instead of recognized again.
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
                VoiceLayout.this.closeAsrToJs();
                NoteReporterUtils.reportVoiceLayoutEvent(VoiceLayout.this.getContext(), 6, transStatus.getSrcLanguageString() + "_to_" + transStatus.getDstLanguageString());
                VoiceLayout.this.mTranStartTime = System.currentTimeMillis();
                if (!NetWorkUtils.isActiveNetworkAvailable(VoiceLayout.this.getContext())) {
                    Toast.makeText(VoiceLayout.this.getContext(), R.string.notepad_translate_tips_no_network, Toast.LENGTH_SHORT).show();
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

        /**
         * Records the user's choice; if the host does not take over, services stop, the page gets
         * the closed state, timing ends and the state is remembered for restoring.
         */
        @Override // com.hihonor.hivoice.asr.OnTransChangeListener
        public void closeTrans(TransStatus transStatus) {
            if (VoiceLayout.this.mRenderConfig != null && (VoiceLayout.this.mRenderConfig.getAsrState() instanceof AsrResultBean)) {
                ((AsrResultBean) VoiceLayout.this.mRenderConfig.getAsrState()).setIsTranslatorUserAllowOpen(transStatus.isOn());
            }
            if (VoiceLayout.this.mFunctionClickListener.onChangeAsrLanguage(VoiceLayout.this.transToAsrResultBean(transStatus))) {
                LogUtils.logWarn("SmartVoiceLayout", "closeTrans user handled");
                return;
            }
            VoiceLayout.this.mVoiceLayoutCallback.stopAsrServices();
            VoiceLayout.this.syncTranslatorState(transStatus);
            VoiceLayout.this.recordTranslateEnd();
            SaveAsrMapUtils.Factory.INSTANCE.transStatus = transStatus;
            if (!VoiceLayout.this.isOfflineAsrState()) {
                NoteReporterUtils.reportVoiceLayoutEvent(VoiceLayout.this.getContext(), 6, "false");
            }
        }
    }

}
