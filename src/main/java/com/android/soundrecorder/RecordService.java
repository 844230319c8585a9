/*
 * Runs audio recording as a lifecycle service and keeps its ongoing notification in step with the
 * recorder. Start, pause, resume, stop and cancel arrive through onStartCommand or a
 * permission-guarded broadcast receiver. The handle methods drive Recorder, the ringer mode, phone
 * and power listeners, then ask for a notification update. Updates are posted as messages to
 * NotificationHandler on its own thread, which reads the shared mType and the screen flag.
 * onCreate must build mHandler before anything posts to it, and onDestroy undoes each
 * registration, then quits that thread after queuing a cancel and a clear.
 */
package com.android.soundrecorder;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleService;
import androidx.lifecycle.Observer;

import com.android.soundrecorder.common.ActivityStacker;
import com.android.soundrecorder.speech.PowerKitManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.RecorderUtils;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.util.ToastUtils;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.common.MediaAttributes;
import com.hihonor.soundrecorder.model.base.common.IActivityPauseCallback;
import com.hihonor.soundrecorder.model.base.common.IActivityResumeCallback;
import com.hihonor.soundrecorder.receiver.ScreenReceiver;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.util.NotificationHelper;
import com.hihonor.soundrecorder.util.RecordScene;
import com.hihonor.soundrecorder.util.TagUtils;
import com.hihonor.soundrecorder.viewmodel.HeadSetLiveData;

import java.io.File;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

/**
 * Registered as a RecordController callback in onCreate and removed in onDestroy; of the callback
 * methods, only onMemoryFull does anything.
 */
public class RecordService extends LifecycleService implements RecordController.Callback {
    private static final String TAG = "RecordService";
    /**
     * Holds -1 until SettingObserver reads the secure setting, and is reset to -1 in onDestroy.
     */
    public static int mAodState = -1;
    /**
     * Recomputed on each recording-configuration change; while true, device-change broadcasts show
     * no toast.
     */
    public static boolean mClientSilenced = false;

    /**
     * PAUSE, RESUME and STOP arrive both as start commands and as broadcasts; START and CANCEL are
     * handled only in onStartCommand.
     */
    private static final String START = "com.android.soundrecorder.Start";
    private static final String PAUSE = "com.android.soundrecorder.Pause";
    private static final String RESUME = "com.android.soundrecorder.Resume";
    private static final String STOP = "com.android.soundrecorder.Stop";
    private static final String CANCEL = "com.android.soundrecorder.Cancel";
    private static final String ACTION_QUICK_TAG = "com.android.soundrecorder.record.quicktag";
    private static final String ACTION_CHOOSEN_DEVICE_CHANGED = "com.hihonor.record.ACTION_CHOOSEN_DEVICE_CHANGED";
    /**
     * Senders must hold this permission for mRecordReceiver to get their broadcasts.
     */
    private static final String PERMISSION_RECORDER = "com.android.hihonor.permission.SOUNDRECORDER_RECORD_ACTION";
    private static final String BROADCAST_POWER_MODE = "hihonor.intent.action.HWSYSTEMMANAGER_CHANGE_POWERMODE";
    private static final String BROADCAST_PERMISSION = "com.hihonor.systemmanager.permission.ACCESS_INTERFACE";
    private static final String ACTION_USER_SWITCHED = "android.intent.action.USER_SWITCHED";
    private static final String INTERNAL_RINGER_MODE_CHANGED_ACTION =
            "android.media.INTERNAL_RINGER_MODE_CHANGED_ACTION";
    private static final String ACTION_PLAY_STOP = "com.android.soundrecorder.play.action.stop";
    private static final String IS_FROM_OTHER_APP = "is_from_other_app";
    /**
     * Sent as the report value with the quick-tag event, chosen by whether the keyguard restricts
     * input.
     */
    private static final String KEY_GUARD_LOCKED = "{KEYGUARD:Locked}";
    private static final String KEY_GUARD_UNLOCK = "{KEYGUARD:UnLocked}";

    /**
     * Values of mType, which the handler passes to NotificationHelper with each notification
     * update.
     */
    private static final int PAUSE_OP = 0;
    private static final int STOP_OP = 1;
    /**
     * Compared with RecordController's current state; a match means nothing is recording.
     */
    private static final int RECORD_IDLE = 0;

    /**
     * The forced refresh is sent whatever the screen state; MSG_REFRESH_NOTIFICATION is sent only
     * while the screen is on.
     */
    private static final int MSG_FORCE_REFRESH_NOTIFICATION = 999;
    private static final int MSG_REFRESH_NOTIFICATION = 1000;
    private static final int MSG_REFRESH_TAG = 1001;
    private static final int MSG_WARNING = 1002;
    private static final int MSG_CANCEL_NOTIFICATION = 1003;
    /**
     * Once handled, this message re-posts itself every minute until a pause or a cancel removes
     * it.
     */
    private static final int HIDE_STATUS_ICON = 1004;
    private static final int MSG_CLEAR_COMPONENT = 1005;
    /**
     * Gap in milliseconds between the two steps of the quick-tag notification update.
     */
    private static final long DELAY_TIME = 300L;

    private static final long ONE_MINUTE_MILLIS = 60000L;
    private ActivityLifecycleCallback activityLifecycleCallback;
    /**
     * Guards unregisterRingerModeChangedReceiver, because unregisterReceiver throws for a receiver
     * that is not registered.
     */
    private boolean mIsVolChangedRegistered;
    /**
     * Ringer mode read when recording starts or resumes; recover and pause restore it only if it
     * was not silent.
     */
    private int mRingBeginMode;
    private int mRingEndMode;
    private Recorder mRecorder;
    private int mType;
    private AudioManager mAudioManager;
    private Toast mSilentModeToast;
    private NotificationHandler mHandler;
    /**
     * Milliseconds left to the next whole minute of session time, computed on pause and used as
     * the HIDE_STATUS_ICON delay on resume. Paused at 150000 ms: 60000 - 150000 % 60000 = 30000,
     * so the minute ticks keep their phase. It stays 0 until a first pause.
     */
    public long delayTime;

    private final VolumeChangedReceiver mVolumeChangedReceiver = new VolumeChangedReceiver();
    private final BroadcastReceiver mRecordOtherReceiver = new RecordOtherReceiver();
    private BroadcastReceiver mLimitPowerReceiver;
    private BroadcastReceiver mUserSwitchReceiver;


    /**
     * One class backs two registrations, the power-mode broadcast and the user switch. In record
     * mode 5 or 3, either one ends the process: it finishes all activities, stops and keeps the
     * recording, stops the service, returns the CPU resource, then kills the process.
     */
    private class LimitPowerReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null || intent.getAction() ==  null) {
                return;
            }
            String action = intent.getAction();
            int recordState = RecordController.getInstance().getCurrentState();
            int recordMode = RecorderUtils.getRecordMode();
            HwLog.info(TAG, "LimitPowerReceiver.onReceive recordState = " + recordState
                    + " , recordMode = " + recordMode);
            if (BROADCAST_POWER_MODE.equals(action)
                    || ACTION_USER_SWITCHED.equals(action)) {
                // Nothing is recording, so the process is left alone.
                if (recordState == RECORD_IDLE) {
                    return;
                }
                // The same modes for which registerLimitPowerReceiver registers this receiver.
                if (recordMode == 5 || recordMode == 3) {
                    ActivityStacker.getInstance().finishAll();
                    Recorder.getInstance().stopRecording(true);
                    RecordService.this.stopSelf();
                    PowerKitManager.getInstance().revokeCpuResource();
                    AppUtils.killSelfProcess();
                }
            }
        }
    }

    /**
     * Receive internal and external ringer mode changed actions.
     */
    private class VolumeChangedReceiver extends BroadcastReceiver {
        private boolean mIsInternalRingerModeFirstEnterIn;
        private boolean mIsRingerModeFirstEnterIn;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            if (INTERNAL_RINGER_MODE_CHANGED_ACTION.equals(action)) {
                HwLog.info(TAG, "onReceive: internal ringer mode changed");
                if (mIsInternalRingerModeFirstEnterIn) {
                    mIsInternalRingerModeFirstEnterIn = false;
                    HwLog.debug(TAG, "first enter in INTERNAL_RINGER_MODE_CHANGED_ACTION");
                } else {
                    HwLog.debug(TAG, "ring mode : " + IntentUtils
                            .getExtraInt(intent, AudioManager.EXTRA_RINGER_MODE, -1));
                    unregisterRingerModeChangedReceiver();
                }

            } else if (AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)) {
                HwLog.info(TAG, "onReceive: ringer mode changed");
                if (mIsRingerModeFirstEnterIn) {
                    mIsRingerModeFirstEnterIn = false;
                    HwLog.debug(TAG, "first enter in RINGER_MODE_CHANGED_ACTION");
                } else {
                    HwLog.debug(TAG, "ring mode : " + IntentUtils
                            .getExtraInt(intent, AudioManager.EXTRA_RINGER_MODE, -1));
                    unregisterRingerModeChangedReceiver();
                }

            } else {
                HwLog.warn(TAG, "VolumeChangedReceiver: unknown action");
            }
        }
    }

    /**
     * Registered not exported and behind PERMISSION_RECORDER. Pause, resume and stop go straight
     * to RecordController, so they skip the ringer-mode and power-receiver steps of the handle
     * methods.
     */
    private final BroadcastReceiver mRecordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();

            if (PAUSE.equals(action)) {
                HwLog.info(TAG, "onReceive: pause record");
                RecordController.getInstance().pause();
                mType = PAUSE_OP;

            } else if (RESUME.equals(action)) {
                HwLog.info(TAG, "onReceive: resume record");
                RecordController.getInstance().resume();
                mType = PAUSE_OP;

            } else if (STOP.equals(action)) {
                HwLog.info(TAG, "onReceive: stop record");
                RecordController.getInstance().quitRecord();
                mType = STOP_OP;

            } else if (ACTION_QUICK_TAG.equals(action)) {
                HwLog.info(TAG, "onReceive: quick tag");
                // The tag is added only if beginAddMultiTagWork accepts it. The backup runs only
                // when the finish callback reports success.
                if (RecordController.getInstance().beginAddMultiTagWork(null, null)) {
                    RecordController.getInstance().finishAddMultiTagWork(true, isSuccess -> {
                        if (isSuccess) {
                            startBackupCurTags();
                        }
                    });
                    // The false flag starts the two-step tag update in handleRefreshTag.
                    Message.obtain(mHandler, MSG_REFRESH_TAG, false).sendToTarget();
                    SoundRecorderReporter.reportEvent(112,
                            AppUtils.inKeyguardRestrictedInputMode()
                                    ? KEY_GUARD_LOCKED : KEY_GUARD_UNLOCK);
                }
            } else if (ACTION_CHOOSEN_DEVICE_CHANGED.equals(action)) {
                HwLog.info(TAG, "onReceive: choose device changed");
                // No toast while the audio system reports this client silenced.
                if (!mClientSilenced) {
                    chooseDeviceChanged(intent);
                }
            } else {
                HwLog.warn(TAG, "onReceive: unknown action");
            }
        }
    };

    private void startBackupCurTags() {
        // The backup is written on the common fork-join pool, off the receiver thread, with its
        // own list of tags. No sample file means nothing is written.
        File curFile = Recorder.getInstance().getSampleFile();
        if (curFile != null) {
            TagUtils.startBackupCurTags(curFile.getName());
        }
    }

    /**
     * Each change recomputes the flag from the full list of configurations, so it reflects only
     * the latest report.
     */
    private final AudioManager.AudioRecordingCallback mAudioRecordingCallback = new AudioManager.AudioRecordingCallback() {
        @Override
        public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
            super.onRecordingConfigChanged(configs);
            mClientSilenced = isClientSilenced(configs);
            HwLog.info(TAG, "onRecordingConfigChanged :" + mClientSilenced);
        }
    };

    /**
     * True if any configuration is silenced; an empty list gives false.
     */
    private boolean isClientSilenced(List<AudioRecordingConfiguration> configs) {
        for (AudioRecordingConfiguration config : configs) {
            if (config.isClientSilenced()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the full-screen AOD secure setting changes; it stores the new value and
     * refreshes or cancels the notification.
     */
    public final class SettingObserver extends ContentObserver {
        public SettingObserver() {
            super(mHandler);
        }

        @Override
        public void onChange(boolean selfChange, @Nullable Uri uri) {
            super.onChange(selfChange, uri);
            // refresh the notification when the full screen AOD setting changes
            mAodState = Settings.Secure.getInt(getContentResolver(),
                       "in_full_screen_aod", -1);
            updateNotification();
        }
    }

    private final SettingObserver mObserver = new SettingObserver();

    /**
     * Watches only that exact URI, since descendants are not included; called from onCreate and
     * undone by unRegisterDB in onDestroy.
     */
    public void registerDB() {
        if (getContentResolver() != null) {
            getContentResolver().registerContentObserver(Settings.Secure.getUriFor("in_full_screen_aod"),
                 false, mObserver);
        }
    }

    public void unRegisterDB() {
        if (getContentResolver() != null) {
            getContentResolver().unregisterContentObserver(mObserver);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        registerActivityLifecycleCallbacks();

        String tag = TAG;
        HwLog.info(tag, "onCreate");
        mRecorder = Recorder.getInstance();
        // Announces the recorder's current state once at service start.
        mRecorder.sendAodStickyBroadcast(mRecorder.getInternalState());
        // 仅在RecordService的OnCreate中获取，并在全局使用
        mAudioManager = getSystemService(AudioManager.class);

        // Notification work runs on this thread, off the main thread; onDestroy quits its looper.
        HandlerThread handlerThread = new HandlerThread("record_notification");
        handlerThread.start();
        mHandler = new NotificationHandler(this, handlerThread.getLooper());
        // Must follow the handler's creation, since updateNotification posts to mHandler.
        updateNotification();

        registerBroadcastReceivers();

        RecordController.getInstance().registerRecordCallback(this);
        ScreenReceiver.create(this, this)
                .setOnScreenOnListener(this::onScreenOn)
                .setOnScreenOffListener(this::onScreenOff)
                .listen();
        // observeForever has no lifecycle to end it, so onDestroy removes the observer.
        HeadSetLiveData.getInstance().observeForever(mHeadsetObserver);
        // 注册设置更改模式
        registerDB();

        mAudioManager.registerAudioRecordingCallback(mAudioRecordingCallback, null);
    }

    private void registerActivityLifecycleCallbacks() {
        // Both events post one normal refresh, only while recording and only if none is already
        // queued.
        activityLifecycleCallback = new ActivityLifecycleCallback() {
            @Override
            public void onActivityPause(Activity activity) {
                if (Recorder.getInstance().isWorking() && !mHandler.hasMessages(MSG_REFRESH_NOTIFICATION)) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_NOTIFICATION);
                }
            }

            @Override
            public void onActivityResume(Activity activity) {
                if (Recorder.getInstance().isWorking() && !mHandler.hasMessages(MSG_REFRESH_NOTIFICATION)) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_NOTIFICATION);
                }
            }
        };
        ActivityStacker.getInstance().registerActivityResumeEvent(activityLifecycleCallback);
        ActivityStacker.getInstance().registerActivityPauseEvent(activityLifecycleCallback);
    }

    /**
     * Reads the configuration from the CONFIG extra and returns silently if the device, its
     * product name or its address is missing. The address "bottom" is checked first, so it wins
     * over the type checks. Then come Bluetooth SCO, USB headset, and a fallback toast for all
     * other devices.
     */
    private void chooseDeviceChanged(Intent intent) {
        AudioRecordingConfiguration audioRecordingConfiguration = intent.getParcelableExtra("CONFIG");
        if (audioRecordingConfiguration == null) return;
        AudioDeviceInfo audioDeviceInfo = audioRecordingConfiguration.getAudioDevice();
        if (audioDeviceInfo == null) return;
        if (audioDeviceInfo.getProductName() == null || audioDeviceInfo.getAddress() == null) return;
        HwLog.info(TAG, "type:" + audioDeviceInfo.getType() + " name:" +
                audioDeviceInfo.getProductName() + " address:" + audioDeviceInfo.getAddress());
        if (Objects.equals(audioDeviceInfo.getAddress(), "bottom")) {
            Toast.makeText(this, R.string.recording_in_mic, Toast.LENGTH_SHORT).show();
        } else if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_BLUETOOTH_SCO) {
            Toast.makeText(this, R.string.recording_in_bluetooth, Toast.LENGTH_SHORT).show();
        } else if (audioDeviceInfo.getType() == AudioDeviceInfo.TYPE_USB_HEADSET) {
            Toast.makeText(this, R.string.recording_in_line, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, R.string.recording_in_others, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onError(int what) {
        // Do nothing
    }

    @Override
    public void onMemoryFull(int state) {
        // The state goes in arg1; handleRefreshWarning shows it unless a cancel is pending.
        Message.obtain(mHandler, MSG_WARNING, state, 0).sendToTarget();
    }

    @Override
    public void onStateChange(int state) {
        // Do nothing
    }

    /**
     * Ignores the posted value and asks HeadSetLiveData directly. It warns only when a Bluetooth
     * headset input is available while high-quality mode is on.
     */
    private final Observer<Boolean> mHeadsetObserver = isAvailable -> {
        if (HeadSetLiveData.getInstance().isBlueToothHeadsetInputAvailable()) {
            if (RecorderUtils.isHighRecordMode()) {
                ToastUtils.makeText(this, R.string.bluetooth_not_support_high_quality_audio, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private void registerBroadcastReceivers() {
        IntentFilter operationFilter = new IntentFilter();
        operationFilter.addAction(PAUSE);
        operationFilter.addAction(RESUME);
        operationFilter.addAction(STOP);
        operationFilter.addAction(ACTION_QUICK_TAG);
        operationFilter.addAction(ACTION_CHOOSEN_DEVICE_CHANGED);
        // Not exported, and senders need PERMISSION_RECORDER.
        registerReceiver(mRecordReceiver, operationFilter, PERMISSION_RECORDER,
                null, Context.RECEIVER_NOT_EXPORTED);

        IntentFilter otherFilter = new IntentFilter();
        otherFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        otherFilter.addAction(Intent.ACTION_SHUTDOWN);
        // Exported so that system locale and shutdown broadcasts reach it.
        registerReceiver(mRecordOtherReceiver, otherFilter, Context.RECEIVER_EXPORTED);
    }

    /**
     * Restores the mode only if the phone is silent now and was not silent before recording.
     * Example: NORMAL at start, set to SILENT by setMuteRingerMode, still SILENT at stop, so
     * NORMAL returns with a toast. If the user left silent mode during recording, nothing changes.
     * Any earlier toast is cancelled first so they don't stack.
     */
    private void recoverRingerMode() {
        mRingEndMode = mAudioManager.getRingerMode();
        if (mSilentModeToast != null) {
            mSilentModeToast.cancel();
        }
        if (mRingEndMode != AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (mRingBeginMode != AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(mRingBeginMode);
            mSilentModeToast = ToastUtils.makeText(this, R.string.recording_ends_unmute, Toast.LENGTH_SHORT);
            mSilentModeToast.show();
        }
    }

    /**
     * Same rule as recoverRingerMode but with the pause toast. mRingBeginMode is kept, and resume
     * reads it again through setMuteRingerMode.
     */
    private void pauseRingerMode() {
        mRingEndMode = mAudioManager.getRingerMode();
        if (mSilentModeToast != null) {
            mSilentModeToast.cancel();
        }
        if (mRingEndMode != AudioManager.RINGER_MODE_SILENT) {
            return;
        }
        if (mRingBeginMode != AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(mRingBeginMode);
            mSilentModeToast = ToastUtils.makeText(this, R.string.recording_paused_unmute, Toast.LENGTH_SHORT);
            mSilentModeToast.show();
        }
    }

    /**
     * Records the mode before muting. If the phone is already silent, it stays as it is and the
     * later restore does nothing.
     */
    private void setMuteRingerMode() {
        mRingBeginMode = mAudioManager.getRingerMode();
        if (mSilentModeToast != null) {
            mSilentModeToast.cancel();
        }
        if (mRingBeginMode != AudioManager.RINGER_MODE_SILENT) {
            mAudioManager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            mSilentModeToast = ToastUtils.makeText(this, R.string.recording_starts_mute, Toast.LENGTH_SHORT);
            mSilentModeToast.show();
        }
    }

    private void unregisterRingerModeChangedReceiver() {
        if (!mIsVolChangedRegistered) {
            HwLog.debug(TAG, "VolumeChangedReceiver is unRegistered .");
            return;
        }

        HwLog.debug(TAG, "unRegisterVolumeChangedReceiver");
        unregisterReceiver(mVolumeChangedReceiver);
        mIsVolChangedRegistered = false;
    }

    /**
     * start,pause and resume,stop
     *
     * @param intent      intent
     * @param flags       flags
     * @param startId     startid
     * @return start mode
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives START_NOT_STICKY; every other path, the off-hook refusal included,
        // returns START_STICKY.
        super.onStartCommand(intent, flags, startId);

        if (null == intent) {
            return START_NOT_STICKY;
        }
        String action = intent.getAction();
        int recordMode = RecorderUtils.getRecordMode();
        HwLog.info(TAG, "onStartCommand: recordMode = " + recordMode);

        if (START.equals(action)) {
            HwLog.info(TAG, "onStartCommand: start record");
            boolean isFromOtherApp = IntentUtils.getExtraBoolean(intent, IS_FROM_OTHER_APP, false);
            handleStartRecord(recordMode, isFromOtherApp);
            mType = PAUSE_OP;
            // The first hide-icon update comes 4000 ms after start, then every minute.
            mHandler.sendEmptyMessageDelayed(HIDE_STATUS_ICON, 4000);
        } else if (PAUSE.equals(action)) {
            HwLog.info(TAG, "onStartCommand: pause record");
            handlePauseRecord();
            mType = PAUSE_OP;
            // Stops the minute cycle while paused.
            if (mHandler.hasMessages(HIDE_STATUS_ICON)) {
                mHandler.removeMessages(HIDE_STATUS_ICON);
            }
            delayTime = ONE_MINUTE_MILLIS
                    - RecordController.getInstance().getCurrentTimeInSession()
                    % ONE_MINUTE_MILLIS;
        } else if (RESUME.equals(action)) {
            HwLog.info(TAG, "onStartCommand: resume record");
            // Resume is refused during a phone call before any state changes.
            if (PhoneUtils.isPhoneOffHook(this)) {
                ToastUtils.makeText(this, R.string.record_forbidden_when_offhook_Toast,
                        Toast.LENGTH_LONG).show();
                return START_STICKY;
            }

            handleResumeRecord();
            mType = PAUSE_OP;
            // Uses the remainder computed at pause to bring the minute ticks back in phase.
            mHandler.sendEmptyMessageDelayed(HIDE_STATUS_ICON, delayTime);
        } else if (STOP.equals(action)) {
            HwLog.info(TAG, "onStartCommand: stop record");
            handleStopRecord();
            mType = STOP_OP;
        } else if (CANCEL.equals(action)) {
            HwLog.info(TAG, "onStartCommand: cancel record");
            // Cancel leaves mType unchanged.
            handleCancelRecord();
        } else {
            HwLog.warn(TAG, "onStartCommand: unknown action.");
        }
        return START_STICKY;
    }

    /**
     * Power receivers, the phone listener, the FM-radio stop and muting are all set up before
     * recording starts. The notification is then updated so it reflects the new recorder state.
     */
    private void handleStartRecord(int recordMode, boolean isFromOtherApp) {
        NotificationHelper.getInstance().setRecordFromOtherApp(isFromOtherApp);
        registerLimitPowerReceiver(recordMode);
        RecorderExclusion.getInstance().registerPhoneStateListener();
        RecorderExclusion.getInstance().sendStopFmRadioBroadcast(this);
        setMuteRingerMode();

        // Requests from another app, and record mode 0, use AMR narrowband: mono, 8000 Hz, 12800
        // bit/s, ".amr".
        if (isFromOtherApp || recordMode == 0) {
            RecordScene.getInstance().setSceneByAmr();
            mRecorder.startRecording(new MediaAttributes.Builder().setOutputFormat(MediaRecorder.OutputFormat.AMR_NB)
                    .setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB)
                    .setAudioChannels(1).setSamplingRate(8000).setBitRate(12800).build(), ".amr", isFromOtherApp);
        } else {
            RecordScene.getInstance().setSceneByM4a();
            // High mode passes numeric format and encoder values with a ".wav" extension;
            // otherwise AAC in MPEG-4. Both are stereo, 48000 Hz.
            if (RecorderUtils.isHighRecordMode()) {
                mRecorder.startRecording(new MediaAttributes.Builder().setOutputFormat(12).setAudioEncoder(8)
                        .setAudioChannels(2).setSamplingRate(48000).setBitRate(196000).build(), ".wav", false);
            } else {
                mRecorder.startRecording(new MediaAttributes.Builder().setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                        .setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        .setAudioChannels(2).setSamplingRate(48000).setBitRate(196000).build(), ".m4a", false);
            }
        }
        updateNotification();
    }

    private void handlePauseRecord () {
        mRecorder.pauseRecording();
        pauseRingerMode();
        updateNotification();
    }

    private void handleResumeRecord() {
        // Audio focus is requested again before the recorder resumes.
        RecorderExclusion.getInstance().requestAudioFocus(this);
        RecorderExclusion.getInstance().sendStopFmRadioBroadcast(this);
        mRecorder.resumeRecording();
        setMuteRingerMode();
        updateNotification();
    }

    /**
     * Passes true to keep the recording, where handleCancelRecord passes false. The notification
     * cancel is posted last.
     */
    private void handleStopRecord() {
        unregisterLimitPowerReceiver();
        mRecorder.stopRecording(true);
        recoverRingerMode();
        RecorderExclusion.getInstance().unRegisterPhoneStateListener();
        RecorderExclusion.getInstance().abandonAudioFocus(this);
        mHandler.sendEmptyMessage(MSG_CANCEL_NOTIFICATION);
    }

    private void handleCancelRecord() {
        // Runs while the recorder still works, so it queues a forced refresh. The
        // MSG_CANCEL_NOTIFICATION posted below drops it if it is still queued.
        updateNotification();
        unregisterLimitPowerReceiver();
        mRecorder.stopRecording(false);
        recoverRingerMode();
        RecorderExclusion.getInstance().unRegisterPhoneStateListener();
        RecorderExclusion.getInstance().abandonAudioFocus(this);
        mHandler.sendEmptyMessage(MSG_CANCEL_NOTIFICATION);
    }

    @Override
    public void onDestroy() {
        // Each registration from onCreate and from recording is undone here.
        super.onDestroy();
        String tag = TAG;
        HwLog.info(tag, "onDestroy");

        RecordController.getInstance().unregisterRecordCallback(this);
        unregisterReceiver(mRecordOtherReceiver);
        unregisterReceiver(mRecordReceiver);

        unregisterRingerModeChangedReceiver();
        unregisterActivityLifecycleCallbacks();
        // quitSafely still delivers the messages already due, so the cancel runs and then
        // MSG_CLEAR_COMPONENT drops the service reference. Later delayed messages are discarded.
        mHandler.sendEmptyMessage(MSG_CANCEL_NOTIFICATION);
        mHandler.sendEmptyMessage(MSG_CLEAR_COMPONENT);
        mHandler.getLooper().quitSafely();
        mRecorder = null;
        HeadSetLiveData.getInstance().removeObserver(mHeadsetObserver);
        // 注销设置更改模式
        unRegisterDB();
        mAodState = -1;

        mAudioManager.unregisterAudioRecordingCallback(mAudioRecordingCallback);
    }

    private void unregisterActivityLifecycleCallbacks() {
        ActivityStacker.getInstance().unregisterActivityResumeEvent(activityLifecycleCallback);
        ActivityStacker.getInstance().unregisterActivityPauseEvent(activityLifecycleCallback);
        activityLifecycleCallback = null;
    }

    /**
     * The screen flag changes only while recording. On wake-up it also posts a refresh if none is
     * queued.
     */
    private void onScreenOn() {
        if (Recorder.getInstance().isWorking()) {
            HwLog.info(TAG, "onScreenOn");
            mHandler.setScreenOn(true);
            if (!mHandler.hasMessages(MSG_REFRESH_NOTIFICATION)) {
                mHandler.sendEmptyMessage(MSG_REFRESH_NOTIFICATION);
            }
        }
    }

    private void onScreenOff() {
        if (Recorder.getInstance().isWorking()) {
            HwLog.info(TAG, "onScreenOff");
            // While the flag is false, normal refreshes are skipped; forced ones still go out.
            mHandler.setScreenOn(false);
        }
    }

    /**
     * Acts only in record mode 5 or 3. Null checks keep each receiver to one registration, but the
     * CPU resource is requested on every call. Only the power-mode receiver requires a sender
     * permission.
     */
    private void registerLimitPowerReceiver(int recordMode) {
        if (recordMode == 5 || recordMode == 3) {
            if (mLimitPowerReceiver == null) {
                mLimitPowerReceiver = new LimitPowerReceiver();
                IntentFilter filter = new IntentFilter(BROADCAST_POWER_MODE);
                registerReceiver(mLimitPowerReceiver, filter, BROADCAST_PERMISSION,null,
                        Context.RECEIVER_EXPORTED);
                HwLog.info(TAG, "registerLimitPowerReceiver. recordMode = " + recordMode);
            }
            if (mUserSwitchReceiver == null) {
                mUserSwitchReceiver = new LimitPowerReceiver();
                registerReceiver(mUserSwitchReceiver, new IntentFilter(ACTION_USER_SWITCHED));
            }
            PowerKitManager.getInstance().requestCpuResource();
        }
    }

    /**
     * Revokes the CPU resource even if no receiver was registered.
     */
    private void unregisterLimitPowerReceiver() {
        if (mLimitPowerReceiver != null) {
            unregisterReceiver(mLimitPowerReceiver);
            HwLog.info(TAG, "unregisterLimitPowerReceiver.");
            mLimitPowerReceiver = null;
        }
        if (mUserSwitchReceiver != null) {
            unregisterReceiver(mUserSwitchReceiver);
            mUserSwitchReceiver = null;
        }
        PowerKitManager.getInstance().revokeCpuResource();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        // Acts only when no app tasks remain. It stops recording through the controller and tells
        // this package's playback to stop.
        if (isAllTasksRemoved()) {
            HwLog.info(TAG, "onTaskRemoved: all tasks removed.");
            RecordController.getInstance().stop();
            sendBroadcast(new Intent(ACTION_PLAY_STOP).setPackage(AppUtils.getPackageName()));
        }
    }

    private boolean isAllTasksRemoved() {
        // If ActivityManager is unavailable, the result is false, so nothing is stopped.
        return Optional.ofNullable(getSystemService(ActivityManager.class))
                .map(ActivityManager::getAppTasks).map(List::isEmpty).orElse(Boolean.FALSE);
    }

    @Override
    public IBinder onBind(@NonNull Intent intent) {
        return super.onBind(intent);
    }

    /**
     * Chooses a forced refresh or a cancel from the recorder's working state at call time.
     */
    private void updateNotification() {
        if (Recorder.getInstance().isWorking()) {
            mHandler.sendEmptyMessage(MSG_FORCE_REFRESH_NOTIFICATION);
        } else {
            mHandler.sendEmptyMessage(MSG_CANCEL_NOTIFICATION);
        }
    }

    /**
     * Static, holding the service through a field that MSG_CLEAR_COMPONENT sets to null. Any
     * message handled after that returns early. The screen is assumed on until told otherwise.
     */
    private static class NotificationHandler extends Handler {
        private RecordService service;
        private boolean mIsScreenOn = true;

        private NotificationHandler(RecordService service, Looper looper) {
            super(looper);
            this.service = service;
        }

        private void setScreenOn(boolean screenOn) {
            this.mIsScreenOn = screenOn;
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (service == null) {
                HwLog.warn(TAG, "handleMessage: service already collected.");
                return;
            }
            switch (msg.what) {
                case MSG_FORCE_REFRESH_NOTIFICATION:
                    handleRefreshNotification(service, true);
                    break;

                case MSG_REFRESH_NOTIFICATION:
                    handleRefreshNotification(service, false);
                    break;

                case MSG_REFRESH_TAG:
                    handleRefreshTag(service, msg);
                    break;

                case MSG_WARNING:
                    handleRefreshWarning(service, msg);
                    break;

                case MSG_CANCEL_NOTIFICATION:
                    handleCancelNotification(service);
                    break;

                case HIDE_STATUS_ICON:
                    // Re-posts itself before sending, so the minute cycle runs until
                    // handleCancelNotification or a pause removes it.
                    sendEmptyMessageDelayed(HIDE_STATUS_ICON, ONE_MINUTE_MILLIS);
                    sendNotification(service);
                    break;

                case MSG_CLEAR_COMPONENT:
                    service = null;
                    break;
                default:
                    HwLog.warn(TAG, "handleMessage: unknown message.");
                    break;
            }
        }

        /**
         * push notification.
         *
         * @param service     record service component
         * @param ignoreState effective in both ScreenOff and ScreenOn
         */
        private void handleRefreshNotification(@NonNull RecordService service, boolean ignoreState) {
            if (mIsScreenOn || ignoreState) {
                sendNotification(service);
            }
        }

        private void sendNotification(@NonNull RecordService service) {
            NotificationHelper.getInstance().updateRecordNotification(service,
                    Recorder.getInstance().getInternalState(), service.mType);
        }

        /**
         * Two steps: with false it shows the tag and re-posts itself with true after DELAY_TIME.
         * With true it shows the tag again and then queues a normal refresh. Pending normal
         * refreshes are dropped each time so they can't overwrite the tag view in between.
         */
        private void handleRefreshTag(@NonNull RecordService service, Message msg) {
            if (msg.obj instanceof Boolean) {
                removeMessages(MSG_REFRESH_NOTIFICATION);
                boolean isCallBack = (boolean) msg.obj;
                NotificationHelper.getInstance().updateRecordNotificationTag(
                        service, Recorder.getInstance().getInternalState(),
                        isCallBack, RecordController.getInstance().getCurrentTimeInSession());
                if (isCallBack) {
                    sendEmptyMessage(MSG_REFRESH_NOTIFICATION);
                } else {
                    sendMessageDelayed(Message.obtain(this, MSG_REFRESH_TAG, true), DELAY_TIME);
                }
            }
        }

        private void handleRefreshWarning(@NonNull RecordService service, Message msg) {
            // A queued cancel means recording is ending, so no warning is shown.
            if (!hasMessages(MSG_CANCEL_NOTIFICATION)) {
                NotificationHelper.getInstance().updateRecordNotificationWarning(service,
                        Recorder.getInstance().getInternalState(), msg.arg1, service.mType);
            }
        }

        /**
         * Drops every pending refresh type first, so a queued refresh can't bring the notification
         * back after the cancel.
         */
        private void handleCancelNotification(@NonNull RecordService service) {
            removeMessages(MSG_FORCE_REFRESH_NOTIFICATION);
            removeMessages(HIDE_STATUS_ICON);
            removeMessages(MSG_REFRESH_NOTIFICATION);
            removeMessages(MSG_REFRESH_TAG);
            NotificationHelper.getInstance().cancelRecordNotification(service);
        }
    }

    /**
     * Ignores every action unless the recorder is working. On shutdown it stops and keeps the
     * recording.
     */
    private class RecordOtherReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }

            String action = intent.getAction();
            if (!Recorder.getInstance().isWorking()) {
                HwLog.info(TAG, "onReceive: Recorder is not working.");
                return;
            }

            if (Intent.ACTION_LOCALE_CHANGED.equals(action)) {
                HwLog.info(TAG, "onReceive: locale changed");
                if (!mHandler.hasMessages(MSG_REFRESH_NOTIFICATION)) {
                    mHandler.sendEmptyMessage(MSG_REFRESH_NOTIFICATION);
                }

            } else if (Intent.ACTION_SHUTDOWN.equals(action)) {
                HwLog.info(TAG, "onReceive: shutdown");
                Recorder.getInstance().stopRecording(true);

            } else {
                HwLog.warn(TAG, "RecordOtherReceiver: unknown action");
            }
        }
    }

    /**
     * Joins both callback interfaces so a single object can register for resume and pause events.
     */
    private interface ActivityLifecycleCallback extends IActivityResumeCallback, IActivityPauseCallback {
    }
}
