/*
 * Tests how the list activity reacts to its launch extras and to back presses. A content provider
 * registered under the phone recorder's authority serves a static list of call paths, which the
 * call-folder launch is expected to show instead of ordinary recordings. The second test sets the
 * shared view model's UI mode directly and checks that back first changes the mode and only a
 * second back finishes the activity.
 */
package com.android.soundrecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.lifecycle.ViewModelProvider;

import com.android.soundrecorder.ui.CallRecordListFragment;
import com.android.soundrecorder.visual.PlaybackAiJobsTest;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.viewmodel.RecordListViewModelEx;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * What the list screen does with the extras of its callers, and with back.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordListActivityTest {
    /**
     * The phone's call recorder, which lists the calls it recorded with their lengths.
     */
    public static class PhoneCallRecorder extends ContentProvider {
        /**
         * Static and shared between tests, so a test clears it before adding its own paths.
         */
        static final List<String> RECORDED = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor takes its columns from the caller's projection; each added row holds
            // four values, so addRow rejects a projection of any other length.
            MatrixCursor rows = new MatrixCursor(projection);
            for (String path : RECORDED) {
                // Each row holds the path, two fixed numbers and the row's index as its last
                // column.
                rows.addRow(new Object[] {path, 60000L, 1L, (long) rows.getCount()});
            }
            return rows;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * The call folder (the voice assistant's "open call recordings") is the call recordings list,
     * whose back goes back to the caller.
     */
    @Test
    public void callFolderOpensTheCallRecordingsList() throws Exception {
        TestStorage.use();
        TestStorage.saveRecording("Memo.m4a");
        // The call file is written under Sounds/CallRecord next to an ordinary recording, which
        // the call list must leave out.
        File call = new File(Environment.getExternalStorageDirectory(), "Sounds/CallRecord/Alice.m4a");
        assertTrue(call.getParentFile().mkdirs());
        Files.write(call.toPath(), new byte[16]);
        PhoneCallRecorder.RECORDED.clear();
        PhoneCallRecorder.RECORDED.add(call.getPath());
        // Registers the provider under the authority the app queries for call recordings.
        Robolectric.setupContentProvider(PhoneCallRecorder.class, "com.android.phone.autorecord");
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class,
                new Intent().putExtra("isCallfolder", true)).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // Waits up to 5 s, pumping the looper, until the asynchronous load shows at least one row.
        PlaybackAiJobsTest.run(Duration.ofSeconds(5), () -> list.getAdapter().getCount() - list.getHeaderViewsCount() >= 1);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.contentFrame)
                instanceof CallRecordListFragment);
        assertEquals(activity.getString(R.string.record_call),
                ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle().toString());
        // Exactly one row: the call is listed and Memo.m4a is not.
        assertEquals(1, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);
        // The title is the call file's name shown without its extension.
        assertEquals("Alice", ((TextView) list.getChildAt(list.getHeaderViewsCount())
                .findViewById(R.id.file_name)).getText().toString());

        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backFromPlaybackAloneReturnsToTheList() {
        TestStorage.use();
        RecordListActivity activity = Robolectric.buildActivity(RecordListActivity.class).setup().get();
        // Taken from the activity's own ViewModelProvider, so this is the same view model instance
        // the activity reads.
        RecordListViewModelEx viewModel = new ViewModelProvider(activity).get(RecordListViewModelEx.class);
        viewModel.setUiMode(4);
        activity.onBackPressed();
        // Back from mode 4 switches the view model to mode 2 without finishing the activity.
        assertEquals(Integer.valueOf(2), viewModel.getUiMode());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        // In mode 2 back finishes the activity.
        assertTrue(activity.isFinishing());
    }
}
