/*
 * Singleton front end for text-to-speech that sends each HnTtsRequest either to VoiceKit wrappers
 * or, when overseas or in translate mode with the call type set to CALL, to Android system TTS
 * wrappers. initToken sets the application context that every wrapper init reads, and the call
 * type that routing, request parameters and error reports read. A request can play aloud, stream
 * audio bytes to an OnTtsChangeListener, or both. Each path creates or reuses a wrapper and
 * initialises it asynchronously, and speaks only if the wrapper is still current when init
 * finishes. stopTts cancels the VoiceKit wrappers; destroyTts also releases and drops all four
 * wrappers.
 */
package com.hihonor.hivoice.asr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.hivoice.asr.entity.HnTtsRequest;
import com.hihonor.hivoice.asr.tts.AndroidTtsWraper;
import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.asr.utils.NoteReporterUtils;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.AsrTranslateTtsListener;
import com.hihonor.intelligent.bean.ErrorInfo;
import com.hihonor.intelligent.bean.ExecuteResult;
import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.tts.request.SpeechSynthesizerRequest;
import com.hihonor.intelligent.tts.result.SpeechSynthesizerResult;
import com.hihonor.intelligent.voicekit.SpeechSynthesizerPlayerWrapper;
import com.hihonor.intelligent.voicekit.SpeechSynthesizerStreamWrapper;
import com.hihonor.intelligent.voicekit.VoiceKit;

public class HnAiTtsAiAgent {
    private static final String TAG = "HnAiTtsAiAgent";

    /**
     * Result code that, together with a null audio chunk, marks the end of a streamed synthesis.
     */
    public static final String TTS_DONE_CODE = "3";
    /**
     * Call types stored in mTtsComeType: CALL enables the system-TTS route, and CLOUD_OF_CALL
     * forces cloud execution for streams and PCM output.
     */
    public static final int TTS_TYPE_OF_CALL = 0;
    public static final int TTS_TYPE_OF_OPEN_REMARKS = 1;
    public static final int TTS_TYPE_CLOUD_OF_CALL = 2;

    public static final int MALE_VOICE = 90;
    public static final int FEMALE_VOICE = 80;

    /**
     * Error categories passed to NoteReporterUtils for init, playback and stream failures.
     */
    public static final int TTS_INIT_ERROR_TYPE = 10;
    public static final int TTS_PLAY_ERROR_TYPE = 11;
    public static final int TTS_STREAM_ERROR_TYPE = 12;

    /**
     * Current VoiceKit wrappers. A new broadcast cancels and releases the old player, while a new
     * stream only replaces this field.
     */
    private SpeechSynthesizerPlayerWrapper mSynthesizerPlayerWrapper;
    private SpeechSynthesizerStreamWrapper mSynthesizerStreamWrapper;

    /**
     * System TTS wrappers, created on first use and reused until destroyTts nulls them.
     */
    private AndroidTtsWraper mAndroidTtsSpeak;
    private AndroidTtsWraper mAndroidTtsStream;

    private Context mContext;

    /**
     * Read when routing, building parameters and reporting errors, so a change also affects
     * requests still in flight.
     */
    private int mTtsComeType = 0;

    private HnAiTtsAiAgent() {

    }

    /**
     * Holder idiom: INSTANCE is built when Factory is first loaded, which class loading does
     * exactly once.
     */
    public static class Factory {
        public static final HnAiTtsAiAgent INSTANCE = new HnAiTtsAiAgent();

        private Factory() {}
    }

    public static HnAiTtsAiAgent getInstance() {
        return Factory.INSTANCE;
    }

    /**
     * Defaults the call type to opening remarks.
     */
    public void initToken(Context context) {
        initToken(context, TTS_TYPE_OF_OPEN_REMARKS);
    }

    public void initToken(Context context, int ttsType) {
        LogUtils.logInfo(TAG, " initToken");
        mTtsComeType = ttsType;
        // Keeps the application context so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        // Only failures are reported, and the report uses the ttsType argument rather than the
        // field, which may have changed since.
        VoiceKit.getInstance().init(mContext, null, (errorCode, message) -> {
            if (errorCode == 0) {
                LogUtils.logInfo(TAG, " init token success");
                return;
            }
            NoteReporterUtils.reportCallEvent(ttsType, TTS_INIT_ERROR_TYPE, errorCode, "init token fail " + message);
        });
    }

    /**
     * Switches the routing and reporting type without reinitialising VoiceKit.
     */
    public void changeTtsComeType(int ttsType) {
        mTtsComeType = ttsType;
    }

    /**
     * 合成语音，通过回调透出语音数据
     *
     * @param text 回调时透传的文本
     * @param request 语音合成请求
     * @param callback 回调，透出语音数据
     */
    public void speakToStream(String text, HnTtsRequest request, OnTtsChangeListener callback) {
        // Replaces the field only: an earlier request still speaks to its end on its own wrapper,
        // which is released when its stream ends.
        mSynthesizerStreamWrapper = createStreamWrapper(request);
        // A null wrapper from VoiceKit ends the request without any call to the listener.
        if (mSynthesizerStreamWrapper == null) {
            LogUtils.logError(TAG, "speakToStream player wrapper is null");
            return;
        }
        final SpeechSynthesizerStreamWrapper streamWrapper = mSynthesizerStreamWrapper;
        streamWrapper.init(mContext, status -> {
            // A nonzero init status drops the request, and the listener is not told.
            if (status != 0) {
                return;
            }
            // Reads the field, so a destroyTts between init and this callback skips speaking. The
            // request speaks on its own wrapper.
            if (mSynthesizerStreamWrapper != null) {
                streamWrapper.speak(createRequestParams(request), createRequestBundle(request),
                        new EventListener() {
                            @Override
                            public void onError(ErrorInfo errorInfo) {
                                // A null ErrorInfo is neither logged nor reported.
                                if (errorInfo == null) {
                                    return;
                                }
                                String errMsg = "speakToStream is error " + errorInfo.getErrorMessage();
                                NoteReporterUtils.reportCallEvent(mTtsComeType, TTS_STREAM_ERROR_TYPE,
                                        errorInfo.getErrorType(),
                                        errMsg);
                                Log.i(TAG, "speakToStream  onError code = " + errorInfo.getHttpStatusCode() + " msg = "
                                        + errorInfo.getErrorMessage());
                            }

                            @Override
                            public void onError(int error, String message) {
                                Log.i(TAG, "speakToStream  onError code = " + error + " msg = " + message);
                                String errMsg = "speakToStream is error " + message;
                                NoteReporterUtils.reportCallEvent(mTtsComeType, TTS_STREAM_ERROR_TYPE, error,
                                        errMsg);
                            }

                            @Override
                            public void onEvent(ExecuteResult result) {
                                // A null result is ignored, so the listener gets no call for that
                                // event.
                                SpeechSynthesizerResult ttsResult = (SpeechSynthesizerResult)result;
                                if (ttsResult != null) {
                                    // For example, null audio with code "3" gives isEnd true; null
                                    // audio with any other code gives a null chunk with isEnd
                                    // false.
                                    boolean isEnd = ttsResult.getAudio() == null
                                            && TextUtils.equals(ttsResult.getCode(), TTS_DONE_CODE);
                                    // Translate listeners also receive the original text, plus a
                                    // fixed 0 as the last argument.
                                    if (callback instanceof AsrTranslateTtsListener) {
                                        ((AsrTranslateTtsListener)callback).onTtsResult(text, ttsResult.getAudio(),
                                                isEnd, 0);
                                    } else {
                                        callback.onTtsResult(ttsResult.getAudio(), isEnd);
                                    }
                                    if (isEnd) {
                                        // Released only after the final callback, so the listener
                                        // sees isEnd before the wrapper goes away.
                                        streamWrapper.release();
                                    }
                                }
                            }
                        });
            }
        });
    }

    /**
     * 合成语音
     *
     * @param request 语音合成请求
     * @param callback 回调，透出语音数据
     */
    public void startTts(HnTtsRequest request, OnTtsChangeListener callback) {
        Log.i(TAG, "startTts  autoPlay");
        // Passes empty text and non-translate mode, so only the overseas check can choose system
        // TTS here.
        startTts("", request, callback, false);
    }

    /**
     * 合成语音，海外或翻译模式下使用系统TTS
     *
     * @param text 回调时透传的文本
     * @param request 语音合成请求
     * @param callback 回调，透出语音数据
     * @param isTranslateMode 是否翻译模式
     */
    public void startTts(String text, HnTtsRequest request, OnTtsChangeListener callback, boolean isTranslateMode) {
        Log.i(TAG, "startTts  autoPlay");
        // For example, translate mode with OPEN_REMARKS skips this branch and uses VoiceKit.
        if (CommonUtils.isOversea() || isTranslateMode) {
            if (mTtsComeType == TTS_TYPE_OF_CALL) {
                Log.i(TAG, "startTts  oversea or is translate mode: " + isTranslateMode);
                startTtsOverSea(text, request, callback);
                return;
            }
        }
        // The two flags are checked independently, so a request with both set is played aloud and
        // streamed as two separate syntheses.
        if (request.isOnlyBroadcast()) {
            speakToAutoPlay(request);
        }
        if (request.isOnlyToAudioBytes()) {
            // Overwrites the request's cloud flag from the call type; the broadcast above has
            // already built its options from the original flag.
            request.setCloud(mTtsComeType == TTS_TYPE_CLOUD_OF_CALL);
            speakToStream(text, request, callback);
        }
    }

    private void speakToAutoPlay(HnTtsRequest request) {
        // Allows one broadcast at a time: the previous one is cancelled and released before the
        // new one starts.
        if (mSynthesizerPlayerWrapper != null) {
            mSynthesizerPlayerWrapper.cancel();
            mSynthesizerPlayerWrapper.release();
        }
        mSynthesizerPlayerWrapper = createPlayerWrapper(request);
        if (mSynthesizerPlayerWrapper == null) {
            LogUtils.logError(TAG, "speakToAutoPlay player wrapper is null");
            return;
        }
        final SpeechSynthesizerPlayerWrapper playerWrapper = mSynthesizerPlayerWrapper;
        playerWrapper.init(mContext, status -> {
            Log.i(TAG, "speakToAutoPlay  status = " + status);
            if (status == 0) {
                // A destroyTts or a newer broadcast, which cancelled this wrapper, skips speaking.
                if (mSynthesizerPlayerWrapper == playerWrapper) {
                    playerWrapper.speak(createRequestParams(request), createRequestBundle(request),
                            new EventListener() {
                                @Override
                                public void onError(int error, String message) {
                                    LogUtils.logError(TAG, "speakToAutoPlay  onError code = " + error + " msg = " + message);
                                    String errMsg = "speakToAutoPlay is error " + message;
                                    NoteReporterUtils.reportCallEvent(mTtsComeType, TTS_PLAY_ERROR_TYPE, error, errMsg);
                                }

                                @Override
                                public void onError(ErrorInfo errorInfo) {
                                    LogUtils.logError(TAG, "speakToAutoPlay onError");
                                    if (errorInfo == null) {
                                        return;
                                    }
                                    String errMsg = "speakToAutoPlay is error " + errorInfo.getErrorMessage();
                                    NoteReporterUtils.reportCallEvent(mTtsComeType, TTS_PLAY_ERROR_TYPE,
                                            errorInfo.getErrorType(), errMsg);
                                    Log.i(TAG, "speakToAutoPlay  onError code = " + errorInfo.getHttpStatusCode()
                                            + " msg = " + errorInfo.getErrorMessage());
                                }

                                @Override
                                public void onEvent(ExecuteResult executeResult) {
                                    // This path has no listener, so events only reach the log.
                                    SpeechSynthesizerResult result = (SpeechSynthesizerResult)executeResult;
                                    if (result != null) {
                                        Log.i(TAG, "speakToAutoPlay  onEvent code = " + result.getCode());
                                    }
                                }
                            });
                }
            }
        });
    }

    private void speakToAutoPlayByAndroidTts(String text, HnTtsRequest request, OnTtsChangeListener callback) {
        if (mAndroidTtsSpeak == null) {
            mAndroidTtsSpeak = new AndroidTtsWraper();
        }
        // Mutates the shared request; startTtsOverSea checks the stream flag after this call, so
        // on this route a request with both flags set is only played aloud.
        request.setOnlyToAudioBytes(false);
        request.setOnlyBroadcast(true);
        mAndroidTtsSpeak.init(mContext, status -> {
            if (status != 0) {
                return;
            }
            // Null only if destroyTts ran between init and this callback, in which case nothing is
            // spoken.
            if (mAndroidTtsSpeak != null) {
                try {
                    mAndroidTtsSpeak.speak(text, request, callback);
                } catch (Exception e) {
                    // Exceptions from the system engine are logged and go no further.
                    LogUtils.logError(TAG, "speakToAutoPlayByAndroidTts error:" + e.getMessage());
                }
            }
        });
    }

    private void speakToStreamByAndroidTts(String text, HnTtsRequest request, OnTtsChangeListener callback) {
        if (mAndroidTtsStream == null) {
            mAndroidTtsStream = new AndroidTtsWraper();
        }
        // Only the byte flag is set, and the broadcast flag keeps its value.
        request.setOnlyToAudioBytes(true);
        mAndroidTtsStream.init(mContext, status -> {
            if (status != 0) {
                return;
            }
            if (mAndroidTtsStream != null) {
                try {
                    mAndroidTtsStream.speak(text, request, callback);
                } catch (Exception e) {
                    LogUtils.logError(TAG, "speakToStreamByAndroidTts error:" + e.getMessage());
                }
            }
        });
    }

    private void startTtsOverSea(String text, HnTtsRequest request, OnTtsChangeListener callback) {
        Log.i(TAG, "startTtsOverSea called");
        if (request.isOnlyBroadcast()) {
            speakToAutoPlayByAndroidTts(text, request, callback);
        }
        if (request.isOnlyToAudioBytes()) {
            speakToStreamByAndroidTts(text, request, callback);
        }
    }

    private SpeechSynthesizerRequest createRequestParams(HnTtsRequest request) {
        SpeechSynthesizerRequest requestParams = new SpeechSynthesizerRequest();
        requestParams.setLanguage(request.getLanguage());
        requestParams.setText(request.getContent());
        // PCM is requested only for the cloud call type; otherwise no audio type is set.
        if (mTtsComeType == TTS_TYPE_CLOUD_OF_CALL) {
            requestParams.setAudioType("pcm");
        }
        // A zero or negative volume leaves the volume unset.
        if (request.getVolume() > 0) {
            LogUtils.logInfo(TAG, "createRequestParams,Volume: " + request.getVolume());
            requestParams.setVolume(request.getVolume());
        }
        return requestParams;
    }

    private @NonNull Bundle createRequestBundle(HnTtsRequest request) {
        Bundle options = new Bundle();
        // execStrategy: 1 为云侧，0 为端侧
        options.putInt("execStrategy", request.isCloud() ? 1 : 0);
        options.putBoolean("usePersonal", request.isUsePersonal());
        // A personal tone name is sent only when it is non-empty, personal voice is on and
        // execution is on-device; otherwise the numeric tone value is sent. For example,
        // usePersonal true with a tone name and cloud true sends toneValue.
        if (TextUtils.isEmpty(request.getToneName()) || !request.isUsePersonal() || request.isCloud()) {
            options.putInt("toneValue", request.getToneValue());
        } else {
            options.putString("toneName", request.getToneName());
        }
        return options;
    }

    /**
     * Cancels, releases and nulls all four wrappers. The null fields also make pending init
     * callbacks skip speaking.
     */
    public void destroyTts() {
        if (mSynthesizerPlayerWrapper != null) {
            mSynthesizerPlayerWrapper.cancel();
            mSynthesizerPlayerWrapper.release();
        }
        if (mSynthesizerStreamWrapper != null) {
            mSynthesizerStreamWrapper.cancel();
            mSynthesizerStreamWrapper.release();
        }
        mSynthesizerStreamWrapper = null;
        mSynthesizerPlayerWrapper = null;
        if (mAndroidTtsSpeak != null) {
            mAndroidTtsSpeak.cancel();
            mAndroidTtsSpeak.release();
            mAndroidTtsSpeak = null;
        }
        if (mAndroidTtsStream != null) {
            mAndroidTtsStream.cancel();
            mAndroidTtsStream.release();
            mAndroidTtsStream = null;
        }
    }

    /**
     * Cancels VoiceKit synthesis but keeps the wrappers for reuse. The system TTS wrappers are not
     * touched.
     */
    public void stopTts() {
        if (mSynthesizerPlayerWrapper != null) {
            mSynthesizerPlayerWrapper.cancel();
        }
        if (mSynthesizerStreamWrapper != null) {
            mSynthesizerStreamWrapper.cancel();
        }
    }

    /**
     * The stream wrapper is created with the same options that the speak call later receives.
     */
    private @Nullable SpeechSynthesizerStreamWrapper createStreamWrapper(HnTtsRequest request) {
        Log.i(TAG, "createStreamWrapper");
        return VoiceKit.getInstance().createSpeechSynthesizerStreamWrapper(createRequestBundle(request));
    }

    private @Nullable SpeechSynthesizerPlayerWrapper createPlayerWrapper(HnTtsRequest request) {
        // Duplicates createRequestBundle's option logic, so any change to the tone or execution
        // rules must be made in both places.
        Bundle options = new Bundle();
        options.putInt("execStrategy", request.isCloud() ? 1 : 0);
        options.putBoolean("usePersonal", request.isUsePersonal());
        if (TextUtils.isEmpty(request.getToneName()) || !request.isUsePersonal() || request.isCloud()) {
            options.putInt("toneValue", request.getToneValue());
        } else {
            options.putString("toneName", request.getToneName());
        }
        return VoiceKit.getInstance().createSpeechSynthesizerPlayerWrapper(options);
    }
}
