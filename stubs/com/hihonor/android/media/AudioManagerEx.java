/*
 * Stand-in for the ROM's audio helper (replaces com.hihonor.android.media.AudioManagerEx): a source
 * is active when a stock AudioManager's active recording uses it.
 */
package com.hihonor.android.media;

import android.app.ActivityThread;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;

public class AudioManagerEx {
    public static boolean isSourceActive(int source) {
        AudioManager audioManager = ActivityThread.currentApplication().getSystemService(AudioManager.class);
        for (AudioRecordingConfiguration recording : audioManager.getActiveRecordingConfigurations()) {
            if (recording.getClientAudioSource() == source) {
                return true;
            }
        }
        return false;
    }
}
