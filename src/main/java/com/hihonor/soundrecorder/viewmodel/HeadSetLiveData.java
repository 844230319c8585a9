/*
 * Publishes whether a headset is usable for audio output by combining a wired plug flag with a
 * check for a Bluetooth A2DP output device. While it has active observers, a single shared
 * instance registers a broadcast receiver for wired-plug and Bluetooth state broadcasts and an
 * audio device callback, and it removes both when the last observer goes away. A broadcast that
 * reaches a settled state, or any device add or remove, recomputes the value as wired-plugged or
 * A2DP-present, stores it in mIsHeadSetIn and publishes it. Activation itself publishes only the
 * Bluetooth output check.
 */
package com.hihonor.soundrecorder.viewmodel;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.SystemClock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LiveData;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.util.IntentUtils;

public class HeadSetLiveData extends LiveData<Boolean> {

    /**
     * Last value computed by the receiver or the device callback; isHeadSetIn returns it, and
     * activation does not change it.
     */
    private boolean mIsHeadSetIn;
    /**
     * Set only from the wired plug broadcast and kept across inactive periods, so it holds the
     * last plug state seen while the instance was observed.
     */
    private boolean isHeadsetPlugIn = false;
    private AudioManager mAudioManager;

    /**
     * Publishes only the A2DP output check, so a plugged wired headset does not show up until a
     * broadcast or device callback runs.
     */
    private void refreshHeadSetState() {
        boolean hasHeadset = isBlueToothHeadsetOutputAvailable();
        setValue(hasHeadset);
    }

    public static HeadSetLiveData getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Holder idiom: class initialization creates the instance on the first getInstance call and
     * makes that creation thread-safe.
     */
    private static class SingletonHolder {
        private static final HeadSetLiveData INSTANCE = new HeadSetLiveData();
    }

    public boolean isHeadSetIn() {
        return mIsHeadSetIn;
    }

    @Override
    protected void onActive() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        // Registered here and unregistered in onInactive; LiveData calls the two in alternation,
        // so the receiver is not registered twice.
        AppUtils.getApp().registerReceiver(mHeadSetReceiver, filter, Context.RECEIVER_EXPORTED);

        // Fetched on each activation; isBlueToothHeadsetInputAvailable uses it without a null
        // check, so it needs an earlier onActive that obtained a manager.
        mAudioManager = AppUtils.getApp().getSystemService(AudioManager.class);
        if (mAudioManager != null) {
            // A null handler runs the callbacks on the main looper, which setValue requires.
            mAudioManager.registerAudioDeviceCallback(mAudioDeviceCallback, null);
        }
        // Runs after mAudioManager is set, because the output check returns false while the
        // manager is null.
        refreshHeadSetState();
    }

    @Override
    protected void onInactive() {
        AppUtils.getApp().unregisterReceiver(mHeadSetReceiver);
        if (mAudioManager != null) {
            mAudioManager.unregisterAudioDeviceCallback(mAudioDeviceCallback);
        }
    }

    private final BroadcastReceiver mHeadSetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, @Nullable Intent intent) {
            if (intent == null) {
                return;
            }
            boolean shouldUpdateHeadSetStateInfo;
            String action = intent.getAction();
            boolean isHeadSetIn;
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: headset plug");
                shouldUpdateHeadSetStateInfo = true;
                // A state of 1 means plugged in; a missing extra reads as 0 and is treated as
                // unplugged.
                int extraState = IntentUtils.getExtraInt(intent, "state", 0);
                HwLog.info("HeadSetLiveData", "ACTION_HEADSET_PLUG. EXTRA_STATE = " + extraState);
                isHeadsetPlugIn = extraState == 1;
            } else if ("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED".equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: connection state changed");
                // The Bluetooth helpers return true only for settled states, so broadcasts for
                // connecting, disconnecting or turning on or off skip the update.
                shouldUpdateHeadSetStateInfo = handleBluetoothHeadset(intent);
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: bluetooth state changed");
                shouldUpdateHeadSetStateInfo = handleBluetoothAdapter(intent);
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                HwLog.info("HeadSetLiveData", "onReceive: bluetooth connection state changed");
                shouldUpdateHeadSetStateInfo = handleBluetoothA2dp(intent);
            } else {
                HwLog.debug("HeadSetLiveData", "other action, do nothing.");
                shouldUpdateHeadSetStateInfo = false;
            }

            if (shouldUpdateHeadSetStateInfo) {
                // Blocks the receiving thread for 50 ms before the device list is read.
                SystemClock.sleep(50);
                // Wired takes priority, and Bluetooth is queried only when nothing is plugged in.
                // Example: an unplug broadcast with state 0 while an A2DP headset is connected
                // gives false here, then true from the output check.
                isHeadSetIn = isHeadsetPlugIn;
                if (!isHeadSetIn) {
                    isHeadSetIn = isBlueToothHeadsetOutputAvailable();
                }
                mIsHeadSetIn = isHeadSetIn;
                setValue(mIsHeadSetIn);
            }

        }
    };

    /**
     * Runs the same wired-or-A2DP computation as the receiver whenever the system adds or removes
     * audio devices, with no delay and no state filter.
     */
    private AudioDeviceCallback mAudioDeviceCallback = new AudioDeviceCallback() {
        @Override
        public void onAudioDevicesAdded(AudioDeviceInfo[] addedDevices) {
            HwLog.info("HeadSetLiveData", "onAudioDevicesAdded.");
            boolean isHeadSetIn = isHeadsetPlugIn;
            if (!isHeadSetIn) {
                isHeadSetIn = isBlueToothHeadsetOutputAvailable();
            }
            mIsHeadSetIn = isHeadSetIn;
            setValue(mIsHeadSetIn);
            super.onAudioDevicesAdded(addedDevices);
        }

        @Override
        public void onAudioDevicesRemoved(AudioDeviceInfo[] removedDevices) {
            HwLog.info("HeadSetLiveData", "onAudioDevicesRemoved.");
            boolean isHeadSetIn = isHeadsetPlugIn;
            if (!isHeadSetIn) {
                isHeadSetIn = isBlueToothHeadsetOutputAvailable();
            }
            mIsHeadSetIn = isHeadSetIn;
            setValue(mIsHeadSetIn);
            super.onAudioDevicesRemoved(removedDevices);
        }
    };

    private boolean handleBluetoothHeadset(@NonNull Intent intent) {
        // Missing extras default to -1, which matches neither connected nor disconnected, so such
        // a broadcast is ignored.
        int prevState = IntentUtils.getExtraInt(intent,
                BluetoothHeadset.EXTRA_PREVIOUS_STATE, -1);
        int HeadsetState = IntentUtils.getExtraInt(intent, BluetoothHeadset.EXTRA_STATE, -1);
        HwLog.info("HeadSetLiveData", "BluetoothHeadset. prevState = "
                + prevState + ", state = " + HeadsetState);
        return (HeadsetState == BluetoothHeadset.STATE_CONNECTED)
                || (HeadsetState == BluetoothHeadset.STATE_DISCONNECTED);
    }


    private boolean handleBluetoothAdapter(@NonNull Intent intent) {
        // Here missing extras default to STATE_OFF, so a broadcast without a state still counts as
        // settled and triggers a recheck.
        int prevState = IntentUtils.getExtraInt(intent,
                BluetoothAdapter.EXTRA_PREVIOUS_STATE, BluetoothAdapter.STATE_OFF);
        int state = IntentUtils.getExtraInt(intent, BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
        HwLog.info("HeadSetLiveData", "BluetoothAdapter. EXTRA_PREVIOUS_STATE = "
                + prevState + ", EXTRA_STATE = " + state);
        return (state == BluetoothAdapter.STATE_ON) || (state == BluetoothAdapter.STATE_OFF);
    }

    private boolean handleBluetoothA2dp(@NonNull Intent intent) {
        int prevState = IntentUtils.getExtraInt(intent,
                BluetoothA2dp.EXTRA_PREVIOUS_STATE, -1);
        int state = IntentUtils.getExtraInt(intent, BluetoothA2dp.EXTRA_STATE, -1);
        HwLog.info("HeadSetLiveData", "BluetoothA2dp. EXTRA_PREVIOUS_STATE = "
                + prevState + ", EXTRA_STATE = " + state);
        return (state == BluetoothA2dp.STATE_CONNECTED) || (state == BluetoothA2dp.STATE_DISCONNECTED);
    }

    /**
     * Counts an SCO or A2DP input device as a Bluetooth headset microphone; it stops at the first
     * match and publishes nothing.
     */
    public boolean isBlueToothHeadsetInputAvailable() {
        AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        boolean isBlueToothHeadsetInputAvailable = false;
        for (int index = 0; index < devices.length; index++) {
            int deviceType = devices[index].getType();
            if (deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_SCO
                    || deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                isBlueToothHeadsetInputAvailable = true;
                break;
            }
        }
        if (isBlueToothHeadsetInputAvailable) {
            HwLog.info("HeadSetLiveData", "BlueTooth Headset is available Input.");
        }
        return isBlueToothHeadsetInputAvailable;
    }

    private boolean isBlueToothHeadsetOutputAvailable() {
        // Devices without the audio output feature report no Bluetooth headset.
        boolean hasOutPutFeature = AppUtils.getApp().getPackageManager().hasSystemFeature(PackageManager.FEATURE_AUDIO_OUTPUT);
        if (!hasOutPutFeature) {
            return false;
        }
        // Null until onActive sets it, which gives false.
        if (mAudioManager == null) {
            return false;
        }
        AudioDeviceInfo[] devices = mAudioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        boolean isBlueToothHeadsetOutputAvailable = false;
        for (int index = 0; index < devices.length; index++) {
            int deviceType = devices[index].getType();
            // Only A2DP outputs count, so an SCO-only connection is not treated as a headset
            // output.
            if (deviceType == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP) {
                isBlueToothHeadsetOutputAvailable = true;
                break;
            }
        }
        if (isBlueToothHeadsetOutputAvailable) {
            HwLog.info("HeadSetLiveData", "BlueTooth Headset is available Output.");
        }
        return isBlueToothHeadsetOutputAvailable;
    }

}
