/*
 * Splits an M4A file into several M4A files with mp4parser, cutting its sound track by sample
 * count. split validates the input, picks the sound track, turns the byte threshold into a sample
 * step and builds the list of cut points. splitTrack then writes one file per range between
 * consecutive cut points. Each output path comes from the callback, and each file is reported
 * before the next range is built.
 */
package com.hihonor.hivoice.audio.edit.converter;

import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * m4a 切割实现, 输出也是m4a
 */
public class M4ASplitter implements IAudioSpliter {
    private static final String TAG = "M4ASplitter";
    /**
     * Writes posArray.size() + 1 files: range i runs from the previous cut point to posArray[i],
     * and the last range runs to the track's final sample, so cut points must rise strictly. The
     * total passed to the callback is posArray.size(), one less than the number of files.
     */
    public final void splitTrack(Track track, List<Integer> posArray, IAudioSpliter.Callback callback) throws IOException {
        long sampleOffset = 0;
        int splitPos = 0;
        for (; splitPos <= posArray.size(); splitPos++) {
            long sampleCount = splitPos < posArray.size() ?
                    posArray.get(splitPos) : track.getSamples().size();
            Movie m = new Movie();
            m.addTrack(new CroppedTrack(track, sampleOffset, sampleCount));

            Container tracks = new DefaultMp4Builder().build(m);
            String fileName = callback.getSplitFilePath(posArray.size(), splitPos);
            try (FileOutputStream fos = new FileOutputStream( fileName)) {
                tracks.writeContainer(fos.getChannel());
            }
            callback.onSplitFileCreate(fileName, posArray.size(), splitPos);
            // The end of this range becomes the start of the next, so ranges neither overlap nor
            // leave gaps.
            sampleOffset = sampleCount;
        }
    }

    @Override
    public void split(File src, int splitLengthThreshold, IAudioSpliter.Callback callback) {
        long timeMillis = System.currentTimeMillis();
        Log.i(TAG, "splitLength:" + splitLengthThreshold);
        if (splitLengthThreshold <= 0) {
            Log.w(TAG, "params invalid");
            return;
        }
        if (!FileUtils.isNonEmptyFile(src)) {
            Log.w(TAG, "audioFile invalid");
            callback.onError();
            return;
        }
        int duration = MediaUtils.getMediaDuration(src);
        if (duration == 0) {
            Log.w(TAG, "duration is 0");
            callback.onError();
            return;
        }
        long fileSize = src.length();
        if (fileSize <= splitLengthThreshold) {
            callback.noNeedSplit();
            return;
        }
        try {
            Movie m = MovieCreator.build(FileUtils.getFileCanonicalPath(src));

            // If several tracks carry the "soun" handler, the last one wins.
            Track audioTrack = null;
            for (Track t : m.getTracks()) {
                if ("soun".equals(t.getHandler())) {
                    audioTrack = t;
                }
            }
            if (audioTrack == null) {
                Log.w(TAG, "no accTrack found");
                callback.onError();
                return;
            }

            int sampleCount = audioTrack.getSamples().size();
            float byteSteps = 1.0f * splitLengthThreshold;
            // Scales the byte threshold to a sample count by the file's average bytes per sample.
            // Example: 1000 samples, a 1,000,000-byte file and a 300,000-byte threshold give 300
            // samples per part; the loop below then yields cut points 300, 600 and 900, so four
            // files.
            int sampleSteps = (int) (sampleCount * (byteSteps / fileSize));
            List<Integer> posArray = new ArrayList<>();
            // A sampleSteps of 0 makes this condition divide by zero; the exception lands in the
            // catch below and ends in onError.
            for (int splitPos = 0; splitPos < (sampleCount - 1) / sampleSteps; splitPos++) {
                posArray.add(sampleSteps * (splitPos +1));
            }
            splitTrack(audioTrack, posArray, callback);
            callback.onSuccess();
            Log.i(TAG, "split success:" + (System.currentTimeMillis() - timeMillis));
        } catch (Exception e) {
            Log.w(TAG, "split error:" + e.getMessage());
            callback.onError();
        }
    }
}
