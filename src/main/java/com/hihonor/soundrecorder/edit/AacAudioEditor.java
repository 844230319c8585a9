/*
 * Cuts an audio file down to a list of time slices without re-encoding, by copying compressed
 * samples from a MediaExtractor into a MediaMuxer. doCutOut first runs prepare, which opens the
 * muxer, selects the first audio track and starts the muxer. Only if a track was found does it
 * copy each slice in order and then stop the muxer. Sample times are moved back by the source time
 * cut away before each slice, so the output plays as one continuous track, and postEdit releases
 * both media objects afterwards.
 */
package com.hihonor.soundrecorder.edit;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Pair;

import com.android.soundrecorder.util.HwLog;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacAudioEditor extends AudioEditor {
    private static final String TAG = AacAudioEditor.class.getSimpleName();
    /**
     * Created once per editor instance and released by postEdit when the edit ends.
     */
    private MediaExtractor mediaExtractor = new MediaExtractor();
    private MediaMuxer mediaMuxer;
    /**
     * Muxer track index of the copied audio; -1 means no audio track was found, which makes
     * prepare return false.
     */
    private int audioTrackIndex = -1;
    private MediaFormat trackFormat;

    @Override
    public void doCutOut(String audio, String destFile) {
        if (!prepare(audio, destFile)) {
            return;
        }
        cutAudio2DestFile();
    }

    /**
     * Releases the muxer, then the extractor; an IllegalStateException from either is logged so
     * release goes on. The extractor is released even when no muxer was created.
     */
    @Override
    protected void postEdit() {
        if (mediaMuxer != null) {
            try {
                mediaMuxer.release();
            } catch (IllegalStateException e) {
                HwLog.error(TAG, "sometimes muxer maybe on ill state, just go on");
            }
        }
        if (mediaExtractor != null) {
            try {
                mediaExtractor.release();
            } catch (IllegalStateException e) {
                HwLog.error(TAG, "sometimes extractor maybe on ill state, just go on");
            }
        }
    }

    private boolean prepare(String sourceFile, String destFile) {
        try {
            mediaMuxer = new MediaMuxer(destFile, MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP);
            mediaExtractor.setDataSource(sourceFile);
            int trackCount = mediaExtractor.getTrackCount();
            audioTrackIndex = -1;
            for (int i = 0; i < trackCount; i++) {
                trackFormat = mediaExtractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (mime.startsWith("audio")) {
                    mediaExtractor.selectTrack(i);
                    audioTrackIndex = mediaMuxer.addTrack(trackFormat);
                    // addTrack has to come before start, and writeSampleData needs a started
                    // muxer, so the muxer starts as soon as its one track is added.
                    mediaMuxer.start();
                    break;
                }
            }
        } catch (IOException e) {
            HwLog.error(TAG, "cut out audio exception");
            return false;
        }
        return audioTrackIndex != -1;
    }

    private void cutAudio2DestFile() {
        ByteBuffer byteBuffer = ByteBuffer.allocate(mBufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        bufferInfo.presentationTimeUs = 0;
        int timeSize = timeSlices.size();
        long lastTimeInterval = -1;
        long presentationTimeUs = 0;
        for (int index = 0; index < timeSize; index++) {
            Pair<Long, Long> timeSlice = timeSlices.get(index);
            // Seeking to the closest sync sample can land before the slice start; those samples
            // get a negative time below and are skipped.
            mediaExtractor.seekTo(timeSlice.first, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            // Example: slices (2 s, 5 s) and (8 s, 10 s) give 2 s for the first slice and 2 + (8 -
            // 5) = 5 s for the second, so a sample at 8.5 s is written at 3.5 s.
            long timeDiscardUs = getTimeDiscardUs(index);
            // Ends on end of stream or on a sample past the slice end; once stop() clears
            // mIsActive, every remaining slice exits at once and the muxer is still stopped.
            while (mIsActive) {
                int length = mediaExtractor.readSampleData(byteBuffer, 0);
                if (length <= 0) {
                    break;
                }
                long sampleTime = mediaExtractor.getSampleTime();
                if (sampleTime > timeSlice.second) {
                    // Keeps the last time reached in this slice, so samples of the next slice at
                    // or before it are skipped and output times keep rising.
                    lastTimeInterval = presentationTimeUs;
                    break;
                }
                presentationTimeUs = sampleTime - timeDiscardUs;
                if (presentationTimeUs < 0 || presentationTimeUs <= lastTimeInterval) {
                    mediaExtractor.advance();
                    continue;
                }
                long totalTimeUs = this.getTotalTimeUs();
                // With the slices above, 5 s in total, a sample written at 3.5 s reports 70
                // percent; toIntExact throws if the quotient exceeds the int range.
                int progress = totalTimeUs != 0 ? Math.toIntExact(presentationTimeUs * 100 / totalTimeUs) : 0;
                listener.onProgress(progress);
                bufferInfo.offset = 0;
                bufferInfo.size = length;
                // Every copied sample is marked as a key frame.
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                bufferInfo.presentationTimeUs = presentationTimeUs;
                mediaMuxer.writeSampleData(audioTrackIndex, byteBuffer, bufferInfo);
                mediaExtractor.advance();
            }
        }
        mediaMuxer.stop();
    }

    /**
     * Sum of all slice lengths, recomputed for each written sample; zero only when the lengths sum
     * to zero.
     */
    private long getTotalTimeUs() {
        long totalTime = 0;
        for (Pair<Long, Long> timeSlice : timeSlices) {
            totalTime += (timeSlice.second - timeSlice.first);
        }
        return totalTime;
    }

    /**
     * Adds the start of the first slice and each gap between consecutive slices up to index, which
     * is all source time cut away before that slice begins.
     */
    private long getTimeDiscardUs(int index) {
        long timeDiscardUs = 0;
        for (int i = 0; i <= index; i++) {
            if (i == 0) {
                timeDiscardUs += timeSlices.get(i).first;
                continue;
            }
            timeDiscardUs += (timeSlices.get(i).first - timeSlices.get(i - 1).second);
        }
        return timeDiscardUs;
    }
}
