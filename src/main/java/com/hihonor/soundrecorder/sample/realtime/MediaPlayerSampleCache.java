/*
 * Singleton that keeps a recording clock and fills amplitude samples lazily from a MediaRecorder.
 * init attaches the recorder; start, pause, resume and stop record elapsedRealtimeNanos stamps;
 * each getDuration call turns those stamps into active time and appends getMaxAmplitude readings
 * until the sample count matches that time divided by the period. All timing fields and sample
 * appends share one lock, and release clears the timing fields and swaps in an empty sample store.
 */
package com.hihonor.soundrecorder.sample.realtime;

import android.media.MediaRecorder;
import android.os.SystemClock;

import com.hihonor.soundrecorder.sample.AudioSampler;

import java.lang.ref.WeakReference;
import java.util.concurrent.TimeUnit;

public class MediaPlayerSampleCache {
    private AutoExtendAtomicArrayDataSource samples = new AutoExtendAtomicArrayDataSource(1024);
    private long start;
    private long lastPause;
    private long stop;
    private long paused;
    private WeakReference<MediaRecorder> ref = new WeakReference<>(null);
    /**
     * Sampling period in microseconds; the default 50,000 gives one sample per 50 ms.
     */
    private float period = 50_000f;

    private MediaPlayerSampleCache() {

    }

    public static MediaPlayerSampleCache getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Held weakly, so once the recorder is collected sampling stops while durations still compute;
     * -1 marks no pending pause and no stop.
     */
    public void init(MediaRecorder recorder) {
        synchronized (lock) {
            ref = new WeakReference<>(recorder);
            lastPause = -1;
            stop = -1;
        }
    }

    public void setSamplingPeriodUs(float period) {
        this.period = period;
    }

    public void start() {
        synchronized (lock) {
            start = SystemClock.elapsedRealtimeNanos();
        }
    }

    public void pause() {
        synchronized (lock) {
            lastPause = SystemClock.elapsedRealtimeNanos();
        }
    }

    public void resume() {
        synchronized (lock) {
            // Only a pending pause is folded into paused, so a resume without a pause changes
            // nothing.
            if (lastPause != -1) {
                paused += SystemClock.elapsedRealtimeNanos() - lastPause;
                lastPause = -1;
            }
        }
    }

    public void stop() {
        synchronized (lock) {
            stop = SystemClock.elapsedRealtimeNanos();
        }
    }

    public long getDuration() {
        long result;

        synchronized (lock) {
            if (start <= 0) {
                return 0;
            }
            long now;
            if (stop > 0) {
                now = stop;
            } else {
                now = SystemClock.elapsedRealtimeNanos();
            }
            long duration = (now - start - paused);
            // While paused, time since the pause is also dropped, freezing the duration: start 1
            // s, paused 2 s, lastPause 10 s and now 12 s give 12 - 1 - 2 - 2 = 7 s.
            if (lastPause > 0 && lastPause < now) {
                duration -= now - lastPause;
            }

            // try to calculate sampling points
            sampleIfNeed(duration);

            result = duration;
        }

        return TimeUnit.NANOSECONDS.toMillis(result);
    }

    private void sampleIfNeed(long duration) {
        MediaRecorder recorder = ref.get();
        if (recorder == null) {
            return;
        }
        int len = samples.length();

        // 计算期望长度
        double expect = TimeUnit.NANOSECONDS.toMicros(duration);
        // Expected sample count: 1 s of active time is 1,000,000 µs, and 1,000,000 / 50,000 rounds
        // to 20; with 15 stored, five readings are appended.
        long ex = Math.round(expect * 1.0 / period);

        // 需要补充的数据量
        long count = ex - len;

        for (int i = 0; i < count; i++) {
            int amplitude = 0;

            try {
                amplitude = recorder.getMaxAmplitude();
            } catch (RuntimeException ignore) {
                // 此时可能还没有区间数据，取最新数据作为当前最新一个区间数据
                if (len >= 1) {
                    amplitude = samples.get(len - 1);
                }
            }

            samples.set(len + i, amplitude);
        }
    }


    public AudioSampler.AtomicArrayDataSource getSamples() {
        return samples;
    }

    /**
     * Callers still holding the old store keep its data; a start of -1 makes getDuration return 0
     * until start is called again.
     */
    public void release() {
        synchronized (lock) {
            samples = new AutoExtendAtomicArrayDataSource(1024);
            start = -1;
            lastPause = -1;
            stop = -1;
            paused = 0;
        }
    }

    private static class InstanceHolder {
        private static final MediaPlayerSampleCache INSTANCE = new MediaPlayerSampleCache();
    }

    private final Object lock = new Object();
    
}
