/*
 * Decodes a compressed audio file to PCM with Android's MediaExtractor and MediaCodec for the
 * sampling base class. preSample finds the audio track and creates a decoder, and onPrepared
 * configures and starts it only while the sampler is active. Each sampleAt call then seeks, queues
 * one compressed sample and reads at most one decoded buffer. postSample stops and releases the
 * codec and extractor. Failures along this chain call stop rather than throw.
 */
package com.hihonor.hivoice.waveform.sample.acc;

import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.text.TextUtils;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.sample.AudioFileSampler;
import com.hihonor.hivoice.waveform.utils.BytesBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * acc format similar to aac, mp3 etc. sampler
 *
 */
public class AacSampler extends AudioFileSampler {

    private static final String TAG = AacSampler.class.getSimpleName();

    /**
     * Wait of 10 ms for decoded output; if nothing is ready by then, sampleOutput returns without
     * bytes.
     */
    private static final long DEQUEUE_TIMEOUT_US = 10_000L;

    private static final int ERROR_DURATION = -1;

    /**
     * A negative timeout makes dequeueInputBuffer wait indefinitely for a free input buffer.
     */
    private static final int NEGATIVE_TIMEOUT = -1;

    public MediaExtractor mediaExtractor;

    public MediaFormat mediaFormat;

    public MediaCodec mediaDecoder;

    public MediaCodec.BufferInfo decodeBufferInfo = new MediaCodec.BufferInfo();

    /**
     * Seeks to the sync frame closest to micros and queues exactly one compressed sample with
     * presentation time 0; returns false after stop() when no input index is given or
     * readSampleData reports end of data with a negative size.
     */
    private boolean prepareInput(long micros) {
        int inputBufferId = mediaDecoder.dequeueInputBuffer(NEGATIVE_TIMEOUT);
        if (inputBufferId < 0) {
            stop();
            return false;
        } else {
            ByteBuffer inputBuffer = mediaDecoder.getInputBuffer(inputBufferId);
            inputBuffer.clear();
            mediaExtractor.seekTo(micros, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
            int bufferSize = mediaExtractor.readSampleData(inputBuffer, 0);
            if (bufferSize < 0) {
                stop();
                return false;
            }
            mediaDecoder.queueInputBuffer(inputBufferId, 0, bufferSize, 0, 0);
            mediaExtractor.advance();
        }
        return true;
    }

    private BytesBuffer sampleOutput() {
        byte[] rawBytes = null;
        int outputBufferId = mediaDecoder.dequeueOutputBuffer(decodeBufferInfo, DEQUEUE_TIMEOUT_US);
        // A negative index (timeout, format or buffer change) skips the copy, so BytesBuffer.of
        // receives null.
        if (outputBufferId >= 0) {
            ByteBuffer outputBuffer = mediaDecoder.getOutputBuffer(outputBufferId);
            rawBytes = new byte[decodeBufferInfo.size];
            outputBuffer.get(rawBytes);
            outputBuffer.clear();
            mediaDecoder.releaseOutputBuffer(outputBufferId, false);

            // read rendered once
            int renderedBufferId = mediaDecoder.dequeueOutputBuffer(decodeBufferInfo, DEQUEUE_TIMEOUT_US);
            // This second buffer is released without being copied, so each call yields at most one
            // decoded buffer.
            if (renderedBufferId >= 0) {
                mediaDecoder.releaseOutputBuffer(renderedBufferId, false);
            }
        }
        return BytesBuffer.of(rawBytes);
    }

    @Override
    public void onPrepared() {
        if (active.get()) {
            startDecode();
        }
    }

    @Override
    public long parseDurationUs(String srcPath) {
        if (mediaFormat != null && mediaFormat.containsKey(MediaFormat.KEY_DURATION)) {
            return mediaFormat.getLong(MediaFormat.KEY_DURATION);
        }
        return ERROR_DURATION;
    }

    @Override
    public void postSample() {
        super.postSample();
        // An IllegalStateException from stop is only logged and the finally block still releases;
        // a failure releasing the decoder skips the extractor release, as both share one try.
        try {
            if (mediaDecoder != null) {
                mediaDecoder.stop();
            }
        } catch (IllegalStateException exported) {
            LogUtils.logError(TAG, "close decoder exception");
        } finally {
            try {
                if (mediaDecoder != null) {
                    mediaDecoder.release();
                }
                if (mediaExtractor != null) {
                    mediaExtractor.release();
                }
            } catch (IllegalStateException exported) {
                LogUtils.logError(TAG, "close extractor exception");
            }

        }
    }

    @Override
    public void preSample(float samplePeriod) {
        this.samplePeriodUs = samplePeriod;
        // The extractor must come first because prepareDecoder reads the mediaFormat it sets; an
        // IOException from a bad source or no codec for the MIME type ends sampling.
        try {
            prepareExtractor();
            prepareDecoder();
        } catch (IOException exception) {
            LogUtils.logError(TAG, "Prepare decoder failed ");
            stop();
        }
    }

    public void prepareDecoder() throws IOException {
        if (mediaFormat != null) {
            mediaDecoder = MediaCodec.createDecoderByType(mediaFormat.getString(MediaFormat.KEY_MIME));
        } else {
            LogUtils.logError(TAG, "none audio format for decoder exist, exit.");
            stop();
        }
    }

    public void prepareExtractor() throws IOException {
        mediaExtractor = new MediaExtractor();
        mediaExtractor.setDataSource(srcFile);
        int trackCount = mediaExtractor.getTrackCount();
        // The loop does not break on a match, so with several audio tracks each is selected and
        // mediaFormat and the derived fields come from the last one.
        for (int i = 0; i < trackCount; i++) {
            MediaFormat format = mediaExtractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            if (!TextUtils.isEmpty(mime) && mime.startsWith("audio")) {
                mediaFormat = format;
                // byteDepth is bytes per PCM sample: 1, 2 or 4 for 8-bit, 16-bit or float; other
                // encodings, or no key, keep the inherited value.
                if (format.containsKey(MediaFormat.KEY_PCM_ENCODING)) {
                    switch (format.getInteger(MediaFormat.KEY_PCM_ENCODING)) {
                        case AudioFormat.ENCODING_PCM_8BIT:
                            byteDepth = 1;
                            break;
                        case AudioFormat.ENCODING_PCM_16BIT:
                            byteDepth = 2;
                            break;
                        case AudioFormat.ENCODING_PCM_FLOAT:
                            byteDepth = 4;
                            break;
                        default:
                            break;
                    }
                }
                if (format.containsKey(MediaFormat.KEY_CHANNEL_COUNT)) {
                    channelCount = format.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                }
                originSampleRate = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                mediaExtractor.selectTrack(i);
            }
        }
    }

    @Override
    public BytesBuffer sampleAt(float time, int sampleRate) {
        // The product, truncated to int, is the seek position in microseconds: time 0.5 with
        // sampleRate 48000 seeks to 24000.
        if (prepareInput((int) (time * sampleRate))) {
            return sampleOutput();
        }
        return BytesBuffer.EMPTY;
    }

    public void startDecode() {
        if (mediaDecoder != null && mediaFormat != null) {
            mediaDecoder.configure(mediaFormat, null, null, 0);
            mediaDecoder.start();
        } else {
            LogUtils.logError(TAG, "prepare decoder failed");
            stop();
        }
    }
}
