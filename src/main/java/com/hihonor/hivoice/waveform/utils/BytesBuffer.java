/*
 * Wraps a byte array together with a start index and a length, without copying the array. The
 * factory methods return the shared EMPTY instance for null or out-of-range input. getBytes
 * returns a clone of the whole backing array, not only the slice.
 */
package com.hihonor.hivoice.waveform.utils;

import com.hihonor.hivoice.log.LogUtils;

/**
 * byte array的包装类
 *
 */
public class BytesBuffer {
    private static final String TAG = BytesBuffer.class.getSimpleName();

    /**
     * Shared empty instance, with start -1 and length 0.
     */
    public static final BytesBuffer EMPTY = new BytesBuffer(new byte[0], -1, 0);

    private final byte[] mBytes;

    private int mStart;

    private int mLength;

    /**
     * 创建{@link BytesBuffer}实例
     *
     * @param bytes 需要传进来的字节数组
     *
     * @return 返回{@link BytesBuffer}对象
     */
    public static BytesBuffer of(byte[] bytes) {
        if (bytes == null) {
            return EMPTY;
        }

        return new BytesBuffer(bytes, 0, bytes.length);
    }

    /**
     * 创建Bytesbuffer实例
     *
     * @param bytes 字节数组
     * @param start 开始下标
     * @param len   长度
     *
     * @return 返回Bytesbuffer实例
     */
    public static BytesBuffer of(byte[] bytes, int start, int len) {
        // For example, with a 10-byte array, start 4 and len 6 are accepted, but len 7 returns
        // EMPTY because 4 + 7 exceeds 10.
        if (bytes == null || start >= bytes.length || len > bytes.length || start + len > bytes.length) {
            LogUtils.logWarn(TAG, "Invalid args(bytes.length, start, len");
            return EMPTY;
        }

        return new BytesBuffer(bytes, start, len);
    }

    private BytesBuffer(byte[] bytes, int start, int len) {
        mBytes = bytes;
        mStart = start;
        mLength = len;
    }

    /**
     * 获取存储的字节数值
     *
     * @return 返回存储的字节数组
     */
    public byte[] getBytes() {
        // Clones the entire backing array, so callers must apply getStart and getLength themselves
        // to read the slice.
        return mBytes.clone();
    }

    public int getLength() {
        return mLength;
    }

    public int getStart() {
        return mStart;
    }
}
