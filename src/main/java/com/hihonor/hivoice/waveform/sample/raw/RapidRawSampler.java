/*
 * Samples headerless PCM by reading forward through one buffered stream rather than seeking.
 * preSample opens the stream. sampleAsync derives the byte spacing between sample points and sizes
 * the reused read buffer. Each sampleAt skips from where the last read ended and reads one period,
 * and postSample closes the stream. Because the stream only moves forward, the indexes passed to
 * sampleAt must rise from call to call.
 */
package com.hihonor.hivoice.waveform.sample.raw;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.sample.AudioFileSampler;
import com.hihonor.hivoice.waveform.utils.BytesBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class RapidRawSampler extends AudioFileSampler {

    private static final String TAG = RapidRawSampler.class.getSimpleName();

    // 缓冲区大小，1024 * 1024 为1M
    private static final int READ_BUFFER_SIZE = 1024 * 1024;

    private static final int LEFT_SHIFT = 20;

    private byte[] workBuffers = new byte[0];

    public InputStream inputBuffer;

    /**
     * Byte offset where the previous read began; adding bytesPerPeriod gives the stream's current
     * position.
     */
    private int lastOffset;

    private double bytesInterval;

    @Override
    public long parseDurationUs(String srcFilePath) {
        // One second is rate × depth × channels bytes: at 44100 Hz, 2 bytes and 2 channels that is
        // 176400, so a 1764000-byte file gives 10000000 µs.
        File source = new File(srcFilePath);
        long fileSize = source.length();
        long sampleSize = originSampleRate * byteDepth * channelCount;
        return fileSize * TimeUnit.SECONDS.toMicros(1) / sampleSize;
    }

    @Override
    public void postSample() {
        super.postSample();
        if (Objects.nonNull(inputBuffer)) {
            try {
                inputBuffer.close();
            } catch (IOException e) {
                LogUtils.logError(TAG, "close src file input stream failed ");
                stop();
            }
        }
        workBuffers = new byte[0];
    }

    @Override
    public void preSample(float samplePeriod) {
        try {
            inputBuffer = new BufferedInputStream(new FileInputStream(srcFile), READ_BUFFER_SIZE);
        } catch (FileNotFoundException e) {
            LogUtils.logError(TAG, "load file failed, stop!");
            stop();
        }
    }

    @Override
    public void sampleAsync(float samplePeriod) {
        // Example: 2 bytes per sample at 16000 Hz with a 200000 µs period gives 6400 bytes between
        // sample points; sampleAt reads both this value and workBuffers.
        bytesInterval = 1.0 * bytePerSample * originSampleRate * samplePeriod / TimeUnit.SECONDS.toMicros(1);
        workBuffers = new byte[bytesPerPeriod];
        super.sampleAsync(samplePeriod);
    }

    @Override
    public BytesBuffer sampleAt(float samplePeriod, int offsetInIncreaseOrder) {
        if (Objects.isNull(inputBuffer)) {
            stop();
            return BytesBuffer.EMPTY;
        }
        int offset = (int) (bytesInterval * offsetInIncreaseOrder);
        // Rounds up to a whole sample so a read never starts mid-sample: 6401 with 2-byte samples
        // becomes 6402.
        if (offset % bytePerSample != 0) {
            offset += bytePerSample - offset % bytePerSample;
        }
        try {
            long needSkip = offset - lastOffset - bytesPerPeriod;
            int diff = (int) (needSkip - inputBuffer.skip(needSkip));
            // skip may move fewer bytes than asked; one retry is made, and a second shortfall
            // returns an empty buffer.
            if (diff > 0) {
                LogUtils.logWarn(TAG, "Insufficient skipped number in buf, try again.");
                long skipped = inputBuffer.skip(diff);
                if (skipped < diff) {
                    LogUtils.logError(TAG, "skip failed");
                    return BytesBuffer.EMPTY;
                }
            }
            lastOffset = offset;
            int sampledBytes = inputBuffer.read(workBuffers);
            return BytesBuffer.of(workBuffers, 0, sampledBytes);
        } catch (IOException e) {
            stop();
            LogUtils.logError(TAG, "read sample bytes failed for " + e.getMessage());
        }
        return BytesBuffer.EMPTY;
    }
}
