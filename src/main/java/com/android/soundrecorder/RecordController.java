/*
 * Singleton that drives recording by sending start, pause, resume, stop and cancel intents to
 * RecordService and then learning the real state back from the local broadcasts that
 * RecordReceiver turns into Callback events. A handler on the main looper runs three loops: a
 * one-second tick (100) that checks the duration limit, storage and the sample file; a one-shot
 * message (200) that sets the file-size limit; and a 30 ms poll (300) of the audio sampler. A
 * two-minute task rates remaining recording time and battery together and reports warning codes to
 * callbacks and the notification area. setContext must be called before any method that builds an
 * intent or shows a toast.
 */
package com.android.soundrecorder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.hihonor.hivoice.waveform.model.SpeechManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PhoneUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.util.SoundRecorderReporter;
import com.android.soundrecorder.util.ToastUtils;
import com.android.soundrecorder.visual.RecorderSessionManager;
import com.hihonor.secure.android.common.intent.SafeIntent;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.common.AudioType;
import com.hihonor.soundrecorder.sample.AudioSampler;
import com.hihonor.soundrecorder.sample.AudioSamplers;
import com.hihonor.soundrecorder.util.IntentUtils;
import com.hihonor.soundrecorder.util.NotificationHelper;
import com.hihonor.uikit.phone.hwedittext.widget.HwEditText;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class RecordController {
    /**
     * Max durations indexed by RecorderUtils.getRecordMode(), so that mode must fall in 0..5; the
     * last two modes share the speech limit.
     */
    private final long[] maxRecordDurations = {
            Config.MAX_NORMAL_RECORD_DURATION,
            Config.MAX_MEETING_RECORD_DURATION,
            Config.MAX_INTERVIEW_RECORD_DURATION,
            Config.MAX_CONCERT_RECORD_DURATION,
            Config.MAX_SPEECH_RECORD_DURATION,
            Config.MAX_SPEECH_RECORD_DURATION
    };
    // 0: idle, 1: recording, 2: paused
    private int mCurrentState = 0;
    /**
     * Created lazily by the synchronized getInstance and kept for the life of the process.
     */
    private static RecordController controller;
    /**
     * Used for service intents, toasts, phone and battery queries; null until setContext is
     * called.
     */
    private Context mContext;
    /**
     * True while mReceiver is registered with LocalBroadcastManager; set on the first callback
     * registration and cleared when the last callback is removed.
     */
    private boolean mIsHasRegedit = false;
    /**
     * Written on every start() call, even when start returns early because recording is already
     * under way; it switches isReachMaxLength to the GET_CONTENT limit.
     */
    private boolean mIsFromOtherApp = false;
    /**
     * Reset to true by every stopAndSave, so each new recording begins checked.
     */
    private boolean mIsSpeechSwitchUserCheck = true;
    private boolean mIsRecovering;
    /**
     * Last duration read from the realtime sampler; updated by each tick and by stopAndSave, and
     * set to zero by stopAndSave and by every error notification.
     */
    private static long sCount;
    public void setSpeechSwitchUserCheck(boolean isChecked) {
        mIsSpeechSwitchUserCheck = isChecked;
    }

    public boolean isFromOtherApp(){
        return mIsFromOtherApp;
    }

    public static void setCount(long count){
        sCount = count;
    }

    public int currentState() {
        return getCurrentState();
    }

    public boolean isIdleState() {
        return mCurrentState == 0;
    }

    public boolean isRecordingState() {
        return mCurrentState == 1;
    }

    public boolean isPauseState() {
        return mCurrentState == 2;
    }

    /**
     * Listeners iterated under the controller's lock by every notify method; duplicates are
     * rejected on registration.
     */
    private ArrayList<Callback> mRecordCallbacks;
    // Record time remained task
    private RecordTimeRemainedTask mRecordTimeRemainedTask;
    /**
     * Held weakly so the controller does not keep the sampler alive; the 300 poll skips the call
     * once the reference is cleared.
     */
    private WeakReference<AudioSampler> mAudioSamplerHost;

    /**
     * True in both recording (1) and paused (2) states, false only when idle.
     */
    public boolean isWorking() {
        return (mCurrentState == 1)
                || (mCurrentState == 2);
    }

    /**
     * Bands of remaining recording time in hours: above 1 is FULL, above 0.5 up to 1 is WARN, 0.5
     * or less is SHORT.
     */
    enum DiskVolume {
        DISK_FULL,
        DISK_WARN,
        DISK_SHORT,
    }

    /**
     * Bands of battery percent: above 10 is FULL, 6 to 10 is WARN, 5 or less is SHORT.
     */
    enum PowerLevel {
        POWER_FULL,
        POWER_WARN,
        POWER_SHORT,
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * Receives events from the notify methods; the onMemoryFull type is the same code that is
     * passed on to NotificationHelper.
     */
    public interface Callback {
        /**
         * Called when the recording state changes.
         *
         * @param state the new state
         */
        void onStateChange(int state);

        /**
         * Called when an error happens while recording.
         *
         * @param error the kind of the error
         */
        void onError(int error);

        /**
         * Called to tell the user that storage or battery is running low.
         *
         * @param type the kind of the warning
         */
        void onMemoryFull(int type);
    }

    /**
     * Cache of the last value returned by isFinish; an unmatched voice mode returns it unchanged.
     */
    private static boolean sIsFinish;
    private static boolean sIsRename;
    /**
     * Status 1, 2 and 3 select the text, angle and angle-RT rename flags; any other status is
     * logged and ignored. There is no "all" case here, unlike setIsFinish.
     */
    public static void setIsRename(boolean isRename,int status) {
        HwLog.debug("RecordController", "setIsRename: " + isRename + status);
        switch (status) {
            case 1:
                sIsTextRename = isRename;
                break;
            case 2:
                sIsAngleRename = isRename;
                break;
            case 3:
                sIsAngleRTRename = isRename;
                break;
            default:
                break;
        }
    }
    /**
     * Copies the chosen flag into sIsRename and returns it, so an unknown status returns the
     * previous answer: after isRename(2) returns true, isRename(9) also returns true.
     */
    public static boolean isRename(int status) {
        switch (status) {
            case 1:
                sIsRename = sIsTextRename;
                break;
            case 2:
                sIsRename = sIsAngleRename;
                break;
            case 3:
                sIsRename = sIsAngleRTRename;
                break;
            default:
                break;
        }
        HwLog.debug("RecordController", "isRename: " + sIsRename + status);
        return sIsRename;
    }

    private static  boolean sIsTextFinish;
    private static  boolean sIsTextRename;


    private static  boolean sIsAngleFinish;
    private static  boolean sIsAngleRename;


    private static  boolean sIsAngleRTFinish;
    private static  boolean sIsAngleRTRename;

    /**
     * Mode 0 sets all three finish flags at once; modes 1 to 3 set one flag each.
     */
    public static void setIsFinish(boolean isFinish,int voiceMode) {
        switch (voiceMode) {
            case 0:
                sIsTextFinish = isFinish;
                sIsAngleFinish = isFinish;
                sIsAngleRTFinish = isFinish;
                break;
            case 1:
                sIsTextFinish = isFinish;
                break;
            case 2:
                sIsAngleFinish = isFinish;
                break;
            case 3:
                sIsAngleRTFinish = isFinish;
                break;
            default:
                break;
        }
    }

    /**
     * Mode 0 reads no flag and returns whatever the last call cached, so setIsFinish(true, 0)
     * followed by isFinish(0) can still return false.
     */
    public static boolean isFinish(int voiceMode) {
        switch (voiceMode) {
            case 1:
                sIsFinish = sIsTextFinish;
                break;
            case 2:
                sIsFinish = sIsAngleFinish;
                break;
            case 3:
                sIsFinish = sIsAngleRTFinish;
                break;
            default:
                break;
        }
        HwLog.debug("RecordController", "isFinish " + sIsFinish + voiceMode);
        return sIsFinish;
    }

    /**
     * Turns remaining hours and battery percent into a warning code. When
     * RecorderUtils.isMobileCharge is true the battery is ignored and only the disk band picks 10,
     * 6 or 7; otherwise both bands decide. Example: 0.75 h and 8 % with that check false gives
     * DISK_WARN and POWER_WARN, so handleDiskWarn reports 8.
     */
    private void handlePowerAndDisk(float diskleavel, int powerLevel) {
        boolean isExternalSdInsert = RecorderUtils.isMobileCharge(mContext);
        DiskVolume diskVolume;
        PowerLevel powerState;
        // diskleavel is the remaining recording time in hours
        if (diskleavel > 1) {
            diskVolume = DiskVolume.DISK_FULL;
        } else if (diskleavel > 0.5f) {
            diskVolume = DiskVolume.DISK_WARN;
        } else {
            diskVolume = DiskVolume.DISK_SHORT;
        }
        // 0-100
        if (powerLevel > 10) {
            powerState = PowerLevel.POWER_FULL;
        } else if (powerLevel > 5) {
            powerState = PowerLevel.POWER_WARN;
        } else {
            powerState = PowerLevel.POWER_SHORT;
        }
        if (isExternalSdInsert) {
            switch (diskVolume) {
                case DISK_FULL:
                    notifyAllOnStorageFull(10);
                    break;
                case DISK_WARN:
                    notifyAllOnStorageFull(6);
                    break;
                case DISK_SHORT:
                    notifyAllOnStorageFull(7);
                    mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
                    break;
                default:
                    break;
            }
        } else {
            switch (diskVolume) {
                case DISK_FULL:
                    handleDiskFull(powerState);
                    break;
                case DISK_WARN:
                    handleDiskWarn(powerState);
                    break;
                case DISK_SHORT:
                    handleDiskShort(powerState);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Under half an hour left: code 9 when the battery is also at 5 % or less, otherwise 7.
     */
    private void handleDiskShort(PowerLevel powerLevel) {
        // time <= 0.5h, battery <= 5
        if (powerLevel == PowerLevel.POWER_SHORT) {
            notifyAllOnStorageFull(9);
            mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
        } else {// time <= 0.5h, battery > 5
            notifyAllOnStorageFull(7);
            mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
        }
    }

    /**
     * Half an hour to one hour left: code 6, 8 or 5 as the battery falls from above 10 %, to 6–10
     * %, to 5 % or less.
     */
    private void handleDiskWarn(PowerLevel powerLevel) {
        // time 0.5h-1h, battery > 10
        if (powerLevel == PowerLevel.POWER_FULL) {
            notifyAllOnStorageFull(6);
        } else if (powerLevel == PowerLevel.POWER_WARN) {// time 0.5h-1h, battery 6-10
            notifyAllOnStorageFull(8);
        } else {// time 0.5h-1h, battery <= 5
            notifyAllOnStorageFull(5);
            mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
        }
    }

    /**
     * More than an hour left: code 10 when the battery is above 10 %, 4 at 6–10 %, and 5 at 5 % or
     * less.
     */
    private void handleDiskFull(PowerLevel powerLevel) {
        // time > 1h, battery > 10
        if (powerLevel == PowerLevel.POWER_FULL) {
            notifyAllOnStorageFull(10);

        } else if (powerLevel == PowerLevel.POWER_WARN) {// time > 1h, battery 6-10
            notifyAllOnStorageFull(4);
        } else {// time > 1h, battery <= 5
            notifyAllOnStorageFull(5);
            mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
        }
    }

    /**
     * Points the weak host at the given sampler and starts the 300 poll after 30 ms. The
     * hasMessages check keeps only one poll chain alive when this is called repeatedly.
     */
    public void startCalculateWave(@NonNull AudioSampler audioSampler) {
        HwLog.info("RecordController", "startCalculateWave");
        final AudioSampler lastHost = mAudioSamplerHost != null ? mAudioSamplerHost.get() : null;
        if (lastHost != audioSampler) {
            mAudioSamplerHost = new WeakReference<>(audioSampler);
        }
        if (!mRecordControlHandler.hasMessages(300)) {
            mRecordControlHandler.sendEmptyMessageDelayed(300,
                    30L);
        }
    }

    /**
     * Removing the pending 300 message ends the chain, because only handleGetDuration posts the
     * next step.
     */
    public void stopCalculateWave() {
        HwLog.info("RecordController", "stopCalculateWave");
        if (mRecordControlHandler.hasMessages(300)) {
            mRecordControlHandler.removeMessages(300);
        }
    }

    /**
     * 文件被删除时，处理逻辑
     * @return true 不在空闲状态，已按文件删除处理
     */
    public boolean handleSampleFileDeleted() {
        // Only a recording or paused session counts as deleted: it is cancelled without saving,
        // the calculator is reset and callbacks get error 17.
        if (getInstance().mCurrentState != 0) {
            getInstance().deleteSample();
            RemainingTimeCalculator.getInstance().reset();
            getInstance().notifyAllOnError(17);
            return true;
        }
        return false;
    }

    /**
     * Decided at start from the caller and preferences; cleared by stop but not by deleteSample.
     */
    private boolean mIsSpeechMode = false;

    public static synchronized RecordController getInstance() {
        if (null == controller) {
            controller = new RecordController();
        }
        return controller;
    }

    /**
     * The handler is bound to the main looper, so every message and posted task runs on the main
     * thread whatever thread calls in.
     */
    private RecordController() {
        mRecordTimeRemainedTask = null;
        mRecordCallbacks = new ArrayList<>(16);
        mRecordControlHandler = new RecordControlHandler(Looper.getMainLooper());
    }

    /**
     * Static nested handler; it reaches controller state only through getInstance.
     */
    private static class RecordControlHandler extends Handler {
        public RecordControlHandler(@NonNull Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 100:
                    // Each tick refreshes sCount from the realtime sampler before any check uses
                    // it.
                    sCount = getInstance().getCurrentTimeInSession();
                    // The length limit stops only an active recording (state 1); a paused one
                    // keeps ticking. On hitting it the recording is saved, the calculator is reset
                    // and callbacks get error 16, which also cancels further ticks.
                    if (isReachMaxLength(sCount)
                            && getInstance().mCurrentState == 1) {
                        getInstance().stop();
                        RemainingTimeCalculator.getInstance().reset();
                        getInstance().notifyAllOnError(16);
                        return;
                    }

                    // A negative remaining time sends the calculator's current lower limit as the
                    // storage code and ends the tick loop by not posting again.
                    if (RemainingTimeCalculator.getInstance().timeRemaining() < 0) {
                        int arg = RemainingTimeCalculator.getInstance().currentLowerLimit();
                        getInstance().notifyAllOnStorageFull(arg);
                        return;
                    }

                    // A missing sample file ends the loop only when handleSampleFileDeleted acted;
                    // when idle the tick goes on.
                    if (!FileUtils.checkFile(Recorder.getInstance().getSampleFile())) {
                        if (getInstance().handleSampleFileDeleted()) {
                            return;
                        }
                    }

                    // Clearing before posting keeps at most one tick queued, one second apart.
                    removeMessages(100);
                    sendEmptyMessageDelayed(100,
                            1000L);
                    break;
                case 200:
                    // -1 means no limit, which is also the default when the bundle lacks the key;
                    // the calculator is reset first so the limit applies to a fresh count.
                    long lockFileSize = msg.getData().getLong("file_size_limit", -1);
                    RemainingTimeCalculator.getInstance().reset();
                    if (lockFileSize != -1) {
                        RemainingTimeCalculator.getInstance()
                                .setFileSizeLimit(
                                        RecordController.getInstance().getSampleFile(),
                                        lockFileSize);
                    }
                    break;
                case 300:
                    handleGetDuration();
                    break;
                default:
            }
        }

        /**
         * Recordings for another app use GET_CONTENT_RECORD_DURATION; all others use the table
         * entry for the current record mode.
         */
        private boolean isReachMaxLength(long count) {
            return getInstance().isFromOtherApp() ? count >= Config.GET_CONTENT_RECORD_DURATION :
                    count >= getInstance().maxRecordDurations[RecorderUtils.getRecordMode()];
        }

        /**
         * Asks the sampler for its duration, then posts the next poll 30 ms later only while
         * recording, so pausing or stopping ends the chain until startCalculateWave is called
         * again.
         */
        private void handleGetDuration() {
            if (getInstance().mAudioSamplerHost != null) {
                final AudioSampler sampler = getInstance().mAudioSamplerHost.get();
                if (sampler != null) {
                    sampler.getDuration(); // to drive next.
                }
            }
            if (getInstance().mCurrentState == 1) {
                sendEmptyMessageDelayed(300,
                        30L);
            }
        }
    }

    private RecordControlHandler mRecordControlHandler;

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * Ignores a callback already in the list, creates and registers the receiver once, and then
     * pushes the current state to every callback, not only the new one.
     */
    public void registerRecordCallback(Callback callback) {
        if (!mRecordCallbacks.contains(callback)) {
            mRecordCallbacks.add(callback);
        }
        if (null == mReceiver) {
            mReceiver = new RecordReceiver();
        }
        if (!mIsHasRegedit) {
            mIsHasRegedit = true;
            registerBroadcast();
        }
        notifyAllOnStateChange(mCurrentState);
    }

    /**
     * Listens only to local broadcasts from within the app process, for the state-change and error
     * actions.
     */
    private void registerBroadcast() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.android.soundrecorder.statechange");
        filter.addAction("com.android.soundrecorder.error");
        LocalBroadcastManager.getInstance(AppUtils.getApp()).registerReceiver(mReceiver, filter);
    }

    /**
     * When the last callback leaves, the receiver is unregistered and dropped; the next
     * registration builds a new one.
     */
    public void unregisterRecordCallback(Callback callback) {
        mRecordCallbacks.remove(callback);
        if (mRecordCallbacks.isEmpty() && mIsHasRegedit) {
            LocalBroadcastManager.getInstance(AppUtils.getApp()).unregisterReceiver(mReceiver);
            mIsHasRegedit = false;
            mReceiver = null;
        }
    }

    protected void notifyAllOnStateChangedSelf() {
        HwLog.info("RecordController", "notifyAllOnStateChangedSelf CurrentState = "
                + mCurrentState);
        notifyAllOnStateChange(mCurrentState);
    }

    /**
     * Callbacks must not register or unregister from inside these notifications, because the list
     * is iterated directly.
     */
    private synchronized void notifyAllOnStateChange(int state) {
        HwLog.debug("RecordController", "notifyAllOnStateChange, state = " + state);
        for (Callback callback : mRecordCallbacks) {
            callback.onStateChange(state);
        }
    }

    /**
     * The count is zeroed and the tick (100) and limit (200) messages are removed before callbacks
     * run, so no check fires after an error.
     */
    private void notifyAllOnError(int error) {
        HwLog.debug("RecordController", "notifyAllOnError, error = " + error);
        setCount(0);
        synchronized (this) {
            mRecordControlHandler.removeMessages(200);
            mRecordControlHandler.removeMessages(100);
            for (Callback callback : mRecordCallbacks) {
                callback.onError(error);
            }
        }
    }

    /**
     * Besides the callbacks, the same code is shown as a low-disk or low-battery notification.
     */
    private synchronized void notifyAllOnStorageFull(int type) {
        HwLog.info("RecordController", "notifyAllOnStorageFull, type = " + type);
        for (Callback callback : mRecordCallbacks) {
            callback.onMemoryFull(type);
        }
        NotificationHelper.getInstance().showLowDiskOrBatterySituation(type);
    }

    private class RecordReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            // Intents that carry no extras are dropped, even for known actions.
            if (!IntentUtils.getExtras(intent).isPresent()) {
                return;
            }
            SafeIntent safeIntent = new SafeIntent(intent);
            String action = intent.getAction();
            if ("com.android.soundrecorder.statechange".equals(action)) {
                // The service's broadcast is the source of truth for state; a missing extra reads
                // as idle (0). Entering recording starts the power and disk checks.
                mCurrentState = safeIntent.getIntExtra("state_change",
                        0);
                notifyAllOnStateChange(mCurrentState);
                if (mCurrentState == 1) {
                    checkPowerAndDisk();
                }
            } else if ("com.android.soundrecorder.error".equals(action)) {
                // An error broadcast without an "error" extra is reported as code 10.
                notifyAllOnError(safeIntent.getIntExtra("error",
                        10));
            } else {
                HwLog.debug("RecordController", "onReceive: do nothing");
            }
        }
    }

    /**
     * Null until the first callback registers, and set back to null when the last one leaves.
     */
    private RecordReceiver mReceiver;

    /**
     * Repeats the power and disk check while recording or paused: each run clears its own pending
     * post, and re-posts after two minutes only when not idle.
     */
    private class RecordTimeRemainedTask implements Runnable {

        @Override
        public void run() {
            mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);

            // Divides timeRemaining by 3600 to get hours, e.g. 2700 gives 0.75, which falls in the
            // warn band.
            float diskLeave = 1.0f * RemainingTimeCalculator.getInstance()
                    .timeRemaining() / 3600.0f;
            if (!isIdleState()) {
                handlePowerAndDisk(diskLeave, RecorderUtils.getBatteryLevel(mContext));
                mRecordControlHandler.postDelayed(mRecordTimeRemainedTask,
                        TimeUnit.MINUTES.toMillis(2L));
            }
        }
    }

    /**
     * Removing before posting keeps a single pending task, so calling again restarts the
     * two-minute cycle with an immediate check.
     */
    public void checkPowerAndDisk() {
        if (isIdleState()) {
            return;
        }
        if (mRecordTimeRemainedTask == null) {
            mRecordTimeRemainedTask = new RecordTimeRemainedTask();
        }
        mRecordControlHandler.removeCallbacks(mRecordTimeRemainedTask);
        // we do first check immediately and then repeat it every 2 minutes
        mRecordControlHandler.post(mRecordTimeRemainedTask);
    }

    /**
     * Tries the other storage path once when space is short; returns true and reports code 2 only
     * when both paths lack space.
     */
    public boolean checkMemoryFull() {
        RemainingTimeCalculator instance = RemainingTimeCalculator.getInstance();
        if (!instance.diskSpaceAvailable()) {
            instance.switchStoragePath();
            if (!instance.diskSpaceAvailable()) {
                notifyAllOnStorageFull(2);
                return true;
            }
        }
        return false;
    }

    /**
     * Recordings for another app never use speech mode; otherwise the preference decides.
     */
    private void setIsSpeechMode(boolean isFromOtherApp) {
        if (isFromOtherApp) {
            mIsSpeechMode = false;
        } else {
            mIsSpeechMode = PreferenceUtil.getInstance().isSupportSpeechMode();
        }
    }

    private boolean isSpeechMode() {
        return mIsSpeechMode;
    }

    /**
     * Does nothing unless idle or when storage is full. The state is not changed here: it waits
     * for the service's broadcast. The steps run in order: speech mode, session, service start,
     * first tick in 30 ms, and the size limit after one second.
     */
    public void start(boolean isFromOtherApp,long countLimit) {
        HwLog.info("RecordController", "start. mCurrentState:" + mCurrentState);
        mIsFromOtherApp = isFromOtherApp;
        if (mCurrentState != 0) {
            return;
        }
        if (checkMemoryFull()) {
            HwLog.error("RecordController", "can't start recording, the storage is full.");
            return;
        }
        setIsSpeechMode(isFromOtherApp);
        startRecSession();
        startService(isFromOtherApp);
        // Stale tick or limit messages from an earlier session are cleared so only one of each
        // stays queued.
        mRecordControlHandler.removeMessages(100);
        mRecordControlHandler.removeMessages(200);
        mRecordControlHandler.sendEmptyMessageDelayed(100,
                30L);
        Message m = mRecordControlHandler.obtainMessage(200);
        Bundle data = new Bundle();
        data.putLong("file_size_limit", countLimit);
        m.setData(data);
        mRecordControlHandler.sendMessageDelayed(m, 1000);
    }

    /**
     * Starts RecordService in the foreground, passing whether the recording serves another app.
     */
    private void startService(boolean isFromOtherApp) {
        Intent i = new Intent("com.android.soundrecorder.Start");
        i.setClass(mContext, RecordService.class);
        i.putExtra("is_from_other_app", isFromOtherApp);
        ContextCompat.startForegroundService(mContext, i);
    }

    /**
     * Acts only while recording: it stops the tick, tells the speech manager when speech mode is
     * supported, and asks the service to pause; the state changes when the service broadcasts it.
     */
    public void pause() {
        if (1 == mCurrentState) {
            HwLog.info("RecordController", "pause");
            mRecordControlHandler.removeMessages(100);
            if (PreferenceUtil.getInstance().isSupportSpeechMode()) {
                SpeechManager.getInstance().notifyObserver("record_on_pause");
            }
            Intent intent = new Intent(mContext, RecordService.class);
            intent.setAction("com.android.soundrecorder.Pause");
            mContext.startForegroundService(intent);
        }
    }

    /**
     * Three gates in order: an off-hook call and an active audio source each show a toast and
     * refuse; in speech mode an occupied microphone refuses with only a log entry.
     */
    private boolean checkRecordCondition() {
        HwLog.info("RecordController", "checkRecordCondition. isSpeechMode() = " + isSpeechMode());
        // 通话状态下给出禁止录音的提示toast
        if (PhoneUtils.isPhoneOffHook(mContext)) {
            ToastUtils.makeText(mContext, R.string.record_forbidden_when_offhook_Toast,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (RecorderUtils.isAudioSourceActive()) {
            ToastUtils.makeText(mContext, R.string.audio_occupy_error_Toast,
                    Toast.LENGTH_LONG).show();
            return false;
        }
        if (isSpeechMode() && RecorderUtils.isMicrophoneOccupied()) {
            HwLog.error("RecordController", "MicroPhone disable.");
            return false;
        }
        return true;
    }

    /**
     * Acts only when paused and checkRecordCondition passes; it restarts the tick but not the 300
     * poll, which needs startCalculateWave.
     */
    public void resume() {
        if (2 == mCurrentState) {
            if (!checkRecordCondition()) {
                return;
            }
            HwLog.info("RecordController", "resume");
            mRecordControlHandler.removeMessages(100);
            mRecordControlHandler.sendEmptyMessageDelayed(100,
                    30L);
            Intent intent = new Intent(mContext, RecordService.class);
            intent.setAction("com.android.soundrecorder.Resume");
            mContext.startForegroundService(intent);
        }
    }

    /**
     * Reports whether high-definition recording was on, read from preferences at the moment of the
     * call.
     */
    public void reportScene() {
        SoundRecorderReporter.reportHighDefinitionWhenSaved(PreferenceUtil.getInstance().getHighDefinitionRecordOn());
    }

    public void stop() {
        stopAndSave(true);
        mIsSpeechMode = false;
    }

    /**
     * Does nothing when idle. The duration is saved into sCount before the service intent is sent,
     * then zeroed; the state becomes idle here at once, without waiting for the broadcast.
     * shouldSave picks Stop (keep the file) or Cancel.
     */
    private void stopAndSave(boolean shouldSave) {
        if (mCurrentState == 0) {
            return;
        }
        mRecordControlHandler.removeMessages(100);
        mRecordControlHandler.removeMessages(300);
        setCount(getInstance().getCurrentTimeInSession());
        Intent i = new Intent(mContext, RecordService.class);
        i.setAction(shouldSave
                ? "com.android.soundrecorder.Stop"
                : "com.android.soundrecorder.Cancel");
        mContext.startForegroundService(i);
        RemainingTimeCalculator.getInstance().reset();
        setCount(0);
        mCurrentState = 0;
        stopRecSession();
        setSpeechSwitchUserCheck(true);
    }

    /**
     * Only one listener is held; setting a new one replaces the old.
     */
    public interface RestartListener {
        void stopRecord(Runnable runnable);
        void quitRecord();
        void recordRestart();
    }
    private RestartListener mRestartListener;
    public void setRecordRestartListener(RestartListener restartListener) {
        mRestartListener = restartListener;
    }
    /**
     * Clears only when the same instance is passed, so an old owner cannot remove a newer
     * listener.
     */
    public void removeRecordRestartListener(RestartListener restartListener) {
        if (mRestartListener == restartListener) {
            mRestartListener = null;
        }
    }
    /**
     * Each of these forwards to the listener and is a no-op when none is set.
     */
    public void stopRecord(Runnable runnable){
        if (mRestartListener != null) {
            mRestartListener.stopRecord(runnable);
        }
    }
    public void quitRecord(){
        if (mRestartListener != null) {
            mRestartListener.quitRecord();
        }
    }

    public void restartRecord(){
        if (mRestartListener != null) {
            mRestartListener.recordRestart();
        }
    }

    @Nullable
    public File  getSampleFile() {
        return Recorder.getInstance().getSampleFile();
    }

    /**
     * Cancels the session without saving; speech mode is left as it was.
     */
    public void deleteSample() {
        stopAndSave(false);
    }

    public void startRecSession() {
        RecorderSessionManager.getInstance().startRecSession();
    }

    public void stopCaptureWork() {
        HwLog.error("RecordController", "stopCaptureWork");
        RecorderSessionManager.getInstance().stopCaptureWork();
    }

    public boolean isDialogShowing() {
        return RecorderSessionManager.getInstance().isDialogShowing();
    }

    /**
     * Returns false and adds nothing when isInOneSecondInsertTag reports true for the current
     * realtime duration; otherwise starts the tag work at that duration.
     */
    public boolean beginAddMultiTagWork(Context context, HwEditText tagEdit) {
        long duration = AudioSamplers.of(AudioType.REALTIME).getDuration();
        if (RecorderSessionManager.getInstance().isInOneSecondInsertTag(duration)) {
            return false;
        }
        RecorderSessionManager.getInstance().beginAddTagWork(duration, context, tagEdit);
        return true;
    }

    public void finishAddMultiTagWork(boolean isCrtSaveFile, Consumer<Boolean> callback) {
        RecorderSessionManager.getInstance().finishAddMultiTagWork(isCrtSaveFile, callback);
    }

    public void releaseMultiTag() {
        RecorderSessionManager.getInstance().releaseMultiTag();
    }

    /**
     * Same realtime sampler duration the tick compares with the length limits.
     */
    public long getCurrentTimeInSession() {
        return AudioSamplers.of(AudioType.REALTIME).getDuration();
    }

    public void stopRecSession() {
        RecorderSessionManager.getInstance().stopRecSession();
    }

    /**
     * set Current isRecovering status.
     * @param isRecovering whether recovering
     */
    public void setRecovering(boolean isRecovering) {
        mIsRecovering = isRecovering;
    }

    /**
     * get isRecovering
     * @return whether recovering
     */
    public boolean isRecovering() {
        return  mIsRecovering;
    }
}
