/*
 * Concatenates the sound tracks of several M4A files, in list order, into one M4A file with
 * mp4parser. Each source contributes its last track with the "soun" handler; a source with an
 * empty canonical path or without such a track adds nothing. Any failure is logged and rethrown as
 * an IOException wrapping the cause.
 */
package com.hihonor.hivoice.audio.edit.converter;

import android.text.TextUtils;
import android.util.Log;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.LinkedList;
import java.util.List;

/**
 * 用于将多个m4a文件合并成一个m4a文件
 */
public class M4aMerger implements IAudioMerger{
    private static final String TAG = "M4aMerger";

    @Override
    public void merge(List<File> src, File dst) throws IOException {
        long timeMillis = System.currentTimeMillis();
        Log.e(TAG, "start merge");
        try {
            LinkedList<Track> audioTrackList = new LinkedList<>();
            for (int i = 0; i < src.size(); i++) {
                String path = FileUtils.getFileCanonicalPath(src.get(i));
                Track audioTrack = null;
                if (!TextUtils.isEmpty(path)) {
                    Movie m = MovieCreator.build(path);
                    for (Track t : m.getTracks()) {
                        if ("soun".equals(t.getHandler())) {
                            audioTrack = t;
                        }
                    }
                }
                // Sources without a sound track are skipped.
                if (audioTrack != null) {
                    audioTrackList.add(audioTrack);
                }
            }
            Movie m = new Movie();
            // With no usable source the movie stays empty, and a container with no tracks is still
            // built and written.
            if (!audioTrackList.isEmpty()) {
                m.addTrack(new AppendTrack(audioTrackList.toArray(new Track[audioTrackList.size()])));
            }
            Container container = new DefaultMp4Builder().build(m);

            File requestFile = dst;
            // The old file is removed first because "rw" mode does not truncate, so bytes of a
            // longer earlier file would otherwise remain past the new end.
            if (requestFile.exists()) {
                requestFile.delete();
            }

            String name = FileUtils.getFileCanonicalPath(requestFile);
            FileChannel fc = new RandomAccessFile(name, "rw").getChannel();
            try {
                container.writeContainer(fc);
            } finally {
                fc.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "appendAacList error:" + e.getMessage());
            throw new IOException(e);
        }
        Log.e(TAG, "merge end,duration:" + (System.currentTimeMillis() - timeMillis));
    }
}
