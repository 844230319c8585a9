package com.hihonor.hivoice.audio.edit.converter;

import java.io.File;
import java.util.List;

/**
 * Merges the source files, in list order, into the single file dst.
 */
public interface IAudioMerger {
    void merge(List<File> src, File dst);
}
