package com.hihonor.hivoice.audio.settings.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.FrameLayout;

import com.hihonor.hivoice.audio.settings.view.AudioSettingsLayout;
import com.hihonor.hivoice.player.AudioPlayerController;
import com.hihonor.hivoice.player.SequenceMediaPlayer;
import com.hihonor.hivoice.waveform.sample.AudioSampler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The playback settings sheet: the speed bar sets the player's speed, and skip-silence moves a
 * position inside a quiet stretch to its end.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioSettingsManagerTest {
    @Test
    public void settingsSheetSetsSpeedAndSkipsSilence() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout parent = new FrameLayout(activity);
        activity.setContentView(parent);
        AudioPlayerController player = new AudioPlayerController(activity);
        AudioSettingsManager manager = new AudioSettingsManager();
        manager.setAudioPlayer(player);
        manager.bindCurrentVoiceUuid("voice");
        // 100 ms frames: loud, then quiet from 400 ms to 900 ms, then loud again.
        AudioSampler.AtomicArrayDataSource volumes = new AudioSampler.AtomicArrayDataSource(12);
        for (int i = 1; i < 12; i++) {
            volumes.set(i, i >= 4 && i < 9 ? 10 : 3000);
        }
        manager.setAudioParams("voice", null, volumes, 100f);
        AudioSettingsLayout sheet = new AudioSettingsLayout(activity, parent);
        manager.bindSettingsView(sheet);

        manager.showSettingsLayout();
        assertTrue(sheet.popupWindow.isShowing());
        assertEquals(500, manager.getSkipMutePosition("voice", 500));

        sheet.playSpeedLayout.seekBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
            new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        sheet.skipMuteSwitch.performClick();

        assertEquals(1.5f, ((SequenceMediaPlayer) player.player).speed, 0f);
        assertEquals(900, manager.getSkipMutePosition("voice", 500));
        assertEquals(1000, manager.getSkipMutePosition("voice", 1000));
    }
}
