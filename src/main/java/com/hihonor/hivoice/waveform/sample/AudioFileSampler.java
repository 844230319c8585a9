/*
 * Base for samplers that read an audio file and reduce it to one peak amplitude per sample period.
 * doSample checks the file, lets the subclass prepare, works out how many bytes one period spans,
 * sizes the result array from the media duration and starts SampleTask on AsyncTask's thread pool.
 * It returns the array while the array is still being filled. The task gets each period's bytes
 * from sampleAt, stores their peak through handleSampleBytes, and then notifies the completion
 * listener and calls postSample.
 */
package com.hihonor.hivoice.waveform.sample;

import android.os.AsyncTask;
import android.util.Log;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.MediaUtils;
import com.hihonor.hivoice.waveform.utils.BytesBuffer;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class AudioFileSampler extends AudioSampler {
    private static final String TAG = AudioFileSampler.class.getSimpleName();

    private OnSampleCompleteListener sampleCompleteListener;
    /**
     * These two fields are set only after preSample returns, so subclasses can use them in
     * onPrepared and sampleAt but not in preSample.
     */
    public int bytesPerPeriod;
    public int bytePerSample;

    /**
     * 在{@link #doSample}中被调用，此时说明目标文件真实存在，如果需要做一下预处理可以在这里进行。<br/>
     * 在此方法被调用时，如下列字段可用：<br/>
     * <ul>
     * <li>String{@link #srcFile}：源文件路径</li>
     * <li>float{@link #samplePeriodUs}：采样间隔</li>
     * <li>int{@link #channelCount}：声道数量</li>
     * <li>int{@link #byteDepth}：采样样本字节深度</li>
     * <li>int{@link #originSampleRate}：采样频率</li>
     * </ul>
     * <strong>*因此调用<pre>setSamplePeriod(x)</pre>务必确保在调用{@link #preSample(float)}之前</strong>
     * @param samplePeriod 采样间隔时间
     */
    public abstract void preSample(float samplePeriod);

    /**
     * 根据起始下标指针，提取满足采样间隔的字节列表，子类实现定义如何提取。
     * @param samplePeriod 采样间隔时间
     * @param start 起始下标
     * @return 满足采样的时间间隔的PCM点阵
     */
    public abstract BytesBuffer sampleAt(float samplePeriod, int start);

    /**
     * 子类实现以对目标文件解析时长
     * @param srcFilePath 目标文件路径
     * @return 返回时长
     */
    public abstract long parseDurationUs(String srcFilePath);

    /**
     * 子类实现，在成功获取到时长信息后需要做的一些初始化工作。
     */
    public void onPrepared() {
        // default
    }

    /**
     * 触发异步采样，当前类是建立在{@link AsyncTask#THREAD_POOL_EXECUTOR}之上，你可能需要一个Handler来协调变更UI
     * 在{@link SampleTask#run()}中有{@link #postSample()} 可供重写以做一些销毁操作
     * @param samplePeriod 采样间隔时间
     */
    public void sampleAsync(float samplePeriod) {
        // The task keeps the array passed in here, so samples must already hold the new array;
        // doSample assigns it before calling this method.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new SampleTask(samplePeriod, this.samples));
    }

    /**
     * 设置采样结束的回调
     * @param sampleCompleteListener 采样结束的回调
     */
    public void setOnSampleCompleteListener(OnSampleCompleteListener sampleCompleteListener) {
        this.sampleCompleteListener = sampleCompleteListener;
    }

    @Override
    public AtomicArrayDataSource doSample() {
        // A null path, a path that is not a regular file, or a negative duration returns the
        // shared EMPTY array and starts no task. In that case active stays true, because sample()
        // set it before calling here.
        if (srcFile == null) {
            LogUtils.logError(TAG, "invalid file to sample, nothing will do");
            return AtomicArrayDataSource.EMPTY;
        }
        File srcFileOnDisk = new File(srcFile);
        if (!srcFileOnDisk.isFile() || !srcFileOnDisk.exists()) {
            LogUtils.logError(TAG, "invalid file to sample, nothing will do");
            return AtomicArrayDataSource.EMPTY;
        }

        preSample(samplePeriodUs);

        bytePerSample = channelCount * byteDepth;
        // Bytes per period equals bytes per frame × frames per second × the period in seconds,
        // then trimmed down to whole frames. Example: 3-byte mono at 44100 Hz with a 15000 µs
        // period gives 1984; since 1984 % 3 = 1, it is trimmed to 1983.
        bytesPerPeriod = (int) (bytePerSample * originSampleRate * samplePeriodUs / TimeUnit.SECONDS.toMicros(1));
        if ((bytesPerPeriod % bytePerSample) != 0) {
            bytesPerPeriod -= (bytesPerPeriod % bytePerSample);
        }

        parseDurationUs(srcFile);
        // The value from getMediaDuration is treated as milliseconds and scaled by 1000 to
        // microseconds, matching samplePeriodUs. A negative value stays negative and is rejected
        // below.
        final long duration = MediaUtils.getMediaDuration(srcFileOnDisk) * TimeUnit.MILLISECONDS.toMicros(1);
        if (duration < 0) {
            LogUtils.logError(TAG, "invalid duration!");
            return AtomicArrayDataSource.EMPTY;
        }

        Log.i(TAG, "preSample " + duration
                + " samplePeriodUs " + samplePeriodUs
                + " bytesPerPeriod " + bytesPerPeriod
                + " bytePerSample " + bytePerSample
                + " byteDepth " + byteDepth
                + " channelCount " + channelCount
                + " originSampleRate " + originSampleRate);

        // The array gets one slot per period, rounded to the nearest whole number. Example: a
        // 10,000,000 µs file at 50,000 µs per period gets 200 slots.
        this.samples = new AtomicArrayDataSource(Math.round(duration / samplePeriodUs));
        onPrepared();
        sampleAsync(samplePeriodUs);
        return this.samples;
    }

    /**
     * File samplers read their data from disk, so bytes pushed in from outside are rejected.
     */
    @Override
    public void offer(byte[] bytes, int length) {
        throw new UnsupportedOperationException();
    }

    public class SampleTask implements Runnable {
        private final AtomicArrayDataSource samples;
        private final float samplePeriodUs;
        private int count = 0;

        private SampleTask(float samplePeriodUs, AtomicArrayDataSource samples) {
            this.samples = samples;
            this.samplePeriodUs = samplePeriodUs;
        }

        @Override
        public void run() {
            try {
                Thread.currentThread().setName("Audio Sample Thread");
                final int length = samples.length();
                // Clearing active through stop() ends this loop early, and the listener below is
                // then still called with the partly filled array.
                while (active.get() && count < length) {
                    BytesBuffer bytesBuffer = sampleAt(samplePeriodUs, count);
                    handleSampleBytes(bytesBuffer, count, samples);
                    count++;
                }
                // The listener is read into a local once, so the null check and the call see the
                // same reference.
                OnSampleCompleteListener listener = sampleCompleteListener;
                if (listener != null) {
                    listener.onSampleComplete(samples);
                }
            } finally {
                // postSample runs even if sampleAt or the listener throws, so the progress
                // listener hears completion on every exit.
                postSample();
            }
        }
    }

    public interface OnSampleCompleteListener {
        void onSampleComplete(AtomicArrayDataSource sourceData);
    }
}
