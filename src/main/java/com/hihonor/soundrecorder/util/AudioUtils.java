/*
 * Reads audio durations, and reads or appends a trailing custom box that stores raw 16-bit sample
 * data after the audio in a file. To append, buildSamplesBoxHeader builds the box and the caller
 * fills in the data. The private appendSamplesToAudioFile then writes a little-endian length and a
 * tag at the end and appends the box. getSamplesFromAudioFile reverses this: it reads those last 8
 * bytes and seeks back. Writer and reader must agree on this layout, so changing either side means
 * changing the other.
 */
package com.hihonor.soundrecorder.util;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.common.AudioType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Audio task class
 *
 */
public final class AudioUtils {

    private static final String TAG = "AudioUtils";

    private static final String[] AMR_HEADER_TAG = {"#!AMR\n", "#!AMR-WB\n",
            "#!AMR_MC1.0\n", "#!AMR-WB_MC1.0\n"};

    /**
     * get audio duration
     *
     * @param filePath file path
     * @return audio duration in microseconds
     */
    public static long getDurationUs(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        // Holds the KEY_DURATION value, which MediaFormat gives in microseconds; zero is returned
        // when no audio track has a duration or parsing fails.
        long durationMs = 0;
        MediaExtractor mx = new MediaExtractor();
        try {
            mx.setDataSource(filePath);
            int trackCount = mx.getTrackCount();
            for (int index = 0; index < trackCount; index++) {
                MediaFormat mf = mx.getTrackFormat(index);
                // Only the first audio track that has a duration is used.
                if (mf.getString(MediaFormat.KEY_MIME).startsWith("audio")) {
                    if (mf.containsKey(MediaFormat.KEY_DURATION)) {
                        durationMs = mf.getLong(MediaFormat.KEY_DURATION);
                        break;
                    }
                    mx.selectTrack(index);
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, "exception when parse duration ");
        } finally {
            try {
                // release runs even after setDataSource fails, so native resources are freed.
                mx.release();
            } catch (IllegalStateException e) {
                HwLog.error(TAG, "exception when release media extractor ");
            }
        }
        return durationMs;
    }

    /**
     * append samples to audio file
     *
     * @param audioFile audio file
     * @param sampleData byte[] type sample data
     */
    public static void appendSamplesToAudioFile(File audioFile, byte[] sampleData) {
        if (audioFile == null || !audioFile.exists()) {
            HwLog.warn(TAG, "invalid audio file");
            return;
        }
        // Each sample is two bytes, so odd lengths are rejected; unlike the int[] overload, this
        // one checks neither the M4A header nor whether a box already exists.
        if (sampleData == null || sampleData.length == 0 || sampleData.length % 2 != 0) {
            HwLog.warn(TAG, "sample bytes should be a even");
            return;
        }
        ByteBuffer samplesBoxHeaderBuffer = buildSamplesBoxHeader(sampleData.length);
        samplesBoxHeaderBuffer.put(sampleData);
        appendSamplesToAudioFile(audioFile, samplesBoxHeaderBuffer);
    }

    /**
     * append samples to audio file
     *
     * @param audioFile audio file
     * @param sampleData int[] type sample data
     */
    public static void appendSamplesToAudioFile(File audioFile, int[] sampleData) {

        if (audioFile == null || !audioFile.exists() || !AudioUtils.isM4a(audioFile)) {
            HwLog.warn(TAG, "only m4a file supported to append samples");
            return;
        }
        if (sampleData == null || sampleData.length == 0) {
            HwLog.warn(TAG, "no samples need to append");
            return;
        }
        try {
            // Appending is refused when a readable samples box is already at the end of the file,
            // so repeated calls do not stack boxes.
            byte[] existSamples = getSamplesFromAudioFile(audioFile.getCanonicalPath());
            if (existSamples.length > 0) {
                HwLog.warn(TAG, "samples already in the audio file");
                return;
            }
        } catch (IOException e) {
            HwLog.warn(TAG, "append sample to audio file failed");
            return;
        }
        // Each sample takes two bytes. Each int is cast to short, so values outside -32768..32767
        // keep only their low 16 bits, and the buffer's byte order writes them little-endian.
        ByteBuffer samplesBoxHeaderBuffer = buildSamplesBoxHeader(sampleData.length * 2);
        for (int sample : sampleData) {
            samplesBoxHeaderBuffer.putShort((short) sample);
        }
        appendSamplesToAudioFile(audioFile, samplesBoxHeaderBuffer);
    }

    /**
     * append the sample data buffer to audio file
     *
     * @param audioFile audio file
     * @param dataBuffer the sample data buffer
     */
    private static void appendSamplesToAudioFile(File audioFile, ByteBuffer dataBuffer) {
        // The trailing length counts the data plus these 8 trailer bytes and leaves out the 24
        // header bytes. Example: 100 data bytes give a 132-byte box whose trailer stores 108.
        dataBuffer.putInt(dataBuffer.limit() - 4 - 4 - 16);

        AudioType.SAMPLES_BOX_TAG.stream().forEach((tag) -> dataBuffer.put(tag.byteValue()));
        // flip makes the bytes written so far readable, and bytesData takes exactly those bytes.
        dataBuffer.flip();
        byte[] bytesData = new byte[dataBuffer.limit()];
        dataBuffer.get(bytesData);
        // Append mode keeps the existing audio bytes and writes the box after them.
        try (OutputStream outputStream = new BufferedOutputStream(
                new FileOutputStream(audioFile, true))) {
            outputStream.write(bytesData);
        } catch (IOException e) {
            HwLog.error(TAG, "append samples to audio file failed");
        }
    }

    /**
     * build the sample data box header
     *
     * @param sampleDataLen the length cost of sample data
     * @return the sample data box header
     */
    private static ByteBuffer buildSamplesBoxHeader(int sampleDataLen) {
        // size + "uuid" + 16 byte uuid + data + trailing length + box tag
        int sampleBoxLen = sampleDataLen + 4 + 4 + 16 + 4 + 4;
        // Total size = data + 4 size + 4 type + 16 id + 4 trailing length + 4 tag. The buffer is
        // little-endian for the later length and samples, but the leading size is written
        // big-endian through a separate buffer.
        ByteBuffer lenBoxHeaderBuffer = ByteBuffer.allocate(sampleBoxLen)
                .order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer intBuffer = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN)
                .putInt(sampleBoxLen);
        intBuffer.flip();
        byte[] bytesData = new byte[4];
        intBuffer.get(bytesData);
        lenBoxHeaderBuffer.put(bytesData);
        try {
            lenBoxHeaderBuffer.put("uuid".getBytes(StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            HwLog.error(TAG, "write box type failed");
        }
        // Sixteen zero bytes fill the identifier slot, which leaves the buffer position at the
        // start of the data.
        lenBoxHeaderBuffer.put(new byte[16]);
        return lenBoxHeaderBuffer;
    }

    /**
     * get samples from audio file
     *
     * @param raf the random access audio file
     * @return sample data
     */
    public static byte[] getSamplesFromAudioFile(RandomAccessFile raf) {
        if (raf == null) {
            return new byte[0];
        }
        byte[] bytesData = new byte[0];
        byte[] lenBytes = new byte[8];
        try {
            // read len and box tag
            long fileLength = raf.length();
            // The last 8 bytes hold the little-endian trailing length followed by the tag; in a
            // file shorter than 8 bytes the negative seek throws IOException, which is caught and
            // logged.
            raf.seek(fileLength - lenBytes.length);
            raf.readFully(lenBytes);
            int tagSize = AudioType.SAMPLES_BOX_TAG.size();
            for (int idx = 4; idx < lenBytes.length; idx++) {
                // Bytes 4 to 7 must match the tag, indexed modulo the tag's size; any mismatch
                // means the file has no samples box.
                if (lenBytes[idx] != AudioType.SAMPLES_BOX_TAG.get(idx % tagSize)) {
                    return new byte[0];
                }
            }
            int boxTotalLen = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .put(lenBytes, 0, 4).getInt(0);
            // box length must be below 4 MB
            if (boxTotalLen < 8 || boxTotalLen >= fileLength
                    || boxTotalLen >= 4194304) {
                return new byte[0];
            }
            // The stored length covers the data plus the trailer, so seeking back by it lands on
            // the first data byte, and boxTotalLen - 8 bytes are read. Example: a trailer value of
            // 108 in a 1000-byte file seeks to 892 and reads 100 bytes.
            raf.seek(fileLength - boxTotalLen);
            bytesData = new byte[boxTotalLen - 8];
            raf.readFully(bytesData);
        } catch (IOException e) {
            HwLog.error(TAG, "read sample data failed ");
        }
        return bytesData;
    }

    /**
     * get samples from audio file
     *
     * @param audioFile the audio file
     * @return sample data
     */
    public static byte[] getSamplesFromAudioFile(String audioFile) {
        if (TextUtils.isEmpty(audioFile) || !(new File(audioFile)).exists()) {
            return new byte[0];
        }
        // Try-with-resources closes the RandomAccessFile after the overload returns.
        try (RandomAccessFile raf = new RandomAccessFile(audioFile, "r")) {
            return getSamplesFromAudioFile(raf);
        } catch (IOException e) {
            HwLog.error(TAG, "read sample data failed ");
            return new byte[0];
        }
    }

    /**
     * judge whether the file is a M4A file
     *
     * @param audioFile audio file need judge
     * @return the result if or not m4a file
     */
    public static boolean isM4a(@NonNull File audioFile) {
        if (audioFile == null || !audioFile.exists()) {
            return false;
        }
        byte[] header = new byte[8];

        try (InputStream inputStream = new FileInputStream(audioFile)) {
            // A single read that returns fewer than 8 bytes counts as not M4A.
            if (inputStream.read(header) < header.length) {
                return false;
            }

            byte[] ftyp = "ftyp".getBytes(StandardCharsets.UTF_8.name());
            // In an ISO base media file, bytes 4 to 7 hold the first box type, ftyp; the size in
            // bytes 0 to 3 is not checked.
            for (int i = 0; i < ftyp.length; ++i) {
                if (header[i + 4] != ftyp[i]) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            HwLog.error(TAG, "parse audio file header failed");
        }
        return false;
    }

}
