package com.hihonor.hivoice.audio.edit.converter;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Merges the source files, in list order, into the single file dst. Throws IOException when the
 * merge fails.
 */
public interface IAudioMerger {
    void merge(List<File> src, File dst) throws IOException;
}
