/*
 * Runs the same extractor and decoder in MediaCodec's asynchronous mode, with callbacks delivered
 * on a dedicated HandlerThread. Input callbacks feed one compressed sample per sample period, and
 * output callbacks write each decoded buffer into the next slot of samples. The callback is set in
 * prepareDecoder so it is in place before startDecode configures the codec. Sampling ends at end
 * of stream, when the slots are full, or on codec error, and doStop then releases the codec on the
 * worker thread and quits it.
 */
package com.hihonor.hivoice.waveform.sample.acc;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.waveform.utils.BytesBuffer;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * an asynchronous implements of ACC sampling
 * more effectively
 *
 */
public class AsyncAacSampler extends AacSampler {
    private static final String TAG = AsyncAacSampler.class.getSimpleName();

    /**
     * Volatile so doStop, which may run on a thread other than the one that ran prepareDecoder,
     * sees current values.
     */
    private volatile Handler handler;

    private volatile HandlerThread workThread;

    @Override
    public void doStop() {
        super.doStop();
        LogUtils.logInfo(TAG, "stop sampler if necessary");
        if (workThread != null && handler != null) {
            LogUtils.logInfo(TAG, "schedule to stop");
            // Pending callbacks are dropped, and the release runs as the next message on the
            // worker thread, after any callback already executing there.
            handler.removeCallbacksAndMessages(null);
            handler.post(() -> {
                postSample();
                workThread.quit();
            });
        }
        LogUtils.logInfo(TAG, "sample finished");
    }

    @Override
    public void prepareDecoder() throws IOException {
        super.prepareDecoder();
        // If super found no audio track it has already called stop, so no worker thread is
        // started.
        if (mediaFormat != null) {
            workThread = new HandlerThread("Async Acc Sampler Thread");
            workThread.start();
            handler = new Handler(workThread.getLooper());
            mediaDecoder.setCallback(new DecoderCallBack(), handler);
        } else {
            stop();
            LogUtils.logError(TAG, "no media format found, is a valid acc file?");
        }

    }

    @Override
    public void sampleAsync(float samplePeriod) {
        LogUtils.logInfo(TAG, "start sample async");
    }

    /**
     * decoder callback, working under all state machine flow
     */
    public class DecoderCallBack extends MediaCodec.Callback {

        /**
         * Number of input buffers handed out so far; it sets the minimum sample time for the next
         * input.
         */
        private int count;

        private int outputIdx;

        private DecoderCallBack() {
        }

        @Override
        public void onError(MediaCodec codec, MediaCodec.CodecException exception) {
            LogUtils.logError(TAG, "exception when decode in async mode");
            stop();
        }

        @Override
        public void onInputBufferAvailable(@NonNull MediaCodec codec, int idx) {
            try {
                long sampleTime = mediaExtractor.getSampleTime();
                // Skips compressed samples earlier than count periods: with samplePeriodUs 20000
                // and count 3 the extractor moves to the first sample at 60000 µs or later;
                // running out queues an empty end-of-stream buffer.
                while (sampleTime < samplePeriodUs * count) {
                    if (!mediaExtractor.advance()) {
                        codec.queueInputBuffer(idx, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        return;
                    }
                    sampleTime = mediaExtractor.getSampleTime();
                }

                ++count;
                ByteBuffer buffer = codec.getInputBuffer(idx);
                if (buffer == null) {
                    return;
                }

                int length = mediaExtractor.readSampleData(buffer, 0);
                // With a negative length or an inactive sampler, the buffer is not queued and the
                // extractor stays put.
                if (length >= 0 && active.get()) {
                    codec.queueInputBuffer(idx, 0, length, sampleTime, mediaExtractor.getSampleFlags());
                    mediaExtractor.advance();
                }
            } catch (IllegalStateException exported) {
                LogUtils.logWarn(TAG, "Media codec state exception");
            }
        }

        @Override
        public void onOutputBufferAvailable(@NonNull MediaCodec codec, int idx, @NonNull MediaCodec.BufferInfo info) {
            try {
                ByteBuffer buffer = codec.getOutputBuffer(idx);
                if (buffer == null) {
                    return;
                }
                boolean isEndOfStream = (info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                boolean isConfigInfo = (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0;
                // An end-of-stream buffer may still hold PCM, which is kept before stopping;
                // config buffers and buffers arriving while inactive are released unread.
                if (isEndOfStream) {
                    if (buffer.remaining() > 0 && active.get()) {
                        handleOutputBuffer(buffer);
                    }
                    stop();
                } else if (!isConfigInfo && active.get()) {
                    handleOutputBuffer(buffer);
                } else {
                    LogUtils.logInfo(TAG, "Media codec config info.");
                }
                codec.releaseOutputBuffer(idx, false);
            } catch (IllegalStateException exported) {
                LogUtils.logWarn(TAG, "Media codec state exception");
            }
        }

        private void handleOutputBuffer(ByteBuffer buffer) {
            int idx = outputIdx++;
            // With samples.length() of 100, the 101st buffer gets idx 100 and stops sampling; an
            // empty samples never stops here.
            if (idx < samples.length()) {
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data, 0, data.length);
                handleSampleBytes(BytesBuffer.of(data), idx, samples);
            } else {
                if (samples.length() > 0) {
                    stop();
                }
            }
        }

        /**
         * Format changes are ignored, so byteDepth, channelCount and originSampleRate keep the
         * values read from the track format.
         */
        @Override
        public void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        }


    }
}
