/*
 * Classifies an audio file from its path. The path is normalized with NFKC, and each constant's
 * suffix is tried in declaration order. The result is then replaced by SAMPLE if the file ends
 * with SAMPLES_BOX_TAG. UNKNOWN is returned when nothing matches.
 */
package com.hihonor.hivoice.waveform.data;

import android.text.TextUtils;

import com.hihonor.hivoice.log.LogUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.Normalizer;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Audio Type
 */
public enum AudioType {
    /**
     * Sample
     */
    SAMPLE(""),

    /**
     * Raw
     */
    RAW("_text"),

    /**
     * Wav
     */
    WAV(".wav"),

    /**
     * Amr
     */
    AMR(".amr"),

    /**
     * M4a
     */
    M4A(".m4a"),

    /**
     * Realtime
     */
    REALTIME(""),

    /**
     * Unknown
     */
    UNKNOWN(""),

    /**
     * Mp3
     */
    MP3(".mp3"),

    /**
     * Aac
     */
    AAC(".aac");

    private static final String TAG = "AudioType";

    public static final String SAMPLES_BOX_TYPE = "uuid";

    /**
     * The four bytes that isAudioFileWithSample compares against the last four bytes of the file.
     */
    public static final List<Byte> SAMPLES_BOX_TAG = Collections.unmodifiableList(Arrays.asList(
            (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF
    ));

    private final String mSuffix;

    AudioType(String suffix) {
        this.mSuffix = suffix;
    }

    private static boolean isAudioFileWithSample(String path) {
        int boxTypeSize = SAMPLES_BOX_TAG.size();
        try (RandomAccessFile stream = new RandomAccessFile(path, "r")) {
            // Files no longer than the tag (four bytes or fewer) are treated as untagged and fall
            // through to false.
            if (stream.length() > boxTypeSize) {
                long seek = stream.length() - boxTypeSize;
                stream.seek(seek);
                // Read footer
                byte[] footer = new byte[boxTypeSize];
                stream.readFully(footer);
                for (int i = 0; i < boxTypeSize; i++) {
                    if (footer[i] != SAMPLES_BOX_TAG.get(i)) {
                        return false;
                    }
                }
                return true;
            }
        } catch (IOException e) {
            // Read failures, including a missing file, count as untagged.
            LogUtils.logError(TAG, "isAudioFileWithSample: error");
        }
        return false;
    }

    /**
     * factory method to create AudioType
     *
     * @param path path of audio file.
     * @return AudioType.
     */
    public static AudioType of(String path) {
        if (TextUtils.isEmpty(path)) {
            return UNKNOWN;
        }
        String normalizedPath = Normalizer.normalize(path, Normalizer.Form.NFKC);
        AudioType audioType = UNKNOWN;
        for (AudioType type : AudioType.values()) {
            // Empty suffixes are skipped, so SAMPLE, REALTIME and UNKNOWN never match a name. The
            // first match wins, so "a.m4a" gives M4A.
            if (!TextUtils.isEmpty(type.mSuffix) && normalizedPath.endsWith(type.mSuffix)) {
                audioType = type;
                break;
            }
        }
        // Run after suffix matching so a tagged file becomes SAMPLE whatever its extension. It
        // opens the file on every call.
        if (isAudioFileWithSample(normalizedPath)) {
            audioType = SAMPLE;
        }
        return audioType;
    }
}
