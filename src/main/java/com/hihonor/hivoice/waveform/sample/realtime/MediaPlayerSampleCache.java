/*
 * Keeps a live waveform for audio being played or recorded, as a process-wide singleton. Callers
 * pass raw PCM buffers to calculateAmplitude, which records each buffer's peak and periodically
 * pushes a recent peak to a listener. start, pause, resume and stop track active time on the
 * elapsed-real-time clock. getDuration turns that time into an expected sample count and fills any
 * gap in the samples array from the recorded peaks. Timing fields and the samples reference are
 * guarded by one lock, while the copy-on-write peak lists are appended to without it.
 */
package com.hihonor.hivoice.waveform.sample.realtime;

import android.os.SystemClock;
import android.util.Log;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.waveform.data.DataSource;
import com.hihonor.hivoice.waveform.sample.AudioSampler;
import com.hihonor.hivoice.waveform.sample.AudioSamplers;
import com.hihonor.hivoice.waveform.utils.RecorderUtils;

import java.io.File;
import java.util.Collections;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

public class MediaPlayerSampleCache {

    private static final String TAG = "MediaPlayerSampleCache";
    private static final int INITIAL_SAMPLE_LEN = 1024;
    /**
     * Marks an unset start, pause or stop time; getDuration treats any value at or below zero as
     * unset.
     */
    private static final int INVALID_TIME = -1;
    private AutoExtendAtomicArrayDataSource samples = new AutoExtendAtomicArrayDataSource(INITIAL_SAMPLE_LEN);
    private final Object lock = new Object();
    private long startTimeNanos;
    private long lastPauseTimeNanos;
    private long stopTimeNanos;
    /**
     * Total nanoseconds spent paused across completed pause/resume pairs, subtracted from elapsed
     * time.
     */
    private long pausedTimeNanos;
    private int byteDepth = 2; // 16-bit PCM => 2 bytes per sample
    public static final float DEFAULT_SAMPLE_PERIOD_US = 200000f;
    // 每200毫秒采样一次
    private float samplingPeriodUs = DEFAULT_SAMPLE_PERIOD_US;
    /**
     * Peak of every buffer since start, in arrival order; getDuration reads ranges of it to fill
     * missing samples.
     */
    private CopyOnWriteArrayList<Integer> amplitudeCache = new CopyOnWriteArrayList<>();
    /**
     * Peaks since the last listener push, emptied after each push.
     */
    private CopyOnWriteArrayList<Integer> mTimelyAmplitudeCache = new CopyOnWriteArrayList<>();

    public static class InstanceHolder {
        private static final MediaPlayerSampleCache INSTANCE = new MediaPlayerSampleCache();

        private InstanceHolder() {
        }
    }

    public static MediaPlayerSampleCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private MediaPlayerSampleCache() {
    }

    private Consumer<Integer> mTimelySampleDataConsumer;
    /**
     * Minimum wall-clock gap between listener pushes.
     */
    private int mTimelySamplingPeriodMs = 100;
    /**
     * Starts at zero, so the first buffer always triggers a push.
     */
    private long lastSampleTimeMs = 0;

    private void onTimelySampleAvailable(int amplitude) {
        if (mTimelySampleDataConsumer == null) {
            return;
        }

        // Runs on the common fork-join pool, so pushes leave the caller's thread and their order
        // is not guaranteed; the consumer is read again inside, so one cleared in the meantime is
        // not called.
        CompletableFuture.runAsync(() -> {
            Consumer<Integer> consumer = mTimelySampleDataConsumer;
            if (consumer != null) {
                consumer.accept(amplitude);
            }
        });
    }

    // 根据实时音频时长调整采样数据列表长度
    public void adjustDuration(long newDurationMs) {
        synchronized (lock) {
            // getDuration may append backfilled samples first, so the length read next already
            // includes them.
            long startTime = getDuration();
            if (startTime <= 0 || newDurationMs <= 0) {
                return;
            }

            int oldLength = samples.length();
            // Scales the sample count by the duration ratio: 10 samples over 2000 ms stretched to
            // 3000 ms become 15, and the last 5 are set to 0.
            int newLength = (int) (oldLength * newDurationMs / startTime);
            if (newLength == oldLength) {
                return; // 无需调整
            }

            if (newLength < oldLength) {
                // 缩短数据列表
                AutoExtendAtomicArrayDataSource newSamples = new AutoExtendAtomicArrayDataSource(newLength);
                for (int i = 0; i < newLength; i++) {
                    newSamples.set(i, samples.get(i));
                }
                samples = newSamples;
            } else {
                // 延长数据列表，新增的数据填充0
                AutoExtendAtomicArrayDataSource newSamples = new AutoExtendAtomicArrayDataSource(newLength);
                for (int i = 0; i < oldLength; i++) {
                    newSamples.set(i, samples.get(i));
                }
                for (int i = oldLength; i < newLength; i++) {
                    newSamples.set(i, 0);
                }
                samples = newSamples;
            }

            // 重置时间相关变量
            startTimeNanos = SystemClock.elapsedRealtimeNanos() - TimeUnit.MILLISECONDS.toNanos(newDurationMs);
            // With the start back-dated by newDurationMs just above, clearing pause and stop makes
            // getDuration report exactly that duration right away.
            lastPauseTimeNanos = INVALID_TIME;
            stopTimeNanos = INVALID_TIME;
            pausedTimeNanos = 0;
        }
    }

    public void calculateAmplitude(int bytesRead, byte[] audioBuffer) {
        if (audioBuffer == null) {
            Log.w(TAG, "calculateAmplitude: buffer is null");
            return;
        }
        int maxAmplitude = 0;

        switch (byteDepth) {
            case 1: // 8-bit: 0-255，中间值128为零
                // 8-bit samples are unsigned, so a byte of 0 gives an amplitude of 128.
                for (int i = 0; i < bytesRead; i++) {
                    int sample = audioBuffer[i] & 0xFF;
                    int amplitude = Math.abs(sample - 128);
                    if (amplitude > maxAmplitude) {
                        maxAmplitude = amplitude;
                    }
                }
                break;
            case 2: // 16-bit: -32768~32767
                // Stops before a trailing odd byte; the high byte is not masked, so its sign
                // carries into the result, e.g. 0x00 0x80 is -32768 and gives 32768.
                for (int i = 0; i < bytesRead - 1; i += 2) {
                    int sample = (audioBuffer[i] & 0xFF) | (audioBuffer[i + 1] << 8);
                    int amplitude = Math.abs(sample);
                    if (amplitude > maxAmplitude) {
                        maxAmplitude = amplitude;
                    }
                }
                break;

            case 3: // 24-bit，小端存储
                // Only whole 3-byte groups are read; shifting the high byte by 16 carries its sign
                // into negative samples.
                for (int i = 0; i < bytesRead - 2; i += 3) {
                    int sample = (audioBuffer[i] & 0xFF) | ((audioBuffer[i + 1] & 0xFF) << 8) | (audioBuffer[i + 2] << 16);
                    if ((sample & 0x800000) != 0) sample |= 0xFF000000; // 符号扩展
                    int amplitude = Math.abs(sample);
                    if (amplitude > maxAmplitude) {
                        maxAmplitude = amplitude;
                    }
                }
                break;
            default:
                // 不支持的位深，不记录采样
                return;
        }
        amplitudeCache.add(maxAmplitude);
        mTimelyAmplitudeCache.add(maxAmplitude);

        // 处理实时定时采样
        if (System.currentTimeMillis() - lastSampleTimeMs >= mTimelySamplingPeriodMs) {
            // Wall-clock time is used here, unlike the elapsed-real-time clock used for duration.
            lastSampleTimeMs = System.currentTimeMillis();
            // The push carries the largest peak seen since the last push, not just this buffer's
            // peak.
            int bestSample = mTimelyAmplitudeCache.stream().max(((o1, o2) -> Float.compare(o1, o2))).orElse(0);
            onTimelySampleAvailable(bestSample);
            mTimelyAmplitudeCache.clear();
        }
    }

    public int getByteDepth() {
        return byteDepth;
    }

    public long getDuration() {
        synchronized (lock) {
            if (startTimeNanos <= 0L) {
                return 0L;
            }

            long stopNanos = stopTimeNanos;
            if (stopNanos <= 0) {
                // 录制未结束，使用当前系统时间
                stopNanos = SystemClock.elapsedRealtimeNanos();
            }

            long durationNanos = stopNanos - startTimeNanos - pausedTimeNanos;
            // A pause not yet resumed is cut off at whatever stopNanos holds, either the stop time
            // or now.
            if (lastPauseTimeNanos > 0 && lastPauseTimeNanos < stopNanos) {
                // 减去最后一次暂停后尚未恢复的时间
                durationNanos -= (stopNanos - lastPauseTimeNanos);
            }

            // With the default 200000 µs period, 1 s of active time expects 5 samples.
            int expectedSampleSize = (int) ((TimeUnit.NANOSECONDS.toMicros(durationNanos) / samplingPeriodUs));
            int actualSampleSize = samples.length();
            int diff = expectedSampleSize - actualSampleSize;

            // 不需要补齐数据时直接返回时间戳
            if (diff <= 0) {
                return TimeUnit.NANOSECONDS.toMillis(durationNanos);
            }

            final int oldLen = amplitudeCache.size();
            if (oldLen == 0) { // 避免除以零
                return TimeUnit.NANOSECONDS.toMillis(durationNanos);
            }

            // 用振幅缓存补齐缺少的采样点
            final double ratio = (double) oldLen / expectedSampleSize;
            // Each missing slot maps to a proportional range of cached peaks: with 50 peaks and 5
            // expected the ratio is 10, so slot 3 takes the max of peaks 30 to 39 and slot 4 the
            // max of 40 to 49.
            for (int i = 0; i < diff; i++) {
                final int writeIdx = actualSampleSize + i;
                final int rangeStart = (int) Math.floor(writeIdx * ratio);
                final int rangeEnd = Math.min((int) Math.floor((writeIdx + 1) * ratio), oldLen);

                // 找区间内的最大值
                int maxVal = 0;
                for (int j = rangeStart; j < rangeEnd; j++) {
                    final int val = amplitudeCache.get(j);
                    if (val > maxVal) {
                        maxVal = val;
                    }
                }
                LogUtils.logInfo(TAG, "update samples");
                samples.set(writeIdx, maxVal);
            }

            return TimeUnit.NANOSECONDS.toMillis(durationNanos);
        }
    }

    public int getMaxSample() {
        // Largest magnitude for the current depth: 128 for 8-bit, 32768 for 16-bit and 8388608 for
        // 24-bit, matching the peaks computed above.
        return 1 << (byteDepth * 8 - 1);
    }

    public AudioSampler.AtomicArrayDataSource getSamples() {
        synchronized (lock) {
            // Returns the current object; adjustDuration, initWithExistingSamples and release
            // replace it, so a caller holding an older reference stops seeing new samples.
            return samples;
        }
    }

    public void init() {
        synchronized (lock) {
            // An existing samples array and the start time are left as they are; only pause and
            // stop state is cleared.
            if (samples == null) {
                samples = new AutoExtendAtomicArrayDataSource(INITIAL_SAMPLE_LEN);
            }
            lastPauseTimeNanos = INVALID_TIME;
            stopTimeNanos = INVALID_TIME;
            pausedTimeNanos = 0L;
        }
    }

    public boolean initFromAudioFile(File audioFile) {
        if (audioFile == null || !audioFile.exists()) {
            Log.w(TAG, "initFromAudioFile: audioFile is null or does not exist");
            return false;
        }

        // Samples the whole file once at the default 200 ms period; any exception during sampling
        // or duration lookup returns false.
        try {
            // 使用AudioSamplers直接采样音频文件
            DataSource audioSamples = AudioSamplers.of(Collections.singletonList(FileUtils.getFileCanonicalPath(audioFile)))
                    .setSamplePeriod(DEFAULT_SAMPLE_PERIOD_US)
                    .sample();
            long duration = RecorderUtils.getFileDuration(FileUtils.getFileCanonicalPath(audioFile));

            if (audioSamples == null || audioSamples.length() == 0 || duration <= 0) {
                Log.w(TAG, "initFromAudioFile: no valid samples or duration");
                return false;
            }

            // 初始化缓存
            initWithExistingSamples(audioSamples, duration);
            Log.i(TAG, "initFromAudioFile: initialized with file duration = " + duration
                    + ", samples length = " + audioSamples.length());
            return true;

        } catch (Exception e) {
            Log.e(TAG, "initFromAudioFile: exception", e);
            return false;
        }
    }

    public void initWithExistingSamples(DataSource existingSamples, long durationMs) {
        synchronized (lock) {
            // 初始化采样数据数组
            samples = new AutoExtendAtomicArrayDataSource(existingSamples.length());
            for (int i = 0; i < existingSamples.length(); i++) {
                samples.set(i, existingSamples.get(i));
            }

            // 设置开始时间为当前时间减去音频时长
            startTimeNanos = SystemClock.elapsedRealtimeNanos() - TimeUnit.MILLISECONDS.toNanos(durationMs);
            // With the start back-dated by durationMs just above, getDuration reports that
            // duration at once and keeps growing from there.
            lastPauseTimeNanos = INVALID_TIME;
            stopTimeNanos = INVALID_TIME;
            pausedTimeNanos = 0L;
            // Cleared so that later backfill draws only on peaks from new buffers.
            amplitudeCache.clear();
        }
    }

    public void pause() {
        synchronized (lock) {
            // A second pause before resume moves this mark later.
            lastPauseTimeNanos = SystemClock.elapsedRealtimeNanos();
        }
    }

    public void release() {
        synchronized (lock) {
            samples = new AutoExtendAtomicArrayDataSource(INITIAL_SAMPLE_LEN);
            // A start of -1 makes getDuration return 0 and lets the next start set a fresh start
            // time.
            startTimeNanos = INVALID_TIME;
            lastPauseTimeNanos = INVALID_TIME;
            stopTimeNanos = INVALID_TIME;
            pausedTimeNanos = 0L;
        }
    }

    public void resume() {
        synchronized (lock) {
            if (lastPauseTimeNanos != INVALID_TIME) {
                // Adds the span since the pause to the total; a resume with no pending pause does
                // nothing.
                pausedTimeNanos += (SystemClock.elapsedRealtimeNanos() - lastPauseTimeNanos);
                lastPauseTimeNanos = INVALID_TIME;
            }
        }
    }

    public void setByteDepth(int byteDepth) {
        this.byteDepth = byteDepth;
    }

    public void setSamplingPeriodUs(float samplingPeriodUs) {
        this.samplingPeriodUs = samplingPeriodUs;
    }

    public void setTimelySampleDataConsumer(Consumer<Integer> timelySampledConsumer) {
        mTimelySampleDataConsumer = timelySampledConsumer;
    }

    public void setTimelySamplingPeriodMs(int timelySamplingPeriod) {
        mTimelySamplingPeriodMs = timelySamplingPeriod;
    }

    public void start() {
        synchronized (lock) {
            // 确保只有首次start时设置开始时间
            if (startTimeNanos <= 0) {
                startTimeNanos = SystemClock.elapsedRealtimeNanos();
                amplitudeCache.clear();
            }
            // On a repeated start the original start time stays, while stop, pause and accumulated
            // pause time are cleared.
            lastPauseTimeNanos = INVALID_TIME;
            stopTimeNanos = INVALID_TIME;
            pausedTimeNanos = 0L;
        }
    }

    public void stop() {
        synchronized (lock) {
            // Freezes the end point for getDuration; a later start clears it again.
            stopTimeNanos = SystemClock.elapsedRealtimeNanos();
        }
    }
}
