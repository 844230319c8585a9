/*
 * Reads raw PCM bytes through a 1 MiB buffered stream and returns one chunk of bytesPerPeriod
 * bytes for each sampling index. sampleAsync first computes the byte distance between sampling
 * points. Each sampleAt then skips forward from the end of the previous read to the next
 * frame-aligned offset and reads one chunk into a reused buffer. The stream only moves forward, so
 * the offsets depend on idx increasing from call to call.
 */
package com.hihonor.soundrecorder.sample.raw;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.sample.AudioFileSampler;
import com.hihonor.soundrecorder.util.BytesBuffer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

/**
 * The class for parsing recording file of both .PCM and .WAV formats. While reading Raw data from the file,
 * the bytes between sampled sections are skipped instead of read, for fast calculation of the waveform values.
 */
public class RapidRawSampler extends AudioFileSampler {
    private static final String TAG = RapidRawSampler.class.getSimpleName();

    protected InputStream inputBuffer;
    private byte[] workBuffers = new byte[]{};
    private double bytesInterval;
    private int lastOffset;

    @Override
    protected void preSample(float samplePeriodUS) {
        try {
            inputBuffer = new BufferedInputStream(new FileInputStream(srcFile), 0x100000);
        } catch (FileNotFoundException e) {
            HwLog.error(TAG, "load file failed, stop!");
            stop();
        }
    }

    @Override
    protected void sampleAsync(float samplePeriodUS) {
        int SECONDS = 1;
        // Bytes per second times the period in seconds gives the distance between points; for
        // example, 2 bytes × 16000 Hz × 50000 µs / 1000000 = 1600 bytes.
        this.bytesInterval = bytePerSample * 1.0 * originSampleRate
                * samplePeriodUS / TimeUnit.SECONDS.toMicros(SECONDS);
        // The buffer is reused for every read and is sized by the inherited bytesPerPeriod.
        workBuffers = new byte[bytesPerPeriod];
        super.sampleAsync(samplePeriodUS);
    }

    @Override
    protected void postSample() {
        super.postSample();
        if (inputBuffer != null) {
            try {
                inputBuffer.close();
            } catch (IOException e) {
                HwLog.error(TAG, "close src file input stream failed ");
                stop();
            }
        }
        workBuffers = new byte[]{};
    }

    @Override
    protected long parseDurationUs(String srcFile) {
        int SECONDS = 1;
        // For example, 48000 Hz × 2 bytes × 2 channels gives 192000 bytes per second, so a
        // 1920000-byte file lasts 10000000 µs. Any header bytes are counted as audio too.
        long bytesPerSecond = originSampleRate * byteDepth * channelCount;
        return new File(srcFile).length() * TimeUnit.SECONDS.toMicros(SECONDS) / bytesPerSecond;
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUS, int idx) {
        if (inputBuffer == null) {
            stop();
            return BytesBuffer.EMPTY;
        }

        // The offset is rounded up to a multiple of bytePerSample so that reads start on a frame
        // boundary; for example, 1601 with a bytePerSample of 2 becomes 1602.
        int offset = (int) (bytesInterval * idx);
        int reminder = offset % bytePerSample;
        if (reminder != 0) {
            offset += bytePerSample - reminder;
        }

        try {
            // The previous read already moved the stream bytesPerPeriod bytes past lastOffset, so
            // that amount is subtracted from the distance to skip.
            long skipN = offset - lastOffset - bytesPerPeriod;
            long skipped = inputBuffer.skip(skipN);
            int diff = (int) (skipN - skipped);
            // skip may return fewer bytes than asked for, so one retry is made before the sample
            // is given up.
            if (diff > 0) {
                HwLog.warn(TAG, "Insufficient skipped number in buf, try again.");
                if (inputBuffer.skip(diff) < diff) {
                    HwLog.error(TAG, "skip failed");
                    return BytesBuffer.EMPTY;
                }
            }
            lastOffset = offset;
            // read can return fewer bytes than the buffer holds, and that count is passed on as
            // the slice length.
            int totalRead = inputBuffer.read(workBuffers);

            return BytesBuffer.of(workBuffers, 0, totalRead);
        } catch (IOException e) {
            stop();
            HwLog.error(TAG, "read sample bytes failed for " + e.getMessage());
        }

        return BytesBuffer.EMPTY;
    }
}
