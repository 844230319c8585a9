/*
 * Keeps the app database's recording records in step with the audio files on storage, and imports
 * data from an older recorder.db SQLite file. startRecordUpdateThread queues a background scan of
 * the Sounds, call and trash directories. updateRecordListDatabase then rewrites stored paths
 * through fixFileStorageAtO, drops records whose files are gone along with their per-file
 * directories, and inserts the new files after checkFileInfo fills their fields from the backup
 * map. The static migrate methods read the old record, speech and tag tables row by row into
 * entity lists and pass them to the DAOs, closing the old database in a finally block. One
 * instance is shared through a lazy holder, and mUpdateTaskId lets a new scan cancel the one still
 * queued.
 */
package com.hihonor.soundrecorder.datasource.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import com.android.soundrecorder.backup.RecordBackupUtils;
import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.android.soundrecorder.file.FileOperator;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.RecorderUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;
import com.hihonor.soundrecorder.datasource.db.entity.EntitySpeech;
import com.hihonor.soundrecorder.datasource.db.entity.EntityTag;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.datasource.file.TagFilesUtils;
import com.hihonor.soundrecorder.thread.EventAsyncTask;
import com.hihonor.soundrecorder.thread.ThreadManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Function;
import java.util.stream.Collectors;

public class AppDatabaseHelper {
    private static final String TAG = "AppDatabaseHelper";
    /**
     * Id of the last scan handed to ThreadManager; -1 means no scan has been queued yet, so there
     * is nothing to cancel.
     */
    private int mUpdateTaskId = -1;

    /**
     * The holder class is initialised only on the first call, so the single instance is built
     * lazily and once, as the JVM guarantees for class initialisation.
     */
    public static AppDatabaseHelper getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Queues one background scan that rebuilds the record table from the files on disk, replacing
     * any scan queued earlier. Results reach the UI only through FileListCache in onPostExecute.
     */
    public void startRecordUpdateThread() {
        boolean isDirMoving = RecorderUtils.isDirMoving();
        HwLog.info(TAG, "startRecordUpdateThread. isDirMoving = " + isDirMoving);
        // While the recording directory is being moved, the file lists would be partial and the
        // sync would delete valid records, so no scan is started.
        if (isDirMoving) {
            return;
        }

        // Cancelling the earlier task first means two scans do not run their delete and insert
        // passes against the same table at once.
        if (mUpdateTaskId >= 0) {
            ThreadManager.getInstance().cancelTask(mUpdateTaskId);
        }

        // The task takes no input, so it is built with an empty parameter array; the returned id
        // is kept so the next call can cancel it.
        mUpdateTaskId = ThreadManager.getInstance().enqueue(new EventAsyncTask<String, Void, Boolean>(new String[0]) {
            @Override
            protected Boolean doInBackground(String[] strings) {
                // Stays false if the merge throws, and the scan still goes on with the database
                // sync.
                boolean isUpdate = false;
                try {
                    // Only this merge result decides whether the cached file list is refreshed
                    // after the task.
                    isUpdate = FileOperator.mergeOldData();
                } catch (Exception e) {
                    HwLog.error(TAG, "Exception in doInBackground: " + e.getMessage());
                }
                HwLog.info(TAG, "run FILE CHANGE " + Thread.currentThread().getName());

                //get recorder list
                List<FileInfo> recordList = FileOperator.getRecordFileList("Sounds", true);
                HwLog.warn(TAG, "recordList size = " + recordList.size());
                // All entries of the Sounds list are kept, and call and trash entries are appended
                // in full, so no existing Sounds file counts as missing in updateRecordListDatabase.
                List<FileInfo> maxList = new ArrayList<>(recordList);

                //get call record list
                List<FileInfo> callRecordList = FileOperator.getRecordFileList(Config.CALL_RECORD_DIR, true);
                HwLog.warn(TAG, "callRecordList size = " + callRecordList.size());
                // Call recordings and trashed recordings join the same list, so
                // updateRecordListDatabase treats files in any of the three directories as
                // present.
                maxList.addAll(callRecordList);

                //get trash record list
                List<FileInfo> trashRecordList = FileOperator.getRecordFileList(Config.TRASH_RECORD_DIR, true);
                HwLog.warn(TAG, "trashRecordList size = " + trashRecordList.size());
                maxList.addAll(trashRecordList);

                HwLog.warn(TAG, "maxList size = " + maxList.size());
                // Only these three exception types are caught here, so any other runtime exception
                // escaping the sync ends the task.
                try {
                    updateRecordListDatabase(maxList);
                } catch (IllegalArgumentException | IllegalStateException | SQLiteException e) {
                    HwLog.error(TAG, "Exception in doInBackground: ");
                }
                // Reports the merge result alone; whether the database sync added or removed rows
                // does not change it.
                return isUpdate;
            }

            @Override
            protected void onPostExecute(Boolean isUpdate) {
                // Runs after doInBackground, and refreshes the cached list only when the merge
                // reported a change.
                if (isUpdate) {
                    FileListCache.getInstance().refreshNow(2);
                }
                HwLog.info(TAG, "run end FILE CHANGE " + isUpdate);
            }

            @Override
            protected void onCancelled() {
                HwLog.info(TAG, "run end FILE CHANGE onCancelled " + Thread.currentThread().getName());
            }
        });
    }

    /**
     * Makes the record table match fileList by comparing it with every stored record. Example:
     * stored A and B, scanned B and C gives A deleted with its directory, and C inserted only if
     * its measured duration is above 0. Any exception after the empty check is logged, and the
     * table may be left half updated.
     */
    @WorkerThread
    private void updateRecordListDatabase(@NonNull List<FileInfo> fileList) {
        //If the last file is deleted, delete all records directly
        if (CollectionUtils.isEmpty(fileList)) {
            // An empty scan means no recording file exists, so every stored record is removed
            // without the comparison.
            AppDataBase.getInstance().recordDao().deleteAllRecords();
            return;
        }

        //delete the record which file has been deleted
        try {
            // Paths must be rewritten before the stored list is read, so the comparison below uses
            // the rewritten paths and those records are not treated as deleted files.
            fixFileStorageAtO();
            List<FileInfo> allFileList = RecordRepository.getInstance().getAllFileInfoList();
            // Null entries are skipped; membership uses FileInfo's own equality, so a stored
            // record counts as present only when it equals a scanned entry.
            List<String> deletePathList = allFileList.stream()
                    .filter(fileInfo -> Objects.nonNull(fileInfo) && !fileList.contains(fileInfo))
                    .map(FileInfo::getFilePath).collect(Collectors.toList());
            if (!deletePathList.isEmpty()) {
                // Called only with a non-empty list, so no delete is issued when nothing went
                // missing.
                RecordRepository.getInstance().deleteRecords(deletePathList);
            }

            // Runs for the same paths removed above, deleting the per-file directory each one had.
            clearHiVoiceFiles(deletePathList);

            //add new file
            List<FileInfo> addFileInfoList = fileList.parallelStream()
                    .filter(fileInfo -> !allFileList.contains(fileInfo))
                    .peek(fileInfo -> fileInfo.setDuration(RecorderUtils.getFileDuration(fileInfo.getFilePath())))
                    .filter(fileInfo -> fileInfo.getDuration() > 0)
                    .collect(Collectors.toList());
            // Files whose duration comes back as 0 or less were filtered out above and never reach
            // the insert.
            flushNewFileList(addFileInfoList);
        } catch (Exception e) {
            HwLog.error(TAG, "updateRecordListDatabase error: " + e.getMessage());
        }
    }

    /**
     * Inserts the new files in one save, after filling blank fields from the backup map, then asks
     * for a cloud sync. An empty or null list does nothing, so the backup file is not read.
     */
    private void flushNewFileList(final List<FileInfo> fileList) {
        if (CollectionUtils.isEmpty(fileList)) {
            return;
        }
        // The map is keyed by file path, so each new file finds its backup entry with a single
        // lookup below.
        Map<String, FileInfo> fileInfoMap = RecordBackupUtils.restoreFileInfoFromBackupFile();
        HwLog.info(TAG, "flushFileList: fileList size = " + fileList.size() + ", fileInfoMap size = " + fileInfoMap.size());
        try {
            // Files with no backup entry get null here, which checkFileInfo ignores, leaving them
            // as scanned.
            fileList.forEach(fileInfo -> checkFileInfo(fileInfo, fileInfoMap.get(fileInfo.getFilePath())));
            RecordRepository.getInstance().saveRecordList(fileList);
            HwLog.info(TAG, "flushFileList:sendSyncBroadcast");
            // Sent only after saveRecordList returns; a full disk or any other exception skips the
            // broadcast.
            AppUtils.sendHihonorcloudSyncBroadcast();
        } catch (SQLiteFullException e) {
            HwLog.error(TAG, "flushFileList SQLiteFullException msg");
        } catch (Exception e) {
            HwLog.error(TAG, "catch Exception for security purpose");
        }
    }

    /**
     * Copies a field from the backup entry into newFile only when newFile still holds its default
     * and the backup does not. Example: newFile recordMode -1 and backup 2 gives 2, while newFile
     * 1 and backup 2 keeps 1.
     */
    private void checkFileInfo(FileInfo newFile, FileInfo fileInfo) {
        if (newFile == null || fileInfo == null) {
            return;
        }

        long recordMode = fileInfo.getRecordMode();
        String anglePath = fileInfo.getAnglePath();
        long isFileUploaded = fileInfo.getIsFileUploaded();
        String transferVoice = fileInfo.getTransferVoice();
        long isSupportSessionCalibration = fileInfo.getIsSupportSessionCalibration();
        long speechFlag = fileInfo.getSpeechFlag();
        if (newFile.getRecordMode() == -1 && recordMode != -1) {
            newFile.setRecordMode(recordMode);
        }

        if (TextUtils.isEmpty(newFile.getAnglePath()) && !TextUtils.isEmpty(anglePath)) {
            newFile.setAnglePath(anglePath);
        }
        // For the upload flag the default checked is 0, not -1 as for the other numeric fields.
        if (newFile.getIsFileUploaded() == 0 && isFileUploaded != 0) {
            newFile.setIsFileUploaded(isFileUploaded);
        }
        if (TextUtils.isEmpty(newFile.getTransferVoice()) && !TextUtils.isEmpty(transferVoice)) {
            newFile.setTransferVoice(transferVoice);
        }
        if (newFile.getIsSupportSessionCalibration() == -1 && isSupportSessionCalibration != -1) {
            newFile.setIsSupportSessionCalibration(isSupportSessionCalibration);
        }

        //-1 is default value, there is no have speech data
        if (newFile.getSpeechFlag() == -1 && speechFlag != -1) {
            // A backup flag of 1 or more is checked against the speech table, not trusted.
            // Example: backup flag 2 with 0 speech rows that have text for this path sets 0, and 3
            // such rows set 1. A backup flag of 0 is copied as it is.
            if (speechFlag >= 1L) {
                int queryCount = AppDataBase.getInstance().speechDao().querySpeechWithTextCount(newFile.getFilePath());
                if (queryCount > 0) {
                    newFile.setSpeechFlag(1L);
                } else {
                    newFile.setSpeechFlag(0L);
                }
            } else {
                newFile.setSpeechFlag(speechFlag);
            }
        }
    }

    /**
     * For each removed record path, deletes the directory FileUtils derives from that path. A null
     * or empty list returns at once.
     */
    private void clearHiVoiceFiles(final List<String> deletePathList) {
        if (CollectionUtils.isEmpty(deletePathList)) {
            return;
        }
        for (String filePath : deletePathList) {
            String filePathHiVoiceDir = FileUtils.getFilePathHiVoiceDir(filePath);
            FileUtils.deleteFileOrDirectory(new File(filePathHiVoiceDir));
        }
    }

    /**
     * Moves stored records whose path passes isExternalStorageAtO to the path
     * externalStorageReplacePath gives. If a record already sits at the new path, that record is
     * deleted first, so the moved record takes its place. Paths the replacement leaves unchanged
     * are skipped.
     */
    private void fixFileStorageAtO() {
        List<FileInfo> allFileList = RecordRepository.getInstance().getAllFileInfoList();
        List<FileInfo> oldStoragefileList = allFileList.stream()
                .filter(fileInfo -> !TextUtils.isEmpty(fileInfo.getFilePath()))
                .filter(fileInfo -> RemainingTimeCalculator.isExternalStorageAtO(fileInfo.getFilePath()))
                .collect(Collectors.toList());
        if (CollectionUtils.isEmpty(oldStoragefileList)) {
            return;
        }
        // The records to move are taken out of the lookup map, so a match at the new path is
        // always a different record.
        allFileList.removeAll(oldStoragefileList);
        // Records with empty paths are left out, and if two records share a path the later one is
        // kept.
        Map<String, FileInfo> allFileMap = allFileList.stream()
                .filter(fileInfo -> !TextUtils.isEmpty(fileInfo.getFilePath()))
                .collect(Collectors.toMap(FileInfo::getFilePath, Function.identity(), (oldData, newData) -> newData));
        for (FileInfo fileInfo : oldStoragefileList) {
            String newPath = RemainingTimeCalculator.externalStorageReplacePath(fileInfo.getFilePath());
            if (TextUtils.equals(newPath, fileInfo.getFilePath())) {
                continue;
            }
            FileInfo newPathFile = allFileMap.get(newPath);
            // The record already at the target path is removed before the update, so the table
            // ends up with one row for that path.
            if (newPathFile != null) {
                RecordRepository.getInstance().deleteRecord(newPath);
            }
            // Rewrites the path of the existing row instead of deleting it and inserting again, so
            // its other columns are kept.
            AppDataBase.getInstance().recordDao().updatePathInNormalTable(fileInfo.getFilePath(), newPath);
        }
    }

    /**
     * Copies the record, speech and tag tables of the old database into the current one in that
     * order. Any exception stops the copy where it is and is only logged; rows already inserted
     * stay.
     */
    public static void migrateOldDBData() {
        SQLiteDatabase oldDBInstance = null;
        try {
            String oldDbPath = AppUtils.getApp().getDatabasePath("recorder.db").getPath();
            // The file is checked first because openOrCreateDatabase would otherwise create an
            // empty database at that path.
            if (!Files.exists(Paths.get(oldDbPath))) {
                HwLog.info(TAG, "migrateOldDBData oldDbPath is not exist");
                return;
            }
            oldDBInstance = SQLiteDatabase.openOrCreateDatabase(oldDbPath, null);
            migrateRecordData(oldDBInstance);
            migrateSpeechData(oldDBInstance);
            migrateTagsData(oldDBInstance);
        } catch (Exception e) {
            HwLog.error(TAG, "migrateOldDBData error: " + e.getMessage());
        } finally {
            // The old database is closed on every path out of the try, including after an
            // exception.
            if (oldDBInstance != null) {
                oldDBInstance.close();
            }
        }
    }

    /**
     * Imports only the old tag table, removes tags with an empty type, then writes the tags of
     * every stored record out to its file.
     */
    public static void migrateOldDBTagData() {
        SQLiteDatabase oldDBInstance = null;
        try {
            String oldDbPath = AppUtils.getApp().getDatabasePath("recorder.db").getPath();
            if (!Files.exists(Paths.get(oldDbPath))) {
                HwLog.info(TAG, "migrateOldDBTagData oldDbPath is not exist");
                return;
            }
            oldDBInstance = SQLiteDatabase.openOrCreateDatabase(oldDbPath, null);
            migrateTagsData(oldDBInstance);
            //Delete tags whose type is empty
            AppDataBase.getInstance().tagDao().deleteTagsWhereTypeEmpty();

            // Reads the records after the tag import, so each file is written with the tags just
            // imported.
            List<FileInfo> allFileInfoList = RecordRepository.getInstance().getAllFileInfoList();
            for (FileInfo file : allFileInfoList) {
                TagFilesUtils.writeTagToFileFromDB(file);
            }
        } catch (Exception e) {
            HwLog.error(TAG, "migrateOldDBTagData error: " + e.getMessage());
        } finally {
            if (oldDBInstance != null) {
                oldDBInstance.close();
            }
        }
    }

    /**
     * Builds one EntityRecord per row of the old record table and inserts them all in one DAO
     * call. A column missing from the old table gives -1 from getColumnIndex and falls back to ""
     * or 0.
     */
    private static void migrateRecordData(SQLiteDatabase oldDBInstance) {
        String sql = "SELECT * FROM normal_record_table";
        Cursor cursor = oldDBInstance.rawQuery(sql, null);
        // An empty table inserts nothing, but the cursor is still closed below.
        if (cursor != null && cursor.getCount() > 0) {
            HwLog.info(TAG, "migrateRecordData recorder count:  " + cursor.getCount());
            List<EntityRecord> entityRecords = new ArrayList<>();
            int indexTitle = cursor.getColumnIndex("title");
            int indexPath = cursor.getColumnIndex("_data");
            int indexCreateTime = cursor.getColumnIndex("date_added");
            int indexFileSize = cursor.getColumnIndex("file_size");
            int indexDuration = cursor.getColumnIndex("duration");
            int indexRecordMode = cursor.getColumnIndex("record_mode");
            // The speech flag is read from the old speech_text column.
            int indexSpeechFlag = cursor.getColumnIndex("speech_text");
            int indexAnglePath = cursor.getColumnIndex("angle_path");
            int indexIsFileUploaded = cursor.getColumnIndex("is_file_uploaded");
            int indexTransferVoice = cursor.getColumnIndex("transfer_voice");
            int indexIsSupportSessionCalibration = cursor.getColumnIndex("is_support_session_calibration");
            int indexDataFrom = cursor.getColumnIndex("data_from");
            int indexDeletedTime = cursor.getColumnIndex("deleted_time");
            String title;
            String path;
            long createTime;
            long fileSize;
            long duration;
            long recordMode;
            long speechFlag;
            String anglePath;
            long isFileUploaded;
            String transferVoice;
            long isSupportSessionCalibration;
            String dataFrom;
            long deletedTime;
            while (cursor.moveToNext()) {
                title = indexTitle == -1 ? "" : cursor.getString(indexTitle);
                path = indexPath == -1 ? "" : cursor.getString(indexPath);
                createTime = indexCreateTime == -1 ? 0 : cursor.getLong(indexCreateTime);
                fileSize = indexFileSize == -1 ? 0 : cursor.getLong(indexFileSize);
                duration = indexDuration == -1 ? 0 : cursor.getLong(indexDuration);
                // A missing record_mode column gives 0 here, not the -1 that checkFileInfo treats
                // as unset.
                recordMode = indexRecordMode == -1 ? 0 : cursor.getLong(indexRecordMode);
                speechFlag = indexSpeechFlag == -1 ? 0 : cursor.getLong(indexSpeechFlag);
                anglePath = indexAnglePath == -1 ? "" : cursor.getString(indexAnglePath);
                isFileUploaded = indexIsFileUploaded == -1 ? 0 : cursor.getLong(indexIsFileUploaded);
                transferVoice = indexTransferVoice == -1 ? "" : cursor.getString(indexTransferVoice);
                isSupportSessionCalibration = indexIsSupportSessionCalibration == -1 ? 0 : cursor.getLong(indexIsSupportSessionCalibration);
                dataFrom = indexDataFrom == -1 ? "" : cursor.getString(indexDataFrom);
                deletedTime = indexDeletedTime == -1 ? 0 : cursor.getLong(indexDeletedTime);

                EntityRecord entityRecord = new EntityRecord();
                entityRecord.title = title;
                entityRecord.path = path;
                entityRecord.createTime = createTime;
                entityRecord.fileSize = fileSize;
                entityRecord.duration = duration;
                entityRecord.recordMode = recordMode;
                entityRecord.speechFlag = speechFlag;
                entityRecord.anglePath = anglePath;
                entityRecord.isFileUploaded = isFileUploaded;
                entityRecord.transferVoice = transferVoice;
                entityRecord.isSupportSessionCalibration = isSupportSessionCalibration;
                entityRecord.dataFrom = dataFrom;
                entityRecord.deletedTime = deletedTime;
                entityRecords.add(entityRecord);
            }
            HwLog.info(TAG, "migrateRecordData recorder count:  " + CollectionUtils.getSize(entityRecords));
            // All rows are held in memory and inserted in a single call after the cursor has been
            // read to the end.
            AppDataBase.getInstance().recordDao().insertOrReplaceAll(entityRecords);
        }
        // Closed only after the normal path; an exception in the loop or the insert leaves it to
        // the caller's catch.
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Turns each row of the old speech table into an EntitySpeech, with "" or 0 for missing
     * columns, and inserts the list in one DAO call.
     */
    private static void migrateSpeechData(SQLiteDatabase oldDBInstance) {
        String sql = "SELECT * FROM speech";
        Cursor cursor = oldDBInstance.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            HwLog.info(TAG, "migrateSpeechData speech count:  " + cursor.getCount());
            List<EntitySpeech> entitySpeeches = new ArrayList<>();
            int indexFilePath = cursor.getColumnIndex("file_path");
            int indexStartTime = cursor.getColumnIndex("start_time");
            int indexEndTime = cursor.getColumnIndex("end_time");
            int indexSpeechText = cursor.getColumnIndex("speech_text");
            int indexAngle = cursor.getColumnIndex("angle");
            int indexRole = cursor.getColumnIndex("role");
            int indexTextIndex = cursor.getColumnIndex("text_index");
            int indexHmac = cursor.getColumnIndex("hmac");
            int indexIv = cursor.getColumnIndex("iv");
            int indexRolePriority = cursor.getColumnIndex("role_priority");

            String filePath;
            long startTime;
            long endTime;
            String speechText;
            short angle;
            String role;
            long textIndex;
            String hmac;
            String iv;
            int rolePriority;
            while (cursor.moveToNext()) {
                filePath = indexFilePath == -1 ? "" : cursor.getString(indexFilePath);
                startTime = indexStartTime == -1 ? 0 : cursor.getLong(indexStartTime);
                endTime = indexEndTime == -1 ? 0 : cursor.getLong(indexEndTime);
                speechText = indexSpeechText == -1 ? "" : cursor.getString(indexSpeechText);
                // The angle column is read as a short to match the entity's field type.
                angle = indexAngle == -1 ? 0 : cursor.getShort(indexAngle);
                role = indexRole == -1 ? "" : cursor.getString(indexRole);
                textIndex = indexTextIndex == -1 ? 0 : cursor.getLong(indexTextIndex);
                hmac = indexHmac == -1 ? "" : cursor.getString(indexHmac);
                iv = indexIv == -1 ? "" : cursor.getString(indexIv);
                rolePriority = indexRolePriority == -1 ? 0 : cursor.getInt(indexRolePriority);

                EntitySpeech entitySpeech = new EntitySpeech();
                entitySpeech.filePath = filePath;
                entitySpeech.startTime = startTime;
                entitySpeech.endTime = endTime;
                entitySpeech.speechText = speechText;
                entitySpeech.angle = angle;
                entitySpeech.role = role;
                entitySpeech.textIndex = textIndex;
                entitySpeech.hmac = hmac;
                entitySpeech.iv = iv;
                entitySpeech.rolePriority = rolePriority;

                entitySpeeches.add(entitySpeech);

            }
            HwLog.info(TAG, "migrateSpeechData speech count:  " + CollectionUtils.getSize(entitySpeeches));
            // Speech rows are inserted after the records, following the order set in
            // migrateOldDBData.
            AppDataBase.getInstance().speechDao().insertOrReplaceAll(entitySpeeches);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Turns each row of the old tag table into an EntityTag, with "" or 0 for missing columns, and
     * inserts the list in one DAO call; both migrate methods use it.
     */
    private static void migrateTagsData(SQLiteDatabase oldDBInstance) {
        String sql = "SELECT * FROM tag";
        Cursor cursor = oldDBInstance.rawQuery(sql, null);
        if (cursor != null && cursor.getCount() > 0) {
            HwLog.info(TAG, "migrateTagsData tag count:  " + cursor.getCount());
            List<EntityTag> entityTags = new ArrayList<>();
            int indexType = cursor.getColumnIndex("type");
            int indexTimeInSession = cursor.getColumnIndex("time_in_session");
            int indexContent = cursor.getColumnIndex("content");
            int indexPicPath = cursor.getColumnIndex("picpath");
            // The column name is looked up exactly as spelled; if the old table lacks it,
            // copyPicPath becomes "".
            int indexCopyPicPath = cursor.getColumnIndex("copypicpach");
            int indexSessionId = cursor.getColumnIndex("session_id");
            int indexBackUpNum = cursor.getColumnIndex("back_up_num");
            int indexBackUpText = cursor.getColumnIndex("back_up_text");
            int indexData = cursor.getColumnIndex("_data");
            int indexQuickTagTextIndex = cursor.getColumnIndex("quick_tag_text_index");

            String type;
            long timeInSession;
            String content;
            String picPath;
            String copyPicPath;
            long sessionId;
            long backUpNum;
            String backUpText;
            String data;
            long quickTagTextIndex;

            while (cursor.moveToNext()) {
                type = indexType == -1 ? "" : cursor.getString(indexType);
                timeInSession = indexTimeInSession == -1 ? 0 : cursor.getLong(indexTimeInSession);
                content = indexContent == -1 ? "" : cursor.getString(indexContent);
                picPath = indexPicPath == -1 ? "" : cursor.getString(indexPicPath);
                copyPicPath = indexCopyPicPath == -1 ? "" : cursor.getString(indexCopyPicPath);
                sessionId = indexSessionId == -1 ? 0 : cursor.getLong(indexSessionId);
                backUpNum = indexBackUpNum == -1 ? 0 : cursor.getLong(indexBackUpNum);
                backUpText = indexBackUpText == -1 ? "" : cursor.getString(indexBackUpText);
                data = indexData == -1 ? "" : cursor.getString(indexData);
                quickTagTextIndex = indexQuickTagTextIndex == -1 ? 0 : cursor.getLong(indexQuickTagTextIndex);

                EntityTag entityTag = new EntityTag();
                entityTag.type = type;
                entityTag.timeInSession = timeInSession;
                entityTag.content = content;
                entityTag.picPath = picPath;
                entityTag.copyPicPath = copyPicPath;
                entityTag.sessionId = sessionId;
                entityTag.backUpNum = backUpNum;
                entityTag.backUpText = backUpText;
                entityTag.data = data;
                entityTag.quickTagTextIndex = quickTagTextIndex;
                entityTags.add(entityTag);
            }
            HwLog.info(TAG, "migrateTagsData tag count:  " + CollectionUtils.getSize(entityTags));
            // Tags whose type column was missing are stored with an empty type;
            // migrateOldDBTagData deletes such tags afterwards.
            AppDataBase.getInstance().tagDao().insertOrReplaceAll(entityTags);
        }
        if (cursor != null) {
            cursor.close();
        }
    }

    /**
     * Holds the single instance; the class is loaded, and the instance built, only when
     * getInstance first reads it.
     */
    private static class SingletonHolder {
        private static final AppDatabaseHelper INSTANCE = new AppDatabaseHelper();
    }
}
