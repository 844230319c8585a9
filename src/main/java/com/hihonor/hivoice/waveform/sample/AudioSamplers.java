/*
 * Picks a sampler for an audio type, or for a list of file paths, from a fixed registry of
 * suppliers. The registry's insertion order sets priority when the files resolve to several types.
 * Most suppliers build a new sampler per call, but REALTIME and UNKNOWN return shared instances.
 * When no file matches, the list lookup logs an error and returns a sampler whose doSample yields
 * an empty data source.
 */
package com.hihonor.hivoice.waveform.sample;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.data.AudioType;
import com.hihonor.hivoice.waveform.sample.acc.AsyncAacSampler;
import com.hihonor.hivoice.waveform.sample.raw.RapidRawSampler;
import com.hihonor.hivoice.waveform.sample.raw.SampleFileSampler;
import com.hihonor.hivoice.waveform.sample.raw.WavSampler;
import com.hihonor.hivoice.waveform.sample.realtime.MediaPlayerSampler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * audio sampler supplier
 *
 */
public final class AudioSamplers {
    public static final AudioSampler DUMMY_SAMPLER = new AudioSampler() {
        @Override
        public AtomicArrayDataSource doSample() {
            return AtomicArrayDataSource.EMPTY;
        }
    };

    private static final String TAG = AudioSamplers.class.getSimpleName();

    /**
     * Insertion order is kept, and of(List) relies on it to prefer SAMPLE, then WAV, then RAW,
     * before the compressed types.
     */
    private static final Map<AudioType, Supplier<AudioSampler>> SAMPLES = new LinkedHashMap<>(16);

    static {
        SAMPLES.put(AudioType.SAMPLE, () -> new SampleFileSampler());
        SAMPLES.put(AudioType.WAV, () -> new WavSampler());
        SAMPLES.put(AudioType.RAW, () -> new RapidRawSampler());
        SAMPLES.put(AudioType.M4A, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.AMR, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.MP3, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.AAC, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.REALTIME, () -> MediaPlayerSampler.INSTANCE);
        SAMPLES.put(AudioType.UNKNOWN, () -> DUMMY_SAMPLER);
    }

    private AudioSamplers() {
    }

    public static AudioSampler of(AudioType type) {
        Supplier<AudioSampler> supplier = SAMPLES.get(type);
        // A type without an entry, such as null, is rejected here instead of falling back to the
        // dummy sampler.
        if (supplier == null) {
            throw new IllegalArgumentException("Invalid sampler, only supported:\t" + SAMPLES.keySet());
        }
        return supplier.get();
    }

    /**
     * choose sampler according to the audio type and return instance
     *
     * @param audioFiles list of audio files, when complicated format, it may has multiple
     * @return sampler instance
     */
    public static AudioSampler of(@NonNull List<String> audioFiles) {
        // Keeps only non-empty paths that name an existing regular file, keyed by AudioType; when
        // two paths share a type, the later one in the list wins.
        Map<AudioType, String> typeFileMap = audioFiles.stream().
                filter(path -> !TextUtils.isEmpty(path) && new File(path).isFile()).
                collect(Collectors.toMap(AudioType::of, String::trim, (o, n) -> n));

        AtomicReference<AudioSampler> ref = new AtomicReference<>();
        // Takes the first registry type present among the files, so WAV and M4A files together
        // yield a WAV sampler given the WAV path; a file typed UNKNOWN sets the source on the
        // shared dummy.
        SAMPLES.entrySet().stream().
                filter(sampleEntry -> typeFileMap.keySet().contains(sampleEntry.getKey())).
                findFirst().ifPresent(v -> ref.set(v.getValue().get().setSrcFile(typeFileMap.get(v.getKey()))));

        if (ref.get() != null) {
            return ref.get();
        }

        LogUtils.logError(TAG, "no sampler found, only supported:\t" + SAMPLES.keySet());
        return DUMMY_SAMPLER;
    }
}
