package com.hihonor.hivoice.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The voice card's player plays a list of files as one recording.
 */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerControllerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<String> files(int... durations) throws Exception {
        List<String> paths = new ArrayList<>();
        for (int duration : durations) {
            File file = folder.newFile("part" + paths.size() + ".m4a");
            String path = file.getCanonicalPath();
            ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION,
                String.valueOf(duration));
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(duration, 0));
            paths.add(path);
        }
        return paths;
    }

    @Test
    public void seekAndPositionSpanTheWholePlayList() throws Exception {
        AudioPlayerController player = new AudioPlayerController(RuntimeEnvironment.getApplication());
        player.setAudioPlayList(files(3000, 5000, 2000));
        player.prepare();

        assertEquals(10000, player.getDuration());
        player.seekTo(4500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4500, player.getCurrentPosition());
        assertEquals(1, ((SequenceMediaPlayer) player.player).currentIndex);

        player.seekTo(12000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10000, player.getCurrentPosition());
        player.seekTo(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.getCurrentPosition());
        player.release();
    }
}
