/*
 * Reads a WAV header from the inherited buffered stream before sampling, setting the channel
 * count, sample rate and byte depth from the fmt chunk as little-endian values. The header reads
 * consume 36 bytes. parseDurationUs then reads the next 8 bytes (an id and a size), so the stream
 * position is shared state and determines which bytes the later reads and samples see.
 */
package com.hihonor.soundrecorder.sample.raw;

import com.android.soundrecorder.util.HwLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.TimeUnit;

public class WavSampler extends RapidRawSampler {
    private static final String TAG = WavSampler.class.getSimpleName();

    @Override
    protected void preSample(float samplePeriodUS) {
        super.preSample(samplePeriodUS);
        if (inputBuffer == null) {
            stop();
            return;
        }

        try {
            parseWavHeader();
        } catch (IOException e) {
            HwLog.error(TAG, "parse wav header failed");
            stop();
        }
    }

    @Override
    protected long parseDurationUs(String srcFile) {
        if (inputBuffer == null) {
            stop();
            return -1L;
        }
        try {
            skipBytes(4);
            ByteBuffer buffer = getValueBuffer(4);
            int dataSize = buffer.getInt();
            // For example, a size of 960000 bytes at 48000 Hz, 2 bytes and 1 channel gives
            // 10000000 µs.
            return dataSize * TimeUnit.SECONDS.toMicros(1) / (originSampleRate * byteDepth * channelCount);
        } catch (IOException e) {
            stop();
        }
        return -1L;
    }

    private void parseWavHeader() throws IOException {
        skipRiffChunk();
        parseFormatChunk();
    }

    private void skipRiffChunk() throws IOException {
        skipBytes(12);
    }

    private void parseFormatChunk() throws IOException {
        // The 10 bytes skipped are the chunk id, the chunk size and the audio format fields.
        skipBytes(4 + 2 + 4);
        parseChannelCount();
        parseSampleRate();
        // The byte rate and the block align fields are skipped.
        skipBytes(4 + 2);
        parseBytesPerSample();
    }

    private void parseChannelCount() throws IOException {
        ByteBuffer buffer = getValueBuffer(2);
        channelCount = buffer.getShort(0);
    }

    private void parseSampleRate() throws IOException {
        ByteBuffer buffer = getValueBuffer(4);
        originSampleRate = buffer.getInt(0);
    }

    private void parseBytesPerSample() throws IOException {
        ByteBuffer buffer = getValueBuffer(2);
        // Bits per sample are divided by 8; for example, 16 gives 2.
        byteDepth = buffer.getShort(0) / Byte.SIZE;
    }

    private ByteBuffer getValueBuffer(int byteCount) throws IOException {
        ByteBuffer buffer = ByteBuffer.allocate(byteCount);
        for (int i = 0; i < byteCount; i++) {
            // A read of -1 at the end of the stream is stored as the byte 0xFF.
            buffer.put((byte) inputBuffer.read());
        }
        buffer.flip();
        return buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    private void skipBytes(int skipN) throws IOException {
        int remain = skipN;
        while (remain > 0) {
            // Bytes are read into a scratch buffer until the requested count has been consumed or
            // the end of the stream is reached.
            byte[] skipped = new byte[remain];
            int totalRead = inputBuffer.read(skipped);
            remain -= totalRead;
            if (totalRead == -1) {
                break;
            }
        }
    }
}
