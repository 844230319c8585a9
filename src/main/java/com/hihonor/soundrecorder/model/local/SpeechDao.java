/*
 * Stores and reads recognized speech segments in the "speech" table of the shared app database,
 * one row per segment, keyed by the recording's file path. A single instance holds the database
 * helper and a compiled insert statement that is built on the first save and reused afterwards.
 * Writes insert a segment, re-encrypt one row's text, rename a recording's path or delete all of
 * its rows. Reads return either a cursor wrapper ordered by start time, a count of rows with text,
 * or a decrypted list in which each segment carries its character range within the joined
 * transcript.
 */
package com.hihonor.soundrecorder.model.local;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteReadOnlyDatabaseException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.android.soundrecorder.speech.model.bean.LrcRow;
import com.android.soundrecorder.speechcommon.SpeechResult;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.hihonor.soundrecorder.model.bean.SpeechText;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SpeechDao {
    private static final String TAG = "SpeechDao";
    private SQLiteOpenHelper mHelper;
    private static final int INVALID_COUNT = -1;

    /**
     * Compiled from the writable database on the first saveSpeechRecord call, then reused by every
     * later call with fresh bindings.
     */
    private SQLiteStatement mSpeechRecordInsert;

    private SpeechDao() {
        mHelper = AppDatabaseHelper.getInstance();
    }

    /**
     * The holder class is initialized only when getInstance first runs, and the JVM runs class
     * initialization once, so one SpeechDao exists.
     */
    private static class SingletonHolder {
        private static final SpeechDao INSTANCE = new SpeechDao();
    }

    public static SpeechDao getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void saveSpeechRecord(SpeechResult result) {
        if (null == result) {
            return;
        }

        SQLiteDatabase db = mHelper.getWritableDatabase();
        // Compiling once avoids re-parsing the SQL on every save; later calls only rebind the ten
        // placeholders.
        if (null == mSpeechRecordInsert) {
            String sqlStr = "INSERT INTO speech " +
                    "(file_path, start_time, end_time, speech_text, angle, role, text_index, hmac, iv, role_priority) " +
                    " VALUES (?, ?, ?, ?, ?, ?, ?, ? , ? , ?)";
            mSpeechRecordInsert = db.compileStatement(sqlStr);
        }


        try {
            // The result must bind its values in the column order listed in the INSERT, since the
            // placeholders are positional.
            result.bindSQLiteStatement(mSpeechRecordInsert);
            // Only constraint and read-only failures are swallowed here; any other SQLite error
            // from binding or executing reaches the caller.
            HwLog.info(TAG, "saveSpeechRecord " + mSpeechRecordInsert.executeInsert());
        } catch (SQLiteConstraintException | SQLiteReadOnlyDatabaseException e) {
            //no need to deal with this exception, only log it
            HwLog.error(TAG, "saveSpeechRecord. Exception: ");
        }
    }

    /**
     * Removes every segment of the recording in one statement; an empty or null path does nothing.
     */
    public void deleteSpeechs(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        String whereClause = "file_path= ?";
        String[] whereArgs = {path};
        SQLiteDatabase db = mHelper.getWritableDatabase();
        db.delete("speech", whereClause, whereArgs);
    }

    public void updateLrcRow(LrcRow row) {
        if (row == null) {
            return;
        }

        HwLog.debug(TAG, "updateLrcRow");

        String whereClause = "_id=?";
        String[] whereArgs = new String[]{String.valueOf(row.getId())};

        ContentValues values = new ContentValues();
        // The iv column is set to this marker together with the new ciphertext and the HMAC of the
        // plaintext; reload later passes all three to decryptTextFromCursor.
        values.put("iv", "keystore");
        values.put("speech_text", EncryptUtil.getInstance().keystoreEncrypt(row.getContent()));
        values.put("hmac", EncryptUtil.getInstance().hmacEncode(row.getContent()));

        SQLiteDatabase db = mHelper.getWritableDatabase();

        try {
            // endTransaction in the finally block commits only if setTransactionSuccessful was
            // reached; after an exception the update is rolled back.
            db.beginTransaction();
            db.update("speech", values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLiteException e) {
            HwLog.error(TAG, "updateLrcRow. Exception: ");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Moves every segment row from oldPath to newPath; if either path is empty, nothing is
     * changed.
     */
    public void updateSpeechFilePath(String oldPath, String newPath) {
        if (TextUtils.isEmpty(oldPath) || TextUtils.isEmpty(newPath)) {
            return;
        }

        String whereClause = "file_path=?";
        String[] whereArgs = new String[]{oldPath};
        ContentValues values = new ContentValues();
        values.put("file_path", newPath);

        SQLiteDatabase db = mHelper.getWritableDatabase();

        try {
            db.beginTransaction();
            db.update("speech", values, whereClause, whereArgs);
            db.setTransactionSuccessful();
        } catch (IllegalArgumentException | IllegalStateException | SQLException e) {
            HwLog.error(TAG, "updateSpeechFilePath. Exception: ");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            db.endTransaction();
        }
    }

    @Nullable
    public LrcRowCursor querySpeechsWithText(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }

        //query records that already recognized
        String selection;
        String[] selectionArgs;

        // An external-storage path may also be stored in the older path form, so both forms are
        // matched. AND binds tighter than OR, so the clause reads (path AND text != '') OR
        // (oldFormPath AND text != '').
        if (RemainingTimeCalculator.isExternalStorageAtP(path)) {
            String androidAtOPath = RemainingTimeCalculator.externalStorageReplacePathAtO(path);
            selectionArgs = new String[]{path, "", androidAtOPath, ""};
            // Comparing with an empty-string argument drops rows with empty text; rows whose
            // speech_text is NULL also fail != and are excluded.
            selection = "file_path= ? AND speech_text != ?"
                    + " OR file_path =?"
                    + " AND speech_text!= ?";
        } else {
            selectionArgs = new String[]{path, ""};
            selection = "file_path =?"
                    + " AND speech_text !=?";
        }

        SQLiteDatabase db = mHelper.getReadableDatabase();
        String sortOrder = "start_time ASC";
        Cursor cursor = db.query("speech",
                null, selection, selectionArgs, null, null, sortOrder);
        // The caller owns the returned wrapper and the database cursor inside it.
        return new LrcRowCursor(cursor);
    }

    /**
     * get the count of speechs with non-empty text for the given file path.
     *
     * @param path file path
     * @return count
     */
    public int querySpeechWithTextCount(String path) {
        // Returns -1 for an empty path or a null cursor, so callers can tell a failed query from a
        // real count of zero.
        if (TextUtils.isEmpty(path)) {
            return INVALID_COUNT;
        }
        // Only _id is fetched because only the row count is used.
        String[] columns = {"_id"};
        String selection;
        String[] selectionArgs;

        if (RemainingTimeCalculator.isExternalStorageAtP(path)) {
            String androidAtOPath = RemainingTimeCalculator.externalStorageReplacePathAtO(path);
            selectionArgs = new String[]{path, "", androidAtOPath, ""};
            selection = "file_path= ? AND speech_text != ?"
                    + " OR file_path = ?"
                    + " AND speech_text != ?";
        } else {
            selectionArgs = new String[]{path, ""};
            selection = "file_path = ?"
                    + " AND speech_text != ?";
        }

        SQLiteDatabase db = mHelper.getReadableDatabase();
        String sortOrder = "start_time ASC";
        Cursor cursor = db.query("speech",
                columns, selection, selectionArgs, null, null, sortOrder);

        if (null == cursor) {
            return INVALID_COUNT;
        } else {
            int count = cursor.getCount();
            cursor.close();
            return count;
        }
    }

    /**
     * Matches only the exact path, with no alternate path form and no text filter, so rows with
     * empty text are included. Rows come in the order the database returns them, since no sort
     * order is given.
     */
    public List<SpeechText> reload(String path) {
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }

        SQLiteDatabase db = mHelper.getReadableDatabase();

        // The try-with-resources block closes the cursor on every exit path, including early
        // returns.
        try (Cursor cursor = db.query("speech", null,
                "file_path=?", new String[]{path}, null, null, null)) {

            if (cursor == null) {
                return Collections.emptyList();
            }

            List<SpeechText> texts = new ArrayList<>(cursor.getCount());
            int startIndex = 0;

            while (cursor.moveToNext()) {
                SpeechText text = new SpeechText();

                text.setBeginTime(cursor.getLong(
                        cursor.getColumnIndex("start_time")
                ));
                text.setEndTime(cursor.getLong(
                        cursor.getColumnIndex("end_time")
                ));
                // Offsets accumulate across rows. For example, texts "ab" then "cde" get ranges
                // 0..1 and 2..4. An empty text leaves endIndex one below startIndex.
                text.setStartIndex(startIndex);

                String hmac = cursor.getString(
                        cursor.getColumnIndex("hmac")
                );
                String iv = cursor.getString(
                        cursor.getColumnIndex("iv")
                );
                String data = cursor.getString(
                        cursor.getColumnIndex("speech_text")
                );
                // Each row is decrypted from its own hmac, iv and ciphertext, so rows written by
                // saveSpeechRecord and rows rewritten by updateLrcRow can be read side by side.
                data = EncryptUtil.getInstance().decryptTextFromCursor(hmac, iv, data);

                text.setText(data);
                startIndex += data.length();
                text.setEndIndex(startIndex - 1);

                texts.add(text);
            }
            return texts;
        } catch (SQLiteException | IllegalArgumentException | IllegalStateException e) {
            HwLog.error(TAG, "load. Exception: ");
        }
        return Collections.emptyList();
    }
}
