/*
 * Implements the tag DAO against Room: reads and writes rows of the `tag` table, each a marker at
 * a time offset within a recording, keyed by the recording's path in `_data`. Inserts go through
 * one shared insertion adapter. Deletes and the path update reuse one precompiled statement each.
 * Reads either hand back a raw cursor or map every row into an EntityTag list sorted by
 * time_in_session. Each write runs inside its own transaction that commits only after
 * `setTransactionSuccessful`; otherwise `endTransaction` rolls it back.
 */
package com.hihonor.soundrecorder.datasource.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.soundrecorder.datasource.db.entity.EntityTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class TagDao_Impl implements TagDao {
    /**
     * Database that every statement and query below runs against; it also owns the transactions.
     */
    private final RoomDatabase __db;

    /**
     * Turns an EntityTag into one INSERT OR REPLACE row; shared by all three insert methods.
     */
    private final EntityInsertionAdapter<EntityTag> __insertionAdapterOfEntityTag;

    /**
     * Compiled once and reused: `acquire` hands out the statement and `release` returns it, so
     * each caller must release in a finally block.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteTags;

    private final SharedSQLiteStatement __preparedStmtOfUpdatePathInTagTable;

    private final SharedSQLiteStatement __preparedStmtOfDeleteTagsWhereTypeEmpty;

    public TagDao_Impl(RoomDatabase database) {
        this.__db = database;
        this.__insertionAdapterOfEntityTag = new EntityInsertionAdapter<EntityTag>(database) {
            public String createQuery() {
                // `nullif(?, 0)` stores an id of 0 as NULL instead of 0, so a fresh entity does
                // not carry id 0 into the table. OR REPLACE means a row that clashes on a unique
                // key is overwritten rather than raising an error.
                return "INSERT OR REPLACE INTO `tag` (`_id`,`type`,`time_in_session`,`content`,`picpath`,`copypicpach`,`session_id`,`back_up_num`,`back_up_text`,`_data`,`quick_tag_text_index`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            // Bind positions 1 to 11 must follow the column order in the INSERT text. Nullable
            // strings get `bindNull`, while numeric fields are bound as they are.
            public void bind(SupportSQLiteStatement stmt, EntityTag value) {
                stmt.bindLong(1, value.id);
                if (value.type == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.type);
                }
                stmt.bindLong(3, value.timeInSession);
                if (value.content == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.content);
                }
                if (value.picPath == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.picPath);
                }
                if (value.copyPicPath == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.copyPicPath);
                }
                stmt.bindLong(7, value.sessionId);
                stmt.bindLong(8, value.backUpNum);
                if (value.backUpText == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.backUpText);
                }
                if (value.data == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.data);
                }
                // A null Java string binds SQL NULL. An empty string binds '', which
                // `deleteTagsWhereTypeEmpty` later matches on `type`.
                stmt.bindLong(11, value.quickTagTextIndex);
            }
        };
        this.__preparedStmtOfDeleteTags = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM tag WHERE _data = ?";
            }
        };
        this.__preparedStmtOfUpdatePathInTagTable = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "UPDATE tag SET _data = ? WHERE _data = ?";
            }
        };
        this.__preparedStmtOfDeleteTagsWhereTypeEmpty = new SharedSQLiteStatement(database) {
            public String createQuery() {
                return "DELETE FROM tag WHERE type = ''";
            }
        };
    }

    /**
     * Returns the row id SQLite assigned to the inserted or replaced row.
     */
    public long insertOrReplaceTag(final EntityTag entityTag) {
        // Room throws here if the call comes from inside a coroutine-based transaction, where this
        // blocking call would run on the wrong connection.
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long rowId = this.__insertionAdapterOfEntityTag.insertAndReturnId(entityTag);
            // Without this mark, `endTransaction` in the finally block rolls the insert back, for
            // example when binding throws.
            this.__db.setTransactionSuccessful();
            return rowId;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * All rows share one transaction: if one insert fails, none is kept. The returned array holds
     * one row id per list entry, in list order, and an empty list gives an empty array.
     */
    public long[] insertOrReplaceAll(List<EntityTag> entityTags) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long[] arrayOfLong = this.__insertionAdapterOfEntityTag.insertAndReturnIdsArray(entityTags);
            this.__db.setTransactionSuccessful();
            return arrayOfLong;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Same behaviour as `insertOrReplaceAll`, because both use the same OR REPLACE adapter, so
     * duplicates are replaced here too.
     */
    public long[] insertAllTags(List<EntityTag> entityTags) {
        this.__db.assertNotSuspendingTransaction();
        this.__db.beginTransaction();
        try {
            long[] arrayOfLong = this.__insertionAdapterOfEntityTag.insertAndReturnIdsArray(entityTags);
            this.__db.setTransactionSuccessful();
            return arrayOfLong;
        } finally {
            this.__db.endTransaction();
        }
    }

    /**
     * Removes every tag whose `_data` equals the given path. A null path binds NULL, and since
     * `_data = NULL` is never true in SQL, nothing is deleted.
     */
    public void deleteTags(String filePath) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement supportSQLiteStatement = this.__preparedStmtOfDeleteTags.acquire();
        if (filePath == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, filePath);
        }
        // The value is bound before the transaction begins; only the execution itself is inside
        // the transaction.
        this.__db.beginTransaction();
        try {
            supportSQLiteStatement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            // Released after the transaction ends, even on failure, so the shared statement can be
            // acquired again.
            this.__preparedStmtOfDeleteTags.release(supportSQLiteStatement);
        }
    }

    /**
     * Repoints every tag of one recording to a new path, for example from `a.m4a` to `b.m4a`. Rows
     * already stored under the new path are left unchanged.
     */
    public void updatePathInTagTable(String oldFilePath, String newFilePath) {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement supportSQLiteStatement = this.__preparedStmtOfUpdatePathInTagTable.acquire();
        // Position 1 is the SET value, so the new path binds first, even though it is the second
        // parameter.
        if (newFilePath == null) {
            supportSQLiteStatement.bindNull(1);
        } else {
            supportSQLiteStatement.bindString(1, newFilePath);
        }
        // Position 2 is the WHERE value. A null old path matches no row, so the update changes
        // nothing.
        if (oldFilePath == null) {
            supportSQLiteStatement.bindNull(2);
        } else {
            supportSQLiteStatement.bindString(2, oldFilePath);
        }
        this.__db.beginTransaction();
        try {
            supportSQLiteStatement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfUpdatePathInTagTable.release(supportSQLiteStatement);
        }
    }

    /**
     * Matches only `type = ''`. Rows whose type is NULL are kept, because NULL is not equal to ''.
     */
    public void deleteTagsWhereTypeEmpty() {
        this.__db.assertNotSuspendingTransaction();
        SupportSQLiteStatement supportSQLiteStatement = this.__preparedStmtOfDeleteTagsWhereTypeEmpty.acquire();
        this.__db.beginTransaction();
        try {
            supportSQLiteStatement.executeUpdateDelete();
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
            this.__preparedStmtOfDeleteTagsWhereTypeEmpty.release(supportSQLiteStatement);
        }
    }

    /**
     * Selects only the display columns; `_id`, `session_id`, `back_up_num` and `back_up_text` are
     * absent, so the caller cannot read them from this cursor. The caller owns the returned cursor
     * and must close it.
     */
    public Cursor getTagCursor() {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT type, time_in_session, content, picpath, copypicpach, _data, quick_tag_text_index FROM tag", 0);
        return this.__db.query(roomSQLiteQuery);
    }

    /**
     * Returns the tags of one recording, earliest first. A null path matches nothing and yields an
     * empty list.
     */
    public List<EntityTag> getTagListByPath(String filePath) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM tag WHERE _data = ? order by time_in_session ASC", 1);
        if (filePath == null) {
            roomSQLiteQuery.bindNull(1);
        } else {
            roomSQLiteQuery.bindString(1, filePath);
        }
        this.__db.assertNotSuspendingTransaction();
        // `false` skips copying the cursor into memory, and `null` means no cancellation signal.
        // The cursor is closed in the finally block.
        Cursor cursor = DBUtil.query(this.__db, roomSQLiteQuery, false, null);
        try {
            // Column positions are looked up by name once, before the loop. A missing column
            // throws instead of reading the wrong field.
            int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int indexOfTimeInSession = CursorUtil.getColumnIndexOrThrow(cursor, "time_in_session");
            int indexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int indexOfPicPath = CursorUtil.getColumnIndexOrThrow(cursor, "picpath");
            int indexOfCopyPicPath = CursorUtil.getColumnIndexOrThrow(cursor, "copypicpach");
            int indexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            int indexOfBackUpNum = CursorUtil.getColumnIndexOrThrow(cursor, "back_up_num");
            int indexOfBackUpText = CursorUtil.getColumnIndexOrThrow(cursor, "back_up_text");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "_data");
            int indexOfQuickTagTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "quick_tag_text_index");
            // Sized to the row count up front, so the list does not need to grow while rows are
            // added.
            ArrayList<EntityTag> tags = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                EntityTag item = new EntityTag();
                // Each nullable text column goes through `isNull` first, so NULL stays null in the
                // entity instead of becoming a string.
                item.id = cursor.getInt(indexOfId);
                if (cursor.isNull(indexOfType)) {
                    item.type = null;
                } else {
                    item.type = cursor.getString(indexOfType);
                }
                item.timeInSession = cursor.getLong(indexOfTimeInSession);
                if (cursor.isNull(indexOfContent)) {
                    item.content = null;
                } else {
                    item.content = cursor.getString(indexOfContent);
                }
                if (cursor.isNull(indexOfPicPath)) {
                    item.picPath = null;
                } else {
                    item.picPath = cursor.getString(indexOfPicPath);
                }
                if (cursor.isNull(indexOfCopyPicPath)) {
                    item.copyPicPath = null;
                } else {
                    item.copyPicPath = cursor.getString(indexOfCopyPicPath);
                }
                item.sessionId = cursor.getLong(indexOfSessionId);
                item.backUpNum = cursor.getLong(indexOfBackUpNum);
                if (cursor.isNull(indexOfBackUpText)) {
                    item.backUpText = null;
                } else {
                    item.backUpText = cursor.getString(indexOfBackUpText);
                }
                if (cursor.isNull(indexOfData)) {
                    item.data = null;
                } else {
                    item.data = cursor.getString(indexOfData);
                }
                item.quickTagTextIndex = cursor.getLong(indexOfQuickTagTextIndex);
                tags.add(item);
            }
            // When no row matches, this is an empty list, never null.
            return tags;
        } finally {
            cursor.close();
            // Returns the pooled query object only after the cursor is closed; the same order
            // holds even when mapping throws.
            roomSQLiteQuery.release();
        }
    }

    /**
     * Merges the tags stored under either path into one list sorted by time_in_session. For
     * example, with pathAtO "x" and filePath "y", a tag at 500 under y comes before one at 900
     * under x. If both paths are equal, each row still appears once, because the OR is a filter,
     * not a union.
     */
    public List<EntityTag> getTagListByPath(String pathAtO, String filePath) {
        RoomSQLiteQuery roomSQLiteQuery = RoomSQLiteQuery.acquire("SELECT * FROM tag WHERE _data = ? OR _data = ? order by time_in_session ASC", 2);
        // Bind order is the reverse of the parameter order: filePath fills the first `?` and
        // pathAtO the second. Because OR is symmetric, the result does not depend on this order.
        if (filePath == null) {
            roomSQLiteQuery.bindNull(1);
        } else {
            roomSQLiteQuery.bindString(1, filePath);
        }
        if (pathAtO == null) {
            roomSQLiteQuery.bindNull(2);
        } else {
            roomSQLiteQuery.bindString(2, pathAtO);
        }
        this.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.__db, roomSQLiteQuery, false, null);
        try {
            int indexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int indexOfType = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int indexOfTimeInSession = CursorUtil.getColumnIndexOrThrow(cursor, "time_in_session");
            int indexOfContent = CursorUtil.getColumnIndexOrThrow(cursor, "content");
            int indexOfPicPath = CursorUtil.getColumnIndexOrThrow(cursor, "picpath");
            int indexOfCopyPicPath = CursorUtil.getColumnIndexOrThrow(cursor, "copypicpach");
            int indexOfSessionId = CursorUtil.getColumnIndexOrThrow(cursor, "session_id");
            int indexOfBackUpNum = CursorUtil.getColumnIndexOrThrow(cursor, "back_up_num");
            int indexOfBackUpText = CursorUtil.getColumnIndexOrThrow(cursor, "back_up_text");
            int indexOfData = CursorUtil.getColumnIndexOrThrow(cursor, "_data");
            int indexOfQuickTagTextIndex = CursorUtil.getColumnIndexOrThrow(cursor, "quick_tag_text_index");
            ArrayList<EntityTag> tags = new ArrayList<>(cursor.getCount());
            // The row mapping repeats the single-path overload field for field; a column change
            // must be made in both places.
            while (cursor.moveToNext()) {
                EntityTag item = new EntityTag();
                item.id = cursor.getInt(indexOfId);
                if (cursor.isNull(indexOfType)) {
                    item.type = null;
                } else {
                    item.type = cursor.getString(indexOfType);
                }
                item.timeInSession = cursor.getLong(indexOfTimeInSession);
                if (cursor.isNull(indexOfContent)) {
                    item.content = null;
                } else {
                    item.content = cursor.getString(indexOfContent);
                }
                if (cursor.isNull(indexOfPicPath)) {
                    item.picPath = null;
                } else {
                    item.picPath = cursor.getString(indexOfPicPath);
                }
                if (cursor.isNull(indexOfCopyPicPath)) {
                    item.copyPicPath = null;
                } else {
                    item.copyPicPath = cursor.getString(indexOfCopyPicPath);
                }
                item.sessionId = cursor.getLong(indexOfSessionId);
                item.backUpNum = cursor.getLong(indexOfBackUpNum);
                if (cursor.isNull(indexOfBackUpText)) {
                    item.backUpText = null;
                } else {
                    item.backUpText = cursor.getString(indexOfBackUpText);
                }
                if (cursor.isNull(indexOfData)) {
                    item.data = null;
                } else {
                    item.data = cursor.getString(indexOfData);
                }
                item.quickTagTextIndex = cursor.getLong(indexOfQuickTagTextIndex);
                tags.add(item);
            }
            return tags;
        } finally {
            cursor.close();
            roomSQLiteQuery.release();
        }
    }

    /**
     * Room asks for this list to build the DAO; it is empty because every column maps to a plain
     * string or number without a type converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
