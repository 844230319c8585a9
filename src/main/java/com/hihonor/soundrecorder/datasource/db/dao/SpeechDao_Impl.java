/*
 * Runs the speech-table queries of SpeechDao against a RoomDatabase. The constructor builds one
 * insertion adapter and two shared statements bound to that database; writes use them inside a
 * begin, mark-successful, end transaction, so a failing statement rolls back and the exception
 * reaches the caller. Reads take a pooled query per call, bind the path arguments, map each cursor
 * row into a new EntitySpeech through column indexes looked up by name, and close the cursor and
 * release the query in finally. Null string arguments are bound as SQL NULL, which never equals a
 * stored path, so they match no rows.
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

import com.hihonor.soundrecorder.datasource.db.entity.EntitySpeech;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class SpeechDao_Impl implements SpeechDao {
    /**
     * The database every adapter, statement and query in this class runs against.
     */
    private final RoomDatabase __db;

    /**
     * Builds and binds the INSERT OR REPLACE used by both insert methods.
     */
    private final EntityInsertionAdapter<EntitySpeech> __insertionAdapterOfEntitySpeech;

    /**
     * Holds one compiled DELETE that calls reuse through acquire and release.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteSpeechesByFilePath;

    /**
     * The UPDATE counterpart, acquired and released the same way.
     */
    private final SharedSQLiteStatement __preparedStmtOfUpdatePathInSpeechTable;

    /**
     * Only builds the statement holders; their SQL is compiled when first acquired.
     */
    public SpeechDao_Impl(final RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfEntitySpeech = new EntityInsertionAdapter<EntitySpeech>(__db) {
            @Override
            public String createQuery() {
                // The _id value passes through nullif, so an entity whose id is 0 is inserted with
                // a NULL key and the database assigns one, while a nonzero id is stored as given
                // and replaces a row that conflicts with it. The ten remaining placeholders follow
                // the column list in order.
                return "INSERT OR REPLACE INTO `speech` (`_id`,`file_path`,`start_time`,`end_time`,`speech_text`,`angle`,`role`,`text_index`,`hmac`,`iv`,`role_priority`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            // Binds positions 1 to 11 in the column order above. Every index is set on each call,
            // strings as NULL when absent, because one statement is rebound for each entity of a
            // list and must not keep a value from the previous entity.
            @Override
            public void bind(final SupportSQLiteStatement stmt, final EntitySpeech value) {
                stmt.bindLong(1, value.id);
                if (value.filePath == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.filePath);
                }
                stmt.bindLong(3, value.startTime);
                stmt.bindLong(4, value.endTime);
                if (value.speechText == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.speechText);
                }
                stmt.bindLong(6, value.angle);
                if (value.role == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.role);
                }
                stmt.bindLong(8, value.textIndex);
                if (value.hmac == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.hmac);
                }
                if (value.iv == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.iv);
                }
                stmt.bindLong(11, value.rolePriority);
            }
        };
        // When the cached statement is already held by another call, acquire hands out a new one
        // instead, so concurrent callers do not share a binding.
        this.__preparedStmtOfDeleteSpeechesByFilePath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM speech WHERE file_path = ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdatePathInSpeechTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // The SET value is placeholder 1 and the WHERE value placeholder 2, so the new
                // path must be bound first.
                final String _query = "UPDATE speech SET file_path = ? WHERE file_path = ?";
                return _query;
            }
        };
    }

    /**
     * Fails with an exception when the calling thread carries a coroutine transaction context but
     * is not inside that transaction.
     */
    @Override
    public long insertOrReplaceSpeech(final EntitySpeech entitySpeech) {
        __db.assertNotSuspendingTransaction();
        // The commit happens only if setTransactionSuccessful is reached; if the insert throws,
        // endTransaction rolls back and the exception propagates.
        __db.beginTransaction();
        try {
            final long _result = __insertionAdapterOfEntitySpeech.insertAndReturnId(entitySpeech);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * All rows commit together or none do: a failure on the third of five entities keeps none of
     * them. The returned array has one id per element, in list order.
     */
    @Override
    public long[] insertOrReplaceAll(final List<EntitySpeech> list) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            final long[] _result = __insertionAdapterOfEntitySpeech.insertAndReturnIdsArray(list);
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void deleteSpeechesByFilePath(final String filePath) {
        __db.assertNotSuspendingTransaction();
        // Taken before the transaction and given back by release in finally, even when the delete
        // fails, so the cached statement can be reused.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteSpeechesByFilePath.acquire();
        int _argIndex = 1;
        // A null path binds NULL, and file_path = NULL is never true, so nothing is deleted.
        if (filePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, filePath);
        }
        __db.beginTransaction();
        try {
            // Removes every row with this path, not only the first.
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfDeleteSpeechesByFilePath.release(_stmt);
        }
    }

    @Override
    public void updatePathInSpeechTable(final String oldFilePath, final String newFilePath) {
        __db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdatePathInSpeechTable.acquire();
        // Binding follows SQL order, not signature order. For example ("/a.m4a", "/b.m4a") binds
        // "/b.m4a" to 1 and "/a.m4a" to 2, moving every row at /a.m4a to /b.m4a.
        int _argIndex = 1;
        if (newFilePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newFilePath);
        }
        _argIndex = 2;
        // A null oldFilePath updates no rows; a null newFilePath sets file_path to NULL on the
        // matched rows.
        if (oldFilePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, oldFilePath);
        }
        __db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
            __preparedStmtOfUpdatePathInSpeechTable.release(_stmt);
        }
    }

    /**
     * Returns the open cursor without a transaction or cursor copy; the caller must close it.
     */
    @Override
    public Cursor getSpeechCursor() {
        final String _sql = "SELECT file_path, start_time, end_time, speech_text, angle, role, text_index, hmac, iv, role_priority FROM speech";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return __db.query(_statement);
    }

    @Override
    public List<EntitySpeech> getSpeechesByFilePath(String filePath) {
        final String _sql = "SELECT * FROM speech WHERE file_path = ? and speech_text != '' order by start_time ASC";
        // The 1 is the number of placeholders the pooled query must hold.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (filePath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, filePath);
        }
        __db.assertNotSuspendingTransaction();
        // The cursor is read directly rather than copied first, and the query has no cancellation
        // signal.
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            // Indexes are looked up once by name because SELECT * yields positions that follow the
            // table layout; a missing column throws here before any row is read.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfSpeechText = CursorUtil.getColumnIndexOrThrow(_cursor, "speech_text");
            final int _cursorIndexOfAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "angle");
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
            final int _cursorIndexOfTextIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "text_index");
            final int _cursorIndexOfHmac = CursorUtil.getColumnIndexOrThrow(_cursor, "hmac");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfRolePriority = CursorUtil.getColumnIndexOrThrow(_cursor, "role_priority");
            // Sized to the row count up front; an unmatched path yields an empty list, never null.
            final List<EntitySpeech> _result = new ArrayList<EntitySpeech>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EntitySpeech _item;
                _item = new EntitySpeech();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                // Each nullable text column is checked with isNull so SQL NULL becomes a Java
                // null; the numeric columns are read directly.
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _item.filePath = null;
                } else {
                    _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                if (_cursor.isNull(_cursorIndexOfSpeechText)) {
                    _item.speechText = null;
                } else {
                    _item.speechText = _cursor.getString(_cursorIndexOfSpeechText);
                }
                _item.angle = _cursor.getShort(_cursorIndexOfAngle);
                if (_cursor.isNull(_cursorIndexOfRole)) {
                    _item.role = null;
                } else {
                    _item.role = _cursor.getString(_cursorIndexOfRole);
                }
                _item.textIndex = _cursor.getLong(_cursorIndexOfTextIndex);
                if (_cursor.isNull(_cursorIndexOfHmac)) {
                    _item.hmac = null;
                } else {
                    _item.hmac = _cursor.getString(_cursorIndexOfHmac);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getString(_cursorIndexOfIv);
                }
                _item.rolePriority = _cursor.getInt(_cursorIndexOfRolePriority);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Runs on success and on exception alike: the cursor is closed and the query goes back
            // to Room's pool.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public List<EntitySpeech> getSpeechesByFilePath(String pathAtO, String filePath) {
        // AND binds tighter than OR, so this reads (path 1 AND text) OR (path 2 AND text), and
        // ORDER BY sorts the combined rows. A segment stored under either path is returned once,
        // ordered by start_time across both paths.
        final String _sql = "SELECT * FROM speech WHERE file_path = ? and speech_text != '' OR file_path = ? and speech_text != '' order by start_time ASC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        // filePath fills placeholder 1 and pathAtO placeholder 2; the two halves of the OR are
        // alike, so either order gives the same rows.
        int _argIndex = 1;
        if (filePath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filePath);
        }
        _argIndex = 2;
        if (pathAtO == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pathAtO);
        }
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfFilePath = CursorUtil.getColumnIndexOrThrow(_cursor, "file_path");
            final int _cursorIndexOfStartTime = CursorUtil.getColumnIndexOrThrow(_cursor, "start_time");
            final int _cursorIndexOfEndTime = CursorUtil.getColumnIndexOrThrow(_cursor, "end_time");
            final int _cursorIndexOfSpeechText = CursorUtil.getColumnIndexOrThrow(_cursor, "speech_text");
            final int _cursorIndexOfAngle = CursorUtil.getColumnIndexOrThrow(_cursor, "angle");
            final int _cursorIndexOfRole = CursorUtil.getColumnIndexOrThrow(_cursor, "role");
            final int _cursorIndexOfTextIndex = CursorUtil.getColumnIndexOrThrow(_cursor, "text_index");
            final int _cursorIndexOfHmac = CursorUtil.getColumnIndexOrThrow(_cursor, "hmac");
            final int _cursorIndexOfIv = CursorUtil.getColumnIndexOrThrow(_cursor, "iv");
            final int _cursorIndexOfRolePriority = CursorUtil.getColumnIndexOrThrow(_cursor, "role_priority");
            // Same mapping as the single-path overload, one new EntitySpeech per row.
            final List<EntitySpeech> _result = new ArrayList<EntitySpeech>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final EntitySpeech _item;
                _item = new EntitySpeech();
                _item.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _item.filePath = null;
                } else {
                    _item.filePath = _cursor.getString(_cursorIndexOfFilePath);
                }
                _item.startTime = _cursor.getLong(_cursorIndexOfStartTime);
                _item.endTime = _cursor.getLong(_cursorIndexOfEndTime);
                if (_cursor.isNull(_cursorIndexOfSpeechText)) {
                    _item.speechText = null;
                } else {
                    _item.speechText = _cursor.getString(_cursorIndexOfSpeechText);
                }
                _item.angle = _cursor.getShort(_cursorIndexOfAngle);
                if (_cursor.isNull(_cursorIndexOfRole)) {
                    _item.role = null;
                } else {
                    _item.role = _cursor.getString(_cursorIndexOfRole);
                }
                _item.textIndex = _cursor.getLong(_cursorIndexOfTextIndex);
                if (_cursor.isNull(_cursorIndexOfHmac)) {
                    _item.hmac = null;
                } else {
                    _item.hmac = _cursor.getString(_cursorIndexOfHmac);
                }
                if (_cursor.isNull(_cursorIndexOfIv)) {
                    _item.iv = null;
                } else {
                    _item.iv = _cursor.getString(_cursorIndexOfIv);
                }
                _item.rolePriority = _cursor.getInt(_cursorIndexOfRolePriority);
                _result.add(_item);
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public int querySpeechWithTextCount(String filePath) {
        final String _sql = "SELECT COUNT(*) FROM speech WHERE file_path = ? and speech_text != ''";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        if (filePath == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, filePath);
        }
        __db.assertNotSuspendingTransaction();
        Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) yields one row even when nothing matches, with value 0, so the else branch
            // only covers an empty cursor.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Empty because every column maps to a long, int, short or String, none of which needs a type
     * converter.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
