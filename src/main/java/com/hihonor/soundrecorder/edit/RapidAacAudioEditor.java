/*
 * Cuts time ranges out of an .m4a recording without re-encoding it. The sound track is loaded with
 * mp4parser, and each microsecond slice in timeSlices is mapped to a range of sample indices.
 * Those ranges are cropped, appended into one track and written as a new MP4 container. Files that
 * are not .m4a go to AacAudioEditor, which gets this editor's buffer, format and slice settings.
 * After the container is written, matching byte ranges of the samples AudioUtils reads from the
 * input are appended to the output, while a timer-driven reporter sends rising progress until the
 * final 100.
 */
package com.hihonor.soundrecorder.edit;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.util.HwLog;
import com.coremedia.iso.boxes.Container;
import com.googlecode.mp4parser.authoring.Movie;
import com.googlecode.mp4parser.authoring.Track;
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder;
import com.googlecode.mp4parser.authoring.container.mp4.MovieCreator;
import com.googlecode.mp4parser.authoring.tracks.AppendTrack;
import com.googlecode.mp4parser.authoring.tracks.CroppedTrack;
import com.hihonor.soundrecorder.util.AudioUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Rapid <i>AAC</i> audio editor, clips audios stored in <i>.m4a</i> files,
 * other files are handed to {@link AacAudioEditor}.
 */
public class RapidAacAudioEditor extends AudioEditor {
    private static final String TAG = RapidAacAudioEditor.class.getSimpleName();

    @Override
    public AudioEditor cutOut(String audioPath, String outPutPath, ProgressListener listener) {
        // Only .m4a files take the container path; any other file is delegated, so the copied
        // settings must include every field the delegate needs.
        if (!AudioUtils.isM4a(new File(audioPath))) {
            AudioEditor editor = new AacAudioEditor();
            editor.setBufferSize(this.mBufferSize);
            editor.setByteDepth(this.mByteDepth);
            editor.setChannelCount(this.mChannelCount);
            editor.setSampleRate(this.mSampleRate);
            editor.setTimeSlice(this.timeSlices);
            return editor.cutOut(audioPath, outPutPath, listener);
        }
        return super.cutOut(audioPath, outPutPath, listener);
    }

    @Override
    public void doCutOut(String inputPath, String outputPath) {
        edit(inputPath, outputPath, new CutOutTrackBuilder());
    }

    /**
     * Runs the whole pipeline in a fixed order: load the track, count samples, map slices, write
     * the container, then append raw samples. An empty slice mapping or a missing sound track
     * throws IllegalArgumentException, which escapes uncaught after the finally block stops the
     * timer. IOException is rethrown as IllegalStateException.
     */
    private void edit(String inputPath, String outputPath, TrackBuilder builder) {
        ProgressReporter progress = new ProgressReporter(listener);
        if (inputPath == null) {
            HwLog.error(TAG, "invalid audio file, no audio track detected in audio file");
            return;
        }

        List<Pair<Long, Long>> fixedFramePositions = null;
        long fixAudioFrame = 0;
        try {
            HwLog.info(TAG, "begin to fix audio track");
            Track audioTrack = fixAudioTrack(inputPath);
            if (audioTrack == null) {
                throw new IllegalArgumentException(
                        "invalid audio file input stream, no audio track detected in audio file");
            }

            // Despite the name, this is the track's sample count, used later to scale sample
            // indices into byte offsets.
            fixAudioFrame = fixLastSample(audioTrack);

            HwLog.info(TAG, "begin to fix start and end frame");
            fixedFramePositions = fixSampleSlices(audioTrack);
            if (fixedFramePositions.isEmpty()) {
                throw new IllegalArgumentException(
                        "invalid start time or end time, which can not fix a sample frame in audio file");
            }

            // Progress starts only after validation, so a rejected input never gets timer
            // callbacks.
            progress.start();

            HwLog.info(TAG, "begin to build output file");
            Track[] tracks = builder.build(audioTrack, fixedFramePositions, fixAudioFrame);
            Movie movie = new Movie();
            // AppendTrack concatenates the cropped pieces in list order, so the output plays the
            // kept slices back to back.
            movie.addTrack(new AppendTrack(tracks));
            buildOutput(outputPath, movie);
            cutOutSamplesIfNeed(inputPath, outputPath, fixedFramePositions, fixAudioFrame);
            // The final 100 is sent here because the timer's value only approaches 100 and never
            // sends it by itself in practice.
            listener.onProgress(100);
            HwLog.info(TAG, "edit finished");
        } catch (IOException ioException) {
            HwLog.error(TAG, "exception when edit audio file");
            throw new IllegalStateException(ioException);
        } finally {
            progress.stop();
        }
    }

    /**
     * Reads the input's samples through AudioUtils and appends the kept part to the written file.
     * An empty sample array leaves the output as the container alone.
     */
    private void cutOutSamplesIfNeed(String inputPath, String outputPath,
                                     List<Pair<Long, Long>> fixedFramePositions, long fixAudioFrame) {
        byte[] wholeSamples = AudioUtils.getSamplesFromAudioFile(inputPath);
        if (wholeSamples.length == 0) {
            return;
        }
        byte[] newSamples = pickNewSamples(fixedFramePositions, fixAudioFrame, wholeSamples);
        AudioUtils.appendSamplesToAudioFile(new File(outputPath), newSamples);
    }

    /**
     * Scales sample indices to even byte offsets. For example, 2000 bytes over 100 samples gives
     * factor 10, so slice (10, 20) maps to bytes 200 to 402, since the end gets one extra step of
     * 2 bytes. The end is clamped to the array, and ranges that end up empty are not copied.
     */
    private byte[] pickNewSamples(List<Pair<Long, Long>> fixedFramePositions, long fixAudioFrame, byte[] wholeSamples) {
        if (fixedFramePositions == null || fixAudioFrame == 0) {
            return null;
        }
        List<Pair<Integer, Integer>> newSampleBounds = new ArrayList<>(fixedFramePositions.size());
        // Number of two-byte units per track sample; the later multiplication by 2 keeps every
        // offset even.
        float factor = wholeSamples.length * 0.5F / fixAudioFrame;
        int outputLength = 0;
        for (Pair<Long, Long> framePosition : fixedFramePositions) {
            int startOffset = Math.round(framePosition.first * factor) * 2;
            int endOffset = Math.round(framePosition.second * factor + 1) * 2;
            if (endOffset > wholeSamples.length) {
                endOffset = wholeSamples.length;
            }
            if (endOffset > startOffset) {
                Pair<Integer, Integer> newBound = new Pair<>(startOffset, endOffset);
                newSampleBounds.add(newBound);
            }
            outputLength += endOffset - startOffset;
        }
        byte[] newSamples = new byte[outputLength];
        int offset = 0;
        for (Pair<Integer, Integer> newSampleBound : newSampleBounds) {
            System.arraycopy(wholeSamples, newSampleBound.first, newSamples, offset,
                    newSampleBound.second - newSampleBound.first);
            offset += newSampleBound.second - newSampleBound.first;
        }
        return newSamples;
    }

    /**
     * Maps each slice through fixSampleSlice and keeps list order. Slices that match no sample
     * range are silently dropped.
     */
    private List<Pair<Long, Long>> fixSampleSlices(@NonNull Track audioTrack) {
        List<Pair<Long, Long>> fixedSlices = new ArrayList<>(timeSlices.size());
        for (Pair<Long, Long> slice : timeSlices) {
            Pair<Long, Long> fixedSlice = fixSampleSlice(audioTrack, slice);
            if (fixedSlice != null) {
                fixedSlices.add(fixedSlice);
            }
        }
        return fixedSlices;
    }

    @Nullable
    private Track fixAudioTrack(String audioFilePath) throws IOException {
        Movie movie = MovieCreator.build(audioFilePath);
        List<Track> audioTracks = movie.getTracks();
        Track audioTrack = null;
        for (Track track : audioTracks) {
            if ("soun".equals(track.getHandler())) {
                audioTrack = track;
            }
        }
        return audioTrack;
    }

    /**
     * Converts a microsecond slice into a sample index pair, with the end index exclusive for
     * CroppedTrack. The start is the last sample starting at or before the slice start. The end is
     * the first later sample whose start is at least the slice length past that. Example:
     * timescale 44100 with 1024-unit samples (about 0.02322 s each) and slice 1 s to 2 s gives
     * start 43 and end 87. It returns null when the samples are empty or when no sample starts
     * after the slice start.
     */
    private Pair<Long, Long> fixSampleSlice(@NonNull Track audioTrack, Pair<Long, Long> slice) {
        long timeScale = audioTrack.getTrackMetaData().getTimescale();
        double fixedStartTime = (double) slice.first / TimeUnit.SECONDS.toMicros(1);
        double fixedSliceLength = (double) slice.second / TimeUnit.SECONDS.toMicros(1) - fixedStartTime;

        long[] sampleDurations = audioTrack.getSampleDurations();
        double sampleStartTime = 0;
        double sampleEndTime = -1;
        long startIndex = -1;
        for (int i = 0; i < sampleDurations.length; i++) {
            long sampleDuration = sampleDurations[i];
            if (sampleStartTime <= fixedStartTime) {
                sampleEndTime = sampleStartTime;
                startIndex = i;
            } else if (sampleStartTime - sampleEndTime >= fixedSliceLength) {
                return new Pair<>(startIndex, (long) i);
            } else if (i == sampleDurations.length - 1) {
                startIndex = startIndex > 0 ? startIndex - 1 : 0;
                return new Pair<>(startIndex, (long) i);
            }
            sampleStartTime += (double) sampleDuration / timeScale;
        }
        return null;
    }

    /**
     * Writes the built container from offset 0 of the output. It then truncates at the end of the
     * written data, so leftover bytes from a longer existing file are removed.
     */
    private void buildOutput(String outputPath, Movie movie) throws IOException {
        Container out = new DefaultMp4Builder().build(movie);
        try (RandomAccessFile ra = new RandomAccessFile(outputPath, "rw");
             FileChannel fc = ra.getChannel();) {
            fc.position(0);
            out.writeContainer(fc);
            fc.truncate(fc.position());
        } catch (IOException ioException) {
            HwLog.error(TAG, "build output failed");
            throw ioException;
        }
    }

    private long fixLastSample(Track audioTrack) {
        long[] sampleDurations = audioTrack.getSampleDurations();
        return sampleDurations.length;
    }

    @Override
    protected void postEdit() {
    }

    /**
     * Track builder.
     */
    private interface TrackBuilder {
        /**
         * Returns the tracks to concatenate, given the loaded track and the start and exclusive
         * end sample index pairs.
         */
        Track[] build(Track audioTrack, List<Pair<Long, Long>> fixedFramePositions, long audioFrame) throws IOException;
    }

    /**
     * Builder that crops the audio track to the given <i>sample</i> frame slices.
     */
    private static class CutOutTrackBuilder implements TrackBuilder {
        /**
         * Creates one CroppedTrack per position, in the same order as the list.
         */
        @Override
        public Track[] build(@NonNull Track audioTrack,
                             @NonNull List<Pair<Long, Long>> fixedFramePositions, long audioFrame) throws IOException {
            List<CroppedTrack> croppedTracks = new ArrayList<>(fixedFramePositions.size());
            fixedFramePositions.stream().forEach(
                    framePosition -> croppedTracks.add(new CroppedTrack(audioTrack, framePosition.first, framePosition.second))
            );
            return croppedTracks.toArray(new Track[croppedTracks.size()]);
        }
    }

    /**
     * Progress reporter.
     */
    private static class ProgressReporter {
        private final ProgressListener listener;
        private Timer timer;
        /**
         * Progress percentage as a float, starting at 0 and kept below 100 by the update rule.
         */
        private float process;

        ProgressReporter(ProgressListener listener) {
            timer = new Timer();
            this.listener = listener;
        }

        /**
         * Ticks immediately and then every 100 ms on the Timer's own thread, so the listener is
         * called off the caller's thread.
         */
        public void start() {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Closes one hundredth of the remaining gap each tick: 0, then 1, then 1.99,
                    // then 2.9701. After n ticks the value is 100*(1-0.99^n), which passes 50
                    // after about 69 ticks, or roughly 7 s.
                    ProgressReporter.this.process += (100 - ProgressReporter.this.process)
                            / 100;
                    ProgressReporter.this.listener
                            .onProgress(ProgressReporter.this.process < 100
                                    ? (int) ProgressReporter.this.process
                                    : 100);
                }
            }, 0, 100);
        }

        /**
         * A cancelled Timer cannot be scheduled again, so each edit creates its own reporter.
         */
        public void stop() {
            timer.cancel();
        }
    }
}
