/*
 * Checks that the database migrations carry a hand-made version 12 file up to the current schema.
 * closeDatabase runs after every test and is also called at the start of the test: it closes
 * whatever instance sits in the private static sInstance and clears the field. The test then
 * writes the old file with a plain SupportSQLiteOpenHelper, lets AppDataBase.getInstance open and
 * migrate it, and checks one row and the old table.
 */
package com.hihonor.soundrecorder.datasource.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory;

import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class AppDataBaseTest {
    @After
    public void closeDatabase() throws ReflectiveOperationException {
        // The singleton lives in a private static field, so reflection is the only way to reach
        // it.
        Field instance = AppDataBase.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        AppDataBase db = (AppDataBase) instance.get(null);
        if (db != null) {
            db.close();
        }
        // Clearing the field after close leaves no closed instance behind for later getInstance
        // calls.
        instance.set(null, null);
    }

    /**
     * A version 12 file (the tables MIGRATION_1_12 makes, plus a table of the older schema)
     * opens at version 15: the record keeps its values and gains the new columns' defaults.
     */
    @Test
    public void migrationsLeadFromVersion12ToTheCurrentSchema() throws ReflectiveOperationException {
        // The application opened the current database at its start; the older file takes its place.
        closeDatabase();
        // Deleting the file makes the helper below create it fresh at version 12, so its onCreate
        // runs.
        RuntimeEnvironment.getApplication().deleteDatabase(AppDataBase.DB_NAME);
        SupportSQLiteOpenHelper helper = new FrameworkSQLiteOpenHelperFactory().create(
                SupportSQLiteOpenHelper.Configuration.builder(RuntimeEnvironment.getApplication())
                        .name(AppDataBase.DB_NAME)
                        .callback(new SupportSQLiteOpenHelper.Callback(12) {
                            @Override
                            public void onCreate(SupportSQLiteDatabase db) {
                                // MIGRATION_1_12 builds the version 12 tables, and T_SubID is
                                // added so the test can check that the later migrations remove it.
                                SoundMigration.MIGRATION_1_12.migrate(db);
                                db.execSQL("CREATE TABLE T_SubID (_id INTEGER PRIMARY KEY)");
                            }

                            // Left empty because the file is always new here, so only onCreate
                            // runs.
                            @Override
                            public void onUpgrade(SupportSQLiteDatabase db, int oldVersion, int newVersion) {
                            }
                        }).build());
        ContentValues values = new ContentValues();
        values.put("title", "Old");
        values.put("_data", "/Sounds/Old.m4a");
        values.put("duration", 7000L);
        // Only title, path and duration are set; every other column keeps its version 12 default.
        helper.getWritableDatabase().insert("normal_record_table", SQLiteDatabase.CONFLICT_NONE, values);
        // Closing the helper releases the file before AppDataBase opens it.
        helper.close();

        // The first getInstance after the reset opens the version 12 file, and the lookup by path
        // finds the row inserted above.
        EntityRecord old = AppDataBase.getInstance().recordDao().queryFileInfo("/Sounds/Old.m4a");

        assertEquals("Old", old.title);
        assertEquals(7000L, old.duration);
        // speechFlag and deletedTime of -1 and a null dataFrom show that the migrated row took the
        // defaults of the columns added after version 12.
        assertEquals(-1L, old.speechFlag);
        assertEquals(-1L, old.deletedTime);
        assertNull(old.dataFrom);
        try (Cursor cursor = AppDataBase.getInstance().query(
                "SELECT name FROM sqlite_master WHERE name = ?", new Object[]{"T_SubID"})) {
            // No row in sqlite_master means T_SubID no longer exists after the migrations.
            assertFalse(cursor.moveToFirst());
        }
    }
}
