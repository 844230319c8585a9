/*
 * Null-tolerant collection helpers: each one treats a null map, collection or list as empty
 * instead of throwing.
 */
package com.hihonor.hivoice.utils;

import androidx.annotation.Nullable;

import java.util.Collection;
import java.util.List;
import java.util.Map;

public class CollectionUtils {

    @Nullable
    public static <K, V> V safeGet(@Nullable Map<K, V> map, K key) {
        if (map == null) {
            return null;
        }
        // A null result can mean a missing map, a missing key or a key mapped to null, and callers
        // cannot tell these apart.
        return map.get(key);
    }

    /**
     * 判断集合是否为null或者是空
     */
    public static boolean isNullOrEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * 判断集合是否非空
     */
    public static boolean isNotEmpty(Collection<?> collection) {
        return !isNullOrEmpty(collection);
    }

    /**
     * collection size
     */
    public static int sizeOf(Collection<?> collection) {
        if (isNullOrEmpty(collection)) {
            return 0;
        }
        return collection.size();
    }

    public static <T> int totalSize(List<List<T>> lists) {
        if (isNullOrEmpty(lists)) {
            return 0;
        }
        int total = 0;
        for (List<T> list : lists) {
            // Null inner lists count as zero. Example: [[a, b], null, [c]] gives 3.
            total += sizeOf(list);
        }
        return total;
    }
}
