package com.hihonor.hivoice.waveform.utils;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.data.AudioType;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/**
 * Utilities for checking audio file types and reading or appending sample data.
 */
public final class AudioUtils {
    private static final String TAG = AudioUtils.class.getSimpleName();
    private static final String WAV_TAG = "RIFF";
    private static final String M4A_TAG = "ftyp";
    private static final int M4A_TAG_LENGTH = 4;
    private static final int M4A_TYPE_LENGTH = 4;
    private static final int M4A_SIZE_LENGTH = 4;
    private static final int M4A_LARGE_SIZE_LENGTH = 16;
    private static final int M4A_HEADER_LENGTH = M4A_SIZE_LENGTH + M4A_TAG_LENGTH;
    private static final int M4A_RAW_SIZE_LENGTH = M4A_SIZE_LENGTH;
    private static final int M4A_LARGE_HEADER_LENGTH = M4A_HEADER_LENGTH + M4A_LARGE_SIZE_LENGTH;
    private static final int MAX_SAMPLE_DATA_BITS = 22;
    private static final int MAX_SAMPLE_DATA_LENGTH = (1 << MAX_SAMPLE_DATA_BITS);
    private static final String[] AMR_HEADER_TAG = new String[] {
        "#!AMR\n", "#!AMR-WB\n", "#!AMR_MC1.0\n", "#!AMR-WB_MC1.0\n",
    };
    private static final int MUST_BE_EVEN = 2;
    private static final int FRACTION_INT_TO_SHORT = 2;

    private AudioUtils() {
    }

    /**
     * Appends sample bytes as a samples box to the tail of an audio file.
     *
     * @param source audio file to be appended
     * @param sampleBytes samples to append
     */
    public static void appendSamplesToAudioFile(File source, byte[] sampleBytes) {
        if (source == null || !source.exists()) {
            LogUtils.logWarn(TAG, "invalid audio file");
            return;
        }
        // Samples are 16-bit, so the byte count must be even and non-zero. This overload checks
        // neither the file type nor an existing box, so appending twice adds two boxes and only
        // the last is read back.
        if (sampleBytes == null || sampleBytes.length == 0 || sampleBytes.length % MUST_BE_EVEN != 0) {
            LogUtils.logWarn(TAG, "sample bytes should be a even");
            return;
        }

        ByteBuffer result = buildSamplesBoxHeader(sampleBytes.length);
        result.put(sampleBytes);
        appendSamplesToAudioFile(source, result);
    }
    /**
     * The samples box is contentLength + 32 bytes long. It holds a 4-byte big-endian size, "uuid",
     * 16 zero bytes, the content, a 4-byte little-endian trailer length and 4 tag bytes. For 1000
     * sample bytes the box is 1032 bytes and the trailer length is 1008. The buffer is returned
     * positioned after the 24 header bytes, ready for the content.
     */
    private static ByteBuffer buildSamplesBoxHeader(int contentLength) {
        int fullLength = contentLength + M4A_LARGE_HEADER_LENGTH + 4 + 4;

        // little endian for calculating byte offset using index
        ByteBuffer result =ByteBuffer.allocate(fullLength).order(ByteOrder.LITTLE_ENDIAN);

        // Set the total box length
        ByteBuffer sizeBuffer = ByteBuffer.allocate(M4A_RAW_SIZE_LENGTH).order(ByteOrder.BIG_ENDIAN);
        // The leading size is big-endian like every ISO BMFF box size, and it covers the whole box
        // including the trailer, so a box parser can step over it as one unit.
        sizeBuffer.putInt(fullLength);
        ((Buffer) sizeBuffer).flip();
        byte[] sizeBytes = new byte[M4A_RAW_SIZE_LENGTH];
        sizeBuffer.get(sizeBytes);
        result.put(sizeBytes);

        // Set the box type
        try {
            // Every Java platform supports UTF-8, so this catch is not reached in practice.
            result.put("uuid".getBytes(StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            LogUtils.logError(TAG, "write box type failed");
        }

        // add 16 placeholder bytes to enable largesize
        result.put(new byte[M4A_LARGE_SIZE_LENGTH]);
        return result;
    }

    private static void appendSamplesToAudioFile(File source, ByteBuffer fullBox) {
        // add samples box length
        fullBox.putInt(fullBox.limit() - M4A_LARGE_HEADER_LENGTH);
        // add samples box tag
        AudioType.SAMPLES_BOX_TAG.stream().forEach(tag -> fullBox.put(tag.byteValue()));
        // reset buffer index as 0
        ((Buffer) fullBox).flip();

        // convert buffer to byte array
        byte[] finalBytes = new byte[fullBox.limit()];
        fullBox.get(finalBytes);

        // open file stream
        try (OutputStream oss = new BufferedOutputStream(new FileOutputStream(source, true))) {
            // Append samples
            oss.write(finalBytes);
        } catch (IOException e) {
            LogUtils.logError(TAG, "append samples to audio file failed");
        }
    }

    /**
     * Read the audio duration from the file's metadata.
     * First get the mime type string.
     * If the type string is audio and contain the key of "durationUs"
     * get the audio duration and return needed data.
     *
     * @param filePath the file's path to get.
     * @return return 0 or duration from metadata.
     */
    public static long getDurationUs(String filePath) {

        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }

        long duration = 0;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(filePath);
            int trackCount = mediaExtractor.getTrackCount();
            for (int currentTrack = 0; currentTrack < trackCount; ++currentTrack) {
                MediaFormat audioFormat = mediaExtractor.getTrackFormat(currentTrack);
                String mimeType = audioFormat.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mimeType) && mimeType.startsWith("audio")) {
                    if (audioFormat.containsKey(MediaFormat.KEY_DURATION)) {
                        // KEY_DURATION is in microseconds. The first audio track carrying a
                        // duration wins, and 0 is returned when none does or the file cannot be
                        // read.
                        duration = audioFormat.getLong(MediaFormat.KEY_DURATION);
                        break;
                    }
                    mediaExtractor.selectTrack(currentTrack);
                }
            }
        } catch (IOException e) {
            LogUtils.logError(TAG, "exception when parse duration ");
        } finally {
            try {
                // Release runs on every path so the extractor's native resources are freed.
                mediaExtractor.release();
            } catch (IllegalStateException e) {
                LogUtils.logError(TAG, "exception when release media extractor ");
            }
        }
        return duration;
    }

    /**
     * Check if the file is AMR.
     *
     * @param audioFile the audio file to check.
     */
    public static boolean isAmr(@NonNull File audioFile) {
        // The file is opened once for each tag.
        for (int i = 0; i < AMR_HEADER_TAG.length; i++) {
            if (isHeaderOk(audioFile, AMR_HEADER_TAG[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the first tag.length() bytes as text. A shorter file or a read error counts as no
     * match.
     */
    private static boolean isHeaderOk(File audioFile, String tag) {
        try (RandomAccessFile rf = new RandomAccessFile(audioFile, "r")) {
            rf.seek(0);
            byte[] buf = new byte[tag.length()];
            if (rf.read(buf) < tag.length()) {
                return false;
            }
            return (new String(buf).equals(tag));
        } catch (IOException e) {
            LogUtils.logError(TAG, "read file header failed");
            return false;
        }
    }

    /**
     * Check if the file is M4A.
     *
     * @param audioFile the audio file to check
     * @return boolean true is or false not.
     */
    public static boolean isM4a(@NonNull File audioFile) {
        if (audioFile == null || !audioFile.exists()) {
            return false;
        }

        // Only bytes 4 to 7 are compared with "ftyp"; the leading box size is ignored.
        byte[] head = new byte[M4A_HEADER_LENGTH];
        try (InputStream fis = new FileInputStream(audioFile)) {
            if (fis.read(head) < M4A_HEADER_LENGTH) {
                return false;
            }
            byte[] tagBytes = M4A_TAG.getBytes(StandardCharsets.UTF_8.name());
            for (int i = 0; i < M4A_TAG_LENGTH; i++) {
                if (head[i + M4A_SIZE_LENGTH] != tagBytes[i]) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "parse audio file header failed");
            return false;
        }
    }

    /**
     * Check if the file is mar.
     *
     * @param audioFile the audio file to check
     * @return boolean true is or false not.
     */
    public static boolean isMar(@NonNull File audioFile) {
        // This is the same check as isM4a, so a file passing one passes the other.
        if (audioFile == null || !audioFile.exists()) {
            return false;
        }

        byte[] head = new byte[M4A_HEADER_LENGTH];
        try (InputStream fis = new FileInputStream(audioFile)) {
            if (fis.read(head) < M4A_HEADER_LENGTH) {
                return false;
            }
            byte[] tagBytes = M4A_TAG.getBytes(StandardCharsets.UTF_8.name());
            for (int i = 0; i < M4A_TAG_LENGTH; i++) {
                if (head[i + M4A_SIZE_LENGTH] != tagBytes[i]) {
                    return false;
                }
            }
            return true;
        } catch (IOException e) {
            LogUtils.logError(TAG, "parse audio file header failed");
            return false;
        }
    }

    /**
     * Check if the file is wav.
     *
     * @param audioFile input an audio file
     * @return boolean  true or false.
     */
    public static boolean isWav(@NonNull File audioFile) {
        // Only the leading "RIFF" is compared, so any RIFF file passes.
        return isHeaderOk(audioFile, WAV_TAG);
    }

    /**
     * Read sample data from the rear part of M4A.
     *
     * @param file the M4A file
     */
    public static byte[] getSamplesFromAudioFile(RandomAccessFile file) {
        // The caller owns file and must close it, and its position is moved here.
        if (file == null) {
            return new byte[0];
        }
        byte[] s = new byte[0];
        try {
            long length = file.length();
            // The last 8 bytes hold the trailer: a little-endian length followed by the tag bytes.
            // For a file shorter than 8 bytes, seek gets a negative offset and throws an
            // IOException, which yields an empty array.
            file.seek(length - M4A_HEADER_LENGTH);
            byte[] head = new byte[M4A_HEADER_LENGTH];
            file.readFully(head);
            int tagSize = AudioType.SAMPLES_BOX_TAG.size();
            for (int i = M4A_SIZE_LENGTH; i < M4A_HEADER_LENGTH; i++) {
                if (head[i] != AudioType.SAMPLES_BOX_TAG.get(i % tagSize).byteValue()) {
                    return new byte[0];
                }
            }
            int samplesBoxLength = ByteBuffer.allocate(M4A_SIZE_LENGTH)
                .order(ByteOrder.LITTLE_ENDIAN).put(head, 0, M4A_SIZE_LENGTH).getInt(0);
            // A length under 8, not below the file length, or at least 4 MiB (1 << 22) counts as
            // no samples, so larger content is never read back.
            if (samplesBoxLength < M4A_HEADER_LENGTH || samplesBoxLength >= length
                || samplesBoxLength >= MAX_SAMPLE_DATA_LENGTH) {
                return new byte[0];
            }
            // Seeking back by the trailer length lands on the first content byte. With a trailer
            // of 1008, 1000 bytes are read, ending just before the trailer.
            file.seek(length - samplesBoxLength);
            s = new byte[samplesBoxLength - M4A_HEADER_LENGTH];
            file.readFully(s);
        } catch (IOException e) {
            LogUtils.logError(TAG, "read sample data failed ");
        }
        return s;
    }

    /**
     * Appends samples to an M4A file, unless the file already contains samples.
     *
     * @param file the M4A file
     * @param samples samples to append, each stored as a short
     */
    public static void appendSamplesToAudioFile(File file, int[] samples) {
        if (file == null || !file.exists() || !isM4a(file)) {
            LogUtils.logWarn(TAG, "only m4a file supported to append samples");
            return;
        }
        if (samples == null || samples.length == 0) {
            LogUtils.logWarn(TAG, "no samples need to append");
            return;
        }
        try {
            // A file that already ends with a readable samples box is left unchanged.
            byte[] srcSamples = getSamplesFromAudioFile(file.getCanonicalPath());
            if (srcSamples.length > 0) {
                LogUtils.logWarn(TAG, "samples already in the audio file");
                return;
            }
        } catch (IOException e) {
            LogUtils.logWarn(TAG, "append sample to audio file failed");
            return;
        }

        ByteBuffer result = buildSamplesBoxHeader(samples.length * FRACTION_INT_TO_SHORT);
        for (int sample : samples) {
            // Each int keeps only its low 16 bits, stored little-endian; 70000 is stored as 4464.
            result.putShort((short) sample);
        }
        appendSamplesToAudioFile(file, result);
    }

    /**
     * Read sample data from the rear part of M4A.
     *
     * @param filePath the M4A file path
     */
    public static byte[] getSamplesFromAudioFile(String filePath) {
        if (TextUtils.isEmpty(filePath) || !new File(filePath).exists()) {
            return new byte[0];
        }
        try (RandomAccessFile raf = new RandomAccessFile(filePath, "r")) {
            return getSamplesFromAudioFile(raf);
        } catch (IOException e) {
            LogUtils.logError(TAG, "read sample data failed ");
            return new byte[0];
        }
    }
}
