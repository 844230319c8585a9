package com.hihonor.soundrecorder.audiorecord;

/**
 * Called on AudioRecorder's reading thread, not on the thread that started recording.
 */
public interface RecordStreamListener {

    /**
     * Listener of record stream.
     *
     * @param b Stream
     * @param off The read position
     * @param len The length of the stream
     */
    void recordOfByte(byte[] b, int off, int len);
}
