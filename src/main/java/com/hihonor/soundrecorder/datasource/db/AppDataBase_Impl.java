/*
 * Builds the open helper that creates, migrates and validates the database file for AppDataBase.
 * It also implements the RoomDatabase hooks for change tracking, clearing and DAO creation. A new
 * file gets createAllTables. An older file runs the registered migrations between onPreMigrate and
 * onPostMigrate, then onValidateSchema compares all three tables with their entities, so a wrong
 * migration fails at open. onOpen records the database and starts change tracking before user
 * callbacks run. Each DAO is built on first request and then reused.
 */
package com.hihonor.soundrecorder.datasource.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import com.hihonor.soundrecorder.datasource.db.dao.RecordDao;
import com.hihonor.soundrecorder.datasource.db.dao.RecordDao_Impl;
import com.hihonor.soundrecorder.datasource.db.dao.SpeechDao;
import com.hihonor.soundrecorder.datasource.db.dao.SpeechDao_Impl;
import com.hihonor.soundrecorder.datasource.db.dao.TagDao;
import com.hihonor.soundrecorder.datasource.db.dao.TagDao_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Room's implementation of AppDataBase, which Room.databaseBuilder loads by its name. It creates
 * the version 15 tables on a new file, checks after each migration that the tables match the
 * entities, and hands out one instance of each DAO.
 */
public final class AppDataBase_Impl extends AppDataBase {
    /**
     * volatile, so a lazily built DAO is seen whole by other threads.
     */
    private volatile RecordDao recordDao;

    private volatile SpeechDao speechDao;

    private volatile TagDao tagDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(final DatabaseConfiguration configuration) {
        // 15 is the schema version this helper creates and expects; it matches the version in
        // AppDataBase's annotation.
        final SupportSQLiteOpenHelper.Callback openCallback = new RoomOpenHelper(configuration,
                new RoomOpenHelper.Delegate(15) {
            @Override
            public void createAllTables(final SupportSQLiteDatabase db) {
                // deleted_time defaults to -1 in SQL, so an insert that leaves it out still gets
                // -1. The tag table's session_id likewise gets 0.
                db.execSQL("CREATE TABLE IF NOT EXISTS `normal_record_table` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `title` TEXT, `_data` TEXT, `file_size` INTEGER NOT NULL, `date_added` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `record_mode` INTEGER NOT NULL, `speech_text` INTEGER NOT NULL, `angle_path` TEXT, `is_file_uploaded` INTEGER NOT NULL, `transfer_voice` TEXT, `is_support_session_calibration` INTEGER NOT NULL, `data_from` TEXT, `deleted_time` INTEGER NOT NULL DEFAULT -1)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `speech` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `file_path` TEXT, `start_time` INTEGER NOT NULL, `end_time` INTEGER NOT NULL, `speech_text` TEXT, `hmac` TEXT, `iv` TEXT, `angle` INTEGER NOT NULL, `text_index` INTEGER NOT NULL, `role_priority` INTEGER NOT NULL, `role` TEXT)");
                db.execSQL("CREATE TABLE IF NOT EXISTS `tag` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_data` TEXT, `content` TEXT, `type` TEXT, `time_in_session` INTEGER NOT NULL, `quick_tag_text_index` INTEGER NOT NULL, `back_up_num` INTEGER NOT NULL, `back_up_text` TEXT, `picpath` TEXT, `copypicpach` TEXT, `session_id` INTEGER NOT NULL DEFAULT 0)");
                // The master table stores this schema's identity hash. Later opens compare it with
                // the first hash passed to RoomOpenHelper to detect a changed schema.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '1241761055d09ea2a08392d3a4355067')");
            }

            @Override
            public void dropAllTables(final SupportSQLiteDatabase db) {
                // Reached when a destructive migration replaces the schema. Callbacks are told
                // only after all three tables are gone.
                db.execSQL("DROP TABLE IF EXISTS `normal_record_table`");
                db.execSQL("DROP TABLE IF EXISTS `speech`");
                db.execSQL("DROP TABLE IF EXISTS `tag`");
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onDestructiveMigration(db);
                    }
                }
            }

            @Override
            protected void onCreate(final SupportSQLiteDatabase db) {
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onCreate(db);
                    }
                }
            }

            @Override
            public void onOpen(final SupportSQLiteDatabase db) {
                // mDatabase must be set before the invalidation tracker is initialised on it and
                // before callbacks run queries.
                mDatabase = db;
                internalInitInvalidationTracker(db);
                if (mCallbacks != null) {
                    for (Callback callback : mCallbacks) {
                        callback.onOpen(db);
                    }
                }
            }

            @Override
            public void onPreMigrate(final SupportSQLiteDatabase db) {
                // Drops any FTS sync triggers before the migration steps run. This schema has no
                // FTS entity, so none are expected.
                DBUtil.dropFtsSyncTriggers(db);
            }

            @Override
            public void onPostMigrate(final SupportSQLiteDatabase db) {
            }

            // Defaults are compared only where an entity declares one (deleted_time, session_id),
            // so the DEFAULT 0 columns that the migrations create still match.
            @Override
            protected RoomOpenHelper.ValidationResult onValidateSchema(final SupportSQLiteDatabase db) {
                // Capacities match the column counts: 14 here, 11 for speech and 11 for tag.
                final HashMap<String, TableInfo.Column> record = new HashMap<>(14);
                // Only _id has primary key position 1; 0 marks a column outside the key.
                putColumn(record, "_id", "INTEGER", true, 1, null);
                putColumn(record, "title", "TEXT", false, 0, null);
                putColumn(record, "_data", "TEXT", false, 0, null);
                putColumn(record, "file_size", "INTEGER", true, 0, null);
                putColumn(record, "date_added", "INTEGER", true, 0, null);
                putColumn(record, "duration", "INTEGER", true, 0, null);
                putColumn(record, "record_mode", "INTEGER", true, 0, null);
                putColumn(record, "speech_text", "INTEGER", true, 0, null);
                putColumn(record, "angle_path", "TEXT", false, 0, null);
                putColumn(record, "is_file_uploaded", "INTEGER", true, 0, null);
                putColumn(record, "transfer_voice", "TEXT", false, 0, null);
                putColumn(record, "is_support_session_calibration", "INTEGER", true, 0, null);
                putColumn(record, "data_from", "TEXT", false, 0, null);
                // The default is given as the SQL text "-1", as the table declares it.
                putColumn(record, "deleted_time", "INTEGER", true, 0, "-1");
                // Tables are checked in order and the first mismatch is returned, so speech and
                // tag are not read when normal_record_table fails.
                RoomOpenHelper.ValidationResult result = validate(db, "normal_record_table",
                        "EntityRecord", record);
                if (!result.isValid) {
                    return result;
                }
                final HashMap<String, TableInfo.Column> speech = new HashMap<>(11);
                putColumn(speech, "_id", "INTEGER", true, 1, null);
                putColumn(speech, "file_path", "TEXT", false, 0, null);
                putColumn(speech, "start_time", "INTEGER", true, 0, null);
                putColumn(speech, "end_time", "INTEGER", true, 0, null);
                putColumn(speech, "speech_text", "TEXT", false, 0, null);
                putColumn(speech, "hmac", "TEXT", false, 0, null);
                putColumn(speech, "iv", "TEXT", false, 0, null);
                putColumn(speech, "angle", "INTEGER", true, 0, null);
                putColumn(speech, "text_index", "INTEGER", true, 0, null);
                putColumn(speech, "role_priority", "INTEGER", true, 0, null);
                putColumn(speech, "role", "TEXT", false, 0, null);
                result = validate(db, "speech", "EntitySpeech", speech);
                if (!result.isValid) {
                    return result;
                }
                final HashMap<String, TableInfo.Column> tag = new HashMap<>(11);
                putColumn(tag, "_id", "INTEGER", true, 1, null);
                putColumn(tag, "_data", "TEXT", false, 0, null);
                putColumn(tag, "content", "TEXT", false, 0, null);
                putColumn(tag, "type", "TEXT", false, 0, null);
                putColumn(tag, "time_in_session", "INTEGER", true, 0, null);
                putColumn(tag, "quick_tag_text_index", "INTEGER", true, 0, null);
                putColumn(tag, "back_up_num", "INTEGER", true, 0, null);
                putColumn(tag, "back_up_text", "TEXT", false, 0, null);
                putColumn(tag, "picpath", "TEXT", false, 0, null);
                putColumn(tag, "copypicpach", "TEXT", false, 0, null);
                putColumn(tag, "session_id", "INTEGER", true, 0, "0");
                return validate(db, "tag", "EntityTag", tag);
            }
        }, "1241761055d09ea2a08392d3a4355067", "9c0b8b0dffda1ae5b1e1cda9df8d2f63");
        // The helper gets the file name and the callback above. The factory comes from the
        // builder's configuration.
        final SupportSQLiteOpenHelper.Configuration sqliteConfig =
                SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                        .name(configuration.name)
                        .callback(openCallback)
                        .build();
        return configuration.sqliteOpenHelperFactory.create(sqliteConfig);
    }

    /**
     * Each column is marked as created from the entity, the side of the comparison that holds what
     * the code expects.
     */
    private static void putColumn(final Map<String, TableInfo.Column> columns, final String name,
            final String type, final boolean notNull, final int primaryKeyPosition, final String defaultValue) {
        columns.put(name, new TableInfo.Column(name, type, notNull, primaryKeyPosition, defaultValue,
                TableInfo.CREATED_FROM_ENTITY));
    }

    /**
     * Compares the table found in the file with the one the entity describes. The message names
     * both, so a failed migration shows which column differs.
     */
    private static RoomOpenHelper.ValidationResult validate(final SupportSQLiteDatabase db, final String table,
            final String entity, final Map<String, TableInfo.Column> columns) {
        // The expected table has no foreign keys and no indices.
        final TableInfo expected = new TableInfo(table, columns, new HashSet<>(0), new HashSet<>(0));
        // Reads the table's columns, keys and indices as they exist in the file.
        final TableInfo existing = TableInfo.read(db, table);
        if (!expected.equals(existing)) {
            return new RoomOpenHelper.ValidationResult(false, table + "(" + entity + ").\n"
                    + " Expected:\n" + expected + "\n Found:\n" + existing);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No shadow tables or views. A write to any of the three tables notifies observers of that
        // table.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0),
                "normal_record_table", "speech", "tag");
    }

    @Override
    public void clearAllTables() {
        // This is Room's thread check; with allowMainThreadQueries set in AppDataBase, it does not
        // throw on the main thread.
        super.assertNotMainThread();
        final SupportSQLiteDatabase db = super.getOpenHelper().getWritableDatabase();
        try {
            // All three deletes run in one transaction, so a failure leaves every table unchanged.
            super.beginTransaction();
            db.execSQL("DELETE FROM `normal_record_table`");
            db.execSQL("DELETE FROM `speech`");
            db.execSQL("DELETE FROM `tag`");
            super.setTransactionSuccessful();
        } finally {
            // The finally block ends the transaction even after an exception, then checkpoints any
            // write-ahead log into the main file.
            super.endTransaction();
            db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM cannot run inside a transaction, so it runs only when none is open; it
            // shrinks the file after the deletes.
            if (!db.inTransaction()) {
                db.execSQL("VACUUM");
            }
        }
    }

    @Override
    protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
        // Lists the type converters each DAO needs, so Room can check that all of them were
        // supplied to the builder.
        final HashMap<Class<?>, List<Class<?>>> typeConverters = new HashMap<>();
        typeConverters.put(RecordDao.class, RecordDao_Impl.getRequiredConverters());
        typeConverters.put(SpeechDao.class, SpeechDao_Impl.getRequiredConverters());
        typeConverters.put(TagDao.class, TagDao_Impl.getRequiredConverters());
        return typeConverters;
    }

    @Override
    public RecordDao recordDao() {
        // Double-checked locking on this database: the first call builds the DAO, and later calls
        // return the same one.
        if (recordDao == null) {
            synchronized (this) {
                if (recordDao == null) {
                    recordDao = new RecordDao_Impl(this);
                }
            }
        }
        return recordDao;
    }

    @Override
    public SpeechDao speechDao() {
        if (speechDao == null) {
            synchronized (this) {
                if (speechDao == null) {
                    speechDao = new SpeechDao_Impl(this);
                }
            }
        }
        return speechDao;
    }

    @Override
    public TagDao tagDao() {
        // Same lazy, single-instance pattern as recordDao. The lock is shared, so building one DAO
        // briefly holds up the first build of the others.
        if (tagDao == null) {
            synchronized (this) {
                if (tagDao == null) {
                    tagDao = new TagDao_Impl(this);
                }
            }
        }
        return tagDao;
    }
}
