/*
 * Encodes the audio track of an input file to AAC in an MPEG-4 container, using MediaCodec in
 * asynchronous mode. convert sets up the extractor, encoder and muxer, registers a callback and
 * returns right after starting the encoder. The result therefore arrives later through the
 * ResultCallback, on the codec's callback thread. Samples flow from the extractor into encoder
 * input buffers, and encoded output goes to the muxer once the codec reports its output format.
 * The three resource fields are shared by convert, the callbacks and releaseResources, which
 * closes them and nulls them on success, codec error or setup failure.
 */
package com.hihonor.hivoice.audio.edit.converter;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.callback.ResultCallback;

import java.io.IOException;
import java.nio.ByteBuffer;

public class WavToAacAsyncConverter implements IAudioTypeConverter {
    private static final String TAG = "AacAsync";
    public MediaExtractor extractor = null;
    public MediaCodec encoder = null;
    public MediaMuxer muxer = null;
    /**
     * Static, so every converter instance shares it. It is assigned when the encoder reports its
     * output format and read for each encoded buffer written to the muxer.
     */
    public static int audioTrackIndex = -1;

    /**
     * Scans every codec the platform lists and returns the first hardware-accelerated encoder for
     * the AAC MIME type. If none matches, it falls back to the platform's default AAC encoder,
     * which may throw IOException.
     */
    public static MediaCodec createAacEncoder() throws IOException {
        MediaCodecList codecList = new MediaCodecList(MediaCodecList.ALL_CODECS);
        for (MediaCodecInfo codecInfo : codecList.getCodecInfos()) {
            if (codecInfo.isEncoder() && codecInfo.isHardwareAccelerated()) {
                for (String type : codecInfo.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("audio/mp4a-latm")) {
                        LogUtils.logWarn(TAG, "createHardwareAwareEncoder hardware: " + codecInfo.getName());
                        return MediaCodec.createByCodecName(codecInfo.getName());
                    }
                }
            }
        }
        LogUtils.logInfo(TAG, "createHardwareAwareEncoder software");
        return MediaCodec.createEncoderByType("audio/mp4a-latm");
    }


    /**
     * Releases the extractor, encoder and muxer in that order, then nulls the fields. A later call
     * finds nothing to release, and the output callback stops writing once the muxer field is
     * null.
     */
    public final void releaseResources() {
        if (extractor != null) {
            extractor.release();
        }
        if (encoder != null) {
            encoder.stop();
            encoder.release();
        }
        if (muxer != null) {
            // muxer.stop throws IllegalStateException when the muxer was never started, for
            // example when setup failed before the encoder reported its format. Catching it still
            // lets release run.
            try {
                muxer.stop();
            } catch (IllegalStateException e) {
                LogUtils.logError(TAG, "Muxer stop error" + e.getMessage());
            }
            muxer.release();
        }
        extractor = null;
        encoder = null;
        muxer = null;
    }

    /**
     * Returns as soon as the encoder starts. Success is reported later with code 0 and outputPath;
     * any failure is reported with -1 and an empty string.
     */
    @Override
    public void convert(String inputPath, String outputPath, ResultCallback<String> callback) {
        final long startTime = System.currentTimeMillis(); // 记录开始时间
        try {
            // 初始化MediaExtractor
            extractor = new MediaExtractor();
            extractor.setDataSource(inputPath);
            LogUtils.logInfo(TAG, "Extractor initialized");

            // 选择音频轨道
            int trackIndex = -1;
            // Picks the first track whose MIME starts with "audio/", so only the first of several
            // audio tracks is encoded.
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("audio/")) {
                    trackIndex = i;
                    break;
                }
            }
            if (trackIndex == -1) {
                throw new IOException("No valid audio track found");
            }
            extractor.selectTrack(trackIndex);
            LogUtils.logInfo(TAG, "Input format: " + extractor.getTrackFormat(trackIndex));

            // 动态适配编码器参数
            MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);
            // Sample rate and channel count are copied from the input track, so there is no
            // resampling or channel mixing. getInteger throws if the input format lacks either
            // key, and the catch below handles that.
            MediaFormat encoderFormat = MediaFormat.createAudioFormat(
                    MediaFormat.MIMETYPE_AUDIO_AAC,
                    inputFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE),
                    inputFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT));

            encoderFormat.setInteger(MediaFormat.KEY_BIT_RATE, 64000);
            encoderFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                    MediaCodecInfo.CodecProfileLevel.AACObjectLC);            // 强制LC Profile
            // Maximum input size is sampleRate × channels × 3 bytes, e.g. 16000 Hz mono gives
            // 48000 and 44100 Hz stereo gives 264600.
            encoderFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,
                    encoderFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE) *
                            encoderFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT) * 3);

            encoder = createAacEncoder();
            encoder.configure(encoderFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
            LogUtils.logInfo(TAG, "Encoder configured: " + encoder.getName());


            // 初始化Muxer
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

            // 设置异步回调
            encoder.setCallback(new MediaCodec.Callback() {
                @Override
                public void onInputBufferAvailable(@NonNull MediaCodec codec, int index) {
                    // Each free input buffer takes the next extractor sample. A negative size
                    // means no samples are left, so an empty buffer flagged end of stream is
                    // queued instead.
                    ByteBuffer buffer = codec.getInputBuffer(index);
                    int size = extractor.readSampleData(buffer, 0);
                    if (size < 0) {
                        codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        LogUtils.logInfo(TAG, "End of input stream signaled");
                    } else {
                        // The extractor timestamp becomes the presentation time, and advance moves
                        // on only after this sample is queued.
                        codec.queueInputBuffer(index, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }

                @Override
                public void onOutputBufferAvailable(@NonNull MediaCodec codec,
                                                    int index,
                                                    @NonNull MediaCodec.BufferInfo info) {
                    ByteBuffer outputBuffer = codec.getOutputBuffer(index);
                    // End of stream finishes the job: this buffer is not written, all resources
                    // are released, and success is reported after release.
                    if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        final long endTime = System.currentTimeMillis();
                        LogUtils.logInfo(TAG, "success convert, Total time: " + (endTime - startTime) + "ms");
                        releaseResources();
                        callback.onResult(0, outputPath);
                        return;
                    }
                    // The muxer null check skips writing once releaseResources has run.
                    if (outputBuffer != null && muxer != null) {
                        muxer.writeSampleData(audioTrackIndex, outputBuffer, info);
                    }
                    codec.releaseOutputBuffer(index, false);
                }

                @Override
                public void onError(@NonNull MediaCodec codec, @NonNull MediaCodec.CodecException e) {
                    // Failure is reported before release here, the reverse of the success path.
                    LogUtils.logError(TAG, "Encoder error: " + e.getDiagnosticInfo());
                    callback.onResult(-1, "");
                    releaseResources();
                }

                @Override
                public void onOutputFormatChanged(@NonNull MediaCodec codec, @NonNull MediaFormat format) {
                    LogUtils.logInfo(TAG, "Output format changed: " + format);
                    // The muxer needs addTrack and start before any writeSampleData, so the
                    // codec's reported format defines the output track.
                    audioTrackIndex = muxer.addTrack(format);
                    muxer.start();
                }
            });

            // 启动编码（异步模式下无需死循环）
            encoder.start();
            LogUtils.logInfo(TAG, "Encoder started");

        } catch (Exception e) {
            // Any setup failure, including a missing audio track, releases whatever was already
            // created and reports -1.
            LogUtils.logError(TAG, "Encoding error: " + e.getMessage());
            releaseResources();
            callback.onResult(-1, "");
        }

    }
}
