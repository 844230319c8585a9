/*
 * Runs the inherited decoder in MediaCodec asynchronous mode on its own HandlerThread, so the
 * decoder callbacks drive sampling instead of per-index calls. The callback feeds the decoder the
 * first extractor frame at or after each multiple of the sample period. Decoded buffers are then
 * written in arrival order into the inherited samples through handleSampleBytes. doStop clears
 * pending callbacks and posts postSample and the thread quit to the worker thread, so the codec is
 * released on the same thread that handles its callbacks.
 */
package com.hihonor.soundrecorder.sample.acc;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.android.soundrecorder.util.HwLog;
import com.hihonor.soundrecorder.util.BytesBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

public class AsyncAacSampler extends AacSampler {
    /**
     * The volatile fields are read in doStop, which can run on the callback thread through stop().
     */
    private volatile HandlerThread workThread;
    private volatile Handler handler;

    private static final String TAG = AsyncAacSampler.class.getSimpleName();

    @Override
    protected void prepareDecoder() throws IOException {
        super.prepareDecoder();
        if (this.mediaFormat != null) {
            this.workThread = new HandlerThread("Async Acc Sampler Thread");
            this.workThread.start();

            handler = new Handler(this.workThread.getLooper());
            // The callback must be set before configure, and configure happens later in
            // startDecode, so the order is correct here.
            this.mediaDecoder.setCallback(new DecoderCallBack(), handler);
        } else {
            stop();
            HwLog.error(TAG, "no media format found, is a valid acc file?");
        }
    }

    @Override
    protected void sampleAsync(float samplePeriodUS) {
        HwLog.info(TAG, "start sample async");
    }

    @Override
    protected void doStop() {
        super.doStop();

        HwLog.info(TAG, "stop sampler if necessary");
        if (workThread != null && handler != null) {
            HwLog.info(TAG, "schedule to stop");
            // Queued callbacks are dropped first; postSample and the thread quit then run on the
            // worker after any callback already in progress.
            handler.removeCallbacksAndMessages(null);
            handler.post(() -> {
                this.postSample();
                workThread.quit();
            });
        }
        HwLog.info(TAG, "sample finished");
    }

    private class DecoderCallBack extends MediaCodec.Callback {
        /**
         * count is the index of the next sampling point to feed, and outputIdx is the next slot in
         * samples to fill.
         */
        private int count;
        private int outputIdx;

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec mediaCodec, int i) {
            try {
                long timeStamp = mediaExtractor.getSampleTime();
                // Extractor frames before count times period are skipped; for example, with a
                // 100000 µs period and count 2, frames are skipped until the sample time reaches
                // 200000 µs. If advance fails, the end-of-stream flag is queued instead.
                while (timeStamp < samplePeriodUs * count) {
                    if (!mediaExtractor.advance()) {
                        mediaCodec.queueInputBuffer(i, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        return;
                    }
                    timeStamp = mediaExtractor.getSampleTime();
                }

                // count grows once per fed frame, so feeding number n uses the first frame at or
                // after n times period.
                count++;
                ByteBuffer byteBuffer = mediaCodec.getInputBuffer(i);
                if (byteBuffer == null) {
                    return;
                }

                int size = mediaExtractor.readSampleData(byteBuffer, 0);
                if (size >= 0 && active.get()) {
                    // The frame is queued with its real timestamp and flags, and the extractor
                    // then advances past it.
                    mediaCodec.queueInputBuffer(i, 0, size, timeStamp, mediaExtractor.getSampleFlags());
                    mediaExtractor.advance();
                }
            } catch (IllegalStateException e) {
                HwLog.warn(TAG, "Media codec state exception");
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec mediaCodec,
                                            int i, @NonNull MediaCodec.BufferInfo bufferInfo) {
            try {
                ByteBuffer byteBuffer = mediaCodec.getOutputBuffer(i);
                if (byteBuffer == null) {
                    return;
                }

                boolean isEndOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean isMediaConfig = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                if (isEndOfStream) {
                    // An end-of-stream buffer may still carry data, so that data is handled before
                    // stopping.
                    if (byteBuffer.remaining() > 0 && active.get()) {
                        handleOutputBuffer(byteBuffer);
                    }
                    stop();
                } else if (!isMediaConfig && active.get()) {
                    handleOutputBuffer(byteBuffer);
                } else {
                    HwLog.info(TAG, "Media codec config info.");
                }
                // The buffer is released in every branch so that the codec can reuse it.
                mediaCodec.releaseOutputBuffer(i, false);
            } catch (IllegalStateException e) {
                HwLog.warn(TAG, "Media codec state exception");
            }

        }

        private void handleOutputBuffer(ByteBuffer decoderOutputBuffer) {
            // The slot is the order of arrival, not the timestamp; once it passes the end of
            // samples, sampling stops, but an empty samples array never triggers the stop.
            int index = outputIdx++;
            if (index < samples.length()) {
                // The bytes copied are those from the buffer's position up to its limit.
                byte[] bytes = new byte[decoderOutputBuffer.remaining()];
                decoderOutputBuffer.get(bytes , 0, bytes.length);
                handleSampleBytes(BytesBuffer.of(bytes), index, samples);
            } else if (samples.length() > 0) {
                stop();
            }
        }

        @Override
        public void onError(MediaCodec mediaCodec, MediaCodec.CodecException e) {
            HwLog.error(TAG, "exception when decode in async mode");
            stop();
        }

        @Override
        public void onOutputFormatChanged(MediaCodec mediaCodec, MediaFormat mediaFormat) {
        }
    }
}
