/*
 * Describes one offline speech-recognition job for an audio file: its ids, language, request type,
 * lifecycle state and timing. The main constructor builds a fresh request, and the SaveRequestInfo
 * constructor rebuilds one from a saved snapshot. Both draw a new taskId and initTime, then read
 * the duration and audio info from the file. checkValid decides whether the job can run, and
 * setState moves it through the status codes and stamps times. The expiry and spend-time helpers
 * derive their values from those timestamps.
 */
package com.hihonor.hivoice.offlineasr.entity;

import android.text.TextUtils;

import androidx.annotation.IntDef;

import com.hihonor.hivoice.audio.entity.AudioInfo;
import com.hihonor.hivoice.audio.entity.AudioType;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class RecognizeRequest {
    private static final String TAG = "RecognizeRequest";
    public static final String REQUEST_TYPE_OFFLINE_ASR =  "offline_asr";
    public static final String REQUEST_TYPE_OFFLINE_ASR_TRANSLATE =  "offline_asr_translate";
    /**
     * Only these two request types pass checkValid.
     */
    private static final List<String> SUPPORTED_REQUEST_TYPE_LIST =
        Arrays.asList(REQUEST_TYPE_OFFLINE_ASR, REQUEST_TYPE_OFFLINE_ASR_TRANSLATE);
    /**
     * Audio types accepted by checkValid; the type compared is the one read from the parsed
     * AudioInfo.
     */
    public static final List<AudioType> SUPPORT_AUDIO_TYPE_LIST = Arrays.asList(AudioType.M4A,
        AudioType.AAC,
        AudioType.MP3,
        AudioType.WAV,
        AudioType.AMR);
    /**
     * 初始的状态
     */
    public static final int STATUS_INITIALIZATION = 0;
    /**
     * Status values rise as a request advances (0, 1, 2, 10, 20, 30, 40), with the compression
     * states between initialization and processing, and STATUS_FAILED at -1.
     */
    public static final int STATUS_START_COMPRESSION = 1;
    public static final int STATUS_START_COMPRESSED = 2;
    /**
     * 启动处理
     */
    public static final int STATUS_START_PROCESS = 10;
    /**
     * 启动处理成功
     */
    public static final int STATUS_START_SUCCESS = 20;
    /**
     * 写入成功
     */
    public static final int STATUS_WRITE_SUCCESS = 30;
    /**
     * 文本完成
     */
    public static final int STATUS_TEXT_COMPLETED = 40;
    /**
     * 识别失败
     */
    public static final int STATUS_FAILED = -1;
    /**
     * 写入完成后的有效时长，单位ms
     */
    public static final int WRITE_FINISH_EXPIRE_TIME = 60 * 60 * 1000;

    /**
     * 请求的状态
     */
    @IntDef({STATUS_INITIALIZATION, STATUS_START_COMPRESSION, STATUS_START_COMPRESSED,
        STATUS_START_PROCESS, STATUS_START_SUCCESS, STATUS_WRITE_SUCCESS, STATUS_TEXT_COMPLETED,STATUS_FAILED
    })
    @Retention(RetentionPolicy.SOURCE)
    public @interface Status {
    }
    /**
     * 唯一标识的uuid
     */
    private String taskId;
    /**
     * Null until setConversationId is called or a saved snapshot restores it.
     */
    private String conversationId = null;
    private String voiceId;
    private long createTime;
    private long initTime;
    private String requestType;
    private String translateLanguage;
    private boolean isCanceled;
    /**
     * 文件路径
     */
    private String filePath;
    private String language;

    private AudioInfo audioInfo;
    /**
     * 状态
     */
    @Status
    private int state = STATUS_INITIALIZATION;
    /**
     * 写入成功的时间
     */
    private long processTime;
    /**
     * 文本完成的时间
     */
    private long textTime;
    /**
     * 文件时长，单位ms
     */
    private long fileDuration;
    /**
     * 写入完成时间
     */
    private long writeFinishTime;
    /**
     * 于一次语音连续输入的语音分组id。
     */
    private String groupVoiceId;

    private long startQueryTextTime;

    private long completeTime;

    /**
     * Elapsed ms from construction to setCompleteTime. Example: initTime 1000 and completeTime
     * 4500 give 3500; before setCompleteTime runs, completeTime is 0, so the result is negative.
     */
    public long getSpendTime(){
        return completeTime - initTime;
    }

    public String getLogInfo() {
        return "RecognizeRequest{"
                + "taskId='" + taskId + '\''
                + ", voiceId='" + voiceId + '\''
                + ", state=" + state
                + '}';
    }

    /**
     * Besides storing the state, stamps processTime on STATUS_WRITE_SUCCESS and textTime on
     * STATUS_TEXT_COMPLETED, while other states leave both times as they were. No range check is
     * done on the value.
     */
    public void setState(int state) {
        this.state = state;
        if (state == STATUS_WRITE_SUCCESS) {
            processTime = System.currentTimeMillis();
        } else if (state == STATUS_TEXT_COMPLETED) {
            textTime = System.currentTimeMillis();
        }
    }

    public void setWriteFinishTime(long writeFinishTime) {
        this.writeFinishTime = writeFinishTime;
    }

    /**
     * 构造函数
     *
     * @param requestType        请求类型
     * @param filePath           文件路径
     * @param voiceId            语音识别id
     * @param language           语种
     * @param translateLanguage  翻译语种
     * @param groupVoiceId       语言分组id
     */
    public RecognizeRequest(String requestType, String filePath,
        String voiceId, String language, String translateLanguage, String groupVoiceId) {
        this.requestType = requestType;
        this.voiceId = voiceId;
        this.filePath = filePath;
        this.language = language;
        // Each construction draws a new random taskId, so two requests for the same voiceId still
        // differ by taskId.
        this.taskId = UUID.randomUUID().toString();
        this.translateLanguage = translateLanguage;
        this.initTime = System.currentTimeMillis();
        this.groupVoiceId = groupVoiceId;

        // Runs last because it reads filePath, which must already be set.
        initFileInfo();
    }

    /**
     * 恢复请求信息
     *
     * @param info 恢复请求信息
     */
    public RecognizeRequest(SaveRequestInfo info) {
        // Set before the null check so that a request rebuilt from null info still has a request
        // type; with non-null info it is overwritten from the snapshot.
        requestType = REQUEST_TYPE_OFFLINE_ASR;
        if (info == null) {
            return;
        }
        this.voiceId = info.voiceId;
        this.language = info.language;
        this.state = info.state;
        this.filePath = info.filePath;
        this.writeFinishTime = info.writeFinishTime;
        this.conversationId = info.conversationId;
        this.requestType = info.requestType;
        this.translateLanguage = info.translateLanguage;
        // taskId and initTime are not part of the snapshot, so a restored request gets new ones,
        // and its duration and audio info are re-read from the file.
        this.taskId = UUID.randomUUID().toString();
        this.initTime = System.currentTimeMillis();
        groupVoiceId = info.groupVoiceId;
        initFileInfo();
    }

    private void initFileInfo() {
        // Leaves audioInfo null and fileDuration 0 when the file is missing or empty, or when
        // parsing yields no info; checkValid then rejects the request.
        File file = new File(filePath);
        if (!FileUtils.isNonEmptyFile(file)) {
            return;
        }
        audioInfo = MediaUtils.parseAudioInfo(filePath);
        if (audioInfo == null) {
            return;
        }
        fileDuration = audioInfo.getDuration();
        // fileDuration ends with the value from getMediaDuration, replacing the one just read from
        // audioInfo.
        fileDuration = MediaUtils.getMediaDuration(file);
    }

    public boolean checkValid() {
        // Checks run in order and the first failure returns false; only the file, voiceId,
        // duration, audio info and audio type failures are logged.
        boolean isFileInvalid = !FileUtils.isNonEmptyFile(new File(filePath));
        if (isFileInvalid) {
            LogUtils.logWarn(TAG, "checkValid file invalid");
            return false;
        }
        if (TextUtils.isEmpty(voiceId)) {
            LogUtils.logWarn(TAG, "checkValid voiceId is empty");
            return false;
        }
        if (fileDuration <= 0) {
            LogUtils.logWarn(TAG, "checkValid fileDuration <= 0");
            return false;
        }
        if (TextUtils.isEmpty(language)) {
            return false;
        }
        if (audioInfo == null) {
            LogUtils.logWarn(TAG, "checkValid audioInfo == null");
            return false;
        }
        if (!SUPPORT_AUDIO_TYPE_LIST.contains(audioInfo.getType())) {
            LogUtils.logWarn(TAG, "checkValid audioInfo not support:" + audioInfo.getType());
            return false;
        }
        if (!SUPPORTED_REQUEST_TYPE_LIST.contains(requestType)) {
            return false;
        }
        // A translate request also needs a translate language, while a plain ASR request ignores
        // it.
        if (REQUEST_TYPE_OFFLINE_ASR_TRANSLATE.equals(requestType) && TextUtils.isEmpty(translateLanguage)) {
            return false;
        }
        return true;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    public AudioInfo getAudioInfo() {
        return audioInfo;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getFileDuration() {
        return fileDuration;
    }

    public String getFileFormat() {
        // Returns an empty string when no audio info was parsed, otherwise the audio type's
        // toString.
        if (audioInfo == null) {
            return "";
        }
        return audioInfo.getType().toString();
    }

    public String getFilePath() {
        return filePath;
    }

    public String getGroupVoiceId() {
        return groupVoiceId;
    }

    public boolean isCanceled() {
        return isCanceled;
    }

    public void setCanceled(boolean canceled) {
        isCanceled = canceled;
    }

    public String getLanguage() {
        return language;
    }

    public String getRequestType() {
        return requestType;
    }

    public long getStartQueryTextTime() {
        return startQueryTextTime;
    }

    public void setStartQueryTextTime(long startQueryTextTime) {
        this.startQueryTextTime = startQueryTextTime;
    }

    public void setCompleteTime() {
        this.completeTime = System.currentTimeMillis();
    }

    public int getState() {
        return state;
    }

    public String getTaskId() {
        return taskId;
    }

    public String getTranslateLanguage() {
        return translateLanguage;
    }

    public String getVoiceId() {
        return voiceId;
    }

    public long getWriteFinishTime() {
        return writeFinishTime;
    }

    public boolean isFailed() {
        return state == STATUS_FAILED;
    }

    public boolean isTranslateRequest() {
        return REQUEST_TYPE_OFFLINE_ASR_TRANSLATE.equals(requestType);
    }

    public boolean isWriteFinishTimeExpired() {
        // WRITE_FINISH_EXPIRE_TIME is one hour (3,600,000 ms). Example: written at T, the request
        // is still valid at T + 3,599,999 ms and expired from T + 3,600,000 ms; with
        // writeFinishTime left at 0 it reads as expired.
        return System.currentTimeMillis() - writeFinishTime >= WRITE_FINISH_EXPIRE_TIME;
    }
}
