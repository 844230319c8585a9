/*
 * Activity variant of SoundRecorder that can show over the lock screen and wake the display.
 * onCreate finishes at once under a monkey test. Otherwise it enables show-when-locked, registers
 * a screen receiver, and turns the screen on if it is off or locked. The wake lock is held only
 * briefly to wake the device and is released by acquireScreenOn, by screen-on or by screen-off
 * handling. Screen-off notifies RecordController listeners and finishes the activity, while
 * unlocking clears mIsSecurityLaunched. onDestroy unregisters the receiver and the shared
 * phone-state observer.
 */
package com.android.soundrecorder;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.WindowManager;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.util.CopyRightHelper;

public class SoundRecorderSecurity extends SoundRecorder {
    private static final String TAG = "SoundRecorderSecurity";

    private PowerManager.WakeLock mWakeLock;
    private BroadcastReceiver mScreenOnOffReceiver = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HwLog.debug(TAG," SoundRecorderSecurity onCreate");
        if (ActivityManager.isUserAMonkey()) {
            /**
             * Finish when the app is being driven by a monkey test.
             */
            finish();
            return;
        }

        // setShowWhenLocked exists from API 27 (O MR1); older releases fall back to the window
        // flag.
        if(AppUtils.isAtLeastOMR1()){
            setShowWhenLocked(true);
        }else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }

        registerScreenOnOffListener();
        setFromOtherApp(false);
        showRecordingDialogByErr();
        acquireScreenOn();
    }

    public void acquireScreenOn(){
        try {
            KeyguardManager km = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            boolean isScreenOn = pm.isInteractive();
            boolean isPhoneLocked = km.isKeyguardLocked();
            HwLog.info(TAG,"isInteractive="+isScreenOn+",isKeyguardLocked="+isPhoneLocked);
            // Acts only when the screen is off or the keyguard is up, letting the window show over
            // the lock screen and turn the screen on.
            if(!isScreenOn||isPhoneLocked) {
                setShowWhenLocked(true);
                setTurnScreenOn(true);
                if(!isScreenOn){
                    // A bright wake lock with ACQUIRE_CAUSES_WAKEUP wakes the display as it is
                    // acquired. It is released right away, and the finally block releases again in
                    // case an exception skipped that.
                    getWakeLock(pm);
                    releaseWakeLock();
                }
            }
        } catch (Exception e) {
            HwLog.error(TAG, "Failed to acquireScreenOn: " + e.getMessage());
            releaseWakeLock();
        } finally {
            releaseWakeLock();
        }
    }


    private void getWakeLock(PowerManager pm) {
        synchronized (this) {
            // A lock still held is released before the field is replaced; the new lock is tagged
            // with the package name plus this class's simple name.
            if (null != mWakeLock&&mWakeLock.isHeld()) {
                mWakeLock.release();
            }
            mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK
                    | PowerManager.ACQUIRE_CAUSES_WAKEUP, getPackageName() + SoundRecorderSecurity.class.getSimpleName());
            mWakeLock.acquire(0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistered once and nulled, so the check guards against a second unregister.
        if (mScreenOnOffReceiver != null) {
            unregisterReceiver(mScreenOnOffReceiver);
            mScreenOnOffReceiver = null;
        }

        // Detaches the shared RecorderExclusion observer from PhoneStateLiveData.
        RecorderExclusion.getInstance().unRegisterPhoneStateListener();
    }

    private void releaseWakeLock() {
        // Nulling the field after release stops later calls from releasing twice; a lock that is
        // not held is left untouched.
        if (mWakeLock != null&&mWakeLock.isHeld()) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }


    private void registerScreenOnOffListener(){
        if (mScreenOnOffReceiver == null) {
            /**
             * SoundRecord should be finished when screen off, so register
             * receiver
             */
            mScreenOnOffReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null || intent.getAction() == null) {
                        return;
                    }
                    String action = intent.getAction();
                    // Listeners are notified before the 150 ms pause, the wake-lock release and
                    // finish; the sleep blocks the receiving thread.
                    if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                        RecordController.getInstance().notifyAllOnStateChangedSelf();
                        SystemClock.sleep(150);
                        releaseWakeLock();
                        finish();
                    } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                        // Cleared before listeners are notified, so they run after the flag has
                        // changed.
                        mIsSecurityLaunched = false;
                        RecordController.getInstance().notifyAllOnStateChangedSelf();
                    } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                        // Screen-on also ends any wake lock still held.
                        releaseWakeLock();
                    } else {
                        HwLog.warn(TAG, "onReceive: unknown action");
                    }
                }
            };

            IntentFilter screenOnOffIF = new IntentFilter();
            screenOnOffIF.addAction(Intent.ACTION_SCREEN_OFF);
            screenOnOffIF.addAction(Intent.ACTION_USER_PRESENT);
            screenOnOffIF.addAction(Intent.ACTION_SCREEN_ON);
            registerReceiver(mScreenOnOffReceiver, screenOnOffIF, RECEIVER_EXPORTED);
        }
    }

    /**
     * Recording is permitted only when the privacy welcome no longer needs showing.
     */
    @Override
    protected boolean isRecordingPermitted() {
        return !CopyRightHelper.getInstance().needPrivacyWelcome();
    }
}
