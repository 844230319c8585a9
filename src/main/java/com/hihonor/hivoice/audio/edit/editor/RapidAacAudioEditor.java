/*
 * Cuts audio files down to the configured time sections. For non-M4A input, edit copies the
 * settings and sections into an AacAudioEditor and lets it do the work; M4A input goes to the
 * inherited edit. cutToFile finds the sound track with mp4parser and turns each section's
 * microsecond bounds into sample-index ranges. It crops those ranges and joins them in order into
 * one track, writes it to the destination, and then runs cutSamples on the same destination. A
 * ProgressReporter timer raises a progress value while this runs and is cancelled in a finally
 * block.
 */
package com.hihonor.hivoice.audio.edit.editor;

import android.util.Log;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.hihonor.hivoice.waveform.sample.AudioSampler;
import com.hihonor.hivoice.waveform.utils.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class RapidAacAudioEditor extends AudioEditor {

    public static final String TAG = "RapidAacAudioEditor";

    public RapidAacAudioEditor() {}

    @Override
    public AudioEditor edit(String srcPath, String dstPath, ProgressListener listener) {
        File file = new File(srcPath);
        if (AudioUtils.isM4a(file)) {
            return super.edit(srcPath, dstPath, listener);
        }
        AudioEditor editor = new AacAudioEditor();
        if (bufferSize <= 0) {
            editor.bufferSize = 1024*1024;
        } else {
            editor.bufferSize = bufferSize;
        }
        if (channels <= 0) {
            editor.channels = 2;
        } else {
            editor.channels = channels;
        }
        if (sampleWidth <= 0) {
            editor.sampleWidth = AudioSampler.Channel.STEREO.getChannelCount();
        } else {
            editor.sampleWidth = sampleWidth;
        }
        if (sampleRate <= 0) {
            editor.sampleRate = 16000;
        } else {
            editor.sampleRate = sampleRate;
        }
        editor.sections.addAll(sections);
        return editor.edit(srcPath, dstPath, listener);
    }

    @Override
    public void cutToFile(String src, String dst) {
        // The assert only runs when assertions are enabled; without it, empty sections give an
        // empty range list and the IllegalArgumentException below stops the cut.
        assert !sections.isEmpty();
        CutOutTrackBuilder builder = new CutOutTrackBuilder();
        ProgressReporter reporter = new ProgressReporter(listener);
        if (src == null) {
            Log.e(TAG, "invalid audio file, no audio track detected in audio file");
            return;
        }
        long totalSamplePointCount;
        List<Pair<Long, Long>> samples;
        try {
            Log.i(TAG, "begin to fix audio track");
            Track track = findAudioTrack(src);
            if (null == track) {
                throw new IllegalArgumentException("invalid audio file input stream, "
                        + "no audio track detected in audio file");
            }
            totalSamplePointCount = track.getSampleDurations().length;
            Log.i(TAG, "begin to fix start and end frame");
            samples = computeSampleRanges(track);
            if (samples.isEmpty()) {
                throw new IllegalArgumentException("invalid start time or end time, "
                        + "which can not fix a sample frame in audio file");
            }
            // Every 100 ms the timer moves progress one hundredth of the way from its current
            // value to 100, so from 0 it goes to 1, then 1.99, and so on; the listener is not
            // called here.
            reporter.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    reporter.progress = reporter.progress + (100 - reporter.progress) / 100;
                }
            }, 0, 100);
            Log.i(TAG, "begin to build output file");
            Movie movie = new Movie();
            Track[] tracks = builder.buildCroppedTracks(track, samples, totalSamplePointCount);
            movie.addTrack(new AppendTrack(tracks));
            writeMovie(dst, movie);
            // cutSamples must run after writeMovie, because it passes the same destination file to
            // AudioUtils.appendSamplesToAudioFile.
            cutSamples(src, dst, samples, totalSamplePointCount);
            Log.i(TAG, "edit finished");
        } catch (IOException e) {
            Log.e(TAG, "exception when edit audio file");
            // IOExceptions are rethrown as IllegalStateException, while the
            // IllegalArgumentExceptions above pass through unchanged; in every case the finally
            // block cancels the timer.
            throw new IllegalStateException(e);
        } finally {
            reporter.timer.cancel();
        }
    }

    @Override
    public void release() {}

    public static class CutOutTrackBuilder implements TrackBuilder {

        private CutOutTrackBuilder() {}

        /**
         * Builds one CroppedTrack per pair, using the pair's first and second values as the from
         * and to sample indices, and keeps them in the same order as the pairs.
         */
        public Track[] buildCroppedTracks(@NonNull Track track,
                                          @NonNull List<Pair<Long, Long>> samples,
                                          long total)
                throws IOException {
            List<Track> list = new ArrayList<>(samples.size());
            samples.stream().forEach(sample -> {
                list.add(new CroppedTrack(track, sample.first, sample.second));
            });
            return list.toArray(new Track[list.size()]);
        }
    }

    public interface TrackBuilder {}

    /**
     * Maps track sample indices to byte offsets in the extracted samples, where sampleLength is
     * half the number of bytes per track sample. Start and end are rounded and doubled so they
     * fall on two-byte boundaries. For example, 8000 raw bytes and a total of 100 give a
     * sampleLength of 40, so the range (10, 20) becomes bytes 800 to 1602. End is capped at the
     * raw length, and ranges that end up empty are skipped. With no raw bytes nothing is appended;
     * when total is zero, cropped stays null.
     */
    public final void cutSamples(String src, String dst, List<Pair<Long, Long>> samples, long total) {
        byte[] raw = AudioUtils.getSamplesFromAudioFile(src);
        if (raw.length == 0) {
            return;
        }
        File file = new File(dst);
        byte[] cropped = null;
        if (total != 0) {
            List<Pair<Integer, Integer>> sectionSamples = new ArrayList<>(samples.size());
            int len = 0;
            float sampleLength = 0.5f * raw.length / total;
            for (Pair<Long, Long> section : samples) {
                int start = Math.round(sampleLength * section.first) * 2;
                int end = Math.round(sampleLength * section.second + 1) * 2;
                if (end > raw.length) {
                    end = raw.length;
                }
                if (end > start) {
                    sectionSamples.add(new Pair<>(start, end));
                }
                len += end - start;
            }
            cropped = new byte[len];
            int offset = 0;
            for (Pair<Integer, Integer> section : sectionSamples) {
                System.arraycopy(raw, section.first, cropped, offset, section.second - section.first);
                offset += section.second - section.first;
            }
        }
        AudioUtils.appendSamplesToAudioFile(file, cropped);
    }

    /**
     * Adds up sample durations, converted to seconds, to find each section's bounds. Section times
     * are in microseconds. While the running total has not passed the start time, each sample
     * becomes the candidate start. After that, the range closes once the time since the start
     * reaches the section length, or at the last sample, where it reaches back one sample. For
     * example, with 0.064 s samples and a section from 0.1 s to 0.3 s, the result is the pair (1,
     * 5). A section that never closes adds no pair.
     */
    public final List<Pair<Long, Long>> computeSampleRanges(@NonNull Track track) {
        List<Pair<Long, Long>> ranges = new ArrayList<>(sections.size());
        for (Pair<Long, Long> section : sections) {
            double start = -1;
            long index = 0;
            long startIndex = -1;
            double currentTotal = 0;
            double sampleDuration;
            double timescale = track.getTrackMetaData().getTimescale();
            long[] sampleDurations = track.getSampleDurations();
            double startTime = (double) section.first / TimeUnit.SECONDS.toMicros(1);
            double duration = (double) section.second / TimeUnit.SECONDS.toMicros(1) - startTime;
            Pair<Long, Long> pair = null;
            for (long delta : sampleDurations) {
                if (currentTotal > startTime) {
                    if (currentTotal - start >= duration) {
                        pair = new Pair<>(startIndex, index);
                        break;
                    } else if (index == sampleDurations.length - 1) {
                        pair = new Pair<>(startIndex > 0 ? startIndex - 1 : 0L, index);
                        break;
                    }
                } else {
                    start = currentTotal;
                    startIndex = index;
                }
                sampleDuration = delta / timescale;
                currentTotal = currentTotal + sampleDuration;
                index += 1;
            }
            if (pair != null) {
                ranges.add(pair);
            }
        }
        return ranges;
    }

    @Nullable
    public final Track findAudioTrack(String path) throws IOException {
        Movie movie = MovieCreator.build(path);
        List<Track> tracks = movie.getTracks();
        Track ret = null;
        for (Track track : tracks) {
            if ("soun".equals(track.getHandler())) {
                ret = track;
            }
        }
        return ret;
    }

    /**
     * Writing starts at position 0 and the file is truncated where writing stopped, so leftover
     * bytes from a longer existing file are removed.
     */
    public final void writeMovie(String dst, Movie movie) throws IOException {
        Container out = new DefaultMp4Builder().build(movie);
        try (RandomAccessFile ram = new RandomAccessFile(dst, "rw");
             FileChannel fc = ram.getChannel()
        ) {
            fc.position(0);
            out.writeContainer(fc);
            fc.truncate(fc.position());
        } catch (IOException e) {
            Log.e(TAG, "build output failed");
            throw e;
        }
    }

    /**
     * Creating a reporter starts a Timer thread, so whoever creates one must cancel its timer, as
     * cutToFile does in its finally block.
     */
    public static class ProgressReporter {

        public final ProgressListener listener;

        public Timer timer = new Timer();

        public float progress;

        public ProgressReporter(ProgressListener listener) {
            this.listener = listener;
        }
    }
}
