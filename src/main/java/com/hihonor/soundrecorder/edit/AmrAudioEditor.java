/*
 * Works out which byte ranges of an AMR file survive a cut to the time slices, and hands them to
 * the RawAudioEditor superclass through the fixBytesOffset override. getHeader reads the header
 * line and checks it against the four known headers. For the two multichannel forms, it also reads
 * the channel count from the next four bytes. fixBytesOffset then skips the header and reads the
 * first frame's type byte to get one frame size from the narrow or wide band table. It maps each
 * slice to a byte range by counting one frame per 20_000 µs.
 */
package com.hihonor.soundrecorder.edit;

import android.util.Pair;

import com.android.soundrecorder.util.HwLog;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AmrAudioEditor extends RawAudioEditor {
    private static final String TAG = AmrAudioEditor.class.getSimpleName();
    private static final String[] AMR_HEADERS = new String[]{"#!AMR\n",
        "#!AMR-WB\n", "#!AMR_MC1.0\n", "#!AMR-WB_MC1.0\n"};
    private static final int[] AMR_FRAME_BYTES = new int[] {13, 14, 16, 18, 19, 21, 26, 32,
        6, 6, 6, 6, 0, 0, 0, 1};
    private static final int[] AMR_WB_FRAME_BYTES = new int[] {18, 23, 33, 37, 41, 47, 51, 59,
        61, 6, 0, 0, 0, 0, 1, 1};
    /**
     * Set by getHeader for the multichannel headers and otherwise left at 1; it scales the frame
     * indexes in fixBytesOffset.
     */
    private int channelCount = 1;

    @Override
    protected List<Pair<Long, Long>> fixBytesOffset(String audio) throws IOException {
        List<Pair<Long, Long>> timeSliceInfos = new ArrayList<>(16);
        try (InputStream audioInputStream = new BufferedInputStream(new FileInputStream(audio))) {
            String headerContent = getHeader(audio);
            if (headerContent.isEmpty()) {
                HwLog.error(TAG, "abnormal header length");
                throw new IllegalStateException("abnormal header");
            }
            HwLog.info(TAG, "header content: " + headerContent);
            long headerLength = headerContent.length();
            // The two multichannel headers are followed by a four-byte channel field, which is
            // counted as part of the header.
            if (Arrays.asList(AMR_HEADERS).subList(2, AMR_HEADERS.length).contains(headerContent)) {
                headerLength += 4;
            }
            // The first pair is the header's byte range, so the header is kept ahead of the slice
            // ranges.
            timeSliceInfos.add(new Pair<>(0L, headerLength));
            // A zero skip is treated as failure, so nothing past this point runs on an unskipped
            // stream.
            if (audioInputStream.skip(headerLength) == 0) {
                throw new IllegalStateException("skip header length failed");
            }
            int typeIdentifierBytes = audioInputStream.read();
            // Only the first frame's type byte is read, so every frame is taken to have this one
            // size.
            int frameLength = getFrameLength(headerContent, typeIdentifierBytes);
            if (frameLength < 0) {
                HwLog.error(TAG, "abnormal frame length");
                throw new IllegalStateException("edit failed due to abnormal frame length");
            }
            for (Pair<Long, Long> timeSlice : timeSlices) {
                // Example: a mono slice (1_000_000, 3_000_000) µs with header length 6 and frame
                // length 32 gives frame indexes 50 and 150, and bytes 6 + 50 * 32 = 1606 to 6 +
                // 150 * 32 = 4806.
                long startIndex = timeSlice.first / 20_000L * channelCount;
                long endIndex = timeSlice.second / 20_000L * channelCount;
                long endOffset = headerLength + endIndex * frameLength;
                long startOffset = headerLength + startIndex * frameLength;
                timeSliceInfos.add(new Pair<>(startOffset, endOffset));
            }
        } catch (IOException e) {
            HwLog.error(TAG, "parse amr file failed");
            throw e;
        }
        return timeSliceInfos;
    }

    private int getFrameLength(String headerContent, int typeIdentifierBytes) {
        int[] frameBytes;
        // The plain and multichannel AMR headers use the AMR table; the two WB headers use the WB
        // table.
        if (AMR_HEADERS[0].equals(headerContent) || AMR_HEADERS[2].equals(headerContent)) {
            frameBytes = AMR_FRAME_BYTES;
        } else {
            frameBytes = AMR_WB_FRAME_BYTES;
        }
        // Frame type is bits 3 to 6 of the byte. Example: 0x3C
        // gives 7, which is 32 bytes in the AMR table.
        int indexInFrameBytes = ((typeIdentifierBytes & 0xFF) >> 3) & 0x0F;
        if (indexInFrameBytes > frameBytes.length) {
            HwLog.error(TAG, "unsupported frame type");
            return -1;
        }
        return frameBytes[indexInFrameBytes];
    }

    private String getHeader(String amrAudio) {
        try (InputStream fileAudioStream = new FileInputStream(amrAudio);
             ByteArrayOutputStream outputConversion = new ByteArrayOutputStream()) {
            int length = 0;
            int read;
            // read the header up to the line feed, never longer than the longest known header
            do {
                read = fileAudioStream.read();
                // A zero byte or end of stream ends the read early, and the bytes collected so far
                // then fail the header check.
                if (read > 0) {
                    length++;
                    outputConversion.write(read);
                } else {
                    break;
                }
            } while (read != '\n' && length != AMR_HEADERS[3].length());

            String headerContent = outputConversion.toString("UTF-8");
            // Anything other than an exact match of a known header, including a truncated one,
            // returns an empty string, which fixBytesOffset rejects.
            if (!Arrays.asList(AMR_HEADERS).contains(headerContent)) {
                HwLog.error(TAG, "abnormal header content:\t" + headerContent);
                return "";
            }
            if (Arrays.asList(AMR_HEADERS).subList(2, AMR_HEADERS.length).contains(headerContent)) {
                byte[] channelBytes = new byte[4];
                if (fileAudioStream.read(channelBytes) < 0) {
                    HwLog.error(TAG, "read channel bytes failed");
                }
                // The count is the low four bits of the last of the four bytes; if the read fails,
                // the array stays zeroed and the count becomes 0.
                channelCount = channelBytes[3] & 0xf;
            }
            return headerContent;
        } catch (IOException e) {
            HwLog.error(TAG, "parse amr header exception");
            return "";
        }
    }
}
