/*
 * Holds a ConcurrentHashMap for concurrent use together with a capacity value that is fixed at
 * construction; both are public final fields.
 */
package com.hihonor.hivoice.offlineasr.utils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 带容量限制的ConcurrentHashMap
 *
 */
public class LimitedCapacityMap<K, V> {
    public final int capacity;
    public final ConcurrentHashMap<K, V> map = new ConcurrentHashMap<>();

    /**
     * 构造带容量限制的Map
     *
     * @param capacity 最大容量
     */
    public LimitedCapacityMap(int capacity) {
        // The value is stored as given, with no check, so zero or negative numbers are kept
        // unchanged.
        this.capacity = capacity;
    }
}
