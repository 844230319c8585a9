/*
 * Registers the backup provider under its authority, sets the handset preference, and reads the
 * shared_prefs row, where the setting comes back as the text "true". That text is turned back into
 * a Boolean in ContentValues, the preference is switched off, and inserting those values at the
 * same URI must switch it on again, which proves the insert restores what the query exported.
 */
package com.android.soundrecorder.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.soundrecorder.TestStorage;
import com.android.soundrecorder.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Backing up the settings through the provider and restoring them on another phone.
 */
@RunWith(RobolectricTestRunner.class)
public class SoundRecordBackupContentProviderTest {
    @Test
    public void settingsAreBackedUpAndRestored() {
        TestStorage.use();
        Robolectric.setupContentProvider(SoundRecordBackupContentProvider.class,
                "com.hihonor.soundrecorder.backupProvider");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri uri = Uri.parse("content://com.hihonor.soundrecorder.backupProvider/shared_prefs");
        // Set before the query, so the exported row holds true.
        PreferenceUtil.getInstance().setHandset(true);

        ContentValues backup = new ContentValues();
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            assertEquals("true", cursor.getString(cursor.getColumnIndex("is_earpiece")));
            // The cursor yields text, so it is parsed back to a Boolean before being put into the
            // values to restore.
            backup.put("is_earpiece", Boolean.parseBoolean(cursor.getString(cursor.getColumnIndex("is_earpiece"))));
        }
        // Switched off so that only the insert below can bring true back.
        PreferenceUtil.getInstance().setHandset(false);

        // Inserting at the shared_prefs URI is the restore step under test.
        resolver.insert(uri, backup);

        assertTrue(PreferenceUtil.getInstance().getHandset());
    }
}
