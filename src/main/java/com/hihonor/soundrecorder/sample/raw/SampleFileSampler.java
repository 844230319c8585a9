/*
 * Loads all of the sample bytes once through AudioUtils when sampling starts, then returns each
 * index as a 2-byte slice; the duration also comes from AudioUtils.
 */
package com.hihonor.soundrecorder.sample.raw;

import com.hihonor.soundrecorder.util.AudioUtils;
import com.hihonor.soundrecorder.util.BytesBuffer;

public class SampleFileSampler extends RawSampler {

    private byte[] samplesDataBytes;

    @Override
    protected void preSample(float samplePeriodUS) {
        super.preSample(samplePeriodUS);
        // The data is cleared first, so a failed open leaves nothing from an earlier run.
        samplesDataBytes = null;
        if (randomAccessFile != null) {
            samplesDataBytes = AudioUtils.getSamplesFromAudioFile(randomAccessFile);
        }
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUS, int idx) {
        // Index 5, for example, maps to bytes 10 and 11; an index past the data returns EMPTY.
        if (samplesDataBytes != null && samplesDataBytes.length > idx * 2) {
            return BytesBuffer.of(samplesDataBytes, idx * 2, 2);
        }
        return BytesBuffer.EMPTY;
    }

    @Override
    public long parseDurationUs(String srcFile) {
        return AudioUtils.getDurationUs(srcFile);
    }
}
