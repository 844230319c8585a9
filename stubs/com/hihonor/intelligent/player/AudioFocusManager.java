/*
 * Stand-in for the AI SDK's audio focus helper (outside code, missing from the tree): takes the
 * transient audio focus for synthesized speech on the stream the player uses, and gives it back.
 */
package com.hihonor.intelligent.player;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Bundle;

import com.hihonor.intelligent.voicekit.VoiceKitContext;

public final class AudioFocusManager {
    private static final AudioFocusManager INSTANCE = new AudioFocusManager();

    private AudioFocusRequest focusRequest;

    public static AudioFocusManager getInstance() {
        return INSTANCE;
    }

    public synchronized void requestAudioFocus(AudioManager.OnAudioFocusChangeListener listener, Bundle bundle) {
        AudioManager audioManager = audioManager();
        if (audioManager == null) {
            return;
        }
        AudioFocusRequest.Builder builder = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
            .setAudioAttributes(new AudioAttributes.Builder()
                .setLegacyStreamType(bundle == null ? AudioManager.STREAM_MUSIC : bundle.getInt("stream_type")).build());
        if (listener != null) {
            builder.setOnAudioFocusChangeListener(listener);
        }
        focusRequest = builder.build();
        audioManager.requestAudioFocus(focusRequest);
    }

    public synchronized void abandonAudioFocus() {
        AudioManager audioManager = audioManager();
        if (audioManager != null && focusRequest != null) {
            audioManager.abandonAudioFocusRequest(focusRequest);
            focusRequest = null;
        }
    }

    private static AudioManager audioManager() {
        Context context = VoiceKitContext.getInstance().getContext();
        return context == null ? null : (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }
}
