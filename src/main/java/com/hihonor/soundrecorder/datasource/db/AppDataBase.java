/*
 * Opens the recorder's single database lazily and hands out its three DAOs. getInstance builds it
 * once with double-checked locking and registers the migration chain that brings an older file up
 * to the current schema.
 */
package com.hihonor.soundrecorder.datasource.db;

import androidx.room.Database;
import androidx.room.Room;
import androidx.room.RoomDatabase;

import com.android.soundrecorder.util.AppUtils;
import com.hihonor.soundrecorder.datasource.db.dao.RecordDao;
import com.hihonor.soundrecorder.datasource.db.dao.SpeechDao;
import com.hihonor.soundrecorder.datasource.db.dao.TagDao;
import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;
import com.hihonor.soundrecorder.datasource.db.entity.EntitySpeech;
import com.hihonor.soundrecorder.datasource.db.entity.EntityTag;

/**
 * The recorder's Room database: recordings, speech segments and tags. Version 15 is the one that
 * SoundMigration's steps lead to. The file is not the older recorder.db, whose rows
 * AppDatabaseHelper.migrateOldDBData copies in once.
 */
@Database(entities = {EntityRecord.class, EntitySpeech.class, EntityTag.class}, version = 15, exportSchema = false)
public abstract class AppDataBase extends RoomDatabase {
    static final String DB_NAME = "sound_recorder.db";

    // volatile, so another thread never sees the instance before it is fully built.
    private static volatile AppDataBase sInstance;

    public static AppDataBase getInstance() {
        if (sInstance == null) {
            synchronized (AppDataBase.class) {
                if (sInstance == null) {
                    // Migration steps run in order from the file's version, for example 12 to 13
                    // to 14 to 15. With no matching path, Room fails the open instead of
                    // discarding data. Queries are also allowed on the main thread.
                    sInstance = Room.databaseBuilder(AppUtils.getApp(), AppDataBase.class, DB_NAME)
                            .addMigrations(SoundMigration.MIGRATION_1_12, SoundMigration.MIGRATION_12_13,
                                    SoundMigration.MIGRATION_13_14, SoundMigration.MIGRATION_14_15)
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return sInstance;
    }

    public abstract RecordDao recordDao();

    public abstract SpeechDao speechDao();

    public abstract TagDao tagDao();
}
