package com.android.soundrecorder.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * The app's names for the HiVoice collection helpers: isEmpty is isNullOrEmpty and getSize is
 * sizeOf.
 */
public class CollectionUtils extends com.hihonor.hivoice.utils.CollectionUtils {
    public static boolean isEmpty(Collection<?> collection) {
        return isNullOrEmpty(collection);
    }

    public static int getSize(Collection<?> collection) {
        return sizeOf(collection);
    }

    /**
     * Keeps the first of equal elements, in their order. A null array is returned as it is.
     */
    public static <T> T[] removeDuplicates(T[] array) {
        if (array == null) {
            return null;
        }
        return new LinkedHashSet<>(Arrays.asList(array)).toArray(Arrays.copyOf(array, 0));
    }
}
