/*
 * Static registries map an audio type, MIME string or converter kind to a supplier, and each
 * getter builds a fresh instance per call. MIME lookups need an exact key match: the AAC constant
 * ("audio/mp4a-latm") or "audio/x-wav". The merger, splitter and converter getters return null for
 * unregistered keys, while of() falls back to the M4A editor. The maps are public mutable HashMaps
 * filled once in the static initializer.
 */
package com.hihonor.hivoice.audio.edit;

import android.media.MediaFormat;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.audio.edit.converter.IAudioMerger;
import com.hihonor.hivoice.audio.edit.converter.IAudioSpliter;
import com.hihonor.hivoice.audio.edit.converter.IAudioTypeConverter;
import com.hihonor.hivoice.audio.edit.converter.M4ASplitter;
import com.hihonor.hivoice.audio.edit.converter.M4aMerger;
import com.hihonor.hivoice.audio.edit.converter.WavMerger;
import com.hihonor.hivoice.audio.edit.converter.WavSpliter;
import com.hihonor.hivoice.audio.edit.converter.WavToAacAsyncConverter;
import com.hihonor.hivoice.audio.edit.editor.AmrAudioEditor;
import com.hihonor.hivoice.audio.edit.editor.AudioEditor;
import com.hihonor.hivoice.audio.edit.editor.RapidAacAudioEditor;
import com.hihonor.hivoice.audio.edit.editor.RawAudioEditor;
import com.hihonor.hivoice.audio.edit.editor.WavAudioEditor;
import com.hihonor.hivoice.waveform.data.AudioType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class AudioEditors {
    /**
     * Four entries are registered, for M4A, WAV, RAW and AMR.
     */
    public static final Map<AudioType, Supplier<AudioEditor>> editorFactories = new HashMap<>(6);
    public static final Map<String, Supplier<IAudioMerger>> mergerFactories = new HashMap<>(2);
    public static final Map<String, Supplier<IAudioSpliter>> splitterFactories = new HashMap<>(2);
    public static final Map<ConverterType, Supplier<IAudioTypeConverter>> converterFactories = new HashMap<>(2);

    static {
        // The M4A entry is also the fallback in of(), so it must stay registered.
        editorFactories.put(AudioType.M4A, RapidAacAudioEditor::new);
        editorFactories.put(AudioType.WAV, WavAudioEditor::new);
        editorFactories.put(AudioType.RAW, RawAudioEditor::new);
        editorFactories.put(AudioType.AMR, AmrAudioEditor::new);
        mergerFactories.put(MediaFormat.MIMETYPE_AUDIO_AAC, M4aMerger::new);
        mergerFactories.put("audio/x-wav", WavMerger::new);
        splitterFactories.put(MediaFormat.MIMETYPE_AUDIO_AAC, M4ASplitter::new);
        splitterFactories.put("audio/x-wav", WavSpliter::new);
        converterFactories.put(ConverterType.WAV_TO_AAC, WavToAacAsyncConverter::new);
    }

    private AudioEditors() {
    }

    @Nullable
    public static IAudioTypeConverter getConverter(ConverterType type) {
        // Only WAV_TO_AAC is registered; any other key, including null, yields null.
        Supplier<IAudioTypeConverter> supplier = converterFactories.get(type);
        if (supplier == null) {
            return null;
        }
        return supplier.get();
    }

    @Nullable
    public static IAudioMerger getMerger(String mimeType) {
        // For example, "audio/x-wav" gives a new WavMerger, while any unregistered string gives
        // null.
        Supplier<IAudioMerger> supplier = mergerFactories.get(mimeType);
        if (supplier == null) {
            return null;
        }
        return supplier.get();
    }

    @Nullable
    public static IAudioSpliter getSpliter(String mimeType) {
        Supplier<IAudioSpliter> supplier = splitterFactories.get(mimeType);
        if (supplier == null) {
            return null;
        }
        return supplier.get();
    }

    public static AudioEditor of(AudioType audioType) {
        // An unregistered type, or null (HashMap.get accepts it), gets a new RapidAacAudioEditor
        // instead of null.
        Supplier<AudioEditor> supplier = editorFactories.get(audioType);
        if (supplier == null) {
            // 未知类型默认使用M4A编辑器
            return editorFactories.get(AudioType.M4A).get();
        }
        return supplier.get();
    }

    /**
     * Keys converterFactories; WAV_TO_AAC maps to WavToAacAsyncConverter.
     */
    public enum ConverterType {
        WAV_TO_AAC
    }
}
