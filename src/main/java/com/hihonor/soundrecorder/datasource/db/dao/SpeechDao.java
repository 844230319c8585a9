/*
 * Declares the queries over the speech table, whose rows are timed text segments (start_time,
 * end_time, speech_text) tied to a recording by file_path. Rows are written whole with
 * replace-on-conflict, moved to a new path, or deleted per path. Reads return a cursor over fixed
 * columns, a count, or lists that leave out rows with empty or NULL speech_text and are sorted by
 * start_time.
 */
package com.hihonor.soundrecorder.datasource.db.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RewriteQueriesToDropUnusedColumns;
import androidx.room.Transaction;

import com.hihonor.soundrecorder.datasource.db.entity.EntitySpeech;

import java.util.List;

@Dao
public interface SpeechDao {

    /**
     * Returns the row id of the written segment; a conflicting row is replaced rather than kept.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @RewriteQueriesToDropUnusedColumns
    @Transaction
    long insertOrReplaceSpeech(EntitySpeech entitySpeech);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    long[] insertOrReplaceAll(List<EntitySpeech> list);

    /**
     * Moves every segment of one recording to the new path in a single statement.
     */
    @Query("UPDATE speech SET file_path = :newFilePath WHERE file_path = :oldFilePath")
    @Transaction
    void updatePathInSpeechTable(String oldFilePath, String newFilePath);

    /**
     * The caller owns the cursor and must close it; _id is not among the columns.
     */
    @Query("SELECT file_path, start_time, " +
            "end_time, speech_text, angle, " +
            "role, text_index, hmac, " +
            "iv, role_priority FROM speech")
    Cursor getSpeechCursor();

    @Query("DELETE FROM speech WHERE file_path = :filePath")
    @Transaction
    @RewriteQueriesToDropUnusedColumns
    void deleteSpeechesByFilePath(String filePath);

    /**
     * This counts only the rows for the path whose speech_text is neither empty nor NULL.
     */
    @Query("SELECT COUNT(*) FROM speech WHERE file_path = :filePath and speech_text != ''")
    @RewriteQueriesToDropUnusedColumns
    int querySpeechWithTextCount(String filePath);

    /**
     * An unmatched path gives an empty list; rows with equal start_time come back in no set order.
     */
    @Query("SELECT * FROM speech WHERE file_path = :filePath and " +
            "speech_text != '' order by start_time ASC")
    @RewriteQueriesToDropUnusedColumns
    List<EntitySpeech> getSpeechesByFilePath(String filePath);

    // pathAtO comes first in the signature, but is bound to the second placeholder
    @Query("SELECT * FROM speech WHERE file_path = :filePath and " +
            "speech_text != '' OR file_path = :pathAtO and " +
            "speech_text != '' order by start_time ASC")
    @RewriteQueriesToDropUnusedColumns
    List<EntitySpeech> getSpeechesByFilePath(String pathAtO, String filePath);
}
