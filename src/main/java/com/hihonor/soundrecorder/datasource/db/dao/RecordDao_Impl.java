/*
 * Stores and reads recording rows in the SQLite table normal_record_table through Room, where most
 * lookups and updates find a row by its file path in the _data column. Writes go through one
 * insert adapter or one reusable shared statement per update or delete. Each write follows the
 * same order: assert that no suspending transaction is active, acquire and bind the statement, run
 * it between beginTransaction and endTransaction, then release the statement in a finally block so
 * a later call can reuse it. Reads bind their arguments into a pooled RoomSQLiteQuery, walk the
 * cursor, copy each column by name into an EntityRecord, and close the cursor and release the
 * query in finally. Every method works on the one RoomDatabase given to the constructor and runs
 * synchronously on the calling thread.
 */
package com.hihonor.soundrecorder.datasource.db.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no row data between calls. Its only state is the final database reference and the prepared
 * statements built once in the constructor.
 */
public final class RecordDao_Impl implements RecordDao {
    /**
     * Every statement is compiled against this database, and every transaction begins and ends on
     * it, so all methods share its connection and locking.
     */
    private final RoomDatabase db;

    /**
     * One INSERT OR REPLACE template serves both the single insert and the batch insert. Its bind
     * method fixes which EntityRecord field goes to which placeholder.
     */
    private final EntityInsertionAdapter<EntityRecord> insertionAdapterOfEntityRecord;

    /**
     * Each SharedSQLiteStatement caches one compiled statement for its fixed SQL. acquire hands
     * out the cached copy when it is free and compiles a new one when another caller holds it, so
     * concurrent callers never share bindings. Each one must be released after use.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteRecordByPath;

    private final SharedSQLiteStatement preparedStmtOfSetDeleteTime;

    /**
     * Unlike the other updates, this statement can change the _data key itself, so a later lookup
     * by the old path finds nothing.
     */
    private final SharedSQLiteStatement preparedStmtOfUpdateDeleteInfo;

    private final SharedSQLiteStatement preparedStmtOfUpdatePathInNormalTable;

    /**
     * The statement below writes the same column but selects rows by _data. This one selects rows
     * by transfer_voice.
     */
    private final SharedSQLiteStatement preparedStmtOfUpdateSpeechFlag;

    private final SharedSQLiteStatement preparedStmtOfUpdateSpeechFlagByTransferVoice;

    /**
     * Has no placeholders and no WHERE clause, so running it empties the whole table.
     */
    private final SharedSQLiteStatement preparedStmtOfDeleteAllRecords;

    /**
     * Only builds the adapter and statement objects. No SQL is compiled here, because compilation
     * happens on the first insert or acquire.
     */
    public RecordDao_Impl(final RoomDatabase __db) {
        this.db = __db;
        this.insertionAdapterOfEntityRecord = new EntityInsertionAdapter<EntityRecord>(__db) {
            @Override
            public String createQuery() {
                // OR REPLACE deletes any row that conflicts on a unique key before inserting, so
                // saving a record whose key already exists overwrites that row. nullif(?, 0) turns
                // a bound id of 0 into NULL, so an unsaved record with id 0 does not claim key 0
                // and SQLite can assign the key.
                return "INSERT OR REPLACE INTO `normal_record_table` (`_id`,`title`,`_data`,`date_added`,`file_size`,`duration`,`record_mode`,`speech_text`,`angle_path`,`is_file_uploaded`,`transfer_voice`,`is_support_session_calibration`,`data_from`,`deleted_time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(final SupportSQLiteStatement stmt,
                    final EntityRecord value) {
                // Placeholder numbers are 1-based and must follow the column list above. For
                // example, id 0 reaches nullif as 0 and becomes NULL, while id 7 targets and
                // replaces row 7.
                stmt.bindLong(1, value.id);
                // Nullable strings go through bindNull, because binding a null String with
                // bindString throws IllegalArgumentException on Android.
                if (value.title == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.title);
                }
                if (value.path == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.path);
                }
                // The primitive long fields cannot be null and are bound directly: 4 is
                // date_added, 5 file_size, 6 duration, 7 record_mode and 8 speech_text.
                stmt.bindLong(4, value.createTime);
                stmt.bindLong(5, value.fileSize);
                stmt.bindLong(6, value.duration);
                stmt.bindLong(7, value.recordMode);
                stmt.bindLong(8, value.speechFlag);
                if (value.anglePath == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.anglePath);
                }
                stmt.bindLong(10, value.isFileUploaded);
                if (value.transferVoice == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.transferVoice);
                }
                stmt.bindLong(12, value.isSupportSessionCalibration);
                if (value.dataFrom == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.dataFrom);
                }
                // Placeholder 14 is the last one. A new column needs matching changes in the
                // column list, the VALUES count and these indexes.
                stmt.bindLong(14, value.deletedTime);
            }
        };
        this.preparedStmtOfDeleteRecordByPath = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Removes every row whose _data equals the argument. With a NULL argument the
                // comparison is never true, so nothing is deleted.
                final String _query = "DELETE FROM normal_record_table WHERE _data = ?";
                return _query;
            }
        };
        this.preparedStmtOfSetDeleteTime = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // deleted_time comes first and the path second, so the method binds in that order
                // whatever its own parameter order.
                final String _query = "UPDATE normal_record_table SET deleted_time = ? WHERE _data = ?";
                return _query;
            }
        };
        this.preparedStmtOfUpdateDeleteInfo = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Five placeholders: title, new path, data_from and deleted_time are set, and the
                // fifth, the old path, picks the rows to change.
                final String _query = "UPDATE normal_record_table SET title=?, _data = ?, data_from = ?, deleted_time = ? WHERE _data = ?";
                return _query;
            }
        };
        this.preparedStmtOfUpdatePathInNormalTable = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Renames the stored path. Every row with the old path gets the new one.
                final String _query = "UPDATE normal_record_table SET _data = ? WHERE _data = ?";
                return _query;
            }
        };
        this.preparedStmtOfUpdateSpeechFlag = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "UPDATE normal_record_table SET speech_text = ? WHERE _data = ?";
                return _query;
            }
        };
        this.preparedStmtOfUpdateSpeechFlagByTransferVoice = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Here the second placeholder is compared with transfer_voice, not with the file
                // path column.
                final String _query = "UPDATE normal_record_table SET speech_text = ? WHERE transfer_voice = ?";
                return _query;
            }
        };
        this.preparedStmtOfDeleteAllRecords = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM normal_record_table";
                return _query;
            }
        };
    }

    @Override
    public long insertOrReplaceRecord(final EntityRecord record) {
        // Room throws here if a suspending transaction is active, so this blocking call is kept
        // out of one.
        this.db.assertNotSuspendingTransaction();
        // The transaction makes the insert all-or-nothing. If the insert throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back.
        this.db.beginTransaction();
        try {
            // Returns the new row id from executeInsert, which is -1 when the insert fails. After
            // a replace, the id is that of the freshly inserted row.
            final long _result = this.insertionAdapterOfEntityRecord.insertAndReturnId(record);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public long[] insertOrReplaceAll(final List<EntityRecord> records) {
        this.db.assertNotSuspendingTransaction();
        this.db.beginTransaction();
        try {
            // The whole list commits or rolls back together. The returned ids line up with the
            // list order, so 3 records give 3 ids and an empty list gives an empty array.
            final long[] _result = this.insertionAdapterOfEntityRecord.insertAndReturnIdsArray(records);
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteRecordByPath(final String path) {
        this.db.assertNotSuspendingTransaction();
        // The statement is acquired before binding and released only in the finally block below.
        // The cached copy is therefore held by this call alone until it finishes.
        final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteRecordByPath.acquire();
        // A null path is bound as NULL, and _data = NULL matches no row, so the delete affects
        // nothing rather than failing.
        if (path == null) {
            _stmt.bindNull(1);
        } else {
            _stmt.bindString(1, path);
        }
        this.db.beginTransaction();
        try {
            // The affected-row count from executeUpdateDelete is discarded, so callers cannot tell
            // whether a row existed.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            // Release comes after endTransaction and also runs when the delete throws. Without it
            // the cached statement stays marked in use, and each later call compiles a new one.
            this.preparedStmtOfDeleteRecordByPath.release(_stmt);
        }
    }

    @Override
    public void setDeleteTime(final String path, final long deletedTime) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfSetDeleteTime.acquire();
        int _argIndex = 1;
        // deletedTime fills placeholder 1 because SET comes before WHERE in the SQL, even though
        // it is the method's second parameter.
        _stmt.bindLong(_argIndex, deletedTime);
        _argIndex = 2;
        // A null path leaves the row count at zero, since NULL never equals _data.
        if (path == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, path);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfSetDeleteTime.release(_stmt);
        }
    }

    /**
     * Binds its arguments in SQL order, not parameter order. For example, ("/a.m4a", "t",
     * "/b.m4a", "x", 5) sets title "t", path "/b.m4a", data_from "x" and deleted_time 5 on rows
     * whose path is "/a.m4a".
     */
    @Override
    public void updateDeleteInfo(final String oldFilePath, final String title,
            final String newFilePath, final String dataFrom, final long deletedTime) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfUpdateDeleteInfo.acquire();
        int _argIndex = 1;
        if (title == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, title);
        }
        // The new path fills the SET _data slot. If it is null, the matched rows get a NULL path.
        _argIndex = 2;
        if (newFilePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newFilePath);
        }
        _argIndex = 3;
        if (dataFrom == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, dataFrom);
        }
        _argIndex = 4;
        // deletedTime is a primitive long, so it needs no null branch.
        _stmt.bindLong(_argIndex, deletedTime);
        _argIndex = 5;
        // The old path is bound last, to the WHERE placeholder. A null here matches no rows, and
        // the update does nothing.
        if (oldFilePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, oldFilePath);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfUpdateDeleteInfo.release(_stmt);
        }
    }

    /**
     * Moves matching rows from oldFilePath to newFilePath: new path into placeholder 1, old path
     * into placeholder 2. A null old path changes nothing.
     */
    @Override
    public void updatePathInNormalTable(final String oldFilePath, final String newFilePath) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfUpdatePathInNormalTable.acquire();
        int _argIndex = 1;
        if (newFilePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, newFilePath);
        }
        _argIndex = 2;
        if (oldFilePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, oldFilePath);
        }
        this.db.beginTransaction();
        try {
            // Every row whose path equals the old path is rewritten, not just the first one.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfUpdatePathInNormalTable.release(_stmt);
        }
    }

    /**
     * Writes hasSpeechText into speech_text on every row with this path. A null path updates
     * nothing.
     */
    @Override
    public void updateSpeechFlag(final String filePath, final long hasSpeechText) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfUpdateSpeechFlag.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, hasSpeechText);
        _argIndex = 2;
        if (filePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, filePath);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfUpdateSpeechFlag.release(_stmt);
        }
    }

    /**
     * filePath is compared with the transfer_voice column. Every row whose transfer_voice equals
     * it gets the new speech_text value.
     */
    @Override
    public void updateSpeechFlagByTransferVoice(final String filePath, final long hasSpeechText) {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfUpdateSpeechFlagByTransferVoice.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, hasSpeechText);
        _argIndex = 2;
        if (filePath == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, filePath);
        }
        this.db.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfUpdateSpeechFlagByTransferVoice.release(_stmt);
        }
    }

    /**
     * Returns how many rows were removed. A table of 12 rows returns 12, and an already empty
     * table returns 0.
     */
    @Override
    public int deleteAllRecords() {
        this.db.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.preparedStmtOfDeleteAllRecords.acquire();
        this.db.beginTransaction();
        try {
            // The count comes from executeUpdateDelete inside the transaction. It is returned only
            // after setTransactionSuccessful, and endTransaction still runs in finally.
            final int _result = _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
            return _result;
        } finally {
            this.db.endTransaction();
            this.preparedStmtOfDeleteAllRecords.release(_stmt);
        }
    }

    /**
     * Returns an open cursor without a transaction or any column mapping. The caller owns the
     * cursor and must close it.
     */
    @Override
    public Cursor getRecordCursor() {
        // The select list leaves out _id and fixes the positions: title is 0, _data 1, and so on
        // through deleted_time at 12. Readers of this cursor can rely on that order.
        final String _sql = "SELECT title, _data, date_added, file_size, duration, record_mode, speech_text, angle_path, is_file_uploaded, transfer_voice, is_support_session_calibration, data_from, deleted_time FROM normal_record_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        return db.query(_statement);
    }
    
    /**
     * Loads every row into new EntityRecord objects. An empty table gives an empty list, never
     * null.
     */
    @Override
    public List<EntityRecord> getAllRecord() {
        // SELECT * is mapped by column name below, so the physical column order does not matter,
        // but a missing column makes getColumnIndexOrThrow throw.
        final String _sql = "SELECT * FROM normal_record_table";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.db.assertNotSuspendingTransaction();
        // The read runs inside a transaction, so all rows are copied from one consistent state of
        // the table.
        this.db.beginTransaction();
        try {
            // maySort is false and no cancellation signal is passed, so the query runs to
            // completion as written.
            final Cursor _cursor = DBUtil.query(db, _statement, false, null);
            try {
                // Column indexes are looked up once before the loop, not per row.
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
                final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
                final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                final int _cursorIndexOfRecordMode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_mode");
                final int _cursorIndexOfSpeechFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "speech_text");
                final int _cursorIndexOfAnglePath = CursorUtil.getColumnIndexOrThrow(_cursor, "angle_path");
                final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_file_uploaded");
                final int _cursorIndexOfTransferVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_voice");
                final int _cursorIndexOfIsSupportSessionCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_session_calibration");
                final int _cursorIndexOfDataFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "data_from");
                final int _cursorIndexOfDeletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_time");
                // The list is sized from getCount, so it does not need to grow while rows are
                // added.
                final List<EntityRecord> _result = new ArrayList<>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final EntityRecord _item_1;
                    _item_1 = new EntityRecord();
                    // The id is read with getInt, while the other numeric fields are read with
                    // getLong.
                    _item_1.id = _cursor.getInt(_cursorIndexOfId);
                    // Text columns are checked with isNull first, so a NULL in the table becomes a
                    // null field. Numeric columns are read directly.
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _item_1.title = null;
                    } else {
                        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
                    }
                    if (_cursor.isNull(_cursorIndexOfPath)) {
                        _item_1.path = null;
                    } else {
                        _item_1.path = _cursor.getString(_cursorIndexOfPath);
                    }
                    _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                    _item_1.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
                    _item_1.duration = _cursor.getLong(_cursorIndexOfDuration);
                    _item_1.recordMode = _cursor.getLong(_cursorIndexOfRecordMode);
                    _item_1.speechFlag = _cursor.getLong(_cursorIndexOfSpeechFlag);
                    if (_cursor.isNull(_cursorIndexOfAnglePath)) {
                        _item_1.anglePath = null;
                    } else {
                        _item_1.anglePath = _cursor.getString(_cursorIndexOfAnglePath);
                    }
                    _item_1.isFileUploaded = _cursor.getLong(_cursorIndexOfIsFileUploaded);
                    if (_cursor.isNull(_cursorIndexOfTransferVoice)) {
                        _item_1.transferVoice = null;
                    } else {
                        _item_1.transferVoice = _cursor.getString(_cursorIndexOfTransferVoice);
                    }
                    _item_1.isSupportSessionCalibration = _cursor.getLong(_cursorIndexOfIsSupportSessionCalibration);
                    if (_cursor.isNull(_cursorIndexOfDataFrom)) {
                        _item_1.dataFrom = null;
                    } else {
                        _item_1.dataFrom = _cursor.getString(_cursorIndexOfDataFrom);
                    }
                    _item_1.deletedTime = _cursor.getLong(_cursorIndexOfDeletedTime);
                    _result.add(_item_1);
                }
                // Marked successful only after every row has been copied. An exception during
                // mapping skips this, and endTransaction rolls back.
                this.db.setTransactionSuccessful();
                return _result;
            } finally {
                // The inner finally closes the cursor and returns the pooled query before the
                // outer finally ends the transaction.
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public long getSpeechFlag(final String filePath) {
        // Selects the single speech_text column for one path.
        final String _sql = "SELECT speech_text FROM normal_record_table WHERE _data = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (filePath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filePath);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final long _result;
            // With no matching row the result is 0, the same value a stored 0 gives, so a missing
            // row and a 0 flag look alike.
            if (_cursor.moveToFirst()) {
                // Index 0 is used because only one column is selected.
                _result = _cursor.getLong(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public EntityRecord queryFileInfo(final String path) {
        // LIMIT 1 stops at the first row with this path. Any further rows with the same path are
        // ignored.
        final String _sql = "SELECT * FROM normal_record_table WHERE _data = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfRecordMode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_mode");
            final int _cursorIndexOfSpeechFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "speech_text");
            final int _cursorIndexOfAnglePath = CursorUtil.getColumnIndexOrThrow(_cursor, "angle_path");
            final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_file_uploaded");
            final int _cursorIndexOfTransferVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_voice");
            final int _cursorIndexOfIsSupportSessionCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_session_calibration");
            final int _cursorIndexOfDataFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "data_from");
            final int _cursorIndexOfDeletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_time");
            final EntityRecord _result;
            // Returns null when no row matches, so callers must check before using the result.
            if (_cursor.moveToFirst()) {
                _result = new EntityRecord();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _result.duration = _cursor.getLong(_cursorIndexOfDuration);
                _result.recordMode = _cursor.getLong(_cursorIndexOfRecordMode);
                _result.speechFlag = _cursor.getLong(_cursorIndexOfSpeechFlag);
                if (_cursor.isNull(_cursorIndexOfAnglePath)) {
                    _result.anglePath = null;
                } else {
                    _result.anglePath = _cursor.getString(_cursorIndexOfAnglePath);
                }
                _result.isFileUploaded = _cursor.getLong(_cursorIndexOfIsFileUploaded);
                if (_cursor.isNull(_cursorIndexOfTransferVoice)) {
                    _result.transferVoice = null;
                } else {
                    _result.transferVoice = _cursor.getString(_cursorIndexOfTransferVoice);
                }
                _result.isSupportSessionCalibration = _cursor.getLong(_cursorIndexOfIsSupportSessionCalibration);
                if (_cursor.isNull(_cursorIndexOfDataFrom)) {
                    _result.dataFrom = null;
                } else {
                    _result.dataFrom = _cursor.getString(_cursorIndexOfDataFrom);
                }
                _result.deletedTime = _cursor.getLong(_cursorIndexOfDeletedTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public EntityRecord getRecordsByEnhanceFile(final String path, final String pathAtO) {
        // Matches a row whose transfer_voice equals either argument. With LIMIT 1 and no ORDER BY,
        // which one comes back when both match is left to SQLite.
        final String _sql = "SELECT * FROM normal_record_table WHERE transfer_voice = ? OR transfer_voice = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        _argIndex = 2;
        // A null second argument only disables that half of the OR. The first argument can still
        // match.
        if (pathAtO == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, pathAtO);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfRecordMode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_mode");
            final int _cursorIndexOfSpeechFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "speech_text");
            final int _cursorIndexOfAnglePath = CursorUtil.getColumnIndexOrThrow(_cursor, "angle_path");
            final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_file_uploaded");
            final int _cursorIndexOfTransferVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_voice");
            final int _cursorIndexOfIsSupportSessionCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_session_calibration");
            final int _cursorIndexOfDataFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "data_from");
            final int _cursorIndexOfDeletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_time");
            final EntityRecord _result;
            // No row for either value gives null rather than an empty record.
            if (_cursor.moveToFirst()) {
                _result = new EntityRecord();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _result.duration = _cursor.getLong(_cursorIndexOfDuration);
                _result.recordMode = _cursor.getLong(_cursorIndexOfRecordMode);
                _result.speechFlag = _cursor.getLong(_cursorIndexOfSpeechFlag);
                if (_cursor.isNull(_cursorIndexOfAnglePath)) {
                    _result.anglePath = null;
                } else {
                    _result.anglePath = _cursor.getString(_cursorIndexOfAnglePath);
                }
                _result.isFileUploaded = _cursor.getLong(_cursorIndexOfIsFileUploaded);
                if (_cursor.isNull(_cursorIndexOfTransferVoice)) {
                    _result.transferVoice = null;
                } else {
                    _result.transferVoice = _cursor.getString(_cursorIndexOfTransferVoice);
                }
                _result.isSupportSessionCalibration = _cursor.getLong(_cursorIndexOfIsSupportSessionCalibration);
                if (_cursor.isNull(_cursorIndexOfDataFrom)) {
                    _result.dataFrom = null;
                } else {
                    _result.dataFrom = _cursor.getString(_cursorIndexOfDataFrom);
                }
                _result.deletedTime = _cursor.getLong(_cursorIndexOfDeletedTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public EntityRecord getRecordsByEnhanceFile(final String path) {
        // The single-argument form matches transfer_voice against one value only and returns at
        // most one row.
        final String _sql = "SELECT * FROM normal_record_table WHERE transfer_voice = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
            final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
            final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
            final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
            final int _cursorIndexOfRecordMode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_mode");
            final int _cursorIndexOfSpeechFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "speech_text");
            final int _cursorIndexOfAnglePath = CursorUtil.getColumnIndexOrThrow(_cursor, "angle_path");
            final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_file_uploaded");
            final int _cursorIndexOfTransferVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_voice");
            final int _cursorIndexOfIsSupportSessionCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_session_calibration");
            final int _cursorIndexOfDataFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "data_from");
            final int _cursorIndexOfDeletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_time");
            final EntityRecord _result;
            // A null path never equals a column value, so it always reaches the null branch.
            if (_cursor.moveToFirst()) {
                _result = new EntityRecord();
                _result.id = _cursor.getInt(_cursorIndexOfId);
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _result.title = null;
                } else {
                    _result.title = _cursor.getString(_cursorIndexOfTitle);
                }
                if (_cursor.isNull(_cursorIndexOfPath)) {
                    _result.path = null;
                } else {
                    _result.path = _cursor.getString(_cursorIndexOfPath);
                }
                _result.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                _result.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
                _result.duration = _cursor.getLong(_cursorIndexOfDuration);
                _result.recordMode = _cursor.getLong(_cursorIndexOfRecordMode);
                _result.speechFlag = _cursor.getLong(_cursorIndexOfSpeechFlag);
                if (_cursor.isNull(_cursorIndexOfAnglePath)) {
                    _result.anglePath = null;
                } else {
                    _result.anglePath = _cursor.getString(_cursorIndexOfAnglePath);
                }
                _result.isFileUploaded = _cursor.getLong(_cursorIndexOfIsFileUploaded);
                if (_cursor.isNull(_cursorIndexOfTransferVoice)) {
                    _result.transferVoice = null;
                } else {
                    _result.transferVoice = _cursor.getString(_cursorIndexOfTransferVoice);
                }
                _result.isSupportSessionCalibration = _cursor.getLong(_cursorIndexOfIsSupportSessionCalibration);
                if (_cursor.isNull(_cursorIndexOfDataFrom)) {
                    _result.dataFrom = null;
                } else {
                    _result.dataFrom = _cursor.getString(_cursorIndexOfDataFrom);
                }
                _result.deletedTime = _cursor.getLong(_cursorIndexOfDeletedTime);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns every row whose path starts with the given prefix, read inside a transaction like
     * getAllRecord.
     */
    @Override
    public List<EntityRecord> getAllFileInfoList(final String path) {
        // The argument is joined with '%' to make a prefix pattern. For example, "/rec/" matches
        // "/rec/a.m4a" and "/rec/sub/b.m4a". Any '%' or '_' inside the argument also acts as a
        // wildcard, and a NULL argument matches nothing.
        final String _sql = "SELECT * FROM normal_record_table WHERE _data LIKE ? || '%'";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (path == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, path);
        }
        this.db.assertNotSuspendingTransaction();
        // The transaction must begin before the cursor is opened and end only after the cursor is
        // closed, which the nested finally blocks ensure.
        this.db.beginTransaction();
        try {
            final Cursor _cursor = DBUtil.query(this.db, _statement, false, null);
            try {
                final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
                final int _cursorIndexOfTitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "_data");
                final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "date_added");
                final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "file_size");
                final int _cursorIndexOfDuration = CursorUtil.getColumnIndexOrThrow(_cursor, "duration");
                final int _cursorIndexOfRecordMode = CursorUtil.getColumnIndexOrThrow(_cursor, "record_mode");
                final int _cursorIndexOfSpeechFlag = CursorUtil.getColumnIndexOrThrow(_cursor, "speech_text");
                final int _cursorIndexOfAnglePath = CursorUtil.getColumnIndexOrThrow(_cursor, "angle_path");
                final int _cursorIndexOfIsFileUploaded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_file_uploaded");
                final int _cursorIndexOfTransferVoice = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_voice");
                final int _cursorIndexOfIsSupportSessionCalibration = CursorUtil.getColumnIndexOrThrow(_cursor, "is_support_session_calibration");
                final int _cursorIndexOfDataFrom = CursorUtil.getColumnIndexOrThrow(_cursor, "data_from");
                final int _cursorIndexOfDeletedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deleted_time");
                // No matching paths give an empty list, not null.
                final List<EntityRecord> _result = new ArrayList<>(_cursor.getCount());
                while (_cursor.moveToNext()) {
                    final EntityRecord _item_1 = new EntityRecord();
                    _item_1.id = _cursor.getInt(_cursorIndexOfId);
                    if (_cursor.isNull(_cursorIndexOfTitle)) {
                        _item_1.title = null;
                    } else {
                        _item_1.title = _cursor.getString(_cursorIndexOfTitle);
                    }
                    if (_cursor.isNull(_cursorIndexOfPath)) {
                        _item_1.path = null;
                    } else {
                        _item_1.path = _cursor.getString(_cursorIndexOfPath);
                    }
                    _item_1.createTime = _cursor.getLong(_cursorIndexOfCreateTime);
                    _item_1.fileSize = _cursor.getLong(_cursorIndexOfFileSize);
                    _item_1.duration = _cursor.getLong(_cursorIndexOfDuration);
                    _item_1.recordMode = _cursor.getLong(_cursorIndexOfRecordMode);
                    _item_1.speechFlag = _cursor.getLong(_cursorIndexOfSpeechFlag);
                    if (_cursor.isNull(_cursorIndexOfAnglePath)) {
                        _item_1.anglePath = null;
                    } else {
                        _item_1.anglePath = _cursor.getString(_cursorIndexOfAnglePath);
                    }
                    _item_1.isFileUploaded = _cursor.getLong(_cursorIndexOfIsFileUploaded);
                    if (_cursor.isNull(_cursorIndexOfTransferVoice)) {
                        _item_1.transferVoice = null;
                    } else {
                        _item_1.transferVoice = _cursor.getString(_cursorIndexOfTransferVoice);
                    }
                    _item_1.isSupportSessionCalibration = _cursor.getLong(_cursorIndexOfIsSupportSessionCalibration);
                    if (_cursor.isNull(_cursorIndexOfDataFrom)) {
                        _item_1.dataFrom = null;
                    } else {
                        _item_1.dataFrom = _cursor.getString(_cursorIndexOfDataFrom);
                    }
                    _item_1.deletedTime = _cursor.getLong(_cursorIndexOfDeletedTime);
                    _result.add(_item_1);
                }
                // Committed only after the loop has copied every row, so an exception during
                // mapping rolls back instead.
                this.db.setTransactionSuccessful();
                return _result;
            } finally {
                _cursor.close();
                _statement.release();
            }
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Deletes every row whose path is in the list, using one statement with one placeholder per
     * entry.
     */
    @Override
    public void deleteRecordsByPath(final List<String> paths) {
        this.db.assertNotSuspendingTransaction();
        final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
        _stringBuilder.append("DELETE FROM normal_record_table WHERE _data in (");
        // The list size sets the number of placeholders. A null list throws NullPointerException
        // here, before any SQL runs.
        final int _inputSize = paths.size();
        // Three paths produce "in (?,?,?)". An empty list produces "in ()", which SQLite accepts
        // and which matches no row.
        StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
        _stringBuilder.append(")");
        final String _sql = _stringBuilder.toString();
        // Compiled on each call rather than shared, because the SQL text changes with the list
        // length. A list longer than SQLite's bound-parameter limit fails at this step.
        final SupportSQLiteStatement _stmt = this.db.compileStatement(_sql);
        int _argIndex = 1;
        // Placeholders are bound in the list's iteration order. A null entry becomes NULL and
        // matches nothing, and duplicate paths are harmless.
        for (final String _item : paths) {
            if (_item == null) {
                _stmt.bindNull(_argIndex);
            } else {
                _stmt.bindString(_argIndex, _item);
            }
            _argIndex++;
        }
        this.db.beginTransaction();
        try {
            // All listed paths are removed in one transaction, so either every matching row goes
            // or none does.
            _stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Returns an empty list because no type converter is used by this DAO.
     */
    public static List<Class<?>> getRequiredConverters() {
        return Collections.emptyList();
    }
}
