/*
 * Opens the source file as a read-only RandomAccessFile before sampling and closes it after the
 * inherited postSample. Subclasses such as SampleFileSampler use that file and supply the duration
 * and the per-index sampling, which throw AbstractMethodError here.
 */
package com.hihonor.soundrecorder.sample.raw;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.sample.AudioFileSampler;
import com.hihonor.soundrecorder.util.BytesBuffer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RawSampler extends AudioFileSampler {
    private static final String TAG = RawSampler.class.getSimpleName();

    protected RandomAccessFile randomAccessFile;

    @Override
    protected void preSample(float samplePeriodUS) {
        try {
            randomAccessFile = new RandomAccessFile(srcFile, "r");
        } catch (FileNotFoundException e) {
            HwLog.error(TAG, "load file failed, stop!");
            // When the open fails, randomAccessFile stays null and sampling stops.
            stop();
        }
    }

    @Override
    protected void postSample() {
        super.postSample();
        if (randomAccessFile != null) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                HwLog.error(TAG, "random access file close failed");
            }
        }
    }

    @Override
    protected long parseDurationUs(String srcFile) {
        throw new java.lang.AbstractMethodError();
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUS, int idx) {
        throw new java.lang.AbstractMethodError();
    }
}
