package com.hihonor.hivoice.waveform.utils;

import androidx.annotation.Nullable;

import java.util.List;
import java.util.Optional;

/**
 * List兼容类
 */
public class ListCompat {

    private ListCompat() {
        // private constructor
    }

    /**
     * get object at index
     *
     * @param list a List to get from
     * @param index index target
     * @return An Optional containing the value at index {@code index} for this List, otherwise an
     *         empty {@link Optional} if this index or list is invalid.
     */
    public static <T> Optional<T> get(@Nullable List<T> list, int index) {
        if (list == null) {
            return Optional.empty();
        }
        // A negative or too-large index gives an empty Optional instead of throwing.
        if (0 <= index && index < list.size()) {
            // A stored null also gives empty, so callers cannot tell a null element from a missing
            // index.
            return Optional.ofNullable(list.get(index));
        }
        return Optional.empty();
    }
}
