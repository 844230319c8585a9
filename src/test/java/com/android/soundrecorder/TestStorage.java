package com.android.soundrecorder;

import android.os.Environment;

import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;

/**
 * The phone's one storage volume, where RecorderUtils.initStorage finds it on a device: the
 * host lists no volumes, so tests that write recordings set it here.
 */
public final class TestStorage {
    private TestStorage() {
    }

    public static void use() {
        String root = Environment.getExternalStorageDirectory().getPath();
        RemainingTimeCalculator.setInternalStorage(root);
        RemainingTimeCalculator.setExternalStorage(root);
        RemainingTimeCalculator.getInstance().switchStoragePath();
    }
}
