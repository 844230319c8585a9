/*
 * Saves one recording into test storage, builds a bare activity and shows the detail dialog that
 * RecorderUtils.createRecordDetailDialog builds for it, with null as the third argument. The test
 * checks that the name field shows the full file name, extension included. It also checks the path
 * field.
 */
package com.android.soundrecorder.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.TextView;

import com.android.soundrecorder.TestStorage;
import com.android.soundrecorder.file.FileInfo;
import com.hihonor.soundrecorder.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The details of a recording: its name, and where it is kept.
 */
@RunWith(RobolectricTestRunner.class)
public class RecorderUtilsTest {
    @Test
    public void detailsShowTheNameAndTheStorage() throws Exception {
        TestStorage.use();
        FileInfo info = TestStorage.saveRecording("Memo.m4a");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        AlertDialog dialog = RecorderUtils.createRecordDetailDialog(activity, info, null);
        dialog.show();

        assertEquals("Memo.m4a", ((TextView) dialog.findViewById(R.id.name_content)).getText().toString());
        String path = ((TextView) dialog.findViewById(R.id.path_content)).getText().toString();
        // The path must begin with the storage's label, not a raw directory, and end with the
        // folder and file name.
        assertTrue(path, path.startsWith(activity.getString(R.string.internal_storage)));
        assertTrue(path, path.endsWith("Sounds/Memo.m4a"));
    }
}
