/*
 * Serves samples from bytes extracted up front. preSample opens the file through the parent and
 * loads its sample data via AudioUtils. Each sampleAt then returns a two-byte slice at twice the
 * index, so index 5 maps to bytes 10 and 11.
 */
package com.hihonor.hivoice.waveform.sample.raw;

import com.hihonor.hivoice.waveform.utils.AudioUtils;
import com.hihonor.hivoice.waveform.utils.BytesBuffer;

import java.io.RandomAccessFile;

public class SampleFileSampler extends RawSampler {

    private static final int CHANNEL_COUNT = 2;

    private byte[] samplesDataBytes;

    @Override
    public long parseDurationUs(String srcFilePath) {
        return AudioUtils.getDurationUs(srcFilePath);
    }

    @Override
    public void preSample(float samplePeriod) {
        super.preSample(samplePeriod);
        // Cleared first so that a failed open leaves nothing from an earlier file.
        samplesDataBytes = null;
        if (randomAccessFile != null) {
            samplesDataBytes = AudioUtils.getSamplesFromAudioFile(randomAccessFile);
        }

    }

    @Override
    public BytesBuffer sampleAt(float samplePeriod, int offsetInIncreaseOrder) {
        if (samplesDataBytes != null && samplesDataBytes.length > offsetInIncreaseOrder * CHANNEL_COUNT) {
            return BytesBuffer.of(samplesDataBytes, offsetInIncreaseOrder * CHANNEL_COUNT, 2);
        }
        return BytesBuffer.EMPTY;
    }
}
