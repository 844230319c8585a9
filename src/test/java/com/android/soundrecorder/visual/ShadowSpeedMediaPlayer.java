package com.android.soundrecorder.visual;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.PlaybackParams;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's media player, which also keeps its playback params, as a device's player does (the
 * host's answers null): the speed the app sets is the speed it reads back. The speed and the
 * audio usage last set on any player are the ones the test hears.
 */
@Implements(MediaPlayer.class)
public class ShadowSpeedMediaPlayer extends ShadowMediaPlayer {
    static float speed = 1f;

    static int usage;

    private PlaybackParams params = new PlaybackParams().setSpeed(1f);

    @Implementation
    @Override
    protected void setAudioAttributes(AudioAttributes attributes) {
        super.setAudioAttributes(attributes);
        usage = attributes.getUsage();
    }

    @Implementation
    protected PlaybackParams getPlaybackParams() {
        return params;
    }

    @Implementation
    protected void setPlaybackParams(PlaybackParams params) {
        this.params = params;
        speed = params.getSpeed();
    }
}
