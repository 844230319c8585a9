/*
 * Cuts uncompressed audio by copying byte ranges. cutToFile reads a header through readHeader and
 * converts each section's microsecond bounds into byte offsets aligned to whole frames. It passes
 * the total length of all segments to writeHeader and writes the header it returns, then copies
 * each segment from the source. Here both header hooks return empty arrays, so no header is read
 * or written; subclasses override them for formats that have one.
 */
package com.hihonor.hivoice.audio.edit.editor;

import android.util.Log;
import android.util.Pair;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class RawAudioEditor extends AudioEditor {

    public RawAudioEditor() {
    }

    @Override
    public void cutToFile(String src, String dst) {
        assert !sections.isEmpty();
        try (
                OutputStream out = new FileOutputStream(dst);
                BufferedOutputStream o = new BufferedOutputStream(out);
                RandomAccessFile ram = new RandomAccessFile(src, "r")
        ) {
            int writeTotalBytes = 0;
            byte[] header = readHeader(ram);
            List<Pair<Long, Long>> segments = computeSegments(src);
            long total = 0;
            for (Pair<Long, Long> segment : segments) {
                total += segment.second - segment.first;
            }
            byte[] newHeader = writeHeader(header, total);
            if (newHeader != null && newHeader.length > 0) {
                out.write(newHeader);
                writeTotalBytes = newHeader.length;
            }
            for (Pair<Long, Long> segment : segments) {
                // Segment offsets are counted from the start of the audio data, so the header
                // length is added to find the position in the source; for example, a 44-byte
                // header and a segment start of 3200 give a seek to 3244.
                long start = writeTotalBytes + segment.first;
                long length = segment.second - segment.first;
                int cal = 0;
                byte[] buffer = new byte[bufferSize];
                ram.seek(start);
                // Copying stops when length bytes have been written, the file ends, or running
                // becomes false; the last write is cut down to the bytes still needed.
                while (running) {
                    int read = ram.read(buffer);
                    if (read == -1) {
                        break;
                    } else if (cal + read > length) {
                        o.write(buffer, 0, Math.toIntExact(length - cal));
                        break;
                    } else {
                        o.write(buffer, 0, read);
                        cal += read;
                    }
                }
            }
        } catch (IOException e) {
            Log.e("AudioEditor", "edit raw audio file exception, meet IOException");
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void release() {
    }

    public byte[] readHeader(RandomAccessFile src) throws IOException {
        return new byte[0];
    }

    public byte[] writeHeader(byte[] src, long totalBytes) {
        return new byte[0];
    }

    /**
     * Rounds up to the next multiple of sampleWidth * channels: with 4-byte frames, 4001 becomes
     * 4004 and 4000 stays as it is. A frame size of zero throws ArithmeticException.
     */
    public final long alignToBlock(long pos) {
        final long fixedBlockSize = sampleWidth * channels;
        long fixed = fixedBlockSize - (pos % fixedBlockSize);
        if (fixed != fixedBlockSize) {
            pos += fixed;
        }
        return pos;
    }


    public  List<Pair<Long, Long>> computeSegments(String path) throws IOException {
        List<Pair<Long, Long>> ret = new ArrayList<>(sections.size());
        for (Pair<Long, Long> section : sections) {
            int start = timeToByteOffset(section.first);
            int end = timeToByteOffset(section.second);
            ret.add(new Pair<>(alignToBlock(start), alignToBlock(end)));
        }
        return ret;
     }
    // position is in microseconds
    public final int timeToByteOffset(long position) {
        int fixedBlockSize = sampleWidth * channels;
        return Math.toIntExact(
                sampleRate * fixedBlockSize * position / TimeUnit.SECONDS.toMicros(1)
        );
    }
}
