package com.hihonor.soundrecorder.sample;

import android.os.AsyncTask;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.util.BytesBuffer;

import java.io.File;
import java.util.concurrent.TimeUnit;

/**
 * sampler for render recorded audio wave form
 */
public abstract class AudioFileSampler extends AudioSampler {

    private static final String TAG = AudioFileSampler.class.getSimpleName();

    protected int bytesPerPeriod;
    protected int bytePerSample;

    @Override
    protected AtomicArrayDataSource doSample() {
        if (srcFile == null) {
            HwLog.error(TAG, "invalid file to sample, nothing will do");
            return AtomicArrayDataSource.EMPTY;
        }
        File file = new File(srcFile);
        if (!file.isFile() || !file.exists()) {
            HwLog.error(TAG, "invalid file to sample, nothing will do");
            return AtomicArrayDataSource.EMPTY;
        }
        // Runs before bytePerSample and bytesPerPeriod are computed for this run, so
        // implementations must not rely on them here.
        preSample(samplePeriodUs);
        bytePerSample = channelCount * byteDepth;
        // Bytes in one sample period, truncated and then rounded down to whole frames. Example:
        // 44100 Hz, stereo, 2-byte depth, 100 µs gives 44100 * 4 * 100 / 1 000 000 = 17.64,
        // truncated to 17 and aligned to 16.
        int localBytesPerPeriod = (int) (originSampleRate * bytePerSample
                * samplePeriodUs / TimeUnit.SECONDS.toMicros(1));
        bytesPerPeriod = localBytesPerPeriod % bytePerSample != 0
                ? localBytesPerPeriod - localBytesPerPeriod % bytePerSample : localBytesPerPeriod;
        long duration = parseDurationUs(srcFile);
        if (duration < 0) {
            HwLog.error(TAG, "invalid duration!");
            return AtomicArrayDataSource.EMPTY;
        }
        // Float division rounded to the nearest point. Example: 10 000 000 µs at a 100 000 µs
        // period gives 100 points.
        int totalSampleNumbers = Math.round(duration / samplePeriodUs);
        samples = new AtomicArrayDataSource(totalSampleNumbers);
        // Called after the result array exists but before the background task starts.
        onPrepared();
        sampleAsync(samplePeriodUs);
        return samples;
    }

    /**
     * for pre-sample point, like:
     * repeat counter, bulk data read, etc.
     *
     * @param samplePeriodUs how often to sample a point
     */
    protected abstract void preSample(float samplePeriodUs);

    /**
     * parse audio file duration in micro second
     *
     * @param srcFile source file path to parse
     * @return audio duration in micro second
     */
    protected abstract long parseDurationUs(String srcFile);

    /**
     * sample bytes to pre-read raw PCM data
     *
     * @param samplePeriodUs how often to sample a point
     * @param count          which point to sample
     * @return sample a point in plot
     */
    protected abstract BytesBuffer sampleAt(float samplePeriodUs,
                                            int count);

    /**
     * do async sample task
     *
     * @param samplePeriodUs how often to sample a point
     */
    protected void sampleAsync(float samplePeriodUs) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(
                new AudioFileSampler.SampleTask(samplePeriodUs, samples));
    }

    /**
     * called when pre-sample and init done
     */
    protected void onPrepared() {
    }

    /**
     * background task which samples every point while active
     */
    private class SampleTask implements Runnable {

        /**
         * Keeps the array it was given, so stop() replacing the sampler's field does not redirect
         * these writes.
         */
        private final AtomicArrayDataSource samples;
        private final float samplePeriodUs;

        private int count;

        private SampleTask(float samplePeriodUs,
                           AtomicArrayDataSource samples) {
            this.samples = samples;
            this.samplePeriodUs = samplePeriodUs;
        }

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("Audio Sample Thread");
                HwLog.debug(TAG, "begin to sample");
                int totalSampleNumbers = samples.length();
                // Ends early once stop() clears the active flag; points not reached keep their
                // initial value.
                while (active.get() && count < totalSampleNumbers) {
                    BytesBuffer pcmBuffs = sampleAt(samplePeriodUs, count);
                    handleSampleBytes(pcmBuffs, count, samples);
                    count++;
                }
                HwLog.debug(TAG, "sample finished");
            } finally {
                // In finally so the completion callback fires on normal end, early stop, or
                // exception.
                postSample();
            }
        }
    }

}
