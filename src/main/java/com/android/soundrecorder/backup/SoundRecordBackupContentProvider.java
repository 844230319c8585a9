/*
 * Serves as the app's backup and clone endpoint: the caller drives it through call(), reads the
 * tag, record, speech and preference data through query(), writes rows back one at a time through
 * insert(), and pulls trash files through openFile(). A restore opens with backup_recover_start,
 * which stores the sender's data version and announced copy size in a RecoveryResult keyed by the
 * Binder calling pid. Each record, tag and speech insert then rewrites paths from Recordings to
 * Sounds, moves them onto the chosen storage root and counts successes and failures there.
 * backup_recover_complete regenerates sidecar JSON, renames moved files, and returns and drops
 * those counters. A separate OTG flow reads a voice-memo SQLite file copied into the Sounds
 * folder, renames audio files to their labels, inserts records and publishes progress through
 * instance fields and a change notification.
 */
package com.android.soundrecorder.backup;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.OperationCanceledException;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.SparseArray;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.RecordController;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.speech.PowerKitManager;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.JsonUtils;
import com.android.soundrecorder.util.PreferenceUtil;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.visual.ImageMemoryCacheManager;
import com.android.soundrecorder.voicetext.util.EncryptUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.soundrecorder.R;
import com.hihonor.soundrecorder.datasource.bean.AsrHivoiceBean;
import com.hihonor.soundrecorder.datasource.bean.AsrTagBean;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.datasource.db.repository.SpeechRepository;
import com.hihonor.soundrecorder.datasource.db.repository.TagRepository;
import com.hihonor.soundrecorder.datasource.file.AsrFileUtils;
import com.hihonor.soundrecorder.datasource.file.TagFilesUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Type;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

/**
 * The platform creates one provider instance per process, so apart from the static sResultMap,
 * concurrent sessions share mFilePathList, mStorePath and the OTG progress fields.
 */
public class SoundRecordBackupContentProvider extends ContentProvider {

    private static final String TAG = "RecordProvider";

    private static final String AUTHORITY = "com.hihonor.soundrecorder.backupProvider";

    /**
     * Storage root used only for the fallback Sounds and Recordings paths in backupQuery; every
     * backup_query call replaces it with getRecordCurrentFilepathString.
     */
    private String mStorePath = "/storage/emulated/0";

    /**
     * Bundle keys read by the backup caller: the fail and success counts come from
     * backupRecoverComplete, and the path and URI lists come from backupQuery and
     * backupRecoverStart.
     */
    private static final String KEY_HW_ERROR_RESULT = "fail_count";

    private static final String KEY_HW_SUCCESS_RESULT = "success_count";

    private static final String KEY_HW_COPYFILE_PATHS = "copyfile_path_list";

    private static final String KEY_HW_RESTORE_SD_PATHS = "restore_sd_path";

    private static final String KEY_HW_URI_LIST = "uri_list";

    /**
     * Path segments under the authority, registered with the matchers in the static block.
     */
    private static final String OPERATE_NORMAL_RECORD_TABLE = "normal_record_table";

    private static final String OPERATE_TAG_TABLE = "tag";

    private static final String OPERATE_SPEECH_TABLE = "speech";

    private static final String OPERATE_TRASH_FILE = "trash";

    /**
     * Initial capacity for the URI lists, which hold four or three entries, so it only sizes the
     * backing array.
     */
    private static final int KEY_READLIST_SIZE = 6;

    /**
     * data versions below this one need their record rows converted on restore
     */
    private static final int DB_VERSION_1 = 9;

    /**
     * Reported as the version by backupQuery. backupRecoverStart permits a restore only when the
     * sender's version is at most this value, so 11 or lower passes and 12 is refused.
     */
    private static final int SOUND_RECORDER_CLONE_PROVIDER_VERSION = 11;

    /**
     * Used as an initial list capacity, as the size of the fail/success array, and as the restore
     * path count that backupRecoverStart pads up to.
     */
    private static final int LENGTH_TWO = 2;

    /**
     * Pause in milliseconds after the OTG inserts, taken before the finally block closes the
     * cursors and database.
     */
    private static final int MOVE_DELAY_MS = 500;

    private static final String SOUNDS_DIR = "Sounds";

    /**
     * replaceDirNameSounds turns each /Recordings segment into /Sounds, so restored rows always
     * point into the Sounds directory.
     */
    private static final String RECORDINGS_DIR = "Recordings";

    /**
     * Method names dispatched by call(). backup_query, backup_recover_start,
     * backup_recover_complete and backup_complete form the clone session; the otg names form the
     * OTG import.
     */
    private static final String METHOD_BACKUP_QUERY = "backup_query";

    private static final String METHOD_BACKUP_RECOVER_START = "backup_recover_start";

    private static final String METHOD_BACKUP_COMPLETE = "backup_complete";

    private static final String METHOD_BACKUP_RECOVER_COMPLETE = "backup_recover_complete";

    private static final String METHOD_OTG_COMPLETE_RESTORE_RECORDER = "otg_complete_restore_voicememo_data";

    private static final String METHOD_OTG_START_RESTORE_RECORDER = "otg_start_restore_voicememo_data";

    private static final String METHOD_OTG_RETOR_RECORDER_PROGRESS = "otg_retore_voicememo_progress";

    /**
     * Base directory for the OTG database and audio files; isInOtgRecordingDir only lets renames
     * happen below it.
     */
    private static final String OTG_RECORDING_PATH = "/storage/emulated/0/Sounds/";

    /**
     * Match codes returned by MATCHER; TABLE_SHARED_PREF maps to in-memory preference values
     * rather than a database table.
     */
    private static final int TABLE_TAG = 1;

    private static final int TABLE_NORMAL_RECORD = 2;

    private static final int TABLE_SPEECH = 3;

    private static final int TABLE_SHARED_PREF = 6;

    /**
     * The only code in FILE_MATCHER, used by openFile to serve trash files.
     */
    private static final int FILE_TRASH = 100;

    /**
     * MATCHER routes query and insert, while FILE_MATCHER is kept separate so openFile recognizes
     * the trash path alone.
     */
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final UriMatcher FILE_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set in onCreate and used only to post OTG progress notifications.
     */
    private ContentResolver mContentResolver;

    /**
     * OTG progress state: the file size of the most recently inserted record, returned by the
     * progress call.
     */
    private long mRecorderFileSize;

    /**
     * Counts backup_query calls whose arg is backup; the sidecar JSON export runs only when this
     * count is a multiple of three.
     */
    private AtomicInteger mBackupQueryCount = new AtomicInteger(0);

    /**
     * Record paths accepted in the current restore. getNewFile avoids these when naming a
     * displaced local file, and they are cleared at the start and end of each restore and OTG
     * import.
     */
    private ArrayList<String> mFilePathList = new ArrayList<>();

    /**
     * Outcome of the latest OTG insert; it is set to false when the import throws.
     */
    private boolean mRecorderResult = true;

    /**
     * Number of OTG rows without an eviction date, counted before inserts begin and reset to zero
     * after a failure.
     */
    private int mRecorderTotal = 0;

    /**
     * Restore counters keyed by the Binder calling pid. The map is static, is created lazily by
     * ensureResultMapAndResultValueExits, and each entry is removed in backupRecoverComplete.
     */
    private static SparseArray<RecoveryResult> sResultMap;
    static {
        // Each table path under the authority maps to a match code; any other URI gets NO_MATCH
        // and falls to the default branches.
        MATCHER.addURI(AUTHORITY, OPERATE_TAG_TABLE, TABLE_TAG);
        MATCHER.addURI(AUTHORITY, OPERATE_NORMAL_RECORD_TABLE, TABLE_NORMAL_RECORD);
        MATCHER.addURI(AUTHORITY, OPERATE_SPEECH_TABLE, TABLE_SPEECH);
        MATCHER.addURI(AUTHORITY, "shared_prefs", TABLE_SHARED_PREF);
        FILE_MATCHER.addURI(AUTHORITY, OPERATE_TRASH_FILE, FILE_TRASH);
    }
    @Override
    public boolean onCreate() {
        // Caches the resolver for the OTG notifications; returning true reports the provider as
        // loaded.
        mContentResolver = getContext().getContentResolver();
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    /**
     * Gives the backup side a cursor over the matched data. Record and tag cursors come straight
     * from the DAO, speech rows are copied with decrypted text, and preferences are built in
     * memory. Unknown paths yield null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        HwLog.info(TAG, "query: ");

        Cursor cursor = null;
        switch (MATCHER.match(uri)) {
            case TABLE_TAG:
                cursor = AppDataBase.getInstance().tagDao().getTagCursor();
                break;
            case TABLE_NORMAL_RECORD:
                cursor = AppDataBase.getInstance().recordDao().getRecordCursor();
                break;
            case TABLE_SPEECH:
                cursor = createSpeechCursor();
                break;
            case TABLE_SHARED_PREF:
                // Returns early, so the preference cursor skips the count log below.
                return backupSharedPreferences();
            default:
                HwLog.warn(TAG, "query: unknown path.");
                break;
        }

        if (cursor != null) {
            HwLog.error(TAG, "query cursor.getCount() = " + cursor.getCount());
        }
        return cursor;
    }

    /**
     * Copies every speech row into a MatrixCursor, so the try block can close the DAO cursor while
     * the copy is returned. Rows whose iv marks keystore encryption have speech_text decrypted, so
     * the backup carries readable text that insertSpeechTable encrypts again on restore. Any
     * exception while reading discards the partial copy and returns null.
     */
    @Nullable
    private Cursor createSpeechCursor() {
        try (Cursor cursor = AppDataBase.getInstance().speechDao().getSpeechCursor()) {
            if (cursor == null) {
                HwLog.warn(TAG, "createSpeechCursor: cursor is null");
                return null;
            }
            String text;
            String iv;
            MatrixCursor matrixCursor = new MatrixCursor(cursor.getColumnNames());
            while (cursor.moveToNext()) {
                text = cursor.getString(cursor.getColumnIndex("speech_text"));
                iv = cursor.getString(cursor.getColumnIndex("iv"));
                // The iv of the current row decides whether decryption is needed; the wrapper
                // hands EncryptUtil the cursor positioned on this row.
                if (EncryptUtil.getInstance().isKeystoreEncryption(iv)) {
                    text = EncryptUtil.getInstance().decryptTextFromCursor(new CursorWrapper(cursor));
                }
                // The MatrixCursor columns were taken from the source's getColumnNames, and values
                // are added by column name.
                matrixCursor.newRow()
                        .add("file_path",
                                cursor.getString(cursor.getColumnIndex("file_path")))
                        .add("start_time",
                                cursor.getLong(cursor.getColumnIndex("start_time")))
                        .add("end_time",
                                cursor.getLong(cursor.getColumnIndex("end_time")))
                        .add("speech_text", text)
                        .add("text_index",
                                cursor.getLong(cursor.getColumnIndex("text_index")))
                        .add("hmac",
                                cursor.getString(cursor.getColumnIndex("hmac")))
                        .add("iv", iv);
            }
            return matrixCursor;
        } catch (IllegalArgumentException e) {
            HwLog.error(TAG, "createSpeechCursor: illegal");
        } catch (Exception e) {
            HwLog.error(TAG, "createSpeechCursor: error");
        }
        return null;
    }

    /**
     * replace the Recordings String as Sounds about recordFiles
     */
    private void changeDirRecordingsToSounds(ContentValues values, String columnName) {
        if (values.containsKey(columnName)) {
            values.put(columnName,replaceDirNameSounds(values.getAsString(columnName)));
        }
    }

    @Override
    public Uri insert(@NonNull Uri uri, ContentValues values) {
        String destPath;
        String defaultPath;

        RemainingTimeCalculator calculator = RemainingTimeCalculator.getInstance();
        destPath = RemainingTimeCalculator.getInternalStorage();
        defaultPath = RemainingTimeCalculator.getInternalStorage();
        // A second volume is assumed whenever the internal and external roots differ as strings.
        boolean existsSdCard = !RemainingTimeCalculator.getInternalStorage().equals(
            RemainingTimeCalculator.getExternalStorage());
        HwLog.info(TAG, "insert: sdCardExists = " + existsSdCard);

        if (existsSdCard && values != null
            && calculator.isFileNeedChangeStorageDir(values.getAsString("_data"))) {
            destPath = RemainingTimeCalculator.getExternalStorage();
            // Space is checked against the total copy size announced in backup_recover_start, not
            // against this file alone.
            if (!externalStorageHasSpace(destPath)) {
                destPath = defaultPath;
            }
        }

        switch (MATCHER.match(uri)) {
            case TABLE_TAG:
                insertTagTable(values, calculator, destPath);
                break;
            case TABLE_NORMAL_RECORD:
                insertNormalRecordTable(values, calculator, destPath);
                break;
            case TABLE_SPEECH:
                insertSpeechTable(values, calculator, destPath);
                break;
            case TABLE_SHARED_PREF:
                restoreSharedPreferences(values);
                break;
            default:
                HwLog.warn(TAG, "insert: unknown path.");
                break;
        }
        return uri;
    }

    @NonNull
    private MatrixCursor backupSharedPreferences() {
        PreferenceUtil instance = PreferenceUtil.getInstance();
        MatrixCursor cursor = new MatrixCursor(new String[]{
                "is_earpiece",
                "is_high_definition",
                "sort_mode"});
        cursor.newRow()
                .add("is_earpiece",
                        instance.getHandset())
                .add("is_high_definition",
                        instance.getHighDefinitionRecordOn())
                .add("sort_mode",
                        instance.getSortMode());
        return cursor;
    }

    /**
     * Applies only the settings that are present and convertible, so a backup missing a key leaves
     * that local setting untouched; null values change nothing.
     */
    private void restoreSharedPreferences(@Nullable ContentValues values) {
        if (values == null) {
            return;
        }
        Boolean isEarpiece = values
                .getAsBoolean("is_earpiece");
        Boolean isHighDefinition = values
                .getAsBoolean("is_high_definition");
        Integer sortModePos = values
                .getAsInteger("sort_mode");
        PreferenceUtil instance = PreferenceUtil.getInstance();
        if (isEarpiece != null) {
            instance.setHandset(isEarpiece);
        }
        if (isHighDefinition != null) {
            instance.saveHighDefinitionRecordOn(isHighDefinition);
        }
        if (sortModePos != null) {
            instance.setSortMode(sortModePos);
        }
    }

    /**
     * Asks RemainingTimeCalculator whether pathName can hold the restore size stored for the
     * calling pid. Without a session, a fresh RecoveryResult with size zero is created first. The
     * stored size is -1 when the caller sent no copy_sd_file_size, and an empty path counts as
     * having space.
     */
    private boolean externalStorageHasSpace(String pathName) {
        if (!TextUtils.isEmpty(pathName)) {
            long coverSizeInBytes = 0;
            ensureResultMapAndResultValueExits();
            RecoveryResult result = sResultMap.get(Binder.getCallingPid());
            if (result != null) {
                coverSizeInBytes = result.mRecoverSize;
            }
            HwLog.info(TAG, "copy_sd_file_size = " + coverSizeInBytes);
            return RemainingTimeCalculator.getInstance().diskSpaceAvailable(pathName,
                    coverSizeInBytes);
        }
        return true;
    }

    /**
     * Restores one record row. It rewrites the three path columns from Recordings to Sounds,
     * upgrades rows from data versions below 9, moves each path onto storageDir and remembers the
     * old-to-new _data mapping for renameDirectionAndTagFiles. It then hands the row to
     * insertRecordTableUnchecked, which resolves clashes with local records and updates the
     * counters.
     */
    private void insertNormalRecordTable(ContentValues value,
            RemainingTimeCalculator calc, String storageDir) {
        if (null == value) {
            HwLog.error(TAG, "insertNormalRecordTable value is null");
            return;
        }
        String filePath = value.getAsString("_data");
        // Taken before any rewrite, so the mapping recorded below links the sender's original
        // path, such as /storage/ABCD/Recordings/a.mp3, to the final local path.
        String oldFilePath = filePath;
        changeDirRecordingsToSounds(value, "_data");
        changeDirRecordingsToSounds(value, "angle_path");
        changeDirRecordingsToSounds(value, "transfer_voice");
        filePath = value.getAsString("_data");
        String angleFilePath = value.getAsString("angle_path");
        String transferFilePath = value.getAsString("transfer_voice");
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        // dataVersion stays 0 unless backup_recover_start ran for this pid, so rows inserted
        // without it are treated as old data.
        if (result.dataVersion < DB_VERSION_1) {
            String recordMode = value.getAsString("record_mode");
            // Old mode 4 rows become mode 5 and reuse the audio path as transfer_voice; other old
            // rows get speech_text -1.
            if (String.valueOf(4).equalsIgnoreCase(recordMode)) {
                value.put("record_mode", 5);
                filePath = value.getAsString("_data");
                value.put("transfer_voice", filePath);
                transferFilePath = filePath;
            } else {
                value.put("speech_text", -1L);
            }
        }
        // Rows without an audio path count as failures and are added neither to mFilePathList nor
        // to the mappings.
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "illegal state, filePath is null.");
            result.mFailedInsertCount++;
            return;
        }
        changeFilePath(value, calc, storageDir, "_data", filePath);
        changeFilePath(value, calc, storageDir, "angle_path",
                angleFilePath);
        changeFilePath(value, calc, storageDir, "transfer_voice",
                transferFilePath);
        String newFilePath = value.getAsString("_data");
        // A mapping is recorded only when both paths are non-null and differ, since an unchanged
        // path needs no later rename.
        if (!Stream.of(oldFilePath, newFilePath).anyMatch(Objects::isNull)
                && !newFilePath.equals(oldFilePath)) {
            result.mNeedChangeFiles.put(oldFilePath, newFilePath);
        }
        // Stores the path after the Sounds rewrite but before changeFilePath moved it onto
        // storageDir.
        mFilePathList.add(filePath);
        insertRecordTableUnchecked(value, storageDir, result);
    }

    /**
     * Inserts the row after resolving any local record that already uses the same _data path. With
     * no local record it is a plain insert. A local record whose file exists and whose file_size
     * and duration match counts as success without an insert. Otherwise an existing non-trash
     * local file is renamed aside through getNewFile and its table paths are updated; if that
     * fails, the local rows for the path are deleted. Every call adds one to exactly one counter.
     */
    private void insertRecordTableUnchecked(ContentValues value, String storageDir,
        RecoveryResult result) {
        String filePath = value.getAsString("_data");
        long testId = -1l;
        try {
            EntityRecord record = AppDataBase.getInstance().recordDao().queryFileInfo(filePath);
            if (record == null) {
                testId = RecordRepository.getInstance().insertRecordByValues(value);
                if (testId > 0) {
                    result.mSuccessInsertCount++;
                } else {
                    result.mFailedInsertCount++;
                }
                return;
            }
            String dbFilePath = record.path;
            if (TextUtils.isEmpty(dbFilePath)) {
                result.mFailedInsertCount++;
                return;
            }

            // A missing size or duration counts as 0, so such a row matches only a local record
            // with zero values.
            long valueFileSize = Optional.ofNullable(value.getAsLong(
                    "file_size")).orElse((long) 0);
            long valueDuration = Optional.ofNullable(value.getAsLong(
                    "duration")).orElse((long) 0);
            boolean sameFileSizeAndDuration = record.fileSize == valueFileSize
                    && record.duration == valueDuration;
            File oldFile = new File(dbFilePath);
            // A path that names a directory or nothing on disk can never be skipped as a
            // duplicate.
            boolean isFileExist = oldFile.isFile() && oldFile.exists();
            boolean isCanRemove = isFileExist && sameFileSizeAndDuration;

            if (isCanRemove) {
                result.mSuccessInsertCount++;
                return;
            }

            File newFile = null;
            boolean isRename = false;
            // Files in the trash stay in place; for them isRename stays false, and the local rows
            // are deleted below.
            if (isFileExist && !(FileUtils.isFileInTrash(dbFilePath))) {
                newFile = getNewFile(storageDir, dbFilePath);
                isRename = oldFile.renameTo(newFile);
            }
            // updateNewFileRecord runs only after a successful rename, so isFinish is true only
            // when the file moved and the table paths followed it.
            boolean isFinish = isRename
                    ? updateNewFileRecord(FileUtils.getCanonicalPath(newFile), dbFilePath)
                    : isRename;

            if (!isFinish) {
                // Clears the local record and tag rows still using the incoming path before the
                // incoming row is inserted, and deletes a renamed copy whose table update did not
                // complete.
                deleteDuplicateFile(filePath);
                if (newFile != null && newFile.isFile()) {
                    boolean deleteResult = newFile.delete();
                    HwLog.info(TAG, "insertRecordTableUnchecked: deleteResult = " + deleteResult);
                }
            }
            testId = RecordRepository.getInstance().insertRecordByValues(value);
        } catch (Exception e) {
            HwLog.error(TAG, "insertRecordTableUnchecked Exception: " + e.getMessage());
        }
        if (testId > 0) {
            result.mSuccessInsertCount++;
        } else {
            result.mFailedInsertCount++;
        }
    }

    /**
     * Replaces every /Recordings occurrence, so /storage/emulated/0/Recordings/a.mp3 becomes
     * /storage/emulated/0/Sounds/a.mp3. Null or empty input gives an empty string.
     */
    private String replaceDirNameSounds(String oldFilePath) {
        if (TextUtils.isEmpty(oldFilePath)) {
            return "";
        }
        String recordingPath = File.separator + RECORDINGS_DIR;
        String soundsPath = File.separator + SOUNDS_DIR;
        return oldFilePath.replace(recordingPath, soundsPath);
    }

    /**
     * Change the file path to local path so that when recover to new phone or erase,
     * it could find the record files.
     */
    private void changeFilePath(ContentValues value, RemainingTimeCalculator calculator,
            String storageDir, String columnName, String filePath) {
        // An empty input is stored as an empty string rather than left as null.
        if (TextUtils.isEmpty(filePath)) {
            value.put(columnName, "");
        } else {
            // Everything before the first /Sounds is treated as the sender's storage root and
            // replaced by storageDir. For example, /storage/ABCD/Sounds/a.mp3 with storageDir
            // /storage/emulated/0 becomes /storage/emulated/0/Sounds/a.mp3. Paths the calculator
            // does not flag keep their value.
            if (calculator.isFileNeedChangeStorageDir(filePath)) {
                int index = filePath.indexOf(File.separator + SOUNDS_DIR);
                String storagePrefix = filePath.substring(0, index);
                String finalPath = filePath.replace(storagePrefix, storageDir);
                value.put(columnName, finalPath);
            }
        }
    }

    /**
     * Restores one speech row: file_path is rewritten to Sounds and onto storageDir, then, for
     * data versions 9 and above, keystore-marked text is re-encrypted and the row is inserted.
     * Rows from older versions return without an insert and without touching either counter. A row
     * id of 0 or more counts as success.
     */
    private void insertSpeechTable(ContentValues value, RemainingTimeCalculator calc,
            String storageDir) {
        HwLog.info(TAG, "insertSpeechTable: ");
        if (null == value) {
            HwLog.error(TAG, "insertSpeechTable values is null");
            return;
        }

        changeDirRecordingsToSounds(value, "file_path");
        String filePath = value.getAsString("file_path");
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "illegal state, filePath is null.");
            result.mFailedInsertCount++;
            return;
        }
        changeFilePath(value, calc, storageDir, "file_path", filePath);
        if (result.dataVersion < DB_VERSION_1) {
            return;
        }
        String speechText = value.getAsString("speech_text");
        String iv = value.getAsString("iv");
        // Backup text arrives decrypted by createSpeechCursor, so rows whose iv marks keystore
        // encryption are encrypted again before storage.
        if (EncryptUtil.getInstance().isKeystoreEncryption(iv)) {
            value.put("speech_text",
                    EncryptUtil.getInstance().keystoreEncrypt(speechText));
        }
        long testId = SpeechRepository.getInstance().insertSpeechByValues(value);
        HwLog.info(TAG, "insertSpeechTable result: " + testId);
        if (testId > -1) {
            result.mSuccessInsertCount++;
        } else {
            result.mFailedInsertCount++;
        }
    }

    /**
     * Restores one tag row. The empty-path check runs on the raw _data before the Sounds rewrite,
     * and then _data and picpath are moved onto storageDir; a row id of 0 or more counts as
     * success.
     */
    private void insertTagTable(ContentValues value, RemainingTimeCalculator calc,
            String storageDir) {
        HwLog.info(TAG, "insertTagTable: ");
        if (value == null) {
            HwLog.error(TAG, "insertTagTable value is null");
            return;
        }
        ensureResultMapAndResultValueExits();
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        String filePath = value.getAsString("_data");
        if (TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "illegal data, file path is null.");
            result.mFailedInsertCount++;
            return;
        }
        changeDirRecordingsToSounds(value, "_data");
        changeDirRecordingsToSounds(value, "picpath");
        changeDirRecordingsToSounds(value, "copypicpach");
        String dataFilePath = value.getAsString("_data");
        changeFilePath(value, calc, storageDir, "_data", dataFilePath);
        String picPath = value.getAsString("picpath");
        changeFilePath(value, calc, storageDir, "picpath", picPath);
        value.remove("copypicpach");
        long testId = TagRepository.getInstance().insertTagByValues(value);
        HwLog.info(TAG, "insertTagTable result: " + testId);
        if (testId > -1) {
            result.mSuccessInsertCount++;
        } else {
            result.mFailedInsertCount++;
        }
    }
    /**
     * Chooses a free name under storeDir/Sounds for a local file that must make way for a restored
     * one. The name is the rename string resource followed by the last path segment: with prefix X
     * and a.mp3 the tries are X_a.mp3, X2_a.mp3, X3_a.mp3, and so on. Names that exist on disk or
     * appear in mFilePathList for this restore are skipped.
     */
    private File getNewFile(String storeDir, String dbFilePath) {
        int count = 1;
        String fileName = getContext().getString(R.string.rename);
        String recordNo = dbFilePath.substring(dbFilePath.lastIndexOf(File.separator) + 1);
        String newFileName = fileName + "_" + recordNo;
        File newFile = new File(storeDir + File.separator + SOUNDS_DIR, newFileName);
        while (newFile.exists() || mFilePathList.contains(FileUtils.getCanonicalPath(newFile))) {
            count++;
            newFileName = fileName + count + "_" + recordNo;
            newFile = new File(storeDir + File.separator + SOUNDS_DIR, newFileName);
            HwLog.debug(TAG, "new file is exists, need regen a file.");
        }
        return newFile;
    }

    /**
     * Moves every reference from oldFilePath to newFilePath, first in the sidecar backup file
     * under the files directory, then in the record, tag and speech tables in that order. Returns
     * false only for IllegalStateException, SQLiteException or OperationCanceledException; any
     * other exception is logged and true is returned.
     */
    private boolean updateNewFileRecord(String newFilePath, String oldFilePath) {
        File file = new File(AppUtils.getApp().getFilesDir() + File.separator + Config.HIVOICE_PATH);
        RecordBackupUtils.reWriteToFileFromBackupFile(file.getPath(), newFilePath, oldFilePath);
        HwLog.info(TAG, "updateNewFileRecord");
        try {
            AppDataBase.getInstance().recordDao().updatePathInNormalTable(
                oldFilePath, newFilePath);
            AppDataBase.getInstance().tagDao().updatePathInTagTable(
                oldFilePath, newFilePath);
            AppDataBase.getInstance().speechDao().updatePathInSpeechTable(
                oldFilePath, newFilePath);
        } catch (IllegalStateException | SQLiteException | OperationCanceledException e) {
            HwLog.error(TAG, "updateNewFileRecord failed: ");
            return false;
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        }
        return true;
    }

    /**
     * Removes the record row and then the tags stored for filePath.
     */
    private void deleteDuplicateFile(String filePath) {
        HwLog.info(TAG, "deleteDuplicateFile");
        AppDataBase.getInstance().recordDao().deleteRecordByPath(
            filePath);
        HwLog.info(TAG, "resultRecordDelete.");
        AppDataBase.getInstance().tagDao().deleteTags(filePath);
        HwLog.info(TAG, "resultTagDelete.");
    }

    @Nullable
    @Override
    public ParcelFileDescriptor openFile(@NonNull Uri uri, @NonNull String mode)
            throws FileNotFoundException {
        HwLog.info(TAG, "openFile: " + uri + " mode: " + mode);
        // Only the trash path is served, through RecordBackupUtils.handleTrashFiles with the
        // caller's mode; an empty result or any other URI returns null.
        switch (FILE_MATCHER.match(uri)) {
            case FILE_TRASH:
                return RecordBackupUtils.handleTrashFiles(getContext(), mode).orElse(null);
            default:
                return null;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // This provider deletes nothing and always reports 0 rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // This provider updates nothing and always reports 0 rows.
        return 0;
    }

    /**
     * Enforces the provider's read permission, when one is declared, against the Binder caller's
     * pid and uid. enforcePermission throws SecurityException on denial, so call() stops before
     * any method branch runs.
     */
    private void check() {
        int callerUid;
        Context context;
        String readPermission;
        int callingPid;
        callerUid = Binder.getCallingUid();
        context = getContext();
        readPermission = getReadPermission();
        callingPid = Binder.getCallingPid();
        if (readPermission != null) {
            context.enforcePermission(
                    readPermission, callingPid, callerUid, "Permission " +
                    "Denial: reading " + getClass().getName() + " from pid=" +
                    Binder.getCallingPid() + ", uid=" + Binder.getCallingUid() +
                    " requires " + readPermission);
        }
    }

    /**
     * Returns the storage root for backup paths. Storage is initialized first if the internal root
     * is still unknown; then the external root is preferred, the internal root comes next, and a
     * fixed primary-storage path is used last.
     */
    private String getRecordCurrentFilepathString(){
        String storePath;
        HwLog.info(TAG, "getRecordCurrentFilepathString");
        if(RemainingTimeCalculator.getInternalStorage() == null){
            Context context = getContext();
            if(context != null){
                RecorderUtils.initStorage(context);
            } else {
                RecorderUtils.initStorage();
            }
        }
        String interStorage = RemainingTimeCalculator.getInternalStorage();
        String external = RemainingTimeCalculator.getExternalStorage();
        if (external != null) {
            storePath = external;
        } else if (interStorage != null) {
            storePath = interStorage;
        } else {
            HwLog.debug(TAG, "getRecordCurrentFilepathString: do nothing");
            storePath = "/storage/emulated/0";
        }
        return storePath;
    }

    /**
     * Joins dirPath and filename with the separator; a null dirPath yields null instead of a path.
     */
    private String getFilepathString(String dirPath, String filename) {
        if (dirPath != null) {
            return dirPath + File.separator + filename;
        } else {
            HwLog.warn(TAG, "getFilepathString dirPath is null");
            return null;
        }
    }

    /**
     * Write the recording files information to the files for backing up.
     */
    private void fileToBackup(String hivoicePath) {
        try {
            HwLog.warn(TAG, "fileToBackup start");
            List<FileInfo> fileInfoList = RecordRepository.getInstance().getAllFileInfoList();
            if (CollectionUtils.isEmpty(fileInfoList)) {
                HwLog.info(TAG, "fileToBackup fileInfoList is null");
                return;
            }
            List<String> backupFileList = new ArrayList<>();
            for (FileInfo info : fileInfoList) {
                String fileHivoicePath = info.getFilePath();
                String dirHivoice = FileUtils.getFilePathHiVoiceDir(fileHivoicePath);
                String normalJson = getFilepathString(dirHivoice, "asr.json");
                if (Files.exists(Paths.get(normalJson))) {
                    saveJsonToDB(normalJson, fileHivoicePath);
                    RecordBackupUtils.addFileToBackupFileList(backupFileList,
                            normalJson, "asr.json");
                }
                String originJson = getFilepathString(dirHivoice, "asr_speak.json");
                if (Files.exists(Paths.get(originJson))) {
                    RecordBackupUtils.addFileToBackupFileList(backupFileList,
                            originJson, "asr_speak.json");
                }
                String tagJson = getFilepathString(dirHivoice, "voice_mark_info.json");
                if (Files.exists(Paths.get(tagJson))) {
                    saveTagJsonToDB(tagJson, fileHivoicePath);
                    RecordBackupUtils.addFileToBackupFileList(backupFileList,
                            tagJson, "voice_mark_info.json");
                }
            }
            // The name depends only on hivoicePath, so every pass targets the same backup file
            // name.
            String backupFileName = ImageMemoryCacheManager.hashKeyForDisk(hivoicePath)
                    + "_asr_json";
            HwLog.info(TAG, "backupFileName: " + backupFileName + ", dirHivoice: " + hivoicePath);
            RecordBackupUtils.writeToBackupFile(backupFileName,
                    RecordBackupUtils.transferListToString(backupFileList));
            backupFileList.clear();
            HwLog.warn(TAG, "fileToBackup end");
        } catch (Exception e) {
            HwLog.error(TAG, "fileToBackup Exception：" + e.getMessage());
        }
    }

    /**
     * Reads the JSON file named by the first argument and stores its content in the database under
     * the record path passed as key. This is skipped for cloud-backup callers and when the parsed
     * bean has no list entries.
     */
    private void saveJsonToDB(String fileHivoicePath, String key) {
        boolean isCloudApp = isCloudBackup(getCallingPackage());
        if (isCloudApp) {
            HwLog.warn(TAG, "saveJsonToDB: is HiHonorCloudApp not save");
            return;
        }
        HwLog.info(TAG, "saveJsonToDB start, filePath: " + key);
        String jsonContent = FileUtils.readFileToString(fileHivoicePath);
        HwLog.info(TAG, "parseJson2Object start");
        AsrHivoiceBean asrHivoiceBean = JsonUtils.parseJson2Object(jsonContent, AsrHivoiceBean.class);
        if (asrHivoiceBean == null
                || null == asrHivoiceBean.getList()
                || asrHivoiceBean.getList().isEmpty()) {
            HwLog.info(TAG, "bean object is null");
            return;
        }
        AsrFileUtils.saveJsonContentToDB(jsonContent, key);
        HwLog.info(TAG, "saveJsonToDB end");
    }

    /**
     * Parses the tag JSON as a list of AsrTagBean and inserts it under the record path key;
     * cloud-backup callers and null or empty lists are skipped.
     */
    private void saveTagJsonToDB(String filePath, String key) {
        boolean isCloudApp = isCloudBackup(getCallingPackage());
        if(isCloudApp) {
            HwLog.warn(TAG, "saveTagJsonToDB: is HiHonorCloudApp not save");
            return;
        }
        HwLog.info(TAG, "saveTagJsonToDB start.");
        String tagJson = FileUtils.readFileToString(filePath);
        // parse json to List<AsrTagBean>
        Type type = new TypeToken<List<AsrTagBean>>() {
        }.getType();
        List<AsrTagBean> asrTagBeanList = new Gson().fromJson(tagJson, type);
        if (CollectionUtils.isEmpty(asrTagBeanList)) {
            HwLog.info(TAG, "asrTagBeanList is null or empty");
            return;
        }
        TagRepository.getInstance().insertTagsFromList(key, asrTagBeanList);
    }

    /**
     * Brings sidecar JSON files back after a restore. When RecordBackupUtils can rewrite them from
     * its stored list, the list file is removed and nothing else runs. Otherwise, for callers
     * other than cloud backups, each record missing asr.json or voice_mark_info.json has that file
     * written from the database.
     */
    private void fileToRestore(String hivoicePath) {
        if (RecordBackupUtils.reWriteToFileFromBackupFileList(hivoicePath)) {
            RecordBackupUtils.removeBackupFile(hivoicePath);
            return;
        }
        boolean isCloudApp = isCloudBackup(getCallingPackage());
        if(isCloudApp) {
            HwLog.warn(TAG, "fileToRestore: is HiHonorCloudApp not restore");
            return;
        }
        List<FileInfo> fileInfoList = RecordRepository.getInstance().getAllFileInfoList();
        if (CollectionUtils.isEmpty(fileInfoList)) {
            HwLog.info(TAG, "restoreFromDB: fileInfoList is null or empty");
            return;
        }
        fileInfoList.forEach(fileInfo -> {
            String dirHivoice = FileUtils.getFilePathHiVoiceDir(fileInfo.getFilePath());
            if (!Files.exists(Paths.get(dirHivoice + File.separator
                    + "asr.json"))) {
                AsrFileUtils.writeToHivoiceFileFromDB(fileInfo);
            }
            if (!Files.exists(Paths.get(dirHivoice + File.separator
                    + "voice_mark_info.json"))) {
                TagFilesUtils.writeTagToFileFromDB(fileInfo);
            }
        });
    }

    /**
     * A caller counts as a cloud backup when AppUtils recognizes it as a cloud app or it equals
     * the disk package constant; an empty name never counts.
     */
    private boolean isCloudBackup(String callingPackage) {
        if (TextUtils.isEmpty(callingPackage)) {
            return false;
        }
        return AppUtils.isHiHonorCloudApp(callingPackage)
                || TextUtils.equals(callingPackage, GtaPkgNameConstant.GTA_PACKAGE_NAME_DISK);
    }

    @Override
    @Nullable
    public Bundle call(@NonNull String method, @Nullable String arg, @Nullable Bundle extras) {
        HwLog.info(TAG, "call method = " + method + " arg = " + arg + " pkg = " + getCallingPackage());
        check();
        String hivoicePath = AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH;
        switch (method) {
            case METHOD_BACKUP_QUERY:
                if ("restore".equals(arg)) {
                    RecordBackupUtils.removeBackupFile(hivoicePath);
                }
                // use current sdcard info
                mStorePath = getRecordCurrentFilepathString();
                HwLog.info(TAG, "backupQuery mStorePath = " + mStorePath);
                if ("backup".equals(arg)
                        && mBackupQueryCount.incrementAndGet() % 3 == 0) {
                    fileToBackup(hivoicePath);
                    RecordBackupUtils.removeRedundantData();
                }
                return backupQuery(arg, extras);
            case METHOD_BACKUP_RECOVER_START:
                // Starts a restore with no claimed paths, so names from an earlier session do not
                // block getNewFile.
                mFilePathList.clear();
                HwLog.info(TAG, "send KEEP_ACTIVE_REQUEST.");
                PowerKitManager.getInstance().requestCpuResource();
                RecordController.getInstance().setRecovering(true);
                return backupRecoverStart(arg, extras);
            case METHOD_BACKUP_COMPLETE:
                HwLog.info(TAG, "backup_complete.");
                RecordBackupUtils.deleteCloneFolder(getContext());
                return null;
            case METHOD_BACKUP_RECOVER_COMPLETE:
                // Order matters here: the sidecar files are restored and the renames applied while
                // the pid's RecoveryResult still exists, because backupRecoverComplete deletes it.
                fileToRestore(hivoicePath);
                mFilePathList.clear();
                HwLog.info(TAG, "complete recovery data");
                renameDirectionAndTagFiles();
                Bundle recoverResult = backupRecoverComplete(arg, extras);
                RecordController.getInstance().setRecovering(false);
                PowerKitManager.getInstance().revokeCpuResource();
                HwLog.info(TAG, "cancel KEEP_ACTIVE_REQUEST.");
                return recoverResult;
            case METHOD_OTG_START_RESTORE_RECORDER:
                mFilePathList.clear();
                PowerKitManager.getInstance().requestCpuResource();
                RecordController.getInstance().setRecovering(true);
                // Runs the whole OTG import within this call; progress is posted to observers
                // through notifyChange and can be read with the progress method.
                queryRecordingDatabase();
                break;
            case METHOD_OTG_RETOR_RECORDER_PROGRESS:
                // Reports the OTG fields as last set: the latest insert outcome, the row total and
                // the size of the most recent file.
                Bundle bundle = new Bundle();
                bundle.putBoolean("result", mRecorderResult);
                bundle.putInt("total", mRecorderTotal);
                bundle.putLong("file_size", mRecorderFileSize);
                return bundle;
            case METHOD_OTG_COMPLETE_RESTORE_RECORDER:
                // Deletes evicted audio and the database file, then releases what the start step
                // took.
                queryDeleteRecordingDatabase();
                mFilePathList.clear();
                RecordController.getInstance().setRecovering(false);
                PowerKitManager.getInstance().revokeCpuResource();
                return null;
            default:
                HwLog.warn(TAG, "call: unknown method.");
                break;
        }
        return super.call(method, arg, extras);
    }

    /**
     * Converts a seconds value from the OTG database to Unix milliseconds by adding the fixed
     * offset of 978307200 seconds, multiplying by 1000 and rounding, so 0.5 gives 978307200500.
     */
    private long getDateTokenWithTimeStamp(double iosTimeStamp) {
        int timeStampFromAppleToUnix = 978307200;
        return Math.round((iosTimeStamp + timeStampFromAppleToUnix) * 1000);
    }

    /**
     * Searches directory depth-first for a file whose name equals title. On a match it takes that
     * file's length, sets its modified time to dateAdded, and renames oldPath to newFileName when
     * both resolve under the OTG recording folder. Returns the length matched among the direct
     * children, or 0 when none matches or the path is not a directory.
     */
    private long traverseDirectory(File directory, String title, String newFileName, String oldPath,long dateAdded) {
        long fileSize = 0;
        if (directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isDirectory()) {
                        traverseDirectory(file, title, newFileName, oldPath,dateAdded);
                    } else if (title.equals(file.getName())) {
                        fileSize = file.length();
                        file.setLastModified(dateAdded);
                        File oldFile = new File(oldPath);
                        File newFile = new File(newFileName);
                        if (isInOtgRecordingDir(oldFile) && isInOtgRecordingDir(newFile)) {
                            oldFile.renameTo(newFile);
                        } else {
                            HwLog.warn(TAG, "traverseDirectory: rename target outside recording dir");
                        }
                        return fileSize;
                    }
                }
            }
        } else {
            HwLog.info(TAG, directory.getPath() + " is not a directory.");
        }
        return fileSize;
    }

    /**
     * Compares canonical paths, so dot-dot segments and links are resolved before the check. The
     * trailing separator means the folder itself and siblings such as Sounds2 do not match. An
     * error resolving either path counts as outside.
     */
    private boolean isInOtgRecordingDir(File file) {
        try {
            String base = new File(OTG_RECORDING_PATH).getCanonicalPath();
            return file.getCanonicalPath().startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Cleans up after an OTG import. It lists the Sounds folder once, deletes each listed file
     * whose name equals the ZPATH of a row that has an eviction date, and then deletes the first
     * .db file in that listing.
     */
    private void queryDeleteRecordingDatabase() {
        File folder = new File("/storage/emulated/0/Sounds");
        File[] files = folder.listFiles();
        String dbPath = "/storage/emulated/0/Sounds/otg_clone_voicememo.db";
        String query = "SELECT * FROM ZCLOUDRECORDING WHERE ZEVICTIONDATE IS NOT NULL";
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            cursor = db.rawQuery(query, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String fName = cursor.getString(cursor.getColumnIndex("ZPATH"));
                    if (files != null) {
                        for (File file : files) {
                            if (file.getName().equals(fName)) {
                                file.delete();
                                break;
                            }
                        }
                    }
                }
            }
        } catch (SQLiteException e) {
            HwLog.error(TAG, "queryDeleteRecording: Exception: ");
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
        if (files != null) {
            for (File file : files) {
                if (file.getName().endsWith(".db")) {
                    file.delete();
                    break;
                }
            }
        }
    }

    /**
     * Imports the OTG voice-memo database. Rows without an eviction date are counted into
     * mRecorderTotal; for each such row the date, duration and label are read, its audio file in
     * Sounds is renamed to the label, and a mode 5 record is built. Records are inserted one at a
     * time, each updating mRecorderResult and mRecorderFileSize and posting a notification on the
     * result URI. An exception sets failure, zeroes the size and total, and notifies.
     */
    private void queryRecordingDatabase() {
        HwLog.info(TAG, "queryRecordingDatabase");
        ArrayList<ContentValues> contentValuesArray = new ArrayList<>();
        SQLiteDatabase db = null;
        Cursor recordCursor = null;
        Cursor cursor = null;
        Cursor nameCursor = null;
        String dbPath = OTG_RECORDING_PATH + "otg_clone_voicememo.db";
        String query = "SELECT COUNT(*) FROM ZCLOUDRECORDING WHERE ZEVICTIONDATE IS NULL";
        String queryRecord = "SELECT * FROM ZCLOUDRECORDING WHERE ZEVICTIONDATE IS NULL";
        try {
            db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            cursor = db.rawQuery(query, null);
            // The total keeps its previous value if the count query returns no row.
            if (cursor.moveToFirst()) {
                mRecorderTotal = cursor.getInt(0);
            }
            recordCursor = db.rawQuery(queryRecord, null);
            HwLog.info(TAG, "queryRecordingDatabase cursor: " + (recordCursor == null));
            if (recordCursor != null) {
                // kept across rows: a folder without a name row reuses the last found name
                String folderName = null;
                while (recordCursor.moveToNext()) {
                    int pathIndex = recordCursor.getColumnIndex("ZPATH");
                    if (pathIndex < 0) {
                        HwLog.warn(TAG, "queryRecordingDatabase ZPATH pathIndex: " + pathIndex);
                    }
                    // ZPATH serves both as the file name to search for and as the path relative to
                    // Sounds.
                    String title = recordCursor.getString(pathIndex);
                    String oldPath = "/storage/emulated/0/Sounds/" + recordCursor.getString(pathIndex);
                    int dateIndex = recordCursor.getColumnIndex("ZDATE");
                    if (dateIndex < 0) {
                        HwLog.warn(TAG, "queryRecordingDatabase ZDATE dateIndex: " + dateIndex);
                    }
                    long dateAdded = getDateTokenWithTimeStamp(recordCursor.getDouble(dateIndex));
                    int durationIndex = recordCursor.getColumnIndex("ZDURATION");
                    if (durationIndex < 0) {
                        HwLog.warn(TAG, "queryRecordingDatabase ZDURATION durationIndex: " + durationIndex);
                    }
                    long duration = recordCursor.getLong(durationIndex);
                    // The sorting label is preferred, and the plain custom label is used when that
                    // column is absent.
                    int titleIndex = recordCursor.getColumnIndex("ZCUSTOMLABELFORSORTING");
                    if (titleIndex < 0) {
                        HwLog.warn(TAG, "queryRecordingDatabase ZCUSTOMLABELFORSORTING titleIndex: " + titleIndex);
                        titleIndex = recordCursor.getColumnIndex("ZCUSTOMLABEL");
                    }
                    String newTitle = recordCursor.getString(titleIndex);
                    int folderIndex = recordCursor.getColumnIndex("ZFOLDER");
                    String folder = null;
                    if (folderIndex >= 0) {
                        folder = recordCursor.getString(folderIndex);
                    }
                    // Closes the folder-name cursor from the previous row before a new one may be
                    // opened.
                    if (nameCursor != null && !nameCursor.isClosed()) {
                        nameCursor.close();
                    }
                    long fileSize;
                    String newFileName;
                    // Rows without a folder get the label plus the original extension, so ZPATH
                    // a.m4a with label Meeting gives /storage/emulated/0/Sounds/Meeting.m4a. Rows
                    // in a folder get the folder name and a dash first, giving Work-Meeting.m4a
                    // for folder Work.
                    if (folder == null) {
                        newFileName = "/storage/emulated/0/Sounds/" + newTitle
                                + oldPath.substring(oldPath.lastIndexOf("."));
                        fileSize = traverseDirectory(new File("/storage/emulated/0/Sounds"),
                                title, newFileName, oldPath, dateAdded);
                    } else {
                        // The folder name comes from ZFOLDER joined on its key, and only the first
                        // matching row is read.
                        String name = "SELECT b.ZENCRYPTEDNAME FROM ZCLOUDRECORDING a JOIN ZFOLDER b ON a.ZFOLDER = b.Z_PK WHERE a.ZFOLDER = ?";
                        nameCursor = db.rawQuery(name, new String[]{folder});
                        if (nameCursor.moveToFirst()) {
                            int folderNameIndex = nameCursor.getColumnIndex("ZENCRYPTEDNAME");
                            if (folderNameIndex < 0) {
                                HwLog.warn(TAG, "queryRecordingDatabase ZENCRYPTEDNAME folderNameIndex: " + folderNameIndex);
                            }
                            folderName = nameCursor.getString(folderNameIndex);
                        }
                        newFileName = "/storage/emulated/0/Sounds/" + folderName + "-" + newTitle
                                + oldPath.substring(oldPath.lastIndexOf("."));
                        fileSize = traverseDirectory(new File("/storage/emulated/0/Sounds"),
                                title, newFileName, oldPath, dateAdded);
                    }
                    // The record points at the renamed file only when the rename evidently
                    // happened, with the old path gone and the new path present.
                    String dataPath = !new File(oldPath).exists() && new File(newFileName).exists()
                            ? newFileName : oldPath;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("title", title);
                    contentValues.put("_data", dataPath);
                    contentValues.put("file_size", fileSize);
                    contentValues.put("date_added", dateAdded);
                    contentValues.put("record_mode", 5);
                    contentValues.put("duration", duration);
                    // Fields not read from the source row get fixed values.
                    contentValues.put("speech_text", 0L);
                    contentValues.put("is_file_uploaded", 0);
                    contentValues.put("is_support_session_calibration", 0);
                    contentValues.put("deleted_time", -1);
                    contentValuesArray.add(contentValues);
                }
                HwLog.info(TAG, "queryRecordingDatabase contentValuesArray: " + contentValuesArray.size());
                // An empty import still posts one notification, reporting success with size 0.
                if (contentValuesArray.isEmpty()) {
                    mRecorderResult = true;
                    mRecorderFileSize = 0;
                    mContentResolver.notifyChange(
                            Uri.parse("content://com.hihonor.soundrecorder.backupProvider/restore_otg_soundrecorder_result"),
                            null);
                    return;
                }
                // mRecorderResult reflects only the latest insert, and a row id of 0 or more
                // counts as success.
                for (ContentValues value: contentValuesArray) {
                    long rowId = RecordRepository.getInstance().insertRecordByValues(value);
                    if (rowId > -1) {
                        mRecorderResult = true;
                    } else {
                        mRecorderResult = false;
                    }
                    // file_size was put as a long above, so the cast matches the stored type.
                    mRecorderFileSize = (Long) value.get("file_size");
                    mContentResolver.notifyChange(
                            Uri.parse("content://com.hihonor.soundrecorder.backupProvider/restore_otg_soundrecorder_result"),
                            null);
                }
                Thread.sleep(MOVE_DELAY_MS);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "queryRecordingDatabase: Exception" + e);
            mRecorderResult = false;
            mRecorderFileSize = 0;
            mRecorderTotal = 0;
            mContentResolver.notifyChange(
                    Uri.parse("content://com.hihonor.soundrecorder.backupProvider/restore_otg_soundrecorder_result"),
                    null);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (nameCursor != null) {
                nameCursor.close();
            }
            if (recordCursor != null) {
                recordCursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Applies the old-to-new _data mappings that insertNormalRecordTable gathered for the calling
     * pid, passing each pair to RecordBackupUtils.renameBackupFiles. Does nothing before the
     * result map exists.
     */
    private void renameDirectionAndTagFiles() {
        HwLog.info(TAG, "renameDirectionAndTagFiles: ");
        if (sResultMap != null) {
            RecoveryResult result = sResultMap.get(Binder.getCallingPid());
            for (Map.Entry<String, String> map : result.mNeedChangeFiles.entrySet()) {
                HwLog.info(TAG, map.getKey() + "=" + map.getValue());
                RecordBackupUtils.renameBackupFiles(map.getKey(), map.getValue());
            }
        }
    }

    /**
     * Builds the bundle that tells the backup caller what to read: the four table URIs, the three
     * URIs under uri_list_need_count, the Sounds directories whose files are copied, and the
     * Recordings directories for restore. When the storage roots are unknown, each path list falls
     * back to mStorePath plus Sounds or Recordings.
     */
    private Bundle backupQuery(String arg, Bundle extras) {
        HwLog.info(TAG, "backupQuery: thread = " + Thread.currentThread().getName());

        ArrayList<String> uriList = new ArrayList<String>(KEY_READLIST_SIZE);
        uriList.add("content://com.hihonor.soundrecorder.backupProvider/normal_record_table");
        uriList.add("content://com.hihonor.soundrecorder.backupProvider/tag");
        uriList.add("content://com.hihonor.soundrecorder.backupProvider/speech");
        uriList.add("content://com.hihonor.soundrecorder.backupProvider/shared_prefs");

        ArrayList<String> openFileUriList = new ArrayList<String>(KEY_READLIST_SIZE);
        openFileUriList.add("content://com.hihonor.soundrecorder.backupProvider/normal_record_table");
        openFileUriList.add("content://com.hihonor.soundrecorder.backupProvider/tag");
        openFileUriList.add("content://com.hihonor.soundrecorder.backupProvider/speech");
        ArrayList<String> copyFilePathList = new ArrayList<String>(LENGTH_TWO);
        getCopyFilePath(copyFilePathList);
        if (copyFilePathList.size() == 0) {
            copyFilePathList.add(getFilepathString(mStorePath, SOUNDS_DIR));
        }
        ArrayList<String> restoreSdPathList = new ArrayList<String>(LENGTH_TWO);
        getDefaultRestoreSdPath(restoreSdPathList);
        if (restoreSdPathList.size() == 0) {
            restoreSdPathList.add(getFilepathString(mStorePath, RECORDINGS_DIR));
        }
        getOpenFileUriList();

        Bundle bundle = new Bundle();
        bundle.putInt("version", SOUND_RECORDER_CLONE_PROVIDER_VERSION);
        bundle.putStringArrayList(KEY_HW_URI_LIST, uriList);
        bundle.putStringArrayList("uri_list_need_count", openFileUriList);
        bundle.putStringArrayList(KEY_HW_COPYFILE_PATHS, copyFilePathList);
        bundle.putStringArrayList("default_restore_sd_path_list", restoreSdPathList);
        HwLog.info(TAG, "backupQuery: result = " + bundle);
        return bundle;
    }

    /**
     * Appends the Sounds directories to back up: internal Sounds, a CallRecord folder under the
     * external root when AppUtils recognizes the caller, and external Sounds when it is a separate
     * volume. With internal /storage/emulated/0 and external /storage/ABCD, an unrecognized caller
     * gets /storage/emulated/0/Sounds and /storage/ABCD/Sounds.
     */
    private void getCopyFilePath(ArrayList<String> filePathList) {
        String internalStorage = RemainingTimeCalculator.getInternalStorage();
        String externalStorage = RemainingTimeCalculator.getExternalStorage();
        if (internalStorage != null) {
            filePathList.add(getFilepathString(internalStorage, SOUNDS_DIR));
            String callingPackage = getCallingPackage();
            if(AppUtils.isHiHonorApp(callingPackage)){
                filePathList.add(getFilepathString(externalStorage, SOUNDS_DIR + File.separator + "CallRecord"));
            }
        }
        if (externalStorage != null && internalStorage != null && !externalStorage.equals(internalStorage)) {
            filePathList.add(getFilepathString(externalStorage, SOUNDS_DIR));
        }
    }

    /**
     * Appends the Recordings directory of internal storage and, when it is a separate volume, that
     * of external storage; nothing is added while the internal root is unknown.
     */
    private void getDefaultRestoreSdPath(ArrayList<String> restoreSdPathList) {
        String internalStorage = RemainingTimeCalculator.getInternalStorage();
        String externalStorage = RemainingTimeCalculator.getExternalStorage();
        if (internalStorage != null) {
            restoreSdPathList.add(getFilepathString(internalStorage,
                    RECORDINGS_DIR));
        }
        if (externalStorage != null && internalStorage != null
                && !externalStorage.equals(internalStorage)) {
            restoreSdPathList.add(getFilepathString(externalStorage,
                    RECORDINGS_DIR));
        }
    }

    /**
     * Lists the trash URI that openFile serves.
     */
    private ArrayList<String> getOpenFileUriList() {
        ArrayList<String> openFileUriList = new ArrayList<String>(1);
        openFileUriList.add("content://com.hihonor.soundrecorder.backupProvider/trash");
        return openFileUriList;
    }

    /**
     * Opens a restore session for the calling pid. It stores the sender's data version, defaulting
     * to 11, and copy size, defaulting to -1, in the pid's RecoveryResult. If the version is not
     * newer than 11, it returns the table URIs, with the Sounds directories from getCopyFilePath
     * under restore_sd_path and the Recordings directories under copyfile_path_list. A null extras
     * returns null and opens no session.
     */
    private Bundle backupRecoverStart(String arg, Bundle extras) {
        HwLog.info(TAG, "backupRecoverStart");
        if (extras == null) {
            HwLog.warn(TAG, "Caller intent to recover app' data, while the extas send is null");
            return null;
        }
        ArrayList<String> uriList = new ArrayList<String>(KEY_READLIST_SIZE);

        ArrayList<String> restoreSdPathList = new ArrayList<String>(LENGTH_TWO);
        ArrayList<String> copyFileList = new ArrayList<String>(LENGTH_TWO);

        int datavVersion = extras.getInt("version",
                SOUND_RECORDER_CLONE_PROVIDER_VERSION);
        long coverSizeInBytes = extras.getLong("copy_sd_file_size", -1L);
        HwLog.info(TAG, "backupRecoverStart get datavVersion = " + datavVersion +
                ",coverSizeInBytes=" + coverSizeInBytes);
        ensureResultMapAndResultValueExits();
        sResultMap.get(Binder.getCallingPid()).dataVersion = datavVersion;
        sResultMap.get(Binder.getCallingPid()).mRecoverSize = coverSizeInBytes;

        boolean permit = datavVersion <= SOUND_RECORDER_CLONE_PROVIDER_VERSION;
        if (permit) {
            uriList.add("content://com.hihonor.soundrecorder.backupProvider/normal_record_table");
            uriList.add("content://com.hihonor.soundrecorder.backupProvider/tag");
            uriList.add("content://com.hihonor.soundrecorder.backupProvider/speech");
            uriList.add("content://com.hihonor.soundrecorder.backupProvider/shared_prefs");

            getCopyFilePath(restoreSdPathList);
            HwLog.info(TAG, "backupRecoverStart: recoveryFilePaths size =" + restoreSdPathList.size());
            // With fewer than two paths the first is duplicated; with two or more, the second
            // becomes a copy of the first when the external root cannot hold the announced size.
            if (restoreSdPathList.size() < LENGTH_TWO) {
                restoreSdPathList.add(restoreSdPathList.get(0));
            } else if (!externalStorageHasSpace(RemainingTimeCalculator.getExternalStorage())) {
                restoreSdPathList.set(1, restoreSdPathList.get(0));
            }

            getDefaultRestoreSdPath(copyFileList);
        } else {
            HwLog.warn(TAG, "backupRecoverStart: incompatible from "
                    + datavVersion + " to " + SOUND_RECORDER_CLONE_PROVIDER_VERSION);
        }

        Bundle result = new Bundle(7);
        result.putBoolean("permit", permit);
        result.putStringArrayList(KEY_HW_URI_LIST, uriList);
        result.putStringArrayList(KEY_HW_COPYFILE_PATHS, copyFileList);
        result.putStringArrayList(KEY_HW_RESTORE_SD_PATHS, restoreSdPathList);
        return result;
    }

    /**
     * Returns the fail and success counts for the calling pid and removes its RecoveryResult,
     * which ends the session; with no session both counts are 0.
     */
    private Bundle backupRecoverComplete(String arg, Bundle extras) {
        HwLog.info(TAG, "backupRecoverComplete");
        Bundle result = new Bundle(7);
        int[] resultArray = new int[LENGTH_TWO];
        if (sResultMap != null) {
            RecoveryResult recoveryResult = sResultMap.get(Binder.getCallingPid());
            if (recoveryResult != null) {
                resultArray[0] = recoveryResult.mFailedInsertCount;
                resultArray[1] = recoveryResult.mSuccessInsertCount;
                sResultMap.delete(Binder.getCallingPid());
            } else {
                HwLog.error(TAG, "recovery complete while the result is null");
            }
        } else {
            HwLog.error(TAG, "recovery complete while the result map is null");
        }
        HwLog.info(TAG, "the result array: " + resultArray[0] + " " + resultArray[1]);
        result.putInt(KEY_HW_ERROR_RESULT, resultArray[0]);
        result.putInt(KEY_HW_SUCCESS_RESULT, resultArray[1]);
        return result;
    }

    /**
     * Creates the shared map on first use and a zeroed RecoveryResult for the calling pid, so the
     * callers that run this first can read sResultMap.get(pid) without a null check.
     */
    private void ensureResultMapAndResultValueExits() {
        if (sResultMap == null) {
            setResultMap(new SparseArray<RecoveryResult>());
        }
        RecoveryResult result = sResultMap.get(Binder.getCallingPid());
        if (result == null) {
            result = new RecoveryResult();
            sResultMap.put(Binder.getCallingPid(), result);
        }
    }

    /**
     * Replaces the map shared by every pid, so a new map drops the counters of every open session.
     */
    public static void setResultMap(SparseArray<RecoveryResult> resultMap) {
        sResultMap = resultMap;
    }

    /**
     * Restore state for one pid: dataVersion and mRecoverSize come from backup_recover_start, the
     * counters from each table insert, and mNeedChangeFiles from record inserts whose _data path
     * changed.
     */
    private static class RecoveryResult {
        private int dataVersion;
        private long mRecoverSize;
        private int mFailedInsertCount;
        private int mSuccessInsertCount;
        private Map<String, String> mNeedChangeFiles = new HashMap<>(16);
    }
}
