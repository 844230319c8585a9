/*
 * Publishes the telephony call state as one shared LiveData: a call state listener is attached
 * when the first observer becomes active and detached with LISTEN_NONE when the last one leaves,
 * and each reported state becomes the new value.
 */
package com.hihonor.soundrecorder.viewmodel;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import androidx.lifecycle.LiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;

public class PhoneStateLiveData extends LiveData<Integer> {

    private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            HwLog.info("PhoneStateLiveData", "phoneState = " + state);
            // Values are TelephonyManager call states; the value stays null until the first
            // callback after onActive.
            setValue(state);
        }
    };

    /**
     * Private, so the holder behind getInstance is the only source of an instance.
     */
    private PhoneStateLiveData() {
    }

    public static PhoneStateLiveData getInstance() {
        return PhoneStateLiveData.SingletonHolder.INSTANCE;
    }

    private static class SingletonHolder {
        private static final PhoneStateLiveData INSTANCE = new PhoneStateLiveData();
    }

    @Override
    protected void onActive() {
        TelephonyManager telephonyManager = AppUtils.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    protected void onInactive() {
        TelephonyManager telephonyManager = AppUtils.getSystemService(TelephonyManager.class);
        if (telephonyManager != null) {
            telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }
}
