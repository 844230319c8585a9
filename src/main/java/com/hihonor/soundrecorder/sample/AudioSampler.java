package com.hihonor.soundrecorder.sample;

import android.util.Pair;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.util.BytesBuffer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicIntegerArray;
import java.util.function.Consumer;

/**
 * interface for sample raw PCM point.
 * <p>
 * usage:
 * <pre>
 * DataSource samples = AudioSamplers.of(AudioType.RAW)
 *      .setSamplePeriod(100F)
 *      .setOriginSampleRate(16000)
 *      .setChannelCount(MONO)
 *      .setSrcFile(rawFilePath)
 *      .sample();
 * </pre>
 * </p>
 */
public abstract class AudioSampler {

    private static final String TAG = AudioSampler.class.getSimpleName();

    /**
     * record sample rate
     */
    protected int originSampleRate = 16000;
    /**
     * audio channel count
     */
    protected int channelCount = 1;
    /**
     * audio byte depth, normally is 2, 2 byte for 1 sample point
     */
    protected int byteDepth = 2;
    /**
     * which file to sample, recoded file
     */
    protected String srcFile;
    /**
     * how often to sample a point
     */
    protected float samplePeriodUs;

    /**
     * True from a successful sample() call until stop(). It prevents two samplings from running at
     * once on one instance.
     */
    protected final AtomicBoolean active = new AtomicBoolean(false);
    protected ProgressListener progressListener = ProgressListener.EMPTY;
    protected AtomicArrayDataSource samples;

    public AudioSampler setByteDepth(int byteDepth) {
        // A non-positive depth resets to 2, not to the previous value.
        if (byteDepth <= 0) {
            HwLog.error(TAG, "byte depth should be positive");
            this.byteDepth = 2; // for 16 bit depth PCM
            return this;
        }
        this.byteDepth = byteDepth;
        return this;
    }

    public AudioSampler setOriginSampleRate(int originSampleRate) {
        // A non-positive rate resets to 16000, not to the previous value.
        if (originSampleRate <= 0) {
            HwLog.error(TAG, "sample rate should be positive");
            this.originSampleRate = 16000;
            return this;
        }
        this.originSampleRate = originSampleRate;
        return this;
    }

    public AudioSampler setChannelCount(Channel channel) {
        if (null == channel) {
            // Null is treated as stereo.
            channel = Channel.STEREO;
        }
        this.channelCount = channel.getChannelCount();
        return this;
    }

    public AudioSampler setSrcFile(String srcFile) {
        this.srcFile = srcFile;
        return this;
    }

    public AudioSampler setSamplePeriod(float samplePeriodUs) {
        this.samplePeriodUs = samplePeriodUs;
        return this;
    }

    /**
     * try to do sample action, this method will not throw exception but notify by callback instead,
     * there are two scenarios:
     * <p>
     * success -> onCompletion();
     * <p>
     * fail -> onCompletion().
     *
     * @param listener sample progress callback
     * @return whatever result to sample
     */
    public final DataSource sample(ProgressListener listener) {
        // Checked before the active flag is set, so a bad period leaves the sampler startable.
        if (samplePeriodUs <= 0) {
            HwLog.error(TAG, "sample period must be positive");
            return DataSource.EMPTY;
        }
        // Only the first caller after stop() runs doSample; later calls get the earlier result.
        // The flag stays set even when doSample returns EMPTY, so a retry needs stop() first.
        if (active.compareAndSet(false, true)) {
            if (listener != null) {
                progressListener = listener;
            }
            samples = doSample();
            return samples;
        } else {
            HwLog.warn(TAG, "If you want to sample again, "
                    + "you should stop it first, just return samples last time");
            return samples;
        }
    }

    /**
     * get audio duration
     *
     * @return audio duration
     */
    public long getDuration() {
        return 0L;
    }

    /**
     * sample with default progress callback, which used for debug only,
     * see {@link AudioSampler#sample(ProgressListener)} for details.
     *
     * @return whatever result to sample
     */
    public final DataSource sample() {
        return sample(ProgressListener.EMPTY);
    }

    /**
     * any sample operation should not throw exception, nor return null result.
     *
     * @return a DataSource who implements read all PCM result to a int array, never null,
     * if sth went wrong, you should return a empty result, see {@link DataSource#EMPTY}
     */
    protected abstract AtomicArrayDataSource doSample();

    /**
     * stop sampling process, release all resources
     */
    public final void stop() {
        // Acts only if sampling was started, so repeated calls do nothing. A running sample task
        // sees the cleared flag and ends.
        if (active.compareAndSet(true, false)) {
            doStop();
            samples = AtomicArrayDataSource.EMPTY;
        }
    }

    /**
     * default & overrides-able stop method
     */
    protected void doStop() {
        // no-op
    }

    /**
     * Stores the peak sample value of one buffer at position count. A null or empty buffer, or an
     * unsupported byte depth, stores 0.
     */
    protected void handleSampleBytes(BytesBuffer pcmData, int count,
                                     AtomicArrayDataSource sampleDataSource) {
        if (sampleDataSource == null) {
            return;
        }
        if (pcmData == null || pcmData.getLength() == 0) {
            sampleDataSource.set(count, 0);
            return;
        }
        // Starts at 0; signed samples count by their magnitude, so the stored value is never negative.
        int result = 0;
        int length = pcmData.getLength();
        int start = pcmData.getStart();
        byte[] bytes = pcmData.getBytes();
        switch (byteDepth) {
            // 8-bit samples are read as unsigned, 0 to 255.
            case 1:
                for (int i = 0; i < length; i++) {
                    short buf = (short) ((bytes[i + start] & 0xff));
                    if (result < buf) {
                        result = buf;
                    }
                }
                break;
            case 2:
                for (int i = 0; i < length; i++) {
                    // Stops once a pair would run past the buffer's window. Example: a length of 6
                    // reads the pairs at offsets 0, 2 and 4.
                    if (i * 2 + start + 1 >= length + start || i * 2 + start >= length + start) {
                        break;
                    }
                    // Little-endian: the high byte is signed and the low byte is masked. Example:
                    // bytes 0x34, 0x12 give 0x1234 = 4660.
                    int buff = Math.abs((short) ((bytes[i * 2 + start + 1] << 8) |
                            (bytes[i * 2 + start] & 0xff)));
                    if (result < buff) {
                        result = buff;
                    }
                }
                break;
            case 3:
                for (int i = 0; i < length; i++) {
                    // Three bytes per sample; stops once any of the three would fall past the
                    // buffer's window.
                    if (i * 3 + start + 1 >= length + start
                            || i * 3 + start >= length + start
                            || i * 3 + start + 2 >= length + start) {
                        break;
                    }
                    // the lowest byte is dropped, the upper two bytes form the sample value
                    int buf = Math.abs((short) ((bytes[i * 3 + start + 2] << 8) |
                            (bytes[i * 3 + start + 1] & 0xff)));
                    if (result < buf) {
                        result = buf;
                    }
                }
                break;
            default:
                // no-op
        }
        sampleDataSource.set(count, Math.abs(result));
    }

    /**
     * callback when sample finished, success or fail
     */
    protected void postSample() {
        progressListener.onCompletion();
    }

    /**
     * either MONO or STEREO. MONO:1, STEREO:2
     */
    public enum Channel {
        MONO(1),
        STEREO(2);

        private final int channelCount;

        Channel(int count) {
            channelCount = count;
        }

        public int getChannelCount() {
            return channelCount;
        }
    }

    /**
     * a callback when samples acquired finished
     */
    public interface ProgressListener {

        /**
         * The default listener only logs on completion.
         */
        ProgressListener EMPTY = () -> HwLog.error(TAG, "sample finished");

        /**
         * is triggered when sample action complete
         */
        void onCompletion();

    }

    /**
     * Fixed-length array of sampled points. The sampling thread writes it while views read it.
     */
    public static class AtomicArrayDataSource implements DataSource {
        /**
         * Shared zero-length instance; set() never stores into it.
         */
        public static final AtomicArrayDataSource EMPTY = new AtomicArrayDataSource(0);

        private final Object peekerLock = new Object();

        private volatile boolean isAllDataReady = false;
        private Consumer<List<Pair<Integer, Integer>>> muteSectionsPeeker;
        private int maxAsMute;

        protected volatile AtomicIntegerArray array;

        public AtomicArrayDataSource(int length) {
            // Zero is allowed; only a negative length throws.
            if (length < 0) {
                throw new IllegalArgumentException("length should not positive!");
            }
            array = new AtomicIntegerArray(length);
        }

        @Override
        public int get(int index) {
            return array.get(index);
        }

        @Override
        public int length() {
            return array.length();
        }

        public void set(int index, int newVal) {
            if (index >= 0 && index < array.length() - 1) {
                array.set(index, newVal);
            }
            // Writing the last index marks the data complete. Under the lock this call marks the
            // data ready, so a later peekMuteSections delivers them, and hands mute sections to a
            // peeker that is already registered. The lock keeps the two paths from missing each
            // other.
            if (index == array.length() - 1) {
                synchronized (peekerLock) {
                    array.set(index, newVal);
                    isAllDataReady = true;
                    if (muteSectionsPeeker != null) {
                        muteSectionsPeeker.accept(filterMuteSections());
                    } else {
                        isAllDataReady = true;
                    }
                }
            }
        }

        @Override
        public void peekMuteSections(final int maxAsMute,
                                     @NonNull Consumer<List<Pair<Integer, Integer>>> peeker) {
            // A peeker registered after completion is served at once. One registered earlier is
            // served when the last point is written.
            synchronized (peekerLock) {
                this.muteSectionsPeeker = peeker;
                this.maxAsMute = maxAsMute;
                if (isAllDataReady) {
                    peeker.accept(filterMuteSections());
                }
            }
        }

        private List<Pair<Integer, Integer>> filterMuteSections() {
            // step 1: find mute pointers for each section
            List<Integer> shiftPoint = findShiftPoint(maxAsMute);
            // step 2: collect mute sections by shiftPoint, do some de-noise, and return
            return filterNoise(buildMuteSection(shiftPoint));
        }

        @NonNull
        private List<Integer> findShiftPoint(int maxAsMute) {
            // search for mute section
            boolean mute = true;
            // "mute" holds the previous point's sound flag. Starting it at true makes a quiet
            // first point open a section at index 0. Shift points alternate between quiet start
            // and quiet end.
            List<Integer> shiftPoint = new ArrayList<>(16);
            final int length = array.length();
            for (int i = 0; i < length; i++) {
                boolean sound = array.get(i) >= maxAsMute;
                if (sound != mute) {
                    shiftPoint.add(i);
                }
                mute = sound;
            }
            // Closes a trailing quiet run at length. Example: maxAsMute 10 and values 20, 5, 5, 5,
            // 30, 2 give shift points 1, 4, 5, 6.
            if (!mute) {
                shiftPoint.add(length);
            }
            return shiftPoint;
        }

        @NonNull
        private List<Pair<Integer, Integer>> buildMuteSection(List<Integer> shiftPoint) {
            // don't process the last, cause of that there is an fake sentinel
            List<Pair<Integer, Integer>> muteSections = new ArrayList<>(16);
            // Consecutive shift points are paired, and runs shorter than 3 points are dropped.
            // From 1, 4, 5, 6, the pair (1, 4) is kept and (5, 6) is dropped.
            final int shiftCount = shiftPoint.size();
            // step one: build mute section
            for (int i = 0; i < shiftCount - 1; i += 2) {
                int start = shiftPoint.get(i);
                int end = shiftPoint.get(i + 1);
                if (end - start >= 3) {
                    muteSections.add(new Pair<>(start, end));
                }
            }
            return muteSections;
        }

        @NonNull
        private List<Pair<Integer, Integer>> filterNoise(List<Pair<Integer,
                Integer>> muteSections) {
            // step two : filter with some de-noise
            final int size = muteSections.size();
            // Zero or one section needs no merging.
            if (size <= 1) {
                return muteSections;
            }
            // bulk check all sections from left to right, find weather
            // left merge operation should occur for each mute section
            boolean[] needMerge = new boolean[size - 1];
            for (int i = 1; i < size; i++) {
                Pair<Integer, Integer> prevSection = muteSections.get(i - 1);
                Pair<Integer, Integer> currSection = muteSections.get(i);
                long confuseSegmentDuration = currSection.first - prevSection.second;
                // A gap of at most 3 points is merged only when every gap point stays below 3 *
                // maxAsMute. Example: maxAsMute 10, sections (1, 4) and (6, 10), gap values 12 and
                // 25 become (1, 10).
                if (confuseSegmentDuration <= 3) {
                    boolean isRealMute = true;
                    // iterate from section first to second
                    for (int start = 0; start < confuseSegmentDuration; start++) {
                        boolean aboveThreshold =
                                array.get(prevSection.second + start) >= 3 * maxAsMute;
                        if (aboveThreshold) {
                            isRealMute = false;
                            break;
                        }
                    }
                    needMerge[i - 1] = isRealMute;
                } else {
                    needMerge[i - 1] = false;
                }
            }
            // real filter noise section
            Pair<Integer, Integer> prevSection = muteSections.get(0);
            List<Pair<Integer, Integer>> result = new ArrayList<>(size - 1);
            // prevSection carries each widened pair forward, so several short gaps in a row
            // collapse into one section.
            for (int i = 0; i < size - 1; i++) {
                Pair<Integer, Integer> currentSection;
                if (needMerge[i]) {
                    currentSection = new Pair<>(prevSection.first, muteSections.get(i + 1).second);
                } else {
                    result.add(prevSection);
                    currentSection = muteSections.get(i + 1);
                }
                prevSection = currentSection;
                // append last section when meet end point
                if (i + 1 == size - 1) {
                    result.add(currentSection);
                }
            }
            return result;
        }
    }
}
