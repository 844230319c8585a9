/*
 * Splits an audio file into parts by a byte threshold; Callback names each output file and
 * receives each part and the outcome.
 */
package com.hihonor.hivoice.audio.edit.converter;

import java.io.File;

public interface IAudioSpliter {
    void split(File src, int splitLengthThreshold, Callback callback) ;

    interface Callback {
        String getSplitFilePath(int total, int splitPos);
        void onSplitFileCreate(String path, int total, int splitIndex);
        void onSuccess();
        void onError();
        void noNeedSplit();
    }
}
