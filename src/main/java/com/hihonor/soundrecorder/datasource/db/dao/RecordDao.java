/*
 * Declares the queries over normal_record_table, whose rows describe recordings and are found by
 * the file path in _data or by transfer_voice. Writers insert or replace whole rows, rewrite a
 * row's path, its speech_text flag or its deletion fields, and delete rows by one path, by a list
 * of paths or all at once. Readers fetch one row, all rows, rows whose path starts with a prefix,
 * or a raw cursor over a fixed column list. Lookups compare stored strings exactly, so a row
 * follows a moved file only after its _data is rewritten.
 */
package com.hihonor.soundrecorder.datasource.db.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RewriteQueriesToDropUnusedColumns;
import androidx.room.Transaction;

import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;

import java.util.List;

@Dao
public interface RecordDao {

    /**
     * A conflicting row is removed and the new one inserted, so the returned id is that of the
     * freshly written row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    long insertOrReplaceRecord(EntityRecord rc);

    /**
     * Returns one id per entity, in list order; an empty list writes nothing and yields an empty
     * array.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    long[] insertOrReplaceAll(List<EntityRecord> list);

    @Query("SELECT * FROM normal_record_table")
    @Transaction
    @RewriteQueriesToDropUnusedColumns
    List<EntityRecord> getAllRecord();

    /**
     * Only these thirteen columns come back, in this order; the caller owns the cursor and must
     * close it.
     */
    @Query("SELECT title, _data, date_added, file_size, duration, record_mode, "
            + "speech_text, angle_path, is_file_uploaded, "
            + "transfer_voice, is_support_session_calibration, data_from"
            + ", deleted_time FROM normal_record_table")
    Cursor getRecordCursor();

    /**
     * Returns null when no row has exactly this path; LIMIT 1 keeps only the first match if
     * several do.
     */
    @Query("SELECT * FROM normal_record_table WHERE _data = :path LIMIT 1")
    @RewriteQueriesToDropUnusedColumns
    EntityRecord queryFileInfo(String path);

    @Query("SELECT * FROM normal_record_table WHERE transfer_voice = :path LIMIT 1")
    @RewriteQueriesToDropUnusedColumns
    EntityRecord getRecordsByEnhanceFile(String path);

    /**
     * Matches a row whose transfer_voice equals either argument; LIMIT 1 returns a single row even
     * if both paths are stored.
     */
    @Query("SELECT * FROM normal_record_table WHERE transfer_voice = :path OR "
            + "transfer_voice = :pathAtO LIMIT 1")
    @RewriteQueriesToDropUnusedColumns
    EntityRecord getRecordsByEnhanceFile(String path, String pathAtO);

    /**
     * Prefix match: path "/a/b" selects "/a/b.m4a" and "/a/b/c" alike. A '%' or '_' inside path
     * also acts as a wildcard, and SQLite's LIKE ignores ASCII case by default.
     */
    @Query("SELECT * FROM normal_record_table WHERE _data LIKE :path || '%'")
    @Transaction
    @RewriteQueriesToDropUnusedColumns
    List<EntityRecord> getAllFileInfoList(String path);

    /**
     * If no row has oldFilePath nothing changes; rows at other paths are untouched.
     */
    @Query("UPDATE normal_record_table SET "
            + "_data = :newFilePath WHERE _data = :oldFilePath")
    @Transaction
    void updatePathInNormalTable(String oldFilePath, String newFilePath);

    /**
     * In this table speech_text is read and written as a number, a flag per recording, not as
     * text.
     */
    @Query("SELECT speech_text FROM normal_record_table WHERE " +
            "_data = :filePath")
    @RewriteQueriesToDropUnusedColumns
    long getSpeechFlag(String filePath);

    @Query("UPDATE normal_record_table SET speech_text" +
            " = :hasSpeechText WHERE _data = :filePath")
    @Transaction
    void updateSpeechFlag(String filePath, long hasSpeechText);

    /**
     * Same flag as updateSpeechFlag, but the row is found through transfer_voice instead of _data.
     */
    @Query("UPDATE normal_record_table SET speech_text" +
            " = :hasSpeechText WHERE transfer_voice = :filePath")
    @Transaction
    void updateSpeechFlagByTransferVoice(String filePath, long hasSpeechText);

    @Query("DELETE FROM normal_record_table WHERE _data = :path")
    @Transaction
    @RewriteQueriesToDropUnusedColumns
    void deleteRecordByPath(String path);

    /**
     * Returns the number of rows removed, 0 for an empty table.
     */
    @Query("DELETE FROM normal_record_table")
    @Transaction
    int deleteAllRecords();

    /**
     * Each list element becomes its own bound placeholder; paths with no row are simply not
     * matched.
     */
    @Query("DELETE FROM normal_record_table WHERE _data in (:paths)")
    @Transaction
    @RewriteQueriesToDropUnusedColumns
    void deleteRecordsByPath(List<String> paths);

    @Query("UPDATE normal_record_table SET "
            + "deleted_time = :deletedTime WHERE _data = :path")
    @Transaction
    @RewriteQueriesToDropUnusedColumns
    void setDeleteTime(String path, long deletedTime);

    /**
     * oldFilePath comes first, as the implementation and the callers take it; it fills the WHERE
     * clause.
     */
    @Query("UPDATE normal_record_table SET "
            + "title=:title, _data = :newFilePath, " +
            "data_from = :dataFrom, deleted_time = :deletedTime WHERE "
            + "_data = :oldFilePath")
    @Transaction
    void updateDeleteInfo(String oldFilePath, String title, String newFilePath, String dataFrom,
            long deletedTime);
}
