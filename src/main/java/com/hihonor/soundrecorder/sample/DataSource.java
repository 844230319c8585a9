package com.hihonor.soundrecorder.sample;

import android.util.Pair;

import java.util.List;
import java.util.function.Consumer;

/**
 * raw data interface for sample PCM data. get a point by index.
 * <p>
 * usage:
 * <pre>
 *  DataSource dataSource;
 *  dataSource.get(23);
 * </pre>
 */
public interface DataSource {

    /**
     * Uses every default: length 0, get returns -1, and the peeker is never called.
     */
    DataSource EMPTY = new DataSource() {
    };

    /**
     * Reads point by point, so on a source still being filled the copy mixes sampled and unsampled
     * values.
     */
    default int[] toArray() {
        final int length = length();
        int[] data = new int[length];
        for (int i = 0; i < length; i++) {
            data[i] = get(i);
        }
        return data;
    }

    /**
     * access a PCM sample point
     *
     * @param index which point to acquire
     * @return a PCM sample point value
     */
    default int get(int index) {
        return -1;
    }

    /**
     * the size data source contains in
     *
     * @return data size of the data source
     */
    default int length() {
        return 0;
    }

    /**
     * peek all mute sections which below a max pcm data(as mute),
     * return with a list of mute start and end. when peek a section,
     * should be operate with {@link AudioSampler.AtomicArrayDataSource#array} together,
     * create a custom view of raw sample data
     *
     * @param maxPcmAsMute the max pcm data(inclusive) can be regarded as mute
     * @param peeker       an future receiver for mute sections. should not be null
     */
    default void peekMuteSections(int maxPcmAsMute,
                                  Consumer<List<Pair<Integer, Integer>>> peeker) {
        // no-op
    }
}
