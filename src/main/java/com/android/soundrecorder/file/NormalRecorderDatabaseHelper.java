/*
 * Keeps normal_record_table in the app's SQLite database in step with the recording files on
 * storage, and forwards tag, speech, direction, session and order calls to their DAO singletons.
 * startRecordUpdateThread runs a background task that lists the files, caps the list at 1500, then
 * either clears the tables or removes rows that have no matching file, and finally saves durations
 * for new files. Requests that arrive during a run are counted and trigger one rerun; otherwise
 * the file list cache is refreshed. mLock serializes writes, and mIsInUpdate makes
 * queryRecordListDatabase return null while a reconcile runs.
 */
package com.android.soundrecorder.file;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.os.AsyncTask;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.android.soundrecorder.visual.MultiTag;
import com.hihonor.soundrecorder.model.local.AppDatabaseHelper;
import com.hihonor.soundrecorder.model.local.DirectionDao;
import com.hihonor.soundrecorder.model.local.FileInfoDao;
import com.hihonor.soundrecorder.model.local.LrcRowCursor;
import com.hihonor.soundrecorder.model.local.OrderInfoDao;
import com.hihonor.soundrecorder.model.local.RecorderTagCursor;
import com.hihonor.soundrecorder.model.local.SpeechDao;
import com.hihonor.soundrecorder.model.local.SubIdDao;
import com.hihonor.soundrecorder.model.local.TagDao;
import com.hihonor.soundrecorder.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.Function;
import java.util.stream.Collectors;

/**
 * RecorderDbHelper for Recorder function related only.
 */
public class NormalRecorderDatabaseHelper {

    private static final String TAG = "RecorderDBHelper";

    private static final String NORMAL_RECORD_TABLE = "normal_record_table";

    /**
     * True while the record list is being written to the database
     */
    private final AtomicBoolean mIsInUpdate = new AtomicBoolean(false);

    /**
     * For update lock
     */
    private final Object mLock = new Object();

    /**
     * For update thread lock
     */
    private final Object mUpdateThreadLock = new Object();

    /**
     * For record Number
     */
    private int mNormalRecordNumber;


    /**
     * Number of update requests received while an update is running
     */
    private int mPendingRequestsCount = 0;

    /**
     * Check should update finished
     */
    private boolean mIsUpdatingFinished = true;

    // inner class to implement singleton
    private static class SingletonHolder {
        /**
         * The class loader creates this instance thread-safely the first time getInstance reads
         * it, because the holder class is initialized only on that access.
         */
        private static final NormalRecorderDatabaseHelper INSTANCE =
                new NormalRecorderDatabaseHelper();
    }

    private NormalRecorderDatabaseHelper() {

    }

    /**
     * instance
     */
    public static NormalRecorderDatabaseHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public SQLiteDatabase getReadableDatabase() {
        return AppDatabaseHelper.getInstance().getReadableDatabase();
    }

    public SQLiteDatabase getWritableDatabase() {
        return AppDatabaseHelper.getInstance().getWritableDatabase();
    }

    /**
     * Reads every row of normal_record_table into FileInfo objects through
     * FileInfoDao.fillFileInfo. On a null database, a null cursor or no rows it returns an
     * immutable empty list; a non-empty result is a mutable ArrayList sized to the row count.
     */
    @NonNull
    public List<FileInfo> queryNormalTable(SQLiteDatabase rdb) {
        List<FileInfo> fileInfoList = Collections.emptyList();

        if (rdb == null) {
            HwLog.error(TAG, "query db is null");
            return fileInfoList;
        }
        Cursor cursor = rdb.query(NORMAL_RECORD_TABLE, null, null, null,
            null, null, null);

        if (cursor == null) {
            HwLog.error(TAG, "query NORMAL_RECORD_TABLE error.");
            return fileInfoList;
        }

        try {
            int count = cursor.getCount();
            // moveToFirst is checked as well as the count, so a cursor that cannot move still
            // yields the empty list.
            if (count > 0 && cursor.moveToFirst()) {
                fileInfoList = new ArrayList<>(count);
                do {
                    FileInfo fileInfo = FileInfoDao.getInstance().fillFileInfo(cursor);
                    fileInfoList.add(fileInfo);
                } while (cursor.moveToNext());
            }
        } finally {
            // Closed in finally so the cursor is released even if fillFileInfo throws.
            cursor.close();
        }
        return fileInfoList;
    }

    /**
     * Returns null, not an empty list, while updateRecordListDatabase has mIsInUpdate set, so
     * callers must tell null apart from an empty result.
     */
    public List<FileInfo> queryRecordListDatabase(String internalPath, String externalPath) {
        // skip querying while the database is being updated
        if (mIsInUpdate.get()) {
            HwLog.verbose(TAG, "queryRecordListDatabase return");
            return null;
        }
        // Internal rows are added as they are. External rows are keyed by file path: rows with
        // empty paths are dropped, and when two rows share a path the merge function keeps the
        // later one.
        List<FileInfo> result = new ArrayList<>(FileInfoDao.getInstance().getAllFileInfoList(internalPath));
        if (externalPath != null) {
            Map<String, FileInfo> mapExternalRecords = FileInfoDao.getInstance().getAllFileInfoList(externalPath)
                .stream().filter(f -> !TextUtils.isEmpty(f.getFilePath()))
                .collect(Collectors.toMap(FileInfo::getFilePath, Function.identity(),
                    (key1, key2) -> key2));
            // merge records stored under the alternative external storage path
            String path =
                RemainingTimeCalculator.externalStorageReplacePathAtO(externalPath);
            // When the alternate path differs, each row under it is moved to the current external
            // path. Any existing row at that path is deleted first so the moved row does not
            // duplicate it, then the table path is updated and the map entry is replaced by the
            // moved row.
            if (!externalPath.equals(path)) {
                List<FileInfo> list = FileInfoDao.getInstance().getAllFileInfoList(path);
                for (FileInfo fileInfo : list) {
                    String currentPath =
                            RemainingTimeCalculator.externalStorageReplacePath(fileInfo.getFilePath());
                    if (mapExternalRecords.get(currentPath) != null) {
                        deleteRecord(currentPath);
                    }
                    updatePathInNormalTable(fileInfo.getFilePath(), currentPath);
                    fileInfo.setFilePath(currentPath);
                    mapExternalRecords.put(fileInfo.getFilePath(), fileInfo);
                }
            }
            result.addAll(mapExternalRecords.values());
        }
        return result;
    }

    /**
     * Writes go through mLock, the same monitor updateRecordListDatabase holds for its whole
     * reconcile, so a save waits until a running reconcile and its duration flush end.
     */
    public void saveRecord(FileInfo fileInfo) {
        synchronized(mLock) {
            FileInfoDao.getInstance().saveRecord(fileInfo);
        }
    }

    /**
     * Takes no lock of its own. It is also called from inside the reconcile, while mLock is
     * already held.
     */
    public void deleteRecord(String filePath) {
        FileInfoDao.getInstance().deleteRecord(filePath);
    }

    /**
     * update file path in normal_record_table
     */
    public void updatePathInNormalTable(String oldPath, String newPath) {
        FileInfoDao.getInstance().updatePathInNormalTable(oldPath, newPath);
    }

    public void updateSpeechFlag(String filePath, long isSupportSpeechToText) {
        synchronized(mLock) {
            FileInfoDao.getInstance().updateSpeechFlag(filePath, isSupportSpeechToText);
        }
    }

    /**
     * Updates the speech flag for TransferVoice.
     */
    public void updateSpeechFlagByTransferVoice(String filePath, long isSupportSpeechToText) {
        // Unlike updateSpeechFlag, this variant is not serialized with the reconcile through
        // mLock.
        FileInfoDao.getInstance().updateSpeechFlagByTransferVoice(filePath, isSupportSpeechToText);
    }

    @Nullable
    public FileInfo getRecIdFileInfo(String filePath) {
        return FileInfoDao.getInstance().getRecIdFileInfo(filePath);
    }

    /**
     * get source file which is transfer to speech
     *
     * @param destFile enhance file path
     * @return records by selecting enhance file path
     */
    public FileInfo getRecordsByEnhanceFile(String destFile) {
        return FileInfoDao.getInstance().getRecordsByEnhanceFile(destFile);
    }

    /**
     * Lists every table row through the writable database. For each non-null path whose file no
     * longer exists, it deletes the record and its speech rows. With storage permission it also
     * removes the backup files, the temp vt file and any tag picture files. In every case it
     * finally deletes the tag rows. Tag pictures are looked up before deleteTags so their paths
     * are still available.
     */
    public void removeRedundantData() {
        long startTime = System.currentTimeMillis();
        queryNormalTable(getWritableDatabase())
            .stream().map(FileInfo::getFilePath)
            .filter(Objects::nonNull).filter(path -> !new File(path).exists())
            .forEach(path -> {
                FileInfoDao.getInstance().deleteRecord(path);
                SpeechDao.getInstance().deleteSpeechs(path);
                if (PermissionUtils.hasStoragePermission(AppUtils.getApp())) {
                    // delete the vt backup during delete the record from database
                    RecordBackupUtils.deleteBackupFiles(path);
                    //delete the temp vt file
                    RecorderUtils.deleteTempVtFile(path);
                    // delete tag image
                    List<String> tagUrls = TagDao.getInstance().queryTagPictures(path);
                    for (String tagUrl : tagUrls) {
                        File file = new File(tagUrl);
                        // Only regular files are deleted: a missing path or a directory is
                        // skipped, and a failed delete is only logged.
                        if (file.exists() && file.isFile()) {
                            final boolean isDeleted = file.delete();
                            HwLog.debug(TAG, "removeRedundantData: isDeleted = " + isDeleted);
                        }
                    }
                }
                TagDao.getInstance().deleteTags(path);
            });
        HwLog.info(TAG, "removeRedundantData: delta(ms) = " + (System.currentTimeMillis() - startTime));
    }


    /**
     * Does nothing while a directory move is in progress. Otherwise, if no update is running, it
     * clears the pending count, marks an update as running and starts a RecordListUpdateAsyncTask.
     * If one is already running it only increments mPendingRequestsCount. For example, three calls
     * during one run leave the count at 3 and lead to one rerun from onPostExecute.
     */
    public void startRecordUpdateThread() {
        boolean isDirMoving = RecorderUtils.isDirMoving();
        HwLog.info(TAG, "startRecordUpdateThread. isDirMoving = " + isDirMoving);
        if (isDirMoving) {
            return;
        }
        synchronized (mUpdateThreadLock) {
            if (mIsUpdatingFinished) {
                mPendingRequestsCount = 0;
                mIsUpdatingFinished = false;
                new RecordListUpdateAsyncTask().execute();
            } else {
                mPendingRequestsCount++;
            }
        }
    }

    /**
     * Holds the size of the full file list from the last background run, counted before the
     * 1500-entry cap, unless it was set directly through setNormalRecordNum.
     */
    public int getNormalRecordNum() {
        return mNormalRecordNumber;
    }

    public void setNormalRecordNum(int count) {
        mNormalRecordNumber = count;
    }

    /**
     * True from startRecordUpdateThread until onPostExecute or onCancelled marks the task
     * finished.
     */
    public boolean isUpdating() {
        synchronized(mUpdateThreadLock) {
            return !mIsUpdatingFinished;
        }
    }

    /**
     * Runs the reconcile in one transaction under mLock. An empty file list wipes the record, tag
     * and speech tables; otherwise updateRecordList deletes rows that have no listed file. Any
     * exception is logged and the transaction ends without being marked successful. Durations for
     * new files are flushed afterwards in a separate transaction, still under mLock and while
     * mIsInUpdate stays true, so queryRecordListDatabase keeps returning null until both steps
     * finish.
     */
    private void updateRecordListDatabase(SQLiteDatabase rdb, List<FileInfo> fileList) {
        synchronized(mLock) {
            HwLog.info(TAG, "Starting updateRecordListDatabase");
            final List<FileInfo> addedFileList = new ArrayList<>(50);
            try {
                mIsInUpdate.getAndSet(true);
                rdb.beginTransaction();// Get the lock and begin transaction
                if (fileList.size() == 0) {
                    clearDatabase(rdb);
                } else {
                    updateRecordList(rdb, fileList, addedFileList);
                }
                rdb.setTransactionSuccessful();
            }  catch (IllegalArgumentException e) {
                HwLog.error(TAG, "UpdateRecordListDatabase error");
            } catch (final IllegalStateException | SQLiteFullException e) {
                HwLog.error(TAG, "UpdateRecordListDatabase error");
            } catch (Exception e) {
                HwLog.error(TAG, "catch Exception for security purpose");
            } finally {
                // endTransaction in finally commits only if setTransactionSuccessful was reached;
                // otherwise the deletes are rolled back.
                rdb.endTransaction();
            }

            // addedFileList now holds the rows kept because their file is still listed, so only
            // the listed files that are not in it count as new.
            flushNewFilesDuration(fileList, addedFileList, rdb);

            mIsInUpdate.getAndSet(false);
            HwLog.info(TAG,
                "ending to update database");
        }
    }

    /**
     * Splits the table rows into those the calculator reports as stored at the alternate external
     * location and the rest, and keys the rest by path. Each alternate row is then moved to its
     * current path, as queryRecordListDatabase does, and a cloud sync broadcast is sent if any row
     * moved. Finally each keyed row is kept in addedFileList when fileList contains an equal
     * FileInfo and is deleted otherwise, so the match depends on FileInfo.equals.
     */
    private void updateRecordList(SQLiteDatabase rdb, List<FileInfo> fileList, List<FileInfo> addedFileList) {
        List<FileInfo> internalList = queryNormalTable(rdb);
        List<FileInfo> allExternalList = internalList.stream()
            .filter(f -> !TextUtils.isEmpty(f.getFilePath()))
            .filter(r -> RemainingTimeCalculator.isExternalStorageAtO(r.getFilePath()))
            .collect(Collectors.toList());
        // The alternate rows are taken out here so that only the move loop handles them; removeAll
        // also matches through FileInfo.equals.
        internalList.removeAll(allExternalList);
        Map<String, FileInfo> mapRecords = internalList.stream()
            .filter(f -> !TextUtils.isEmpty(f.getFilePath()))
            .collect(Collectors.toMap(FileInfo::getFilePath, Function.identity(), (key1, key2) -> key2));
        for (FileInfo fileInfo : allExternalList) {
            String currentPath =
                    RemainingTimeCalculator.externalStorageReplacePath(fileInfo.getFilePath());
            if (mapRecords.get(currentPath) != null) {
                deleteRecord(currentPath);
            }
            updatePathInNormalTable(fileInfo.getFilePath(), currentPath);
            fileInfo.setFilePath(currentPath);
            mapRecords.put(fileInfo.getFilePath(), fileInfo);
        }
        if (!allExternalList.isEmpty()) {
            AppUtils.sendHihonorcloudSyncBroadcast();
        }
        for (FileInfo fileInfo : mapRecords.values()) {
            if (fileList.contains(fileInfo)) {
                addedFileList.add(fileInfo);
            } else {
                deleteRecord(fileInfo.getFilePath());
            }
        }
    }

    /**
     * A null where clause removes every row of the record, tag and speech tables.
     */
    private void clearDatabase(SQLiteDatabase rdb) {
        rdb.delete(NORMAL_RECORD_TABLE, null, new String[0]);
        rdb.delete("tag", null, new String[0]);
        rdb.delete("speech", null, new String[0]);
    }

    /**
     * Treats every listed file that is not already in the table as new, reads its duration from
     * the file in a parallel stream, and keeps only files with a positive duration, so a file
     * whose duration reads as zero or less is never saved. For example, with listed files A, B and
     * C and A already stored, B and C are probed and only those reporting more than zero are
     * flushed. The peek step writes the duration into the FileInfo objects of fileList itself.
     */
    private void flushNewFilesDuration(List<FileInfo> fileList, List<FileInfo> addedFileList, SQLiteDatabase rdb) {
        HwLog.info(TAG, "compute the added file duration start " + fileList.size());
        List<FileInfo> readyToFlushList = fileList.parallelStream()
            .filter(a -> !addedFileList.contains(a))
            .peek(file -> file.setDuration(RecorderUtils.getFileDuration(file.getFilePath())))
            .filter(f -> f.getDuration() > 0).collect(Collectors.toList());
        HwLog.info(TAG, "compute the added file duration end.");
        flushFileList(rdb, readyToFlushList);
    }

    /**
     * Saves the new rows in a single transaction. Before each save it fills missing fields from
     * the backup entry with the same path, as read by
     * RecordBackupUtils.restoreFileInfoFromBackupFile. The sync broadcast is sent only after every
     * save succeeds; any exception is logged and endTransaction rolls the batch back.
     */
    private void flushFileList(SQLiteDatabase rdb, List<FileInfo> fileList) {
        if (fileList == null || fileList.size() == 0) {
            return;
        }
        Map<String, FileInfo> fileInfoMap = RecordBackupUtils.restoreFileInfoFromBackupFile();
        HwLog.info(TAG, "flushFileList: fileList size = " + fileList.size()
                + ", fileInfoMap size = " + fileInfoMap.size());
        rdb.beginTransaction();
        try {
            fileList.forEach(fileInfo -> {
                FileInfo backupInfo = fileInfoMap.get(fileInfo.getFilePath());
                checkFileInfo(fileInfo, backupInfo);
                FileInfoDao.getInstance().saveRecord(fileInfo);
            });
            rdb.setTransactionSuccessful();
            HwLog.info(TAG, "flushFileList:sendSyncBroadcast");
            AppUtils.sendHihonorcloudSyncBroadcast();
        } catch (SQLiteFullException exception) {
            HwLog.error(TAG, "flushFileList SQLiteFullException msg");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        } finally {
            rdb.endTransaction();
        }
    }

    /**
     * Copies a field from the backup only when the scanned row still holds its unset value and the
     * backup holds a set one. The unset values are -1 for record mode, session calibration and
     * speech flag, 0 for the upload flag, and empty for angle path and transfer voice. A null row
     * or a missing backup leaves the row untouched.
     */
    private void checkFileInfo(FileInfo fileInfoData, FileInfo srcInfo) {
        if (fileInfoData == null || srcInfo == null) {
            return;
        }
        long srcRecordMode = srcInfo.getRecordMode();
        String srcAnglePath = srcInfo.getAnglePath();
        long srcIsFileUploaded = srcInfo.getIsFileUploaded();
        String srcTransferVoice = srcInfo.getTransferVoice();
        long srcIsSupportSessionCalibration = srcInfo.getIsSupportSessionCalibration();
        long srcIsSupportSpeechToText = srcInfo.getSpeechFlag();
        if (fileInfoData.getRecordMode() == -1 && srcRecordMode != -1) {
            fileInfoData.setRecordMode(srcRecordMode);
        }
        if (TextUtils.isEmpty(fileInfoData.getAnglePath()) && !TextUtils.isEmpty(srcAnglePath)) {
            fileInfoData.setAnglePath(srcAnglePath);
        }
        if (fileInfoData.getIsFileUploaded() == 0 && srcIsFileUploaded != 0) {
            fileInfoData.setIsFileUploaded(srcIsFileUploaded);
        }
        if (TextUtils.isEmpty(fileInfoData.getTransferVoice()) && !TextUtils.isEmpty(srcTransferVoice)) {
            fileInfoData.setTransferVoice(srcTransferVoice);
        }
        if (fileInfoData.getIsSupportSessionCalibration() == -1 && srcIsSupportSessionCalibration != -1) {
            fileInfoData.setIsSupportSessionCalibration(srcIsSupportSessionCalibration);
        }
        // A backup speech flag of 1 or more is not copied but rechecked: the row gets 1 only if
        // the speech table already has text rows for this path, and 0 otherwise. A backup value
        // below 1 other than -1 is copied as it is. For example, a backup flag of 2 with no speech
        // text gives 0.
        if (fileInfoData.getSpeechFlag() == -1 && srcIsSupportSpeechToText != -1) {
            if (srcIsSupportSpeechToText >= 1) {
                if (querySpeechWithTextCount(fileInfoData.getFilePath()) > 0) {
                    fileInfoData.setSpeechFlag(1L);
                } else {
                    fileInfoData.setSpeechFlag(0L);
                }
            } else {
                fileInfoData.setSpeechFlag(srcIsSupportSpeechToText);
            }
        }
    }

    /**
     * Called from onPostExecute only when no requests are pending, so the file list cache is
     * refreshed after the database work of the last run.
     */
    private void rebuildFileList() {
        HwLog.info(TAG, "OnUpdateListFinished");
        FileListCache.getInstance().refreshNow(2);
    }

    /**
     * tag relative
     */
    public void saveTags(String path, long startTime, List<MultiTag> mutliTags) {
        TagDao.getInstance().saveTags(path, startTime, mutliTags);
    }

    public void insertTag(String path, MultiTag multiTag) {
        TagDao.getInstance().insertTag(path, multiTag);
    }

    public void insertTagFromBackupFile(String newFilePath) {
        TagDao.getInstance().insertTagFromBackupFile(newFilePath);
    }

    public void deleteTags(String path) {
        TagDao.getInstance().deleteTags(path);
    }

    public void deleteTag(long bookMarkTime, String path) {
        TagDao.getInstance().deleteTag(bookMarkTime, path);
    }

    public void updateTag(String path, MultiTag multiTag) {
        TagDao.getInstance().updateTag(path, multiTag);
    }

    public void updateTag(String oldPath, String newPath) {
        TagDao.getInstance().updateTag(oldPath, newPath);
    }

    @Nullable
    public RecorderTagCursor queryTags(String filePath) {
        return TagDao.getInstance().queryTags(filePath);
    }

    public List<MultiTag> getTagList(String path) {
        return TagDao.getInstance().getTagList(path);
    }

    public List<String> queryTextTags(String filePath) {
        return TagDao.getInstance().queryTextTags(filePath);
    }

    @NonNull
    public List<String> queryTagPictures(String path) {
        return TagDao.getInstance().queryTagPictures(path);
    }

    @Nullable
    public MultiTag querySpecificTag(long bookMarkTime, String path) {
        return TagDao.getInstance().querySpecificTag(bookMarkTime, path);
    }

    public void deleteDirections(String recId) {
        DirectionDao.getInstance().deleteDirections(recId);
    }

    public void deleteSpeechs(String recId) {
        SpeechDao.getInstance().deleteSpeechs(recId);
    }

    public void updateSpeechFilePath(String oldPath, String newPath) {
        SpeechDao.getInstance().updateSpeechFilePath(oldPath, newPath);
    }

    /**
     * Renames the path in the record, tag and speech tables in that order, as three separate DAO
     * calls with no shared transaction in this method.
     */
    public void updatePathInDataBase(String oldPath, String newPath) {
        updatePathInNormalTable(oldPath, newPath);
        updateTag(oldPath, newPath);
        updateSpeechFilePath(oldPath, newPath);
    }

    @Nullable
    public LrcRowCursor querySpeechsWithText(String recId) {
        return SpeechDao.getInstance().querySpeechsWithText(recId);
    }

    public int querySpeechWithTextCount(String recId) {
        return SpeechDao.getInstance().querySpeechWithTextCount(recId);
    }

    public void deleteSessionInfo(String filePath) {
        SubIdDao.getInstance().deleteSessionInfo(filePath);
    }

    public void updateSessionFilePath(String oldPath, String newPath) {
        SubIdDao.getInstance().updateSessionFilePath(oldPath, newPath);
    }

    public void deleteOrderInfo(String recId) {
        OrderInfoDao.getInstance().deleteOrderInfo(recId);
    }

    /**
     * Background reconcile started only by startRecordUpdateThread. doInBackground does the scan
     * and the database work off the main thread. onPostExecute or onCancelled then runs on the
     * main thread and clears the running flag under mUpdateThreadLock.
     */
    private class RecordListUpdateAsyncTask extends AsyncTask<Object, Object, Object> {
        /**
         * @see AsyncTask#doInBackground(Object[])
         * @param params params
         * @return return null
         */
        @Override
        protected Object doInBackground(Object... params) {
            HwLog.info(TAG, "run FILECHANGE " + Thread.currentThread().getName());
            synchronized(mUpdateThreadLock) {
                mIsUpdatingFinished = false;
            }
            // The full count is kept in mNormalRecordNumber, but only the first 1500 entries are
            // reconciled. A stored row whose file falls beyond that cap is therefore deleted by
            // updateRecordList, as if its file were not listed.
            List<FileInfo> fileList = FileOperator.getRecordFileList("Sounds", true);
            mNormalRecordNumber = fileList.size();
            List<FileInfo> maxList = fileList.stream().limit(1500L)
                .collect(Collectors.toList());
            HwLog.info(TAG, "maxList size = " + maxList.size());
            try {
                SQLiteDatabase rdb = getWritableDatabase();
                updateRecordListDatabase(rdb, maxList);
            } catch (IllegalArgumentException | IllegalStateException | SQLiteException e) {
                HwLog.error(TAG, "Exception in doInBackground: ");
            }
            return null;
        }

        /**
         * @see AsyncTask#onCancelled()
         */
        @Override
        protected void onCancelled() {
            HwLog.verbose(TAG, "Updating record list Cancelled");
            synchronized(mUpdateThreadLock) {
                mIsUpdatingFinished = true;
            }
            HwLog.info(TAG, "run end FILECHANGE onCancelled " + Thread.currentThread().getName());
        }

        /**
         * @see AsyncTask#onPostExecute(Object)
         * @param result result
         */
        @Override
        protected void onPostExecute(Object result) {
            HwLog.info(TAG, "Updating record list Finished");
            int pendingRequestsCount;
            synchronized(mUpdateThreadLock) {
                mIsUpdatingFinished = true;
                pendingRequestsCount = mPendingRequestsCount;
            }
            // Pending requests cause one more run through startRecordUpdateThread, which resets
            // the count. The cache refresh happens only after a run during which no new request
            // arrived.
            if (pendingRequestsCount > 0) {
                // PendingRequests Waiting
                HwLog.info(TAG, pendingRequestsCount + " pending requests waiting..");
                startRecordUpdateThread();
            } else {
                rebuildFileList();
            }
            HwLog.info(TAG, "run end FILECHANGE " + Thread.currentThread().getName());
        }
    }
}
