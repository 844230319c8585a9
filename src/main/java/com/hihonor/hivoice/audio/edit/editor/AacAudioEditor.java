/*
 * Copies chosen time ranges of the first audio track of a file into a 3GPP container without
 * re-encoding. cutToFile reads the inherited sections list and seeks to each range in order. It
 * shifts timestamps so the ranges play back to back. release closes the muxer and extractor
 * afterwards.
 */
package com.hihonor.hivoice.audio.edit.editor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacAudioEditor extends AudioEditor {
    public MediaMuxer muxer;
    /**
     * Created with the object and released in release, so each instance holds one extractor.
     */
    public MediaExtractor extractor = new MediaExtractor();
    public int audioTrackIndex = -1;
    public MediaFormat trackFormat;

    /**
     * The extractor is released in finally, so it runs even if muxer release throws. It is
     * released even when no muxer was ever created.
     */
    @Override
    public void release() {
        try {
            if (null != muxer) {
                muxer.release();
            }
        } catch (IllegalStateException e) {
            Log.e("AacAudioEditor", "sometimes muxer maybe on ill state, just go on");
        } finally {
            if (null != extractor) {
                try {
                    extractor.release();
                } catch (IllegalStateException e) {
                    Log.e("AacAudioEditor", "sometimes extractor maybe on ill state, just go on");
                }
            }
        }
    }

    @Override
    public void cutToFile(String sourcePath, String destPath) {
        try {
            // On IOException the method returns without writing anything and without throwing.
            muxer = new MediaMuxer(destPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_3GPP);
            extractor.setDataSource(sourcePath);
            int trackCount = extractor.getTrackCount();
            audioTrackIndex = -1;
            for (int i = 0; i < trackCount; i++) {
                trackFormat = extractor.getTrackFormat(i);
                String mime = trackFormat.getString(MediaFormat.KEY_MIME);
                if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                    extractor.selectTrack(i);
                    audioTrackIndex = muxer.addTrack(trackFormat);
                    muxer.start();
                    break;
                }
            }
        } catch (IOException e) {
            Log.e("AacAudioEditor", "cut out audio exception");
            return;
        }
        // No audio track was found, so nothing is written.
        if (audioTrackIndex == -1) {
            return;
        }

        ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int sampleSize;
        long writeTimeUs = 0L, prevTimeUs = -1L;
        bufferInfo.presentationTimeUs = 0;
        int sectionInterval = sections.size();
        long offset;
        for (int i = 0; i < sectionInterval; i++) {
            Pair<Long, Long> section = sections.get(i);
            // Section bounds are in microseconds, like getSampleTime. Seeking to the closest sync
            // sample can land before the section start.
            extractor.seekTo(section.first, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            offset = 0L;
            // offset is the first section's start plus every gap between consecutive sections up
            // to this one. For example, sections (1000000, 2000000) and (4000000, 5000000) give
            // offsets 1000000 and then 3000000, so a sample at 4500000 is written at 1500000.
            for (int j = 0; j <= i; j++) {
                if (0 == j) {
                    offset += sections.get(j).first;
                } else {
                    offset += sections.get(j).first - sections.get(j - 1).second;
                }
            }
            // Clearing running ends the copy early; the muxer is still stopped afterwards.
            while (running) {
                sampleSize = extractor.readSampleData(buffer, 0);
                if (sampleSize <= 0) {
                    break;
                }
                // Passing the section end records the last written time, so the next section drops
                // samples that would not move time forward.
                if (extractor.getSampleTime() > section.second) {
                    prevTimeUs = writeTimeUs;
                    break;
                }
                writeTimeUs = extractor.getSampleTime() - offset;
                // Samples before the section start, or not later than the last written one, are
                // skipped rather than written.
                if (writeTimeUs < 0 || writeTimeUs <= prevTimeUs) {
                    extractor.advance();
                    continue;
                }
                long totalTimeUs = 0L;
                for (Pair<Long, Long> sec : sections) {
                    totalTimeUs += (sec.second - sec.first);
                }
                if (totalTimeUs != 0) {
                    Math.toIntExact(100 * writeTimeUs / totalTimeUs);
                }
                bufferInfo.offset = 0;
                bufferInfo.size = sampleSize;
                // Every sample is written with the key-frame flag.
                bufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
                bufferInfo.presentationTimeUs = writeTimeUs;
                muxer.writeSampleData(audioTrackIndex, buffer, bufferInfo);
                extractor.advance();
            }
        }
        // Runs after all sections, even when a section produced no samples.
        muxer.stop();
    }


}
