/*
 * Picks the waveform sampler for an audio type, either directly by type or by inspecting a list of
 * files. A LinkedHashMap maps each AudioType to a supplier, and its insertion order ranks the
 * types when several files are given. Most suppliers build a new sampler per call. REALTIME and
 * UNKNOWN hand back shared instances, so settings applied to those are shared by every caller.
 */
package com.hihonor.soundrecorder.sample;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.common.AudioType;
import com.hihonor.soundrecorder.sample.acc.AsyncAacSampler;
import com.hihonor.soundrecorder.sample.raw.RapidRawSampler;
import com.hihonor.soundrecorder.sample.raw.SampleFileSampler;
import com.hihonor.soundrecorder.sample.raw.WavSampler;
import com.hihonor.soundrecorder.sample.realtime.MediaPlayerSampler;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/**
 * several samplers locate
 */
public final class AudioSamplers {

    /**
     * Returns the shared zero-length data source, so callers get an empty result instead of null.
     */
    public static final AudioSampler DUMMY_SAMPLER = new AudioSampler() {
        @Override
        protected AtomicArrayDataSource doSample() {
            return AtomicArrayDataSource.EMPTY;
        }
    };

    private static final String TAG = AudioSamplers.class.getSimpleName();
    /**
     * Insertion order is kept because of(List) picks the first matching type in this order.
     */
    private static final Map<AudioType, Supplier<AudioSampler>> SAMPLES =
            new LinkedHashMap<>(16);

    static {
        SAMPLES.put(AudioType.SAMPLE, () -> new SampleFileSampler());
        SAMPLES.put(AudioType.WAV, () -> new WavSampler());
        SAMPLES.put(AudioType.RAW, () -> new RapidRawSampler());
        // W4A and AMR both go to the same AAC sampler.
        SAMPLES.put(AudioType.W4A, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.AMR, () -> new AsyncAacSampler());
        SAMPLES.put(AudioType.REALTIME, () -> MediaPlayerSampler.INSTANCE);
        SAMPLES.put(AudioType.UNKNOWN, () -> DUMMY_SAMPLER);
    }

    private AudioSamplers() {
    }

    /**
     * get sampler by an certain type
     *
     * @param audioType which type sampler to get
     * @return which sampler can sample data from given audio type
     */
    public static AudioSampler of(AudioType audioType) {
        // An unregistered type yields no supplier and causes the exception below.
        Supplier<AudioSampler> faithful = SAMPLES.get(audioType);
        if (faithful == null) {
            throw new IllegalArgumentException("Invalid sampler, only supported:\t"
                    + SAMPLES.keySet());
        }
        return faithful.get();
    }

    /**
     * find the first sampler, in registration order, whose type matches one of the given files
     *
     * @param rawFiles valid files to construct
     * @return an faithful sampler which correspond to AudioType(first valid type)
     */
    public static AudioSampler of(@NonNull List<String> rawFiles) {
        // Blank entries and paths that are not existing files are dropped. When two files map to
        // the same type, the merge function keeps the later one: for ["a.wav", "b.wav"], b.wav
        // wins.
        Map<AudioType, String> validRawFiles = rawFiles.stream()
                .filter(f -> !TextUtils.isEmpty(f) && new File(f).isFile())
                .collect(Collectors.toMap(AudioType::of,
                        String::trim, (a, b) -> b));
        AtomicReference<AudioSampler> samplerAtomicReference = new AtomicReference<>();
        // Registration order decides the winner. Given a WAV file and a RAW file, the WAV sampler
        // is returned because WAV is registered before RAW.
        SAMPLES.entrySet().stream()
                .filter(e -> validRawFiles.keySet().contains(e.getKey()))
                .findFirst()
                .ifPresent(p -> samplerAtomicReference.set(p.getValue().get()
                        .setSrcFile(validRawFiles.get(p.getKey()))));
        if (samplerAtomicReference.get() != null) {
            return samplerAtomicReference.get();
        }
        HwLog.error(TAG, "no sampler found, only supported:\t" + SAMPLES.keySet());
        // An empty list, or one with no usable file, ends here with the shared dummy sampler.
        return AudioSamplers.DUMMY_SAMPLER;
    }

}
