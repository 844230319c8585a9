/*
 * Lists the audio formats the code accepts, each tied to its lowercase extension. fromString maps
 * an extension back to a constant and toString gives it again, so the two round-trip.
 */
package com.hihonor.hivoice.audio.entity;

import android.text.TextUtils;

import androidx.annotation.NonNull;

/**
 * 支持的音频格式
 *
 */
public enum AudioType {

    /** mp3 */
    MP3("mp3"),

    /** m4a */
    M4A("m4a"),

    /** wav */
    WAV("wav"),

    /** aac */
    AAC("aac"),

    /** amr */
    AMR("amr");

    private final String type;

    AudioType(@NonNull String type) {
        this.type = type;
    }

    /**
     * AudioType fromString
     *
     * @param value 类型
     * @return AudioType
     */
    public static AudioType fromString(String value) {
        // Null or empty input returns null instead of throwing.
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        for (AudioType type : AudioType.values()) {
            // The match is exact and case-sensitive, so "MP3" or " mp3" returns null.
            if (value.equals(type.type)) {
                return type;
            }
        }
        return null;
    }

    @Override
    @NonNull
    public String toString() {
        return this.type;
    }
}
