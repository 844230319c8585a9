/*
 * Declares the queries over the tag table, whose rows mark points in a recording, tied to it by
 * the path in _data and placed by time_in_session. Tags are inserted with replace-on-conflict,
 * moved to a new path, deleted per path or where type is an empty string, and read as lists sorted
 * by time_in_session or as a raw cursor.
 */
package com.hihonor.soundrecorder.datasource.db.dao;

import android.database.Cursor;

import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.RewriteQueriesToDropUnusedColumns;
import androidx.room.Transaction;

import com.hihonor.soundrecorder.datasource.db.entity.EntityTag;

import java.util.List;

@Dao
public interface TagDao {

    /**
     * Behaves like insertOrReplaceAll: both replace conflicting rows and return one id per tag in
     * list order.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    long[] insertAllTags(List<EntityTag> list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    long insertOrReplaceTag(EntityTag entityTag);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    @Transaction
    long[] insertOrReplaceAll(List<EntityTag> list);

    @Query("DELETE FROM tag WHERE _data = :filePath")
    @Transaction
    void deleteTags(String filePath);

    /**
     * type = '' matches only empty strings; rows whose type is NULL are kept.
     */
    @Query("DELETE FROM tag WHERE type = ''")
    @Transaction
    void deleteTagsWhereTypeEmpty();

    @Query("SELECT * FROM tag WHERE _data = :filePath order by time_in_session ASC")
    @RewriteQueriesToDropUnusedColumns
    List<EntityTag> getTagListByPath(String filePath);

    /**
     * Tags stored under either path come back in one list, sorted by time_in_session across both.
     */
    @Query("SELECT * FROM tag WHERE _data = :filePath OR _data = :pathAtO order by time_in_session ASC")
    @RewriteQueriesToDropUnusedColumns
    List<EntityTag> getTagListByPath(String filePath, String pathAtO);

    /**
     * Every tag of the old path moves; a null oldFilePath matches nothing.
     */
    @Query("UPDATE tag SET _data = :newFilePath WHERE _data = :oldFilePath")
    @Transaction
    void updatePathInTagTable(String oldFilePath, String newFilePath);

    /**
     * Only these seven columns, in this order; the caller must close the cursor.
     */
    @Query("SELECT type, time_in_session, content, "
            + "picpath, copypicpach, " +
            "_data, quick_tag_text_index FROM tag")
    Cursor getTagCursor();
}
