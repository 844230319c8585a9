/*
 * Defines the Room schema migrations for the recorder database: each Migration carries the version
 * pair it was built with and issues raw SQL through SupportSQLiteDatabase.execSQL. The step from 1
 * goes straight to 12 by creating normal_record_table, speech and tag, and copies no rows. The
 * steps 12->13, 13->14 and 14->15 each build on the layout the step before leaves. Each of those
 * later steps rebuilds a table in four moves: it renames the table to temp_table_name, creates the
 * new definition, copies rows with NULLs replaced by column defaults, and drops the temporary
 * table. Every rebuild uses the same temporary name, so each copy must finish and drop it before
 * the next table is renamed. The Java code keeps no shared state; the only shared state is the
 * database itself.
 */
package com.hihonor.soundrecorder.datasource.db;

import androidx.annotation.NonNull;
import androidx.room.migration.Migration;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.android.soundrecorder.util.HwLog;

/**
 * Holds only static Migration constants and a log tag, and keeps no per-instance state; the
 * constants are package-private, so only code in this package can reach them.
 */
public class SoundMigration {
     /**
      * Passed as the first argument of every HwLog.info call below, so all four steps log under
      * the same tag.
      */
     private static final String TAG = "SoundMigration";
    /**
     * Covers a database at version 1 that is upgraded to 12. It only creates tables: a table that
     * already exists under one of these names is left as it is, whatever its columns, and no rows
     * are copied from any other table.
     */
    static final Migration MIGRATION_1_12 = new Migration(1,12) {
        // The three CREATE statements do not depend on one another, so their order does not change
        // the result; an exception from any execSQL call leaves migrate and stops the upgrade.
        @Override
        public void migrate(@NonNull SupportSQLiteDatabase database) {
            // Called before any SQL runs, so it still runs when a later statement throws.
            HwLog.info(TAG, "migrate: 1 -> 12");
            // Here speech_text is an INTEGER defaulting to -1, unlike the TEXT column of the same
            // name in speech. data_from and deleted_time are absent at this version and only
            // appear from version 13.
            database.execSQL(
                "CREATE TABLE if not exists "
                    + "normal_record_table"
                    + "("
                    + "`_id`"
                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                    + "`title`"
                    + " TEXT, "
                    + "`_data`"
                    + " TEXT, "
                    + "`date_added`"
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + "`file_size`"
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + "`duration`"
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + "`record_mode`"
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + "`speech_text`"
                    + " INTEGER NOT NULL DEFAULT -1, "
                    + "`angle_path`"
                    + " TEXT, "
                    + "`is_file_uploaded`"
                    + " INTEGER NOT NULL DEFAULT 0, "
                    + "`transfer_voice`"
                    + " TEXT, "
                    + "`is_support_session_calibration`"
                    + " INTEGER NOT NULL DEFAULT 0"
                    + ");");
            // Integer columns are NOT NULL with DEFAULT 0, so an insert that omits them stores 0,
            // while text columns such as role, hmac and iv may hold NULL.
            database.execSQL(
                    "CREATE TABLE if not exists "
                            + "speech"
                            + " ("
                            + "`_id`"
                            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "`file_path`"
                            + " TEXT, "
                            + "`start_time`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`end_time`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`speech_text`"
                            + " TEXT, "
                            + "`angle`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`role`"
                            + " TEXT, "
                            + "`text_index`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`hmac`"
                            + " TEXT, "
                            + "`iv`"
                            + " TEXT, "
                            + "`role_priority`"
                            + " INTEGER NOT NULL DEFAULT 0"
                            + ")");
            // time_in_session, back_up_num and quick_tag_text_index are NOT NULL with no default,
            // so every insert into tag must supply them or fail with a constraint error;
            // session_id alone falls back to 0.
            database.execSQL(
                    "CREATE TABLE if not exists "
                            + "tag"
                            + " ("
                            + "`_id`"
                            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "`type`"
                            + " TEXT, "
                            + "`time_in_session`"
                            + " INTEGER NOT NULL, "
                            + "`content`"
                            + " TEXT, "
                            + "`picpath`"
                            + " TEXT, "
                            + "`copypicpach`"
                            + " TEXT, "
                            + "`session_id`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`back_up_num`"
                            + " INTEGER NOT NULL, "
                            + "`back_up_text`"
                            + " TEXT, "
                            + "`_data`"
                            + " TEXT, "
                            + "`quick_tag_text_index`"
                            + " INTEGER NOT NULL"
                            + ")");
        }
    };

    /**
     * Migrate from:
     *  v12 to v13
     */
    static final Migration MIGRATION_12_13 =
            new Migration(12,13) {
                // Adds data_from and deleted_time to normal_record_table by rebuilding it. The
                // steps must run as rename, create, copy, drop: creating first would meet the
                // existing name and do nothing, and dropping before the copy would lose the rows.
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase database) {
                    HwLog.info(TAG, "migrate: 12 -> 13");
                    // Fixed name for the old copy; the rename below fails if a table with this
                    // name already exists, so no earlier step may leave one behind.
                    final String normalRecordTableTemp = "temp_table_name";
                    // Renaming keeps the old rows under the temporary name and frees
                    // normal_record_table for the new definition.
                    database.execSQL(" ALTER TABLE "
                            + "normal_record_table"
                            + " RENAME TO " + normalRecordTableTemp + ";");
                    // Same columns as version 12 plus data_from, a nullable TEXT, and
                    // deleted_time, an INTEGER defaulting to -1. IF NOT EXISTS has nothing to skip
                    // here, because the old table was just renamed away.
                    database.execSQL(
                            "CREATE TABLE if not exists "
                            + "normal_record_table"
                            + "("
                            + "`_id`"
                            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "`title`"
                            + " TEXT, "
                            + "`_data`"
                            + " TEXT, "
                            + "`date_added`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`file_size`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`duration`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`record_mode`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`speech_text`"
                            + " INTEGER NOT NULL DEFAULT -1, "
                            + "`angle_path`"
                            + " TEXT, "
                            + "`is_file_uploaded`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`transfer_voice`"
                            + " TEXT, "
                            + "`is_support_session_calibration`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`data_from`"
                            + " TEXT, "
                            + "`deleted_time`"
                            + " INTEGER NOT NULL DEFAULT -1"
                            + ");");
                    // The INSERT list and the SELECT list are matched by position, not by name,
                    // which is why _data comes before title in both even though the table declares
                    // title first. data_from and deleted_time are left out, so every copied row
                    // gets NULL and -1 for them. IFNULL turns a NULL from the old table into the
                    // new default: a NULL duration becomes 0 instead of breaking the NOT NULL rule
                    // and aborting the whole INSERT.
                    database.execSQL(
                            "INSERT INTO "
                                    + "normal_record_table"
                                    + "("
                                    + "`_id`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    + "`title`"
                                    + ", "
                                    + "`date_added`"
                                    + ", "
                                    + "`file_size`"
                                    + ", "
                                    + "`duration`"
                                    + ", "
                                    + "`record_mode`"
                                    + ", "
                                    + "`speech_text`"
                                    + ", "
                                    + "`angle_path`"
                                    + ", "
                                    + "`is_file_uploaded`"
                                    + " , "
                                    + "`transfer_voice`"
                                    + ", "
                                    + "`is_support_session_calibration`"
                                    + ") "
                                    + " SELECT "
                                    + "`_id`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    + "`title`"
                                    + ", "
                                    + "IFNULL(" + "`date_added`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`file_size`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`duration`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`record_mode`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`speech_text`" + ", -1)"
                                    + ", "
                                    + "`angle_path`"
                                    + ", "
                                    + "IFNULL(" + "`is_file_uploaded`" + ", 0)"
                                    + ", "
                                    + "`transfer_voice`"
                                    + ", "
                                    + "IFNULL(" + "`is_support_session_calibration`" + ", 0)"
                                    + " FROM " + normalRecordTableTemp + ";");
                    // Dropped only after the copy has run; if it stayed, a later rename to
                    // temp_table_name would fail on the existing name.
                    database.execSQL("DROP TABLE IF EXISTS " + normalRecordTableTemp + ";");
                }
            };

    /**
     * Migrate from:
     *  v13 to v14
     */
    static final Migration MIGRATION_13_14 =
            new Migration(13,14) {
                // Removes five tables outright, then rebuilds normal_record_table, speech and tag
                // one after another under the same temporary name. Each rebuild keeps the column
                // set unchanged and only rewrites NULLs in the non-null integer columns. Every
                // listed source column must exist in the old tables, or the SELECT fails with a
                // no-such-column error.
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase database) {
                    HwLog.info(TAG, "migrate: 13 -> 14");

                    // IF EXISTS makes each drop do nothing when the table is missing, so this step
                    // runs whether or not earlier layouts created these tables; their rows are
                    // discarded, not copied.
                    database.execSQL("DROP TABLE IF EXISTS T_SubID");
                    database.execSQL("DROP TABLE IF EXISTS direction");
                    database.execSQL("DROP TABLE IF EXISTS T_OrderInfo");
                    database.execSQL("DROP TABLE IF EXISTS recognize");
                    // These drops run before the rebuilds and touch none of the three tables
                    // rebuilt below.
                    database.execSQL("DROP TABLE IF EXISTS privacy");

                    // Same name that 12->13 used; the rename into it succeeds only because that
                    // step dropped its temporary table.
                    final String normalRecordTableTemp = "temp_table_name";
                    // Requires normal_record_table to exist; if it is missing, ALTER TABLE throws
                    // and the migration stops after the drops above but before any of the three
                    // rebuilds.
                    database.execSQL(" ALTER TABLE "
                            + "normal_record_table"
                            + " RENAME TO " + normalRecordTableTemp + ";");
                    // Same definition that 12->13 creates, so this rebuild changes no columns,
                    // only the values copied below.
                    database.execSQL(
                            "CREATE TABLE if not exists "
                                    + "normal_record_table"
                                    + "("
                                    + "`_id`"
                                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                    + "`title`"
                                    + " TEXT, "
                                    + "`_data`"
                                    + " TEXT, "
                                    + "`date_added`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`file_size`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`duration`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`record_mode`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`speech_text`"
                                    + " INTEGER NOT NULL DEFAULT -1, "
                                    + "`angle_path`"
                                    + " TEXT, "
                                    + "`is_file_uploaded`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`transfer_voice`"
                                    + " TEXT, "
                                    + "`is_support_session_calibration`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`data_from`"
                                    + " TEXT, "
                                    + "`deleted_time`"
                                    + " INTEGER NOT NULL DEFAULT -1"
                                    + ");");
                    // Unlike 12->13, data_from and deleted_time are now copied, which requires the
                    // old table to have both columns, as 12->13 leaves it. A NULL deleted_time
                    // becomes -1, while a NULL data_from stays NULL. Copying _id explicitly keeps
                    // every row's key, and SQLite raises the new table's AUTOINCREMENT counter to
                    // the largest id inserted.
                    database.execSQL(
                            "INSERT INTO "
                                    + "normal_record_table"
                                    + "("
                                    + "`_id`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    + "`title`"
                                    + ", "
                                    + "`date_added`"
                                    + ", "
                                    + "`file_size`"
                                    + ", "
                                    + "`duration`"
                                    + ", "
                                    + "`record_mode`"
                                    + ", "
                                    + "`speech_text`"
                                    + ", "
                                    + "`angle_path`"
                                    + ", "
                                    + "`is_file_uploaded`"
                                    + " , "
                                    + "`transfer_voice`"
                                    + ", "
                                    + "`is_support_session_calibration`"
                                    + ", "
                                    + "`data_from`"
                                    + ", "
                                    + "`deleted_time`"
                                    + ") "
                                    + " SELECT "
                                    + "`_id`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    + "`title`"
                                    + ", "
                                    + "IFNULL(" + "`date_added`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`file_size`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`duration`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`record_mode`" + ", 0)"
                                    + ", "
                                    + "IFNULL(" + "`speech_text`" + ", -1)"
                                    + ", "
                                    + "`angle_path`"
                                    + ", "
                                    + "IFNULL(" + "`is_file_uploaded`" + ", 0)"
                                    + ", "
                                    + "`transfer_voice`"
                                    + ", "
                                    + "IFNULL(" + "`is_support_session_calibration`" + ", 0)"
                                    + ", "
                                    + "`data_from`"
                                    + ", "
                                    + "IFNULL(" + "`deleted_time`" + ", -1)"
                                    + " FROM " + normalRecordTableTemp + ";");
                    // Must be dropped before speech is renamed to the same temporary name just
                    // below.
                    database.execSQL("DROP TABLE IF EXISTS " + normalRecordTableTemp + ";");

                    // A second variable holding the same name; it names a free table again only
                    // because of the drop just above.
                    final String speechTableTemp = "temp_table_name";
                    // Moves the existing speech rows aside so the new definition can take the
                    // name.
                    database.execSQL(" ALTER TABLE "
                            + "speech"
                            + " RENAME TO " + speechTableTemp + ";");
                    // Identical to the speech table created by 1->12, so again only stored values
                    // change.
                    database.execSQL(
                    "CREATE TABLE if not exists "
                            + "speech"
                            + " ("
                            + "`_id`"
                            + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                            + "`file_path`"
                            + " TEXT, "
                            + "`start_time`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`end_time`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`speech_text`"
                            + " TEXT, "
                            + "`angle`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`role`"
                            + " TEXT, "
                            + "`text_index`"
                            + " INTEGER NOT NULL DEFAULT 0, "
                            + "`hmac`"
                            + " TEXT, "
                            + "`iv`"
                            + " TEXT, "
                            + "`role_priority`"
                            + " INTEGER NOT NULL DEFAULT 0"
                            + ")");
                    // start_time, end_time, angle, text_index and role_priority pass through
                    // IFNULL with 0, matching their NOT NULL DEFAULT 0. The text columns
                    // file_path, speech_text, role, hmac and iv are copied as they are, NULL
                    // included. For example, an old row with angle NULL and text_index 7 is stored
                    // with angle 0 and text_index 7.
                    database.execSQL(
                    "INSERT INTO "
                            + "speech"
                            + " ("
                            + "`_id`"
                            + ", "
                            + "`file_path`"
                            + ", "
                            + "`start_time`"
                            + ", "
                            + "`end_time`"
                            + ", "
                            + "`speech_text`"
                            + ", "
                            + "`angle`"
                            + ", "
                            + "`role`"
                            + ", "
                            + "`text_index`"
                            + ", "
                            + "`hmac`"
                            + ", "
                            + "`iv`"
                            + ", "
                            + "`role_priority`"
                            + ") "
                            + " SELECT "
                            + "`_id`"
                            + ", "
                            + "`file_path`"
                            + ", "
                            + "IFNULL(" + "`start_time`" + ", 0)"
                            + ", "
                            + "IFNULL(" + "`end_time`" + ", 0)"
                            + ", "
                            + "`speech_text`"
                            + ", "
                            + "IFNULL(" + "`angle`" + ", 0)"
                            + ", "
                            + "`role`"
                            + ", "
                            + "IFNULL(" + "`text_index`" + ", 0)"
                            + ", "
                            + "`hmac`"
                            + ", "
                            + "`iv`"
                            + ", "
                            + "IFNULL(" + "`role_priority`" + ", 0)"
                            + "  FROM " + speechTableTemp + ";");
                    // Frees the temporary name for the tag rebuild that follows.
                    database.execSQL("DROP TABLE IF EXISTS " + speechTableTemp + ";");

                    // Third use of the same name in this step, valid for the same reason as the
                    // second.
                    final String tagTableTemp = "temp_table_name";
                    // Moves the existing tag rows aside; like the other renames, it throws if tag
                    // does not exist.
                    database.execSQL(" ALTER TABLE "
                            + "tag"
                            + " RENAME TO " + tagTableTemp + ";");
                    // time_in_session, back_up_num and quick_tag_text_index remain NOT NULL
                    // without a default, so the copy below must give them a value for every row.
                    database.execSQL(
                            "CREATE TABLE if not exists "
                                    + "tag"
                                    + " ("
                                    + "`_id`"
                                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                    + "`type`"
                                    + " TEXT, "
                                    + "`time_in_session`"
                                    + " INTEGER NOT NULL, "
                                    + "`content`"
                                    + " TEXT, "
                                    + "`picpath`"
                                    + " TEXT, "
                                    + "`copypicpach`"
                                    + " TEXT, "
                                    + "`session_id`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`back_up_num`"
                                    + " INTEGER NOT NULL, "
                                    + "`back_up_text`"
                                    + " TEXT, "
                                    + "`_data`"
                                    + " TEXT, "
                                    + "`quick_tag_text_index`"
                                    + " INTEGER NOT NULL"
                                    + ")");
                    // IFNULL supplies 0 for time_in_session, session_id, back_up_num and
                    // quick_tag_text_index. For the three columns with no default, this is what
                    // stops an old NULL from failing the NOT NULL check and aborting the INSERT.
                    // type, content, picpath, copypicpach, back_up_text and _data are copied
                    // unchanged.
                    database.execSQL(
                    "INSERT INTO "
                            + "tag"
                            + " ("
                            + "`_id`"
                            + ", "
                            + "`type`"
                            + ", "
                            + "`time_in_session`"
                            + ", "
                            + "`content`"
                            + ", "
                            + "`picpath`"
                            + ", "
                            + "`copypicpach`"
                            + ", "
                            + "`session_id`"
                            + ", "
                            + "`back_up_num`"
                            + ", "
                            + "`back_up_text`"
                            + ", "
                            + "`_data`"
                            + ", "
                            + "`quick_tag_text_index`"
                            + ") "
                            + " SELECT "
                            + "`_id`"
                            + ", "
                            + "`type`"
                            + ", "
                            + "IFNULL(" + "`time_in_session`" + ", 0)"
                            + ", "
                            + "`content`"
                            + ", "
                            + "`picpath`"
                            + ", "
                            + "`copypicpach`"
                            + ", "
                            + "IFNULL(" + "`session_id`" + ", 0)"
                            + ", "
                            + "IFNULL(" + "`back_up_num`" + ", 0)"
                            + ", "
                            + "`back_up_text`"
                            + ", "
                            + "`_data`"
                            + ", "
                            + "IFNULL(" + "`quick_tag_text_index`" + ", 0)"
                            + "  FROM " + tagTableTemp + ";");
                    // Leaves no temporary table behind, so the rename into temp_table_name in
                    // 14->15 can succeed.
                    database.execSQL("DROP TABLE IF EXISTS " + tagTableTemp + ";");
                }
            };

    /**
     * Migrate from:
     *  v14 to v15
     */
    static final Migration MIGRATION_14_15 =
            new Migration(14,15) {
                // Rebuilds the same three tables with unchanged definitions, this time forcing
                // stored values in most integer columns to INTEGER with CAST after the IFNULL
                // default. Values held as text or real in those columns are rewritten as integers.
                // The tables dropped by 13->14 are not touched here.
                @Override
                public void migrate(@NonNull SupportSQLiteDatabase database) {
                    HwLog.info(TAG, "migrate: 14 -> 15");

                    // The same temporary-name rule applies: each of the three rebuilds must drop
                    // the table before the next rename.
                    final String normalRecordTableTemp = "temp_table_name";
                    // The old table must exist under this name with every column the SELECT below
                    // lists.
                    database.execSQL(" ALTER TABLE "
                            + "normal_record_table"
                            + " RENAME TO " + normalRecordTableTemp + ";");
                    // The definition matches versions 13 and 14, so only the copied values differ.
                    database.execSQL(
                            "CREATE TABLE if not exists "
                                    + "normal_record_table"
                                    + "("
                                    + "`_id`"
                                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                    + "`title`"
                                    + " TEXT, "
                                    + "`_data`"
                                    + " TEXT, "
                                    + "`date_added`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`file_size`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`duration`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`record_mode`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`speech_text`"
                                    + " INTEGER NOT NULL DEFAULT -1, "
                                    + "`angle_path`"
                                    + " TEXT, "
                                    + "`is_file_uploaded`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`transfer_voice`"
                                    + " TEXT, "
                                    + "`is_support_session_calibration`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`data_from`"
                                    + " TEXT, "
                                    + "`deleted_time`"
                                    + " INTEGER NOT NULL DEFAULT -1"
                                    + ");");
                    // Each integer column is wrapped as CAST(IFNULL(col, default) AS INTEGER), so
                    // a NULL first becomes the default and the result is then converted. Examples:
                    // text '1500' becomes 1500, real 2.9 becomes 2 because SQLite truncates toward
                    // zero, text 'abc' becomes 0, and a NULL deleted_time becomes -1. The AS
                    // aliases only label the result columns; the INSERT still maps by position.
                    // angle_path, transfer_voice and data_from are copied without conversion.
                    database.execSQL(
                            "INSERT INTO "
                                    + "normal_record_table"
                                    + "("
                                    + "`_id`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    + "`title`"
                                    + ", "
                                    + "`date_added`"
                                    + ", "
                                    + "`file_size`"
                                    + ", "
                                    + "`duration`"
                                    + ", "
                                    + "`record_mode`"
                                    + ", "
                                    + "`speech_text`"
                                    + ", "
                                    + "`angle_path`"
                                    + ", "
                                    + "`is_file_uploaded`"
                                    + " , "
                                    + "`transfer_voice`"
                                    + ", "
                                    + "`is_support_session_calibration`"
                                    + ", "
                                    + "`data_from`"
                                    + ", "
                                    + "`deleted_time`"
                                    + ") "
                                    + " SELECT "
                                    + "`_id`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    + "`title`"
                                    // date_added
                                    + ", "
                                    + "CAST(IFNULL(" + "date_added" + ", 0) AS INTEGER)" + " AS " + "date_added"
                                    // file_size
                                    + ", "
                                    + "CAST(IFNULL(" + "file_size" + ", 0) AS INTEGER)" + " AS " + "file_size"
                                    + ", "
                                    // duration
                                    + "CAST(IFNULL(" + "duration" + ", 0) AS INTEGER)" + " AS " + "duration"
                                    + ", "
                                    // record_mode
                                    + "CAST(IFNULL(" + "record_mode" + ", 0) AS INTEGER)" + " AS " + "record_mode"
                                    + ", "
                                    // speech_text
                                    + "CAST(IFNULL(" + "speech_text" + ", -1) AS INTEGER)" + " AS " + "speech_text"
                                    + ", "
                                    + "`angle_path`"
                                    + ", "
                                    // is_file_uploaded
                                    + "CAST(IFNULL(" + "is_file_uploaded" + ", 0) AS INTEGER)" + " AS " + "is_file_uploaded"
                                    + ", "
                                    + "`transfer_voice`"
                                    + ", "
                                    // is_support_session_calibration
                                    + "CAST(IFNULL(" + "is_support_session_calibration" + ", 0) AS INTEGER)" + " AS " + "is_support_session_calibration"
                                    + ", "
                                    + "`data_from`"
                                    + ", "
                                    // deleted_time
                                    + "CAST(IFNULL(" + "deleted_time" + ", -1) AS INTEGER)" + " AS " + "deleted_time"
                                    + " FROM " + normalRecordTableTemp + ";");
                    // Must happen before speech is renamed into the same temporary name.
                    database.execSQL("DROP TABLE IF EXISTS " + normalRecordTableTemp + ";");

                    final String speechTableTemp = "temp_table_name";
                    // Moves the speech rows aside for the rebuild below.
                    database.execSQL(" ALTER TABLE "
                            + "speech"
                            + " RENAME TO " + speechTableTemp + ";");
                    // Identical to the earlier speech definition; NOT NULL integer columns default
                    // to 0.
                    database.execSQL(
                            "CREATE TABLE if not exists "
                                    + "speech"
                                    + " ("
                                    + "`_id`"
                                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                    + "`file_path`"
                                    + " TEXT, "
                                    + "`start_time`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`end_time`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`speech_text`"
                                    + " TEXT, "
                                    + "`angle`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`role`"
                                    + " TEXT, "
                                    + "`text_index`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`hmac`"
                                    + " TEXT, "
                                    + "`iv`"
                                    + " TEXT, "
                                    + "`role_priority`"
                                    + " INTEGER NOT NULL DEFAULT 0"
                                    + ")");
                    // Only start_time, end_time and text_index get CAST. angle and role_priority
                    // keep a plain IFNULL, so their values are stored under the column's INTEGER
                    // affinity alone: text '90' still becomes 90, but text 'x' stays text and real
                    // 2.5 stays real.
                    database.execSQL(
                            "INSERT INTO "
                                    + "speech"
                                    + " ("
                                    + "`_id`"
                                    + ", "
                                    + "`file_path`"
                                    + ", "
                                    + "`start_time`"
                                    + ", "
                                    + "`end_time`"
                                    + ", "
                                    + "`speech_text`"
                                    + ", "
                                    + "`angle`"
                                    + ", "
                                    + "`role`"
                                    + ", "
                                    + "`text_index`"
                                    + ", "
                                    + "`hmac`"
                                    + ", "
                                    + "`iv`"
                                    + ", "
                                    + "`role_priority`"
                                    + ") "
                                    + " SELECT "
                                    + "`_id`"
                                    + ", "
                                    + "`file_path`"
                                    + ", "
                                    // start_time
                                    + "CAST(IFNULL(" + "start_time" + ", 0) AS INTEGER)" + " AS " + "start_time"
                                    + ", "
                                    // end_time
                                    + "CAST(IFNULL(" + "end_time" + ", 0) AS INTEGER)" + " AS " + "end_time"
                                    + ",  "
                                    + "`speech_text`"
                                    + ", "
                                    + "IFNULL(" + "`angle`" + ", 0)"
                                    + ", "
                                    + "`role`"
                                    + ", "
                                    // text_index
                                    + "CAST(IFNULL(" + "text_index" + ", 0) AS INTEGER)" + " AS " + "text_index"
                                    + ",  "
                                    + "`hmac`"
                                    + ", "
                                    + "`iv`"
                                    + ", "
                                    + "IFNULL(" + "`role_priority`" + ", 0)"
                                    + "  FROM " + speechTableTemp + ";");
                    // Frees the temporary name for the tag rebuild.
                    database.execSQL("DROP TABLE IF EXISTS " + speechTableTemp + ";");

                    final String tagTableTemp = "temp_table_name";
                    // Moves the tag rows aside; the rename throws if tag is missing.
                    database.execSQL(" ALTER TABLE "
                            + "tag"
                            + " RENAME TO " + tagTableTemp + ";");
                    // Same tag definition as before, with three NOT NULL columns that have no
                    // default.
                    database.execSQL(
                            "CREATE TABLE if not exists "
                                    + "tag"
                                    + " ("
                                    + "`_id`"
                                    + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
                                    + "`type`"
                                    + " TEXT, "
                                    + "`time_in_session`"
                                    + " INTEGER NOT NULL, "
                                    + "`content`"
                                    + " TEXT, "
                                    + "`picpath`"
                                    + " TEXT, "
                                    + "`copypicpach`"
                                    + " TEXT, "
                                    + "`session_id`"
                                    + " INTEGER NOT NULL DEFAULT 0, "
                                    + "`back_up_num`"
                                    + " INTEGER NOT NULL, "
                                    + "`back_up_text`"
                                    + " TEXT, "
                                    + "`_data`"
                                    + " TEXT, "
                                    + "`quick_tag_text_index`"
                                    + " INTEGER NOT NULL"
                                    + ")");
                    // All four integer columns get CAST(IFNULL(..., 0) AS INTEGER), so after the
                    // copy time_in_session, session_id, back_up_num and quick_tag_text_index are
                    // all non-null and integer-typed. For example, a back_up_num stored as '3'
                    // becomes 3, and a NULL one becomes 0.
                    database.execSQL(
                            "INSERT INTO "
                                    + "tag"
                                    + " ("
                                    + "`_id`"
                                    + ", "
                                    + "`type`"
                                    + ", "
                                    + "`time_in_session`"
                                    + ", "
                                    + "`content`"
                                    + ", "
                                    + "`picpath`"
                                    + ", "
                                    + "`copypicpach`"
                                    + ", "
                                    + "`session_id`"
                                    + ", "
                                    + "`back_up_num`"
                                    + ", "
                                    + "`back_up_text`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    + "`quick_tag_text_index`"
                                    + ") "
                                    + " SELECT "
                                    + "`_id`"
                                    + ", "
                                    + "`type`"
                                    + ", "
                                    // time_in_session
                                    + "CAST(IFNULL(" + "time_in_session" + ", 0) AS INTEGER)" + " AS " + "time_in_session"
                                    + ", "
                                    + "`content`"
                                    + ", "
                                    + "`picpath`"
                                    + ", "
                                    + "`copypicpach`"
                                    + ", "
                                    // session_id
                                    + "CAST(IFNULL(" + "session_id" + ", 0) AS INTEGER)" + " AS " + "session_id"
                                    + ", "
                                    // back_up_num
                                    + "CAST(IFNULL(" + "back_up_num" + ", 0) AS INTEGER)" + " AS " + "back_up_num"
                                    + ", "
                                    + "`back_up_text`"
                                    + ", "
                                    + "`_data`"
                                    + ", "
                                    // quick_tag_text_index
                                    + "CAST(IFNULL(" + "quick_tag_text_index" + ", 0) AS INTEGER)" + " AS " + "quick_tag_text_index"
                                    + "  FROM " + tagTableTemp + ";");
                    // Last statement of the chain; after it, no temporary table from this step
                    // remains.
                    database.execSQL("DROP TABLE IF EXISTS " + tagTableTemp + ";");
                }
            };
}
