package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

/**
 * Playing a recording: PlayController binds PlaybackService, which plays the file through
 * MultiPlayer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Test
    public void playPauseAndStopARecording() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getFilesDir(), "Memo.m4a");
        Files.write(file.toPath(), new byte[16]);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        IBinder binder = Robolectric.buildService(PlaybackService.class).create().get()
                .onBind(new Intent(app, PlaybackService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlaybackService.class), binder);
        PlayController controller = PlayController.getInstance();
        controller.bindToService(app, null);
        shadowOf(Looper.getMainLooper()).idle();

        controller.startPlayback(file.getAbsolutePath());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(controller.isPlaying());
        assertEquals(file.getAbsolutePath(), controller.getPlayingFilePath());
        assertEquals(60000, controller.getPlayingDuration());

        controller.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, controller.getPlayingState());
        assertFalse(MultiPlayer.getInstance().isPlaying());

        controller.stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(controller.isWorking());
    }
}
