/*
 * Coordinates one recording session: speech recognition, translation, TTS playback of
 * translations, saved transcript files, voice marks and export to a note, all shown through an
 * IVoiceLayout. Audio bytes go to up to two HnAIAgent recognizers, a near-end self path and a
 * far-end second path. Their listeners turn each SpeechRecognizerResult into an AsrDataBean, and
 * showAsrResult sends it to the layout or caches it while display is paused. In translate mode a
 * final ASR result is queued or mapped by id, so the later translation result can be matched to
 * its bubble; the TTS audio length then fills in the translation's duration. The layout reads and
 * writes the transcript and speaker files through mVoiceLayoutCallback, and those files are
 * encrypted once a seed and IV are set. Every timestamp is measured against the shared
 * SaveAsrTimeUtils start time, so setRecordStartTime and setRecordStopTime must bracket each
 * recording stretch.
 */
package com.hihonor.hivoice.manager;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.webkit.ValueCallback;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.WorkerThread;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.aigc.entity.AiBlockData;
import com.hihonor.hivoice.aigc.manager.AISummaryManager;
import com.hihonor.hivoice.aigc.storage.FileDataSource;
import com.hihonor.hivoice.asr.HnAIAgent;
import com.hihonor.hivoice.asr.HnAiTtsAiAgent;
import com.hihonor.hivoice.asr.OnTtsChangeListener;
import com.hihonor.hivoice.asr.RequestComeType;
import com.hihonor.hivoice.asr.entity.AsrDataBean;
import com.hihonor.hivoice.asr.entity.HnAsrRequest;
import com.hihonor.hivoice.asr.entity.HnTtsRequest;
import com.hihonor.hivoice.asr.entity.JsAsrItem;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.SaveAsrBean;
import com.hihonor.hivoice.asr.entity.ShowRequestParams;
import com.hihonor.hivoice.asr.entity.SpeakerInfo;
import com.hihonor.hivoice.asr.entity.SpeechRecognizerResultWrapper;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.asr.entity.VoiceMarkEntity;
import com.hihonor.hivoice.asr.listener.SimpleHnAsrListener;
import com.hihonor.hivoice.asr.utils.AsrUtils;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.JsonUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrMapUtils;
import com.hihonor.hivoice.asr.utils.SaveAsrTimeUtils;
import com.hihonor.hivoice.asr.utils.ThreadPoolManager;
import com.hihonor.hivoice.encrypt.EncryptFactory;
import com.hihonor.hivoice.export.ExportHelper;
import com.hihonor.hivoice.export.entity.Content;
import com.hihonor.hivoice.export.entity.MaterialWithRel;
import com.hihonor.hivoice.export.entity.SharedMaterials;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.AsrStateChangeListener;
import com.hihonor.hivoice.manager.callback.AsrTranslateTtsListener;
import com.hihonor.hivoice.manager.callback.CommonMarkdownParserCallback;
import com.hihonor.hivoice.manager.callback.EventListener;
import com.hihonor.hivoice.manager.callback.SimpleAsrStateChangeListener;
import com.hihonor.hivoice.manager.callback.VoiceLayoutCallback;
import com.hihonor.hivoice.manager.callback.VoiceMarkChangeListener;
import com.hihonor.hivoice.manager.callback.VoiceMarkChangeObservable;
import com.hihonor.hivoice.manager.entity.AsrPageInfo;
import com.hihonor.hivoice.manager.entity.AsrRetTimeObject;
import com.hihonor.hivoice.manager.entity.TipsItem;
import com.hihonor.hivoice.manager.layout.IVoiceLayout;
import com.hihonor.hivoice.manager.storage.IVoiceDataStorage;
import com.hihonor.hivoice.manager.storage.VoiceDataFileStorage;
import com.hihonor.hivoice.offlineasr.OfflineRecognizerManager;
import com.hihonor.hivoice.offlineasr.entity.RequestInfo;
import com.hihonor.hivoice.offlineasr.task.RecognizeError;
import com.hihonor.hivoice.offlineasr.task.RecognizeEvent;
import com.hihonor.hivoice.player.AudioPlayerController;
import com.hihonor.hivoice.player.IAudioPlayer;
import com.hihonor.hivoice.thread.MainHandler;
import com.hihonor.hivoice.utils.CollectionUtils;
import com.hihonor.hivoice.utils.ContextUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.PackageUtils;
import com.hihonor.hivoice.utils.StringUtils;
import com.hihonor.hivoice.utils.UriProvider;
import com.hihonor.intelligent.asr.result.SpeechRecognizerResult;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 声音录制管理类
 */
public class VoiceManager {
    private static final String TAG = "VoiceManager";
    /**
     * Fallback TTS byte rate used when a final TTS chunk reports a non-positive rate.
     * Arithmetically it equals AUDIO_SAMPLE_RATE × AUDIO_BIT_RATE × AUDIO_CHANNEL / 8 = 24000 × 16
     * × 1 / 8.
     */
    private static final int DEFAULT_BYTES_SECOND = 48000;
    private static final int AUDIO_BIT_RATE = 16;
    private static final int AUDIO_CHANNEL = 1;
    private static final int AUDIO_CHANNEL_DOUBLE = 2;
    private static final int AUDIO_SAMPLE_RATE = 24000;

    /**
     * Notified at the end of onLoaded, after the layout has restored the saved transcript and the
     * translate switch has been synced to it.
     */
    public interface RenderViewCallBack {

        /**
         * 页面完成渲染结束
         */
        void renderSuccess();
    }

    /**
     * Fed by the partial-result handlers of both recognition paths with the unprocessed partial
     * text, and only while isRecording is true.
     */
    public interface SubtitleChangeListener {

        /**
         * 同声传译字幕变化监听
         *
         * @param text 字幕内容
         */
        void onSubtitleChange(String text);
    }

    /**
     * The callback set as "mine" in setAsrCallBack gets self-path results and the "friend" one
     * gets second-path results. Each bean is delivered after createRequestAsrParams has built it
     * and before it is shown in the layout.
     */
    public interface AsrCallBack {

        /**
         * 中间识别结果回调
         *
         * @param data ASR数据
         */
        void onAsrPartialResult(AsrDataBean data);

        /**
         * 最终识别结果回调
         *
         * @param data ASR数据
         */
        void onAsrResult(AsrDataBean data);
    }

    /**
     * Non-static inner class, so an instance needs an enclosing VoiceManager (voiceManager.new
     * SimpleAsrCallBack()). Its extra hooks run only because the listeners test instanceof
     * SimpleAsrCallBack: reviseAsrResultWithRiskDetect runs just before onAsrResult on self-path
     * finals and may edit the bean before it is shown, and onError receives the recognizer error
     * code from either path.
     */
    public class SimpleAsrCallBack implements AsrCallBack {

        @Override
        public void onAsrPartialResult(AsrDataBean data) {
        }

        @Override
        public void onAsrResult(AsrDataBean data) {
        }

        public void reviseAsrResultWithRiskDetect(AsrDataBean data) {
        }

        /**
         * 识别时发生异常
         *
         * @param errorCode 异常码
         */
        public void onError(int errorCode) {
        }
    }

    /**
     * Set together with mFriendAsrCallBack by setAsrCallBack. Either may be null, and every use
     * checks for that.
     */
    private AsrCallBack mMineAsrCallBack;
    private AsrCallBack mFriendAsrCallBack;

    private static final String LAN_CN = "zh";

    private static final int MILLS_PER_SECOND = 1000;

    /**
     * Age in milliseconds after which a translation still waiting for its TTS audio is shown
     * anyway, with duration 0; handlingTimeoutsResult uses it.
     */
    private static final long DEFAULT_PROCESS_TIME = 20 * MILLS_PER_SECOND;

    /**
     * Appended to the generic speaker label when a result has no speaker id. The Chinese-locale
     * variant has no space: the label followed by "1", against the label followed by " 1".
     */
    private static final String SPEAKER_NAME_POSTFIX_CN = "1";
    private static final String SPEAKER_NAME_POSTFIX = " 1";
    /**
     * Number of leading characters cut from a recognizer speaker id before its remainder is
     * appended to the speaker label in getOriginSpeakerName.
     */
    private static final int SPEAKER_STR_START_INDEX = 3;
    /**
     * Receives self-path TTS audio. dealTtsResult forwards to it for paired translations, and
     * translateTts gets it directly for unpaired ones and for the welcome translation.
     */
    private OnTtsChangeListener mAsrTranslateTtsListener;
    private OnTtsChangeListener mSecondAsrTranslateTtsListener;
    private SubtitleChangeListener mSubtitleChangeListener;
    private AsrLanguageDetectedListener mLanguageDetectedListener;
    /**
     * Milliseconds of display duration given to each character of locally built text.
     * createAsrBean and appendTtsContent multiply the text length by this.
     */
    private final int ONE_CHAR_TIME = 200;
    private IVoiceLayout mVoiceLayout;
    /**
     * Second-path (far-end) recognizer. It is null until initSecondHnAiAgent runs, and destroyAsr
     * and endSideCloudSwitchMethod set it back to null.
     */
    private HnAIAgent mHnAIAgentFriend;

    private HnAIAgent mHnAIAgentSelf;
    private Context mContext;
    private File mAudioFile;
    private File rootDir;
    private String mVoiceId;
    private String mCurrentTtsSentenceUuid;
    private String mCurrentTtsSentence;
    private IAudioPlayer mAudioPlayerController;
    private IVoiceDataStorage mDataStorage;
    /**
     * Maps a recognizer speaker id to its display name. changeSpeakerStr fills it on first sight
     * of an id, and renameSpeakers overwrites entries.
     */
    private final Map<String, String> mSpeakerChangedMap = new ConcurrentHashMap<>();
    /**
     * Encryption material from setEncryptParams. Transcript and speaker files are encrypted only
     * when both seed and workIv are non-null and non-empty.
     */
    private byte[] seed;
    private byte[] workIv;
    // asr服务是否已启动
    private boolean isRequested = false;
    /**
     * When true, every self-path partial and the final that closes it carry the same uuid, so the
     * layout grows one bubble instead of adding new ones. Results of the second path always get
     * the shared uuid.
     */
    private boolean mIsSpeakerMerge = true;
    /**
     * Set by setSpeakerName. Once true, createRequestAsrParams labels each result with MyName or
     * mFriendName and ignores speaker ids.
     */
    private boolean mUserSetSpeakerName = false;
    private String MyName = "";
    private String mFriendName = "";
    /**
     * True when no utterance is open on that path. The first partial after it is true fixes the
     * bubble's start time and uuid; a final or empty final sets it true again.
     */
    private volatile boolean mIsMyPartialEnd = true;
    private volatile boolean mIsFriendPartialEnd = true;
    /**
     * Uuid of the bubble currently being built on each path. It is created on the first partial of
     * an utterance and is also what onEmptyAsrFinalResult cancels.
     */
    private String mMyAsrUuid;
    private String mFriendAsrUuid;
    /**
     * Start seconds captured on the first partial of an utterance and repeated on every later
     * partial and on the final, so the bubble keeps its opening time.
     */
    private int mMyPartialStartTime;
    private int mFriendPartialStartTime;
    private int mMySecPartialStartTime;
    private int mFriendSecPartialStartTime;

    /**
     * While display is paused, only the newest partial is kept here; stopLayoutRecord promotes it
     * into the final cache.
     */
    private AsrDataBean mLastAsrPartialResultCacheForPause;

    /**
     * Guards the start/end mark pair. addAsrStartMark only acts when it is false and addAsrEndMark
     * only when it is true, so repeated calls do nothing.
     */
    private volatile boolean mIsAddSecMarkStart = false;
    private String mRecordSTartTag;
    /**
     * Read once in the constructor. When true, or when a result is a
     * SpeechRecognizerResultWrapper, ASR finals and their translations are matched by id through
     * the uuid maps; otherwise by arrival order through the queues.
     */
    private boolean mVoiceEngineSupportAsrToAstPair = false;
    /**
     * FIFO of self-path bubble uuids waiting for a translation. onAsrRecognizeResult offers a uuid
     * and onAtsRecognizeResult polls it, so the nth translation is paired with the nth
     * translatable final.
     */
    private ConcurrentLinkedDeque<String> mSelftranslateAsrQueue = new ConcurrentLinkedDeque<>();
    /**
     * Maps a result id (message or wrapper uuid) to the self-path bubble uuid. Each entry is
     * removed when its translation arrives.
     */
    private ConcurrentHashMap<String, String> mSelftranslateAsrUuidMap = new ConcurrentHashMap<>();
    private ConcurrentLinkedDeque<String> mSecondtranslateAsrQueue = new ConcurrentLinkedDeque<>();
    private ConcurrentHashMap<String, String> mSecondtranslateUuidMap = new ConcurrentHashMap<>();
    /**
     * Translations in translate mode that are waiting for their TTS audio, keyed by bubble uuid.
     * An entry leaves when its final TTS chunk arrives or when it is older than
     * DEFAULT_PROCESS_TIME.
     */
    private ConcurrentHashMap<String, AsrRetTimeObject> mAtsResultMap = new ConcurrentHashMap<>();
    /**
     * Running byte total of TTS audio per bubble uuid. It is summed chunk by chunk and converted
     * to a duration on the final chunk.
     */
    private ConcurrentHashMap<String, Integer> mTtsAudioLenMap = new ConcurrentHashMap<>();
    /**
     * TTS voice tone for each path. It is taken from the init requests and can be changed later
     * through updateAsrTranslateTtsToneValue.
     */
    private volatile int mAsrTranslateTtsToneValue;
    private volatile int mAsrTranslateTtsToneValueSecond;
    /**
     * Lets callers suppress the error toast that the self path's onError shows for cloud
     * recognition errors.
     */
    private volatile boolean mShowAsrErrorToast = true;
    private String MyBgColor;
    private String FriendColor;
    private boolean isRecording = false;
    /**
     * Time and text of the latest self partial and the latest second-path final. postMessageToJs
     * compares the two times to choose which text to re-emit.
     */
    private long mLastMyPartialTime;
    private long mLastFriendPartialTime;
    private String mLastMyPartialText;
    private String mLastFriendPartialText;

    /**
     * Wall-clock start of the secondary recording in milliseconds. 0 means unset, and
     * getStartSecTime then returns 0.
     */
    private long mRecordStartSecTime;
    /**
     * Final results collected while display is paused. showBatchAsrResult flushes them and
     * saveAsrData(callback) saves from them while still paused.
     */
    private final List<AsrDataBean> mAsrFinalResultCacheForPause = new LinkedList<>();
    private boolean isShowAsrPaused = false;

    private String mTextType; // 当前的录音提供类型

    private String mSummaryId; // 当前的做AI提要的id

    private String mMyAvatarUuid;

    private String mFriendAvatarUuid;

    private RenderViewCallBack mRenderViewCallBack;

    private Runnable mAsrConnectedListener;
    private Runnable mSecondAsrConnectedListener;
    private Runnable mSelfAsrRecognizerUpdateListener;
    private Runnable mSecondAsrRecognizerUpdateListener;
    /**
     * Defaults to a built config, so mInitConfig is non-null unless a caller replaces it; the
     * three-argument constructor ignores a null config.
     */
    private VoiceManagerInitConfig mInitConfig = new VoiceManagerInitConfig.Builder().build();
    /**
     * Created last in the constructor with this instance. It builds and saves beans from the pause
     * cache and saves interval temp json before export.
     */
    private final VoiceManagerHelper mVoiceManagerHelper;

    /**
     * Self-path TTS listener used in translate mode. It passes isSecond=false so the audio length
     * is tracked per bubble and the audio reaches mAsrTranslateTtsListener.
     */
    private AsrTranslateTtsListener mTtsListener = new AsrTranslateTtsListener() {
        @Override
        public void onTtsResult(String asrUuid, byte[] ttsData, boolean isFinal, int ttsDataLeng) {
            dealTtsResult(asrUuid, ttsData, isFinal, false, ttsDataLeng);
        }

        @Override
        public void onTtsResult(byte[] ttsData, boolean isEnd) {
        }
    };

    /**
     * Second-path counterpart of mTtsListener. It passes isSecond=true so audio reaches
     * mSecondAsrTranslateTtsListener.
     */
    private AsrTranslateTtsListener mSecondTtsListener = new AsrTranslateTtsListener() {
        @Override
        public void onTtsResult(String asrUuid, byte[] ttsData, boolean isFinal, int ttsDataLeng) {
            dealTtsResult(asrUuid, ttsData, isFinal, true, ttsDataLeng);
        }

        @Override
        public void onTtsResult(byte[] ttsData, boolean isEnd) {
        }
    };

    /**
     * Handles each TTS chunk of a paired translation. The length of every chunk is added to the
     * bubble's total, and the final chunk turns that total into a duration and releases the
     * waiting translation to the layout. The raw chunk goes to the path's external listener after
     * the layout update.
     */
    private void dealTtsResult(String asrUuid, byte[] data, boolean isFinal, boolean isSecond,
        int ttsDataLeng) {
        int length = 0;
        if (data != null) {
            length = data.length;
        }
        // Runs for every chunk, final included, so the last chunk's bytes are counted before
        // setVoiceLayoutResult reads the total. A null chunk counts as 0 bytes.
        setTtsAudioLength(asrUuid, length);
        if (isFinal) {
            LogUtils.logInfo(TAG, "tts result, asr uuid is: " + asrUuid
                + " , is second: " + isSecond + " , byte seconds :" + ttsDataLeng);
            // A non-positive rate is replaced before setVoiceLayoutResult divides by it, so that
            // division never sees zero. Both paths fall back to DEFAULT_BYTES_SECOND.
            if (ttsDataLeng <= 0) {
                ttsDataLeng = DEFAULT_BYTES_SECOND;
            }
            setVoiceLayoutResult(asrUuid, ttsDataLeng);
        }
        if (isSecond) {
            if (mSecondAsrTranslateTtsListener != null) {
                mSecondAsrTranslateTtsListener.onTtsResult(data, isFinal);
            }
        } else {
            if (mAsrTranslateTtsListener != null) {
                mAsrTranslateTtsListener.onTtsResult(data, isFinal);
            }
        }
    }

    /**
     * 累计每条asr对应的tts音频长度
     */
    private void setTtsAudioLength(String asrUuid, int length) {
        // For an absent key the first length is stored. Later chunks are added only for a
        // non-empty uuid, so for the empty uuid of unpaired TTS only the first chunk's length
        // stays.
        if (!mTtsAudioLenMap.containsKey(asrUuid)) {
            mTtsAudioLenMap.put(asrUuid, length);
        } else if (!TextUtils.isEmpty(asrUuid)) {
            Integer oldLength = mTtsAudioLenMap.get(asrUuid);
            mTtsAudioLenMap.put(asrUuid, oldLength != null ? length + oldLength : length);
        }
    }

    /**
     * 根据tts音频长度计算时长并更新翻译结果
     */
    private synchronized void setVoiceLayoutResult(String asrUuid, int bytesPerSecond) {
        Integer audioLength = mTtsAudioLenMap.get(asrUuid);
        // Bytes to milliseconds: 96000 bytes at 48000 bytes per second gives 96000 × 1000 / 48000
        // = 2000 ms. A uuid with no recorded bytes gives 0.
        int duration = (audioLength != null ? audioLength : 0) * MILLS_PER_SECOND / bytesPerSecond;
        LogUtils.logInfo(TAG, asrUuid + " duration is: " + duration + " , byte seconds: " + bytesPerSecond);
        AsrRetTimeObject resultObj = mAtsResultMap.get(asrUuid);
        // The waiting translation is sent only here with its real duration, and is then dropped
        // from the map so a timeout cannot send it a second time.
        if (resultObj != null) {
            JsonObject resultObject = resultObj.getResultObject();
            resultObject.addProperty("duration", duration);
            updateVoiceLayout(JsonUtils.toJsonString(resultObject));
            if (!TextUtils.isEmpty(asrUuid)) {
                mAtsResultMap.remove(asrUuid);
            }
        }
        // The byte total is cleared even when no translation was waiting, so a later reuse of the
        // uuid starts again from 0.
        if (!TextUtils.isEmpty(asrUuid)) {
            mTtsAudioLenMap.remove(asrUuid);
        }
        // Timeouts are only checked when some final TTS chunk arrives. If no TTS finishes, stale
        // translations stay unsent.
        handlingTimeoutsResult();
    }

    private void updateVoiceLayout(String translateResult) {
        if (mVoiceLayout != null && translateResult != null) {
            mVoiceLayout.onTranslateResult(translateResult);
        }
    }

    /**
     * Display name for a recognizer speaker id. A null id gives the generic label with a "1"
     * suffix. Other ids are resolved once through getOriginSpeakerName, cached in
     * mSpeakerChangedMap, and from then on read from the cache, which picks up renames. It returns
     * "" when there is no context.
     */
    private String changeSpeakerStr(String speaker) {
        if (mContext == null) {
            return "";
        }
        if (speaker == null) {
            if (CommonUtils.getLanguage(mContext).endsWith(LAN_CN)) {
                return CommonUtils
                    .getStrResource(mContext, R.string.hvc_speaker_man) + SPEAKER_NAME_POSTFIX_CN;
            } else {
                return CommonUtils
                    .getStrResource(mContext, R.string.hvc_speaker_man) + SPEAKER_NAME_POSTFIX;
            }
        } else {
            // The first sighting of an id decides its name. Later locale changes do not alter
            // names already cached.
            if (!mSpeakerChangedMap.containsKey(speaker)) {
                mSpeakerChangedMap.put(speaker, getOriginSpeakerName(speaker));
            }
            return mSpeakerChangedMap.get(speaker);
        }
    }

    private void setFriendColor(String friendColor) {
        this.FriendColor = friendColor;
    }

    private void setMyBgColor(String myColor) {
        this.MyBgColor = myColor;
    }

    /**
     * file must be non-null because its path goes straight to the player. The layout gets the
     * canonical path only if one is bound; onBindView passes it again later.
     */
    public void setAudioFile(File file) {
        mAudioFile = file;
        if (mVoiceLayout != null) {
            mVoiceLayout.setAudioFile(FileUtils.getFileCanonicalPath(mAudioFile));
        }
        mAudioPlayerController.setAudioFile(file.getPath());
    }

    public File getAudioFile() {
        return mAudioFile;
    }

    /**
     * Also re-registers the offline recognition listener and restores the offline state of any
     * task still running for this id.
     */
    public void setVoiceId(String voiceId) {
        mVoiceId = voiceId;
        if (mVoiceLayout != null) {
            mVoiceLayout.setVoiceId(mVoiceId);
        }
        initOfflineAsrState();
    }

    /**
     * Puts mAsrState in line with the offline recognizer for the current voice id. A running
     * "offline_asr" or "offline_asr_translate" task maps to the matching offline state, no task
     * means STATE_NONE, and an unrecognised type leaves the state as it is.
     */
    private void initOfflineAsrState() {
        // Removing before adding means repeated setVoiceId calls do not stack registrations of the
        // same listener.
        OfflineRecognizerManager.getInstance().removeEventListener(mOffLineRecognizeListener);
        OfflineRecognizerManager.getInstance().addEventListener(mOffLineRecognizeListener);
        if (TextUtils.isEmpty(mVoiceId)) {
            LogUtils.logWarn(TAG, "initOfflineAsrState, voiceId is null");
            return;
        }
        // A running offline task for this id restores its offline state. Otherwise the state is idle.
        String recognizeType = getOfflineRecognizingType(mVoiceId);
        if (!TextUtils.isEmpty(recognizeType)) {
            if ("offline_asr".equals(recognizeType)) {
                setAsrState(AsrStateChangeListener.STATE_OFFLINE_ASR);
            } else if ("offline_asr_translate".equals(recognizeType)) {
                setAsrState(AsrStateChangeListener.STATE_OFFLINE_TRANSLATE);
            }
        } else {
            setAsrState(AsrStateChangeListener.STATE_NONE);
        }
    }

    /**
     * 设置发言人名称
     *
     * @param myName 左侧发言人昵称
     * @param friendName 右侧发言人昵称
     */
    public void setSpeakerName(String myName, String friendName) {
        // Takes effect for results built after this call. Earlier bubbles keep the names they were
        // given.
        mUserSetSpeakerName = true;
        MyName = myName;
        mFriendName = friendName;
    }

    /**
     * 设置发言人头像
     *
     * @param mySpeakerUri 左侧发言人头像uri
     * @param friendSpeakerUri 右侧发言人头像uri
     */
    public void setSpeakerAvatar(String mySpeakerUri, String friendSpeakerUri) {
        // An empty uri leaves that side's avatar unchanged. Each copy runs in the background, so
        // the file may not exist yet when this returns.
        setMyIconUri(mySpeakerUri);
        setFriendIconUri(friendSpeakerUri);
    }

    /**
     * 获取发言人头像全路径
     *
     * @param avatarUuid 发言人的 uuid
     * @return file
     */
    public File getAvatarIconFile(String avatarUuid) {
        // The name is the uuid with "avatar.png" appended and no separator, e.g. uuid "abc" gives
        // rootDir/abcavatar.png. getAvatarUrl and export both rely on this name.
        return new File(rootDir, avatarUuid + "avatar.png");
    }

    /**
     * 设置发言人背景色
     *
     * @param mySpeakerBackgroundColor 左侧颜色值 (#开头的16进制颜色码)
     * @param friendBackgroundColor 右侧颜色值(#开头的16进制颜色码)
     */
    public void setSpeakerBgColor(String mySpeakerBackgroundColor, String friendBackgroundColor) {
        // The colours are used only when a side has no avatar uuid and the result has no speaker
        // id; see createRequestAsrParams and createAsrBean.
        setMyBgColor(mySpeakerBackgroundColor);
        setFriendColor(friendBackgroundColor);
    }

    /**
     * 设置本端翻译tts回调
     *
     * @param ttsCallback 回调监听
     */
    public void setAsrTranslateTtsListener(OnTtsChangeListener ttsCallback) {
        // Replaces the listener at once. TTS requests already sent by translateTts keep the
        // listener object they were given.
        mAsrTranslateTtsListener = ttsCallback;
    }

    /**
     * 设置开关
     *
     * @param value true or false
     */
    public void setShowAsrErrorToast(boolean value) {
        // Only the self path's cloud error handling reads this flag.
        mShowAsrErrorToast = value;
    }

    /**
     * When true and speaker names were not set by the user, results without a speaker id get the
     * default speaker label instead of the generic label with "1".
     */
    public void setNeedDefaultSpeaker(boolean isNeedDefaultSpeaker) {
        this.isNeedDefaultSpeaker = isNeedDefaultSpeaker;
    }

    /**
     * 设置对端翻译tts回调
     *
     * @param ttsCallback 回调监听
     */
    public void setSecondAsrTranslateTtsListener(OnTtsChangeListener ttsCallback) {
        // Reached through mSecondTtsListener for paired translations, or given directly to
        // translateTts for unpaired second-path text.
        mSecondAsrTranslateTtsListener = ttsCallback;
    }

    /**
     * 设置asr参数
     *
     * @param request 请求信息。
     */
    public void initAsr(HnAsrRequest request) {
        // Single-link setup of the self agent only. A device-side request gets a default business
        // id if it has none, and only device-side requests set the self TTS tone. The listener is
        // created once and reused.
        if (mContext == null) {
            LogUtils.logError(TAG, "context is null!");
            return;
        }
        if (request == null) {
            LogUtils.logError(TAG, "request is null!");
            return;
        }
        if (!request.isCloud()) {
            if (TextUtils.isEmpty(request.getBusinessId())) {
                request.setBusinessId("com.hihonor.note.hivoice:up");
            }
            mAsrTranslateTtsToneValue = request.getTranslateTtsToneValue();
        }
        if (mSelfAsrListener == null) {
            mSelfAsrListener = new SelfAsrListener();
        }
        mHnAIAgentSelf = HnAIAgent.getHnAIAgentInstance();
        mHnAIAgentSelf.initAsr(mContext, request, mSelfAsrListener);
        LogUtils.logInfo(TAG, "initAsr end");
    }

    /**
     * 设置asr多路复用参数。
     *
     * @param selfSideRequest 本端请求信息。
     * @param otherSideRequest 对端asr请求信息。
     */
    public void initAsrMultiLink(HnAsrRequest selfSideRequest, HnAsrRequest otherSideRequest) {
        // Both sides are marked multi-link. The self request is marked near end and the other far
        // end; see the two init helpers.
        LogUtils.logInfo(TAG, "initAsrMultiLink start");
        initSelfHnAiAgent(selfSideRequest);
        initSecondHnAiAgent(otherSideRequest);
        LogUtils.logInfo(TAG, "initAsrMultiLink end");
    }

    /**
     * 初始化tts
     */
    public void initTts(int timeOutMs) {
        // Only requests a TTS token; synthesis itself starts later through startTts or
        // translateTts.
        HnAiTtsAiAgent.getInstance().initToken(mContext, timeOutMs);
    }

    /**
     * 启动asr
     *
     */
    public void startAsrServices() {
        // Restarts both agents once per request cycle. isRequested blocks a second restart until
        // stopAsrServices clears it, and nothing runs unless at least one agent reports that it
        // can start.
        LogUtils.logInfo(TAG, "startAsrServices");
        if (!canStartAsr()) {
            LogUtils.logInfo(TAG, "startAsrServices, can not start asr");
            return;
        }
        if (!isRequested) {
            if (mHnAIAgentSelf != null) {
                mHnAIAgentSelf.reStart();
            }
            if (mHnAIAgentFriend != null) {
                mHnAIAgentFriend.reStart();
            }
            isRequested = true;
        }
    }

    /**
     * True if either agent exists and can start. The self agent is checked first, and the second
     * agent decides only when the self agent cannot start.
     */
    private boolean canStartAsr() {
        if (mHnAIAgentSelf == null || !mHnAIAgentSelf.canStartAsr()) {
            return mHnAIAgentFriend != null && mHnAIAgentFriend.canStartAsr();
        }
        return true;
    }

    /**
     * 停止asr
     *
     */
    public void stopAsrServices() {
        // Clearing isRequested first allows the next startAsrServices to restart the agents.
        LogUtils.logInfo(TAG, "stopAsrServices");
        isRequested = false;
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.stop();
        }
        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.stop();
        }
    }

    /**
     * 销毁asr
     *
     */
    public void destroyAsr() {
        // Both references are set to null, so a later start, write or update call is skipped until
        // an init method creates new agents.
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.destroyAsr();
        }
        mHnAIAgentSelf = null;

        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.destroyAsr();
        }
        mHnAIAgentFriend = null;
    }

    /**
     * 销毁tts
     *
     */
    public void destroyTts() {
        HnAiTtsAiAgent.getInstance().destroyTts();
    }

    /**
     * 统计asr气泡数、asr字数和摘要字数
     */
    @SuppressWarnings("unchecked")
    public void getAsrPageInfo(Consumer<AsrPageInfo> callback) {
        // The callback must be non-null. With no layout it is called at once with null on the
        // caller's thread; otherwise it is called later on a pool thread. Bubble count and
        // character total come from the reduced asr map on the main thread, and the summary's
        // "markdown" length is read in the background. For example, bubbles "ab" and "cde" give a
        // bubble count of 2 and a text count of 5.
        if (mVoiceLayout == null) {
            LogUtils.logWarn(TAG, "voicelayout is null");
            callback.accept(null);
            return;
        }
        MainHandler.runOnMainThread(() -> {
            AsrPageInfo asrPageInfo = new AsrPageInfo();
            mVoiceLayout.getAsrMapReduced((asrJson) -> {
                LogUtils.logInfo(TAG, "getAsrMapReduced");
                List<JsAsrItem> jsAsrItemList = (List<JsAsrItem>) JsonUtils
                    .fromJsonWithType(asrJson, new TypeToken<List<JsAsrItem>>() {
                    }.getType());
                // For an empty or unparsable map the counts are never set, but the summary count
                // is still filled and the callback still runs.
                if (CollectionUtils.isNotEmpty(jsAsrItemList)) {
                    asrPageInfo.setAsrBubbleCount(jsAsrItemList.size());

                    int asrTextSize = 0;
                    for (int index = 0; index < jsAsrItemList.size(); index++) {
                        JsAsrItem jsAsrItem = jsAsrItemList.get(index);
                        if (jsAsrItem != null) {
                            if (!TextUtils.isEmpty(jsAsrItem.content)) {
                                asrTextSize += jsAsrItem.content.length();
                            }
                        }
                    }
                    asrPageInfo.setAsrTextCount(asrTextSize);

                }
                ThreadPoolManager.INSTANCE.postRunnable(() -> {
                    String summary = getAiSummaryManager().getDataStorage().getSummaryData();
                    JsonObject summaryJson = JsonUtils.parseJsonObject(summary);
                    String summaryText = JsonUtils.getString(summaryJson, "markdown", "");
                    if (!TextUtils.isEmpty(summaryText)) {
                        asrPageInfo.setSummaryTextCount(summaryText.length());
                    }
                    callback.accept(asrPageInfo);
                });
            });
        });

    }

    /**
     * 对接本地文件获取服务
     *
     * @param uri 节点。
     */
    public void setUriProvider(Function<File, Uri> uri) {
        // The provider is a static field, so it applies to every VoiceManager and to all export
        // URIs built through UriProvider.
        UriProvider.customUriProvider = uri;
    }

    /**
     * 停止录音
     *
     */
    public void stopRecord() {
        stopRecord(true);
    }

    /**
     * 开始录音
     *
     */
    public void startRecord() {
        startRecord(true);
    }

    /**
     * 停止录音
     *
     * @param isSaveData 是否保存asr数据
     *
     */
    public void stopRecord(boolean isSaveData) {
        // Order matters: stopLayoutRecord first promotes a cached partial into the pause cache,
        // the agents are stopped next, and the data is saved after that. setRecordStopTime records
        // endTime, which the next setRecordStartTime uses to leave the pause out of elapsed time.
        LogUtils.logInfo(TAG, "stopRecord," + isSaveData);
        isRecording = false;

        stopLayoutRecord();

        stopAsrServices();
        if (isSaveData) {
            saveAsrData();
        }
        setRecordStopTime();

        if (mVoiceLayout != null) {
            mVoiceLayout.updateRecordStatus(false);
        }
    }

    /**
     * 要保存的asr次数据
     */
    private void saveSecAsrData() {
        if (mVoiceLayout != null) {
            mVoiceLayout.saveSecAsrData();
        }
    }

    /**
     * 开始录音
     *
     * @param isStartAsr 参数是否启动asr。
     */
    public void startRecord(boolean isStartAsr) {
        // The layout is told first and the start time is then adjusted for any pause. ASR restarts
        // only when asked, so a caller can record audio without recognition.
        LogUtils.logInfo(TAG, "startRecord,startAsr:" + isStartAsr);
        isRecording = true;

        if (mVoiceLayout != null) {
            mVoiceLayout.updateRecordStatus(true);
        }

        setRecordStartTime();
        if (isStartAsr) {
            startAsrServices();
        }
    }

    /**
     * 保存副录音开始时间
     */
    private void setSecStartRecordTime(long startTime) {
        mRecordStartSecTime = startTime;
    }

    private void setRecordStartTime() {
        // Elapsed time is measured from a start time that is shifted forward by each pause.
        // Example: start 1000, stop at endTime 5000, resume at 8000: duration 3000, start becomes
        // 4000, and at 9000 getStartTime reports (9000 − 4000) / 1000 = 5 s, which is 4 s before
        // the pause plus 1 s after it.
        SaveAsrTimeUtils instance = SaveAsrTimeUtils.Factory.INSTANCE;

        // Only the first start of a session, or the first after resetSavedData zeroed the times,
        // sets the base time.
        if (instance.startTime == 0L) {
            instance.startTime = System.currentTimeMillis();
        }

        if (instance.endTime != 0L) {
            instance.duration = System.currentTimeMillis() - instance.endTime;
            instance.startTime += instance.duration;
            instance.endTime = 0L;
        }
    }

    private void setRecordStopTime() {
        // The shared instance is updated, so the pause shift also applies to other users of
        // SaveAsrTimeUtils.
        SaveAsrTimeUtils instance = SaveAsrTimeUtils.Factory.INSTANCE;
        instance.endTime = System.currentTimeMillis();
    }

    private void setMyIconUri(String myIconUri) {
        // The self avatar uses the shared map uuid as its file key, and createAsrBean and
        // createRequestAsrParams put that key into self bubbles. The copy runs on the pool, so the
        // file appears some time after this returns.
        if (TextUtils.isEmpty(myIconUri)) {
            return;
        }
        Uri uri = Uri.parse(myIconUri);
        mMyAvatarUuid = SaveAsrMapUtils.Factory.INSTANCE.uuid;
        ThreadPoolManager.INSTANCE.executor
            .execute(() -> CommonUtils.copyFileByUri(mContext, uri,
                getAvatarIconFile(mMyAvatarUuid)));
    }

    private void setFriendIconUri(String friendIconUri) {
        if (TextUtils.isEmpty(friendIconUri)) {
            return;
        }
        Uri uri = Uri.parse(friendIconUri);
        // The friend avatar uses the shared map's trace uuid as its file key, in the same way as
        // the self side.
        mFriendAvatarUuid = SaveAsrMapUtils.Factory.INSTANCE.traceUuid;
        ThreadPoolManager.INSTANCE.executor
            .execute(() -> CommonUtils.copyFileByUri(mContext, uri,
                getAvatarIconFile(mFriendAvatarUuid)));
    }

    /**
     * 录音数据传递
     *
     * @param byteArr 流数据。
     */
    public void writeAudioBytes(byte[] byteArr) {
        // Bytes are dropped silently when the self agent has not been created or has been
        // destroyed.
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.writeAudioBytes(byteArr);
        }
    }

    /**
     * 录音数据传递
     *
     * @param byteArr 流数据。
     */
    public void writeSecondAudioBytes(byte[] byteArr) {
        // Feeds the far-end path; bytes are dropped when no second agent exists.
        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.writeAudioBytes(byteArr);
        }
    }

    public void setMuted(boolean muted) {
        // Only the self path is paused or restarted. The second path keeps running, and
        // isRequested is left as it is.
        if (mHnAIAgentSelf == null) {
            return;
        }
        if (muted) {
            mHnAIAgentSelf.pause();
        } else {
            mHnAIAgentSelf.reStart();
        }
    }

    // 参数秘钥
    public void setEncryptParams(byte[] seed, byte[] workIv) {
        // The arrays are stored by reference. Encryption is skipped unless both are non-empty
        // (isNeedEncrypt).
        this.seed = seed;
        this.workIv = workIv;
    }

    // 第二路的asr开始
    public void startSecRecord(long startTime) {
        // Sets the base for secSecond values. Results built before this carry secSecond 0.
        setSecStartRecordTime(startTime);
    }

    // 第二路的asr结束
    public void stopSecRecord() {
        // Saves the layout's secondary data first and then records the stop time that the next
        // start uses for its pause shift.
        saveSecAsrData();
        setRecordStopTime();
    }

    /**
     * Language tag attached to a result. A non-empty lid from the recognizer is returned
     * unchanged. Otherwise the second path uses the self agent's target translation language and
     * the self path its source language, and a missing language gives "". With no self agent the
     * empty lid is returned.
     */
    private String getLangByLid(String lid, boolean isSecond) {
        LogUtils.logInfo(TAG, "getLangByLid,lid" + lid + "," + isSecond + "," + (
            mHnAIAgentSelf != null ? (
                mHnAIAgentSelf.getDstTranslateLanguage() + "_" + mHnAIAgentSelf.getSrcLanguage())
                : "null"));
        if (!TextUtils.isEmpty(lid)) {
            return lid;
        }
        if (mHnAIAgentSelf == null) {
            return lid;
        }
        if (isSecond) {
            if (mHnAIAgentSelf.getDstTranslateLanguage() == null) {
                LogUtils.logWarn(TAG, "second dst lan is null!");
                return "";
            }
            return mHnAIAgentSelf.getDstTranslateLanguage().toString();
        }
        if (mHnAIAgentSelf.getSrcLanguage() == null) {
            LogUtils.logWarn(TAG, "self src lan is null!");
            return "";
        }

        return mHnAIAgentSelf.getSrcLanguage().toString();
    }

    /**
     * 端云切换时重新初始化本端和对端的asr
     *
     * @param self asr请求信息
     * @param second asr请求信息
     */
    public void endSideCloudSwitchMethod(HnAsrRequest self, HnAsrRequest second) {
        // Rebuilds both agents when switching between device and cloud recognition. The TTS come
        // type is set to 2 when the second request is a cloud request and 0 otherwise. A null
        // request leaves that side without an agent.
        boolean isSecondSideCloud = second != null && second.isCloud();
        updateTtsComeType(isSecondSideCloud ? 2 : 0);

        // Listeners are set to null before the agents are rebuilt, so the init helpers create new
        // listener objects for the new agents.
        mSelfAsrListener = null;
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.destroyAsr();
            mHnAIAgentSelf = null;
        }

        if (self != null) {
            initSelfHnAiAgent(self);
        }
        mSecondAsrListener = null;
        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.destroyAsr();
            mHnAIAgentFriend = null;
        }

        if (second != null) {
            initSecondHnAiAgent(second);
        }
    }

    private void updateTtsComeType(int comeType) {
        HnAiTtsAiAgent.getInstance().changeTtsComeType(comeType);
    }

    public void setSubtitleChangeListener(SubtitleChangeListener listener) {
        mSubtitleChangeListener = listener;
    }

    public void setLanguageDetectedListener(AsrLanguageDetectedListener languageDetectedListener) {
        // Also applied to a second-path listener that already exists; initSecondHnAiAgent passes
        // the field again to listeners created later.
        mLanguageDetectedListener = languageDetectedListener;
        if (mSecondAsrListener != null) {
            mSecondAsrListener.setLanguageDetectedListener(languageDetectedListener);
        }
    }

    /**
     * 是否设置了加密参数
     *
     */
    private boolean isNeedEncrypt() {
        // Both seed and IV must be non-null and non-empty; any empty array turns off encryption
        // for saves and decryption for reads.
        if (seed != null && seed.length > 0 && workIv != null && workIv.length > 0) {
            return true;
        }
        return false;
    }

    /**
     * 保存录音数据到json本地
     *
     */
    public void saveAsrData() {
        if (mVoiceLayout != null) {
            LogUtils.logInfo(TAG, "saveAsrData");
            mVoiceLayout.saveAsrData();
        }
    }

    /**
     * 保存录音数据到json本地
     *
     */
    public void saveAsrData(Consumer<String> callback) {
        // While display is paused the layout has not received the cached finals, so they are saved
        // from the pause cache through the helper instead. A snapshot copy is passed, so later
        // additions to the cache are not saved.
        LogUtils.logInfo(TAG, "saveAsrData with callback");
        if (isShowAsrPaused) {
            LogUtils.logInfo(TAG, "isShowAsrPaused true");
            mVoiceManagerHelper
                .saveAsrDataAfterPause(new ArrayList<>(mAsrFinalResultCacheForPause), callback);
            return;
        }
        if (mVoiceLayout != null) {
            mVoiceLayout.saveAsrData((Consumer<String>) (result) -> {
                LogUtils.logInfo(TAG, "saveAsrData with callback value:" + StringUtils.toLogString(result));
                if (callback != null) {
                    callback.accept(result);
                }
            });
        }
    }

    // 保存子录音片段
    public void saveSecAsrJson(List<SaveAsrBean> map, List<String> uuIdList) {
        // Writes each secondary segment as asr_<uuid>.json in the root directory on a pool thread.
        // Segment i is paired with uuid i, and segments with no matching uuid are skipped. With
        // encryption on, the plain file is encrypted into asr_<uuid>encrypt.json and then deleted.
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            String fileName;
            String encryptFileName;
            File encryptFile;
            for (int i = 0; i < map.size(); i++) {
                if (uuIdList.size() > i) {
                    fileName = "asr_" + uuIdList.get(i) + ".json";
                    encryptFileName = "asr_" + uuIdList.get(i) + "encrypt.json";
                    encryptFile = new File(getRootDir(), encryptFileName);
                    File file = new File(getRootDir(), fileName);
                    saveDataToFile(JsonUtils.toJsonString(map.get(i)), file);

                    if (isNeedEncrypt()) {
                        if (encryptFile.exists()) {
                            boolean isDelete = encryptFile.delete();
                            if (isDelete) {
                                LogUtils.logWarn(TAG,
                                    "saveSecAsrJson encryptFile is exists delete success");
                            }
                        }
                        encryptFile(file, encryptFile);

                        if (file.delete()) {
                            LogUtils.logWarn(TAG, "saveSecAsrJson file is delete success");
                        }
                    }
                }
            }
        });
    }

    /**
     * 初始化对端的识别服务
     *
     * @param request 请求消息。
     */
    private void initSecondHnAiAgent(HnAsrRequest request) {
        // Far-end setup. The request is marked multi-link and not near end, a device-side request
        // without a business id gets the "down" id, the language listener is re-attached, and the
        // second tone is stored. An existing agent is reused instead of replaced.
        if (mContext == null) {
            LogUtils.logError(TAG, "context is null!");
            return;
        }
        if (request == null) {
            LogUtils.logError(TAG, "request is null!");
            return;
        }
        request.setMultipleLink(true);
        request.setNearEnd(false);
        if (TextUtils.isEmpty(request.getBusinessId()) && !request.isCloud()) {
            request.setBusinessId("com.hihonor.note.hivoice:down");
        }
        if (mSecondAsrListener == null) {
            mSecondAsrListener = new SecondAsrListener();
        }
        mSecondAsrListener.setLanguageDetectedListener(mLanguageDetectedListener);
        mAsrTranslateTtsToneValueSecond = request.getTranslateTtsToneValue();
        if (mHnAIAgentFriend == null) {
            mHnAIAgentFriend = HnAIAgent.getHnAIAgentInstance();
        }
        mHnAIAgentFriend.initAsr(mContext, request, mSecondAsrListener);
    }

    /**
     * 初始化本端的识别服务
     *
     * @param request 请求消息。
     */
    private void initSelfHnAiAgent(HnAsrRequest request) {
        // Near-end setup. An AUTO translation language turns on mAutoDetectIntercept, which makes
        // showAsrResult drop every result until addWelcomeContent turns it off. A device-side
        // request without a business id gets the "up" id.
        if (mContext == null) {
            LogUtils.logError(TAG, "context is null!");
            return;
        }
        if (request == null) {
            LogUtils.logError(TAG, "request is null!");
            return;
        }
        if (TextUtils.equals(request.getTranslateLanguage(), Language.AUTO.toString())) {
            mAutoDetectIntercept = true;
        }
        request.setMultipleLink(true);
        request.setNearEnd(true);
        if (TextUtils.isEmpty(request.getBusinessId()) && !request.isCloud()) {
            request.setBusinessId("com.hihonor.note.hivoice:up");
        }
        if (mSelfAsrListener == null) {
            mSelfAsrListener = new SelfAsrListener();
        }
        mAsrTranslateTtsToneValue = request.getTranslateTtsToneValue();
        if (mHnAIAgentSelf == null) {
            mHnAIAgentSelf = HnAIAgent.getHnAIAgentInstance();
        }
        mHnAIAgentSelf.initAsr(mContext, request, mSelfAsrListener);
    }

    /**
     * 结束录音保存录音数据
     *
     * @param data 参数。
     */
    public void saveAsrMapData(String data) {
        // Without encryption the data is written straight to asr.json. With encryption it goes to
        // asr_temp.json, a previous asr_encrypt.json is deleted, the temp file is encrypted into
        // it, and the plain temp file is deleted. A failed write is only logged.
        File asrMapFile;
        if (isNeedEncrypt()) {
            asrMapFile = getAsrTempMapFile();
        } else {
            asrMapFile = getAsrMapFile();
        }
        if (asrMapFile == null) {
            return;
        }
        saveDataToFile(data, asrMapFile);
        if (!isNeedEncrypt()) {
            return;
        }
        File encryptFile = getEncryptAsrMapFile();
        if (encryptFile != null) {
            if (encryptFile.exists()) {
                boolean isDelete = encryptFile.delete();
                if (isDelete) {
                    LogUtils.logError(TAG, "encryptFile is exists delete success");
                }
            }
        }
        encryptFile(asrMapFile, encryptFile);

        if (asrMapFile.delete()) {
            LogUtils.logWarn(TAG, "saveAsrMapData delete success");
        }
    }

    /**
     * 保存发言人数据
     *
     * @param data 参数。
     */
    public void saveAsrSpeakMapData(String data) {
        // Same sequence as saveAsrMapData for the speaker data: asr_speak.json in plain mode, or
        // asr_speak_temp.json encrypted into asr_speak_encrypt.json and then removed.
        File file;
        if (isNeedEncrypt()) {
            file = getAsrTempSpeakFile();
        } else {
            file = getAsrSpeakFile();
        }
        if (file == null) {
            return;
        }
        saveDataToFile(data, file);
        if (!isNeedEncrypt()) {
            return;
        }

        File encryptFile = getEncryptAsrSpeakFile();
        if (encryptFile != null) {
            if (encryptFile.exists()) {
                boolean isDelete = encryptFile.delete();
                if (isDelete) {
                    LogUtils.logWarn(TAG, "saveSpeakList encryptFile is exists delete success");
                }
            }
        }
        encryptFile(file, encryptFile);

        if (file.delete()) {
            LogUtils.logWarn(TAG, "saveSpeakList delete success");
        }
    }

    public void deleteDecryptTempFiles() {
        // Removes the plain copies that getAsrMapData, getAsrSpeakMapData and export decrypt. A
        // file that does not exist just gives a false delete.
        File asrTempMapFile = getAsrTempMapFile();
        Objects.requireNonNull(asrTempMapFile);
        if (asrTempMapFile.delete()) {
            LogUtils.logWarn(TAG, "asr temp file delete success");
        }
        File asrTempSpeakFile = getAsrTempSpeakFile();
        Objects.requireNonNull(asrTempSpeakFile);
        if (asrTempSpeakFile.delete()) {
            LogUtils.logWarn(TAG, "asr speak temp file delete success");
        }
    }

    public void startTts(HnTtsRequest request, OnTtsChangeListener listener) {
        // Records the text as a self bubble with word tracking on before synthesis starts.
        startTts(request, listener, true);
    }

    public void startTts(HnTtsRequest request, OnTtsChangeListener listener,
        boolean trackWords) {
        // The bubble is added to the layout before TTS starts, so the text is on screen before
        // audio plays.
        addTtsContent(request.getContent(), trackWords);
        HnAiTtsAiAgent.getInstance().startTts(request, listener);
    }

    public void startSegmentTts(HnTtsRequest request, OnTtsChangeListener listener,
        boolean trackWords) {
        startSegmentTts(request, listener, trackWords, "");
    }

    /**
     * 分段tts播放，分段文本追加到同一个气泡中
     *
     * @param request tts请求对象
     * @param listener 回调
     * @param trackWord 是否跟读
     * @param textType 文本类型
     */
    public void startSegmentTts(HnTtsRequest request, OnTtsChangeListener listener,
        boolean trackWord, String textType) {
        // The request's first-segment flag opens a new bubble and its last-segment flag closes it;
        // segments in between are appended to the same uuid.
        appendTtsContent(request.getContent(), trackWord, request.isFirstSegment(),
            request.isLastSegment(), textType);
        HnAiTtsAiAgent.getInstance().startTts(request, listener);
    }

    /**
     * 停止tts
     */
    public void stopTts() {
        HnAiTtsAiAgent.getInstance().stopTts();
    }

    /**
     * 绑定语音视图
     *
     * @param voiceLayout 语音视图
     */
    public void onBindView(IVoiceLayout voiceLayout) {
        // voiceLayout must be non-null. The current voice id, audio path and callback are pushed
        // at once, so a layout bound after setVoiceId or setAudioFile still gets them.
        mVoiceLayout = voiceLayout;
        mVoiceLayout.setVoiceId(mVoiceId);
        mVoiceLayout.setAudioFile(FileUtils.getFileCanonicalPath(mAudioFile));
        mVoiceLayout.setVoiceLayoutCallback(mVoiceLayoutCallback);
    }

    private String getDefaultSpeakerStr() {
        if (mContext == null) {
            return "";
        }
        return CommonUtils.getStrResource(mContext, R.string.hvc_default_speaker_man);
    }

    /**
     * 添加分段提示
     *
     */
    public void addSegmentationTips(List<TipsItem> tips, boolean allowCache) {
        LogUtils.logInfo(TAG, "addSegmentationTips called");
        if (mVoiceLayout != null) {
            mVoiceLayout.addSegmentationTips(tips, allowCache);
        }
    }

    /**
     * 添加引导气泡
     *
     * @param tips 气泡文本
     */
    public void addTips(String tips) {
        if (mVoiceLayout != null) {
            mVoiceLayout.addTips(tips, false, "primary");
        }
    }

    /**
     * 添加录音开始标记
     *
     * @param recordTag 录音标识
     */
    public void addAsrStartMark(String recordTag) {
        // Only the first start mark after an end mark is added. A different tag replaces the
        // stored one, and the matching end mark reuses it.
        if (mIsAddSecMarkStart) {
            return;
        }
        if (!TextUtils.equals(mRecordSTartTag, recordTag)) {
            mRecordSTartTag = recordTag;
        }
        if (mVoiceLayout != null) {
            mVoiceLayout.addAsrMark("start_" + mRecordSTartTag);
        }
        mIsAddSecMarkStart = true;
    }

    /**
     * 添加录音结束标记
     *
     */
    public void addAsrEndMark() {
        // The end mark is added only after a start mark. It then re-emits the newest partial as a
        // final through postMessageToJs.
        if (!mIsAddSecMarkStart) {
            return;
        }
        if (mVoiceLayout != null) {
            mVoiceLayout.addAsrMark("end_" + mRecordSTartTag);
        }
        mIsAddSecMarkStart = false;
        postMessageToJs();
    }

    /**
     * Wraps the translation JSON with the current wall-clock time, which handlingTimeoutsResult
     * compares against DEFAULT_PROCESS_TIME.
     */
    private AsrRetTimeObject createAsrRetTimeObject(@NonNull String asrUuid,
        @NonNull SpeechRecognizerResult result, boolean isSecondAsr) {
        AsrRetTimeObject asrTimeObj = new AsrRetTimeObject();
        asrTimeObj.setAsrUuid(asrUuid);
        asrTimeObj.setResultObject(createTranslateResultObject(asrUuid, result, isSecondAsr));
        asrTimeObj.setResultTime(System.currentTimeMillis());
        return asrTimeObj;
    }

    private String createTranslateResult(@NonNull String asrUuid,
        @NonNull SpeechRecognizerResult result, boolean isSecondAsr) {
        JsonObject buildObj = createTranslateResultObject(asrUuid, result, isSecondAsr);
        return JsonUtils.toJsonString(buildObj);
    }

    /**
     * Translation JSON for the layout. "second" is the session's elapsed seconds at creation.
     * "lang" is written only when the self agent knows both languages: its source language for the
     * second path and its target language for the self path. "duration" starts at 0 and is
     * replaced once TTS audio is measured.
     */
    private JsonObject createTranslateResultObject(@NonNull String asrUuid,
        @NonNull SpeechRecognizerResult result, boolean isSecondAsr) {
        JsonObject buildObj = new JsonObject();
        buildObj.addProperty("asrUuid", asrUuid);
        buildObj.addProperty("translateContent", result.getText());
        buildObj.addProperty("offset", result.getOffset());
        buildObj.addProperty("second", getStartTime());
        if (mHnAIAgentSelf != null
            && mHnAIAgentSelf.getDstTranslateLanguage() != null
            && mHnAIAgentSelf.getSrcLanguage() != null) {
            buildObj.addProperty("lang",
                isSecondAsr ? mHnAIAgentSelf.getSrcLanguage().toString()
                    : mHnAIAgentSelf.getDstTranslateLanguage().toString());
            LogUtils.logInfo(TAG, "lang is: " + buildObj.get("lang").getAsString());
        }
        buildObj.addProperty("isTranslation", true);
        buildObj.addProperty("duration", 0);
        return buildObj;
    }

    /**
     * 处理识别的结果
     *
     * @param asrUuid asr的唯一uuid
     * @param result 消息
     * @param isSecondAsr 返回是否为副asr的结果
     */
    private void dealRecognizeResult(@NonNull String asrUuid, @NonNull SpeechRecognizerResult result,
        boolean isSecondAsr) {
        // Translate mode is taken from the self agent, and from the second agent only when no self
        // agent exists. In translate mode the translation waits in mAtsResultMap until its TTS
        // audio is complete; otherwise it is shown at once and TTS is unpaired.
        boolean isASR2AST = false;
        if (mHnAIAgentSelf != null
            && ("translate".equals(mHnAIAgentSelf.getAsrMode()))) {
            isASR2AST = true;
        }
        if (mHnAIAgentSelf == null && mHnAIAgentFriend != null
            && ("translate".equals(mHnAIAgentFriend.getAsrMode()))) {
            isASR2AST = true;
        }
        LogUtils.logInfo(TAG, "deal recognize result: " + isASR2AST);
        // An empty uuid goes to the immediate-display branch even in translate mode.
        if (isASR2AST && !TextUtils.isEmpty(asrUuid)) {
            mAtsResultMap.put(asrUuid, createAsrRetTimeObject(asrUuid, result, isSecondAsr));
            if (isSecondAsr) {
                if (mHnAIAgentFriend != null) {
                    // Second-path TTS language: the target language when the cloud translator is
                    // used; otherwise the translate language if the source is AUTO, else the
                    // source language.
                    translateTts(asrUuid, result.getText(),
                        mHnAIAgentFriend.isCallCloudTranslator()
                            ? mHnAIAgentFriend.getDstTranslateLanguage()
                            : Language.AUTO.toString()
                                .equals(mHnAIAgentFriend.getSrcLanguage().toString())
                                ? mHnAIAgentFriend.getTranslateLanguage()
                                : mHnAIAgentFriend.getSrcLanguage(), mSecondTtsListener,
                        mAsrTranslateTtsToneValueSecond);
                }
            } else {
                if (mHnAIAgentSelf != null) {
                    translateTts(asrUuid, result.getText(), mHnAIAgentSelf.getDstTranslateLanguage(),
                        mTtsListener, mAsrTranslateTtsToneValue);
                }
            }
        } else {
            // The immediate branch needs a bound layout.
            mVoiceLayout.onTranslateResult(createTranslateResult(asrUuid, result, isSecondAsr));
            if (isSecondAsr) {
                if (mHnAIAgentFriend != null) {
                    translateTts(result.getText(),
                        mHnAIAgentFriend.isCallCloudTranslator()
                            ? mHnAIAgentFriend.getDstTranslateLanguage()
                            : mHnAIAgentFriend.getSrcLanguage(), mSecondAsrTranslateTtsListener,
                        mAsrTranslateTtsToneValueSecond);
                }
            } else {
                if (mHnAIAgentSelf != null) {
                    translateTts(result.getText(), mHnAIAgentSelf.getDstTranslateLanguage(),
                        mAsrTranslateTtsListener, mAsrTranslateTtsToneValue);
                }
            }
        }
    }

    /**
     * In single-show mode the translation is shown as an ordinary final self bubble, with
     * startTranslate set, instead of a separate translation entry.
     */
    private void dealRecognizeResultInSingleShow(SpeechRecognizerResult result) {
        LogUtils.logInfo(TAG, "dealRecognizeResultInSingleShow:");
        AsrDataBean asrData = createRequestAsrParams(result,
            new ShowRequestParams(true, true, mIsSpeakerMerge));
        if (asrData == null) {
            return;
        }
        if (mMineAsrCallBack != null) {
            if (mMineAsrCallBack instanceof SimpleAsrCallBack) {
                ((SimpleAsrCallBack) mMineAsrCallBack).reviseAsrResultWithRiskDetect(asrData);
            }
            mMineAsrCallBack.onAsrResult(asrData);
        }
        asrData.startTranslate = true;
        showAsrResult(asrData);
    }

    /**
     * Sends every waiting translation older than DEFAULT_PROCESS_TIME with its preset duration of
     * 0 and drops it with its byte total. Example: a translation created at t is released by a TTS
     * final arriving at t + 25 s, since 25000 > 20000.
     */
    private void handlingTimeoutsResult() {
        long currentTime = System.currentTimeMillis();
        Set<String> timeOutSet = new HashSet<>();

        for (String keyUuid : mAtsResultMap.keySet()) {
            AsrRetTimeObject resultObj = mAtsResultMap.get(keyUuid);
            if (resultObj == null) {
                continue;
            }
            // The age is measured from the creation time in createAsrRetTimeObject, not from the
            // last TTS chunk.
            if (currentTime - resultObj.getResultTime() > DEFAULT_PROCESS_TIME) {
                updateVoiceLayout(JsonUtils.toJsonString(resultObj.getResultObject()));
                timeOutSet.add(keyUuid);
            }
        }
        if (!timeOutSet.isEmpty()) {
            LogUtils.logInfo(TAG, "tts time out size is: " + timeOutSet.size());
            mAtsResultMap.keySet().removeAll(timeOutSet);
            mTtsAudioLenMap.keySet().removeAll(timeOutSet);
        }
    }

    /**
     * 在资源释放的时候执行
     *
     */
    public void onDestroy() {
        // Releases the player, destroys both agents' recognizers and TTS, and unhooks the offline
        // and mark listeners. The agent fields are not set to null here, unlike destroyAsr.
        LogUtils.logInfo(TAG, "showAiSummary");
        mAudioPlayerController.release();
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.destroyAsr();
        }
        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.destroyAsr();
        }
        // Clearing the summary manager makes getAiSummaryManager build a new one on its next call.
        mAiSummaryManager = null;
        destroyTts();
        removeOfflineAsrListener();
        removeVoiceMarkChangeListener(markChangeListener);
    }

    /**
     * 删除引导气泡
     *
     * @param uuid 唯一标示
     */
    public void removeTips(String uuid) {
        if (mVoiceLayout != null) {
            mVoiceLayout.removeTips(uuid);
        }
    }

    /**
     * 清除asr缓存数据
     */
    public void clearAsrCacheData() {
        if (mVoiceLayout != null) {
            mVoiceLayout.clearAsrCacheData();
        }
    }

    /**
     * 关闭弹窗
     *
     * @return 是否关闭弹窗
     */
    public boolean closePopUpWindow() {
        if (mVoiceLayout != null) {
            return mVoiceLayout.closePopUpWindow();
        }
        return false;
    }

    /**
     * 获取语音转文字内容
     *
     */
    public void getAsrMap(ValueCallback<String> callback) {
        if (mVoiceLayout != null) {
            mVoiceLayout.getAsrMap(callback);
        }
    }

    private File getAsrRecentNameFile() {
        // Recent speaker names file in the root directory. It is only handed to the layout through
        // mVoiceLayoutCallback.
        return new File(rootDir, "asr_Names.json");
    }

    /**
     * 获取说话人列表
     *
     * @param callback 文件数据
     */
    public void getSpeakerList(ValueCallback<SpeakerInfo> callback) {
        if (mVoiceLayout != null) {
            mVoiceLayout.getSpeakerList(callback);
        }
    }

    /**
     * 继续播放
     */
    public void syncPlayVoice(double position) {
        if (mVoiceLayout == null) {
            LogUtils.logWarn(TAG, "syncPlayVoice layout null!");
            return;
        }
        mVoiceLayout.syncPlayVoice(position);
    }

    /**
     * 暂停播放
     */
    public void syncPausePlay() {
        if (mVoiceLayout == null) {
            LogUtils.logWarn(TAG, "syncPausePlay layout null!");
            return;
        }
        mVoiceLayout.syncPausePlay();
    }

    /**
     * 同步播放进度
     *
     * @param currentTime 播放的当前进度
     */
    public void syncPlayProgress(double currentTime) {
        if (mVoiceLayout == null) {
            LogUtils.logWarn(TAG, "syncPlayProgress layout null!");
            return;
        }
        mVoiceLayout.syncPlayProgress(currentTime);
    }

    /**
     * 声音播放器
     *
     */
    public IAudioPlayer getAudioPlayer() {
        return mAudioPlayerController;
    }

    /**
     * 重命名发言人
     *
     * @param oldName 旧名字
     * @param newName 新名字
     * @param isAll   true -修改所有指定发言人的名称，false-修改指定的句子发言人名称
     */
    private void renameSpeakers(String oldName, String newName, boolean isAll) {
        // Only whole-speaker renames change the map; single-sentence renames are left to the
        // layout. The first id whose name equals oldName is renamed and the loop stops, so
        // duplicate names are not all renamed. Example: {id1:"A", id2:"A"} renamed from "A" to "B"
        // changes only the first entry visited.
        if (!isAll) {
            LogUtils.logWarn(TAG, "renameSpeakers not all!");
            return;
        }
        if (mSpeakerChangedMap != null && !mSpeakerChangedMap.isEmpty() && oldName != null) {
            for (Map.Entry<String, String> entry : mSpeakerChangedMap.entrySet()) {
                if (entry == null) {
                    continue;
                }

                if (oldName.equals(entry.getValue())) {
                    String key = entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        return;
                    }
                    mSpeakerChangedMap.put(key, newName);
                    return;
                }
            }
        }
    }

    /**
     * 添加欢迎语和欢迎语的翻译
     *
     * @param welcomeStr 欢迎语
     * @param transStr 欢迎语的翻译
     */
    public void addWelcomeContent(String welcomeStr, String transStr) {
        // Shows the welcome text as a system self bubble. It also clears mAutoDetectIntercept, so
        // this is the call that lets results through after AUTO-language init. An empty
        // translation stops after the bubble; otherwise the translation is attached to the
        // bubble's uuid and spoken.
        if (TextUtils.isEmpty(welcomeStr)) {
            LogUtils.logWarn(TAG, "addWelcomeContent text is null");
            return;
        }
        if (mVoiceLayout == null) {
            LogUtils.logWarn(TAG, "addWelcomeContent mVoiceLayout is null");
            return;
        }
        String welcomeStrUuid = CommonUtils.getUuid();
        AsrDataBean asrData = createAsrBean(welcomeStr);
        asrData.duration = 0;
        asrData.trackWords = false;
        asrData.setAsrUuid(welcomeStrUuid);
        asrData.textType = "system";
        LogUtils.logInfo(TAG, "addWelcomeContent mAutoDetectIntercept set false ");
        mAutoDetectIntercept = false;
        showAsrResult(asrData);
        if (TextUtils.isEmpty(transStr)) {
            LogUtils.logWarn(TAG, "addWelcomeContent text is null");
            return;
        }
        // Posted 100 ms later on the main thread, so the translation reaches the layout after the
        // bubble it refers to has been sent.
        MainHandler.postDelayed(() -> {
            SpeechRecognizerResult result = new SpeechRecognizerResult();
            result.setText(transStr);
            JsonObject transObj = createTranslateResultObject(welcomeStrUuid, result, false);
            transObj.addProperty("textType", "system");
            mVoiceLayout.onTranslateResult(JsonUtils.toJsonString(transObj));
        }, 100L);

        // The welcome translation uses unpaired TTS and the self listener directly.
        if (mHnAIAgentSelf != null) {
            translateTts(transStr, mHnAIAgentSelf.getDstTranslateLanguage(),
                mAsrTranslateTtsListener, mAsrTranslateTtsToneValue);
        }
    }

    /**
     * 取消当前 addTtsContent的文本内容。 在TTS合成过程中直接让tts的内容直接消失
     */
    public void cancelCurrentTtsContent() {
        // Works only while a segmented TTS bubble is open. After the last segment the uuid is
        // null, so the call only logs.
        if (TextUtils.isEmpty(mCurrentTtsSentenceUuid)) {
            LogUtils.logWarn(TAG, "cancelCurrentTtsContent mCurrentTtsSentenceUuid is null");
            return;
        }
        if (mVoiceLayout != null) {
            mVoiceLayout.cancelAsrResult(mCurrentTtsSentenceUuid);
        }
    }

    /**
     * 同步asr识别状态到视图
     */
    public void syncAsrState(boolean isRecording) {
        // The status sent is built by CommonUtils from the recording flag and serialised to JSON
        // for the layout.
        if (mVoiceLayout != null) {
            mVoiceLayout.syncAsrState(
                JsonUtils.toJsonString(CommonUtils.getFinalAsrStatus(isRecording)));
        }
    }

    /**
     * 添加tips气泡提示
     *
     * @param tips tips文本
     * @param enableCacheRequest 缓存
     */
    public void addTips(String tips, boolean enableCacheRequest) {
        if (mVoiceLayout != null) {
            mVoiceLayout.addTips(tips, enableCacheRequest, "primary");
        }
    }

    /**
     * 添加tips气泡提示
     *
     * @param tips tips文本
     * @param textType 文本类型
     */
    public void addTips(String tips, String textType) {
        if (mVoiceLayout != null) {
            mVoiceLayout.addTips(tips, false, textType);
        }
    }

    /**
     * 取消二路asr识别
     */
    public void cancelSecondSpeechRecognize() {
        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.cancelSpeechRecognize();
        }
    }

    /**
     * 停止二路asr识别
     */
    public void stopSecondSpeechRecognize() {
        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.stopSpeechRecognize();
        }
    }

    /**
     * 开始视图录音
     */
    public void startLayoutRecord() {
        if (mVoiceLayout != null) {
            mVoiceLayout.startRecord();
        }
    }

    /**
     * 停止视图录音
     *
     */
    public void stopLayoutRecord() {
        // The last cached partial is promoted even when no layout is bound, so a later pause-save
        // includes it.
        if (mVoiceLayout != null) {
            mVoiceLayout.stopRecord();
        }
        asrPartialToFinalCache();
    }

    /**
     * 录音过程中更新录音模式
     *
     * @param asrMode asr窗口展示模式
     * @param sourceLan asr翻译前语言
     * @param dstLan asr翻译后语言
     * @param isContinuousLangDetect 是否多语种识别
     * @param updateListener 结果返回回调
     */
    public void updateAsrRecognizer(String asrMode, String sourceLan, String dstLan,
        boolean isContinuousLangDetect, Runnable updateListener) {
        // The update listener is stored before the agent is updated and runs from the self
        // listener's onRecognizerUpdate. Without a self agent nothing happens and the listener is
        // not kept.
        LogUtils.logInfo(TAG, "updateAsrRecognizer updateType: " + asrMode
            + " sourceLanguage: " + sourceLan + " targetLanguage:" + dstLan
            + " isContinuousLangDetect\uff1a" + isContinuousLangDetect);
        if (mHnAIAgentSelf != null) {
            mSelfAsrRecognizerUpdateListener = updateListener;
            mHnAIAgentSelf.updateAsrRecognizer(asrMode, sourceLan, dstLan, isContinuousLangDetect);
            // The layout's translate switch is synced right away from the agent's new mode.
            updateTranslateStatus();
        }
    }

    /**
     * 录音过程中更新二路录音模式
     *
     * @param asrMode asr窗口展示模式
     * @param sourceLan asr翻译前语言
     * @param dstLan asr翻译后语言
     * @param isContinuousLangDetect 是否多语种识别
     * @param updateListener 结果返回回调
     */
    public void updateSecondAsrRecognizer(String asrMode, String sourceLan, String dstLan,
        boolean isContinuousLangDetect, Runnable updateListener) {
        LogUtils.logInfo(TAG, "updateSecondAsrRecognizer updateType: " + asrMode
            + " sourceLanguage: " + sourceLan + " targetLanguage:" + dstLan
            + " isContinuousLangDetect\uff1a" + isContinuousLangDetect);
        if (mHnAIAgentFriend != null) {
            mSecondAsrRecognizerUpdateListener = updateListener;
            mHnAIAgentFriend.updateAsrRecognizer(asrMode, sourceLan, dstLan,
                isContinuousLangDetect);
            updateTranslateStatus();
        }
    }

    /**
     * 更新本端云侧asr录音模式
     *
     * @param asrMode asr窗口展示模式
     * @param sourceLan asr翻译前语言
     */
    public void updateCloudSelfTransLanguage(String asrMode, String sourceLan) {
        // Cloud language changes restart the agent at once and report the translate state without
        // checking isRecording.
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.updateCloudAsrRecognizer(asrMode, sourceLan);
            mHnAIAgentSelf.reStart();
            setAsrState(AsrStateChangeListener.STATE_ASR_TRANSLATE);
        }
    }

    /**
     * 更新对端云侧asr录音模式
     *
     * @param asrMode asr窗口展示模式
     * @param sourceLan asr翻译前语言
     */
    public void updateCloudSecondTransLanguage(String asrMode, String sourceLan) {
        if (mHnAIAgentFriend != null) {
            mHnAIAgentFriend.updateCloudAsrRecognizer(asrMode, sourceLan);
            mHnAIAgentFriend.reStart();
            setAsrState(AsrStateChangeListener.STATE_ASR_TRANSLATE);
        }
    }

    /**
     * 更新asr识别语言
     *
     * @param language 识别语言
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void updateAsrLanguage(Language language) {
        // The new language is always stored, but the agent restarts only while recording;
        // otherwise it applies at the next start.
        if (language == null) {
            LogUtils.logError(TAG, "updateAsrLanguage language is null");
            return;
        }
        LogUtils.logInfo(TAG, "updateAsrLanguage  " + language.toString());
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.setLanguage(language, null);
            if (isRecording) {
                mHnAIAgentSelf.reStart();
                setAsrState(AsrStateChangeListener.STATE_ASR);
            }
        }
    }

    /**
     * 更新翻译语言
     *
     * @param srcLan 翻译前语言
     * @param dstLan 翻译后语言
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void updateTransLanguage(Language srcLan, Language dstLan) {
        // Same as updateAsrLanguage, but the state reported on restart is the translate state.
        if (mHnAIAgentSelf != null) {
            mHnAIAgentSelf.setLanguage(srcLan, dstLan);
            if (isRecording) {
                mHnAIAgentSelf.reStart();
                setAsrState(AsrStateChangeListener.STATE_ASR_TRANSLATE);
            }
        }
    }

    /**
     * 更新模式
     */
    private void updateTranslateStatus() {
        // Skipped without a layout or self agent; the switch is on exactly when the self agent's
        // mode is "translate".
        if (mVoiceLayout == null) {
            return;
        }
        if (mHnAIAgentSelf == null) {
            return;
        }
        boolean isTranslate = "translate".equals(mHnAIAgentSelf.getAsrMode());
        TransStatus transStatus = new TransStatus();
        transStatus.setOn(isTranslate);
        mVoiceLayout.syncAsrTranslate(JsonUtils.toJsonString(transStatus));
    }

    /**
     * 添加省略提示
     *
     * @param disperseStr 提示内容。
     */
    public void addEllipsesTips(String disperseStr, String recordTag) {
        if (mVoiceLayout != null) {
            mVoiceLayout.addEllipsesTips(disperseStr, true, recordTag);
        }
    }

    /**
     * 设置视图背景模糊
     */
    public void setBackdropFilter(boolean isEnable) {
        if (mVoiceLayout != null) {
            mVoiceLayout.setBackdropFilter(isEnable);
        }
    }

    /**
     * 切换发言人显示状态，录音中同步切换cts并重启asr
     *
     * @param isShowSpeaker 是否显示发言人
     */
    public void switchShowSpeakerAndCtsStatus(boolean isShowSpeaker) {
        // The layout's speaker display always follows the argument. While recording, the self
        // agent's CTS flag is matched to it, and a running agent is stopped, has its pause total
        // reset, has its tail flushed, and is restarted so the flag takes effect.
        LogUtils.logInfo(TAG, "switchShowSpeakerAndCtsStatus, isShowSpeaker: " + isShowSpeaker);
        if (mVoiceLayout != null) {
            mVoiceLayout.switchSpeaker(isShowSpeaker);
        }
        if (!isRecording) {
            return;
        }
        if (mHnAIAgentSelf != null) {
            // An unchanged flag returns early, so no restart happens.
            if (mHnAIAgentSelf.isOpenCts() == isShowSpeaker) {
                LogUtils.logInfo(TAG, "switchShowSpeakerAndCtsStatus, isShowSpeaker is same, return");
                return;
            }
            mHnAIAgentSelf.setOpenCts(isShowSpeaker);
            if (mHnAIAgentSelf.isAsrRunning()) {
                LogUtils.logInfo(TAG, "asr service is running, restart to setOpenCts:" + isShowSpeaker);
                mHnAIAgentSelf.stop();
                mHnAIAgentSelf.resetPauseTotTime();
                if (mVoiceLayout != null) {
                    mVoiceLayout.asrTailing();
                }
                mHnAIAgentSelf.reStart();
            }
        }
    }

    /**
     * 清空并保存mark数据
     */
    private void clearAndSaveMarkInfos(List<VoiceMarkEntity> entityList,
        Consumer<List<VoiceMarkEntity>> callback) {
        // Replaces all marks of the current voice with the given list on a pool thread, then on
        // the main thread gives the saved list to the callback and notifies the external listener
        // and the observable. An empty list calls back with null and changes nothing.
        if (CollectionUtils.isNullOrEmpty(entityList)) {
            LogUtils.logWarn(TAG, "clearAndSaveMarkInfos empty");
            MainHandler.runOnMainThread(() -> {
                if (callback != null) {
                    callback.accept(null);
                }
            });
            return;
        }
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            List<VoiceMarkEntity> voiceMarkInfos = mDataStorage
                .saveMarkInfo(mVoiceId, entityList);
            MainHandler.runOnMainThread(() -> {
                if (callback != null) {
                    callback.accept(voiceMarkInfos);
                }

                if (mVoiceMarkChangeListener != null) {
                    mVoiceMarkChangeListener.onChange("change_type_update",
                        voiceMarkInfos);
                }
                markChangeObservable
                    .notifyListeners("change_type_update", voiceMarkInfos);
            });
        });
    }

    /**
     * 添加mark数据
     */
    public void addVoiceMarkInfos(List<VoiceMarkEntity> entityList,
        Consumer<List<VoiceMarkEntity>> callback) {
        // The callback must be non-null here, since it is called without a check on both the empty
        // and the saved path. Marks are appended in the background and the result is delivered on
        // the main thread.
        LogUtils.logWarn(TAG, "addVoiceMarkInfos 1");
        if (CollectionUtils.isNullOrEmpty(entityList)) {
            LogUtils.logWarn(TAG, "addVoiceMarkInfos empty");
            MainHandler.runOnMainThread(() -> callback.accept(null));
            return;
        }
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            List<VoiceMarkEntity> voiceMarkInfos = mDataStorage
                .addMarkInfo(mVoiceId, entityList);
            MainHandler.runOnMainThread(() -> {
                callback.accept(voiceMarkInfos);

                if (mVoiceMarkChangeListener != null) {
                    mVoiceMarkChangeListener.onChange("change_type_add",
                        voiceMarkInfos);
                }
                LogUtils.logWarn(TAG, "addVoiceMarkInfos 2");

                markChangeObservable
                    .notifyListeners("change_type_delete", voiceMarkInfos);
            });
        });
    }

    /**
     * 删除mark数据
     *
     * @param removeIdList 要删除的mark的id
     * @param callback 删除后剩余的mark数据
     */
    public void removeVoiceMarkInfo(List<Integer> removeIdList,
        Consumer<List<VoiceMarkEntity>> callback) {
        // Removes marks by id in the background. The callback gets what the storage returns after
        // removal, and both listeners are notified on the main thread.
        if (CollectionUtils.isNullOrEmpty(removeIdList)) {
            LogUtils.logWarn(TAG, "addVoiceMarkInfos empty");
            MainHandler.runOnMainThread(() -> {
                if (callback != null) {
                    callback.accept(null);
                }
            });
            return;
        }
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            List<VoiceMarkEntity> removeVoiceMarkInfos = mDataStorage
                .removeVoiceMarkInfo(mVoiceId, removeIdList);
            MainHandler.runOnMainThread(() -> {
                if (callback != null) {
                    callback.accept(removeVoiceMarkInfos);
                }
                if (mVoiceMarkChangeListener != null) {
                    mVoiceMarkChangeListener.onChange("change_type_delete",
                        removeVoiceMarkInfos);
                }
                markChangeObservable
                    .notifyListeners("change_type_delete",
                        removeVoiceMarkInfos);
            });
        });
    }

    /**
     * 按裁剪区间处理mark数据
     *
     * @param callback 裁剪后剩余的mark数据
     * @param cutoutPairs 裁剪区间
     */
    public void cutoutMarkInfo(Consumer<List<VoiceMarkEntity>> callback, List<Pair<Long, Long>> cutoutPairs) {
        // Adjusts marks for the cut intervals in the background. Only the callback, which must be
        // non-null, is told; no listener is notified.
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            List<VoiceMarkEntity> cutoutVoiceMarkInfos = mDataStorage.cutoutMarkInfo(mVoiceId, cutoutPairs);
            MainHandler.runOnMainThread(() -> callback.accept(cutoutVoiceMarkInfos));
        });
    }

    /**
     * 重命名mark
     *
     * @param rename 新名称
     * @param callback 修改后的mark
     */
    public void renameVoiceMarkInfo(int index, String rename, Consumer<VoiceMarkEntity> callback) {
        // The mark at index gets the new name. The single result is wrapped in a list for both
        // listeners.
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            VoiceMarkEntity voiceMarkInfo = mDataStorage.updateMarkName(mVoiceId, rename, index);
            MainHandler.runOnMainThread(() -> {
                if (callback != null) {
                    callback.accept(voiceMarkInfo);
                }
                if (mVoiceMarkChangeListener != null) {
                    mVoiceMarkChangeListener.onChange("change_type_update",
                        Arrays.asList(voiceMarkInfo));
                }
                markChangeObservable
                    .notifyListeners("change_type_delete",
                        Arrays.asList(voiceMarkInfo));
            });
        });

    }

    /**
     * 同步返回所有mark数据，运行在work线程
     */
    @WorkerThread
    @Nullable
    public List<VoiceMarkEntity> syncRequestAllMarkInfo() {
        // Blocking read for callers already off the main thread; null when there is no storage.
        if (mDataStorage == null) {
            return null;
        }
        return mDataStorage.getAllMarkInfo(mVoiceId);
    }

    /**
     * 请求所有voicemark的值
     *
     */
    public void requestAllMarkInfo(Consumer<List<VoiceMarkEntity>> callback) {
        // Reads all marks of the current voice on a pool thread and delivers them on the main
        // thread. The callback must be non-null.
        ThreadPoolManager.INSTANCE.executor.execute(() -> {
            List<VoiceMarkEntity> voiceMarkInfo = mDataStorage.getAllMarkInfo(mVoiceId);
            MainHandler.runOnMainThread(() -> callback.accept(voiceMarkInfo));
        });
    }

    /**
     * 展示asr结果，暂停展示时先缓存
     *
     * @param asrDataBean isFinal=true/false 的AsrDataBean的item都要维护
     */
    private void showAsrResult(AsrDataBean asrDataBean) {
        // Single gate through which results reach the layout. While paused, finals are appended to
        // the cache and only the newest partial is kept. Otherwise everything is dropped while
        // mAutoDetectIntercept is set, and sent as JSON to a bound layout when it is clear.
        if (asrDataBean == null) {
            LogUtils.logWarn(TAG, "showAsrResult null data");
            return;
        }
        LogUtils.logInfo(TAG, "showAsrResult,isPagePaused:" + isShowAsrPaused
            + "," + asrDataBean.isFinal);
        // The pause check comes before the intercept check, so results are cached during a pause
        // even while the intercept would drop them.
        if (isShowAsrPaused) {
            if (asrDataBean.isFinal) {
                LogUtils.logInfo(TAG, "showAsrResult,add final:" + isShowAsrPaused);
                mAsrFinalResultCacheForPause.add(asrDataBean);
            } else {
                mLastAsrPartialResultCacheForPause = asrDataBean;
            }
            return;
        }
        if (mAutoDetectIntercept) {
            LogUtils.logInfo(TAG, "mAutoDetectIntercept true return");
            return;
        }
        if (mVoiceLayout != null) {
            mVoiceLayout.onAsrResult(JsonUtils.toJsonString(asrDataBean));
        }
    }

    /**
     * Flushes the pause cache in one layout call along with the helper's rebuilt map list; an
     * empty map list is sent if the helper builds nothing. The cache and the saved partial are
     * cleared even when no layout is bound.
     */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private void showBatchAsrResult() {
        LogUtils.logInfo(TAG, "showBatchAsrResult:" + CollectionUtils
            .sizeOf(mAsrFinalResultCacheForPause));
        if (CollectionUtils.isNullOrEmpty(mAsrFinalResultCacheForPause)) {
            return;
        }
        if (mVoiceLayout != null) {
            SaveAsrBean saveAsrBean = mVoiceManagerHelper
                .createSaveAsrBeanAfterPause(new ArrayList<>(mAsrFinalResultCacheForPause));
            List mapChanged = new ArrayList<>();
            if (saveAsrBean != null && !saveAsrBean.isEmpty()) {
                mapChanged = saveAsrBean.getList();
            } else {
                LogUtils.logError(TAG, "saveAsrBean is null");
            }
            LogUtils.logInfo(TAG, "showBatchAsrResult:saveAsrBean"
                + CollectionUtils.sizeOf(mapChanged));
            // The helper is told about the resume before the batch is sent to the layout.
            mVoiceManagerHelper.onResumeShowAsrResult();
            mVoiceLayout.onAsrResults(new ArrayList<>(mAsrFinalResultCacheForPause), mapChanged);
        }
        mAsrFinalResultCacheForPause.clear();
        mLastAsrPartialResultCacheForPause = null;
    }

    /**
     * Results arriving after this are cached instead of shown, until resumeShowAsrResult.
     */
    public void pauseShowAsrResult() {
        LogUtils.logInfo(TAG, "pauseShowAsrResult");
        this.isShowAsrPaused = true;
        mVoiceManagerHelper.onPauseShowAsrResult();
    }

    /**
     * The flag is cleared at once, but the cached batch is sent 500 ms later. New results shown
     * within that window can reach the layout before the batch does.
     */
    public void resumeShowAsrResult() {
        LogUtils.logInfo(TAG, "resumeShowAsrResult");
        this.isShowAsrPaused = false;
        MainHandler.postDelayed(this::showBatchAsrResult, 500L);
    }

    /**
     * tts 文本播放
     */
    private void addTtsContent(String text, boolean trackWords) {
        // One complete self bubble for the whole text, with a duration of length × ONE_CHAR_TIME.
        if (mVoiceLayout == null) {
            return;
        }
        AsrDataBean asrData = createAsrBean(text);
        asrData.trackWords = trackWords;
        mVoiceLayout.addTtsContent(JsonUtils.toJsonString(asrData));
    }

    /**
     * tts 的包装 对文本进行逐步的播放
     *
     * @param sentence 本句的文本内容
     * @param trackWords 用于控制首尾标识是否显示，和当前文本是否需要在文字跟随的时候做处理
     * @param newSentence 用于控制播放的时候的气泡是新建一个还是一直在一个气泡里追加文字 false为继续追加， true为新建一个气泡，多轮对话req.isFirstSegment()
     * @param isFinal 用于告诉视图当前文本显示时候已经播放结束 请看 文本封装req.isLastSegment()
     * @param textType 文本类型
     */
    private void appendTtsContent(String sentence, boolean trackWords, boolean newSentence,
        boolean isFinal, String textType) {
        AsrDataBean asrData = createAsrBean(sentence);
        asrData.trackWords = trackWords;
        //新的气泡都要是一个新的uuid 为了通知视图开始新建tts文本输出
        if (newSentence || mCurrentTtsSentenceUuid == null) {
            mCurrentTtsSentenceUuid = CommonUtils.getUuid();
        }
        //如果是新的气泡  直接用里面的content 否则将新的内容拼接到旧的内容中区
        if (newSentence) {
            mCurrentTtsSentence = sentence;
        } else {
            mCurrentTtsSentence += sentence;
        }
        asrData.setAsrUuid(mCurrentTtsSentenceUuid);
        asrData.isFinal = isFinal;
        asrData.append = true;
        asrData.textType = textType;
        //结束的时候发送累加的文本的内容
        if (isFinal) {
            asrData.asrContent = mCurrentTtsSentence;
            //对这段文字的时长进行计算
            int duration = sentence.length();
            // Only this last segment's length is counted, not the accumulated text: a final
            // 10-character segment gives 10 × 200 = 2000 ms.
            asrData.duration = (long) duration * ONE_CHAR_TIME;
            asrData.append = false;
        }
        LogUtils.logInfo(TAG, "appendTtsContent," + StringUtils.toLogString(sentence)
            + "," + newSentence + "," + asrData.isFinal + "," + mCurrentTtsSentenceUuid);
        if (mVoiceLayout != null) {
            mVoiceLayout.addTtsContent(JsonUtils.toJsonString(asrData));
        }
        if (asrData.isFinal) {
            //如果是结束文本，重制tts流式播放的状态
            LogUtils.logInfo(TAG, "appendTtsContent final reset uuid to null");
            mCurrentTtsSentenceUuid = null;
            mCurrentTtsSentence = "";
        }
    }

    /**
     * Turns the last paused partial into a final-cache entry so it is not lost when recording
     * stops during a pause.
     */
    private void asrPartialToFinalCache() {
        if (mLastAsrPartialResultCacheForPause != null) {
            LogUtils.logInfo(TAG, "stopLayoutRecord, add lastedAsrPartialResultCacheForPause");
            mAsrFinalResultCacheForPause.add(mLastAsrPartialResultCacheForPause);
            mLastAsrPartialResultCacheForPause = null;
        }
    }

    /**
     * Both values are copied into every result built afterwards by createRequestAsrParams and
     * returned by getTextTypeAndSummaryId.
     */
    public void setTextTypeAndSummaryId(String textType, String summaryId) {
        mTextType = textType;
        mSummaryId = summaryId;
        LogUtils.logInfo(TAG, "setTextTypeAndSummaryId textType:" + textType
            + " summaryId:" + summaryId);
    }

    /**
     * 翻译结果的tts合成，不关联asr
     *
     * @param text 文本
     * @param language 语言
     * @param ttsChangeListener 对应的播放结果的回调
     * @param userToneId 音色
     */
    private void translateTts(String text, Object language, OnTtsChangeListener ttsChangeListener,
        int userToneId) {
        // The empty uuid means no translation waits for this audio and no duration is computed.
        translateTts("", text, language, ttsChangeListener, userToneId);
    }

    /**
     * 翻译结果的tts合成
     *
     * @param asrUuid 对应asr的uuid
     * @param text 文本
     * @param language 语言
     * @param ttsChangeListener 对应的播放结果的回调
     * @param userToneId 音色
     */
    private void translateTts(String asrUuid, String text, Object language,
        OnTtsChangeListener ttsChangeListener, int userToneId) {
        // Builds an audio-bytes-only TTS request with the given tone. Empty text is skipped, a
        // null language leaves the request's language unset, and the simultaneous flag is set when
        // the self agent is in translate mode.
        if (TextUtils.isEmpty(text)) {
            LogUtils.logWarn(TAG, "translateTts text is null");
            return;
        }
        HnTtsRequest aiTtsRequestInfo = new HnTtsRequest();
        aiTtsRequestInfo.setContent(text);
        aiTtsRequestInfo.setOnlyBroadcast(false);
        aiTtsRequestInfo.setOnlyToAudioBytes(true);
        aiTtsRequestInfo.setToneValue(userToneId);
        boolean isSimultaneousTranslateMode = false;
        if (language != null) {
            aiTtsRequestInfo.setLanguage(language.toString());
        }
        if (mHnAIAgentSelf != null && "translate"
            .equals(mHnAIAgentSelf.getAsrMode())) {
            isSimultaneousTranslateMode = true;
        }
        HnAiTtsAiAgent.getInstance().startTts(asrUuid, aiTtsRequestInfo,
            ttsChangeListener, isSimultaneousTranslateMode);
    }

    /**
     * 将文本封装成AsrDataBean 对象
     */
    private AsrDataBean createAsrBean(String sentence) {
        // Self bubble for locally made text, with tracking, final and new-group set. The avatar
        // uuid is used when set, otherwise the background colour. Timing comes from both session
        // clocks, and the duration is 200 ms per character ("hello" gives 1000 ms). The text must
        // be non-null.
        AsrDataBean asrData = new AsrDataBean();
        asrData.asrContent = sentence;
        asrData.trackWords = true;
        asrData.self = true;
        asrData.isFinal = true;
        asrData.newGroup = true;
        asrData.speakerName = MyName;
        String avatar = mMyAvatarUuid;
        if (!TextUtils.isEmpty(avatar)) {
            asrData.avatar = avatar;
        } else {
            asrData.bgcolor = MyBgColor;
        }
        asrData.second = getStartTime();
        asrData.secSecond = getStartSecTime();

        int duration = sentence.length();
        asrData.duration = (long) duration * ONE_CHAR_TIME;
        asrData.setAsrUuid(CommonUtils.getUuid());
        return asrData;
    }

    /**
     * 获取起始时间
     */
    private int getStartTime() {
        // Whole seconds since the shifted session start; integer division drops the remainder,
        // e.g. 5999 ms gives 5.
        long startTime = SaveAsrTimeUtils.Factory.INSTANCE.startTime;
        long entTime = System.currentTimeMillis();
        long time = entTime - startTime;
        return (int) (time / MILLS_PER_SECOND);
    }

    /**
     * 获取副asr起始时间
     */
    private int getStartSecTime() {
        // Whole seconds since startSecRecord's time, or 0 before it is set.
        if (mRecordStartSecTime == 0) {
            return 0;
        }
        long entTime = System.currentTimeMillis();
        long time = entTime - mRecordStartSecTime;
        return (int) (time / MILLS_PER_SECOND);
    }

    /**
     * Re-emits the newest partial as a final bubble. The self text wins only when its time is
     * strictly later, e.g. self 1000 ms against friend 900 ms picks self, and equal times pick the
     * friend side. The new-group flag is taken from mIsSpeakerMerge.
     */
    private void postMessageToJs() {
        if (mVoiceLayout != null) {
            boolean isMyPartialMerge = mLastMyPartialTime > mLastFriendPartialTime;
            SpeechRecognizerResult speechRecognizerResult = new SpeechRecognizerResult();
            String partialText = isMyPartialMerge ? mLastMyPartialText : mLastFriendPartialText;
            speechRecognizerResult
                .setText(TextUtils.isEmpty(partialText) ? "" : partialText);
            AsrDataBean finalParam = createRequestAsrParams(speechRecognizerResult,
                new ShowRequestParams(true, isMyPartialMerge, mIsSpeakerMerge));
            showAsrResult(finalParam);
        }
    }

    /**
     * asr结果回调参数整合
     *
     * @param result 识别结果。
     * @param params 结果标签信息。
     */
    @Nullable
    private AsrDataBean createRequestAsrParams(SpeechRecognizerResult result,
        ShowRequestParams params) {
        // Builds the bean shown for a recognizer result. The corrected result must have non-null
        // text or null is returned. Avatar or colour is set only when the result has no speaker
        // id. Timing and uuid come from the path's open-utterance state. Speaker name order:
        // user-set names, then the default label when requested and there is no id, then the
        // mapped id name. Word offsets are kept only for finals.
        result = AsrUtils.correctRecognizerResult(result);
        if (result == null) {
            LogUtils.logError(TAG, "createRequestAsrParams result is null");
            return null;
        }
        if (result.getText() == null) {
            LogUtils.logError(TAG, "createRequestAsrParams  asrContent is empty");
            return null;
        }
        AsrDataBean asrData = new AsrDataBean();
        asrData.asrContent = result.getText();
        String avatar = params.isSelf() ? mMyAvatarUuid : mFriendAvatarUuid;
        // Results with a speaker id get neither avatar nor colour, so the layout must tell
        // speakers apart by name.
        if (TextUtils.isEmpty(result.getUserId())) {
            if (!TextUtils.isEmpty(avatar)) {
                asrData.avatar = avatar;
            } else {
                asrData.bgcolor = params.isSelf() ? MyBgColor : FriendColor;
            }
        }
        // This also opens or closes the path's utterance, so calling it changes state even if the
        // bean is later dropped.
        if (params.isSelf()) {
            setMyAsrSecondTime(asrData, params.isFinal(), result.getOffset());
        } else {
            setFriendAsrSecondTime(asrData, params.isFinal(), result.getOffset());
        }
        asrData.newGroup = params.isNewGroup();
        asrData.isFinal = params.isFinal();
        asrData.duration = result.getDuration();
        asrData.offset = result.getOffset();
        asrData.self = params.isSelf();
        asrData.textType = mTextType;
        asrData.summaryId = mSummaryId;
        if (mUserSetSpeakerName) {
            asrData.speakerName = params.isSelf() ? MyName : mFriendName;
        } else {
            if (isNeedDefaultSpeaker && TextUtils.isEmpty(result.getUserId())) {
                asrData.speakerName = getDefaultSpeakerStr();
            } else {
                asrData.speakerName = changeSpeakerStr(result.getUserId());
            }
        }
        Collection<SpeechRecognizerResult.WordOffset> wordOffsetList = result.getWordOffset();
        if (CollectionUtils.isNotEmpty(wordOffsetList)) {
            asrData.wordOffsetList = wordOffsetList
                .stream()
                .map(this::parseWordOffset)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
        }

        // Partials always carry an empty offset list, whatever the recognizer sent.
        if (!params.isFinal()) {
            asrData.wordOffsetList = new ArrayList<>();
        }

        return asrData;
    }

    /**
     * 设置对端asr结果的时间和uuid
     */
    private void setFriendAsrSecondTime(AsrDataBean asrData, boolean isFinal, long offset) {
        // Second-path utterance tracking. The first partial fixes start seconds, secondary seconds
        // and a new uuid; later partials and the final reuse them, and the final closes the
        // utterance. A final with no partial before it reuses the previous utterance's values.
        if (!isFinal) {
            if (mIsFriendPartialEnd) {
                mIsFriendPartialEnd = false;
                if (mHnAIAgentFriend != null) {
                    mFriendPartialStartTime = getAsrSecond(mHnAIAgentFriend.isCloud(),
                        mHnAIAgentFriend.getRecognizerConnectedTime(), offset);
                } else {
                    mFriendPartialStartTime = getStartTime();
                }
                mFriendSecPartialStartTime = getStartSecTime();
                mFriendAsrUuid = CommonUtils.getUuid();
            }
        } else {
            mIsFriendPartialEnd = true;
        }
        asrData.second = mFriendPartialStartTime;
        asrData.secSecond = mFriendSecPartialStartTime;
        asrData.setAsrUuid(mFriendAsrUuid);
    }

    /**
     * Start second of an utterance. Device recognition uses the session clock. Cloud recognition
     * uses connection time plus the result offset minus session start, e.g. 20000 + 1500 − 10000 =
     * 11500 ms gives 11. A negative value is only logged and still returned, truncated toward
     * zero.
     */
    private int getAsrSecond(boolean isCloud, long recognizerConnectedTime, long offset) {
        if (!isCloud) {
            LogUtils.logWarn(TAG, "getAsrSecond not cloud");
            return getStartTime();
        }
        long startTime = SaveAsrTimeUtils.Factory.INSTANCE.startTime;
        long asrSecond = recognizerConnectedTime
            + offset - startTime; // 结果小于0说明时间不对
        if (asrSecond < 0) {
            LogUtils.logWarn(TAG, "asrSecond is invalid!!");
        }
        return (int) (asrSecond / MILLS_PER_SECOND);
    }

    /**
     * 设置本端asr结果的时间和uuid
     */
    private void setMyAsrSecondTime(AsrDataBean asrData, boolean isFinal, long offset) {
        // Same tracking as the second path. The uuid, however, is set only when merging is on;
        // otherwise the bean keeps whatever uuid AsrDataBean starts with.
        if (!isFinal) {
            if (mIsMyPartialEnd) {
                mIsMyPartialEnd = false;
                if (mHnAIAgentSelf != null) {
                    mMyPartialStartTime = getAsrSecond(mHnAIAgentSelf.isCloud(),
                        mHnAIAgentSelf.getRecognizerConnectedTime(), offset);
                } else {
                    mMyPartialStartTime = getStartTime();
                }
                mMySecPartialStartTime = getStartSecTime();
                mMyAsrUuid = CommonUtils.getUuid();
            }
        } else {
            mIsMyPartialEnd = true;
        }
        LogUtils.logWarn(TAG, "setMyAsrSecondTime:" + mMyPartialStartTime);
        asrData.second = mMyPartialStartTime;
        asrData.secSecond = mMySecPartialStartTime;
        if (mIsSpeakerMerge) {
            asrData.setAsrUuid(mMyAsrUuid);
        }
    }

    /**
     * An empty final means the open bubble had no real content. Its uuid is cancelled in the
     * layout and the path's utterance is closed, so the next partial starts a new bubble.
     */
    private void onEmptyAsrFinalResult(boolean isSelf) {
        LogUtils.logInfo(TAG, "onEmptyAsrFinalResult, called:" + isSelf);
        String cancelAsrUuid = mMyAsrUuid;
        if (isSelf) {
            mIsMyPartialEnd = true;
        } else {
            cancelAsrUuid = mFriendAsrUuid;
            mIsFriendPartialEnd = true;
        }
        LogUtils.logInfo(TAG, "onEmptyAsrFinalResult, cancelAsrUuid:" + cancelAsrUuid);
        if (mVoiceLayout != null) {
            mVoiceLayout.cancelAsrResult(cancelAsrUuid);
        }
    }

    public void setAsrCallBack(AsrCallBack mineAsrCallBack, AsrCallBack friendAsrCallBack) {
        // Either callback may be null; the listeners check for that before each use.
        mMineAsrCallBack = mineAsrCallBack;
        mFriendAsrCallBack = friendAsrCallBack;
    }

    @SuppressWarnings("unchecked")
    public void createAsrExportInfo(Context context, Consumer<SharedMaterials> callback) {
        // Runs on the main thread and needs a bound layout. Each item becomes "speaker:", a
        // newline, the content and a blank line. Empty text calls back with null; otherwise a
        // single-material, save-as-new share carrying the caller's package name is returned.
        MainHandler.post(() -> mVoiceLayout.getAsrMapReduced(false, "", (asrJson) -> {
            List<JsAsrItem> jsAsrItemList = (List<JsAsrItem>) JsonUtils
                .fromJsonWithType(asrJson, new TypeToken<List<JsAsrItem>>() {
                }.getType());
            StringBuilder sb = new StringBuilder();
            LogUtils.logInfo(TAG, "getAsrMapReduced");
            if (CollectionUtils.isNotEmpty(jsAsrItemList)) {
                for (int i = 0; i < jsAsrItemList.size(); i++) {
                    JsAsrItem jsAsrItem = jsAsrItemList.get(i);
                    if (jsAsrItem != null) {
                        sb.append(jsAsrItem.speaker).append(":").append("\n");
                        sb.append(jsAsrItem.content);
                        if (i < jsAsrItemList.size()) {
                            sb.append("\n");
                            sb.append("\n");
                        }
                    }
                }
            }
            if (TextUtils.isEmpty(sb)) {
                if (callback != null) {
                    callback.accept(null);
                }
                return;
            }
            List<Content> contents = new ArrayList<>();
            contents.add(ExportHelper.createTextContent(sb.toString()));

            MaterialWithRel materialWithRel = new MaterialWithRel();
            materialWithRel.unitType = "singleMaterial";
            materialWithRel.contents = contents;
            SharedMaterials sharedMaterials = ExportHelper.createShareMaterial(materialWithRel);
            sharedMaterials.setShareType("saveNewNote");
            sharedMaterials.setFromPackage(context.getPackageName());
            if (callback != null) {
                callback.accept(sharedMaterials);
            }
        }));
    }

    /**
     * Copies one word's duration, offset and text. Null entries become null and are filtered out
     * by the caller.
     */
    @Nullable
    private AsrDataBean.WordOffsetBean parseWordOffset(SpeechRecognizerResult.WordOffset wo) {
        if (wo == null) {
            return null;
        }
        return new AsrDataBean.WordOffsetBean(wo.getDuration().intValue(),
            wo.getOffset().intValue(), wo.getWord());
    }

    /**
     * Plain transcript file. The path is built from rootDir and never null, despite the
     * annotation.
     */
    @Nullable
    public File getAsrMapFile() {
        return new File(rootDir, "asr.json");
    }

    @Nullable
    public File getEncryptAsrMapFile() {
        return new File(rootDir, "asr_encrypt.json");
    }

    @Nullable
    public File getAsrSpeakFile() {
        return new File(rootDir, "asr_speak.json");
    }

    @Nullable
    public File getAsrTempSpeakFile() {
        return new File(rootDir, "asr_speak_temp.json");
    }

    @Nullable
    public File getEncryptAsrSpeakFile() {
        return new File(rootDir, "asr_speak_encrypt.json");
    }

    @Nullable
    public File getAsrTempMapFile() {
        return new File(rootDir, "asr_temp.json");
    }

    /**
     * Silently does nothing without a full seed and IV, so the plain file is then deleted by
     * callers without an encrypted copy being made.
     */
    private void encryptFile(File input, File out) {
        if (seed == null || seed.length == 0 || workIv == null || workIv.length == 0) {
            return;
        }
        EncryptFactory.encryptFile(seed, workIv, input, out);
    }

    private void decryptFile(File input, File out) {
        if (seed == null || seed.length == 0 || workIv == null || workIv.length == 0) {
            return;
        }
        EncryptFactory.decryptFile(seed, workIv, input, out);
    }

    /**
     * Generic speaker label plus the id with its first three characters removed, e.g. id "xyz7"
     * gives the label then "7", or " 7" outside Chinese locales. Ids must be at least three
     * characters long, or substring throws.
     */
    private String getOriginSpeakerName(String speakerId) {
        if (mContext == null) {
            return "";
        }
        if (CommonUtils.getLanguage(mContext).endsWith(LAN_CN)) {
            return CommonUtils
                .getStrResource(mContext, R.string.hvc_speaker_man) + speakerId.substring(SPEAKER_STR_START_INDEX);
        } else {
            return CommonUtils
                .getStrResource(mContext, R.string.hvc_speaker_man) + " " + speakerId.substring(SPEAKER_STR_START_INDEX);

        }
    }

    public void setIsSpeakerMerge(boolean isSpeakerMerge) {
        this.mIsSpeakerMerge = isSpeakerMerge;
    }

    /**
     * Read order: the in-memory cache of the shared map helper, then the decrypted copy if an
     * encrypted file exists, else the plain file. Returns the empty or null cached value when no
     * file has content. The decrypted temp file stays until deleteDecryptTempFiles.
     */
    public String getAsrMapData() {
        String asrStr;
        SaveAsrMapUtils saveAsrMapUtils = SaveAsrMapUtils.Factory.INSTANCE;
        asrStr = saveAsrMapUtils.getCacheAsrMap();
        if (!TextUtils.isEmpty(asrStr)) {
            return asrStr;
        }

        File asrMapFile = getAsrMapFile();
        if (FileUtils.isNonEmptyFile(getEncryptAsrMapFile())) {
            decryptFile(getEncryptAsrMapFile(), getAsrTempMapFile());
            asrMapFile = getAsrTempMapFile();
        }
        if (FileUtils.isNonEmptyFile(asrMapFile)) {
            LogUtils.logInfo(TAG, "restoreAsrData  value = " + asrMapFile.getPath());
            try {
                asrStr = CommonUtils.readStrFromFile(asrMapFile.getCanonicalPath());
            } catch (IOException e) {
                LogUtils.logError(TAG, "restoreAsrData  get asr map value is error");
            }
        }
        return asrStr;
    }

    /**
     * Same read order as getAsrMapData, using the helper's cached speaker info and the speaker
     * files.
     */
    public String getAsrSpeakMapData() {
        String asrStr;
        SaveAsrMapUtils saveAsrMapUtils = SaveAsrMapUtils.Factory.INSTANCE;
        LogUtils.logInfo("SaveAsrMapUtils", "getCacheSpeakerInfo:"
            + StringUtils.toLogString(saveAsrMapUtils.speakerInfo));
        asrStr = saveAsrMapUtils.speakerInfo;
        if (!TextUtils.isEmpty(asrStr)) {
            return asrStr;
        }
        File asrMapFile = getAsrSpeakFile();
        if (FileUtils.isNonEmptyFile(getEncryptAsrSpeakFile())) {
            decryptFile(getEncryptAsrSpeakFile(), getAsrTempSpeakFile());
            asrMapFile = getAsrTempSpeakFile();
        }
        if (FileUtils.isNonEmptyFile(asrMapFile)) {
            try {
                asrStr = CommonUtils.readStrFromFile(asrMapFile.getCanonicalPath());
            } catch (IOException e) {
                LogUtils.logError(TAG, "restoreAsrData  get asr speak map is error");
            }
        }
        return asrStr;
    }

    public void saveAsrCacheMapData() {
        LogUtils.logInfo(TAG, "saveAsrCacheMapData");
        if (mVoiceLayout != null) {
            mVoiceLayout.saveAsrCacheMapData();
        }
    }

    /**
     * An existing file is deleted and created again before writing. An IOException is logged and
     * the data is lost without being reported to the caller.
     */
    private void saveDataToFile(String data, File asrMapFile) {
        if (asrMapFile.exists()) {
            boolean isDelete = asrMapFile.delete();
            if (isDelete) {
                LogUtils.logInfo(TAG, "this file is exists and delete success");
            }
        }
        try {
            boolean isSuccess = asrMapFile.createNewFile();
            if (isSuccess) {
                LogUtils.logInfo(TAG, "this file create success");
            }
            CommonUtils.saveStrToFile(data, asrMapFile.getCanonicalPath());
        } catch (IOException e) {
            LogUtils.logError(TAG, "saveAsrMapData error:" + e.getMessage());
        }
    }

    /**
     * 根目录变化时重置录音时间和asr缓存
     */
    private void resetSavedData() {
        try {
            LogUtils.logInfo(TAG, "resetSavedData is start");
            if (rootDir != null) {
                SaveAsrTimeUtils timeUtils = SaveAsrTimeUtils.Factory.INSTANCE;
                String canonicalPath = rootDir.getCanonicalPath();
                // Timings are cleared only when the root changes, so reopening the same directory
                // resumes its elapsed time.
                if (!TextUtils.equals(canonicalPath, timeUtils.rootPath)) {
                    timeUtils.startTime = 0L;
                    timeUtils.endTime = 0L;
                    timeUtils.duration = 0L;
                }
                // The root path and map root are always refreshed, so later sessions compare
                // against this directory.
                timeUtils.rootPath = canonicalPath;
                SaveAsrMapUtils.Factory.INSTANCE.setRootFilePath(rootDir.getCanonicalPath());
            }
            LogUtils.logInfo(TAG, "resetSavedData is end");
        } catch (IOException e) {
            LogUtils.logWarn(TAG, "resetSavedData is error");
        }
    }

    private void addVoiceMarkChangeListener(VoiceMarkChangeListener listener) {
        markChangeObservable.addListener(listener);
    }

    private void removeVoiceMarkChangeListener(VoiceMarkChangeListener listener) {
        markChangeObservable.removeListener(listener);
    }

    /**
     * Applies to translations spoken after this call; requests already sent keep their tone.
     */
    public void updateAsrTranslateTtsToneValue(int selfTtsToneValue, int otherTtsToneValue) {
        mAsrTranslateTtsToneValue = selfTtsToneValue;
        mAsrTranslateTtsToneValueSecond = otherTtsToneValue;
    }

    /**
     * Called from the second path's language-detection result with the result's text.
     */
    public interface AsrLanguageDetectedListener {

        /**
         * 语言类型改变回调
         *
         * @param language 语言类型
         */
        void onDetected(String language);
    }

    /**
     * Self-path recognizer events. It maps start and stop to ASR states, shows partial and final
     * results, pairs finals with later translations, and handles cloud errors.
     */
    public class SelfAsrListener extends SimpleHnAsrListener {

        /**
         * Time of the previous non-ignored cloud error, used to detect two error-1 events within
         * one second.
         */
        private Long mLastAsrErrorTime = 0L;

        /**
         * Private, so only this class creates it, in the init helpers.
         */
        private SelfAsrListener() {
        }

        /**
         * A running translate session reports the translate state ahead of plain ASR; if neither
         * is running the state is unchanged.
         */
        @Override
        public void onAsrStart() {
            LogUtils.logInfo(TAG, "onAsrRecognizerStart");
            if (mHnAIAgentSelf != null) {
                if (mHnAIAgentSelf.isAsrTranslateRunning()) {
                    setAsrState(AsrStateChangeListener.STATE_ASR_TRANSLATE);
                } else if (mHnAIAgentSelf.isAsrRunning()) {
                    setAsrState(AsrStateChangeListener.STATE_ASR);
                }
            }
        }

        /**
         * Any stop of the self path resets the shared state to none, even if the second path is
         * still running.
         */
        @Override
        public void onAsrStop() {
            LogUtils.logInfo(TAG, "self onAsrRecognizerUpdate");
            setAsrState(AsrStateChangeListener.STATE_NONE);
        }

        @Override
        public void onRecognizerUpdate() {
            LogUtils.logInfo(TAG, "self onAsrRecognizerUpdate");
            if (mSelfAsrRecognizerUpdateListener != null) {
                mSelfAsrRecognizerUpdateListener.run();
            }
        }

        @Override
        public void onRecognizerConnected() {
            LogUtils.logInfo(TAG, "self onRecognizerConnected");
            if (mAsrConnectedListener != null) {
                mAsrConnectedListener.run();
            }
        }

        @Override
        public void onAsrPartialResult(String result) {
        }

        @Override
        public void onAsrResult(String result) {
        }

        @Override
        public void onAsrInit(boolean isInitSuccess) {
            LogUtils.logInfo(TAG, "initSelfHnAiAgent :onAsrInit");
        }

        @Override
        public void onAsrPartialRecognizeResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logWarn(TAG, "SelfHnAiAgent onAsrPartial null");
                return;
            }
            if (TextUtils.isEmpty(result.getText())) {
                return;
            }
            String contentStr = result.getText();
            if (TextUtils.isEmpty(contentStr)) {
                LogUtils.logError(TAG, "SelfHnAiAgent  onAsrPartial text is empty");
                return;
            }
            LogUtils.logInfo(TAG, "SelfHnAiAgent onAsrPartial:" + StringUtils.toLogString(contentStr));
            if (!isRecording) {
                LogUtils.logWarn(TAG, "SelfHnAiAgent onAsrPartial, but not recording");
                return;
            }

            if (mSubtitleChangeListener != null) {
                mSubtitleChangeListener.onSubtitleChange(result.getText());
            }
            // Recorded before the bean is built, so the end-mark replay has the newest text even
            // when the bean is dropped.
            mLastMyPartialText = result.getText();
            mLastMyPartialTime = System.currentTimeMillis();

            AsrDataBean partialParam = createRequestAsrParams(result,
                new ShowRequestParams(false, true, mIsSpeakerMerge));
            if (partialParam == null) {
                return;
            }
            partialParam.lang = getLangByLid(result.getLid(), false);
            if (mMineAsrCallBack != null) {
                mMineAsrCallBack.onAsrPartialResult(partialParam);
            }

            showAsrResult(partialParam);
        }

        @Override
        public void onAtsPartialRecognizeResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logWarn(TAG, "SelfHnAiAgent onAtsPartial null");
            }
        }

        @Override
        public void onAtsRecognizeResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logError(TAG, "SelfHnAiAgent onAtsFinal null");
                return;
            }
            LogUtils.logInfo(TAG,
                "SelfHnAiAgent :onAtsFinal:" + AsrUtils.resultToString(result)
                    + "," + mVoiceEngineSupportAsrToAstPair);

            if (mInitConfig != null && mInitConfig
                .getShowType() == VoiceManagerInitConfig.VoiceTranslationShowType.SINGLE_SHOW) {
                dealRecognizeResultInSingleShow(result);
                return;
            }
            String pairedAsrUuid = "";
            // The id is removed once used, so a repeated id finds nothing the second time.
            if (mVoiceEngineSupportAsrToAstPair || result instanceof SpeechRecognizerResultWrapper) {
                String id = result.getMessage();
                if (result instanceof SpeechRecognizerResultWrapper) {
                    id = ((SpeechRecognizerResultWrapper) result).getResultUuid();
                }
                if (!TextUtils.isEmpty(id)) {
                    pairedAsrUuid = mSelftranslateAsrUuidMap.get(id);
                    mSelftranslateAsrUuidMap.remove(id);
                }
            } else {
                // Queue pairing assumes translations arrive in the same order as their finals; an
                // extra translation with an empty queue is dropped.
                if (!mSelftranslateAsrQueue.isEmpty()) {
                    pairedAsrUuid = mSelftranslateAsrQueue.poll();
                } else {
                    LogUtils.logWarn(TAG, "SelfHnAiAgent onAtsFinal queue empty");
                }
            }
            LogUtils.logInfo(TAG,
                "SelfHnAiAgent onAtsFinal:pairedAsrUuid\uff1a" + pairedAsrUuid
                    + "," + result.getLid());
            if (!TextUtils.isEmpty(pairedAsrUuid)) {
                dealRecognizeResult(pairedAsrUuid, result, false);
            }
        }

        @Override
        public void onAsrRecognizeResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logWarn(TAG, "SelfHnAiAgent onAsrRecognizeResult null");
                return;
            }
            if (mInitConfig != null && mInitConfig
                .getShowType() == VoiceManagerInitConfig.VoiceTranslationShowType.SINGLE_SHOW
                && mHnAIAgentSelf != null && !mHnAIAgentSelf
                .isCloud()
                && ("translate"
                .equals(mHnAIAgentSelf.getAsrMode()))) {
                LogUtils.logWarn(TAG,
                    "SelfHnAiAgent showType is single in device mode, return");
                return;
            }
            // Checked before the recording check, so an empty final cancels the bubble even after
            // recording stopped.
            if (TextUtils.isEmpty(result.getText())) {
                LogUtils.logInfo(TAG, "SelfHnAiAgent onEmptyAsrFinalResult, called");
                onEmptyAsrFinalResult(true);
                return;
            }
            if (TextUtils.isEmpty(result.getText())) {
                LogUtils.logError(TAG, "SelfHnAiAgent  onAsrFinal text is empty");
                return;
            }
            LogUtils
                .logInfo(TAG,
                    "SelfHnAiAgent onAsrFinal:" + AsrUtils.resultToString(result));
            if (!isRecording) {
                LogUtils.logWarn(TAG, "SelfHnAiAgent onAsrFinal, but not recording");
                return;
            }
            AsrDataBean asrDataBean = createRequestAsrParams(result,
                new ShowRequestParams(true, true, mIsSpeakerMerge));
            if (asrDataBean == null) {
                return;
            }

            if (mMineAsrCallBack != null) {
                if (mMineAsrCallBack instanceof SimpleAsrCallBack) {
                    ((SimpleAsrCallBack) mMineAsrCallBack)
                        .reviseAsrResultWithRiskDetect(asrDataBean);
                }
                mMineAsrCallBack.onAsrResult(asrDataBean);
            }
            asrDataBean.lang = getLangByLid(result.getLid(), false);
            if (mVoiceLayout != null) {
                String asrUuid = asrDataBean.getAsrUuid();
                // Only "asr_final" results, or "final" results when the cloud translator is used,
                // expect a translation; other finals are shown but never paired.
                if ("asr_final"
                    .equalsIgnoreCase(result.getResultType()) || (
                    mHnAIAgentSelf.isCallCloudTranslator()
                        && "final".equals(result.getResultType()))) {
                    asrDataBean.startTranslate = true;
                    if (mVoiceEngineSupportAsrToAstPair || result instanceof SpeechRecognizerResultWrapper) {
                        String id = result.getMessage();
                        if (result instanceof SpeechRecognizerResultWrapper) {
                            id = ((SpeechRecognizerResultWrapper) result).getResultUuid();
                        }
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(asrUuid)) {
                            mSelftranslateAsrUuidMap.put(id, asrUuid);
                        }
                    } else {
                        if (!TextUtils.isEmpty(asrUuid)) {
                            mSelftranslateAsrQueue.offer(asrUuid);
                        }
                    }
                }
                // Inside the layout check, so with no layout bound a final is neither shown nor
                // cached for a pause.
                showAsrResult(asrDataBean);
            }
        }

        @Override
        public void onError(int errorCode) {
            LogUtils.logInfo(TAG, "onAsrRecognizerError:" + errorCode);

            if (mMineAsrCallBack instanceof SimpleAsrCallBack) {
                ((SimpleAsrCallBack) mMineAsrCallBack).onError(errorCode);
            }

            if (mHnAIAgentSelf == null) {
                LogUtils.logWarn(TAG, "onError agent is nll");
                return;
            }
            if (!mHnAIAgentSelf.isCloud()) {
                LogUtils.logWarn(TAG, "onError not cloud. ignore");
                return;
            }

            if (errorCode != 6 && mVoiceLayout != null) {
                if (mShowAsrErrorToast && mHnAIAgentSelf.isCloud()) {
                    mVoiceLayout.showErrorToast(errorCode);
                }

                long nowTime = System.currentTimeMillis();
                if (errorCode == 1) {
                    long timeInterval = nowTime - mLastAsrErrorTime;
                    if (timeInterval <= 1000) {
                        if (!mHnAIAgentSelf.isCallCloudTranslator()) {
                            mVoiceLayout.closeAsrToJs();
                            mVoiceLayout.closeTransToJs();
                        }
                        mHnAIAgentSelf.stop();
                        setAsrState(AsrStateChangeListener.STATE_NONE);
                    }
                }
                // Updated for every non-6 cloud error, so any other error in between also restarts
                // the one-second window.
                mLastAsrErrorTime = nowTime;
            }
        }

    }

    /**
     * Second-path recognizer events. It shows far-end results, pairs them with translations
     * through the second queue and map, and forwards language detection. The partial and final
     * flow matches SelfAsrListener, apart from the single-show handling and the error reaction.
     */
    public class SecondAsrListener extends SimpleHnAsrListener {

        public AsrLanguageDetectedListener languageDetectedListener;

        @Override
        public void onAsrInit(boolean isInitSuccess) {
            LogUtils.logInfo(TAG, "initFriendHnAiAgent :onAsrInit:" + isInitSuccess);
        }

        @Override
        public void onAtsPartialRecognizeResult(SpeechRecognizerResult result) {
            // 副路 此方法忽略
        }

        @Override
        public void onAsrRecognizeResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logError(TAG, "friendHnAiAgent onAsrFinal null");
                return;
            }
            LogUtils.logInfo(TAG,
                "friendHnAiAgent onAsrRecognizeResult, called:" + result.getText() + ","
                    + result.getLid());
            if (TextUtils.isEmpty(result.getText())) {
                LogUtils.logInfo(TAG, "friendHnAiAgent onEmptyAsrFinalResult, called");
                onEmptyAsrFinalResult(false);
                return;
            }
            if (TextUtils.isEmpty(result.getText())) {
                LogUtils.logError(TAG, "friendHnAiAgent  onAsrFinal text is empty");
                return;
            }
            LogUtils.logInfo(TAG,
                "friendHnAiAgent :onAsrFinal:" + AsrUtils.resultToString(result)
                    + "," + mVoiceEngineSupportAsrToAstPair);
            if (!isRecording) {
                LogUtils.logWarn(TAG, "friendHnAiAgent onAsrPartial, but not recording");
                return;
            }
            AsrDataBean finalParam = createRequestAsrParams(result,
                new ShowRequestParams(true, false, mIsSpeakerMerge));
            if (finalParam == null) {
                return;
            }

            if (mFriendAsrCallBack != null) {
                mFriendAsrCallBack.onAsrResult(finalParam);
            }

            mLastFriendPartialText = result.getText();
            mLastFriendPartialTime = System.currentTimeMillis();
            finalParam.lang = getLangByLid(result.getLid(), true);
            if (mVoiceLayout != null) {
                // Same translatable-final test as the self path, but using the second agent's
                // cloud-translator flag.
                if ("asr_final"
                    .equalsIgnoreCase(result.getResultType()) || (
                    mHnAIAgentFriend.isCallCloudTranslator()
                        && "final".equals(result.getResultType()))) {
                    String asrUuid = finalParam.asrUuid;
                    finalParam.startTranslate = true;
                    if (mVoiceEngineSupportAsrToAstPair || result instanceof SpeechRecognizerResultWrapper) {
                        String id = result.getMessage();
                        if (result instanceof SpeechRecognizerResultWrapper) {
                            id = ((SpeechRecognizerResultWrapper) result).getResultUuid();
                        }
                        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(asrUuid)) {
                            mSecondtranslateUuidMap.put(id, asrUuid);
                        }
                    } else {
                        if (!TextUtils.isEmpty(asrUuid)) {
                            mSecondtranslateAsrQueue.offer(asrUuid);
                        }
                    }

                }
                showAsrResult(finalParam);
            }

        }

        @Override
        public void onAsrLidResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logError(TAG, "onAsrLidResult null result");
                return;
            }
            String recognizedText = result.getText();
            LogUtils.logInfo(TAG, "friendHnAiAgent onAsrLidResult, called:" + result.getText()
                + "," + result.getLid());
            if (languageDetectedListener != null) {
                LogUtils.logInfo(TAG,
                    "friendHnAiAgent onAsrLidResult, languageDetectedListener called:"
                        + recognizedText);
                languageDetectedListener.onDetected(recognizedText);
            }
        }

        @Override
        public void onAsrPartialRecognizeResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logError(TAG, "FriendHnAiAgent onAsrPartial null");
                return;
            }
            if (TextUtils.isEmpty(result.getText())) {
                return;
            }
            String contentStr = result.getText();
            if (TextUtils.isEmpty(contentStr)) {
                LogUtils.logError(TAG, "friendHnAiAgent  onAsrPartial text is empty");
                return;
            }
            LogUtils.logInfo(TAG, "initFriendHnAiAgent onAsrPartial" + contentStr.length());
            if (!isRecording) {
                LogUtils.logWarn(TAG, "friendHnAiAgent onAsrPartial, but not recording");
                return;
            }

            if (mSubtitleChangeListener != null) {
                mSubtitleChangeListener.onSubtitleChange(result.getText());
            }

            AsrDataBean finalParam = createRequestAsrParams(result,
                new ShowRequestParams(false, false, mIsSpeakerMerge));
            if (finalParam == null) {
                return;
            }
            finalParam.lang = getLangByLid(result.getLid(), true);
            if (mFriendAsrCallBack != null) {
                mFriendAsrCallBack.onAsrPartialResult(finalParam);
            }

            showAsrResult(finalParam);
        }

        @Override
        public void onAsrPartialResult(String result) {
        }

        @Override
        public void onAsrResult(String result) {
        }

        @Override
        public void onRecognizerUpdate() {
            LogUtils.logInfo(TAG, "friend, onAsrRecognizerUpdate");
            if (mSecondAsrRecognizerUpdateListener != null) {
                mSecondAsrRecognizerUpdateListener.run();
            }
        }

        @Override
        public void onAsrStart() {
            LogUtils.logInfo(TAG, "friend, onAsrRecognizerStart");
        }

        @Override
        public void onError(int errorCode) {
            LogUtils.logInfo(TAG, "friend, onAsrRecognizerError:" + errorCode);
            if (mFriendAsrCallBack instanceof SimpleAsrCallBack) {
                ((SimpleAsrCallBack) mFriendAsrCallBack).onError(errorCode);
            }
        }

        @Override
        public void onRecognizerConnected() {
            LogUtils.logInfo(TAG, "friend onRecognizerConnected");
            if (mSecondAsrConnectedListener != null) {
                mSecondAsrConnectedListener.run();
            }
        }

        public void setLanguageDetectedListener(
            AsrLanguageDetectedListener languageDetectedListener) {
            this.languageDetectedListener = languageDetectedListener;
        }

        @Override
        public void onAtsRecognizeResult(SpeechRecognizerResult result) {
            if (result == null) {
                LogUtils.logError(TAG, "FriendHnAiAgent onAtsFinal null");
                return;
            }
            LogUtils.logInfo(TAG,
                "FriendHnAiAgent :onAtsFinal:" + AsrUtils.resultToString(result)
                    + "," + mVoiceEngineSupportAsrToAstPair);
            String pairedAsrUuid = "";
            if (mVoiceEngineSupportAsrToAstPair || result instanceof SpeechRecognizerResultWrapper) {
                String id = result.getMessage();
                if (result instanceof SpeechRecognizerResultWrapper) {
                    id = ((SpeechRecognizerResultWrapper) result).getResultUuid();
                }
                if (!TextUtils.isEmpty(id)) {
                    pairedAsrUuid = mSecondtranslateUuidMap.get(id);
                    mSecondtranslateUuidMap.remove(id);
                }
            } else {
                if (!mSecondtranslateAsrQueue.isEmpty()) {
                    pairedAsrUuid = mSecondtranslateAsrQueue.poll();
                } else {
                    LogUtils.logWarn(TAG, "SelfHnAiAgent onAtsFinal queue empty");
                }
            }
            LogUtils.logInfo(TAG,
                "FriendHnAiAgent onAtsFinal:pairedAsrUuid\uff1a" + pairedAsrUuid
                    + "," + result.getLid());
            if (!TextUtils.isEmpty(pairedAsrUuid)) {
                dealRecognizeResult(pairedAsrUuid, result, true);
            }
        }
    }

    /**
     * Called by the layout once it has loaded. It needs a bound layout, asks it to restore saved
     * ASR data, syncs the translate switch and then tells the render callback.
     */
    private void onLoaded() {
        LogUtils.logWarn(TAG, "onLoaded");
        mVoiceLayout.restoreAsrData();
        updateTranslateStatus();
        if (mRenderViewCallBack != null) {
            mRenderViewCallBack.renderSuccess();
        }
    }

    public void setRenderViewCallBack(RenderViewCallBack renderViewCallBack) {
        mRenderViewCallBack = renderViewCallBack;
    }

    /**
     * 获取当前的文本类型 当前的摘要id
     *
     */
    public Pair<String, String> getTextTypeAndSummaryId() {
        return new Pair<>(mTextType, mSummaryId);
    }

    @Nullable
    public File getRootDir() {
        return rootDir;
    }

    /**
     * Changes only the field and the mark storage. The shared timing and map roots set by
     * resetSavedData, and an existing summary manager's data source, keep the old directory.
     */
    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
        mDataStorage = new VoiceDataFileStorage(rootDir);
    }

    private SelfAsrListener mSelfAsrListener;

    private SecondAsrListener mSecondAsrListener;

    /**
     * Read in createRequestAsrParams only when the user has not set speaker names.
     */
    private boolean isNeedDefaultSpeaker = false;

    /**
     * Set when the self request's translation language is AUTO. While true, showAsrResult discards
     * every unpaused result; addWelcomeContent clears it.
     */
    private boolean mAutoDetectIntercept = false;

    /**
     * uuid is passed twice to RequestInfo. An empty dstLanguage means plain recognition
     * (STATE_OFFLINE_ASR), otherwise translation (STATE_OFFLINE_TRANSLATE). The state is unchanged
     * when the task is not added.
     */
    public boolean startOfflineAsr(String uuid, File originFile, String srcLanguage,
        String dstLanguage, SaveAsrBean saveAsrBean) {
        String recType;
        if (TextUtils.isEmpty(dstLanguage)) {
            recType = "offline_asr";
        } else {
            recType = "offline_asr_translate";
        }
        RequestInfo info = new RequestInfo(uuid, recType,
            FileUtils.getFileCanonicalPath(originFile), srcLanguage, uuid);
        info.setTranslateLanguage(dstLanguage);
        info.setAsrBean(saveAsrBean);
        // Only an accepted task changes mAsrState; a refused one leaves the current state and only
        // logs.
        boolean hasStarted = OfflineRecognizerManager.getInstance().addRecognizeTask(info);
        if (hasStarted) {
            setAsrState(TextUtils.isEmpty(dstLanguage)
                ? AsrStateChangeListener.STATE_OFFLINE_ASR : AsrStateChangeListener.STATE_OFFLINE_TRANSLATE);
        } else {
            LogUtils.logError(TAG, "startOfflineAsr task not added!");
        }
        return hasStarted;
    }

    private String getOfflineRecognizingType(String voiceId) {
        return OfflineRecognizerManager.getInstance().getRecognizingType(voiceId);
    }

    /**
     * The state is reset before cancelling and whatever the cancel result is.
     */
    private boolean cancelOfflineRecognize(String voiceId) {
        setAsrState(AsrStateChangeListener.STATE_NONE);
        return OfflineRecognizerManager.getInstance().cancelRecognize(voiceId);
    }

    private void removeOfflineAsrListener() {
        OfflineRecognizerManager.getInstance().removeEventListener(mOffLineRecognizeListener);
    }

    /**
     * Offline recognition events for all voices arrive here. Only those matching the current voice
     * id act: an error resets the state and syncs code -1 with the error, and a completion sets
     * the success state and syncs code 0 with the event. Other event codes are only logged.
     */
    private EventListener<RecognizeEvent, RecognizeError> mOffLineRecognizeListener = new EventListener<RecognizeEvent, RecognizeError>() {
        @Override
        public void onError(RecognizeError error) {
            LogUtils
                .logInfo(TAG, "offline onEvent:" + error.getErrorCode() + "," + error.getVoiceId());
            if (TextUtils.isEmpty(mVoiceId)) {
                return;
            }
            if (!mVoiceId.equals(error.getVoiceId())) {
                return;
            }
            setAsrState(AsrStateChangeListener.STATE_NONE);
            if (mVoiceLayout != null) {
                mVoiceLayout
                    .syncOfflineAsrResult(-1, error.getRequestType(), null, error);
            }

        }

        @Override
        public void onEvent(RecognizeEvent event) {
            LogUtils.logInfo(TAG, "offline onEvent:" + event.getVoiceId()
                + "," + event.getEventCode());
            if (TextUtils.isEmpty(mVoiceId)) {
                LogUtils.logInfo(TAG, "offline onEvent, mVoiceId is null");
                return;
            }
            if (!mVoiceId.equals(event.getVoiceId())) {
                LogUtils.logInfo(TAG, "offline onEvent, mVoiceId not this");
                return;
            }
            if (RecognizeEvent.TASK_COMPLETE_EVENT == event.getEventCode()) {
                LogUtils.logInfo(TAG, "offline onEvent, complete event");
                setAsrState(AsrStateChangeListener.STATE_OFFLINE_SUCCESS);
                if (mVoiceLayout != null) {
                    mVoiceLayout.syncOfflineAsrResult(0, event.getRequestType(), event, null);
                }
            }
        }
    };

    /**
     * The listener replaces the default no-op one; null turns off notifications. With
     * stateUpdatedNow it gets the current state at once, otherwise only future changes.
     */
    public void setAsrStateChangeListener(AsrStateChangeListener listener,
        boolean stateUpdatedNow) {
        mAsrStateChangeListener = listener;
        if (mAsrStateChangeListener == null) {
            return;
        }
        if (stateUpdatedNow) {
            mAsrStateChangeListener.onStateChange(mAsrState);
        }
    }

    /**
     * Starts as a do-nothing listener, so setAsrState can notify without a null check until a
     * caller sets null.
     */
    private AsrStateChangeListener mAsrStateChangeListener = new SimpleAsrStateChangeListener();

    // 0空闲，10识别中，20翻译中，30离线asr识别中，40离线翻译识别中，50离线识别完成
    private volatile int mAsrState = AsrStateChangeListener.STATE_NONE;

    /**
     * Listeners hear only real changes; setting the same state twice notifies once.
     */
    private void setAsrState(int state) {
        LogUtils.logWarn(TAG, "setAsrState," + mAsrState + "," + state);
        if (mAsrState != state) {
            mAsrState = state;
            if (mAsrStateChangeListener != null) {
                mAsrStateChangeListener.onStateChange(mAsrState);
            }
        }
    }

    public void setAsrConnectedListener(Runnable asrConnectedListener) {
        mAsrConnectedListener = asrConnectedListener;
    }

    public void setSecondAsrConnectedListener(Runnable asrConnectedListener) {
        mSecondAsrConnectedListener = asrConnectedListener;
    }

    /**
     * Registered in the constructor and removed in onDestroy. Each mark change pushes the changed
     * list to the layout and then reads all marks again to sync the full set.
     */
    private VoiceMarkChangeListener markChangeListener = new VoiceMarkChangeListener() {
        @Override
        public void onChange(String type, List<VoiceMarkEntity> result) {
            LogUtils.logWarn(TAG, "addVoiceMarkInfos 3");
            if (mVoiceLayout != null) {
                mVoiceLayout.onMarkListChange(result);
            }
            requestAllMarkInfo((value) -> {
                if (mVoiceLayout != null) {
                    LogUtils.logWarn(TAG, "addVoiceMarkInfos 4");
                    mVoiceLayout.syncMarkInfo(JsonUtils.toJsonString(value));
                }
            });
        }
    };

    public void setVoiceMarkChangeListener(VoiceMarkChangeListener listener) {
        this.mVoiceMarkChangeListener = listener;
    }

    /**
     * Bridge the layout uses to reach file paths, persistence, marks, language updates and offline
     * recognition in this manager; each method delegates to the same-named member.
     */
    private VoiceLayoutCallback mVoiceLayoutCallback =
        new VoiceLayoutCallback() {
            @Override
            public File getAsrMapFile() {
                return VoiceManager.this.getAsrMapFile();
            }

            @Override
            public File getAsrSpeakFile() {
                return VoiceManager.this.getAsrSpeakFile();
            }

            @Override
            public File getAsrRecentNameFile() {
                return VoiceManager.this.getAsrRecentNameFile();
            }

            @Override
            public AISummaryManager getAiSummaryManager() {
                return VoiceManager.this.getAiSummaryManager();
            }

            @Override
            public void saveAsrSpeakMapData(String data) {
                VoiceManager.this.saveAsrSpeakMapData(data);
            }

            @Override
            public void saveAsrMapData(String data) {
                VoiceManager.this.saveAsrMapData(data);
            }

            @Override
            public String getAsrSpeakMapData() {
                return VoiceManager.this.getAsrSpeakMapData();
            }

            @Override
            public String getAsrMapData() {
                return VoiceManager.this.getAsrMapData();
            }

            @Override
            public void requestAllMarkInfo(Consumer<List<VoiceMarkEntity>> callback) {
                VoiceManager.this.requestAllMarkInfo(callback);
            }

            @Override
            public IAudioPlayer getAudioPlayer() {
                return VoiceManager.this.getAudioPlayer();
            }

            @Override
            public void deleteDecryptTempFiles() {
                VoiceManager.this.deleteDecryptTempFiles();
            }

            @Override
            public void renameSpeakers(long voiceTime, String oldName, String newName,
                boolean isAll) {
                // voiceTime is not passed on; renames apply to the whole speaker map.
                VoiceManager.this.renameSpeakers(oldName, newName, isAll);
            }

            @Override
            public void saveSecAsrJson(List<SaveAsrBean> map, List<String> uuIdList) {
                VoiceManager.this.saveSecAsrJson(map, uuIdList);
            }

            @Override
            public void onLoaded() {
                VoiceManager.this.onLoaded();
            }

            @Override
            public void stopAsrServices() {
                VoiceManager.this.stopAsrServices();
            }

            @Override
            public void clearAndSaveMarkInfos(List<VoiceMarkEntity> list,
                Consumer<List<VoiceMarkEntity>> callback) {
                VoiceManager.this.clearAndSaveMarkInfos(list, callback);
            }

            @Override
            public void removeVoiceMarkInfo(List<Integer> removeIdList,
                Consumer<List<VoiceMarkEntity>> callback) {
                VoiceManager.this.removeVoiceMarkInfo(removeIdList, callback);
            }

            @Override
            public void renameVoiceMarkInfo(int index, String rename,
                Consumer<VoiceMarkEntity> callback) {
                VoiceManager.this.renameVoiceMarkInfo(index, rename, callback);
            }

            @Override
            public void cutoutMarkInfo(List<Pair<Long, Long>> points,
                Consumer<List<VoiceMarkEntity>> callback) {
                // Parameter order is swapped to match cutoutMarkInfo's (callback, pairs)
                // signature.
                VoiceManager.this.cutoutMarkInfo(callback, points);
            }

            @Override
            public void updateTransLanguage(Language srcLan, Language dstLan) {
                VoiceManager.this.updateTransLanguage(srcLan, dstLan);
            }

            @Override
            public void updateAsrLanguage(Language srcLan) {
                VoiceManager.this.updateAsrLanguage(srcLan);
            }

            @Override
            public boolean startOfflineAsr(String uuid, File originFile, String srcLan,
                String dstLan, SaveAsrBean saveAsrBean) {
                return VoiceManager.this
                    .startOfflineAsr(uuid, originFile, srcLan, dstLan, saveAsrBean);
            }

            @Override
            public String getOfflineRecognizingType(String uuid) {
                return VoiceManager.this.getOfflineRecognizingType(uuid);
            }

            @Override
            public boolean cancelOfflineRecognize(String uuid) {
                return VoiceManager.this.cancelOfflineRecognize(uuid);
            }

            @Override
            public String getAvatarUrl(String uuId) {
                return VoiceManager.this.getAvatarUrl(uuId);
            }
        };

    /**
     * Canonical path of the avatar file for this uuid, or null when the file is missing, not a
     * regular file, or empty. An IOException while resolving is rethrown as a RuntimeException.
     */
    @Nullable
    public String getAvatarUrl(String uuId) {
        LogUtils.logInfo(TAG, "getAvatarUrl  " + uuId);
        File iconFile = getAvatarIconFile(uuId);
        if (iconFile.exists() && iconFile.isFile() && iconFile.length() > 0) {
            try {
                return iconFile.getCanonicalPath();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
        return null;
    }

    /**
     * Observers of mark changes. markChangeListener is registered here in the constructor, next to
     * the optional single external listener below.
     */
    private VoiceMarkChangeObservable markChangeObservable = new VoiceMarkChangeObservable();

    private VoiceMarkChangeListener mVoiceMarkChangeListener;

    /**
     * volatile so the double-checked creation in getAiSummaryManager publishes a fully set-up
     * instance to other threads.
     */
    private volatile AISummaryManager mAiSummaryManager;

    /**
     * Lazily builds the summary manager on first use with a file data source at the current root
     * and the currently bound layout. A layout bound later is not passed to a manager already
     * built.
     */
    public AISummaryManager getAiSummaryManager() {
        if (mAiSummaryManager != null) {
            return mAiSummaryManager;
        }
        synchronized (this) {
            if (mAiSummaryManager != null) {
                return mAiSummaryManager;
            }
            mAiSummaryManager = new AISummaryManager(mContext);
            FileDataSource dataSource = new FileDataSource(rootDir);
            mAiSummaryManager.setDataSource(dataSource);
            mAiSummaryManager.setVoiceLayout(mVoiceLayout);
        }
        return mAiSummaryManager;
    }

    /**
     * 端侧模型时将卡片单元类型改为本地语音卡片
     */
    public void changeUnitTypeIfLocalLlm(SharedMaterials sharedMaterials) {
        // Applies only when the self agent is device-side and the share holds exactly one
        // material; that material's unit type is changed in place. Cloud or missing agents leave
        // it unchanged.
        if (sharedMaterials == null || mHnAIAgentSelf == null) {
            return;
        }
        LogUtils.logInfo(TAG, "changeUnitTypeIfLocalLlm, is cloud:" + mHnAIAgentSelf.isCloud());
        if (!mHnAIAgentSelf.isCloud()) {
            List<MaterialWithRel> materialWithRelList = sharedMaterials.getMaterialsWithRel();
            if (materialWithRelList == null || materialWithRelList.size() != 1) {
                LogUtils.logError(TAG,
                    "addAiSummaryContentIfNeeded materialsWithRelList is null or size != 1");
                return;
            }
            MaterialWithRel materialWithRel = materialWithRelList.get(0);
            if (materialWithRel != null) {
                materialWithRel.setUnitType("voiceCardLocal");
            }
        }
    }

    /**
     * Builds the share on a worker thread: the common file contents, then the AI summary as slate
     * JSON (stored block first, else the manager's current one), then the to-do block with a bold
     * title paragraph in front. Returns null when no voice-card material can be built.
     */
    @Nullable
    @WorkerThread
    private SharedMaterials createExportInfo(Context context, String asrMapJson,
        String checkedAiTextType) {
        LogUtils.logInfo(TAG, "createExportInfo in work thread");
        List<Content> list = prepareCommonExportContents(context, asrMapJson);
        String summaryData = getAiSummaryManager().getDataStorage().getSummaryData();
        if(!TextUtils.isEmpty(summaryData)) {
            AiBlockData aiBlockData = JsonUtils.fromJson(summaryData, AiBlockData.class);
            String slateJson = "";
            if (aiBlockData != null && !TextUtils.isEmpty(aiBlockData.getSlateJson())) {
                slateJson = aiBlockData.getSlateJson();
            }
            if (TextUtils.isEmpty(slateJson)) {
                slateJson = JsonUtils.toJsonString((Object) getAiSummaryManager().getAISummarySlateJson());
            }
            if (!TextUtils.isEmpty(slateJson)) {
                list.add(ExportHelper.createAiSummaryContent(slateJson, checkedAiTextType));
            }
        }
        // The to-do block is read straight from the data source by key, separately from the
        // summary data.
        String todoData = getAiSummaryManager().getDataStorage().dataSource.getData("type_ai_summary_todo_block");
        if(!TextUtils.isEmpty(todoData)){
            AiBlockData aiBlockData = JsonUtils.fromJson(todoData, AiBlockData.class);
            if(aiBlockData!= null && !TextUtils.isEmpty(aiBlockData.getSlateJson())){
                JsonArray jsonArray = JsonUtils.parseJsonArray(aiBlockData.getSlateJson());
                JsonArray todoArray = null;
                if (jsonArray != null) {
                    // The title paragraph is added before the stored items so the exported list
                    // opens with the localized heading.
                    todoArray = new JsonArray();
                    // 待办列表前添加加粗的标题
                    String title = ContextUtils.getAppString(R.string.hvc_list_to_dos_to_dos);
                    String titleItem = "{\"type\":\"paragraph\",\"children\":[{\"text\":\"" + title
                        + "\",\"bold\":true}]}";
                    todoArray.add(JsonUtils.parseJsonObject(titleItem));
                    todoArray.addAll(jsonArray);
                }
                if(!JsonUtils.isJsonArrayEmpty(todoArray)){
                    list.add(ExportHelper.createAiSummaryTodoContent(JsonUtils.toJsonString((Object) todoArray),checkedAiTextType));
                }
            }
        }

        return buildSharedMaterials(list, "openNewNote");
    }

    /**
     * Runs the build on the thread pool; the consumer is called on that pool thread, possibly with
     * null, and must be non-null.
     */
    public void createExportInfo(Context context, String asrMapJson, String checkedAiTextType, Consumer<SharedMaterials> sharedMaterialsConsumer) {
        LogUtils.logInfo(TAG, "createExportInfo");
        ThreadPoolManager.INSTANCE.postRunnable(() -> {
            SharedMaterials result = createExportInfo(context, asrMapJson, checkedAiTextType);
            sharedMaterialsConsumer.accept(result);
        });
    }

    /**
     * Uses "card" as the checked AI text type.
     */
    public void createExportInfo(Context context, String asrMapJson, Consumer<SharedMaterials> sharedMaterialsConsumer) {
        createExportInfo(context, asrMapJson, "card",sharedMaterialsConsumer);
    }

    @Nullable
    private SharedMaterials buildSharedMaterials(List<Content> list, String shareType) {
        MaterialWithRel materialWithRel = ExportHelper.createVoiceCardMaterial(list);
        if (materialWithRel == null) {
            return null;
        }
        SharedMaterials sharedMaterials = ExportHelper.createShareMaterial(materialWithRel);
        sharedMaterials.setShareType(shareType);
        if (mContext != null) {
            sharedMaterials.setFromPackage(mContext.getPackageName());
        }
        return sharedMaterials;
    }

    @WorkerThread
    @Nullable
    private SharedMaterials createExportMaterialsBackground(Context context, String asrMapJson,
        CommonMarkdownParserCallback callback) {
        LogUtils.logInfo(TAG, "createExportMaterialsBackground in work thread");
        List<Content> list = prepareCommonExportContents(context, asrMapJson);
        String summary = "";
        String summaryData = getAiSummaryManager().getDataStorage().dataSource.getData("call-summary-normal");
        if (!TextUtils.isEmpty(summaryData)) {
            try {
                JSONObject jsonObject = new JSONObject(summaryData);
                String markdownData = jsonObject.getString("markdown");
                summary = callback.convertMarkdownToASTJson(markdownData);
            } catch (JSONException e) {
                Log.e(TAG, "parseJson2Object failure");
            }
        }
        if (!TextUtils.isEmpty(summary)) {
            list.add(ExportHelper.createAiSummaryASTJsonContent(summary));
        }
        SharedMaterials sharedMaterials = buildSharedMaterials(list, "saveNewNote");
        if (sharedMaterials != null) {
            sharedMaterials.setFolder("153c93f1$6489$459f$a617$3c68f55de220");
            sharedMaterials.setBusinessType("CALL_BACKGROUND_SUMMARY");
        }
        return sharedMaterials;
    }

    /**
     * Runs on the thread pool and calls the consumer there with the result, which may be null.
     */
    public void createExportInfoBackground(Context context, String asrMapJson, Consumer<SharedMaterials> sharedMaterialsConsumer, CommonMarkdownParserCallback callback) {
        LogUtils.logInfo(TAG, "createExportInfoBackground");
        ThreadPoolManager.INSTANCE.postRunnable(() -> {
            SharedMaterials result = createExportMaterialsBackground(context, asrMapJson, callback);
            sharedMaterialsConsumer.accept(result);
        });
    }

    /**
     * Collects the files to export as content URIs: audio, transcript, speakers, marks and every
     * avatar named in the transcript list. Encrypted files are first decrypted to temp files. Each
     * URI gets a read grant for the receiving package before it is added. With no audio,
     * transcript or summary it returns an empty list.
     */
    private List<Content> prepareCommonExportContents(Context context, String checkAsrMapJson) {
        File voiceFile = getAudioFile();
        File asrMapFile = getAsrMapFile();
        if (FileUtils.isNonEmptyFile(getEncryptAsrMapFile())) {
            decryptFile(getEncryptAsrMapFile(), getAsrTempMapFile());
            asrMapFile = getAsrTempMapFile();
        }
        File asrSpeakFile = getAsrSpeakFile();
        if (FileUtils.isNonEmptyFile(getEncryptAsrSpeakFile())) {
            decryptFile(getEncryptAsrSpeakFile(), getAsrTempSpeakFile());
            asrSpeakFile = getAsrTempSpeakFile();
        }
        // The helper may write interval temp json from the chosen transcript and speaker files
        // before they are read for export.
        if (mVoiceManagerHelper != null) {
            mVoiceManagerHelper.saveIntervalTempJsonIfNeed(asrMapFile, asrSpeakFile, mTextType,
                mSummaryId);
        }
        File markFile = getAsrMarkFile();
        String ai_summary = getAiSummaryManager().getDataStorage().getSummaryData();
        // The empty case also covers a summary that exists without audio or transcript: such a
        // summary still continues to the later steps.
        if (!FileUtils.isNonEmptyFile(voiceFile) && !FileUtils.isNonEmptyFile(asrMapFile) && TextUtils
            .isEmpty(ai_summary)) {
            LogUtils.logWarn(TAG, "exportToNote, noting to export");
            return new ArrayList<>();
        }
        List<Content> list = new ArrayList<>();
        if (FileUtils.isNonEmptyFile(voiceFile)) {
            Uri voiceUri = UriProvider.getUri(voiceFile);
            if (voiceUri != null) {
                context.grantUriPermission("com.hihonor.notepad", voiceUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                list.add(ExportHelper
                    .createVoiceContent(voiceUri, checkAsrMapJson));
            }
        }

        if (FileUtils.isNonEmptyFile(asrMapFile)) {
            Uri asrMapUri = UriProvider.getUri(asrMapFile);
            if (asrMapUri != null) {
                context.grantUriPermission("com.hihonor.notepad", asrMapUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                list.add(ExportHelper.createAsrMapContent(asrMapUri));
            }
        }
        if (FileUtils.isNonEmptyFile(asrSpeakFile)) {
            Uri asrSpeakUri = UriProvider.getUri(asrSpeakFile);
            if (asrSpeakUri != null) {
                context.grantUriPermission("com.hihonor.notepad", asrSpeakUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION);
                list.add(ExportHelper.createAsrSpeakerContent(asrSpeakUri));
            }
        }
        if (FileUtils.isNonEmptyFile(markFile)) {
            Uri markUri = UriProvider.getUri(markFile);
            if (markUri != null) {
                context.grantUriPermission("com.hihonor.notepad", markUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                list.add(ExportHelper.createVoiceMarkContent(markUri, checkAsrMapJson));
            }
        }

        // Avatars are optional. With no transcript or no avatar entries the list built so far is
        // returned as is.
        Set<String> speakerAvatarUuids = getSpeakerAvatarUuids();
        if (CollectionUtils.isNullOrEmpty(speakerAvatarUuids)) {
            return list;
        }
        for (String uuid : speakerAvatarUuids) {
            File avatarFile = getAvatarIconFile(uuid);
            if (!FileUtils.isNonEmptyFile(avatarFile)) {
                continue;
            }
            Uri avatarUri = UriProvider.getUri(avatarFile);
            if (avatarUri == null) {
                continue;
            }
            context.grantUriPermission("com.hihonor.notepad", avatarUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            list.add(ExportHelper.createAvatarContent(avatarUri));
        }
        return list;
    }

    @Nullable
    private Set<String> getSpeakerAvatarUuids() {
        File asrMapFile = getAsrMapFile();
        if (FileUtils.isNonEmptyFile(getEncryptAsrMapFile())) {
            // Unlike the other readers, an existing non-empty temp copy is reused instead of
            // decrypted again.
            if (!FileUtils.isNonEmptyFile(getAsrTempMapFile())) {
                decryptFile(getEncryptAsrMapFile(), getAsrTempMapFile());
            }
            asrMapFile = getAsrTempMapFile();
        }
        if (!FileUtils.isNonEmptyFile(asrMapFile)) {
            LogUtils.logWarn(TAG, "getSpeakerAvatarUuids asrMapFile is not valid");
            return null;
        }
        String asrContent = FileUtils.readStrFromFile(FileUtils.getFileCanonicalPath(asrMapFile));
        JsonObject jsonObject = JsonUtils.parseJsonObject(asrContent);
        JsonArray jsonArray = null;
        if (jsonObject != null) {
            JsonElement jsonElement = jsonObject.get("list");
            if (jsonElement != null) {
                jsonArray = jsonElement.getAsJsonArray();
            }
        }

        if (jsonArray == null || jsonArray.isEmpty()) {
            return null;
        }
        HashSet<String> avatarUuidHashSet = new HashSet<>();
        for (int i = 0; i < jsonArray.size(); i++) {
            JsonElement jsonElement = jsonArray.get(i);
            JsonObject item = jsonElement == null ? null : jsonElement.getAsJsonObject();
            if (item == null) {
                continue;
            }
            String avatarUuid = JsonUtils.getString(item, "avatar", "");
            if (!TextUtils.isEmpty(avatarUuid)) {
                avatarUuidHashSet.add(avatarUuid);
            }
        }

        return avatarUuidHashSet;
    }

    /**
     * Mark file path for the current voice id, taken from the storage; it is empty-checked before
     * export.
     */
    public File getAsrMarkFile() {
        return mDataStorage.getAllMarkInfoFile(mVoiceId);
    }

    /**
     * 打开笔记编辑页
     *
     * @param context 上下文
     * @param noteDataId 笔记数据id
     */
    public static void startNoteEditorActivity(Context context, String noteDataId) {
        // Opens the note editor for a note id through an explicit package and action, with
        // edit-mode extras, the id in a bundle and a fixed folder id. NEW_TASK is needed when the
        // context is not an Activity.
        Log.i(TAG, "startNoteEditorActivity");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.setPackage("com.hihonor.notepad");
        intent.setAction("android.hihonor.intent.action.note.edit");
        intent.putExtra("iswebnote", true);
        intent.putExtra("mode", 2);
        Bundle bundle = new Bundle();
        bundle.putString("notedataid", noteDataId);
        intent.putExtra("bundle", bundle);
        intent.putExtra("foldId", "153c93f1$6489$459f$a617$3c68f55de220");
        context.startActivity(intent);
    }

    public VoiceManager(Context context,
        File rootDir) {
        // rootDir must be set before resetSavedData, which reads it to decide whether the session
        // timings are reset.
        mContext = context;
        this.rootDir = rootDir;
        resetSavedData();
        ContextUtils.setAppContext(mContext);
        mAudioPlayerController = new AudioPlayerController(mContext);
        mDataStorage = new VoiceDataFileStorage(rootDir);
        addVoiceMarkChangeListener(markChangeListener);
        // The pairing mode is fixed for the life of this instance; it is not re-read after later
        // engine changes.
        mVoiceEngineSupportAsrToAstPair = PackageUtils.isSupportAsrToAstPair(mContext);
        // Created last, after all state it may touch through this instance is in place.
        mVoiceManagerHelper = new VoiceManagerHelper(this);
    }

    /**
     * 带初始化配置构造VoiceManager
     *
     * @param context 上下文。
     * @param rootDir 存储文件路径。
     * @param initConfig 初始化配置。
     */
    public VoiceManager(Context context,
        File rootDir, VoiceManagerInitConfig initConfig) {
        // A null config keeps the default built one, so mInitConfig stays non-null.
        this(context, rootDir);
        if (initConfig != null) {
            mInitConfig = initConfig;
        }
    }

    /**
     * 兼容之前asr复用时构造VoiceManager
     */
    @Deprecated
    public VoiceManager(Context context,
        File rootDir, boolean isMultiLink) {
        // Legacy setup with device-side requests. Multi-link gives the second path a copy of the
        // self request, so the init helpers' changes to one do not affect the other. TTS is
        // initialized with a 0 timeout.
        this(context, rootDir);
        if (isMultiLink) {
            HnAsrRequest selfSideRequest = new HnAsrRequest();
            selfSideRequest.setRequestComeType(RequestComeType.COME_TYPE_END_SIDE);
            initAsrMultiLink(selfSideRequest, selfSideRequest.copy());
        } else {
            HnAsrRequest hnAsrRequest = new HnAsrRequest();
            hnAsrRequest.setRequestComeType(RequestComeType.COME_TYPE_END_SIDE);
            this.initAsr(hnAsrRequest);
        }
        initTts(0);
    }
}
