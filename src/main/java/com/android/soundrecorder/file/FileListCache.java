/*
 * Keeps a process-wide, in-memory view of the recording files: lists of normal, call,
 * third-party-app and trash recordings, plus per-path maps of duration, create time, record mode
 * and speech flag. Callers queue work with refresh, refreshNow or syncFileDir, and one background
 * HandlerThread does all rebuilds in order. A rebuild first reloads the per-path maps from the
 * database or from content providers, then rescans the folder into fresh lists, then posts
 * listener callbacks to the main looper. Getters read the current list references and maps from
 * any thread, while listener sets are touched only on the main thread.
 */
package com.android.soundrecorder.file;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.OperationCanceledException;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.MainThread;
import androidx.annotation.Nullable;

import com.android.soundrecorder.common.RecordEditCommon;
import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.Config;
import com.android.soundrecorder.util.HwLog;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.datasource.db.AppDatabaseHelper;
import com.hihonor.soundrecorder.datasource.db.repository.RecordRepository;
import com.hihonor.soundrecorder.util.AssociationHelp;
import com.hihonor.soundrecorder.util.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

/**
 * Cache to handle file list
 */
public class FileListCache {
    private static final String TAG = "FileListCache";

    // Record types
    private static final int FILE_NORMAL_RECORDER = 0;
    /**
     * Type codes are shared by refresh, refreshNow, getFileList and getRecordScannerDir;
     * FILE_ALL_RECORDER rebuilds normal and call data but not trash.
     */
    private static final int FILE_CALL_RECORDER = 1;
    private static final int FILE_ALL_RECORDER = 2;
    private static final int FILE_TRASH_RECORDER = 3;
    /**
     * Only getFileList accepts this code; its list is filled as a side effect of rebuilding call
     * recordings, and rebuildCacheByType ignores it.
     */
    private static final int FILE_APP_RECORDER = 4;
    /**
     * Used only to pick a folder name in getRecordScannerDir; nothing here rebuilds or lists it.
     */
    private static final int FILE_TRASH_RECORDER_OLD = 5;

    /**
     * Relative folder name; getRecordScannerPath prefixes it with a storage root.
     */
    private static final String RECORDER_DIR = "Sounds";
    /**
     * Marks where the delete timestamp embedded in a trash path ends; see setFileDeleteTime.
     */
    private static final String FILE_DIR_TRASH = "hn_recycle_content";

    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile FileListCache sInstance = null;

    /**
     * Set once a sync has been scheduled and never cleared in this class, so syncFileDir schedules
     * work at most once per process once storage permission is granted.
     */
    private boolean mIsSynchronized = false;

    /**
     * Record mode per absolute path for normal recordings, filled by
     * rebuildNormalRecordDurationCache.
     */
    private ConcurrentHashMap<String, Long> mRecordMordMap = new ConcurrentHashMap<>(16);
    private ConcurrentHashMap<String, Long> mRecordCreateTimeMap = new ConcurrentHashMap<>(16);
    private ConcurrentHashMap<String, Long> mCallRecordCreateTimeMap = new ConcurrentHashMap<>(16);
    /**
     * Per call-recording path: FALSE if the autorecord provider returned it, TRUE if the assistant
     * provider did; this is checked before any file-name test.
     */
    private ConcurrentHashMap<String, Boolean> mIsAppCallMap  = new ConcurrentHashMap<>(16);
    /**
     * Speech flag per path, stored as a Long.
     */
    private ConcurrentHashMap<String, Long> mHasSpeechTextMap = new ConcurrentHashMap<>(16);
    private ConcurrentHashMap<String, Long> mRecordDurationMap = new ConcurrentHashMap<>(16);
    private ConcurrentHashMap<String, Long> mCallRecordDurationMap = new ConcurrentHashMap<>(16);
    private ConcurrentHashMap<String, Long> mTrashRecordDurationMap = new ConcurrentHashMap<>(16);
    /**
     * Written by setPathRecognizeIng and read by isPathRecognizeIng; entries are never removed
     * here.
     */
    private ConcurrentHashMap<String, Boolean> mPathRecognizeIngMap = new ConcurrentHashMap<>(16);
    private ConcurrentHashMap<String, Boolean> mPathIsDeletedMap = new ConcurrentHashMap<>(16);

    /**
     * Plain HashSets: add and remove are marked main-thread only, and notifyChangeListeners
     * iterates them inside runnables posted to the main looper.
     */
    private final Set<OnChangedListener> mRecordChangeListeners = new HashSet<>(1);
    private final Set<OnChangedListener> mCallRecordChangeListeners = new HashSet<>(1);
    private final Set<OnChangedListener> mTrashRecordChangeListeners = new HashSet<>(1);

    private Handler mMainHandler;
    private List<FileInfo> mRecordList;
    /**
     * Volatile so threads other than the worker see the newest list reference once
     * rebuildCallRecordCache swaps it.
     */
    private volatile List<FileInfo> mCallRecordList;
    private List<FileInfo> mTrashRecordList;
    private volatile List<FileInfo> mAppRecordList;
    private WorkerHandler mWorkHandler;

    /**
     * Size of the normal list, updated after each normal rebuild.
     */
    private int mNormalRecordNumber;

    /**
     * Starts a dedicated worker thread; nothing in this class quits it, so it lives as long as the
     * singleton.
     */
    private FileListCache() {
        mMainHandler = new Handler(Looper.getMainLooper());
        mRecordList = new ArrayList<>(16);
        mCallRecordList = new ArrayList<>(16);
        mTrashRecordList = new ArrayList<>(16);
        mAppRecordList = new ArrayList<>(16);

        // A single HandlerThread runs messages one at a time, so two rebuilds never overlap and
        // map clearing cannot interleave with refilling.
        HandlerThread ht = new HandlerThread("rebuildworker");
        ht.start();
        mWorkHandler = new WorkerHandler(ht.getLooper());
    }


    /**
     * Double-checked locking: the lock is taken only while the instance is still null.
     */
    public static FileListCache getInstance() {
        if (sInstance == null) {
            synchronized (FileListCache.class) {
                if (sInstance == null) {
                    sInstance = new FileListCache();
                }
            }
        }
        return sInstance;
    }

    @MainThread
    public void addOnRecordChangedListener(OnChangedListener l) {
        mRecordChangeListeners.add(l);
    }

    @MainThread
    public void removeOnRecordChangedListener(OnChangedListener l) {
        mRecordChangeListeners.remove(l);
    }

    @MainThread
    public void addOnCallRecordChangedListener(OnChangedListener l) {
        mCallRecordChangeListeners.add(l);
    }

    @MainThread
    public void removeOnCallRecordChangedListener(OnChangedListener l) {
        mCallRecordChangeListeners.remove(l);
    }

    @MainThread
    public void addOnTrashRecordChangedListener(OnChangedListener l) {
        mTrashRecordChangeListeners.add(l);
    }

    @MainThread
    public void removeOnTrashRecordChangedListener(OnChangedListener l) {
        mTrashRecordChangeListeners.remove(l);
    }

    /**
     * Schedules SYNC_MEDIA to run SYNC_INTERVAL ms later, only with storage permission; without
     * permission the flag stays false, so a later call can still schedule it.
     */
    public void syncFileDir(Context context) {
        HwLog.warn(TAG, "syncFileDir");
        if (PermissionUtils.hasStoragePermission(context)) {
            if (!mIsSynchronized) {
                // Skips queuing when a SYNC_MEDIA message is already pending, so the queue never
                // holds two.
                if (!mWorkHandler.hasMessages(WorkerHandler.SYNC_MEDIA)) {
                    mWorkHandler.sendEmptyMessageDelayed(WorkerHandler.SYNC_MEDIA,
                            WorkerHandler.SYNC_INTERVAL);
                }
                mIsSynchronized = true;
            }
        }
    }

    /**
     * Get type path
     * @param type record type, may be normal record, call record or trash record
     * @return  record folder
     */
    public String getRecordScannerDir(int type) {
        // Any code other than 0, 1, 3 or 5 falls back to the normal folder, e.g. type 4 (app) or 2
        // (all) returns "Sounds".
        String scannerDir = "";
        if (type == FILE_NORMAL_RECORDER) {
            scannerDir = RECORDER_DIR;
        } else if (type == FILE_CALL_RECORDER) {
            scannerDir = Config.CALL_RECORD_DIR;
        } else if (type == FILE_TRASH_RECORDER) {
            scannerDir = Config.TRASH_RECORD_DIR;
        } else if (type == FILE_TRASH_RECORDER_OLD) {
            scannerDir = Config.TRASH_RECORD_DIR_OLD;
        } else {
            HwLog.debug(TAG, "getRecordScannerDir: do nothing");
            scannerDir = RECORDER_DIR;
        }
        return scannerDir;
    }

    /**
     * Joins a storage root and a type folder, e.g. root "R" with type 0 gives "R/Sounds" using the
     * platform separator.
     */
    private String getRecordScannerPath(String strorage, int type) {
        return strorage + File.separator + getRecordScannerDir(type);
    }

    /**
     * Rebuild file cache immediately
     * @param type need to rebuild type
     */
    public void refreshNow(int type) {
        // Queues a rebuild behind any pending messages; it does not interrupt a rebuild already
        // running.
        Message m = mWorkHandler.obtainMessage();
        m.what = WorkerHandler.REBUILD_CACHE;
        m.arg1 = type;
        mWorkHandler.sendMessage(m);
    }

    /**
     * Acquire work thread rebuild cache
     * @param type need to rebuild type
     */
    public void refresh(int type) {
        // A zero delay queues the message just as refreshNow does; arg1 carries the type code to
        // the worker.
        Message m = mWorkHandler.obtainMessage();
        m.what = WorkerHandler.REBUILD_CACHE;
        m.arg1 = type;
        mWorkHandler.sendMessageDelayed(m, 0L);
    }

    /**
     * Rebuild type cache, notify data change
     * @param type need to rebuild type
     */
    private void rebuildCacheByType(int type) {
        // Runs on the worker thread. Maps are rebuilt before lists because rebuildCallRecordCache
        // classifies files through mIsAppCallMap; listeners are notified only after both are done.
        // An unknown code, including FILE_APP_RECORDER, returns without work or notification.
        HwLog.warn(TAG, "rebuildCacheByType begin");
        if (type == FILE_NORMAL_RECORDER) {
            rebuildNormalRecordDurationCache();
            rebuildRecordCache();
            notifyChangeListeners(FILE_NORMAL_RECORDER);
        } else if (type == FILE_CALL_RECORDER) {
            rebuildCallRecordDurationCache();
            rebuildCallRecordCache();
            notifyChangeListeners(FILE_CALL_RECORDER);
        } else if (type == FILE_TRASH_RECORDER) {
            rebuildTrashDurationCache();
            rebuildTrashRecordCache();
            notifyChangeListeners(FILE_TRASH_RECORDER);
        } else if (type == FILE_ALL_RECORDER) {
            rebuildCallRecordDurationCache();
            rebuildNormalRecordDurationCache();
            rebuildRecordCache();
            rebuildCallRecordCache();
            notifyChangeListeners(FILE_NORMAL_RECORDER);
            notifyChangeListeners(FILE_CALL_RECORDER);
        } else {
            return;
        }
        HwLog.debug(TAG, "FILECHANGE mRecordDurationMap.size() = " + mRecordDurationMap.size());
        HwLog.debug(TAG, " mCallRecordDurationMap.size() = " + mCallRecordDurationMap.size());
        HwLog.debug(TAG, " mRecordMordMap.size() = " + mRecordMordMap.size());
        HwLog.debug(TAG, " mHasSpeechTextMap.size() = " + mHasSpeechTextMap.size());
        HwLog.warn(TAG, "rebuildCacheByType end");
    }

    private void rebuildRecordCache() {
        HwLog.info(TAG, "rebuildRecordCache");
        // Replaces the list reference with a fresh scan of the normal folder, so the count below
        // always matches it.
        mRecordList = FileOperator.getRecordFileList(getRecordScannerDir(FILE_NORMAL_RECORDER), false);
        setNormalRecordNum(mRecordList.size());
    }

    private void rebuildCallRecordCache() {
        HwLog.info(TAG, "rebuildCallRecordCache");
        List<FileInfo> result = FileOperator.getRecordFileList(getRecordScannerDir(FILE_CALL_RECORDER), false);
        // New list objects are filled and then swapped in, so references returned earlier by
        // getFileList keep their old contents.
        List<FileInfo> callList = new ArrayList<>(16);
        List<FileInfo> appList = new ArrayList<>(16);
        // Each scanned file goes to exactly one of the two new lists, with its call and app flags
        // set to opposite values.
        result.forEach((FileInfo fileInfo) -> {
            if (isThirdAppRecord(fileInfo)) {
                fileInfo.setFileFromApp(true);
                fileInfo.setFileFromCall(false);
                appList.add(fileInfo);
            } else {
                fileInfo.setFileFromApp(false);
                fileInfo.setFileFromCall(true);
                callList.add(fileInfo);
            }
        });
        mCallRecordList = callList;
        mAppRecordList = appList;
    }

    private void rebuildTrashRecordCache() {
        HwLog.info(TAG, "rebuildTrashRecordCache");
        // Every scanned trash file is flagged as coming from trash before its expiry is checked.
        List<FileInfo> mTrashList = FileOperator.getRecordFileList(getRecordScannerDir(FILE_TRASH_RECORDER),
                false);
        mTrashList.forEach((FileInfo fileInfo) -> {
            fileInfo.setFileFromTrash(true);
        });
        // An explicit Iterator lets expired entries be removed during the walk; removing inside
        // forEach would throw ConcurrentModificationException.
        Iterator<FileInfo> iterator = mTrashList.iterator();
        while (iterator.hasNext()) {
            FileInfo fileInfo = iterator.next();
            setFileDeleteTime(fileInfo);
            // Expiry is the delete time plus Config.EXPIRATION_TIME; e.g. deleted at 1000 with an
            // expiration of 500, the file is removed once the clock passes 1500. If the delete
            // time is still 0, expiry counts from zero.
            long deleteTime = fileInfo.getDeletedTime() + Config.EXPIRATION_TIME;
            if (System.currentTimeMillis() > deleteTime) {
                HwLog.warn(TAG, "rebuildTrashRecordCache delete expired file: " + fileInfo.getFileName());
                iterator.remove();
                // The entry leaves the list before the file is deleted, so the stored list never
                // holds it.
                RecordEditCommon.deleteRecord(AppUtils.getApp(), fileInfo, true);
            }
        }
        // sortFileList sorts a copy, so the field receives a new list and mTrashList is left
        // unsorted.
        mTrashRecordList = sortFileList(mTrashList, FILE_TRASH_RECORDER);
    }

    /**
     * Takes the delete time from the trash path: the text between the end of
     * Config.TRASH_RECORD_DIR and the start of FILE_PARENT_PATH plus the recycle folder is parsed
     * as a long. Call recordings, whose path contains "CallRecord", expect "CallRecord/" before
     * the recycle folder.
     */
    private void setFileDeleteTime(FileInfo fileInfo) {
        // A time already known, e.g. loaded from the database, is kept and not written back.
        if (fileInfo.getDeletedTime() > 0) {
            return;
        }
        String hnRecycleContent = fileInfo.getFilePath().contains("CallRecord")
                ? "CallRecord/" + FILE_DIR_TRASH
                : FILE_DIR_TRASH;
        int lastSubIndex = fileInfo.getFilePath().indexOf(Config.TRASH_RECORD_DIR);
        int lastDirIndex = fileInfo.getFilePath().indexOf(Config.Trash.FILE_PARENT_PATH + hnRecycleContent);
        // If either marker is missing, the delete time stays as it was and the database is not
        // touched.
        if (lastSubIndex == -1 || lastDirIndex == -1) {
            return;
        }
        String deleteTimeStr = fileInfo.getFilePath().substring(lastSubIndex + Config.TRASH_RECORD_DIR.length(),
                lastDirIndex);
        // Any exception, whether from parsing non-digits, from a substring whose end comes before
        // its start, or from the database write, falls back to the file's last-modified time.
        // File.lastModified returns 0 for a missing file.
        try {
            fileInfo.setDeletedTime(Long.parseLong(deleteTimeStr));
            AppDataBase.getInstance().recordDao()
                    .setDeleteTime(fileInfo.getFilePath(), fileInfo.getDeletedTime());
        } catch (Exception e) {
            HwLog.warn(TAG, "getDeleteTime need get lastModified");
            File file = new File(fileInfo.getFilePath());
            try {
                fileInfo.setDeletedTime(file.lastModified());
                AppDataBase.getInstance().recordDao()
                        .setDeleteTime(fileInfo.getFilePath(), fileInfo.getDeletedTime());
            } catch (Exception err) {
                HwLog.warn(TAG, "getDeleteTime get lastModified error");
            }
        }
    }

    /**
     * A flag from the providers wins. Otherwise the file name, upper-cased with the ROOT locale,
     * is tested for one of three markers. A null info or an empty name gives false.
     */
    private boolean isThirdAppRecord(FileInfo fileInfo) {
        if (fileInfo == null) {
            return false;
        }

        String filePath = fileInfo.getFilePath();
        if (mIsAppCallMap != null && mIsAppCallMap.containsKey(filePath)) {
            Boolean value = mIsAppCallMap.get(filePath);
            return value != null && value;
        }

        String fileName = fileInfo.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return false;
        }
        // The ROOT locale keeps case mapping the same whatever the device language.
        String upName = fileName.toUpperCase(Locale.ROOT);
        return upName.contains("QQ") || upName.contains("WECHAT") || upName.contains("\u5fae\u4fe1");
    }

    /**
     * Judge whether the call record file is third app recorded
     * @param filepath need to judge file path
     * @return judge result
     */
    public boolean isThirdAppRecordByPath(String filepath) {
        // Only paths containing Config.CALL_RECORD_DIR can count as app recordings. The provider
        // flag is checked first, then the last path segment gets the same three-marker name test
        // as isThirdAppRecord.
        if (TextUtils.isEmpty(filepath)) return false;
        if (!filepath.contains(Config.CALL_RECORD_DIR)) {
            return false;
        }
        if (mIsAppCallMap != null && mIsAppCallMap.containsKey(filepath)) {
            Boolean value = mIsAppCallMap.get(filepath);
            return value != null && value;
        }

        String fileName = new File(filepath).getName();
        if (TextUtils.isEmpty(fileName)) return false;
        String upName = fileName.toUpperCase(Locale.ROOT);
        return upName.contains("QQ") || upName.contains("WECHAT") || upName.contains("\u5fae\u4fe1");
    }

    /**
     * Each type's listeners run later on the main thread, iterating the set as it is when the
     * runnable executes; other codes are only logged.
     */
    private void notifyChangeListeners(int fileType) {
        HwLog.info(TAG, "notifyChangeListeners. type = " + fileType);
        if (fileType == FILE_NORMAL_RECORDER) {
            mMainHandler.post(() -> mRecordChangeListeners.forEach(
                    FileListCache.OnChangedListener::onFileListChanged));
        } else if (fileType == FILE_CALL_RECORDER) {
            mMainHandler.post(() -> mCallRecordChangeListeners.forEach(
                    FileListCache.OnChangedListener::onFileListChanged));
        } else if (fileType == FILE_TRASH_RECORDER) {
            mMainHandler.post(() -> mTrashRecordChangeListeners.forEach(
                    FileListCache.OnChangedListener::onFileListChanged));
        } else {
            HwLog.warn(TAG, "unknown type");
        }
    }

    /**
     * Get list by type
     * @param type list type
     * @return type file info list
     */
    public List<FileInfo> getFileList(int type) {
        // Returns the stored list object itself, not a copy. FILE_ALL_RECORDER builds a new list
        // of normal, then call, then app entries, without trash; an unknown code returns null.
        if (type == FILE_NORMAL_RECORDER) {
            return mRecordList;
        } else if (type == FILE_CALL_RECORDER) {
            return mCallRecordList;
        } else if (type == FILE_TRASH_RECORDER) {
            return mTrashRecordList;
        } else if (type == FILE_APP_RECORDER) {
            return mAppRecordList;
        } else if (type == FILE_ALL_RECORDER) {
            List<FileInfo> allList = new ArrayList<>(16);
            allList.addAll(mRecordList);
            allList.addAll(mCallRecordList);
            allList.addAll(mAppRecordList);
            return allList;
        } else {
            return null;
        }
    }

    /**
     * Sort list by type
     * @param list file list
     * @param type list type
     * @return type file list sort
     */
    public static List<FileInfo> sortFileList(List<FileInfo> list, int type) {
        // The input is copied first. The return value of getRecordSortedFileList is ignored, so
        // any ordering comes from changes it makes to the copy.
        List<FileInfo> result = new ArrayList<>(list);
        FileOperator.getRecordSortedFileList(result, type);
        return result;
    }

    /**
     * Looks in the normal, call and trash maps in that order and returns the first entry found, or
     * null if the path appears in none.
     */
    @Nullable
    public Long getDurationFromDb(String filePath) {
        if (mRecordDurationMap.containsKey(filePath)) {
            return mRecordDurationMap.get(filePath);
        } else if (mCallRecordDurationMap.containsKey(filePath)) {
            return mCallRecordDurationMap.get(filePath);
        } else {
            return mTrashRecordDurationMap.get(filePath);
        }
    }

    /**
     * The new path goes into whichever map holds the old one. If neither the normal nor the call
     * map has it, the trash map receives the entry. The old key is not removed.
     */
    private void updateRecordDuation(String newPath, String oldPath, long duration) {
        if (mRecordDurationMap.containsKey(oldPath)) {
            mRecordDurationMap.put(newPath, duration);
        } else if (mCallRecordDurationMap.containsKey(oldPath)) {
            mCallRecordDurationMap.put(newPath, duration);
        } else {
            mTrashRecordDurationMap.put(newPath, duration);
        }
    }

    @Nullable
    public Long getRecordModeFromDb(String filePath) {
        return mRecordMordMap.get(filePath);
    }

    /**
     * The mode is copied to the new path only when the old path had one; otherwise nothing is
     * written.
     */
    private void updateRecordModeFromDb(String newPath, String oldPath, long mode) {
        if (mRecordMordMap.containsKey(oldPath)) {
            mRecordMordMap.put(newPath, mode);
        }
    }

    @Nullable
    public Long getCreateTimeFromDb(String filePath) {
        if (mRecordCreateTimeMap.containsKey(filePath)) {
            return mRecordCreateTimeMap.get(filePath);
        } else {
            return mCallRecordCreateTimeMap.get(filePath);
        }
    }

    /**
     * When the old path is not a normal recording, the new time lands in the call map even if the
     * old path was unknown there too.
     */
    private void updateCreateTimeFromDb(String newPath, String oldPath, long createTime) {
        if (mRecordCreateTimeMap.containsKey(oldPath)) {
            mRecordCreateTimeMap.put(newPath, createTime);
        } else {
            mCallRecordCreateTimeMap.put(newPath, createTime);
        }
    }

    @Nullable
    public Long getRecordSpeechFlagFromDb(String filePath) {
        return mHasSpeechTextMap.get(filePath);
    }

    /**
     * As with record mode, the flag moves only when the old path had an entry.
     */
    private void updateRecordSpeechFlagFromDb(String newPath, String oldPath, long speechFlag) {
        if (mHasSpeechTextMap.containsKey(oldPath)) {
            mHasSpeechTextMap.put(newPath, speechFlag);
        }
    }

    /**
     * Update cache data
     * @param newPath new file path
     * @param oldPath old file path
     * @param info file info
     */
    public void updateCache(String newPath, String oldPath, FileInfo info) {
        // Old keys stay in the maps, so both paths resolve until the next rebuild clears them.
        if (info == null) {
            HwLog.error(TAG, "updateCache fileInfo is null");
            return;
        }
        updateCreateTimeFromDb(newPath, oldPath, info.getCreateTime());
        updateRecordDuation(newPath, oldPath, info.getDuration());
        updateRecordModeFromDb(newPath, oldPath, info.getRecordMode());
        updateRecordSpeechFlagFromDb(newPath, oldPath, info.getSpeechFlag());
    }

    private void rebuildTrashDurationCache() {
        if (Stream.of(mTrashRecordDurationMap).anyMatch(Objects::isNull)) {
            return;
        }
        HwLog.info(TAG, "rebuildTrashDurationCache");
        // Cleared before the query, so if the query returns null the map stays empty rather than
        // stale.
        mTrashRecordDurationMap.clear();

        List<FileInfo> allList = getAllTrashFileInfoList();
        if (allList != null) {
            allList.forEach(fileInfo -> {
                String key = fileInfo.getFilePath();
                long duration = fileInfo.getDuration();
                mTrashRecordDurationMap.put(key, duration);
            });
        }
    }

    /**
     * Refills the three call maps from two content providers. The first query marks each path
     * FALSE in mIsAppCallMap and the second marks it TRUE, so a path returned by both ends up TRUE
     * with the second query's duration and time.
     */
    private void rebuildCallRecordDurationCache() {
        if (mCallRecordDurationMap == null) {
            return;
        }
        if (mCallRecordCreateTimeMap == null) {
            return;
        }
        if (mIsAppCallMap == null) {
            return;
        }
        HwLog.info(TAG, "rebuildCallRecordDurationCache");
        AssociationHelp.moveCallRecordAsrJson(AppUtils.getApp());
        mCallRecordDurationMap.clear();
        mCallRecordCreateTimeMap.clear();
        // All three maps are cleared before the provider checks, so an early return or a caught
        // error leaves them empty or partly filled.
        mIsAppCallMap.clear();

        // Builds a SQL prefix match on the _data column. With an internal root A and external root
        // B it reads roughly "_data like 'A/<call dir>%' or _data like 'B/<call dir>%'". Without
        // internal storage, only the external clause remains.
        StringBuilder selections = new StringBuilder(100);
        if (RemainingTimeCalculator.hasInternalStorage()) {
            selections.append(MediaStore.Audio.Media.DATA).append(" like ")
                    .append(" '")
                    .append(getRecordScannerPath(RemainingTimeCalculator.getInternalStorage(),
                            FILE_CALL_RECORDER))
                    .append("%' ")
                    .append(" or ");
        }
        selections.append(MediaStore.Audio.Media.DATA).append(" like ")
                .append(" '")
                .append(getRecordScannerPath(RemainingTimeCalculator.getExternalStorage(),
                        FILE_CALL_RECORDER))
                .append("%' ");
        String[] projection = {
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION,
                MediaStore.Audio.Media.DATE_ADDED,
                MediaStore.Audio.Media._ID
        };
        Cursor c = null;
        Cursor c2 = null;
        try {
            // If the autorecord authority has an owner package that is not a system app, the
            // method returns before either query. An empty package name lets the queries proceed.
            Uri uri = Config.PHONE_AUTORECORD_URI;
            String authorityPackage = AppUtils.getAuthorityOwnerPackage(uri);
            if (!TextUtils.isEmpty(authorityPackage) && !AppUtils.isSystemApp(AppUtils.getApp(), authorityPackage)) {
                HwLog.error(TAG, "providerPkg:" + authorityPackage + " is not systemApp");
                return;
            }
            c = AppUtils.getApp().getContentResolver().query(
                    uri,
                    projection,
                    selections.toString(),
                    null,
                    null);
            // An empty result is only logged; the loop then adds nothing.
            if (c != null && c.getCount() == 0) {
                HwLog.error(TAG, "rebuildDurationCache c.getCount() == 0 ");
            }
            String path;
            long duration;
            long createTime;
            // Columns are looked up by name from the projection above; the _ID column is requested
            // but not read.
            while (c != null && c.moveToNext()) {
                path = c.getString(c.getColumnIndex(MediaStore.Audio.Media.DATA));
                duration = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DURATION));
                createTime = c.getLong(c.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                mCallRecordDurationMap.put(path, duration);
                mCallRecordCreateTimeMap.put(path, createTime);
                mIsAppCallMap.put(path, Boolean.FALSE);
            }
            // The assistant provider is queried with the same selection and projection.
            c2 = AppUtils.getApp().getContentResolver().query(
                    Config.PHONE_ASSISTANTRECORD_URI,
                    projection,
                    selections.toString(),
                    null,
                    null);
            if (c2 != null && c2.getCount() == 0) {
                HwLog.error(TAG, "rebuildDurationCache c2.getCount() == 0 ");
            }
            while (c2 != null && c2.moveToNext()) {
                path = c2.getString(c2.getColumnIndex(MediaStore.Audio.Media.DATA));
                duration = c2.getLong(c2.getColumnIndex(MediaStore.Audio.Media.DURATION));
                createTime = c2.getLong(c2.getColumnIndex(MediaStore.Audio.Media.DATE_ADDED));
                mCallRecordDurationMap.put(path, duration);
                mCallRecordCreateTimeMap.put(path, createTime);
                mIsAppCallMap.put(path, Boolean.TRUE);
            }
        } catch (OperationCanceledException | ClassCastException | SecurityException ex) {
            HwLog.error(TAG, "rebuildCallRecordDurationCache: error");
        } finally {
            if (c != null) {
                c.close();
            }
            if (c2 != null) {
                c2.close();
            }
        }
    }

    /**
     * Clears the four normal-recording maps, then refills them from the database for the internal
     * and optional external normal folders. It also runs on SYNC_MEDIA without rebuilding the list
     * or notifying listeners.
     */
    private void rebuildNormalRecordDurationCache() {
        if (Stream.of(mRecordDurationMap, mRecordMordMap,
                mHasSpeechTextMap, mRecordCreateTimeMap).anyMatch(Objects::isNull)) {
            return;
        }
        HwLog.info(TAG, "rebuildNormalRecordDurationCache");
        mRecordMordMap.clear();
        mRecordCreateTimeMap.clear();
        mRecordDurationMap.clear();
        mHasSpeechTextMap.clear();

        List<FileInfo> allList = getAllFileInfoList();
        if (allList != null) {
            allList.forEach((FileInfo fileInfo) -> {
                String key = fileInfo.getFilePath();
                long duration = fileInfo.getDuration();
                mRecordDurationMap.put(key, duration);
                mRecordCreateTimeMap.put(key, fileInfo.getCreateTime());
                mRecordMordMap.put(key, fileInfo.getRecordMode());
                mHasSpeechTextMap.put(key, fileInfo.getSpeechFlag());
            });
        }
    }

    /**
     *  Get all file info list
     * @return file info list
     */
    public List<FileInfo> getAllFileInfoList() {
        // The query runs on the calling thread. When no external storage is present, null is
        // passed as the second path.
        HwLog.info(TAG, "getAllFileInfoList");
        String internalPath = getRecordScannerPath(RemainingTimeCalculator.getInternalStorage(),
                FILE_NORMAL_RECORDER);
        String sdCardPath = null;
        if (RemainingTimeCalculator.hasExternalStorage()) {
            sdCardPath = getRecordScannerPath(RemainingTimeCalculator.getExternalStorage(),
                    FILE_NORMAL_RECORDER);
        }
        return RecordRepository.getInstance().queryRecordListDatabase(internalPath,
                sdCardPath);
    }

    /**
     * Get trash file info list
     * @return file info list
     */
    public List<FileInfo> getAllTrashFileInfoList() {
        HwLog.info(TAG, "getAllTrashFileInfoList");
        // Only the trash folder name is passed, with no storage root and no second path.
        String internalPath = Config.TRASH_RECORD_DIR;
        return RecordRepository.getInstance().queryRecordListDatabase(internalPath,
                null);
    }

    /**
     * ConcurrentHashMap rejects null keys, so path must not be null.
     */
    public void setPathRecognizeIng(String path, boolean state) {
        mPathRecognizeIngMap.put(path, state);
    }

    /**
     * A path never set reads as false.
     */
    public boolean isPathRecognizeIng(String path) {
        if (mPathRecognizeIngMap.get(path) == null) {
            return false;
        }
        return mPathRecognizeIngMap.get(path);
    }

    public int getNormalRecordNum() {
        return mNormalRecordNumber;
    }

    public void setNormalRecordNum(int num) {
        mNormalRecordNumber = num;
    }

    /**
     * Callbacks arrive on the main thread after a rebuild of the matching type.
     */
    public static interface OnChangedListener {
        /**
         * Trigger notification file list change
         */
        public void onFileListChanged();
    }

    /**
     * An inner class, so its messages call the enclosing singleton's rebuild methods on the worker
     * looper.
     */
    public class WorkerHandler extends Handler {
        static final int REBUILD_CACHE = 1;
        static final int SYNC_MEDIA = 2;
        /**
         * Delay in milliseconds, passed to sendEmptyMessageDelayed by syncFileDir.
         */
        static final int SYNC_INTERVAL = 300;

        WorkerHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            HwLog.warn(TAG, "handleMessage" + msg.what);
            switch (msg.what) {
                case REBUILD_CACHE:
                    int type = msg.arg1;
                    rebuildCacheByType(type);
                    break;
                // Refreshes the normal maps, then starts the database's record update thread;
                // lists stay as they were and no listener is notified.
                case SYNC_MEDIA:
                    rebuildNormalRecordDurationCache();
                    AppDatabaseHelper.getInstance().startRecordUpdateThread();
                    break;
                default:
                    break;
            }
        }
    }
}
