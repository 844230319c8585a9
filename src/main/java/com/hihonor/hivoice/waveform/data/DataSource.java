package com.hihonor.hivoice.waveform.data;

import android.util.Pair;

import androidx.core.util.Consumer;

import java.util.List;

/**
 * A source of waveform data.
 */
@SuppressWarnings("PMD.UncommentedEmptyMethodBody")
public interface DataSource {
    /**
     * Gives invalid data in {@link #get(int)} when no such value.
     */
    int INVALID_DATA = -1;

    /**
     * Empty data source
     */
    DataSource EMPTY = new DataSource() {
    };

    /**
     * length provide length of the data.
     *
     * @return the length of the data.
     */
    default int length() {
        return 0;
    }

    /**
     * Provide a value of the required position.
     *
     * @param position position of the data.
     * @return value of the data.
     */
    default int get(int position) {
        // By default every position reports INVALID_DATA.
        return INVALID_DATA;
    }

    /**
     * Provides the mute sections to the consumer.
     *
     * @param field    to be provided.
     * @param consumer Consumer to consume the mute sections.
     */
    default void peekMuteSections(int field, Consumer<List<Pair<Integer, Integer>>> consumer) {
    }

    /**
     * Get data array
     *
     * @return data array
     */
    default int[] toArray() {
        // Builds a fresh array on each call from get(0) to get(length() - 1). EMPTY yields a
        // zero-length array. Positions without a value keep INVALID_DATA (-1) in the result.
        final int length = length();
        int[] data = new int[length];
        for (int i = 0; i < length; i++) {
            data[i] = get(i);
        }
        return data;
    }
}
