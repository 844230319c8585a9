/*
 * Stand-in for the AI SDK's speech synthesizer that plays what it makes (outside code, missing from
 * the tree): the audio of the text (standin.SpeechSynthesis) is played through the tree's
 * player.honorTts.HonorTtsPlayer; the listener gets code "3" when playback ends.
 */
package com.hihonor.intelligent.voicekit;

import android.media.AudioManager;
import android.os.Bundle;

import com.hihonor.intelligent.interfaces.EventListener;
import com.hihonor.intelligent.player.honorTts.HonorTtsPlayer;
import com.hihonor.intelligent.standin.SpeechSynthesis;
import com.hihonor.intelligent.tts.request.SpeechSynthesizerRequest;
import com.hihonor.intelligent.tts.result.SpeechSynthesizerResult;

public class SpeechSynthesizerPlayerWrapper extends SpeechSynthesizerStreamWrapper {
    private HonorTtsPlayer player;

    public SpeechSynthesizerPlayerWrapper(Bundle options) {
        super(options);
    }

    @Override
    public void speak(SpeechSynthesizerRequest request, Bundle options,
        EventListener<? super SpeechSynthesizerResult> listener) {
        canceled = false;
        worker.execute(() -> {
            HonorTtsPlayer current = new HonorTtsPlayer(() -> listener.onEvent(result("3", null)));
            player = current;
            Bundle track = new Bundle();
            track.putInt("sample_rate", SpeechSynthesis.SAMPLE_RATE);
            track.putInt("stream_type", AudioManager.STREAM_MUSIC);
            current.play(track);
            SpeechSynthesis.synthesize(request, () -> canceled, current::write);
            current.write(HonorTtsPlayer.ENG_FLAG);
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        HonorTtsPlayer current = player;
        if (current != null) {
            current.release();
        }
    }
}
