/*
 * Decodes the audio track of a compressed file with MediaExtractor and MediaCodec, producing one
 * decoded buffer for each sampling index. preSample selects the audio track, records its byte
 * depth, channel count and sample rate, and creates a decoder from the track's MIME type.
 * onPrepared configures and starts that decoder, and each sampleAt call then seeks to index times
 * period, queues one compressed frame and pulls one decoded frame back. Because of this, the
 * extractor and decoder must exist and be started before sampleAt runs. postSample stops the
 * decoder and releases both objects.
 */
package com.hihonor.soundrecorder.sample.acc;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.sample.AudioFileSampler;
import com.hihonor.soundrecorder.util.BytesBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AacSampler extends AudioFileSampler {
    private static final String TAG = AacSampler.class.getSimpleName();

    protected MediaExtractor mediaExtractor;
    protected MediaFormat mediaFormat;
    protected MediaCodec mediaDecoder;
    protected MediaCodec.BufferInfo decodeBufferInfo = new MediaCodec.BufferInfo();

    @Override
    protected void preSample(float samplePeriodUS) {
        // Stored in the inherited field so that subclasses can read the period later.
        this.samplePeriodUs = samplePeriodUS;
        try {
            prepareExtractor();
            prepareDecoder();
        } catch (IOException e) {
            HwLog.error(TAG, "Prepare decoder failed ");
            // An IOException from either step stops sampling; startDecode later sees the missing
            // decoder or format and stops again instead of configuring.
            stop();
        }
    }

    @Override
    protected void onPrepared() {
        // Starting is skipped once the sampler has been stopped, for example after a failed
        // prepare.
        if (active.get()) {
            startDecode();
        }
    }

    protected void prepareExtractor() throws IOException {
        mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(srcFile);
        int mediaCount = mediaExtractor.getTrackCount();
        // Every audio track is selected, and mediaFormat ends up holding the format of the last
        // audio track found.
        for (int i = 0; i < mediaCount; i++) {
            MediaFormat mediaFormat = mediaExtractor.getTrackFormat(i);
            String mime = mediaFormat.getString(MediaFormat.KEY_MIME);
            if (mime.startsWith("audio")) {
                this.mediaFormat = mediaFormat;
                // When the encoding key is absent, byteDepth keeps the value it already had.
                if (mediaFormat.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    byteDepth = byteDepthOf(mediaFormat.getInteger(MediaFormat.KEY_PCM_ENCODING));
                }
                if (mediaFormat.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    channelCount = mediaFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                originSampleRate = this.mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                mediaExtractor.selectTrack(i);
            }
        }
    }

    /**
     * Maps an AudioFormat encoding to bytes per sample: 8-bit gives 1, 16-bit gives 2 and float
     * gives 4. Any other encoding returns the current byteDepth unchanged.
     */
    private int byteDepthOf(int encoding) {
        switch (encoding) {
            case AudioFormat.ENCODING_PCM_8BIT:
                return 1;
            case AudioFormat.ENCODING_PCM_16BIT:
                return 2;
            case AudioFormat.ENCODING_PCM_FLOAT:
                return 4;
            default:
                return byteDepth;
        }
    }

    protected void prepareDecoder() throws IOException {
        if (mediaFormat != null) {
            mediaDecoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        } else {
            HwLog.error(TAG, "none audio format for decoder exist, exit.");
            stop();
        }
    }

    protected void startDecode() {
        if (mediaDecoder == null || mediaFormat == null) {
            HwLog.error(TAG, "prepare decoder failed");
            stop();
            return;
        }
        // No output surface and no crypto are used, and flags 0 configure the codec as a decoder,
        // so output arrives as byte buffers.
        mediaDecoder.configure(mediaFormat, null, null, 0);
        mediaDecoder.start();
    }

    @Override
    protected long parseDurationUs(String srcFile) {
        // The duration comes from the selected track's format, so it is known only after
        // prepareExtractor has run; -1 means unknown.
        if (mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
            return mediaFormat.getLong(MediaFormat.KEY_DURATION);
        }

        return -1L;
    }

    @Override
    protected BytesBuffer sampleAt(float samplePeriodUS, int idx) {
        // The target time is period times index; for example, a 50000 µs period at index 3 seeks
        // to 150000 µs.
        if (prepareInput((long) (samplePeriodUS * idx))) {
            return sampleOutput();
        }
        return BytesBuffer.EMPTY;
    }

    @Override
    protected void postSample() {
        // The decoder is released in finally, so it is freed even when stop throws
        // IllegalStateException on a codec in the wrong state.
        super.postSample();
        try {
            if (mediaDecoder != null) {
                mediaDecoder.stop();
            }
        } catch (IllegalStateException e) {
            HwLog.error(TAG, "close decoder exception");
        } finally {
            if (mediaDecoder != null) {
                mediaDecoder.release();
            }
            if (mediaExtractor != null) {
                try {
                    mediaExtractor.release();
                } catch (IllegalStateException e) {
                    HwLog.error(TAG, "close extractor exception");
                }
            }
        }
    }

    private boolean prepareInput(long timeStampUs) {
        // A timeout of -1 blocks until an input buffer is free; a negative index ends sampling.
        int index = mediaDecoder.dequeueInputBuffer(-1L);
        if (index < 0) {
            stop();
            return false;
        }
        ByteBuffer sampleBuffer = mediaDecoder.getInputBuffer(index);
        sampleBuffer.clear();
        // Seeking goes to the closest sync sample, so the frame that is read may lie slightly
        // before or after the exact target time.
        mediaExtractor.seekTo(timeStampUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);

        int sampleSize = mediaExtractor.readSampleData(sampleBuffer, 0);

        // A negative size means the extractor has no more samples, which ends sampling.
        if (sampleSize < 0) {
            stop();
            return false;
        }

        // Exactly one compressed frame is queued per call, with presentation time 0 and no flags.
        mediaDecoder.queueInputBuffer(index, 0, sampleSize, 0, 0);

        mediaExtractor.advance();
        return true;
    }

    private BytesBuffer sampleOutput() {
        byte[] bytes = null;
        // Waits up to 10 ms for decoded output; if none arrives, bytes stays null.
        int index = mediaDecoder.dequeueOutputBuffer(decodeBufferInfo, 10000L);
        if (index >= 0) {
            ByteBuffer outputBuffer = mediaDecoder.getOutputBuffer(index);
            bytes = new byte[decodeBufferInfo.size];
            outputBuffer.get(bytes);
            outputBuffer.clear();
            mediaDecoder.releaseOutputBuffer(index, false);
            // One more ready output buffer is released unread, so only the first decoded frame
            // after each seek is used.
            int nextIndex = mediaDecoder.dequeueOutputBuffer(decodeBufferInfo, 10000L);
            if (nextIndex >= 0) {
                mediaDecoder.releaseOutputBuffer(nextIndex, false);
            }
        }
        return BytesBuffer.of(bytes);
    }
}
