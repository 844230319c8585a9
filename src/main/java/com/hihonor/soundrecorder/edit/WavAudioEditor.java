package com.hihonor.soundrecorder.edit;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wav audio editor.
 */
public class WavAudioEditor extends RawAudioEditor {

    /**
     * Wav header bytes size.
     */
    private static final int HEADER_SIZE_BYTES = 44;

    @Override
    protected byte[] parseHeader(RandomAccessFile ra) throws IOException {
        // Returns a zeroed 44-byte header when there is no file to read.
        byte[] header = new byte[HEADER_SIZE_BYTES];
        if (ra == null) {
            return header;
        }
        ra.readFully(header);
        // Fields of the 44-byte header, little-endian: channel count at byte 22, sample rate at
        // bytes 24-27, and bits per sample at byte 34, divided by 8 to get bytes.
        mChannelCount = ByteBuffer.allocate(2).put(header, 22, 2).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
        mByteDepth = ByteBuffer.allocate(2).put(header, 34, 2).order(ByteOrder.LITTLE_ENDIAN)
                .getShort(0) / 8;
        mSampleRate = ByteBuffer.allocate(4).put(header, 24, 4).order(ByteOrder.LITTLE_ENDIAN).getInt(0);
        return header;
    }

    /**
     * Patches the given header in place. Bytes 4-7 hold the RIFF size, which is the file length
     * minus 8; for 96000 data bytes that is 96036. Bytes 40-43 hold the data size. Only the low 32
     * bits of each are kept.
     */
    @Override
    protected byte[] buildHeader(byte[] header, long totalBytes) {
        long totalDataLen = totalBytes + HEADER_SIZE_BYTES - 8;
        header[4] = (byte) (totalDataLen & 0xff);
        header[5] = (byte) ((totalDataLen >> 8) & 0xff);
        header[6] = (byte) ((totalDataLen >> 16) & 0xff);
        header[7] = (byte) ((totalDataLen >> 24) & 0xff);
        header[40] = (byte) (totalBytes & 0xff);
        header[41] = (byte) ((totalBytes >> 8) & 0xff);
        header[42] = (byte) ((totalBytes >> 16) & 0xff);
        header[43] = (byte) ((totalBytes >> 24) & 0xff);
        return header;
    }
}
