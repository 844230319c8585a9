/*
 * Cuts time ranges out of an uncompressed audio file by copying byte ranges. Each microsecond
 * slice in timeSlices becomes a frame-aligned byte range, a header is built for the total kept
 * length and written first, and then each range is copied from the input, shifted past the header.
 * parseHeader and buildHeader return empty arrays here, so subclasses such as WavAudioEditor
 * supply the header and may set the format fields.
 */
package com.hihonor.soundrecorder.edit;

import android.util.Pair;

import com.android.soundrecorder.util.HwLog;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Raw audio editor.
 **/
public class RawAudioEditor extends AudioEditor {

    @Override
    public void doCutOut(String audioPath, String outPutPath) {
        try (OutputStream os = new FileOutputStream(outPutPath);
                OutputStream bos = new BufferedOutputStream(os);
                RandomAccessFile ra = new RandomAccessFile(audioPath, "r")) {
            // The header is parsed before the byte offsets are computed, because a subclass may
            // set channel count, byte depth and sample rate from it.
            byte[] header = parseHeader(ra);
            List<Pair<Long, Long>> fixedBytesOffset = fixBytesOffset(audioPath);
            // The header goes straight to the unbuffered stream before anything is written to the
            // buffered wrapper, so it precedes all copied data. The returned length also serves as
            // the input header size when the ranges are shifted.
            int headerLength = writeHeader(header, os, getTotalBytes(fixedBytesOffset));
            for (Pair<Long, Long> offset : fixedBytesOffset) {
                copyBytes(ra, bos,
                        offset.first + headerLength, offset.second - offset.first);
            }
        } catch (IOException ioException) {
            HwLog.error(TAG, "edit raw audio file exception, meet IOException");
            throw new IllegalStateException(ioException);
        }
    }

    /**
     * Maps each slice's start and end to byte offsets, then rounds each one up to a whole frame.
     * The list keeps the slices' order.
     */
    List<Pair<Long, Long>> fixBytesOffset(String audioPath) throws IOException {
        List<Pair<Long, Long>> results = new ArrayList<>(timeSlices.size());
        for (Pair<Long, Long> timeSlice : timeSlices) {
            Pair<Long, Long> size = new Pair<>(
                    paddingOffset(fixOffset(timeSlice.first)),
                    paddingOffset(fixOffset(timeSlice.second)));
            results.add(size);
        }
        return results;
    }

    protected byte[] parseHeader(RandomAccessFile ra) throws IOException {
        return new byte[0];
    }

    protected byte[] buildHeader(byte[] header, long totalBytes) {
        return new byte[0];
    }

    private long getTotalBytes(List<Pair<Long, Long>> bytesOffset) {
        long totalBytes = 0;
        for (Pair<Long, Long> offset : bytesOffset) {
            totalBytes += (offset.second - offset.first);
        }
        return totalBytes;
    }

    /**
     * Writes nothing and returns 0 for a null or empty header, so headerless formats copy ranges
     * from input offset 0.
     */
    private int writeHeader(byte[] header, OutputStream os, long totalBytes) throws IOException {
        byte[] bytes = buildHeader(header, totalBytes);
        if (bytes != null && bytes.length > 0) {
            os.write(bytes);
            return bytes.length;
        }
        return 0;
    }

    /**
     * Copies length bytes from start in buffer-sized reads. It stops early at end of file or when
     * mIsActive is cleared. Example: buffer 1024 and length 2500 writes 1024, then 1024, then only
     * 2500-2048=452 bytes of the third read.
     */
    private void copyBytes(RandomAccessFile ra, OutputStream os, long start, long length) throws IOException {
        int count;
        int total = 0;
        byte[] buffer = new byte[mBufferSize];
        ra.seek(start);
        while (mIsActive && ((count = ra.read(buffer)) != -1)) {
            total += count;
            if (total > length) {
                os.write(buffer, 0, Math.toIntExact(length - (total - count)));
                break;
            }
            os.write(buffer, 0, count);
        }
    }

    @Override
    protected void postEdit() {

    }

    /**
     * Converts a time offset to a byte offset,
     * for example, if channel = 2, byteDepth = 2, sampleRate = 16000 and time = 750ms,
     * we will get: offset = 48000 bytes (sampleRate * channel * byteDepth * timeInSecond)
     *
     * @param time offset based on time, in microseconds
     * @return Offset based on bytes
     */
    private int fixOffset(long time) {
        int channelByte = mChannelCount * mByteDepth;
        // Math.toIntExact throws ArithmeticException when the byte offset does not fit in an int.
        return Math.toIntExact(mSampleRate * channelByte * time / TimeUnit.SECONDS.toMicros(1));
    }

    /**
     * Rounds up to the next multiple of channels times byte depth so a range never splits a frame.
     * Example: frame 4, offset 48002 gives padding 2 and result 48004, while 48000 is returned
     * unchanged.
     */
    private long paddingOffset(long offset) {
        long channelByte = mChannelCount * mByteDepth;
        long paddingOffset = channelByte - (offset % channelByte);
        if (paddingOffset != channelByte) {
            return offset + paddingOffset;
        }
        return offset;
    }
}
