/*
 * Builds lists of recording files by scanning a record directory on internal storage (when
 * present) and on external storage, turning each file into a FileInfo. Each FileInfo is then
 * enriched with duration, record mode, speech flag and create time looked up through
 * FileListCache. The trash directory is scanned differently, by collecting the contents of fixed
 * recycle subfolders under each of its entries. Callers can sort the result in place by one of
 * four modes. mergeOldData runs one-time migrations, each guarded by its own preference flag so it
 * does its work once and reports whether it ran.
 */
package com.android.soundrecorder.file;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.soundrecorder.util.CollectionUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.datasource.db.AppDatabaseHelper;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.datasource.db.repository.SpeechRepository;
import com.hihonor.soundrecorder.datasource.file.AsrFileUtils;
import com.hihonor.soundrecorder.datasource.file.TagFilesUtils;
import com.hihonor.soundrecorder.model.local.SearchProviderSender;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Stream;

public class FileOperator {

    private static final String TAG = "FileOperator";

    private static final String FIRST_UPGRADE_ASR = "first_upgrade_asr";

    private static final String MOVE_TRASH = "move_trash";

    private static final String HAS_CREATE_NEW_RECORD_DB = "has_create_new_record_db";

    /**
     * Accepts a name when its lower-cased form ends with one of AUDIO_EXTENSIONS; the check is a
     * plain suffix match, so a name like "xwav" with no dot also passes.
     */
    private static class RecordFilenameFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            return filename != null && Stream.of(AUDIO_EXTENSIONS).anyMatch(type ->
                    filename.toLowerCase(Locale.ENGLISH).endsWith(type));
        }
    }

    private static final String[] AUDIO_EXTENSIONS = new String[] {
            "amr", "3gpp", "wav", "m4a"
    };

    private static final FileInfo.ItemComparator S_ITEM_COMPARATOR = new FileInfo.ItemComparator();

    private final static FileInfo.ItemNameComparator S_ITEM_NAME_COMPARATOR =
            new FileInfo.ItemNameComparator();

    private final static RecordFilenameFilter
            RECORD_FILENAME_FILTER = new RecordFilenameFilter();

    private final static FileInfo.ItemDeletimeDComparator S_ITEM_DELETIMED_COMPARATOR =
            new FileInfo.ItemDeletimeDComparator();

    /**
     * Both storages append into the same list, so a directory present on both yields entries from
     * both with no de-duplication. The return values of initRecordFolder are ignored, so a failure
     * on one storage only drops that storage's files.
     */
    @NonNull
    @WorkerThread
    public static List<FileInfo> getRecordFileList(final String subDir, boolean checkDuration) {
        List<FileInfo> fileInfoList = new ArrayList<>(16);
        if (RemainingTimeCalculator.hasInternalStorage()) {
            initRecordFolder(RemainingTimeCalculator.getInternalStorage(), subDir, fileInfoList,
                    checkDuration);
        }
        initRecordFolder(RemainingTimeCalculator.getExternalStorage(), subDir, fileInfoList,
                checkDuration);

        return fileInfoList;
    }

    /**
     * Appends to the caller's list rather than building a new one, and returns null on any
     * failure. Entries added before an exception stay in the list. The boolean skips the duration
     * check when true.
     */
    @Nullable
    private static List<FileInfo> initRecordFolder(final String storageDir, final String subDir,
            final List<FileInfo> fileInfoList, boolean isIgnoreDurationCheck) {

        try {
            File recordDir;
            // A subDir that already contains the storage root is treated as a full path. For
            // example, storage "/s" and subDir "/s/rec" use "/s/rec" as it is, while subDir "rec"
            // becomes "/s" + separator + "rec".
            if (subDir.contains(storageDir)) {
                recordDir = new File(subDir);
            } else {
                recordDir = new File(storageDir + File.separator + subDir);
            }

            // A missing directory is created, and the scan then finds it empty. If the path exists
            // as a plain file, mkdirs fails and the method returns null.
            if (!recordDir.exists() || !recordDir.isDirectory()) {
                if (!recordDir.mkdirs()) {
                    HwLog.verbose(TAG, "initRecordFolder : can create the folder.");
                    return null;
                }
            }
            File[] availableRecordList;
            // Only an exact match with the trash directory takes this branch. Trash files are
            // gathered from recycle subfolders and are not filtered by extension.
            if (TextUtils.equals(Config.TRASH_RECORD_DIR, subDir)) {
                HwLog.warn(TAG, "initRecordFolder getChildFileFromDir start");
                File[] rootDirFileArr = recordDir.listFiles();
                List<File> trashFile = new ArrayList<>();
                if (rootDirFileArr != null) {
                    for (File item : rootDirFileArr) {
                        if (item != null) {
                            List<File> recycleFileList = getChildFileFromDir(item);
                            if (recycleFileList != null) {
                                trashFile.addAll(recycleFileList);
                            }
                        }
                    }
                }
                availableRecordList = trashFile.toArray(new File[] {});
                HwLog.warn(TAG, "initRecordFolder getChildFileFromDir end");
            } else {
                availableRecordList = recordDir.listFiles(RECORD_FILENAME_FILTER);
            }

            if (availableRecordList == null) {
                return null;
            }
            for (File availableRecord : availableRecordList) {
                // Zero-length files are skipped before any database lookup.
                if (availableRecord.length() <= 0) {
                    HwLog.error(TAG, "initRecordFolder: "
                            + "length of " + availableRecord.getName() + " is less than 0");
                    continue;
                }
                FileInfo fileInfo = createFileInfo(availableRecord);
                boolean isDurationValid = false;
                Long recordDuration = FileListCache.getInstance().getDurationFromDb(
                                fileInfo.getFilePath());
                if (recordDuration != null && recordDuration > 0) {
                    isDurationValid = true;
                }
                // When the check is on, a file is dropped unless the database holds a positive
                // duration for its path.
                if (!isIgnoreDurationCheck && !isDurationValid) {
                    HwLog.warn(TAG, "initRecordFolder isDurationValid: " + availableRecord.getName());
                    continue;
                }
                // The database duration fills the value only when createFileInfo left it at zero.
                // A duration copied from a trashed file's source record is kept.
                if (fileInfo.getDuration() == 0 && isDurationValid) {
                    fileInfo.setDuration(recordDuration);
                }

                Long recordMode = FileListCache.getInstance().getRecordModeFromDb(fileInfo.getFilePath());
                if (recordMode != null && Config.isValidRecordMode(recordMode.intValue())) {
                    fileInfo.setRecordMode(recordMode);
                }

                fileInfo.setSpeechFlag(readSpeechFlag(fileInfo));

                // A positive database create time replaces the lastModified time set in
                // createFileInfo.
                Long createTimeFromDb = FileListCache.getInstance().getCreateTimeFromDb(fileInfo.getFilePath());
                if (createTimeFromDb != null && createTimeFromDb > 0) {
                    fileInfo.setCreateTime(createTimeFromDb);
                }

                fileInfoList.add(fileInfo);
            }
            return fileInfoList;
        } catch (ClassCastException e) {
            HwLog.error(TAG, "initRecordFolder: ClassCastException error");
            return null;
        } catch (Exception e) {
            HwLog.error(TAG, "initRecordFolder: error");
            return null;
        }
    }

    /**
     * Returns null for a non-directory. For a directory it returns the direct children of two
     * fixed recycle subfolders, possibly an empty list. It does not recurse, and children are
     * added whatever their type.
     */
    @Nullable
    private static List<File> getChildFileFromDir(File rootDir) {
        if (rootDir.isDirectory()) {
            List<File> recycleFileList = new ArrayList<>();

            File recordContentDir = new File(rootDir, Config.Trash.FILE_PARENT_PATH
                    + "CallRecord/hn_recycle_content");
            if (recordContentDir.exists() && recordContentDir.isDirectory()) {
                File[] childList = recordContentDir.listFiles();
                if (childList != null && childList.length > 0) {
                    recycleFileList.addAll(Arrays.asList(childList));
                }
            }
            recordContentDir = new File(rootDir, Config.Trash.FILE_PARENT_PATH + "hn_recycle_content");
            if (recordContentDir.exists() && recordContentDir.isDirectory()) {
                File[] childList = recordContentDir.listFiles();
                if (childList != null && childList.length > 0) {
                    recycleFileList.addAll(Arrays.asList(childList));
                }
            }
            return recycleFileList;
        }
        return null;
    }

    // 数据迁移，查询老的数据库中的识别数据和标签数据写入到文件中
    private static void mergeOldSpeechAndTagData(final FileInfo fileInfo) {
        // Runs only for a FileInfo with both a show name and a path. Writing happens only when the
        // per-recording folder (root dir plus show name) does not exist yet, so files already
        // present on disk are never overwritten. Speech is written only if the repository has
        // speech for the path, while tags are written in every case.
        if (fileInfo == null) {
            return;
        }

        String fileShowName = fileInfo.getShowName();
        String filePath = fileInfo.getFilePath();
        if (TextUtils.isEmpty(fileShowName) || TextUtils.isEmpty(filePath)) {
            HwLog.error(TAG, "mergeOldSpeechAndTagData: fileShowName or filePath is null");
            return;
        }

        String hivoiceFilePath = FileUtils.getRootDirByFilePath(filePath, fileInfo.getDataFrom()) + fileShowName;
        File file = new File(hivoiceFilePath);
        if (!file.exists()) {
            if (SpeechRepository.getInstance().hasSpeech(fileInfo.getFilePath())) {
                AsrFileUtils.writeToHivoiceFileFromDB(fileInfo);
            }

            TagFilesUtils.writeTagToFileFromDB(fileInfo);
        }
    }

    /**
     * The database flag is used only when no container path can be derived. Otherwise the result
     * comes from the files alone: -2 when speech.txt holds "onError" after trimming, else 2 or 0,
     * discarding the database value. For example, a valid database flag of 2 with an existing
     * container and no recognition file yields 0.
     */
    @NonNull
    private static long readSpeechFlag(FileInfo fileInfo) {
        if (fileInfo == null) {
            return -1L;
        }

        String filePath = fileInfo.getFilePath();
        if (TextUtils.isEmpty(filePath)) {
            return -1L;
        }

        Long dbFlag = FileListCache.getInstance().getRecordSpeechFlagFromDb(filePath);
        long speechFlag = -1L;
        if (dbFlag != null && Config.isValidSpeechFlag(dbFlag)) {
            speechFlag = dbFlag;
        }

        // 判断文件管理器目录speech.txt内容是否为"onError"，"onError"表示识别失败
        String containerPath = FileUtils.getRootDirByFilePath(filePath, fileInfo.getDataFrom());
        if (TextUtils.isEmpty(containerPath)) {
            return speechFlag;
        }
        String showName = fileInfo.getShowName();
        File asrFile = new File(containerPath + showName, "speech.txt");
        if (asrFile.exists()
                && "onError".equals(FileUtils.readFileToString(asrFile.getPath()).trim())) {
            return -2L;
        }

        // 存在识别文件表示可识别
        return AsrFileUtils.isAsrFileExist(fileInfo) ? 2L : 0L;
    }

    /**
     * Uses scanner dir index 0 on both storages and always joins it to the storage root, unlike
     * initRecordFolder, which also accepts a full path. Names from the two storages are appended
     * without removing duplicates.
     */
    public static List<String> getAllRecordShowNames() {
        List<String> showNames = new ArrayList<>(16);

        if (RemainingTimeCalculator.hasInternalStorage()) {
            getAllShowNames(RemainingTimeCalculator.getInternalStorage(),
                    FileListCache.getInstance().getRecordScannerDir(0), showNames);
        }

        getAllShowNames(RemainingTimeCalculator.getExternalStorage(),
                FileListCache.getInstance().getRecordScannerDir(0), showNames);

        return showNames;
    }

    private static void getAllShowNames(final String storageDir, final String subDir,
            List<String> showNames) {
        // A missing directory is only logged here, never created.
        File recordDir = new File(storageDir + File.separator + subDir);
        if (!recordDir.exists() || !recordDir.isDirectory()) {
            HwLog.error(TAG, "Path is not a dir");
            return;
        }
        File[] fileList = recordDir.listFiles(RECORD_FILENAME_FILTER);
        if (fileList == null) {
            HwLog.error(TAG, "File Error");
            return;
        }
        for (File file : fileList) {
            showNames.add(FileUtils.getFileShowName(file.getName()));
        }
    }

    /**
     * Sorts the given list in place and returns the same list. A null or empty list is returned
     * untouched.
     */
    public static List<FileInfo> getRecordSortedFileList(List<FileInfo> fileInfoList, int sortMode) {
        if (fileInfoList == null || fileInfoList.isEmpty()) {
            return fileInfoList;
        }

        switch (sortMode) {
            case 1:
                // Sorting ascending and then reversing gives descending order, and tied items also
                // end up reversed.
                Collections.sort(fileInfoList, S_ITEM_COMPARATOR);
                Collections.reverse(fileInfoList);
                break;
            case 0:
                Collections.sort(fileInfoList, S_ITEM_COMPARATOR);
                break;
            case 3:
                Collections.sort(fileInfoList, S_ITEM_DELETIMED_COMPARATOR);
                break;
            case 2:
                Collections.sort(fileInfoList, S_ITEM_NAME_COMPARATOR);
                break;
            // Unknown modes fall back to the same order as mode 0. isValidSortMode accepts exactly
            // the four explicit cases.
            default:
                Collections.sort(fileInfoList, S_ITEM_COMPARATOR);
        }

        return fileInfoList;
    }

    public static boolean isValidSortMode(int mode) {
        return mode == 0 || mode == 1
                || mode == 3 || mode == 2;
    }

    /**
     * Record mode starts at -1 and is replaced later in initRecordFolder only when the database
     * holds a valid mode. Extra lookups apply only to files inside the trash.
     */
    @NonNull
    private static FileInfo createFileInfo(File availableRecord) {
        FileInfo fileInfo = new FileInfo();
        fileInfo.setFilePath(availableRecord.getAbsolutePath());
        fileInfo.setFileName(availableRecord.getName());
        fileInfo.setFileSize(availableRecord.length() + "");
        fileInfo.setCreateTime(availableRecord.lastModified());
        fileInfo.setRecordMode(-1L);
        if (FileUtils.isFileInTrash(fileInfo.getFilePath())) {
            FileInfo recIdFileInfo = RecordRepository.getInstance().getRecIdFileInfo(fileInfo.getFilePath());
            // No record exists for the trashed path, so the source path and deletion time are
            // derived by FileUtils and then used to look up the source file's record.
            if (recIdFileInfo == null) {
                FileUtils.fixEmptyDataFrom(fileInfo, fileInfo.getFilePath());
                FileUtils.fixEmptyDeleteTime(fileInfo);
                // With a derived source path the method returns early: it copies the source
                // record's fields when one is found and refreshes the cache even when none is
                // found. The deleted-time and data-source assignments below are skipped on this
                // path.
                if (!TextUtils.isEmpty(fileInfo.getDataFrom())) {
                    FileInfo fileInfoQuery = RecordRepository.getInstance().getRecIdFileInfo(fileInfo.getDataFrom());
                    if (fileInfoQuery != null) {
                        fileInfo.setDuration(fileInfoQuery.getDuration());
                        fileInfo.setRecordMode(fileInfoQuery.getRecordMode());
                        fileInfo.setCreateTime(fileInfoQuery.getCreateTime());
                        fileInfo.setSpeechFlag(fileInfoQuery.getSpeechFlag());

                        fileInfo.setFileFromCall(fileInfoQuery.isFileFromCall());
                        fileInfo.setAnglePath(fileInfoQuery.getAnglePath());
                        fileInfo.setEnd(fileInfoQuery.getEnd());
                        fileInfo.setFileFromApp(fileInfoQuery.isFileFromApp());
                        fileInfo.setFirstLetter(fileInfoQuery.getFirstLetter());
                        fileInfo.setIsFileUploaded(fileInfoQuery.getIsFileUploaded());
                        fileInfo.setIsSupportSessionCalibration(fileInfoQuery.getIsSupportSessionCalibration());
                        fileInfo.setPinyin(fileInfoQuery.getPinyin());
                        fileInfo.setPinyinArray(fileInfoQuery.getPinyinArray());
                        fileInfo.setStart(fileInfoQuery.getStart());
                        fileInfo.setTransferVoice(fileInfoQuery.getTransferVoice());
                        // Marks the copy as coming from the trash, since every other field was
                        // taken from the source record.
                        fileInfo.setFileFromTrash(true);
                    }
                    FileListCache.getInstance().updateCache(fileInfo.getFilePath(), fileInfo.getDataFrom(), fileInfo);
                    return fileInfo;
                }
            }
            // Also reached when no source path could be derived. In that case the record is null,
            // so the deleted time becomes -1 and the data source becomes empty, replacing what the
            // FileUtils fixes set.
            fileInfo.setDeletedTime(recIdFileInfo != null ? recIdFileInfo.getDeletedTime() : -1L);
            fileInfo.setDataFrom(recIdFileInfo != null ? recIdFileInfo.getDataFrom() : "");
        }
        return fileInfo;
    }

    /**
     * Each step checks and sets its own preference flag, so repeated calls are cheap after the
     * first. Returns true if any step did work on this call. The database creation step runs
     * first.
     */
    @WorkerThread
    public static boolean mergeOldData() {
        boolean createNewRecordDB = createNewRecordDB();
        boolean fixTagData = false;
        // Tag migration runs only when the record database step did nothing on this call.
        // has_migrate_tag is not set on the call that creates the database, so the tag migration
        // runs on a later call.
        if (!createNewRecordDB) {
            fixTagData = fixTagDataNotMigrate();
        }
        boolean merge9To10All = merge9To10All();
        boolean mergeTrash = mergeTrash();
        return createNewRecordDB || fixTagData || merge9To10All || mergeTrash;
    }

    /**
     * The flag is written only after the migration call returns. If that call throws, the flag
     * stays false and the migration is tried again next time.
     */
    private static boolean fixTagDataNotMigrate() {
        boolean hasMigrateTag = PreferenceUtil.getInstance().getBoolean(
                "has_migrate_tag", false);
        HwLog.warn(TAG, "fixTagDataNotMigrate:  " + hasMigrateTag);
        if (!hasMigrateTag) {
            AppDatabaseHelper.migrateOldDBTagData();
            PreferenceUtil.getInstance().putBoolean("has_migrate_tag", true);
        }
        return !hasMigrateTag;
    }

    /**
     * Returns true only on the call that performs the migration; afterwards the stored flag makes
     * it a no-op.
     */
    private static boolean createNewRecordDB() {
        boolean hasCreateNewRecordDb = PreferenceUtil.getInstance().
                getBoolean(HAS_CREATE_NEW_RECORD_DB, false);
        HwLog.warn(TAG, "createNewRecordDB:  " + hasCreateNewRecordDb);
        if (!hasCreateNewRecordDb) {
            AppDatabaseHelper.migrateOldDBData();
            PreferenceUtil.getInstance().putBoolean(HAS_CREATE_NEW_RECORD_DB, true);
        }
        return !hasCreateNewRecordDb;
    }
    /**
     * Moves every file recorded under the old trash directory, then tells the search provider to
     * delete the old paths and apply the collected updates. The flag is set even when individual
     * moves fail.
     */
    private static boolean mergeTrash() {
        boolean hasMoveTrash = PreferenceUtil.getInstance().
                getBoolean(MOVE_TRASH, false);
        HwLog.warn(TAG, "mergeTrash:  " + hasMoveTrash);
        if (!hasMoveTrash) {
            List<FileInfo> trashListOld = RecordRepository.getInstance().queryRecordListDatabase(
                    Config.TRASH_RECORD_DIR_OLD, null);
            if (!trashListOld.isEmpty()) {
                List<String> deletePathList = new ArrayList<>();
                Map<String, FileInfo> updatePathMap = new HashMap<>();
                trashListOld.forEach(fileInfo -> {
                    try {
                        // The old path is queued for deletion before the move, so a path whose
                        // move throws is still removed from search.
                        deletePathList.add(fileInfo.getFilePath());
                        FileUtils.moveSoundsTrashOldToNew(fileInfo, updatePathMap);
                    } catch (Exception e) {
                        HwLog.error(TAG, "moveSoundsTrashOldToNew error: " + e.getMessage());
                    }
                });
                SearchProviderSender.INSTANCE.delete(deletePathList);
                SearchProviderSender.INSTANCE.update(updatePathMap);
            }
            PreferenceUtil.getInstance().putBoolean(MOVE_TRASH, true);
            HwLog.info(TAG,"getAllTrashFileInfoList move trash end");
        }

        return !hasMoveTrash;
    }

    /**
     * Unlike the other flags, this one defaults to true and is cleared after the work. A single
     * file's failure is logged and skipped, and the flag is still cleared, so failed files are not
     * retried.
     */
    private static boolean merge9To10All() {
        boolean isFirstUpgradeAsr = PreferenceUtil.getInstance().
                getBoolean(FIRST_UPGRADE_ASR, true);
        HwLog.warn(TAG, "mergeOldSpeechAndTagData:  " + isFirstUpgradeAsr);
        if (isFirstUpgradeAsr) {
            List<FileInfo> fileInfoList = RecordRepository.getInstance().getAllFileInfoList();

            HwLog.warn(TAG, "merge9To10All:  " + CollectionUtils.getSize(fileInfoList));
            for (FileInfo fileInfo : fileInfoList) {
                try {
                    FileOperator.mergeOldSpeechAndTagData(fileInfo);
                } catch (Exception e) {
                    HwLog.error(TAG, "mergeOldSpeechAndTagData error: " + e.getMessage());
                }
            }
            PreferenceUtil.getInstance().putBoolean(FIRST_UPGRADE_ASR, false);
        }
        return isFirstUpgradeAsr;
    }
}
