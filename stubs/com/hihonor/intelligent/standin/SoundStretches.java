/*
 * Part of the stand-ins for the AI speech services (the cloud and on-device recognizers can't be had
 * here): finds the stretches of sound in 16-bit little-endian PCM, fed in pieces. A 20 ms frame is
 * sound when its RMS reaches THRESHOLD; gaps shorter than 300 ms are bridged and stretches shorter
 * than 100 ms are dropped. Each stretch is {startMs, endMs}.
 */
package com.hihonor.intelligent.standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class SoundStretches {
    static final int THRESHOLD = 500;
    private static final int FRAME_MS = 20;
    private static final int GAP_MS = 300;
    private static final int MIN_MS = 100;

    private final byte[] frame;
    private int filled;
    private long frameCount;
    private long startMs = -1;
    private long lastSoundEndMs;

    public SoundStretches(int sampleRate, int channels) {
        frame = new byte[Math.max(2, sampleRate * Math.max(1, channels) * FRAME_MS / 1000 * 2)];
    }

    /**
     * The text a recognizer gives for the n-th stretch (counted from 1).
     */
    public static String describe(int n, long startMs, long endMs) {
        return String.format(Locale.ROOT, "Speech %d from %.1f s to %.1f s.", n, startMs / 1000.0, endMs / 1000.0);
    }

    /**
     * Feeds more audio and returns the stretches that it closes.
     */
    public List<long[]> feed(byte[] pcm, int offset, int length) {
        List<long[]> closed = new ArrayList<>();
        for (int i = offset; i < offset + length; i++) {
            frame[filled++] = pcm[i];
            if (filled == frame.length) {
                onFrame(rms(), closed);
                filled = 0;
            }
        }
        return closed;
    }

    /**
     * Ends the audio: returns the stretch still open, if it is long enough.
     */
    public List<long[]> finish() {
        List<long[]> closed = new ArrayList<>();
        if (startMs >= 0 && lastSoundEndMs - startMs >= MIN_MS) {
            closed.add(new long[] {startMs, lastSoundEndMs});
        }
        startMs = -1;
        return closed;
    }

    /**
     * Start of the stretch still open, or -1.
     */
    public long openStartMs() {
        return startMs;
    }

    public long positionMs() {
        return frameCount * FRAME_MS;
    }

    private void onFrame(double rms, List<long[]> closed) {
        long frameStart = frameCount * FRAME_MS;
        frameCount++;
        if (rms >= THRESHOLD) {
            if (startMs < 0) {
                startMs = frameStart;
            }
            lastSoundEndMs = frameStart + FRAME_MS;
        } else if (startMs >= 0 && frameStart + FRAME_MS - lastSoundEndMs >= GAP_MS) {
            closed.addAll(finish());
        }
    }

    private double rms() {
        double sum = 0;
        int samples = frame.length / 2;
        for (int i = 0; i < samples; i++) {
            int sample = (short) ((frame[2 * i] & 0xff) | (frame[2 * i + 1] << 8));
            sum += (double) sample * sample;
        }
        return Math.sqrt(sum / samples);
    }
}
