/*
 * Singleton repository that turns FileInfo objects into EntityRecord rows and back through the
 * record DAO of AppDataBase. Writes and deletes first send the same files to SearchProviderSender
 * and then change the database; any exception is caught and the method returns -1 or null. Lookups
 * for paths on external storage also query the alternate path form from RemainingTimeCalculator,
 * and queryRecordListDatabase moves rows stored under that alternate form onto the current path.
 * The static mappers FileInfoToEntityRecord, EntityRecordToFileInfo and ValuesToEntityRecord do
 * every field copy in this class, so a new column must be added to each.
 */
package com.hihonor.soundrecorder.datasource.db.repository;

import android.content.ContentValues;
import android.text.TextUtils;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.entity.EntityRecord;
import com.hihonor.soundrecorder.model.local.SearchProviderSender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

public class RecordRepository {
    private static final String TAG = "RecordRepository";

    private static RecordRepository sInstance;

    /**
     * Created on the first call and reused afterwards; the instance holds no state of its own.
     */
    public static RecordRepository getInstance() {
        if (sInstance == null) {
            sInstance = new RecordRepository();
        }
        return sInstance;
    }

    /**
     * Returns the DAO's insert result, or -1 when fileInfo is null or any step throws. A file size
     * that Long.parseLong rejects, such as "12.5", ends here as -1.
     */
    public long saveRecord(FileInfo fileInfo) {
        if (fileInfo == null) {
            return -1;
        }
        try {
            HwLog.info(TAG, "saveRecord filename: " + fileInfo.getFileName()
                    + ", speechFlag" + fileInfo.getSpeechFlag());
            EntityRecord entityRecord = FileInfoToEntityRecord(fileInfo);
            // The search index is updated before the insert, so an insert that throws still leaves
            // this update sent.
            SearchProviderSender.INSTANCE.update(Collections.singletonList(fileInfo));
            return AppDataBase.getInstance().recordDao().insertOrReplaceRecord(entityRecord);
        } catch (Exception e) {
            HwLog.error(TAG, "saveRecord error: " + e.getMessage());
            return -1;
        }
    }

    /**
     * Returns null for a null or empty list and on any exception. Null items are dropped from the
     * database list, but the full list, nulls included, goes to SearchProviderSender.
     */
    public long[] saveRecordList(List<FileInfo> fileInfos) {
        if (CollectionUtils.isEmpty(fileInfos)) {
            return null;
        }
        try {
            HwLog.info(TAG, "saveRecordList files ");
            List<EntityRecord> entityRecordList = FileInfoToEntityRecordList(fileInfos);
            SearchProviderSender.INSTANCE.update(fileInfos);
            return AppDataBase.getInstance().recordDao().insertOrReplaceAll(entityRecordList);
        } catch (Exception e) {
            HwLog.error(TAG, "saveRecordList error: " + e.getMessage());
            return null;
        }
    }

    /**
     * Removes the paths from the search index and then from the record table. Any exception is
     * only logged, so callers get no signal of failure.
     */
    public void deleteRecords(List<String> filePaths) {
        try {
            SearchProviderSender.INSTANCE.delete(filePaths);
            AppDataBase.getInstance().recordDao().deleteRecordsByPath(filePaths);
        } catch (Exception e) {
            HwLog.error(TAG, "deleteRecords error: " + e.getMessage());
        }
    }

    public void deleteRecord(String filePath) {
        try {
            SearchProviderSender.INSTANCE.delete(Collections.singletonList(filePath));
            AppDataBase.getInstance().recordDao().deleteRecordByPath(filePath);
        } catch (Exception e) {
            HwLog.error(TAG, "deleteRecord error: " + e.getMessage());
        }
    }

    /**
     * Returns null for an empty path or when the DAO yields no entity.
     */
    public FileInfo getRecIdFileInfo(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        EntityRecord entityRecord = AppDataBase.getInstance().recordDao().queryFileInfo(path);
        return EntityRecordToFileInfo(entityRecord);
    }

    public FileInfo getRecordsByEnhanceFile(String enhanceFile) {
        if (TextUtils.isEmpty(enhanceFile)) {
            return null;
        }

        // External-storage paths are looked up under both their alternate form and the given form,
        // so a row saved under either is found.
        if (RemainingTimeCalculator.isExternalStorageAtP(enhanceFile)) {
            String enhanceFileAtO = RemainingTimeCalculator.externalStorageReplacePathAtO(
                    enhanceFile);
            EntityRecord entityRecord = AppDataBase.getInstance().recordDao().getRecordsByEnhanceFile(
                    enhanceFileAtO, enhanceFile);
            return EntityRecordToFileInfo(entityRecord);
        } else {
            EntityRecord entityRecord = AppDataBase.getInstance().recordDao().getRecordsByEnhanceFile(
                    enhanceFile);
            return EntityRecordToFileInfo(entityRecord);
        }
    }

    /**
     * Merges the records under path with the records under pathInAndroidO. The second set is keyed
     * by file path, dropping empty paths and keeping the later entry on a duplicate key. Rows
     * stored under the alternate storage form of pathInAndroidO are then renamed to their current
     * path, replacing any map entry with that path. All map values are appended to the first set
     * in no set order.
     */
    public List<FileInfo> queryRecordListDatabase(String path, String pathInAndroidO) {
        // Copied into an ArrayList because getAllFileInfoList can return the immutable
        // Collections.emptyList, which would throw on addAll once the map holds values.
        List<FileInfo> allFileInfoPathList = new ArrayList<>(
                RecordRepository.getInstance().getAllFileInfoList(path));
        if (pathInAndroidO != null) {
            Map<String, FileInfo> mapExternal = RecordRepository.getInstance().getAllFileInfoList(
                    pathInAndroidO).stream().filter(it -> !TextUtils.isEmpty(it.getFilePath())).collect(
                    Collectors.toMap(FileInfo::getFilePath, Function.identity(),
                        (oldData, newData) -> newData));

            String storagePathInAndroidO = RemainingTimeCalculator
                    .externalStorageReplacePathAtO(pathInAndroidO);
            // When the alternate form equals pathInAndroidO, the extra query would only repeat the
            // one above, so the rename step is skipped.
            if (!pathInAndroidO.equals(storagePathInAndroidO)) {
                List<FileInfo> pathListTmp = RecordRepository.getInstance()
                        .getAllFileInfoList(storagePathInAndroidO);
                for (FileInfo fileInfoTmp : pathListTmp) {
                    String absolutePath = RemainingTimeCalculator
                            .externalStorageReplacePath(fileInfoTmp.getFilePath());
                    FileInfo tempFileInfo = mapExternal.get(absolutePath);
                    // An existing record at the target path is deleted before the rename, so after
                    // the update the only row at absolutePath is the moved one.
                    if (tempFileInfo != null) {
                        RecordRepository.getInstance().deleteRecord(absolutePath);
                    }

                    // Move the stored path to the new external storage location
                    AppDataBase.getInstance().recordDao().updatePathInNormalTable(fileInfoTmp.getFilePath(), absolutePath);

                    // The key must be the new path so the put overwrites the entry found above
                    // instead of adding a second one.
                    fileInfoTmp.setFilePath(absolutePath);
                    mapExternal.put(fileInfoTmp.getFilePath(), fileInfoTmp);
                }
            }
            allFileInfoPathList.addAll(mapExternal.values());
        }
        return allFileInfoPathList;
    }

    /**
     * An empty path returns an immutable empty list without querying.
     */
    public List<FileInfo> getAllFileInfoList(String path) {
        if (TextUtils.isEmpty(path)) {
            return Collections.emptyList();
        }
        List<EntityRecord> entityRecords = AppDataBase.getInstance().recordDao().getAllFileInfoList(path);
        return EntityRecordListToFileInfo(entityRecords);
    }

    public List<FileInfo> getAllFileInfoList() {
        List<EntityRecord> entityRecords = AppDataBase.getInstance().recordDao().getAllRecord();
        return EntityRecordListToFileInfo(entityRecords);
    }

    /**
     * Null items are skipped, so the result can be shorter than the input; a null or empty input
     * gives a new empty list.
     */
    private List<EntityRecord> FileInfoToEntityRecordList(List<FileInfo> dataList) {
        List<EntityRecord> records = new ArrayList<>();
        if (CollectionUtils.isEmpty(dataList)) {
            return records;
        }
        for (FileInfo info : dataList) {
            if (info == null) {
                continue;
            }
            records.add(FileInfoToEntityRecord(info));
        }
        return records;
    }

    private List<FileInfo> EntityRecordListToFileInfo(List<EntityRecord> dataList) {
        List<FileInfo> list = new ArrayList<>();
        if (CollectionUtils.isEmpty(dataList)) {
            return list;
        }
        for (EntityRecord record : dataList) {
            if (record == null) {
                continue;
            }
            list.add(EntityRecordToFileInfo(record));
        }
        return list;
    }

    /**
     * The row id is not copied, so a FileInfo carries no _id. fileSize becomes a decimal string,
     * e.g. 2048 becomes "2048", which FileInfoToEntityRecord parses back.
     */
    public static FileInfo EntityRecordToFileInfo(EntityRecord entityRecord) {
        if (entityRecord == null) {
            return null;
        }
        FileInfo info = new FileInfo();
        info.setFileName(entityRecord.title);
        info.setFilePath(entityRecord.path);
        info.setFileSize(entityRecord.fileSize + "");
        info.setCreateTime(entityRecord.createTime);
        info.setDuration(entityRecord.duration);
        info.setRecordMode(entityRecord.recordMode);
        // 录音转写相关
        info.setSpeechFlag(entityRecord.speechFlag);
        info.setAnglePath(entityRecord.anglePath);
        info.setIsFileUploaded(entityRecord.isFileUploaded);
        info.setTransferVoice(entityRecord.transferVoice);
        info.setIsSupportSessionCalibration(entityRecord.isSupportSessionCalibration);
        info.setDataFrom(entityRecord.dataFrom);
        info.setDeletedTime(entityRecord.deletedTime);

        return info;
    }

    /**
     * id stays 0, letting Room generate it on insert. Long.parseLong throws NumberFormatException
     * for a null or non-integer size, and this method does not catch it.
     */
    public static EntityRecord FileInfoToEntityRecord(FileInfo fileInfo) {
        if (fileInfo == null) {
            return null;
        }
        EntityRecord entityRecord = new EntityRecord();
        entityRecord.title = fileInfo.getFileName();
        entityRecord.path = fileInfo.getFilePath();
        entityRecord.createTime = fileInfo.getCreateTime();
        entityRecord.fileSize = Long.parseLong(fileInfo.getFileSize());
        entityRecord.duration = fileInfo.getDuration();
        entityRecord.recordMode = fileInfo.getRecordMode();
        // 录音转写相关
        entityRecord.speechFlag = fileInfo.getSpeechFlag();
        entityRecord.anglePath = fileInfo.getAnglePath();
        entityRecord.isFileUploaded = fileInfo.getIsFileUploaded();
        entityRecord.transferVoice = fileInfo.getTransferVoice();
        entityRecord.isSupportSessionCalibration = fileInfo.getIsSupportSessionCalibration();
        entityRecord.dataFrom = fileInfo.getDataFrom();
        entityRecord.deletedTime = fileInfo.getDeletedTime();

        return entityRecord;
    }

    /**
     * String columns that are absent become null, replacing the empty defaults of title and path.
     * Numeric keys that are absent or not convertible default to 0, except speech_text and
     * deleted_time, which default to -1; e.g. values without deleted_time give deletedTime -1.
     */
    public static EntityRecord ValuesToEntityRecord(ContentValues values) {
        if (values == null) {
            return null;
        }

        EntityRecord entityRecord = new EntityRecord();
        entityRecord.title = values.getAsString("title");
        entityRecord.path = values.getAsString("_data");
        entityRecord.createTime = Optional.ofNullable(
                values.getAsLong("date_added")).orElse(0L);
        entityRecord.fileSize = Optional.ofNullable(
                values.getAsLong("file_size")).orElse(0L);
        entityRecord.duration = Optional.ofNullable(
                values.getAsLong("duration")).orElse(0L);
        entityRecord.recordMode = Optional.ofNullable(
                values.getAsLong("record_mode")).orElse(0L);
        // 录音转写相关
        entityRecord.speechFlag = Optional.ofNullable(
                values.getAsLong("speech_text")).orElse(-1L);
        entityRecord.anglePath = values.getAsString("angle_path");
        entityRecord.isFileUploaded = Optional.ofNullable(
                values.getAsLong("is_file_uploaded")).orElse(0L);
        entityRecord.transferVoice =
                values.getAsString("transfer_voice");
        entityRecord.isSupportSessionCalibration = Optional.ofNullable(
                values.getAsLong("is_support_session_calibration")).orElse(0L);
        entityRecord.dataFrom = values.getAsString("data_from");
        entityRecord.deletedTime = Optional.ofNullable(
                values.getAsLong("deleted_time")).orElse(-1L);

        return entityRecord;
    }

    /**
     * Returns the DAO's insert result, or -1 for null values or any exception; unlike saveRecord,
     * nothing is sent to SearchProviderSender.
     */
    public long insertRecordByValues(ContentValues values) {
        if (values == null) {
            HwLog.warn(TAG, "insertRecordByValues values is null");
            return -1;
        }
        try {
            EntityRecord entityRecord = ValuesToEntityRecord(values);
            return AppDataBase.getInstance().recordDao().insertOrReplaceRecord(entityRecord);
        } catch (Exception e) {
            HwLog.error(TAG, "insertRecordByValues error: " + e.getMessage());
            return -1;
        }
    }
}
