/*
 * Stand-in for the AI SDK's speech synthesis result (outside code, missing from the tree): a piece
 * of 16 kHz mono 16-bit PCM, or code "3" with no audio when the text is done.
 */
package com.hihonor.intelligent.tts.result;

import com.hihonor.intelligent.bean.ExecuteResult;

public class SpeechSynthesizerResult extends ExecuteResult {
    private byte[] audio;

    public byte[] getAudio() {
        return audio;
    }

    public void setAudio(byte[] audio) {
        this.audio = audio;
    }
}
