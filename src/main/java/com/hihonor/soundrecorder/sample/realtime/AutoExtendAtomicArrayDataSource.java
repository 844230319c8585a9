/*
 * Stores sampled integers in an atomic array that grows as writes run past its end, and reports as
 * length the count of set calls rather than the capacity. Growth happens under a private lock: the
 * array is doubled, old values are copied, and the new array is published before the value is
 * written.
 */
package com.hihonor.soundrecorder.sample.realtime;

import com.hihonor.soundrecorder.sample.AudioSampler;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

public class AutoExtendAtomicArrayDataSource extends AudioSampler.AtomicArrayDataSource {
    private final Object lock = new Object();
    private AtomicInteger currentLength = new AtomicInteger(0);

    public AutoExtendAtomicArrayDataSource(int len) {
        super(len);
    }

    @Override
    public void set(int index, int value) {
        // Checked again inside the lock so that when two writers race past the end, only one
        // replaces the array.
        if (array.length() <= index) {
            synchronized (lock) {
                int len = array.length();
                if (len <= index) {
                    AtomicIntegerArray newCache = new AtomicIntegerArray(len * 2);
                    for (int i = 0; i < len; i++) {
                        newCache.set(i, array.get(i));
                    }
                    array = newCache;
                }
            }
        }
        super.set(index, value);
        currentLength.getAndIncrement();
    }

    @Override
    public int length() {
        return currentLength.get();
    }
}
