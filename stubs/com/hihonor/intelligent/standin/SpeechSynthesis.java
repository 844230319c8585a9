/*
 * Stand-in for the speech synthesis engines, cloud and on-device (they can't be had here): the text
 * becomes 16 kHz mono 16-bit PCM, 80 ms per character, a tone whose pitch follows the character
 * for letters and digits and silence for the rest, at the request's volume (0-100). The audio is
 * handed on in 100 ms pieces; the synthesis stops early once the caller's check says so.
 */
package com.hihonor.intelligent.standin;

import com.hihonor.intelligent.tts.request.SpeechSynthesizerRequest;

import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

public final class SpeechSynthesis {
    public static final int SAMPLE_RATE = 16000;
    private static final int CHAR_SAMPLES = SAMPLE_RATE * 80 / 1000;
    private static final int PIECE_BYTES = SAMPLE_RATE * 2 / 10;

    private SpeechSynthesis() {
    }

    public static void synthesize(SpeechSynthesizerRequest request, BooleanSupplier canceled, Consumer<byte[]> pieces) {
        String text = request.getText() == null ? "" : request.getText();
        double amplitude = Short.MAX_VALUE * Math.max(0, Math.min(100, request.getVolume())) / 100.0 * 0.5;
        byte[] piece = new byte[PIECE_BYTES];
        int filled = 0;
        for (int i = 0; i < text.length() && !canceled.getAsBoolean(); i++) {
            char c = text.charAt(i);
            double frequency = Character.isLetterOrDigit(c) ? 200 + c % 600 : 0;
            for (int n = 0; n < CHAR_SAMPLES; n++) {
                short sample = (short) (amplitude * Math.sin(2 * Math.PI * frequency * n / SAMPLE_RATE));
                piece[filled++] = (byte) sample;
                piece[filled++] = (byte) (sample >> 8);
                if (filled == piece.length) {
                    pieces.accept(piece.clone());
                    filled = 0;
                }
            }
        }
        if (filled > 0 && !canceled.getAsBoolean()) {
            byte[] last = new byte[filled];
            System.arraycopy(piece, 0, last, 0, filled);
            pieces.accept(last);
        }
    }
}
