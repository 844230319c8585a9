/*
 * Turns time ranges of an AMR file into byte ranges, treating every frame as fixed length and
 * 20000 microseconds long. It validates the magic header, reads the channel count from
 * multi-channel headers and takes the frame length from the type of the first frame. It then maps
 * each section's start and end to byte offsets after the header. The result begins with the header
 * range, so the header is kept.
 */
package com.hihonor.hivoice.audio.edit.editor;

import android.util.Log;
import android.util.Pair;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmrAudioEditor extends RawAudioEditor {
    /**
     * The first two headers are single-channel. The last two are multi-channel and are followed by
     * four channel bytes.
     */
    public static final String[] magicHeaders = {
            "#!AMR\n",
            "#!AMR-WB\n",
            "#!AMR_MC1.0\n",
            "#!AMR-WB_MC1.0\n"
    };
    /**
     * Indexed by the four-bit frame type and used with the first and third headers;
     * altFrameLengthTable serves the other two.
     */
    public static final int[] frameLengthTable = {13, 14, 16, 18, 19, 21, 26, 32, 6, 6, 6, 6, 0, 0, 0, 1};
    public static final int[] altFrameLengthTable = {18, 23, 33, 37, 41, 47, 51, 59, 61, 6, 0, 0, 0, 0, 1, 1};
    /**
     * Set by readAmrHeader and used to scale byte offsets.
     */
    public int channelCount = 1;

    /**
     * readAmrHeader must run before the ranges are built, because it sets channelCount. For
     * single-channel headers, channelCount is reset to 1.
     */
    @Override
    public List<Pair<Long, Long>> computeSegments(String audioFilePath) throws IOException {
        List<Pair<Long, Long>> timeSlicesToCopy = new ArrayList<>(16);
        final List<Pair<Long, Long>> sectionsBackup = sections;
        try (InputStream inputStream = new BufferedInputStream(new FileInputStream(audioFilePath))) {
            String magicHeader = readAmrHeader(audioFilePath);
            if (magicHeader.isEmpty()) {
                Log.e("AmrAudioEditor", "abnormal header length");
                throw new IllegalStateException("abnormal header");
            }
            Log.i("AmrAudioEditor", "header content: " + magicHeader);
            // Multi-channel headers are followed by a 4-byte channel description.
            final long headerLength = magicHeader.length()
                    + (Arrays.asList(magicHeaders).subList(2, magicHeaders.length).contains(magicHeader) ? 4 : 0);
            // The first range keeps the header, e.g. 0 to 16 for "#!AMR_MC1.0\n", which is 12
            // characters plus 4 channel bytes.
            timeSlicesToCopy.add(new Pair<>(0L, headerLength));

            // This stream is separate from the one readAmrHeader opens, so it must skip the header
            // itself to reach the first frame header.
            long skipped = inputStream.skip(headerLength);
            if (skipped == 0L) {
                throw new IllegalStateException("skip header length failed");
            }
            // Only the first frame's type decides the frame length used for every section.
            int frameHeader = inputStream.read();
            int[] frameLengthTable =
                    magicHeader.equals(magicHeaders[0]) || magicHeader.equals(magicHeaders[2])
                    ? AmrAudioEditor.frameLengthTable : altFrameLengthTable;
            int frameLength;
            // Bits 3–6 of the first frame header give an index 0–15, e.g. 0x3C
            // gives 7. The bounds check therefore always passes, and a table length of 0 is
            // accepted.
            int frameType = ((frameHeader & 0xFF) >> 3) & 0x0F;
            if (frameType <= frameLengthTable.length) {
                frameLength = frameLengthTable[frameType];
            } else {
                Log.e("AmrAudioEditor", "unsupported frame type");
                frameLength = -1;
            }

            if (frameLength < 0) {
                Log.e("AmrAudioEditor", "abnormal frame length");
                throw new IllegalStateException("edit failed due to abnormal frame length");
            }
            for (Pair<Long, Long> section : sectionsBackup) {
                // Byte position is header length + (time / 20000) × frameLength × channelCount,
                // e.g. "#!AMR\n", mono, 1000000 and frame length 32 give 6 + 50 × 32 = 1606.
                timeSlicesToCopy.add(new Pair<>(
                        headerLength + (section.first / 20000L) * frameLength * channelCount,
                        headerLength + (section.second / 20000L) * frameLength * channelCount
                ));
            }
        } catch (IOException e) {
            Log.e("AmrAudioEditor", "parse amr file failed");
            // Rethrown after logging, so the caller still sees the IOException.
            throw e;
        }
        return timeSlicesToCopy;
    }

    /**
     * Reads bytes until a newline, or until it has read as many as the longest header holds, 15. A
     * zero byte or end of file stops early. The result must equal one of the four headers exactly;
     * otherwise, or on IOException, an empty string is returned.
     */
    public final String readAmrHeader(String amrFilePath) {
        try (InputStream inputStream = new FileInputStream(amrFilePath)) {
            int len = 0;
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            int byteData;
            do {
                byteData = inputStream.read();
                if (byteData <= 0) {
                    break;
                }
                len += 1;
                byteArrayOutputStream.write(byteData);
            } while (byteData != '\n' && len != magicHeaders[3].length());

            String headerStr = byteArrayOutputStream.toString("UTF-8");
            if (!Arrays.asList(magicHeaders).contains(headerStr)) {
                Log.e("AmrAudioEditor", "abnormal header content:\t" + headerStr);
                return "";
            }
            channelCount = 1;
            if (Arrays.asList(magicHeaders).subList(2, magicHeaders.length).contains(headerStr)) {
                byte data[] = new byte[1 + 3];
                if (inputStream.read(data) < 0) {
                    Log.e("AmrAudioEditor", "read channel bytes failed");
                }
                // The channel count is the low four bits of the last of the four bytes, e.g. 0x02
                // gives 2. If the read fails, the bytes stay zero and the count becomes 0.
                channelCount = data[data.length - 1] & 0x0f;
            }
            return headerStr;

        } catch (IOException e) {
            Log.e("AmrAudioEditor", "parse amr header exception");
            return "";
        }
    }
}
