/*
 * Estimates how many seconds of recording remain and chooses the storage root to record to,
 * internal or external, from two static path fields. The estimate combines free blocks on the
 * chosen root, minus a reserve, with the encoding rate, an optional file-size cap and an optional
 * time limit. The chosen limit kind is stored in mCurrentLowerLimit. The constructor, which runs
 * once through getInstance, reads the static paths to choose the first root. timeRemaining uses
 * per-recording state set through reset, setBitRate, setFileSizeLimit, setLimitedTime and
 * setStartTime. Static helpers report free bytes through StatFs, returning -1 on failure, and
 * classify or rewrite paths by their prefixes.
 */
package com.hihonor.hivoice.waveform.utils;

import android.os.StatFs;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * RemainingTimeCalculator
 **/
public class RemainingTimeCalculator {
    private static final String TAG = "RemainTimeCalculator";
    /**
     * Block size used to scale the reserved block count.
     */
    public static final int FAT32_BLOCK_SIZE = 4096;
    /**
     * sRemainingTimeCalculator
     */
    private static RemainingTimeCalculator sRemainingTimeCalculator;
    /**
     * 20M
     */
    public static final long MAX_MEMORY = (long) 20 * 1024 * 1024;

    /**
     * Number of blocks kept free on the storage.
     */
    public static final long MEMORY_REMAINING_IN_SDCARD = 5 * 1024;

    /**
     * UNKNOWN_LIMIT
     */
    private static final int UNKNOWN_LIMIT = 0;

    /**
     * FILE_SIZE_LIMIT
     */
    public static final int FILE_SIZE_LIMIT = 1;

    /**
     * DISK_SPACE_LIMIT
     */
    public static final int DISK_SPACE_LIMIT = 2;
    /**
     * STORAGE_NOT_ACCESSABLE
     */
    private static final int STORAGE_NOT_ACCESSABLE = 3;

    /**
     * BATTERY_WARN_ONLY
     */
    public static final int BATTERY_WARN_ONLY = 4;

    /**
     * BATTERY_SHOT_ONLY
     */
    public static final int BATTERY_SHOT_ONLY = 5;

    /**
     * DISK_WARN_ONLY
     */
    public static final int DISK_WARN_ONLY = 6;

    /**
     * DISK_SHORT_ONLY
     */
    public static final int DISK_SHORT_ONLY = 7;

    /**
     * BATTERY_WARN_DISK_WARN
     */
    public static final int BATTERY_WARN_DISK_WARN = 8;

    /**
     * BATTERY_SHORT_DISK_SHORT
     */
    public static final int BATTERY_SHORT_DISK_SHORT = 9;

    /**
     * BATTERY_FULL_DISK_FULL
     */
    public static final int BATTERY_FULL_DISK_FULL = 10;
    /**
     * INVALID_TIME
     */
    private static final int INVALID_TIME = -1;
    /**
     * INVALID_SIZE
     */
    private static final int INVALID_SIZE = -1;
    /**
     * mCurrentLowerLimit
     */
    private int mCurrentLowerLimit = UNKNOWN_LIMIT;
    /**
     * mSdcardDirectory
     */
    private File mSdcardDirectory;

    // State for tracking the free blocks of local storage.
    /**
     * mBlocksChangedTime
     */
    private long mBlocksChangedTime;

    /**
     * mLastBlocks
     */
    private long mLastBlocks;

    /**
     * mCurrentBlocksLimit
     */
    private long mCurrentBlocksLimit = MEMORY_REMAINING_IN_SDCARD;

    // State for tracking file size of recording.
    /**
     * mRecordingFile
     **/
    private File mRecordingFile;

    /**
     * mFileSizeChangedTime
     **/
    private long mFileSizeChangedTime;

    /**
     * mLastFileSize
     **/
    private long mLastFileSize;

    // Rate of encoding in bytes per second. This is just a rough estimate.
    /**
     * mBytesPerSecond
     **/
    private int mBytesPerSecond = 1600;

    // Maximum time limit imposed by the caller.
    /**
     * mLimitedTime
     **/
    private long mLimitedTime = INVALID_TIME;

    /**
     * mStartTime
     */
    private long mStartTime = 0;

    /**
     * mMaxBytes
     */
    private long mMaxBytes;

    /**
     * MNT
     */
    private static final String DIR_MNT_MEDIA_RW = "/mnt/media_rw/";

    /**
     * STORAGE
     */
    private static final String DIR_STORAGE = "/storage/";

    /**
     * EMULATED
     */
    private static final String DIR_STORAGE_EMULATED = "/storage/emulated/";

    /**
     * Shared by every caller and set only through the static setters; they stay null until set.
     */
    private static String sInternalStorage;
    private static String sExternalStorage;

    /**
     * Picks the root from the system property. If it has 20 MiB or less free, switchStoragePath(0)
     * may move to the other root and recompute the block reserve; otherwise only the reserve is
     * recomputed.
     */
    private RemainingTimeCalculator() {
        resetSdcardDirectory();
        if (!diskSpaceAvailable(mSdcardDirectory)) {
            // switch file.
            switchStoragePathInternal();
        } else {
            getCurrentLimitAvailableSize(mSdcardDirectory);
        }
    }


    /**
     * Whether the internal storage has any available blocks.
     */
    public static boolean diskInternalSpaceAvailable() {
        StatFs statFs = null;
        try {
            // StatFs throws IllegalArgumentException for a path it cannot stat, which is reported
            // as no space.
            statFs = new StatFs(getInternalStorage());
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "diskInternalSpaceAvailable: error");
            return false;
        }
        statFs.getAvailableBlocks();
        return statFs.getAvailableBlocks() > 0;
    }

    /**
     * Returns the path, or an empty string if it is empty.
     */
    public static String externalStorageReplacePath(String path) {
        return TextUtils.isEmpty(path) ? "" : path;
    }

    /**
     * Replaces the /mnt/media_rw/ prefix of an external card path with /storage/.
     * Other paths are returned unchanged.
     */
    public static String externalStorageReplacePathAtO(String path) {
        if (!TextUtils.isEmpty(path) && path.startsWith("/mnt/media_rw/")) {
            return path.replace("/mnt/media_rw/", DIR_STORAGE);
        }
        return path;
    }

    @NonNull
    public static File getLocalPath(@Nullable String path) {
        // A null path becomes an empty-path File, so callers can call exists() without a null
        // check; that call returns false.
        return path == null ? new File("") : new File(path);
    }

    /**
     * getCurrentLimitAvailableSize
     *
     * @param file file
     */
    private void getCurrentLimitAvailableSize(File file) {
        StatFs statFs = null;
        try {
            String path = file.getCanonicalPath();
            statFs = new StatFs(path);
        } catch (IllegalArgumentException | IOException e) {
            LogUtils.logError(TAG, "getCurrentLimitAvailableSize: error");
            return;
        }
        // Integer division scales the reserve to the real block size. With 4096-byte blocks the
        // factor is 1, so the reserve stays 5120 blocks. With 16384-byte blocks the factor is 4,
        // so the reserve is 1280 blocks, about the same number of bytes. Block sizes under 4096
        // give 0, which is clamped to 1 so the division below never divides by zero.
        long blockSize = statFs.getBlockSize() / FAT32_BLOCK_SIZE;
        blockSize = blockSize == 0 ? 1 : blockSize;
        mCurrentBlocksLimit = MEMORY_REMAINING_IN_SDCARD / blockSize;
    }

    /**
     * getDiskSpace
     *
     * @param file file
     * @return long
     */
    public static long getDiskSpace(File file) {
        StatFs statFs = null;
        if (file == null) {
            return INVALID_SIZE;
        }
        try {
            // The canonical path resolves links before StatFs reads it. Any failure, like a null
            // file, yields -1, and callers comparing against a positive threshold then see no
            // space.
            String path = file.getCanonicalPath();
            statFs = new StatFs(path);
        } catch (IllegalArgumentException | IOException e) {
            LogUtils.logError(TAG, "getDiskSpace : error");
            return INVALID_SIZE;
        }
        return getFreeSize(statFs);
    }

    public static String getExternalStorage() {
        return sExternalStorage;
    }

    private static long getFreeSize(StatFs statFs) {
        if (statFs == null) {
            return INVALID_SIZE;
        }
        long blocks = statFs.getAvailableBlocks();
        long blockSize = statFs.getBlockSize();
        return blocks * blockSize;
    }

    /**
     * Returns the shared instance, creating it on first use.
     */
    public static synchronized RemainingTimeCalculator getInstance() {
        // synchronized, so concurrent first calls still build only one instance.
        if (sRemainingTimeCalculator == null) {
            sRemainingTimeCalculator = new RemainingTimeCalculator();
        }
        return sRemainingTimeCalculator;
    }

    public static String getInternalStorage() {
        return sInternalStorage;
    }

    @Nullable
    public static String getOtherStorage(String curDeletePath) {
        if (curDeletePath == null) {
            return null;
        }
        // A path under the internal root maps to the external root, and a path under the external
        // root maps to the internal root; any other path maps to null. The internal root is tested
        // first.
        return curDeletePath.contains(sInternalStorage) ? sExternalStorage : (curDeletePath
                .contains(sExternalStorage) ? sInternalStorage : null);
    }

    public static boolean hasExternalStorage() {
        // The external root counts only if it exists and differs from the internal root, so a
        // configuration with both set to the same path reports neither root.
        return getLocalPath(sExternalStorage).exists() && !sInternalStorage.equals(sExternalStorage);
    }

    public static boolean hasInternalStorage() {
        return getLocalPath(sInternalStorage).exists() && !sInternalStorage.equals(sExternalStorage);
    }

    public static boolean isExternalStorageAtO(String path) {
        if (path == null) {
            return false;
        }
        // "/storage/ABCD/a" is external; "/storage/emulated/0/a" is not.
        return path.startsWith(DIR_STORAGE) && !path.startsWith(DIR_STORAGE_EMULATED);
    }

    public static boolean isExternalStorageAtP(String path) {
        if (path == null) {
            return false;
        }
        return path.startsWith(DIR_MNT_MEDIA_RW);
    }

    /**
     * Judge whether internal storage or external storage.
     */
    public boolean isFileNeedChangeStorageDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Any non-empty path that does not contain the internal root counts, including paths on
        // neither root.
        return !path.contains(sInternalStorage);
    }

    /**
     * resetSdcardDirectory
     */
    private void resetSdcardDirectory() {
        // The property value "1" selects the external root. A missing property defaults to "0" and
        // selects the internal root. VtUtil is given the same root each time the choice changes.
        if ("1".equals(SystemPropertiesEx.get("persist.sys.primarysd", "0"))) {
            // sd card
            mSdcardDirectory = getLocalPath(sExternalStorage);
            VtUtil.setSdcardRoot(sExternalStorage);
        } else {
            // internal
            mSdcardDirectory = getLocalPath(sInternalStorage);
            VtUtil.setSdcardRoot(sInternalStorage);
        }
    }

    public static void setExternalStorage(String mExternalStorage) {
        sExternalStorage = mExternalStorage;
    }

    public static void setInternalStorage(String mInternalStorage) {
        sInternalStorage = mInternalStorage;
    }

    /**
     * switchStoragePathInternal
     */
    private void switchStoragePathInternal() {
        switchStoragePath();
    }

    // Which limit we are running into when recording.
    public int currentLowerLimit() {
        return mCurrentLowerLimit;
    }

    /**
     * diskSpaceAvailable
     *
     * @return boolean
     */
    public final boolean diskSpaceAvailable() {
        return diskSpaceAvailable(mSdcardDirectory);
    }

    /**
     * diskSpaceAvailable
     *
     * @return boolean
     */
    public final boolean diskSpaceAvailable(long limit) {
        return diskSpaceAvailable(mSdcardDirectory, limit);
    }

    /**
     * getSdcardDirectory
     *
     * @return String
     */
    public String getSdcardDirectory() {
        return FileUtils.getFileCanonicalPath(mSdcardDirectory);
    }

    /**
     * reset
     */
    public void reset() {
        // Clears only per-recording tracking. mLimitedTime, mStartTime and mBytesPerSecond keep
        // their values, so a time limit carries into the next recording until it is replaced.
        mCurrentLowerLimit = UNKNOWN_LIMIT;
        mBlocksChangedTime = INVALID_TIME;
        mFileSizeChangedTime = INVALID_TIME;
        mRecordingFile = null;
        mMaxBytes = 0;
    }

    public void setBitRate(int bitRate) {
        // Converts bits to bytes per second: 128000 gives 16000. Rates under 8 give 0, which
        // timeRemaining replaces.
        mBytesPerSecond = bitRate / 8;
    }

    public void setFileSizeLimit(File file, long maxBytes) {
        mRecordingFile = file;
        mMaxBytes = maxBytes;
    }

    public void setLimitedTime(long maxSeconds) {
        // Non-positive values leave the previous limit in place. 60 seconds becomes 61000 ms.
        if (maxSeconds > 0) {
            // Add 1 second to the limit so that recording time is at least what
            // user requires.
            mLimitedTime = (maxSeconds + 1) * 1000;
        }
    }

    /**
     * Compared against System.currentTimeMillis in timeRemaining, so it must be given on that
     * clock.
     */
    public void setStartTime(long startTime) {
        mStartTime = startTime;
    }

    /**
     * switchStoragePath
     * <p>
     */
    public final void switchStoragePath() {
        switchStoragePath(0);
    }

    /**
     * Estimates the remaining recording time in seconds, or returns -1 if the storage is not accessible.
     */
    public long timeRemaining() {
        // Calculate how long we can record based on free disk space.
        long remaingBlock = 0;
        long blockSize = 0;
        try {
            // A root that cannot be resolved or stat'ed marks STORAGE_NOT_ACCESSABLE and returns
            // -1.
            StatFs fs = new StatFs(mSdcardDirectory.getCanonicalPath());
            remaingBlock = fs.getAvailableBlocks();
            blockSize = fs.getBlockSize();
        } catch (IllegalArgumentException | IOException e) {
            LogUtils.logError(TAG, "timeRemaining : error");
            mCurrentLowerLimit = STORAGE_NOT_ACCESSABLE;
            return INVALID_SIZE;
        }
        long current = System.currentTimeMillis();
        // Free blocks change in coarse steps. The baseline restarts on each change, and the
        // seconds elapsed since then are subtracted below, so the estimate keeps counting down
        // between updates.
        if (mBlocksChangedTime == INVALID_TIME || remaingBlock != mLastBlocks) {
            mBlocksChangedTime = current;
            mLastBlocks = remaingBlock;
        }

        // A zero rate is replaced by 1600 bytes per second so the divisions below never divide by
        // zero.
        if (mBytesPerSecond == 0) {
            setBitRate(12800);
        }
        // Example: 100000 free blocks, a 5120-block reserve and 4096-byte blocks at 1600 B/s give
        // 94880 × 4096 / 1600 = 242892 s. Three seconds after the last block change, the result is
        // 242889.
        long result = remaingBlock - mCurrentBlocksLimit;
        result = result * blockSize / mBytesPerSecond;
        result -= (current - mBlocksChangedTime) / 1000;
        // Without a recording file, only the disk bound applies and the time limit below is
        // skipped.
        if (mRecordingFile == null) {
            mCurrentLowerLimit = DISK_SHORT_ONLY;
            return result;
        }
        long size = mRecordingFile.length();
        // Same baseline scheme as the free blocks, applied to the recording file's size.
        if (mFileSizeChangedTime == INVALID_TIME || size != mLastFileSize) {
            mFileSizeChangedTime = current;
            mLastFileSize = size;
        }
        // Example: a 1600000-byte cap with 800000 bytes written at 1600 B/s leaves 500 s. The
        // seconds since the size last changed are subtracted, then one more second at the next
        // step as a margin.
        long sizeLeft = mMaxBytes - size;
        long timeLeft = sizeLeft / mBytesPerSecond - (current - mFileSizeChangedTime) / 1000;
        timeLeft--;
        // When the two bounds are equal, FILE_SIZE_LIMIT is reported.
        mCurrentLowerLimit = (result < timeLeft) ? DISK_SPACE_LIMIT : FILE_SIZE_LIMIT;
        result = Math.min(timeLeft, result);

        // If time limit is set, apply it.
        if (mLimitedTime != INVALID_TIME) {
            // Example: a 61000 ms limit with recording started 20000 ms ago gives 41 s. This only
            // caps the result; mCurrentLowerLimit is not changed for it.
            long limitedTimeLeft = mLimitedTime - (current - mStartTime);
            result = Math.min(limitedTimeLeft / 1000, result);
        }
        return result;
    }

    /**
     * diskSpaceAvailable
     *
     * @param file file
     * @return boolean
     */
    private boolean diskSpaceAvailable(File file) {
        // True only above 20 MiB; a -1 error result counts as unavailable.
        return (getDiskSpace(file) > MAX_MEMORY);
    }

    private boolean diskSpaceAvailable(String path) {
        return (getDiskSpace(path) > MAX_MEMORY);
    }

    public boolean diskSpaceAvailable(File file, long limit) {
        // The requested bytes must fit on top of the 20 MiB margin.
        return (getDiskSpace(file) > limit + MAX_MEMORY);
    }

    public boolean diskSpaceAvailable(String path, long limit) {
        return (getDiskSpace(path) > limit + MAX_MEMORY);
    }

    /**
     * Starts again from the property-chosen root. If that root cannot hold expectedSize plus the
     * margin, it moves to the external root when that root exists with more than 20 MiB free.
     * Otherwise, if the current root is the external path, it falls back to the internal root when
     * that root exists.
     */
    public void switchStoragePath(long expectedSize) {
        resetSdcardDirectory();
        if (!diskSpaceAvailable(expectedSize)) {
            // The external root is checked against the 20 MiB margin only, not against
            // expectedSize.
            if (getLocalPath(sExternalStorage).exists() && diskSpaceAvailable(sExternalStorage)) {
                mSdcardDirectory = getLocalPath(sExternalStorage);
                VtUtil.setSdcardRoot(sExternalStorage);
            } else if (sExternalStorage == null) {
                // A null external path returns early, so the reserve is not recomputed.
                return;
            } else {
                boolean isSameFile = false;
                try {
                    // isSameFile throws IOException when either path does not exist; that case
                    // returns without recomputing the reserve.
                    isSameFile = Files.isSameFile(mSdcardDirectory.toPath(), Paths.get(sExternalStorage));
                } catch (IOException e) {
                    LogUtils.logError(TAG, "switchStoragePath: file not exist.");
                    return;
                }
                if (isSameFile) {
                    if (getLocalPath(sInternalStorage).exists()) {
                        mSdcardDirectory = getLocalPath(sInternalStorage);
                        VtUtil.setSdcardRoot(sInternalStorage);
                    }
                }
            }
        }
        // Recomputes the block reserve for whichever root was finally chosen.
        getCurrentLimitAvailableSize(mSdcardDirectory);
    }

    /**
     * Unlike the File overload, the path is passed to StatFs without being made canonical.
     */
    public static long getDiskSpace(String path) {
        StatFs statFs = null;
        try {
            statFs = new StatFs(path);
        } catch (IllegalArgumentException e) {
            LogUtils.logError(TAG, "getDiskSpace: error");
            return INVALID_SIZE;
        }
        return getFreeSize(statFs);
    }
}
