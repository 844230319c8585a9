/*
 * Picks the editor implementation for an audio type. A static map holds a constructor for each
 * supported type, and each call builds a new editor. Types without an entry fall back to the W4A
 * editor, RapidAacAudioEditor.
 */
package com.hihonor.soundrecorder.edit;

import com.hihonor.soundrecorder.common.AudioType;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public class AudioEditors {
    private static final Map<AudioType, Supplier<AudioEditor>> EDITORS = new HashMap<>(6);

    static {
        EDITORS.put(AudioType.W4A, RapidAacAudioEditor::new);
        EDITORS.put(AudioType.WAV, WavAudioEditor::new);
        EDITORS.put(AudioType.RAW, RawAudioEditor::new);
        EDITORS.put(AudioType.AMR, AmrAudioEditor::new);
    }

    public static AudioEditor of(AudioType audioType) {
        Supplier<AudioEditor> supplier = EDITORS.get(audioType);
        if (supplier == null) {
            return EDITORS.get(AudioType.W4A).get();
        }
        return supplier.get();
    }
}
