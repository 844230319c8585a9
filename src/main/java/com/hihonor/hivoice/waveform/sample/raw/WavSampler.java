/*
 * Reads the standard WAV header from the parent's buffered stream so that raw sampling can begin
 * at the audio data. preSample opens the stream and parses the header, filling channel count,
 * sample rate and byte depth. This leaves the stream just past the bits-per-sample field.
 * parseDurationUs continues reading from that point, so it only works after preSample.
 */
package com.hihonor.hivoice.waveform.sample.raw;

import com.hihonor.hivoice.log.LogUtils;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class WavSampler extends RapidRawSampler {

    private static final String TAG = WavSampler.class.getSimpleName();

    private static final int RIFF_CHUNK_LENGTH = 12;

    /**
     * Returns size bytes, read one at a time, as a little-endian buffer, the byte order WAV uses
     * for numbers.
     */
    private ByteBuffer getValueBuffer(int size) throws IOException {
        ByteBuffer input = ByteBuffer.allocate(size);
        for (int i = 0; i < size; i++) {
            input.put((byte) inputBuffer.read());
        }
        ((Buffer) input).flip();
        return input.order(ByteOrder.LITTLE_ENDIAN);
    }

    private void parseBytesPerSample() throws IOException {
        // 位深（bit）除以8得到每个采样点的字节数
        byteDepth = getValueBuffer(2).getShort(0) / 8;
    }

    private void parseChannelCount() throws IOException {
        channelCount = getValueBuffer(2).getShort(0);
    }

    /**
     * Standard fmt layout: the 10 skipped bytes are the chunk id, chunk size and audio format, and
     * the 6 between sample rate and bit depth are byte rate and block align.
     */
    private void parseFormatChunk() throws IOException {
        skipBytes(10);
        parseChannelCount();
        parseSampleRate();
        skipBytes(6);
        parseBytesPerSample();
    }

    private void parseSampleRate() throws IOException {
        originSampleRate = getValueBuffer(4).getInt(0);
    }

    private void parseWavHeader() throws IOException {
        skipRiffChunk();
        parseFormatChunk();
    }

    private void skipBytes(int len) throws IOException {
        while (len > 0) {
            byte[] buffer = new byte[len];
            int numberRead = inputBuffer.read(buffer);
            if (numberRead == -1) {
                return;
            }
            len -= numberRead;
        }
    }

    private void skipRiffChunk() throws IOException {
        skipBytes(RIFF_CHUNK_LENGTH);
    }

    @Override
    public long parseDurationUs(String srcFilePath) {
        if (Objects.isNull(inputBuffer)) {
            stop();
            return -1;
        }
        try {
            // In a canonical header, these 4 bytes are the data chunk id and the next 4 are its
            // size; e.g. 320000 bytes at 16000 Hz, 2 bytes and 1 channel gives 10000000 µs.
            skipBytes(4);
            ByteBuffer value = getValueBuffer(4);
            int sampleSize = value.getInt();
            return sampleSize * TimeUnit.SECONDS.toMicros(1) / (originSampleRate * byteDepth * channelCount);
        } catch (IOException e) {
            stop();
        }
        return -1;
    }

    @Override
    public void preSample(float samplePeriod) {
        super.preSample(samplePeriod);
        if (Objects.isNull(inputBuffer)) {
            stop();
            return;
        }
        try {
            parseWavHeader();
        } catch (IOException e) {
            LogUtils.logError(TAG, "parse wav header failed");
            stop();
        }
    }
}
