/*
 * Records audio to a numbered file through one shared instance, drives pause, resume and stop, and
 * after a saving stop queues database and backup work. startRecording checks the state, makes the
 * directory and prepares a MediaRecorder, plus a PCM AudioRecorder when online text or translation
 * is enabled. Both recorders, the sample cache and the real-time sampler then run until
 * stopRecording. stopRecording either hands the file to addToMediaDb, which runs SaveRunnable on a
 * background thread, or deletes it. Every state change goes through sendStateChangeBroadcast:
 * state 1 after a start or resume, 2 after a pause and 0 after a stop or failure.
 */
package com.android.soundrecorder;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Binder;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CloudParaUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HideInterfaceUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.android.soundrecorder.voicetext.util.VtUtil;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.hivoice.manager.VoiceManager;
import com.hihonor.hivoice.manager.layout.VoiceLayout;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.audiorecord.AudioRecorder;
import com.hihonor.soundrecorder.audiorecord.RecordStreamListener;
import com.hihonor.soundrecorder.common.AudioType;
import com.hihonor.soundrecorder.common.MediaAttributes;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.datasource.file.AsrFileUtils;
import com.hihonor.soundrecorder.datasource.file.TagFilesUtils;
import com.hihonor.soundrecorder.hivoice.HiVoiceHelper;
import com.hihonor.soundrecorder.sample.AudioSamplers;
import com.hihonor.soundrecorder.sample.realtime.MediaPlayerSampleCache;
import com.hihonor.soundrecorder.util.AudioUtils;
import com.hihonor.soundrecorder.util.AuthHiLog;
import com.hihonor.soundrecorder.util.MediaScanHelper;
import com.hihonor.soundrecorder.util.RecordScene;
import com.hihonor.soundrecorder.util.TagUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

/**
 * Notice: Use Recorder#getInstance to get singleton object at everywhere in app.
 * Field includes and operation is currently supported by Recorder during an application life cycle:
 * 1. sample file.
 * 2. record mode.
 * 3. has speech text to file.
 * 4. audio recorder.
 * 5. send broadcast in the application.
 * 6. get current internal recorder state.
 * 7. start or stop record.
 */
public class Recorder {
    /**
     * Output file of the recording in progress; it is set by prepareRecorder and cleared by
     * abortStart and stopRecording.
     */
    private File mSampleFile = null;
    private MediaRecorder mMediaRecorder = null;
    private AudioRecorder mAudioRecorder = null;
    /**
     * Changed only in sendStateChangeBroadcast, so every transition is also broadcast;
     * startRecording runs only from 0, pause only from 1, resume only from 2.
     */
    private int mInternalState = 0;
    private int mRecordMode;
    /**
     * Reset to 0 in prepareRecorder; addToMediaDb looks for an ASR text file only while it is
     * still 0.
     */
    private long mHasSpeechText;
    /**
     * Elapsed-realtime mark of the latest start or resume; pauseRecording adds the time since it
     * to mLast, which stopRecording clears.
     */
    private long mStart;
    private long mLast;
    private final MediaPlayerSampleCache mSampleCache = MediaPlayerSampleCache.getInstance();

    private Recorder() {
    }

    /**
     * The holder class is loaded only on first call, so the instance is built lazily and JVM class
     * initialisation makes that thread-safe.
     */
    public static Recorder getInstance() {
        return Recorder.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final Recorder INSTANCE = new Recorder();
    }

    /**
     * Saves one finished recording off the UI thread; addToMediaDb always passes isSaveTags true
     * and isNeedSaveJson false.
     */
    public static class SaveRunnable implements Runnable {
        boolean mIsSaveTags;
        FileInfo mFileInfo;
        boolean misNeedSaveJson;

        public SaveRunnable(FileInfo fileInfo, boolean isSaveTags,boolean isNeedSaveJson) {
            mFileInfo = fileInfo;
            mIsSaveTags = isSaveTags;
            misNeedSaveJson = isNeedSaveJson;
        }

        @Override
        public void run() {
            HwLog.info("Recorder", "run: saveFile; threadName = "
                + Thread.currentThread().getName() + ", isSave = "
                    + mIsSaveTags + ", isNeedSaveJson= " + misNeedSaveJson);
            String filePath = mFileInfo.getFilePath();
            // The duration is read from the written file before saving, because both saveRecord
            // and the tag backup below use it.
            mFileInfo.setDuration(RecorderUtils.getFileDuration(filePath));
            // Rows tied to this file are deleted first, so re-saving a reused path does not leave
            // stale data behind.
            RecordEditCommon.deleteRelativeData(mFileInfo);
            RecordRepository.getInstance().saveRecord(mFileInfo);
            if (mIsSaveTags) {
                List tags = RecorderSessionManager.getInstance().getCurrentRecList();
                if (tags != null && !tags.isEmpty()) {
                    long duration = mFileInfo.getDuration();
                    TagFilesUtils.backupTags(filePath, duration, tags);
                    // When enabled, the tags are also sent to HiVoice as voice marks under the
                    // file's show name.
                    if(misNeedSaveJson)
                    {
                        HiVoiceHelper.addVoiceMarkInfoList(
                            FileUtils.getFileShowNameFromPath(filePath),
                            TagUtils.getVoiceMarkEntities(tags, duration),
                            list -> TagUtils.logOnAddingVoiceMarkInfoListCallback("Recorder", list));
                    }
                } else {
                    HwLog.info("Recorder", "saveTags: tags is null or empty");
                }
            }
            // Runs whether or not tags were saved, so the next recording starts with an empty tag
            // list.
            TagUtils.clearAllTags();
            // The backup file is rewritten from cache list 0 at this point, before that list is
            // refreshed at the end of run.
            RecordBackupUtils.writeAllInfoIntoBackupFile(FileListCache.getInstance().getFileList(0));

            HwLog.info("Recorder", "Save audio file: sendSyncBroadcast");
            MediaScanHelper.create(AppUtils.getApp()).scanFile(filePath);
            // 发送云同步的广播
            AppUtils.sendHihonorcloudSyncBroadcast();
            HwLog.info("Recorder", "run end " + Thread.currentThread().getName());
            FileListCache.getInstance().refresh(0);
        }
    }

    /**
     * Builds the FileInfo for a saved recording and queues SaveRunnable on CompletableFuture's
     * default pool; null files and names with no dot are dropped.
     */
    private void addToMediaDb(File file) {
        if (file == null) {
            return;
        }
        PreferenceUtil.getInstance();
        // Speech mode counts only for in-app recordings; a pending speech-status change flag flips
        // the result once and is cleared.
        boolean isAiCol = PreferenceUtil.isSupportSpeechMode()
            && !RecordController.getInstance().isFromOtherApp();
        if (AppUtils.getApp().getSpeechStatusChangeFlag()) {
            isAiCol = !isAiCol;
            AppUtils.getApp().clearSpeechStatusChangeFlag();
        }
        // Stays -1 unless speech mode applies and no speech text was set; then it is 2 when an ASR
        // file exists for the path and 0 when none does.
        long speechState = -1;
        if (isAiCol && mHasSpeechText == 0) {
            String pathTxt = FileUtils.getCanonicalPath(file);
            speechState = AsrFileUtils.isAsrFileExist(pathTxt) ? 2 : 0;
        }
        String title = file.getName();
        if (title == null || title.isEmpty() || title.lastIndexOf(".") < 0) {
            HwLog.error("Recorder", "file name is invalid");
            return;
        }
        String fileShowName = FileUtils.getFileShowName(title);
        String anglePath = VtUtil.getAngleFilePath(fileShowName);
        String transferVoice = VtUtil.getTextRecorderFilePath(fileShowName);
        // Recordings started from another app are stored with mode -1 rather than the configured
        // mode.
        int recordMode = RecordController.getInstance().isFromOtherApp() ? -1 : getRecordMode();
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(FileUtils.getCanonicalPath(file));
        fileInfo.setFileName(title);
        fileInfo.setFileSize(file.length() + "");
        fileInfo.setCreateTime(file.lastModified());
        fileInfo.setRecordMode(recordMode);
        fileInfo.setSpeechFlag(speechState);
        fileInfo.setAnglePath(anglePath);
        fileInfo.setIsFileUploaded(0L);
        fileInfo.setTransferVoice(transferVoice);
        CompletableFuture.runAsync(new SaveRunnable(fileInfo, true,false));
    }

    private void setRecordMode(int mode) {
        mRecordMode = mode;
    }

    public int getRecordMode() {
        return mRecordMode;
    }

    public void setHasSpeechText(int hasSpeechText) {
        HwLog.info("Recorder", "setHasSpeechText:" + hasSpeechText);
        mHasSpeechText = hasSpeechText;
    }

    public void setAudioDataCallback(AudioDataCallback audioDataCallback) {
        mAudioDataCallback = audioDataCallback;
    }

    private AudioDataCallback mAudioDataCallback;

    /**
     * Passes PCM chunks to a VoiceManager; after onDestroy clears the fields, each chunk is only
     * logged and dropped.
     */
    public static class DataCallbackClz implements AudioDataCallback {
        VoiceManager voiceManager;
        VoiceLayout voiceLayout;

        public DataCallbackClz(VoiceManager vm, VoiceLayout vl) {
            voiceManager = vm;
            voiceLayout = vl;
        }

        @Override
        public void onAudioDataReceived(byte[] bytes) {
            if (bytes == null) {
                HwLog.warn("Recorder", "onAudioDataReceived::audio data is null.");
                return;
            }
            if (voiceManager == null) {
                HwLog.warn("Recorder", "onAudioDataReceived::voiceManager is null.");
                return;
            }
            // Each chunk is written twice, once to the main stream and once to the second stream.
            voiceManager.writeAudioBytes(bytes);
            voiceManager.writeSecondAudioBytes(bytes);
        }

        public void onDestroy() {
            voiceLayout = null;
            voiceManager = null;
        }
    }

    /**
     * Forwards the read part of PCM buffers (length bytes from offset) to the current callback and
     * drops them while none is set.
     */
    private final RecordStreamListener mRecordStreamListener = new RecordStreamListener() {
        @Override
        public void recordOfByte(byte[] data, int offset, int length) {
            if (data == null) {
                HwLog.error("Recorder", "mRecordStreamListener::data is null.");
                return;
            }
            if (mAudioDataCallback == null) {
                HwLog.warn("Recorder", "mAudioDataCallback::data is null.");
                return;
            }
            // Only the filled slice is copied; offset 4 and length 10 give bytes 4 to 13 as a new
            // ten-byte array.
            mAudioDataCallback.onAudioDataReceived(Arrays.copyOfRange(data, offset, offset + length));
        }
    };

    public interface AudioDataCallback {
        void onAudioDataReceived(byte[] data);
    }

    /**
     * start a new recording.
     *
     * @param attributes     attributes
     * @param extension      extension
     * @param isFromOtherApp isFromOtherApp
     */
    public boolean startRecording(
        MediaAttributes attributes, String extension, boolean isFromOtherApp) {
        HwLog.info("Recorder", "startRecording. mInternalState = "
            + mInternalState + ", extension = " + extension);
        if (mInternalState != 0) {
            return false;
        }
        if (RecorderUtils.isAudioSourceActive()) {
            sendErrorBroadcast(15);
            sendStateChangeBroadcast(0);
            return false;
        }
        if (!prepareDirectory()) {
            return false;
        }
        if (!prepareRecorder(attributes, extension, isFromOtherApp)) {
            return false;
        }
        AuthHiLog.authPrintf("startRecording","本地录音");
        try {
            // The sample cache is set up only after MediaRecorder.start, and the PCM recorder
            // starts after it, so a failure at any point falls to abortStart.
            mMediaRecorder.start();
            if (mAudioRecorder != null) {
                mAudioRecorder.createAudio(1, 16000, 16, 2);
                mAudioRecorder.startRecord(mRecordStreamListener);
            }
            mSampleCache.init(mMediaRecorder);
            mSampleCache.start();
        } catch (IllegalStateException e) {
            HwLog.error("Recorder",
                "startRecording. IllegalStateException = " + e.getClass());
            // abortStart releases both recorders, deletes the empty file and returns false, which
            // the caller returns unchanged.
            return abortStart();
        } catch (RuntimeException e) {
            HwLog.error("Recorder", "startRecording: " + e.getClass());
            return abortStart();
        }
        // The clock and state 1 are set only after everything has started, so a failed start
        // leaves state 0 and mStart unchanged.
        mStart = SystemClock.elapsedRealtime();
        sendStateChangeBroadcast(1);
        return true;
    }

    /**
     * Undoes a start that has been prepared but has failed.
     */
    private boolean abortStart() {
        resetMediaRecorder();
        if (mSampleFile != null && !mSampleFile.delete()) {
            HwLog.warn("Recorder", "delete sample file failed.");
        }
        mSampleFile = null;
        return false;
    }

    /**
     * Creates the numbered output file and its HiVoice directory, then configures and prepares a
     * new MediaRecorder; a false return means the recording must not start.
     */
    private boolean prepareRecorder(MediaAttributes attributes,
                                    String saveName,
                                    boolean isFromOtherApp) {
        HwLog.info("Recorder", "prepareRecorder");
        mSampleFile = generateRecorderFile(saveName);
        try {
            if (mSampleFile == null) {
                HwLog.error("Recorder", "prepareRecorder: generateRecorderFile failed.");
                return false;
            }
            // createNewFile returns false when the path already exists, so this also catches
            // another file appearing after generateRecorderFile checked it.
            if (!mSampleFile.createNewFile()) {
                HwLog.error("Recorder", "preparePlayer: create record file failed.");
                return false;
            }
            // 创建所录取音频文件对应的voice目录
            File voiceDir = new File(FileUtils.getFilePathHiVoiceDir(mSampleFile.getPath()));
            if (!voiceDir.exists()) {
                // 如果目录不存在，创建目录
                voiceDir.mkdirs();
            }
            // 将创建的目录设置给 HiVoice
            if (com.hihonor.soundrecorder.hivoice.HiVoiceHelper.getVoiceManager().isPresent()) {
                com.hihonor.soundrecorder.hivoice.HiVoiceHelper.getVoiceManager().get()
                    .setRootDir(voiceDir);
            }
        } catch (IOException e) {
            // An IOException while creating the file or directory becomes error 11.
            sendErrorBroadcast(11);
            HwLog.error("Recorder",
                "startRecording : Create file error mStart record " + e.getClass());
            return false;
        }
        // Per-recording values are reset here so that addToMediaDb sees this recording's mode,
        // speech text and status flag.
        configRecordMode();
        setHasSpeechText(0);
        AppUtils.getApp().clearSpeechStatusChangeFlag();
        mMediaRecorder = new MediaRecorder();
        boolean shouldRecordAudio = CloudParaUtils.getInstance().isSupportOnLineToText()
            || CloudParaUtils.getInstance().isSupportOnLineTranslation();
        // mAudioRecorder stays null unless online text or translation is supported, and every
        // later PCM call is guarded by a null check.
        if (shouldRecordAudio) {
            mAudioRecorder = AudioRecorder.getInstance();
        }
        if (RecorderUtils.isHighRecordMode() && !isFromOtherApp) {
            // In high mode the file is capped at this many bytes; reaching the cap stops the
            // recording and starts a new one once the stop has finished.
            mMediaRecorder.setMaxFileSize(2073600000L);
            mMediaRecorder.setOnInfoListener((mr, what, extra) -> {
                if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
                    HwLog.info("Recorder", "MediaRecorder max file size reached");
                    RecordController.getInstance().stopRecord(() -> {
                        HwLog.info("Recorder", "stopRecord finished, call restartRecord");
                        RecordController.getInstance().restartRecord();
                    });
                }
            });
        }
        // Any MediaRecorder error stops the recording without saving, which deletes the file, and
        // then sends error 0.
        mMediaRecorder.setOnErrorListener((mediaRecorder, what, extra) -> {
            HwLog.error("Recorder", "MediaRecorder error flow: what = "
                + what + ", extra = " + extra);
            stopRecording(false);
            sendErrorBroadcast(0);
        });
        try {
            if (RecorderUtils.isHighRecordMode() && !isFromOtherApp) {
                // High mode uses the UNPROCESSED source with the reflective record mode; other
                // cases, including recordings for another app, use MIC.
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.UNPROCESSED);
                setAudioRecordMode(mMediaRecorder);
            } else {
                mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mMediaRecorder.setOutputFile(mSampleFile);
            // MediaRecorder needs the audio source before the output format and the format before
            // the encoder, otherwise it throws IllegalStateException.
            mMediaRecorder.setOutputFormat(attributes.getOutputFormat());
            mMediaRecorder.setAudioEncoder(attributes.getAudioEncoder());
            mMediaRecorder.setAudioChannels(attributes.getAudioChannels());
            mMediaRecorder.setAudioEncodingBitRate(attributes.getBitRate());
            mMediaRecorder.setAudioSamplingRate(attributes.getSamplingRate());
            // The bit rate also goes to RemainingTimeCalculator, so its remaining-time figure
            // matches this encoding.
            RemainingTimeCalculator.getInstance().setBitRate(attributes.getBitRate());
            mMediaRecorder.prepare();
            return true;
        } catch (IllegalStateException | IOException e) {
            HwLog.error("Recorder", "startRecording: " + e.getClass());
            resetMediaRecorder();
            return false;
        }
    }

    @NonNull
    private File generateRecorderFile(String saveName) {
        LocalDateTime now = LocalDateTime.now();
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern(
            PreferenceUtil.isChinese() ? "HH点mm分" : "HHmm");
        String fileName = AppUtils.getResources()
            .getString(R.string.new_record_file_name, now.format(formatter));
        File file = new File(FileUtils.getRecordDirAbsPath(), fileName + saveName);
        if (!file.exists()) {
            return file;
        }
        int i = 1;
        while (true) {
            String newFileName = fileName + "(" + i + ")" + saveName;
            file = new File(FileUtils.getRecordDirAbsPath(), newFileName);
            if (file.exists()) {
                i++;
            } else {
                break;
            }
        }
        return file;
    }

    /**
     * The method is found by name at run time; where it is missing or fails, the error is only
     * logged and recording goes on with the UNPROCESSED source.
     */
    private void setAudioRecordMode(MediaRecorder mediaRecorder) {
        HwLog.info("Recorder", "setAudioRecordMode");
        try {
            Method method = MediaRecorder.class.getMethod("setAudioRecordMode", int.class);
            method.invoke(mediaRecorder, 1);
        } catch (NoSuchMethodException e) {
            HwLog.error("Recorder", "NoSuchMethodException in setAudioRecordMode");
        } catch (InvocationTargetException e) {
            HwLog.error("Recorder", "InvocationTargetException in setAudioRecordMode");
        } catch (IllegalAccessException e) {
            HwLog.error("Recorder", "IllegalAccessException in setAudioRecordMode");
        } catch (Exception e) {
            HwLog.error("Recorder", "setAudioRecordMode ExceptionClass is " + e.getClass());
        }
    }

    private boolean prepareDirectory() {
        // The storage path is switched before the directory path is read, so the path and the
        // remaining-time figures refer to the same storage.
        RemainingTimeCalculator.getInstance().switchStoragePath();
        String path = FileUtils.getRecordDirAbsPath();
        File tempPath = new File(path);
        // An existing directory passes; error 12 is sent only when it is missing and cannot be
        // created.
        if (!tempPath.exists() && !tempPath.mkdirs()) {
            HwLog.error("Recorder", "startRecording : mkdirs failed.");
            sendErrorBroadcast(12);
            return false;
        }
        return true;
    }

    private int configRecordMode() {
        int mode = RecorderUtils.getRecordMode();
        setRecordMode(mode);
        return mode;
    }

    /**
     * stopping record, and when save is true, it will add
     * the properties to database.
     * <p>
     * When isSave is true, add to database, otherwise delete the sample file.
     *
     * @param isSave isSave
     */
    public void stopRecording(boolean isSave) {
        HwLog.info("Recorder", "stopRecording. mInternalState = "
            + mInternalState + " save = " + isSave);
        // Stopping while idle does nothing, so a second stop or an error after a stop does no
        // harm.
        if (mInternalState == 0) {
            return;
        }
        try {
            if (mMediaRecorder != null) {
                // The PCM recorder and the sample cache stop before MediaRecorder, so no more
                // chunks or samples arrive once the file is closed.
                if (mAudioRecorder != null) {
                    mAudioRecorder.stopRecord();
                }
                mSampleCache.stop();
                mMediaRecorder.stop();
            }
            if (mSampleFile != null && mSampleCache != null) {
                final int eventId13 = 13;
                SoundRecorderReporter.reportEvent(eventId13, String.format(Locale.ENGLISH,
                    "{RECORD_SIZE:%d,RECORD_DURATION:%d}",
                    mSampleFile.length(), mSampleCache.getDuration()));
            }
        } catch (RuntimeException e) {
            HwLog.error("Recorder",
                "stopRecording. Exception = " + e.getClass());
            sendErrorBroadcast(12);
        } finally {
            mLast = 0;
            sendStateChangeBroadcast(0);
            resetMediaRecorder();
        }
        RecordScene.getInstance().setSceneOff();
        try {
            // Append the recorded samples to the audio file
            int[] recordedSamples = AudioSamplers.of(AudioType.REALTIME).sample().toArray();
            AudioUtils.appendSamplesToAudioFile(mSampleFile, recordedSamples);
        } catch (IndexOutOfBoundsException e) {
            HwLog.error("Recorder", "append samples fail");
        }
        AudioSamplers.of(AudioType.REALTIME).stop();
        if (mSampleFile == null) {
            return;
        }
        // When the recording is not saved, the file and its speech files are deleted and nothing
        // reaches the database.
        if (isSave) {
            addToMediaDb(mSampleFile);
        } else {
            if (!mSampleFile.delete()) {
                HwLog.warn("Recorder", "delete sample file failed.");
            }
            RecorderUtils.deleteSpeechFiles(mSampleFile.getAbsolutePath());
        }
        mSampleFile = null;
    }

    public void setSampleFile(File smpFile) {
        mSampleFile = smpFile;
    }

    @Nullable
    public File getSampleFile() {
        return mSampleFile;
    }

    /**
     * pause the current recording.
     */
    public void pauseRecording() {
        HwLog.info("Recorder", "pauseRecording. mInternalState = " + mInternalState);
        // Any other state is logged and left unchanged.
        if (mInternalState != 1) {
            HwLog.info("Recorder", "mInternalState = " + mInternalState);
            return;
        }
        boolean isSuccess = isMethodExist("pause");
        if (isSuccess) {
            mSampleCache.pause();
            mLast += SystemClock.elapsedRealtime() - mStart;
            sendStateChangeBroadcast(2);
        } else {
            sendStateChangeBroadcast(0);
        }
    }

    /**
     * resume the paused recording.
     */
    public void resumeRecording() {
        HwLog.info("Recorder", "resumeRecording. mInternalState = " + mInternalState);
        if (mInternalState != 2) {
            return;
        }
        boolean isSuccess = isMethodExist("resume");
        if (isSuccess) {
            mSampleCache.resume();
            mStart = SystemClock.elapsedRealtime();
            sendStateChangeBroadcast(1);
        } else {
            sendStateChangeBroadcast(0);
        }
    }

    /**
     * pause or resume the media recorder by method name.
     *
     * @param methodName method name
     * @return whether the call succeeded
     */
    private boolean isMethodExist(String methodName) {
        if (mMediaRecorder == null) {
            return false;
        }
        try {
            if ("pause".equals(methodName)) {
                mMediaRecorder.pause();
                if (mAudioRecorder != null) {
                    HwLog.info("Recorder", "isMethodExist:: PCM audio recorder pause");
                    mAudioRecorder.pauseRecord();
                }
                return true;
            }
            if ("resume".equals(methodName)) {
                mMediaRecorder.resume();
                if (mAudioRecorder != null) {
                    HwLog.info("Recorder", "isMethodExist:: PCM audio recorder resume");
                    // Resuming the PCM side calls startRecord again with the same listener, so
                    // chunks reach the current callback again.
                    mAudioRecorder.startRecord(mRecordStreamListener);
                }
                return true;
            }
            HwLog.info("Recorder", "do nothing");
            return false;
        } catch (IllegalStateException e) {
            HwLog.error("Recorder", "media recorder execute IllegalStateException");
            return false;
        }
    }

    /**
     * The local state broadcast always goes out, while the sticky AOD broadcast is sent only when
     * the calling UID's user is the current foreground user.
     */
    private void sendStateChangeBroadcast(int state) {
        // 更新內部記錄狀態
        mInternalState = state;
        HwLog.info("Recorder", "sendStateChangeBroadcast: state = " + state);
        // 發送狀態變化的廣播
        Intent intent = new Intent("com.android.soundrecorder.statechange");
        intent.putExtra("state_change", state);
        LocalBroadcastManager.getInstance(AppUtils.getApp()).sendBroadcast(intent);
        if (UserHandleEx.getUserId(Binder.getCallingUid())
            != HideInterfaceUtils.activityManagerGetCurrentUser()) {
            return;
        }
        sendAodStickyBroadcast(state);
    }

    /**功能描述 发送粘性广播：粘性广播以Intent形式保存上次的数据 发送后，会一直存在系统中，并且在广播发送结束后不会消失
      功能描述 使用在于：当某条广播发布后，有新的receiver注册，新的receiver就能够收到它们注册之前接收到的最后一条粘性广播*/

    public void sendAodStickyBroadcast(int state) {
        // The sticky intent is limited to one package and sent to all users, so a receiver that
        // registers later gets the newest state.
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.aod");
        intent.setAction("com.android.soundrecorder.outside.action.recordstate");
        intent.putExtra("record_state", state);
        AppUtils.getApp().sendStickyBroadcastAsUser(intent, UserHandleEx.ALL);
    }

    /**
     * Errors go only through the local broadcast, with the numeric code in the extra "error".
     */
    private void sendErrorBroadcast(int error) {
        HwLog.debug("Recorder", "sendErrorBroadcast: error = " + error);
        Intent intent = new Intent("com.android.soundrecorder.error");
        intent.putExtra("error", error);
        LocalBroadcastManager.getInstance(AppUtils.getApp()).sendBroadcast(intent);
    }

    /**
     * MediaRecorder is reset before release, and both fields are set to null, so calling this
     * again does nothing.
     */
    private void resetMediaRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mAudioRecorder != null) {
            HwLog.info("Recorder", "resetMediaRecorder:: PCM audio recorder release");
            mAudioRecorder.releaseRecord();
            mAudioRecorder = null;
        }
    }

    public int getInternalState() {
        return mInternalState;
    }

    /**
     * True in recording state 1 and paused state 2, and false while idle.
     */
    public boolean isWorking() {
        return mInternalState == 1
            || mInternalState == 2;
    }
}
