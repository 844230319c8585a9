/*
 * Keeps one shared record of whether the app holds transient audio focus on the music stream, and
 * passes system focus changes to one registered AudioFocusListener. getInstance builds the shared
 * object from the first context it receives. requestAudioFocus and abandonAudioFocus call
 * AudioManager and keep the audioFocused flag in step with it, while the system calls
 * focusChangeListener when focus moves to or from other apps. The registered listener hears only
 * about full gain and about loss or transient loss; ducking and transient gains only update the
 * flag.
 */
package com.hihonor.hivoice.player;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class AudioFocusManager {
    /**
     * Guards creation in getInstance, so concurrent first calls build only one object.
     */
    public static final Object instanceLock = new Object();
    private static final String TAG = "AudioFocusManager";
    public static AudioFocusManager instance;
    /**
     * True while focus is believed held; request and abandon read it to skip repeated system
     * calls.
     */
    public boolean audioFocused;
    public AudioManager audioManager;
    public AudioFocusListener focusListener;

    /**
     * The same object is passed to AudioManager on request and on abandon, because abandon names
     * the listener that the request registered.
     */
    public AudioManager.OnAudioFocusChangeListener focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focus) {
            switch (focus) {
                case AudioManager.AUDIOFOCUS_LOSS:
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT");
                    audioFocused = false;
                    abandonAudioFocus();
                    if (focusListener != null) {
                        focusListener.onFocusLost();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK");
                    audioFocused = false;
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN");
                    audioFocused = true;
                    requestAudioFocus();
                    if (focusListener != null) {
                        focusListener.onFocusGained();
                    }
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT");
                    audioFocused = true;
                    requestAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK:
                    Log.i(TAG, "AudioFocusChange AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK");
                    audioFocused = true;
                    requestAudioFocus();
                    break;
                default:
                    Log.i(TAG, "AudioFocusChange focus = " + focus);
                    break;
            }
        }
    };

    public interface AudioFocusListener {
        void onFocusGained();
        void onFocusLost();
    }

    /**
     * A null context leaves audioManager null, and abandonAudioFocus then does nothing.
     */
    public AudioFocusManager(Context context) {
        if (context != null) {
            this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * Only the first call's context is used; once the instance exists, later contexts are ignored.
     */
    public static AudioFocusManager getInstance(Context context) {
        synchronized (instanceLock) {
            if (instance == null) {
                instance = new AudioFocusManager(context);
            }
            return instance;
        }
    }

    public void setFocusListener(AudioFocusListener listener) {
        focusListener = listener;
    }

    /**
     * 请求音频焦点
     */
    public void requestAudioFocus() {
        Log.i(TAG, "requestAudioFocus mIsAudioFocus = " + audioFocused);
        // Asks only while the flag is false, so calling again while focus is held sends nothing.
        if (!audioFocused) {
            int result = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            // Any other result leaves the flag false, so a later call asks again.
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocused = true;
            } else {
                Log.e(TAG, "AudioManager request Audio Focus result = " + result);
            }
        }
    }

    /**
     * 释放焦点
     */
    public final void abandonAudioFocus() {
        Log.i(TAG, "abandonAudioFocus mIsAudioFocus = " + audioFocused);
        // Needs both held focus and a manager; otherwise nothing is sent and the flag stays as it
        // is.
        if (audioFocused && audioManager != null) {
            audioManager.abandonAudioFocus(focusChangeListener);
            audioFocused = false;
        }
    }
}
