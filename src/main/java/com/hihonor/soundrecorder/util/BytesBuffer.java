package com.hihonor.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;

/**
 * bytes helper class
 *
 */
public class BytesBuffer {
    /**
     * EMPTY is the only instance with start -1, so callers can tell it apart from a valid
     * zero-length range.
     */
    public static final BytesBuffer EMPTY = new BytesBuffer(new byte[0], -1, 0);
    private static final String TAG = BytesBuffer.class.getSimpleName();

    /**
     * byte array
     */
    private final byte[] mBytes;

    /**
     * start
     */
    private int mStart;

    /**
     * length
     */
    private int mLength;

    private BytesBuffer(byte[] bytes, int start, int length) {
        this.mBytes = bytes;
        this.mStart = start;
        this.mLength = length;
    }

    /**
     * getBytes
     *
     * @return byte[]
     */
    public byte[] getBytes() {
        // Returns a copy of the whole array, not just the start..length range.
        return mBytes.clone();
    }

    /**
     * getStart
     *
     * @return int
     */
    public int getStart() {
        return mStart;
    }

    /**
     * getLength
     *
     * @return int
     */
    public int getLength() {
        return mLength;
    }

    /**
     * create an instance of BytesBuffer
     *
     * @param bytes byte array
     * @return an instance of BytesBuffer
     */
    public static BytesBuffer of(byte[] bytes) {
        if (bytes == null) {
            return EMPTY;
        }
        // Wraps the caller's array without copying it. An empty array gives start 0 and length 0,
        // not EMPTY.
        return new BytesBuffer(bytes, 0, bytes.length);
    }

    /**
     * return an instance of BytesBuffer
     *
     * @param bytes byte array
     * @param start start
     * @param len   length
     * @return instance of BytesBuffer
     */
    public static BytesBuffer of(byte[] bytes, int start, int len) {
        // The range must end within bytes. A start at or past the end, including any start on an
        // empty array, gives EMPTY.
        if (bytes == null || start >= bytes.length || len > bytes.length
                || start + len > bytes.length) {
            HwLog.warn(TAG, "Invalid args(bytes.length, start, len");
            return EMPTY;
        }
        return new BytesBuffer(bytes, start, len);
    }
}
