/*
 * Lists the audio file extensions and provides a filename filter that accepts names ending in any
 * of them.
 */
package com.hihonor.hivoice.audio.edit.editor;

import com.hihonor.hivoice.waveform.data.FileInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Locale;
import java.util.stream.Stream;

public class FileOperator {
    public static final String[] AUDIO_EXTENTIONS = {"amr", "3gpp", "wav", "m4a"};

    static {
        // Instantiates both comparators once, when the class is first loaded; the instances are
        // not kept.
        new FileInfo.ItemComparator();
        new FileInfo.ItemNameComparator();
    }

    private FileOperator() {
    }

    public static class RecordFilenameFilter implements FilenameFilter {
        private RecordFilenameFilter() {
        }

        @Override
        public boolean accept(File dir, String name) {
            if (null == name) {
                return false;
            }
            // Lower-cases the name with a fixed locale and matches the bare suffix without a dot,
            // so "Note.M4A" is accepted and so is "awav".
            return Stream.of(AUDIO_EXTENTIONS).anyMatch(type -> name.toLowerCase(Locale.ENGLISH).endsWith(type));
        }
    }
}
