/*
 * Samples headerless PCM through a random-access file. preSample opens it read-only, each sampleAt
 * seeks to the byte offset for the requested index and reads one full period into a fresh array,
 * and postSample closes the file. Because every offset is computed from scratch, indexes may
 * arrive in any order.
 */
package com.hihonor.hivoice.waveform.sample.raw;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.sample.AudioFileSampler;
import com.hihonor.hivoice.waveform.utils.BytesBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class RawSampler extends AudioFileSampler {

    private static final String TAG = RawSampler.class.getSimpleName();

    public RandomAccessFile randomAccessFile;

    @Override
    public long parseDurationUs(String srcFilePath) {
        File source = new File(srcFilePath);
        long fileSize = source.length();
        // Unlike the stream-based sampler, channel count is left out here: at 16000 Hz and 2-byte
        // depth one second is 32000 bytes, so a 320000-byte file gives 10000000 µs.
        long sampleSize = originSampleRate * byteDepth;
        return fileSize * TimeUnit.SECONDS.toMicros(1) / sampleSize;
    }

    @Override
    public void postSample() {
        super.postSample();
        if (Objects.nonNull(randomAccessFile)) {
            try {
                randomAccessFile.close();
            } catch (IOException e) {
                LogUtils.logError(TAG, "random access file close failed");
            }
        }
    }

    @Override
    public void preSample(float samplePeriod) {
        try {
            randomAccessFile = new RandomAccessFile(srcFile, "r");
        } catch (FileNotFoundException e) {
            LogUtils.logError(TAG, "load file failed, stop!");
            stop();
        }
    }

    @Override
    public BytesBuffer sampleAt(float samplePeriod, int offsetInIncreaseOrder) {
        if (Objects.isNull(randomAccessFile)) {
            stop();
            return BytesBuffer.EMPTY;
        }
        try {
            // The offset is bytes per second times the seconds elapsed at this index, e.g. 2 ×
            // 16000 × 0.2 s × index 3 = 19200.
            int offset = (int) (bytePerSample * originSampleRate * samplePeriod * offsetInIncreaseOrder
                    / TimeUnit.SECONDS.toMicros(1));

            if (offset % bytePerSample != 0) {
                offset += bytePerSample - offset % bytePerSample;
            }
            // readFully throws once fewer than bytesPerPeriod bytes remain, so a final partial
            // period ends sampling through the catch below.
            randomAccessFile.seek(offset);
            byte[] samplesBuf = new byte[bytesPerPeriod];
            randomAccessFile.readFully(samplesBuf);
            return BytesBuffer.of(samplesBuf);
        } catch (IOException e) {
            LogUtils.logError(TAG, "read file expcetion or reach the end of file, stop sample ");
            stop();
        }
        return BytesBuffer.EMPTY;
    }
}
