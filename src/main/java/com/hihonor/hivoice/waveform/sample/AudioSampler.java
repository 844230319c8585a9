/*
 * Base for building a waveform: an array of per-period peak amplitudes that fills while sampling
 * runs and can report its quiet stretches. Callers set the format and period through the chained
 * setters and then call sample(), which marks the sampler active and hands off to the subclass's
 * doSample. stop() clears active, lets the subclass clean up and drops the array.
 * handleSampleBytes reduces one period of PCM bytes to its peak and writes it into
 * AtomicArrayDataSource, whose final write marks the data complete and runs mute-section detection
 * for a registered peeker.
 */
package com.hihonor.hivoice.waveform.sample;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.core.util.Consumer;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.data.DataSource;
import com.hihonor.hivoice.waveform.utils.BytesBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;

public abstract class AudioSampler {
    private static final String TAG = AudioSampler.class.getSimpleName();

    private static final int SAMPLE_RATE = 16000;
    public static final int BYTE_DEPTH = 2;
    private static final int MUTE_FACTOR = 3;
    private static final int MIN_MERGE_INTERNAL = 3;

    public int originSampleRate = SAMPLE_RATE;
    public int channelCount = Channel.MONO.channelCount;
    public int byteDepth = BYTE_DEPTH;
    public float samplePeriodUs;
    /**
     * sample() sets this and stop() clears it; AudioFileSampler's task checks it to know when to
     * quit.
     */
    public final AtomicBoolean active = new AtomicBoolean(false);
    public AtomicArrayDataSource samples;
    public String srcFile;
    public ProgressListener progressListener = ProgressListener.EMPTY;

    public static final int PCM_8 = 1;
    public static final int PCM_16 = 2;
    public static final int PCM_24 = 3;

    public abstract AtomicArrayDataSource doSample();

    /**
     * 处理提取的某个时间间隔采样字节 BytesBuffer{@link BytesBuffer#getBytes},子类可以根据需要去处理该数据。
     * 将提取结果存放在atomicArrayDataSource{@link AtomicArrayDataSource}对应的samplePeriod处
     * 子类可重写函数以实现特定功能
     * @param bytesBuffer 时间间隔采样字节
     * @param samplePeriod 下标
     * @param arrayDataSource 存放
     */
    public void handleSampleBytes(BytesBuffer bytesBuffer, int samplePeriod, AtomicArrayDataSource arrayDataSource) {
        // Every call writes its slot, with 0 for an empty period, because the write to the last
        // slot is what marks the array complete.
        if (arrayDataSource == null) {
            return;
        }
        if (bytesBuffer == null || bytesBuffer.getLength() == 0) {
            arrayDataSource.set(samplePeriod, 0);
            return;
        }

        int maxAmp = 0;
        int sampleLength = bytesBuffer.getLength();
        int start = bytesBuffer.getStart();
        byte[] bytes = bytesBuffer.getBytes();
        // The peak covers every channel in the window, because interleaved frames are walked one
        // sample (byteDepth bytes) at a time.
        switch (byteDepth) {
            case PCM_8:
                for (int i = 0; i < sampleLength; i++) {
                    // 8-bit samples are read as unsigned values from 0 to 255, with no
                    // recentering.
                    int value = bytes[i + start] & 0xFF;
                    maxAmp = maxAmp > value ? maxAmp : value;
                }
                break;
            case PCM_16:
                // i counts samples, but the window holds only sampleLength bytes, so the bounds
                // check stops at the first incomplete sample. Example: 6 bytes give samples at
                // offsets 0, 2 and 4, and the loop stops at i = 3.
                for (int i = 0; i < sampleLength; i++) {
                    int pos = start + 2 * i;
                    if (pos + 1 >= start + sampleLength || pos >= start + sampleLength) {
                        break;
                    }
                    // Little-endian signed 16-bit: the high byte keeps its sign and the low byte
                    // is masked. Bytes 0x00 and 0x80 give -32768, whose absolute value 32768 still
                    // fits in an int.
                    int value = Math.abs((bytes[pos + 1] << 8) | (bytes[pos] & 0xFF));
                    maxAmp = maxAmp > value ? maxAmp : value;
                }
                break;
            case PCM_24:
                for (int i = 0; i < sampleLength; i++) {
                    int pos = start + 3 * i;
                    if (pos + 1 >= start + sampleLength || pos >= start + sampleLength) {
                        break;
                    }
                    if (pos + 2 >= start + sampleLength) {
                        break;
                    }

                    // Little-endian signed 24-bit: the shift of the top byte carries the sign,
                    // giving values from -8388608 to 8388607.
                    int value = (bytes[pos + 2] << 16) | ((bytes[pos + 1] & 0xFF) << 8) | (bytes[pos] & 0xFF);
                    maxAmp = maxAmp > Math.abs(value) ? maxAmp : Math.abs(value);
                }
                break;
            // For depths above 3, maxAmp stays 0, so every slot reads as silent.
            default:
                // ignore
                break;
        }
        arrayDataSource.set(samplePeriod, Math.abs(maxAmp));
    }

    public void offer(byte[] bytes, int length) {
        LogUtils.logError(TAG, "not supported");
    }

    public void postSample() {
        this.progressListener.onCompletion();
    }

    public final DataSource sample(ProgressListener listener) {
        // setSamplePeriod must be called with a positive value first; otherwise nothing starts and
        // active stays false.
        if (samplePeriodUs <= 0) {
            LogUtils.logError(TAG, "sample period must be positive");
            return DataSource.EMPTY;
        }
        // Only one sampling run can happen at a time: a second call while active returns the
        // existing array. A null listener keeps the previous one.
        if (active.compareAndSet(false, true)) {
            if (listener != null) {
                this.progressListener = listener;
            }
            samples = doSample();
            return samples;
        }
        LogUtils.logWarn(TAG, "If you want to sample again, you should stop it first, just return samples last time");
        return samples;
    }

    public final void stop() {
        if (active.compareAndSet(true, false)) {
            // doStop runs before samples is replaced with EMPTY; a running AudioFileSampler task
            // still holds its own reference to the old array.
            this.doStop();
            this.samples = AtomicArrayDataSource.EMPTY;
        }
    }

    public void doStop() {
        // default
    }

    public final DataSource sample() {
        return sample(ProgressListener.EMPTY);
    }

    public AudioSampler setSrcFile(String srcFile) {
        this.srcFile = srcFile;
        return this;
    }

    public AudioSampler setOriginSampleRate(int originSampleRate) {
        if (originSampleRate > 0) {
            this.originSampleRate = originSampleRate;
        } else {
            this.originSampleRate = SAMPLE_RATE;
            LogUtils.logError(TAG, "sample rate should be positive");
        }
        return this;
    }

    public AudioSampler setChannelCount(Channel channelCount) {
        // A null channel falls back to stereo, not to the mono default.
        this.channelCount = channelCount == null ? Channel.STEREO.channelCount : channelCount.channelCount;
        return this;
    }

    public AudioSampler setByteDepth(int depth) {
        if (depth <= 0) {
            LogUtils.logError(TAG, "byte depth should be positive");
            this.byteDepth = BYTE_DEPTH;
        } else {
            this.byteDepth = depth;
        }
        return this;
    }

    public AudioSampler setSamplePeriod(float samplePeriod) {
        this.samplePeriodUs = samplePeriod;
        return this;
    }

    public long getDuration() {
        return 0;
    }

    public enum Channel {
        MONO(1),
        STEREO(2);

        private final int channelCount;

        Channel(int channelCount) {
            this.channelCount = channelCount;
        }

        public int getChannelCount() {
            return channelCount;
        }
    }

    public interface ProgressListener {
        ProgressListener EMPTY = () -> LogUtils.logError(TAG, "sample finished");

        void onCompletion();
    }

    /**
     * Stores one peak per period in an AtomicIntegerArray, so the sampling thread can write while
     * readers draw. Slots are expected to be written in ascending order, because a write to the
     * last index is taken to mean all data is ready.
     */
    public static class AtomicArrayDataSource implements DataSource {
        public static final AtomicArrayDataSource EMPTY = new AtomicArrayDataSource(0);
        private final Object peekerLock = new Object();
        private volatile boolean isAllDataReady = false;
        public volatile AtomicIntegerArray array;
        private Consumer<List<Pair<Integer, Integer>>> muteSectionsPeeker;
        private int maxAsMute;

        public AtomicArrayDataSource(int length) {
            if (length >= 0) {
                array = new AtomicIntegerArray(length);
            } else {
                throw new IllegalArgumentException("length should not positive!");
            }
        }

        @Override
        public int get(int index) {
            return array.get(index);
        }

        @Override
        public int length() {
            return array.length();
        }

        /**
         * The peeker receives the mute sections immediately if the data is already ready;
         * otherwise set() delivers them when the last slot is written. Because this shares
         * peekerLock with that final write, a registration that races it is either seen by set()
         * or finds isAllDataReady already true. Only the most recent peeker and threshold are
         * kept.
         */
        @Override
        public void peekMuteSections(int max, @NonNull Consumer<List<Pair<Integer, Integer>>> peeker) {
            synchronized (peekerLock) {
                this.muteSectionsPeeker = peeker;
                this.maxAsMute = max;
                if (isAllDataReady) {
                    this.maxAsMute = max;
                    peeker.accept(filterMuteSections());
                }
            }
        }

        public void set(int index, int value) {
            // Indices up to length-2 are written without the lock; the last index is written under
            // peekerLock below.
            if (index >= 0 && index < array.length() - 1) {
                array.set(index, value);
            }

            if (index == array.length() - 1) {
                synchronized (peekerLock) {
                    array.set(index, value);
                    isAllDataReady = true;
                    if (this.muteSectionsPeeker != null) {
                        // The callback runs on the writing thread while peekerLock is held; for
                        // AudioFileSampler that is the sample thread.
                        this.muteSectionsPeeker.accept(filterMuteSections());
                    } else {
                        isAllDataReady = true;
                    }
                }
            }
        }

        private List<Pair<Integer, Integer>> filterMuteSections() {
            return filterNoise(buildMuteSection(findShiftPoint(this.maxAsMute)));
        }

        /**
         * Records each index where the values cross between loud (>= max) and quiet (< max). flag
         * starts true, so a quiet first value records 0, and a quiet tail appends length; the list
         * therefore pairs up as [start, end) bounds of quiet runs. Example: with max 3, the values
         * 5,1,1,1,5,1 give 1,4,5,6.
         */
        private List<Integer> findShiftPoint(int max) {
            List<Integer> shiftPoints = new ArrayList<>(16);
            boolean flag = true; // start with true as a sentinel
            int length = array.length();
            for (int i = 0; i < length; i++) {
                boolean eqOfMaxBit = array.get(i) >= max;
                if (eqOfMaxBit != flag) {
                    shiftPoints.add(i);
                }
                flag = eqOfMaxBit;
            }
            if (!flag) {
                shiftPoints.add(length);
            }
            return shiftPoints;
        }

        private List<Pair<Integer, Integer>> buildMuteSection(List<Integer> shiftPoints) {
            List<Pair<Integer, Integer>> rawMuteSection = new ArrayList<>(16);
            int size = shiftPoints.size();
            // Each pair (i, i+1) bounds one quiet run, and runs shorter than MIN_MERGE_INTERNAL
            // slots are dropped. In the example above, (1,4) has length 3 and is kept, while (5,6)
            // has length 1 and is dropped.
            for (int i = 0; i < size - 1; i += 2) {
                int soundStart = shiftPoints.get(i);
                int soundEnd = shiftPoints.get(i + 1);
                if (soundEnd - soundStart >= MIN_MERGE_INTERNAL) {
                    rawMuteSection.add(new Pair<>(soundStart, soundEnd));
                }
            }
            return rawMuteSection;
        }

        /**
         * Joins neighbouring sections separated by at most MIN_MERGE_INTERNAL slots when the gap
         * counts as mute. Example: (1,4) and (6,10) have a gap of 2 covering slots 4 and 5; if
         * both are below the threshold, the result is the single section (1,10).
         */
        private List<Pair<Integer, Integer>> filterNoise(List<Pair<Integer, Integer>> rawMuteSection) {
            if (rawMuteSection.size() <= 1) {
                return rawMuteSection;
            }
            int size = rawMuteSection.size() - 1;
            // mergeArray[k] records whether section k may be joined with section k+1.
            boolean[] mergeArray = new boolean[size];
            int mergeSize = rawMuteSection.size();
            for (int i = 1; i < mergeSize; i++) {
                Pair<Integer, Integer> previous = rawMuteSection.get(i - 1);
                long diff = rawMuteSection.get(i).first - previous.second;
                if (diff <= MIN_MERGE_INTERNAL) {
                    boolean mute = true;
                    for (int j = 0; j < diff; j++) {
                        // the gap only counts as mute while all its values stay below maxAsMute * MUTE_FACTOR
                        if (array.get(previous.second + j) >= maxAsMute * MUTE_FACTOR) {
                            mute = false;
                            break;
                        }
                    }
                    mergeArray[i - 1] = mute;
                } else {
                    mergeArray[i - 1] = false;
                }
            }
            int index = 0;
            Pair<Integer, Integer> merged = rawMuteSection.get(index);
            List<Pair<Integer, Integer>> muteSections = new ArrayList<>(size);
            // merged grows across each joinable gap and is emitted at each gap that cannot be
            // joined; the last iteration emits the section still being built.
            for (int i = 0; i < size; i++) {
                if (mergeArray[i]) {
                    // merge with the next mute section
                    merged = new Pair<>(merged.first, rawMuteSection.get(i + 1).second);
                } else {
                    muteSections.add(merged);
                    merged = rawMuteSection.get(i + 1);
                }
                if (++index == size) {
                    muteSections.add(merged);
                }
            }
            return muteSections;
        }
    }
}
