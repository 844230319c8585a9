/*
 * Coordinates the recorder with other audio sources through one lazily created, lock-guarded
 * singleton. Callers request audio focus before recording, which also broadcasts a stop to the
 * app's own playback. Callers can also broadcast a stop to the FM radio service. A single
 * PhoneStateObserver, attached to PhoneStateLiveData with observeForever, pauses the shared
 * RecordController when a call goes off-hook and resumes it when the phone returns to idle, so
 * register and unregister must be paired or the observer stays attached. The volume keys follow
 * the voice-call or music stream according to the handset preference.
 */
package com.android.soundrecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.soundrecorder.viewmodel.PhoneStateLiveData;

public class RecorderExclusion {
    private static final String GTA_PRODUCT_VENDOR_LOWER = GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER;

    /**
     * Built at class load by placing the vendor constant between a fixed prefix and suffix.
     */
    private static final String ACTION_FM_RADIO_STOP = "com." + GTA_PRODUCT_VENDOR_LOWER
            + ".android.FMRadio.fmradioservicecommand.stop";

    private static RecorderExclusion sRecorderExclusion;

    private PhoneStateObserver mPhoneStateObserver;
    /**
     * Static because the nested observer is static and holds no outer reference; it is true only
     * between a call-triggered pause and the next state change.
     */
    private static boolean sIsRecorderInterruptedByPhone = false;

    private RecorderExclusion() {
        mPhoneStateObserver = new PhoneStateObserver();
    }

    public static synchronized RecorderExclusion getInstance() {
        if (sRecorderExclusion == null) {
            sRecorderExclusion = new RecorderExclusion();
        }
        return sRecorderExclusion;
    }

    public void requestAudioFocus(Context context) {
        if (context == null) {
            return;
        }

        AudioManager audioManager = context.getSystemService(AudioManager.class);
        // A null listener means focus changes are not reported back; abandonAudioFocus passes the
        // same null listener.
        audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);
        // The stop for in-app playback is sent only after the focus request has been made.
        stopInternalPlay(context);
    }

    public void abandonAudioFocus(Context context) {
        if (context == null) {
            return;
        }

        AudioManager audioManager = context.getSystemService(AudioManager.class);
        audioManager.abandonAudioFocus(null);
    }

    private void stopInternalPlay(Context context) {
        Intent intent = new Intent("com.android.soundrecorder.play.action.stop");
        // setPackage limits delivery to this app's own receivers.
        intent.setPackage(AppUtils.getPackageName());
        context.sendBroadcast(intent);
    }

    public void sendStopFmRadioBroadcast(Context context) {
        if (context == null) {
            return;
        }

        // Only receivers that hold this permission get the broadcast.
        context.sendBroadcast(new Intent(ACTION_FM_RADIO_STOP),
                "com.android.hihonor.permission.OUTSIDE_STOP_FM");
    }

    public void registerPhoneStateListener() {
        PhoneStateLiveData.getInstance().observeForever(mPhoneStateObserver);
    }

    public void unRegisterPhoneStateListener() {
        PhoneStateLiveData.getInstance().removeObserver(mPhoneStateObserver);
    }

    public void setVolumeControlStream(Activity activity) {
        if (activity == null) {
            return;
        }

        // With the handset preference on, the volume keys adjust the call stream instead of music.
        if (PreferenceUtil.getInstance().getHandset()) {
            activity.setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
        } else {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }

    private static class PhoneStateObserver implements Observer<Integer> {
        @Override
        public void onChanged(@Nullable Integer state) {
            HwLog.info("RecorderExclusion", " PhoneStateObserver.onChanged: State = " + state);
            if (state == null) {
                return;
            }

            // Off-hook pauses only an active recording, and the flag records that the pause came
            // from the call.
            if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                if (RecordController.getInstance().isRecordingState()) {
                    RecordController.getInstance().pause();
                    sIsRecorderInterruptedByPhone = true;
                }
            } else {
                // Ringing or any other non-idle state also reaches the reset below, so a later
                // idle does not resume. Example: off-hook while recording pauses and sets the
                // flag, then idle sleeps 300 ms on the main thread, where LiveData delivers, and
                // resumes.
                if (state == TelephonyManager.CALL_STATE_IDLE && sIsRecorderInterruptedByPhone) {
                    SystemClock.sleep(300);
                    RecordController.getInstance().resume();
                }
                sIsRecorderInterruptedByPhone = false;
            }
        }
    }
}
