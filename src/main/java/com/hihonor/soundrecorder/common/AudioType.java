/*
 * Classifies an audio file path into an AudioType, first by its file-name suffix and then by
 * reading the last bytes of the file itself. of normalizes the path and takes the first constant,
 * in declaration order, whose non-empty suffix ends the path. isAudioFileWithSample can then
 * override that result with SAMPLE.
 */
package com.hihonor.soundrecorder.common;

import android.text.TextUtils;

import com.android.soundrecorder.util.HwLog;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public enum AudioType {

    SAMPLE(""),
    RAW("_text"),
    WAV(".wav"),
    AMR(".amr"),
    W4A(".m4a"),
    REALTIME(""),
    UNKNOWN("");

    /**
     * Compared byte by byte against the last four bytes of a file.
     */
    public static final List<Byte> SAMPLES_BOX_TAG = Collections.unmodifiableList(
            Arrays.asList((byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF));

    private final String mSuffix;

    AudioType(String suffix) {
        this.mSuffix = suffix;
    }

    /**
     * Determine the AudioType based on the file path.
     *
     * @param path File Path
     * @return AudioType
     */
    public static AudioType of(String path) {
        if(TextUtils.isEmpty(path)) {
            return UNKNOWN;
        }
        // NFKC maps compatibility forms such as fullwidth letters to their plain forms, so such
        // paths still match the ASCII suffixes. The normalized string is also the path opened
        // below.
        final String normalizedPath = Normalizer.normalize(path, Normalizer.Form.NFKC);
        final AudioType[] values = values();
        AudioType audioType = UNKNOWN;
        for (AudioType value : values) {
            // SAMPLE, REALTIME and UNKNOWN have empty suffixes, so they are never picked here; for
            // example "rec.m4a" gives W4A.
            if (!TextUtils.isEmpty(value.mSuffix) && normalizedPath.endsWith(value.mSuffix)) {
                audioType = value;
                break;
            }
        }
        // A file ending with the samples tag is a sample, whatever its suffix
        if (isAudioFileWithSample(normalizedPath)) {
            audioType = SAMPLE;
        }
        return audioType;
    }

    private static boolean isAudioFileWithSample(String path) {
        // check whether the file ends with the samples tag
        List<Byte> tag = SAMPLES_BOX_TAG;
        int len = tag.size();
        try (RandomAccessFile file = new RandomAccessFile(path, "r")) {
            // The file must be longer than the tag, so a file of exactly four bytes is never a
            // sample. A missing or unreadable file lands in the catch and gives false.
            if (file.length() > len) {
                byte[] sampleBuf = new byte[len];
                file.seek(file.length() - len);
                file.readFully(sampleBuf);
                for (int i = 0; i < len; i++) {
                    if (sampleBuf[i] != tag.get(i)) {
                        return false;
                    }
                }
                return true;
            }
        } catch (IOException e) {
            HwLog.error("AudioType", "isAudioFileWithSample: error");
        }
        return false;
    }
}
