/*
 * Checks that a recording opened from the main list appears in the playback fragment, and that
 * sharing from that fragment's toolbar starts a chooser. Each test saves one recording, builds the
 * list activity, and pumps the main looper so posted work runs before the assertions.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Toolbar;

import androidx.fragment.app.Fragment;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.visual.RecorderVisualFragmentEx;
import com.hihonor.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening a recording from the list shows it in the playback screen, which shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordBaseListActivityTest {
    @Test
    public void tappingARecordingOpensItsPlaybackScreen() throws Exception {
        TestStorage.use();
        FileInfo info = TestStorage.saveRecording("Memo.m4a");
        RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class, new Intent()).setup().get();
        ListView rows = list.findViewById(android.R.id.list);
        int first = rows.getHeaderViewsCount();
        // Polls up to 50 times, about 1 s, until the first row after the headers has been created
        // by the asynchronous load.
        for (int i = 0; i < 50 && rows.getChildAt(first) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Both the position and the id passed are the header count, i.e. the first recording row.
        rows.performItemClick(rows.getChildAt(first), first, first);
        shadowOf(Looper.getMainLooper()).idle();

        Fragment fragment = list.getSupportFragmentManager().findFragmentById(R.id.visual_container);
        assertTrue(fragment instanceof RecorderVisualFragmentEx);
        // The fragment's file path (read through getFilePatch) must be the saved recording's path.
        assertEquals(info.getFilePath(), ((RecorderVisualFragmentEx) fragment).getFilePatch());
    }

    @Test
    public void aRecordingIsSharedFromItsPlaybackScreen() throws Exception {
        TestStorage.use();
        FileInfo info = TestStorage.saveRecording("Memo.m4a");
        RecordListActivity list = Robolectric.buildActivity(RecordListActivity.class, new Intent()).setup().get();
        // Opens the recording directly through the activity's callback rather than by clicking a
        // row.
        list.onItemClick(info);
        shadowOf(Looper.getMainLooper()).idle();
        Toolbar toolbar = list.getSupportFragmentManager().findFragmentById(R.id.visual_container)
                .requireView().findViewById(R.id.toolbar);

        toolbar.getMenu().performIdentifierAction(R.id.share_voice, 0);

        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The chooser wraps the real send intent in its EXTRA_INTENT extra.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is shared as a content URI under this authority, not as a plain file path.
        assertEquals("com.android.soundrecorder.files", stream.getAuthority());
    }
}
