/*
 * Wraps the atomic int array data source so that writes past the end grow the backing array
 * instead of failing. The length comes from a counter of set calls rather than from capacity.
 * Growth takes a lock only when an index exceeds the current capacity.
 */
package com.hihonor.hivoice.waveform.sample.realtime;

import com.hihonor.hivoice.waveform.sample.AudioSampler;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicIntegerArray;

/**
 * 具备自动扩容机制的数组封装类
 */
public class AutoExtendAtomicArrayDataSource extends AudioSampler.AtomicArrayDataSource {

    private static final int DOUBLED = 2;
    // 扩容需要使用锁，保证任意时刻最多只有一个线程能扩容
    private final Object lock = new Object();

    /**
     * 记录调用set写入的次数，作为当前有效长度
     */
    private AtomicInteger currentLength;

    public AutoExtendAtomicArrayDataSource(int defaultLength) {
        super(defaultLength);
        currentLength = new AtomicInteger(0);
    }

    /**
     * 获取当前整体有效长度，无需加锁，直接读取
     *
     * @return 当前有效长度
     */
    @Override
    public int length() {
        return currentLength.get();
    }

    /**
     * 为某个下标位置赋新的值，只有需要扩容时才加锁
     *
     * @param index 要赋值的下标
     * @param value 要赋予的值
     */
    @Override
    public void set(int index, int value) {
        // 快速判断下标是否越过容量上限，提升性能
        if (array.length() <= index) {
            synchronized (lock) {
                int oldLen = array.length();
                // Rechecked under the lock so a writer that waited does not grow an array another
                // writer already enlarged enough; if one doubling is too small the index decides,
                // so set(5000) at capacity 1024 gives 5001.
                if (oldLen <= index) {
                    // Capacity doubles once per growth, or grows enough to hold the index. Example: 1024 becomes 2048.
                    int newLen = Math.max(oldLen * DOUBLED, index + 1);
                    AtomicIntegerArray newArray = new AtomicIntegerArray(newLen);
                    for (int i = 0; i < oldLen; i++) {
                        newArray.set(i, array.get(i));
                    }
                    array = newArray;
                }
            }
        }
        super.set(index, value);
        // Counts every call, so the length equals the highest index plus one only when each index
        // is written once, in order.
        currentLength.getAndIncrement();
    }
}
