/*
 * Prepares one recording on an emptied volume, a 44-byte file whose 65 s duration comes from a
 * track registered with the shadow media extractor rather than from its bytes, then asks the
 * package manager for the launch intent and builds that activity through create, start and resume.
 * Once the list shows a data row, it checks the row's name and duration and that the content frame
 * is visible. It then draws the decor view into a bitmap, saves it as a PNG, and walks the view
 * tree to print every visible non-empty text.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaFormat;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.soundrecorder.visual.PlaybackAiJobsTest;
import com.hihonor.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The README's start command: starts the application and then the launcher activity that the
 * manifest names, on a phone that already holds a recording of 65 s in Sounds, writes the first
 * screen to target/start-screen.png and prints its texts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartTest {
    @Test
    public void launcherStartsAndShowsTheList() throws Exception {
        // Gives an empty volume with all-files access, so the mkdirs below returns true; it would
        // return false, failing the assert, if Sounds were already there.
        TestStorage.use();
        File wav = new File(Environment.getExternalStorageDirectory(), "Sounds/Interview.wav");
        assertTrue(wav.getParentFile().mkdirs());
        Files.write(wav.toPath(), new byte[44]);
        MediaFormat format = MediaFormat.createAudioFormat("audio/raw", 16000, 1);
        // KEY_DURATION is in microseconds: 65_000_000 µs is 65 s, which the row must show as
        // 00:01:05.
        format.setLong(MediaFormat.KEY_DURATION, 65_000_000L);
        // Any extractor that opens this path gets this one track, so the duration is read from
        // here and the file's contents are never parsed.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(wav.getAbsolutePath()), format, new byte[0]);
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(packageName);
        assertNotNull("the manifest names no launcher activity", launch);
        // asSubclass throws ClassCastException if the named class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The list scans Sounds as it starts; the recording gets its row with its duration.
        PlaybackAiJobsTest.run(Duration.ofSeconds(5),
                () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 1);

        assertTrue(list.isShown());
        // getChildAt counts only the views laid out on screen, so this is the first data row only
        // while the list sits at its top, as it does right after setup.
        View row = list.getChildAt(list.getHeaderViewsCount());
        // The name is shown without its extension: Interview.wav appears as Interview.
        assertEquals("Interview", ((TextView) row.findViewById(R.id.file_name)).getText().toString());
        assertEquals("00:01:05", ((TextView) row.findViewById(R.id.file_duration)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.contentFrame).getVisibility());

        View decor = activity.getWindow().getDecorView();
        // createBitmap throws if either size is zero, so this also needs the decor to have been
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and FileOutputStream creates no folders,
        // so target must already exist there.
        File png = new File("target/start-screen.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(launcher.getName() + " drawn to " + png.getPath() + ", it shows:");
        printTexts(decor);
    }

    /**
     * Prints depth first, parents before children; a hidden view returns at once, which skips its
     * whole subtree, since isShown is false under any hidden ancestor.
     */
    private static void printTexts(View view) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
