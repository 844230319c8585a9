/*
 * Wraps a VoiceKit speech recognizer for local, cloud and end-cloud-auto requests. Callers run
 * initAsr, then start, feed PCM frames through writeAudioBytes, and finish with stop, destroyAsr
 * or shutdownAsr. Init, start, stop and destroy steps are posted as tasks to the shared
 * AsrRecognizerHandler thread and run under the static LOCK. Recognizer callbacks reach
 * MyEventListener, which sorts them by result type and posts them to a private callback
 * HandlerThread that calls the HnAsrListener. Pausing keeps the link alive by writing silent
 * frames from the main-thread handler. Final results can be translated through HnAiTranslator when
 * translation is on.
 */
package com.hihonor.hivoice.asr;

import android.content.Context;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.hihonor.hivoice.asr.entity.HnAiCloudRequest;
import com.hihonor.hivoice.asr.entity.HnAsrRequest;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.SpeechRecognizerResultWrapper;
import com.hihonor.hivoice.asr.utils.AsrNetWorkUtils;
import com.hihonor.hivoice.asr.utils.AsrRecognizerHandler;
import com.hihonor.hivoice.asr.utils.RecognizerMessageHandler;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.log.TimeIntervalLogger;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.intelligent.asr.request.SpeechRecognizerRequest;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.callback.SdkInitCallBack;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.interfaces.SpeechRecognizer;
import com.hihonor.intelligent.interfaces.TextTranslation;
import com.hihonor.intelligent.voicekit.VoiceKit;

import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Arrays;
import java.util.Optional;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;

public class HnAIAgent {
    public static final int DEFAULT_ERROR_CODE = -1;
    public static final String BUNDLE_KEY_BUSINESS_TAG = "businessTag";
    public static final String SERVICE_IDENTIFICATION_CODE_UP = "com.hihonor.note.hivoice:up";
    public static final String SERVICE_IDENTIFICATION_CODE_DOWN = "com.hihonor.note.hivoice:down";
    /**
     * Each silent frame counts as 40 ms, so ONE_SECOND_SILENCE_COUNT frames of 40 ms make 25 × 40
     * = 1000 ms. writeOneSecondSilenceForFinal relies on that product to push one second of
     * silence, and pauseTotTime grows by this value for every silent frame written.
     */
    public static final int SILENCE_DATA_TIME = 40;
    public static final int ONE_SECOND_SILENCE_COUNT = 25;
    public static final String ASR_RESULT_TYPE_FINAL = "final";
    /**
     * Agent错误入参异常
     */
    public static final int ASR_STATUS_PARAMETER_ERROR = 5;
    public static final int ASR_SERVICE_STATUS_FAIL = 3;
    private static final String ASR_RESULT_TYPE_PARTIAL = "partial";
    private static final int ASR_CLOSE = 1000;
    public static final int ASR_SERVICE_ERROR = 2;
    public static final int ASR_NETWORK_ERROR = 1;
    public static final int ASR_AUTH_ERROR = 3;
    public static final int ASR_UNKNOWN_ERROR = 4;
    /**
     * 1280 bytes matches silenceBytes. With the 16 kHz, 16-bit mono PCM format that
     * initSpeechRequestParam sets, that is 640 samples, which is 640 / 16000 = 40 ms of audio, the
     * same as SILENCE_DATA_TIME.
     */
    public static final int SAMPLES_PER_FRAME = 1280;
    public static final int TRAN_SERVICE_ERROR = 2;
    public static final int TRAN_TIME_OUT_ERROR = 3;
    private static final int SILENCE_TRANSFER_PERIOD = 4000;    //连接链路发送静音包的时间间隔，防止云链路断开
    /**
     * startSynRecognizer starts the recognizer only while mAsrConnectCount is at most this value,
     * and counts up after each start. From 0 that allows five starts (counts 0 through 4) before a
     * reset by clearReConnectCount or by the 60 s start timeout.
     */
    private static final int RECONNECT_ASR_MAX = 4;
    /**
     * These two SDK init result codes are stored in isRequestToken. The first lets initAsrCloudNew
     * retry initToken up to REQUEST_TOKEN_RETRY_COUNT times. The second makes initAsrNew and
     * writeAudioBytes skip any further initToken call until destroy resets isRequestToken to -1.
     */
    private static final int REQUEST_TOKEN_FAIL = 400000;
    private static final int REQUEST_TOKEN_NUMBER = 400004;
    private static final int NETWORK_RESULT_COLD = 0;
    /**
     * These keys tag the tasks posted to AsrRecognizerHandler by destroyAsr, shutdownCloudAsr,
     * initAsrNew, stop and startRecognizer.
     */
    private static final int ASR_RECOGNIZER_DESTROY = 2;
    private static final int ASR_RECOGNIZER_INIT = 3;
    private static final int ASR_RECOGNIZER_STOP = 4;
    private static final int ASR_RECOGNIZER_START = 5;
    /**
     * retryCount is compared against this limit in initAsrCloudNew and is reset to 0 only when a
     * recognizer is destroyed.
     */
    private static final int REQUEST_TOKEN_RETRY_COUNT = 3;
    /**
     * ASR相关参数
     */
    private static final int ASR_RECONNECT_DURATION = 3 * 1000;
    public static final String AGI_NOTE = "agi-note";
    private static final String AGI_SOUND_RECORDER = "agi-soundrecorder";
    private static final String NOTEPAD_PACKAGE_NAME = "com.hihonor.notepad";
    private static final String SOUND_RECORDER_PACKAGE_NAME = "com.hihonor.soundrecorder";
    /**
     * 录音笔记类型打点
     */
    public static final String RECORDING_TYPE_NOTE = "note";
    public static final String RECORDING_TYPE_QUICK = "quick";
    public static final String FINAL_CODE = "1011151000024";
    private static final String TAG = "HnAIAgent";
    /**
     * initAsrCloudNew reports a no-network error only when more than this many milliseconds have
     * passed since the previous failed attempt.
     */
    private static final int MILLS_SECOND = 1000;
    /**
     * After this long without an SDK init callback, isInitTimeout lets initToken start a new init
     * even though requestInit is still false. The 60 s start timeout below likewise lets
     * startSynRecognizer retry and resets the connect count.
     */
    private static final int ASR_INIT_TIME_OUT = 10 * 1000;
    private static final int ASR_START_TIME_OUT = 60 * 1000;
    /**
     * These message types are produced by getMessageType from the result type string and are used
     * as msg.what by the callback handler created in initAsr.
     */
    private static final int MSG_ASR_PARTIAL_RESUTL = 1;
    private static final int MSG_ASR_FINAL_RESUTL = 2;
    private static final int MSG_TRANSLATE_ASR_PARTIAL_RESULT = 3;
    private static final int MSG_TRANSLATE_ASR_FINAL_RESULT = 4;
    private static final int MSG_TRANSLATE_AST_PARTIAL_RESULT = 5;
    private static final int MSG_TRANSLATE_AST_FINAL_RESULT = 6;
    private static final int MSG_RESULT_TYPE_LID = 7;
    //添加需要静音包，静音包命令
    private static final int MSG_ON_SILENCE_BYTE_GOT = 1001;
    /**
     * This field is static, so every agent instance shares it. It holds the last observed network
     * state, so init paths can tell a change from the previous state and report ASR_NETWORK_ERROR
     * then.
     */
    private static volatile boolean mIsConnetNetwork = true;
    /**
     * This field is static, so the last initAsr call on any instance decides the allow-save-data
     * flag that initSpeechRequestParam copies into the request.
     */
    private static boolean mJoinVoiceProgram = true;
    /**
     * LOCK is static, so recognizer init, start, stop and destroy tasks of all instances are
     * serialized against each other, not only those of one agent.
     */
    private static final Object LOCK = new Object();
    /**
     * This handler runs on the main looper. Silent keep-alive frames are written here (through
     * MSG_ON_SILENCE_BYTE_GOT), and the cycleWriteSilenceBytes chain and mReConnectAsrRunnable are
     * scheduled here too.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_ON_SILENCE_BYTE_GOT) {
                writeSilenceDataForLink();
            }
        }
    };
    /**
     * initAsr recreates this thread and handler on every call. shutdownAsr clears them, and while
     * the handler is null onAvailableResult drops every recognizer result.
     */
    private Handler mAsrCallBackHandler;
    private HandlerThread mAsrCallBackHandlerThread;
    private HnAsrListener mHnAsrListener = null;
    private boolean mIsRecording = false;
    private String mRecordingType = "";     //笔记录音，别的录音（语音助手）""
    private boolean mIsEditorFragment = false;
    private RequestComeType mComeType;//请求来源端
    private Context mContext;  //上下文
    private MyEventListener mMyEventListener;
    // 标记 Recognizer 开始和结束的一个 flag
    private volatile boolean requestInit = true;
    private volatile boolean requestStart = true;
    private volatile boolean mIsPauseRecogni = false; //判断识别是否暂停
    /**
     * mCode holds the last error code passed to MyEventListener.onError. writeAudioBytes checks it
     * to decide whether a stopped cloud recognizer is restarted (service or network error) or
     * whether the frame is just dropped.
     */
    private int mCode; //保存错误码
    private volatile int mResultCode; //设置查询错误码返回
    private String mBusinessId;//当前业务的唯一编码
    private long requestInitTime = 0;
    private long recognizerConnectedTime;
    private long recognizerStartTime = 0;
    /**
     * pause sets this and reStart reads and clears it to report, in whole seconds, how long
     * silence was sent instead of speech.
     */
    private Instant mSendEmptyStreamStartTime;
    /**
     * pauseTotTime counts silent audio actually written, 40 ms per frame, not wall-clock pause
     * time. resetPauseTotTime clears it, and setLanguage and updateCloudAsrRecognizer clear it
     * through that method when the language changes.
     */
    private long pauseTotTime = 0;//保存总暂停时长
    private long mInitErrorTime = 0;
    private int retryCount;
    /**
     * The request is built once by initSpeechRequestParam and then changed in place on each start
     * and update. destroyAsr leaves it set, so a later initSpeechRecognizer reuses it instead of
     * building a new one.
     */
    private volatile SpeechRecognizerRequest mSpeechRecognizeRequest;
    private volatile SpeechRecognizer mSpeechRecognizer;
    private final Runnable mReConnectAsrRunnable = () -> requestStart = true;
    private volatile int isRequestToken = -1;
    /**
     * Java zero-fills new arrays, so these bytes are one frame of 16-bit PCM silence. The same
     * array is written every time.
     */
    private final byte[] silenceBytes = new byte[1280];
    private boolean mIsHasPrivacy;                      //隐私政策弹框
    private boolean mIsPrivacyNeedUpdate;               //隐私政策更新
    private boolean mIsAsrTranslateSwitchOpen;          //asr翻译是否开启
    /**
     * ASR翻译相关
     */
    private volatile String mDestLanguage;              //目标语种
    private volatile String mSrcLanguage;               //原语种
    private boolean isOpenCts = false;                  //是否需要开启词纠错，云端ASR
    private boolean mIsOpenSmooth = true;               //是否开启smooth选项，云端ASR
    private boolean isContinuousLangDetect;
    private boolean mIsAsrSupport;
    /**
     * 云端ASR时使用：
     */
    private volatile int mAsrConnectCount;
    private String asrMode = "common";
    private String mAudioLink = "UPLINK_ONLY";//方向：近端（默认）、远端、双向
    private boolean isNearEnd = true;                   //近端，知道本地语种。远端，不知道对端语种
    @NonNull
    private volatile Language language = Language.CN;
    private volatile Language translateLanguage = null;
    private volatile boolean isInitOk = false;
    /**
     * asr使用标志
     */
    private volatile boolean isAsrUsed = false;//ASR业务使用标识
    /**
     * preProcessResult creates the translator lazily. releaseTranslator clears it on the callback
     * thread, so it is never cleared in the middle of a translation running there.
     */
    private HnAiTranslator translator = null;

    private HnAIAgent() {

    }

    /**
     * Each call returns a new agent separate from the shared one in getInstance. Static fields,
     * LOCK and the AsrRecognizerHandler singleton are still shared with every other instance.
     */
    public static HnAIAgent getHnAIAgentInstance() {
        return new HnAIAgent();
    }

    private static boolean isPartial(@NonNull SpeechRecognizerResult result) {
        return ASR_RESULT_TYPE_PARTIAL.equalsIgnoreCase(result.getResultType());
    }

    /**
     * Maps the result type string case-insensitively. For example "ASR_Final" gives
     * MSG_TRANSLATE_ASR_FINAL_RESULT (4) and "lid" gives MSG_RESULT_TYPE_LID (7). Any unknown or
     * null type is logged and treated as a plain final result (2), so the listener still receives
     * it.
     */
    private static int getMessageType(@NonNull SpeechRecognizerResult result) {
        LogUtils.logInfo(TAG, "getMessageType:" + result.getResultType());
        if (ASR_RESULT_TYPE_PARTIAL.equalsIgnoreCase(result.getResultType())) {
            return MSG_ASR_PARTIAL_RESUTL;
        } else if (ASR_RESULT_TYPE_FINAL.equalsIgnoreCase(result.getResultType())) {
            return MSG_ASR_FINAL_RESUTL;
        } else if ("asr_partial".equalsIgnoreCase(result.getResultType())) {
            return MSG_TRANSLATE_ASR_PARTIAL_RESULT;
        } else if ("asr_final".equalsIgnoreCase(result.getResultType())) {
            return MSG_TRANSLATE_ASR_FINAL_RESULT;
        } else if ("ast_partial".equalsIgnoreCase(result.getResultType())) {
            return MSG_TRANSLATE_AST_PARTIAL_RESULT;
        } else if ("ast_final".equalsIgnoreCase(result.getResultType())) {
            return MSG_TRANSLATE_AST_FINAL_RESULT;
        } else if ("lid".equalsIgnoreCase(result.getResultType())) {
            return MSG_RESULT_TYPE_LID;
        } else {
            LogUtils.logWarn(TAG, "getMessageType no messageType found!!" + result.getResultType());
            return MSG_ASR_FINAL_RESUTL;
        }
    }

    /**
     * The shared instance is created when the Holder class is first initialized, that is on the
     * first call here.
     */
    public static HnAIAgent getInstance() {
        return HnAIAgent.Holder.instance;
    }

    /**
     * Copies the correction, smoothing and language-detect flags first, because
     * initSpeechRequestParam and startSynRecognizer read them later. A cloud request goes through
     * initOnlyCloud. Any other request sets the mode, languages, near end and audio link before
     * the private initAsr. A multiple-link request uses "BIDIRECTIONAL", otherwise "UPLINK_ONLY".
     */
    public void initAsr(@NonNull Context context, @NonNull HnAsrRequest hnAsrRequest, HnAsrListener asrListener) {
        ContextUtils.setAppContext(context);
        setOpenCts(hnAsrRequest.isOpenCts());
        setOpenSmooth(hnAsrRequest.isOpenSmooth());
        this.isContinuousLangDetect = hnAsrRequest.isContinuousLangDetect();
        if (hnAsrRequest.isCloud()) {
            initOnlyCloud(context, hnAsrRequest, asrListener);
        } else {
            setAsrMode(hnAsrRequest.getAsrMode());
            setDeviceLanguage(LanguageHelper.getLanguage(hnAsrRequest.getSourceLanguage()),
                    LanguageHelper.getLanguage(hnAsrRequest.getTranslateLanguage()));
            setNearEnd(hnAsrRequest.isNearEnd());
            setAudioLink(
                    hnAsrRequest.isMultipleLink() ? "BIDIRECTIONAL" : "UPLINK_ONLY");
            // The non-cloud path passes true for privacy accepted and false for privacy update, so
            // the privacy check in initToken always passes here. It also passes false for voice
            // improvement, which turns off allowing saved data for this agent and every other.
            initAsr(context, false, hnAsrRequest.isSupportAsr(), hnAsrRequest.isAsrTranslateSwitchOpen(), true, false,
                    hnAsrRequest.isNeedStartRecognizer(), asrListener,hnAsrRequest.getBusinessId() ,hnAsrRequest.getRequestComeType());
        }
    }

    /**
     * For a single link the source and translate languages become Language values. For a multiple
     * link with both language strings non-empty, setCallTranslatorLanguage fills the string pair,
     * which makes isCallCloudTranslator true and switches the source language used at start to the
     * string form.
     */
    private void initOnlyCloud(Context context, HnAsrRequest hnAsrRequest, HnAsrListener asrListener) {
        if (!hnAsrRequest.isMultipleLink()) {
            setInitLanguage(LanguageHelper.getLanguage(hnAsrRequest.getSourceLanguage()),
                    LanguageHelper.getLanguage(hnAsrRequest.getTranslateLanguage()));
        }
        if (!TextUtils.isEmpty(hnAsrRequest.getSourceLanguage()) && !TextUtils.isEmpty(
                hnAsrRequest.getTranslateLanguage()) && hnAsrRequest.isMultipleLink()) {
            setNearEnd(hnAsrRequest.isNearEnd());
            setAsrMode("common");
            setCallTranslatorLanguage(hnAsrRequest.getSourceLanguage(), hnAsrRequest.getTranslateLanguage());
        }
        // No business id is passed here, so initSpeechRequestParam never sets a business id or
        // translate parameters on this path.
        initAsr(context, hnAsrRequest.isVoiceImprove(), hnAsrRequest.isSupportAsr(),
                hnAsrRequest.isAsrTranslateSwitchOpen(), hnAsrRequest.isHasPrivacy(),
                hnAsrRequest.isPrivacyNeedUpdate(), hnAsrRequest.isNeedStartRecognizer(), asrListener, null, hnAsrRequest.getRequestComeType());
    }

    private boolean setInitLanguage(Language asrL, Language ttsL) {
        if (asrL == null) {
            return false;
        }
        LogUtils.logInfo(TAG, "setInitLanguage : " + asrL + ", " + ttsL);
        language = asrL;
        translateLanguage = ttsL;
        return true;
    }

    public void setAsrMode(String asrMode) {
        this.asrMode = asrMode;
    }

    public void setRequestStart(boolean requestStart) {
        this.requestStart = requestStart;
    }

    public String getRecordingType() {
        return mRecordingType;
    }

    public void setRecordingType(String recordingType) {
        mRecordingType = recordingType;
    }

    public long getRecognizerConnectedTime() {
        return recognizerConnectedTime;
    }

    public boolean getIsEditorFragment() {
        return mIsEditorFragment;
    }

    public void setIsEditorFragment(boolean isEditorFragment) {
        mIsEditorFragment = isEditorFragment;
    }

    public Instant getSendEmptyStreamStartTime() {
        return mSendEmptyStreamStartTime;
    }

    public void setSendEmptyStreamStartTime(Instant mSendEmptyStreamStartTime) {
        this.mSendEmptyStreamStartTime = mSendEmptyStreamStartTime;
    }

    public void setIsRecording(boolean isRecording) {
        mIsRecording = isRecording;
    }

    public HnAsrListener getHnAsrListener() {
        return mHnAsrListener;
    }

    private boolean isConnect(Context context) {
        return AsrNetWorkUtils.isAllowConnectNetwork(context);
    }

    /**
     * onAsrStart can fire twice for one start: once when startSynRecognizer calls start, and again
     * when the recognizer reports "Connect Success". Partial and final text arrive on the
     * ThreadPoolManager thread, while the result-object callbacks arrive on the callback
     * HandlerThread.
     */
    public interface HnAsrListener {

        void onAsrInit(boolean result);

        void onAsrStart();

        void onAsrPartialResult(String words);

        void onAsrResult(String words);

        void onAsrStop();

        void onError(int errorCode);

        void onAsrPartialRecognizeResult(SpeechRecognizerResult result);

        void onAsrRecognizeResult(SpeechRecognizerResult result);

        default void onAsrLidResult(SpeechRecognizerResult partialRecognizeResult) {
        }
    }

    /**
     * The extra callbacks are delivered only when the registered listener is an instance of this
     * subtype. Otherwise each one is logged as a warning and dropped.
     */
    public interface HnAsrTransListener extends HnAsrListener {

        void onAtsPartialRecognizeResult(SpeechRecognizerResult result);

        void onAtsRecognizeResult(SpeechRecognizerResult result);

        void onRecognizerConnected();

        void onRecognizerUpdate();
    }

    /**
     * Runs the consumer when the value is non-null and the fallback otherwise. Every listener call
     * goes through this check, so a null listener, for example after destroyAsr, leads to a log
     * line instead of an exception.
     */
    private <T> void invokeSafety(T t, @NonNull Consumer<T> consumer, @NonNull Runnable r) {
        if (t != null) {
            consumer.accept(t);
        } else {
            r.run();
        }
    }

    private void onInit(boolean result) {
        invokeSafety(mHnAsrListener, l -> l.onAsrInit(result),
                () -> LogUtils.logError(TAG, "Asr Listener is null for onInit " + result));
    }

    private void onAsrStart() {
        invokeSafety(mHnAsrListener, HnAsrListener::onAsrStart,
                () -> LogUtils.logError(TAG, "Asr listener is null for onAsrStart"));
    }

    /**
     * The text callback is posted to ThreadPoolManager instead of running on the caller's thread,
     * so it may run after calls the caller makes later.
     */
    private void onPartialResult(String words) {
        ThreadPoolManager.INSTANCE.postRunnable(() -> {
            LogUtils.logInfo(TAG, "asr onResults...start");
            invokeSafety(mHnAsrListener, l -> l.onAsrPartialResult(words),
                    () -> LogUtils.logError(TAG, "Asr Listener is null for onResults"));
        });
    }

    private void onFinalResult(String words) {
        ThreadPoolManager.INSTANCE.postRunnable(
                () -> invokeSafety(mHnAsrListener, l -> l.onAsrResult(words),
                        () -> LogUtils.logError(TAG, "Asr Listener is null for onFinalResult")));
    }

    private void onErrorAsr(int result) {
        invokeSafety(mHnAsrListener, l -> l.onError(result),
                () -> LogUtils.logError(TAG, "Asr listener is null for onError : " + result));
    }

    private void onAsrStop() {
        invokeSafety(mHnAsrListener, HnAsrListener::onAsrStop,
                () -> LogUtils.logError(TAG, "Asr listener is null for onAsrStop : "));
    }

    private void onPartialRecognizeResult(SpeechRecognizerResult asrPartialResultForTranslate) {
        LogUtils.logInfo(TAG, "asr onPartialRecognizeResult...start");
        invokeSafety(mHnAsrListener, (HnAsrListener l) -> l.onAsrPartialRecognizeResult(asrPartialResultForTranslate),
                () -> LogUtils.logError(TAG, "Asr Listener is null for onPartialRecognizeResult"));
    }

    private void onFinalRecognizeResult(SpeechRecognizerResult asrFinalResult) {
        LogUtils.logInfo(TAG, "asr onFinalRecognizeResult...start");
        invokeSafety(mHnAsrListener, (HnAsrListener l) -> l.onAsrRecognizeResult(asrFinalResult),
                () -> LogUtils.logError(TAG, "Asr Listener is null for onResults."));
    }

    private void onAtsPartialRecognizeResult(SpeechRecognizerResult result) {
        if (mHnAsrListener instanceof HnAsrTransListener) {
            ((HnAsrTransListener) mHnAsrListener).onAtsPartialRecognizeResult(result);
        } else {
            LogUtils.logWarn(TAG, "onAtsPartial mHnAsrListener：" + mHnAsrListener);
        }
    }

    private void onAtsRecognizeResult(SpeechRecognizerResult result) {
        if (mHnAsrListener instanceof HnAsrTransListener) {
            ((HnAsrTransListener) mHnAsrListener).onAtsRecognizeResult(result);
        } else {
            LogUtils.logWarn(TAG, "onAtsFinal mHnAsrListener：" + mHnAsrListener);
        }
    }

    /**
     * 云侧ASR专用方法，接收连接回调
     */
    private void onRecognizerConnected() {
        // The connect time is recorded before the listener check, so it is updated even when the
        // listener cannot receive the callback.
        recognizerConnectedTime = System.currentTimeMillis();
        LogUtils.logInfo(TAG, "onRecognizerConnected：" + recognizerConnectedTime);
        if (mHnAsrListener instanceof HnAsrTransListener) {
            ((HnAsrTransListener) mHnAsrListener).onRecognizerConnected();
        } else {
            LogUtils.logWarn(TAG, "onRecognizerConnected mHnAsrListener：" + mHnAsrListener);
        }
    }

    /**
     * 云侧ASR专用方法，接收更新回调
     */
    private void onRecognizerUpdate() {
        if (mHnAsrListener instanceof HnAsrTransListener) {
            ((HnAsrTransListener) mHnAsrListener).onRecognizerUpdate();
        } else {
            LogUtils.logWarn(TAG, "onRecognizerUpdate mHnAsrListener：" + mHnAsrListener);
        }
    }

    /**
     * Before a new result is queued, any partial result still waiting in the queue is removed, so
     * the listener sees only the newest partial text. A pending plain partial is also dropped when
     * a final arrives. Pending translate partials (type 3) are never removed. A null handler drops
     * the result.
     */
    private void onAvailableResult(@NonNull SpeechRecognizerResult result) {
        Optional.ofNullable(mAsrCallBackHandler).ifPresent(handler -> {
            if (handler.hasMessages(MSG_ASR_PARTIAL_RESUTL)) {
                LogUtils.logInfo(TAG, "Remove pending partial result.");
                handler.removeMessages(MSG_ASR_PARTIAL_RESUTL);
            }
            Message.obtain(handler, getMessageType(result), result).sendToTarget();
        });
    }

    private void onAsrLidResult(SpeechRecognizerResult result) {
        LogUtils.logInfo(TAG, "onAsrLidResult:" + (result != null ? result.getText() : null));
        if (mHnAsrListener != null) {
            mHnAsrListener.onAsrLidResult(result);
        } else {
            LogUtils.logWarn(TAG, "onAsrLidResult mHnAsrListener：" + mHnAsrListener);
        }
    }

    /**
     * Stores the request settings, makes sure the shared recognizer thread is alive and then
     * starts local or cloud init. Last, it replaces the callback thread. destroyAsr clears
     * mHnAsrListener at once, so the listener must be assigned after the thread check that may
     * call destroyAsr.
     */
    private void initAsr(Context context, boolean isVoiceImprove, boolean isSupportAsr,
                         boolean isAsrTranslateSwitchOpen, boolean isHasPrivacy, boolean isPrivacyNeedUpdate,
                         boolean needStartRecognizer, HnAsrListener asrListener, String businessId,
                         RequestComeType comeType) {
        LogUtils.logInfo(TAG,
                "initAsr start note type:" + mRecordingType + ",comeType:" + comeType + ",isOpenSmooth:"
                        + mIsOpenSmooth);
        if (context == null) {
            LogUtils.logError(TAG, "initAsr context is null.");
            return;
        }
        mBusinessId = businessId;
        mComeType = comeType;
        mIsHasPrivacy = isHasPrivacy;
        mIsPrivacyNeedUpdate = isPrivacyNeedUpdate;
        mIsAsrSupport = isSupportAsr;
        mIsAsrTranslateSwitchOpen = isAsrTranslateSwitchOpen;
        if (isSupportAsr) {
            AsrRecognizerHandler recognizerHandler = AsrRecognizerHandler.SingletonHolder.INSTANCE;
            boolean hasHandlerThread;
            // The thread is checked once briefly and again inside the second block, so two callers
            // cannot both create a thread. HandlerThread.getLooper waits until the new thread's
            // looper is ready, and returns null only if the thread is not alive.
            synchronized (recognizerHandler) {
                Thread handlerThread = recognizerHandler.mHandlerThread;
                hasHandlerThread = handlerThread != null && handlerThread.isAlive();
            }
            if (!hasHandlerThread) {
                // 识别任务线程不存在或已退出时重新创建
                synchronized (recognizerHandler) {
                    Thread handlerThread = recognizerHandler.mHandlerThread;
                    if (handlerThread == null || !handlerThread.isAlive()) {
                        recognizerHandler.mHandlerThread = new HandlerThread("AsrRecognizerHandler");
                        recognizerHandler.mHandlerThread.start();
                        if (recognizerHandler.mHandler == null) {
                            Log.w("AsrRecognizerHandler", "asr mHandler == null");
                            Looper looper = recognizerHandler.mHandlerThread.getLooper();
                            if (looper == null) {
                                Log.e("AsrRecognizerHandler", "asr new handler thread looper is null");
                            } else {
                                recognizerHandler.mHandler = new RecognizerMessageHandler(looper);
                                Log.i("AsrRecognizerHandler", "asr init handler thread success");
                            }
                        } else {
                            Log.i("AsrRecognizerHandler", "asr mHandler != null");
                            Log.i("AsrRecognizerHandler", "asr init handler thread success");
                        }
                    } else {
                        Log.i("AsrRecognizerHandler", "asr init handler thread success");
                    }
                }
                // Only after a new thread has been created, queued tasks are cleared and a destroy
                // of any old recognizer is posted, so the init posted next finds mSpeechRecognizer
                // null and builds a fresh one.
                recognizerHandler.removeAllTasks();
                destroyAsr();
            }
        }
        // The context is kept even when ASR is not supported, so canStartAsr and getBusinessTag
        // still have it, but no listener or callback thread is set up on that path.
        mContext = context;
        if (!isSupportAsr) {
            LogUtils.logError(TAG, "initAsr not support asr return.");
            return;
        }
        mHnAsrListener = asrListener;
        mJoinVoiceProgram = isVoiceImprove;
        if (!isCloud()) {
            initAsrNew(context, needStartRecognizer, isHasPrivacy, isPrivacyNeedUpdate);
        } else {
            initAsrCloudNew(context, businessId, needStartRecognizer, isHasPrivacy, isPrivacyNeedUpdate);
        }
        // quitSafely lets messages that are already due on the old thread run before its looper
        // stops. Results are sent to the new handler once it is assigned.
        if (mAsrCallBackHandlerThread != null) {
            mAsrCallBackHandlerThread.quitSafely();
        }
        mAsrCallBackHandlerThread = new HandlerThread("HnAsrCallBackHandlerThread");
        mAsrCallBackHandlerThread.start();
        mAsrCallBackHandler = new Handler(mAsrCallBackHandlerThread.getLooper()) {
            @Override
            public void handleMessage(@NonNull Message msg) {
                super.handleMessage(msg);
                int msgType = msg.what;
                if (msgType == MSG_ASR_PARTIAL_RESUTL || msgType == MSG_TRANSLATE_ASR_PARTIAL_RESULT) {
                    if (msg.obj instanceof SpeechRecognizerResult) {
                        final SpeechRecognizerResult result = (SpeechRecognizerResult) msg.obj;
                        // onPartialResult runs on the ThreadPoolManager handler thread while
                        // onPartialRecognizeResult runs here, so no order is kept between the two
                        // callbacks.
                        onPartialResult(result.getText());
                        onPartialRecognizeResult(result);
                    }
                } else if (msgType == MSG_ASR_FINAL_RESUTL || msgType == MSG_TRANSLATE_ASR_FINAL_RESULT) {
                    if (msg.obj instanceof SpeechRecognizerResult) {
                        final SpeechRecognizerResult result = (SpeechRecognizerResult) msg.obj;
                        // When translation is on and the call-translator languages are set, the
                        // result is wrapped with a new uuid. The listener first receives the
                        // wrapper as a final result. Then the same wrapper's text is replaced with
                        // the translation and it is sent again as a translation final. The return
                        // skips the plain text callback. Otherwise the text is translated in
                        // place, so both final callbacks below see the translated text.
                        if (isAsrTranslateSwitchOpen) {
                            if (isCallCloudTranslator()) {
                                LogUtils.logInfo(TAG,
                                        "isCallCloudTranslator:" + String.valueOf(translator));
                                final SpeechRecognizerResultWrapper speechRecognizerResultWrapper = new SpeechRecognizerResultWrapper(
                                        result);
                                speechRecognizerResultWrapper.setResultUuid(CommonUtils.getUuid());
                                //带uuid的Final
                                onFinalRecognizeResult(speechRecognizerResultWrapper);
                                //ASR翻译推送Final
                                preProcessResult(speechRecognizerResultWrapper);
                                onAtsRecognizeResult(speechRecognizerResultWrapper);
                                return;
                            } else {
                                preProcessResult(result);
                            }
                        }
                        onFinalResult(result.getText());
                        onFinalRecognizeResult(result);
                    }
                } else if (msgType == MSG_TRANSLATE_AST_PARTIAL_RESULT) {
                    if (msg.obj instanceof SpeechRecognizerResult) {
                        final SpeechRecognizerResult result = (SpeechRecognizerResult) msg.obj;
                        onAtsPartialRecognizeResult(result);
                    }
                } else if (msgType == MSG_TRANSLATE_AST_FINAL_RESULT) {
                    if (msg.obj instanceof SpeechRecognizerResult) {
                        final SpeechRecognizerResult result = (SpeechRecognizerResult) msg.obj;
                        onAtsRecognizeResult(result);
                    }
                } else if (msgType == MSG_RESULT_TYPE_LID) {
                    if (msg.obj instanceof SpeechRecognizerResult) {
                        final SpeechRecognizerResult result = (SpeechRecognizerResult) msg.obj;
                        onAsrLidResult(result);
                    }
                }
            }
        };
    }

    /**
     * The init task does nothing if a recognizer already exists. Locally it always requests init.
     * In cloud mode, a network state that differs from the stored one records no network and
     * reports ASR_NETWORK_ERROR. With a connection it requests init unless the SDK earlier
     * returned REQUEST_TOKEN_NUMBER.
     */
    private void initAsrNew(Context context, boolean needStartRecognizer, boolean isHasPrivacy,
                            boolean isPrivacyNeedUpdate) {
        LogUtils.logInfo(TAG, "initAsrNew called");
        AsrRecognizerHandler.SingletonHolder.INSTANCE.postTask(ASR_RECOGNIZER_INIT, () -> {
            synchronized (LOCK) {
                LogUtils.logInfo(TAG, "initAsrNew run," + mSpeechRecognizer);
                if (mSpeechRecognizer == null) {
                    if (!isCloud()) {
                        initToken(mContext, mBusinessId, needStartRecognizer, isHasPrivacy, isPrivacyNeedUpdate);
                    } else {
                        if (mIsConnetNetwork != isConnect(context)) {
                            LogUtils.logWarn(TAG, "initAsrNew toast: no network");
                            mIsConnetNetwork = false;
                            onErrorAsr(ASR_NETWORK_ERROR);
                        } else if (isConnect(context)) {
                            mIsConnetNetwork = true;
                            LogUtils.logWarn(TAG, "initAsrNew isConnect initToken isRequestToken:" + isRequestToken);
                            if (isRequestToken != REQUEST_TOKEN_NUMBER) {
                                initToken(mContext, mBusinessId, needStartRecognizer, isHasPrivacy, isPrivacyNeedUpdate);
                            }
                        } else {
                            LogUtils.logWarn(TAG, "initAsrNew isConnect else");
                        }
                    }
                }
            }
        });
    }

    /**
     * With a network, a stored REQUEST_TOKEN_FAIL is retried by calling initToken directly on the
     * caller's thread, with start forced on, and initAsrNew is skipped. Without a network, errors
     * are throttled. With calls at t=0, 500 and 1700 ms, the first reports (mInitErrorTime starts
     * at 0), the second does not (500 ms), and the third does (1200 ms).
     */
    private void initAsrCloudNew(Context context, String businessId, boolean needStartRecognizer, boolean isHasPrivacy,
                                 boolean isPrivacyNeedUpdate) {
        if (isConnect(context)) {
            mIsConnetNetwork = true;
            if (isRequestToken == REQUEST_TOKEN_FAIL && retryCount < REQUEST_TOKEN_RETRY_COUNT) {
                LogUtils.logWarn(TAG, "writeAudioBytes request token fail to retry");
                retryCount++;
                initToken(mContext, businessId, true, mIsHasPrivacy, mIsPrivacyNeedUpdate);
                return;
            }
            initAsrNew(context, needStartRecognizer, isHasPrivacy, isPrivacyNeedUpdate);
            LogUtils.logWarn(TAG, "initAsr end");
        } else {
            mIsConnetNetwork = false;
            LogUtils.logWarn(TAG, "initAsr toast: no network time: " + (System.currentTimeMillis() - mInitErrorTime));
            if (System.currentTimeMillis() - mInitErrorTime > MILLS_SECOND) {
                onErrorAsr(ASR_NETWORK_ERROR);
            }
            mInitErrorTime = System.currentTimeMillis();
        }
    }

    public boolean isAsrRunning() {
        return mSpeechRecognizer != null && mSpeechRecognizer.isRunning();
    }

    /**
     * 开启ASR
     * <p>
     * 如果当前识别已停止，应委托给startRecognizer重启识别器
     */
    public void start() {
        LogUtils.logInfo(TAG,
                "requestStart: " + requestStart + " mIsPauseRecogni:" + mIsPauseRecogni + " isRequestToken:"
                        + isRequestToken);
        isAsrUsed = true;
        if (requestStart) {
            clearReConnectCount();
        }
        startRecognizer();
    }

    /**
     * Clearing is posted to the callback thread, where preProcessResult usually runs, so a
     * translation in progress finishes first. If the handler is null the translator is kept.
     */
    private void releaseTranslator() {
        Optional.ofNullable(mAsrCallBackHandler).ifPresent(handler -> {
            handler.post(() -> {
                if (translator != null) {
                    translator = null;
                }
            });
        });
    }

    /**
     * Recognizer teardown is queued, but the listener is cleared and the pause flag reset at once.
     * Callbacks that arrive after this call only log. The request object, language fields and
     * callback thread are left unchanged.
     */
    public void destroyAsr() {
        LogUtils.logWarn(TAG, "destroyAsr start");
        AsrRecognizerHandler.SingletonHolder.INSTANCE.postTask(ASR_RECOGNIZER_DESTROY, () -> {
            synchronized (LOCK) {
                if (mSpeechRecognizer != null) {
                    LogUtils.logInfo(TAG, "try to destroy asr");
                    isInitOk = false;
                    isRequestToken = -1;
                    retryCount = 0;
                    mSpeechRecognizer.stop();
                    mSpeechRecognizer.close();
                    mSpeechRecognizer = null;
                    clearReConnectCount();
                    releaseTranslator();
                }
            }
            LogUtils.logWarn(TAG, "destroyAsr end");
        });
        mHnAsrListener = null;
        //重置状态
        mIsPauseRecogni = false;
    }

    /**
     * 云端service停止
     */
    private void shutdownCloudAsr() {
        LogUtils.logWarn(TAG, "shutdownCloudAsr start");
        AsrRecognizerHandler.SingletonHolder.INSTANCE.postTask(ASR_RECOGNIZER_DESTROY, () -> {
            synchronized (LOCK) {
                if (mSpeechRecognizer != null) {
                    LogUtils.logInfo(TAG, "try to destroy cloud asr");
                    isInitOk = false;
                    isRequestToken = -1;
                    retryCount = 0;
                    mSpeechRecognizer.stop();
                    mSpeechRecognizer.close();
                    mSpeechRecognizer = null;
                    clearReConnectCount();
                    releaseTranslator();
                }
            }
            LogUtils.logWarn(TAG, "shutdownCloudAsr end");
        });
        mIsPauseRecogni = false;
    }

    /**
     * Forces COME_TYPE_CLOUD with no business id, so the cloud branch of the private initAsr is
     * taken.
     */
    public void initCloudAsr(Context context, HnAiCloudRequest hnAiCloudRequest, HnAsrListener asrListener) {
        initAsr(context, hnAiCloudRequest.isVoiceImprove(), hnAiCloudRequest.isSupportAsr(),
                hnAiCloudRequest.isAsrTranslateSwitchOpen(), hnAiCloudRequest.isHasPrivacy(),
                hnAiCloudRequest.isPrivacyNeedUpdate(), hnAiCloudRequest.isNeedStart(),
                asrListener, null, RequestComeType.COME_TYPE_CLOUD);
    }

    /**
     * Only COME_TYPE_CLOUD counts here. COME_TYPE_END_CLOUD_AUTO shares the audio format and start
     * bundle of cloud requests, but follows local rules in the network checks, the stop check and
     * the silence writes.
     */
    public boolean isCloud() {
        return mComeType == RequestComeType.COME_TYPE_CLOUD;
    }

    /**
     * Local recognition needs no network. Cloud recognition needs AsrNetWorkUtils to allow a
     * connection with the stored context.
     */
    public boolean canStartAsr() {
        if (!isCloud()) {
            return true;
        }
        return isConnect(mContext);
    }

    private void startRecognizer() {
        AsrRecognizerHandler.SingletonHolder.INSTANCE.postTask(ASR_RECOGNIZER_START, () -> {
            synchronized (LOCK) {
                startSynRecognizer();
            }
        });
    }

    /**
     * Init is refused unless privacy is accepted and needs no update. A new SDK init starts only
     * when none is pending or the previous one passed 10 s. In local mode the callback builds the
     * recognizer whatever the result code. In cloud mode code 0 builds it, and REQUEST_TOKEN_FAIL
     * is only recorded. REQUEST_TOKEN_NUMBER is recorded and reported, then falls through into
     * default, so onInit(false) runs and failures are reported again.
     */
    private void initToken(Context context, String businessId, boolean needStartRecognizer, boolean isHasPrivacy,
                           boolean isPrivacyNeedUpdate) {
        LogUtils.logWarn(TAG, "requestInit: " + requestInit);
        if (!isHasPrivacy || isPrivacyNeedUpdate) {
            LogUtils.logError(TAG, "initToken not accept privacy return.");
            return;
        }
        if (requestInit || isInitTimeout()) {
            LogUtils.logWarn(TAG, "initToken start");
            requestInit = false;
            requestInitTime = SystemClock.elapsedRealtime();
            VoiceKit.getInstance().init(context.getApplicationContext(), null, new SdkInitCallBack() {
                @Override
                public void result(int resultCode, String reason) {
                    LogUtils.logWarn(TAG, "initToken resultCode: " + resultCode);
                    requestInit = true;
                    if (!isCloud()) {
                        initSpeechRecognizer(needStartRecognizer, businessId);
                        return;
                    }
                    switch (resultCode) {
                        case 0:
                            initSpeechRecognizer(needStartRecognizer, businessId);
                            break;
                        case REQUEST_TOKEN_FAIL:
                            isRequestToken = REQUEST_TOKEN_FAIL;
                            break;
                        case REQUEST_TOKEN_NUMBER:
                            isRequestToken = REQUEST_TOKEN_NUMBER;
                            NoteReporterUtils.reportErrorType(mContext, resultCode, 3, "audio");
                            NoteReporterUtils.reportAsrFailure(mContext, resultCode);
                        default:
                            ThreadPoolManager.INSTANCE.postRunnable(() -> {
                                isInitOk = false;
                                onInit(false);
                            });
                            NoteReporterUtils.reportErrorReason(mContext, resultCode);
                            NoteReporterUtils.reportErrorType(mContext, resultCode, 3, "audio");
                            NoteReporterUtils.reportAsrFailure(mContext, resultCode);
                    }
                }
            });
        }
    }

    /**
     * The call needs both the recognizer and the request to exist. "REC2TRANS" and "SWITCHLANG"
     * switch the mode to translate and store the new languages. "TRANS2REC" switches back to
     * common. The stored request is then changed and sent with update. startSynRecognizer resets
     * the update type to an empty string on the next start.
     */
    public void updateAsrRecognizer(String updateType, String localLanguage, String remoteLanguage,
                                    boolean isContinuousLangDetect) {
        if (mSpeechRecognizer == null || mSpeechRecognizeRequest == null) {
            LogUtils.logWarn(TAG, "updateAsrRecognizer, mSpeechRecognizer is null, may be not init");
            return;
        }
        LogUtils.logInfo(TAG, "updateAsrRecognizer:" + updateType + "," + localLanguage + "," + remoteLanguage);

        if ("REC2TRANS".equals(updateType) || "SWITCHLANG".equals(
                updateType)) {
            setAsrMode("translate");
            setDeviceLanguage(LanguageHelper.getLanguage(localLanguage), LanguageHelper.getLanguage(remoteLanguage));
        } else if ("TRANS2REC".equals(updateType)) {
            setAsrMode("common");
        }
        this.isContinuousLangDetect = isContinuousLangDetect;
        mSpeechRecognizeRequest.setUpdateType(updateType);
        mSpeechRecognizeRequest.setLocalLanguage(localLanguage);
        mSpeechRecognizeRequest.setRemoteLanguage(remoteLanguage);
        mSpeechRecognizeRequest.setTranslateMode(0);
        mSpeechRecognizeRequest.setContinuousLangDetect(isContinuousLangDetect);
        LogUtils.logInfo(TAG,
                "updateAsrRecognizer，mSpeechRecognizeRequest info:" + JsonUtils.toJsonString(mSpeechRecognizeRequest));
        mSpeechRecognizer.update(mSpeechRecognizeRequest);
    }

    /**
     * After queuing the destroy, the shared recognizer thread and this agent's callback thread are
     * stopped and cleared. A later initAsr finds the recognizer thread missing and creates it
     * again. Until then onAvailableResult drops results because the callback handler is null.
     */
    public void shutdownAsr() {
        LogUtils.logWarn(TAG, "shutdownAsr");
        destroyAsr();
        AsrRecognizerHandler recognizerHandler = AsrRecognizerHandler.SingletonHolder.INSTANCE;
        synchronized (recognizerHandler) {
            recognizerHandler.removeAllTasks();
            synchronized (recognizerHandler) {
                HandlerThread handlerThread = recognizerHandler.mHandlerThread;
                if (handlerThread == null) {
                    Log.e("AsrRecognizerHandler", "asr quit thread handlerThread is null");
                } else {
                    if (handlerThread.getLooper() != null) {
                        recognizerHandler.mHandlerThread.getLooper().quitSafely();
                    }
                    recognizerHandler.mHandlerThread.quitSafely();
                    Log.i("AsrRecognizerHandler", "asr quit thread success");
                }
            }
            recognizerHandler.mHandler = null;
            recognizerHandler.mHandlerThread = null;
            Log.i("AsrRecognizerHandler", "asr destroy success");
        }
        if (mAsrCallBackHandlerThread != null) {
            mAsrCallBackHandlerThread.quitSafely();
            mAsrCallBackHandlerThread = null;
        }
        mAsrCallBackHandler = null;
    }

    /**
     * Cloud and end-cloud-auto requests get 16 kHz, 16-bit, mono raw PCM, which sets the size of
     * frames written. Business id and translate settings are applied only for end-side or auto
     * requests with a non-empty id. In translate mode an AUTO local language is sent as an empty
     * string, and the remote language is set only when one is known.
     */
    private void initSpeechRequestParam(String businessId) {
        mSpeechRecognizeRequest = new SpeechRecognizerRequest();
        if (isCloud() || mComeType == RequestComeType.COME_TYPE_END_CLOUD_AUTO) {
            final SpeechRecognizerRequest.AudioFormatBean audioFormatBean = new SpeechRecognizerRequest.AudioFormatBean();
            audioFormatBean.setBitRate(16);
            audioFormatBean.setChannel(1);
            audioFormatBean.setCompress("raw");
            audioFormatBean.setSampleRate(16000);
            audioFormatBean.setFormat("pcm");
            mSpeechRecognizeRequest.setAudioFormat(audioFormatBean);
            mSpeechRecognizeRequest.setLanguage(language.toString());
            mSpeechRecognizeRequest.setAllowSaveData(mJoinVoiceProgram);
            mSpeechRecognizeRequest.setOpenCts(isOpenCts);

            mSpeechRecognizeRequest.setOpenParagraph(true);
            mSpeechRecognizeRequest.setOpenSmooth(mIsOpenSmooth);
            mSpeechRecognizeRequest.setOpenWordOffset(true);
            mSpeechRecognizeRequest.setReqType("startAsr");
        }

        if ((mComeType == RequestComeType.COME_TYPE_END_SIDE || mComeType
                == RequestComeType.COME_TYPE_END_CLOUD_AUTO) && !TextUtils.isEmpty(businessId)) {
            mSpeechRecognizeRequest.setBusinessId(businessId);
            if ("translate".equals(asrMode)) {
                LogUtils.logInfo(TAG, "initSpeechRequestParam:" + language + "," + translateLanguage);
                String localLanguage =
                        TextUtils.equals(Language.AUTO.toString(), language.toString()) ? "" : language.toString();
                mSpeechRecognizeRequest.setLocalLanguage(localLanguage);
                if (translateLanguage != null) {
                    mSpeechRecognizeRequest.setRemoteLanguage(translateLanguage.toString());
                }
                mSpeechRecognizeRequest.setTranslateMode(0);
                mSpeechRecognizeRequest.setAudioLink(mAudioLink);
                mSpeechRecognizeRequest.setNearEnd(isNearEnd);
            }
        }
        LogUtils.logInfo(TAG, "init request with openCts : " + isOpenCts + ", language : " + language);
    }


    /**
     * Creates the recognizer only if none exists, with execStrategy 3 for end-cloud-auto, 1 for
     * cloud and 0 otherwise, and the asr mode when it is non-empty. It builds the request only if
     * missing. The posted runnable calls start before onInit(true), but start only queues a task,
     * so the listener learns of init before the recognizer actually starts.
     */
    private void initSpeechRecognizer(boolean needStartRecognizer, String businessId) {
        if (mSpeechRecognizer == null) {
            Bundle bundle = new Bundle();
            if (mComeType == RequestComeType.COME_TYPE_END_CLOUD_AUTO) {
                bundle.putInt("execStrategy", 3);
            } else {
                bundle.putInt("execStrategy", isCloud() ? 1 : 0);
            }
            if (!TextUtils.isEmpty(asrMode)) {
                bundle.putString("asrMode", asrMode);
            }
            mSpeechRecognizer = VoiceKit.getInstance().createSpeechRecognizerMulti(bundle);
        }
        if (mSpeechRecognizeRequest == null) {
            initSpeechRequestParam(businessId);
        }
        ThreadPoolManager.INSTANCE.postRunnable(() -> {
            if (needStartRecognizer) {
                start();
            }
            onInit(true);
        });
    }

    /**
     * It continues only if requestStart is true, or the recognizer is stopped and the last start
     * is over 60 s old. For example, requestStart false and stopped 30 s after a start returns; at
     * 70 s the count resets and start continues. A pause always blocks. requestStart is cleared
     * before the request check, so a null request still uses up the flag.
     */
    private void startSynRecognizer() {
        if (mSpeechRecognizer == null) {
            LogUtils.logError(TAG, "recognizer is null, not start.");
            return;
        }

        if (isStartTimeout()) {
            mAsrConnectCount = 0;
        }

        if (!requestStart && (mSpeechRecognizer.isRunning() || !isStartTimeout())) {
            return;
        }

        if (mIsPauseRecogni) {
            return;
        }
        requestStart = false;
        if (mSpeechRecognizeRequest == null) {
            LogUtils.logError(TAG, "recognizer cannot start cause of null parameter.");
            return;
        }
        mSpeechRecognizeRequest.setLanguage(getSrcLanguage().toString());
        // Local recognition cannot take AUTO, so it starts with CN instead. Cloud recognition
        // keeps AUTO.
        if (!isCloud() && TextUtils.equals(Language.AUTO.toString(), getSrcLanguage().toString())) {
            mSpeechRecognizeRequest.setLanguage(Language.CN.toString());
        }
        mSpeechRecognizeRequest.setOpenCts(isOpenCts);
        if (!mSpeechRecognizer.isRunning() && mAsrConnectCount <= RECONNECT_ASR_MAX) {
            LogUtils.logWarn(TAG,
                    "recognizer start begin with openCts : " + isOpenCts + ", language : " + getSrcLanguage());
            recognizerStartTime = SystemClock.elapsedRealtime();
            // Each start gets a new listener object. MyEventListener compares itself with this
            // field, so errors from older starts, and cloud events from older starts, are ignored.
            mMyEventListener = new MyEventListener();
            final Bundle bundleResult = new Bundle();
            if (isCloud() || mComeType == RequestComeType.COME_TYPE_END_CLOUD_AUTO) {
                bundleResult.putInt("auto_type", 0);
                bundleResult.putString(BUNDLE_KEY_BUSINESS_TAG, getBusinessTag(mContext));
            }
            mSpeechRecognizeRequest.setUpdateType("");
            mSpeechRecognizeRequest.setContinuousLangDetect(isContinuousLangDetect);
            mSpeechRecognizer.start(mSpeechRecognizeRequest, bundleResult, mMyEventListener);
            onAsrStart();
            mAsrConnectCount++;
        }
    }

    /**
     * Used by start and by both teardown paths. It allows an immediate start, gives back the full
     * start count, and cancels a pending reconnect runnable.
     */
    private void clearReConnectCount() {
        requestStart = true;
        mAsrConnectCount = 0;
        mHandler.removeCallbacks(mReConnectAsrRunnable);
    }

    /**
     * Runs only once after each start because of isAsrUsed. Cloud recognition is stopped only if
     * it is running, while local recognition is stopped and closed whenever it exists.
     * mSpeechRecognizer is not set to null, unlike in destroyAsr. The pause flag is reset and the
     * translator released at once, before the queued stop runs.
     */
    public void stop() {
        LogUtils.logError(TAG, "stop start: " + mSpeechRecognizer);
        if (!isAsrUsed) {
            LogUtils.logError(TAG, "stop isAsrUsed false");
            return;
        }
        isAsrUsed = false;
        AsrRecognizerHandler.SingletonHolder.INSTANCE.postTask(ASR_RECOGNIZER_STOP, () -> {
            synchronized (LOCK) {
                if (mSpeechRecognizer != null && (!isCloud() || mSpeechRecognizer.isRunning())) {
                    mSpeechRecognizer.stop();
                    mSpeechRecognizer.close();
                    onAsrStop();
                }
            }
        });
        LogUtils.logError(TAG, "stop end");
        mIsPauseRecogni = false;
        releaseTranslator();
    }

    /**
     * 云端APP主动停止与Agent的链接
     */
    public void cancelSpeechRecognize() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.cancel();
        }
    }

    public void stopSpeechRecognize() {
        if (mSpeechRecognizer != null) {
            mSpeechRecognizer.stop();
        }
    }

    /**
     * 向Agent传送录音数据
     */
    public void writeAudioBytes(byte[] bytes) {
        if (mWriteAudioStartLogger.isIntervalElapsed()) {
            mWriteAudioStartLogger.logThrottled(TAG, "writeAudioBytes called:" + mBusinessId + "," + isAsrUsed + ","
                    + mIsAsrSupport + "," + mIsPauseRecogni + "," + (bytes == null ? -1 : bytes.length));
        }
        if (!isAsrUsed) {
            return;
        }
        if (!mIsAsrSupport) {
            return;
        }
        if (mIsPauseRecogni) {
            return;
        }
        if (bytes == null || bytes.length == 0) {
            return;
        }
        if (mSpeechRecognizer == null) {
            LogUtils.logWarn(TAG, "writeAudioBytes speechRecognizer is null");
            if (!isCloud()) {
                initToken(mContext, mBusinessId, true, mIsHasPrivacy, mIsPrivacyNeedUpdate);
            } else {
                if (isConnect(mContext)) {
                    mIsConnetNetwork = true;
                    LogUtils.logInfo(TAG, "writeAudioBytes isConnect initToken isRequestToken:" + isRequestToken);
                    if (isRequestToken != REQUEST_TOKEN_NUMBER) {
                        initToken(mContext, mBusinessId, true, mIsHasPrivacy, mIsPrivacyNeedUpdate);
                    }
                } else if (mIsConnetNetwork != isConnect(mContext)) {
                    LogUtils.logInfo(TAG, "writeAudioBytes toast: no network");
                    mIsConnetNetwork = false;
                    onErrorAsr(ASR_NETWORK_ERROR);
                }
            }
            return;
        }
        if (!mSpeechRecognizer.isRunning() && (mCode == ASR_SERVICE_ERROR || mCode == ASR_NETWORK_ERROR)
                && isCloud()) {
            LogUtils.logError(TAG, "speechRecognizer isRunning false. try to restart.");
            startRecognizer();
            return;
        }
        if (!mSpeechRecognizer.isRunning() && isCloud()) {
            LogUtils.logInfo(TAG, "not running. mCode is " + mCode);
            return;
        }
        mSpeechRecognizer.write(bytes);
        if (mWriteAudioEndLogger.isIntervalElapsed()) {
            mWriteAudioEndLogger.logThrottled(TAG,
                    "writeAudioBytes end:" + mBusinessId + "," + bytesToLogString(bytes));
        }

    }

    /**
     * 日志中最多输出前100个字节
     */
    private String bytesToLogString(byte[] bytes) {
        if (bytes.length == 0) {
            return "[]";
        }
        if (bytes.length <= 100) {
            return Arrays.toString(bytes);
        }
        StringBuilder builder = new StringBuilder();
        builder.append('[');
        for (int i = 0; i < 100; i++) {
            builder.append(bytes[i]);
            builder.append(", ");
        }
        return builder.append("]...").toString();
    }

    /**
     * Separate throttled loggers for the start and end of writeAudioBytes. They keep each frame
     * from writing a log line, since frames arrive every few tens of milliseconds.
     */
    private final TimeIntervalLogger mWriteAudioStartLogger = new TimeIntervalLogger();
    private final TimeIntervalLogger mWriteAudioEndLogger = new TimeIntervalLogger();

    /**
     * 暂停识别，期间定时写入静音包保持链路
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void pause() {
        LogUtils.logInfo(TAG, "pause recognize mIsPauseRecogni: " + mIsPauseRecogni);
        mIsPauseRecogni = true;
        mSendEmptyStreamStartTime = Instant.now();
        writeOneSecondSilenceForFinal();
        //打开定时写入音频
        cycleWriteSilenceBytes();
        LogUtils.logInfo(TAG, "pause recognize end");
    }

    /**
     * 25 frames of 40 ms push one second of silence straight away, on the caller's thread.
     */
    private void writeOneSecondSilenceForFinal() {
        for (int i = 0; i < ONE_SECOND_SILENCE_COUNT; i++) {    //发送一秒的静音，云侧才能解析ResultType为final的识别完成数据
            writeSilenceDataForLink();
        }
    }

    /**
     * 间隔40ms，写入数据，防止云侧主动断连服务
     */
    public void writeSilenceDataForLink() {
        if (mIsPauseRecogni) {
            if (mSpeechRecognizer != null && (mSpeechRecognizer.isRunning() || !isCloud())) {
                mSpeechRecognizer.write(silenceBytes);
                pauseTotTime = pauseTotTime + SILENCE_DATA_TIME;
            }
        }
    }

    /**
     * 定时写入音频，防止云侧主动断连服务
     */
    public void cycleWriteSilenceBytes() {
        if (mHandler == null) {
            return;
        }
        if (!isPauseRecognize()) {
            return;
        }
        LogUtils.logInfo(TAG, "cycleWriteSilenceBytes...start");
        // Every 4000 ms one 40 ms frame is queued to the main-thread handler. The chain
        // reschedules itself until isPauseRecognize() of this agent is false.
        mHandler.postDelayed(() -> {
            sendMessageForKeepLink();
            cycleWriteSilenceBytes();
        }, SILENCE_TRANSFER_PERIOD);
    }

    /**
     * 打开重新开启识别
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void reStart() {
        LogUtils.logInfo(TAG, "reStart recognize mIsPauseRecogni:" + mIsPauseRecogni);
        if (!mIsPauseRecogni) {
            LogUtils.logInfo(TAG, "mIsPauseRecogni false");
        } else {
            final Instant cutoffRecordingStartTime = Instant.now();
            if (mSendEmptyStreamStartTime != null) {
                final long totalSendEmptyStreamDuration = ChronoUnit.SECONDS.between(mSendEmptyStreamStartTime,
                        cutoffRecordingStartTime);
                mSendEmptyStreamStartTime = null;
                if (mContext == null) {
                    LogUtils.logWarn("NoteReporterUtils", "reportStopRecordingData error");
                } else {
                    NoteReporterUtils.reportHiEventByContext(mContext, 800,
                            String.format("{DURATION:%d, REASON:%d}", totalSendEmptyStreamDuration, 1));
                }
            }
        }
        requestStart = true;
        mIsPauseRecogni = false;
        start();
        LogUtils.logInfo(TAG, "reStart recognize end");
    }

    /**
     * recognizerStartTime starts at 0, so before the first start this measures from boot and is
     * true once the device has been up for over 60 s.
     */
    private boolean isStartTimeout() {
        return SystemClock.elapsedRealtime() - recognizerStartTime > ASR_START_TIME_OUT;
    }

    private boolean isInitTimeout() {
        return SystemClock.elapsedRealtime() - requestInitTime > ASR_INIT_TIME_OUT;
    }

    public boolean isPauseRecognize() {
        return this.mIsPauseRecogni;
    }

    public long getPauseTotTime() {
        return pauseTotTime;
    }

    /**
     * 重置总暂停时长
     */
    public void resetPauseTotTime() {
        pauseTotTime = 0;
    }

    /**
     * 发送40ms 静音包，持续写入数据，防止由于云侧等待超时判断断连
     */
    public void sendMessageForKeepLink() {
        if (mHandler == null) {
            return;
        }
        mHandler.sendEmptyMessage(MSG_ON_SILENCE_BYTE_GOT);
    }

    /**
     * Each instance belongs to one recognizer start. Its callbacks check that it is still the
     * current mMyEventListener before acting on the agent's state.
     */
    public class MyEventListener implements EventListener {

        /**
         * Close codes, stale listeners and errors during a pause are ignored. Otherwise
         * requestStart is set, the code is stored for writeAudioBytes, and a service error also
         * schedules the reconnect runnable and reports the numeric code from its JSON message
         * unless it is FINAL_CODE or "0". Any other error shuts down the recognizer, in every
         * mode, before the listener hears the code.
         */
        @Override
        public void onError(int code, String message) {
            if (code == ASR_CLOSE) {
                return;
            }
            if (this != mMyEventListener) {
                return;
            }

            if (mIsPauseRecogni) {
                return;
            }
            requestStart = true;
            LogUtils.logError(TAG,
                    "EventListener exception: " + mBusinessId + "," + code + " " + message);
            mCode = code;
            if (code == ASR_SERVICE_ERROR) {
                mHandler.postDelayed(mReConnectAsrRunnable, ASR_RECONNECT_DURATION);
            }
            if (code == ASR_SERVICE_ERROR) {
                try {
                    // A message that is not JSON, has no "code" key or has a non-numeric code is
                    // caught here. Reporting is then skipped, but the error is still passed to the
                    // listener below.
                    final JSONObject jsonObject = new JSONObject(message);
                    final Object resultCode = jsonObject.get("code");
                    if (!FINAL_CODE.equals(resultCode.toString()) && !"0".equals(resultCode.toString())) {
                        mResultCode = Integer.parseInt(String.valueOf(resultCode));
                        //错误日志上报
                        NoteReporterUtils.reportErrorType(mContext, mResultCode, 3, "audio");
                        NoteReporterUtils.reportAsrFailure(mContext, mResultCode);
                    }
                } catch (JSONException | NumberFormatException e) {
                    LogUtils.logError(TAG, "EventListener JSONException");
                }
            } else {
                //错误日志上报
                NoteReporterUtils.reportErrorType(mContext, code, 3, "audio");
                NoteReporterUtils.reportAsrFailure(mContext, code);
            }

            ThreadPoolManager.INSTANCE.postRunnable(() -> {
                LogUtils.logError(TAG, "asr onError...start, error.");
                if (code != ASR_SERVICE_ERROR) {
                    //云端关闭识别链路
                    shutdownCloudAsr();
                }
                onErrorAsr(code);
            });
            //埋点上报错误原因
            NoteReporterUtils.reportErrorReason(mContext, code);
        }

        /**
         * The stale-listener filter applies only in cloud mode, so local results from an older
         * start are still passed on. Typed results go to onAvailableResult. Untyped events are
         * status messages: they set requestStart, and "Connect Success" or "Update Success"
         * trigger the matching listener callbacks.
         */
        @Override
        public void onEvent(ExecuteResult result) {
            final SpeechRecognizerResult executeResult = (SpeechRecognizerResult) result;
            boolean isNonStandby = this != mMyEventListener && isCloud();
            if (isNonStandby) {
                LogUtils.logError(TAG, "new connect is created, result = " + executeResult);
                if (executeResult != null && executeResult.getResultType() != null) {
                    LogUtils.logError(TAG,
                            "new connect is created, result type = " + executeResult.getResultType());
                }
                return;
            }
            if (executeResult == null) {
                LogUtils.logWarn(TAG, "onEvent result is null");
                return;
            }
            LogUtils.logInfo(TAG, "onEventResult:" + mBusinessId + ","
                    + executeResult.getMessage() + "," + executeResult.getResultType()
                    + ","
                    + StringUtils.toLogString(executeResult.getText()) + ",isCloud:" + isCloud());
            if (executeResult.getResultType() != null) {
                LogUtils.logInfo(TAG, "EventListener call");
                onAvailableResult(executeResult);
            } else {
                LogUtils.logInfo(TAG, "requestStart true : ");
                requestStart = true;
                isInitOk = true;
                if ("Connect Success".equals(executeResult.getMessage())) {
                    LogUtils.logInfo(TAG, "onEvent Connect Success");
                    onAsrStart();
                    onRecognizerConnected();
                } else if ("Update Success".equals(executeResult.getMessage())) {
                    LogUtils.logInfo(TAG, "onEvent update success");
                    onRecognizerUpdate();
                }
            }
        }

        @Override
        public void onError(ErrorInfo info) {
            EventListener.super.onError(info);
        }
    }

    public static class Holder {
        public final static HnAIAgent instance = new HnAIAgent();

        private Holder() {
        }
    }

    /**
     * With near end true, ("zh", "en") gives source "zh" and destination "en". With far end the
     * two are swapped, so the source is the other side's language. Null input leaves both
     * unchanged.
     */
    public void setCallTranslatorLanguage(String sourceLanguage, String targetLanguage) {
        LogUtils.logInfo(TAG, "setCallTranslatorLanguage:" + sourceLanguage + "," + targetLanguage);
        if (sourceLanguage == null || targetLanguage == null) {
            LogUtils.logWarn(TAG, "setCallTranslatorLanguage asrL is null");
            return;
        }
        this.mSrcLanguage = isNearEnd ? sourceLanguage : targetLanguage;
        this.mDestLanguage = isNearEnd ? targetLanguage : sourceLanguage;
    }

    /**
     * A null context or any package other than the sound recorder gives AGI_NOTE.
     */
    public String getBusinessTag(Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "getBusinessTag error!! context is null");
            return AGI_NOTE;
        }
        if (SOUND_RECORDER_PACKAGE_NAME.equals(context.getPackageName())) {
            return AGI_SOUND_RECORDER;
        } else {
            return AGI_NOTE;
        }
    }

    /**
     * Unlike setLanguage, this stores the languages without stopping the recognizer or checking
     * ASR support. A null source language is refused and leaves both fields unchanged.
     */
    public boolean setDeviceLanguage(Language asrL, Language ttsL) {
        LogUtils.logInfo(TAG, "setDeviceLanguage:" + asrL + "," + ttsL);
        if (asrL == null) {
            LogUtils.logWarn(TAG, "setDeviceLanguage asrL is null");
            return false;
        }
        language = asrL;
        translateLanguage = ttsL;
        return true;
    }

    public Language getLanguage() {
        return language;
    }

    public Language getTranslateLanguage() {
        return translateLanguage;
    }

    /**
     * Returns a String in call-translator mode and a Language otherwise. Callers only use
     * toString, which works for both.
     */
    public Object getSrcLanguage() {
        if (isCallCloudTranslator()) {
            return this.mSrcLanguage;
        }
        return this.language;
    }

    public Object getDstTranslateLanguage() {
        if (isCallCloudTranslator()) {
            return this.mDestLanguage;
        }
        return this.translateLanguage;
    }

    /**
     * Without ASR support, any language other than CN is replaced by CN, and the translate
     * language stays unchanged. With support, changing from CN to EN_US stops recognition and
     * clears the pause time. Setting the same language only updates the translate language.
     */
    public boolean setLanguage(Language asrL, Language ttsL) {
        if (asrL == null) {
            return false;
        }
        LogUtils.logInfo(TAG, "setLanguage1 : " + asrL + ", " + ttsL);
        if (!mIsAsrSupport) {
            if (asrL != Language.CN) {
                language = Language.CN;
                return true;
            }
        }
        LogUtils.logInfo(TAG, "setLanguage : " + asrL + ", " + ttsL);
        if (language != asrL) {
            LogUtils.logInfo(TAG, "Asr language changed, stop asr.");
            language = asrL;
            stop();
            resetPauseTotTime();
        }
        translateLanguage = ttsL;
        return true;
    }

    public boolean getNoteRecording() {
        return mIsRecording && RECORDING_TYPE_NOTE.equals(mRecordingType);
    }

    public boolean getIsRecording() {
        return mIsRecording;
    }

    /**
     * Both strings must be non-empty. setCallTranslatorLanguage and updateCloudAsrRecognizer are
     * the only places that set them.
     */
    public boolean isCallCloudTranslator() {
        return !TextUtils.isEmpty(this.mSrcLanguage) && !TextUtils.isEmpty(this.mDestLanguage);
    }

    public boolean isAsrTranslateRunning() {
        return isAsrRunning() && mIsAsrTranslateSwitchOpen && translateLanguage != null;
    }

    /**
     * asr进行编辑引擎参数更新(切换语言或切换模式)
     *
     */
    public void updateCloudAsrRecognizer(String resL, String dstL) {
        LogUtils.logInfo(TAG, "updateCloudAsrRecognizer : " + resL + ", " + dstL);
        if (resL == null || dstL == null) {
            return;
        }
        String finalSrcLanguage = isNearEnd ? resL : dstL;
        if (!TextUtils.equals(finalSrcLanguage, mSrcLanguage)) {
            LogUtils.logInfo(TAG, "Asr language changed, stop asr.");
            mSrcLanguage = finalSrcLanguage;
            stop();
            resetPauseTotTime();
        }
        mDestLanguage = isNearEnd ? dstL : resL;
    }

    /**
     * Replaces the result text with its translation in place. It returns without change if either
     * language is missing. On timeout the text stays as recognized. On a server error the
     * translator is released so that a later call builds a new one. Both languages go through
     * correctForTrans first, so en-US is translated as en-GB.
     */
    public synchronized void preProcessResult(SpeechRecognizerResult speechRecognizerResult) {
        Object srcLanguage = getSrcLanguage();
        Object dstLanguage = getDstTranslateLanguage();
        if (srcLanguage == null || dstLanguage == null) {
            return;
        }
        if (translator == null) {
            final TextTranslation textTranslation = VoiceKit.getInstance().createTextTranslation(null);
            translator = new HnAiTranslator(textTranslation);
        }

        try {
            srcLanguage = correctForTrans(srcLanguage);
            dstLanguage = correctForTrans(dstLanguage);
            speechRecognizerResult.setText(
                    translator.translate(speechRecognizerResult.getText(), srcLanguage.toString(),
                            dstLanguage.toString()));
        } catch (TimeoutException e) {
            NoteReporterUtils.reportTranslateFailureByAgent(mContext, TRAN_TIME_OUT_ERROR);
            LogUtils.logError(TAG, "translate timeout error. do nothing.");
        } catch (HnAiTranslator.ServerException e) {
            releaseTranslator();
            NoteReporterUtils.reportTranslateFailureByAgent(mContext, TRAN_SERVICE_ERROR);
            LogUtils.logError(TAG, "translate error. do nothing.");
        }
    }

    /**
     * Handles both forms returned by the language getters. Language.EN_US becomes EN_GB and
     * "en-US" becomes "en-GB". Any other value is returned as it is.
     */
    private Object correctForTrans(Object language) {
        if (language instanceof Language && language == Language.EN_US) {
            return Language.EN_GB;
        }
        if (language instanceof String && TextUtils.equals((String) language, "en-US")) {
            return "en-GB";
        }
        return language;
    }

    private void setNearEnd(boolean isNearEnd) {
        this.isNearEnd = isNearEnd;
    }

    public String getAsrMode() {
        return asrMode;
    }

    public boolean isOpenCts() {
        return isOpenCts;
    }

    public void setOpenCts(boolean openCts) {
        isOpenCts = openCts;
    }

    private void setOpenSmooth(boolean openSmooth) {
        this.mIsOpenSmooth = openSmooth;
    }

    /**
     * 设置云侧链路上下行
     */
    private void setAudioLink(String script) {
        this.mAudioLink = script;
    }
}
