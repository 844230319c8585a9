/*
 * Static helpers for a recorder's files: checking, deleting, moving, naming, reading and writing
 * them, and handling the trash ("沉底") workflow. Moving to trash, migrating old trash and restoring
 * all go through the private copy-then-delete moveFileByCopy. Only after that move succeeds do
 * they update the FileInfo, the Room record DAO, the FileListCache and the shared recycle content
 * provider, in that order. Trash locations are built by buildTrashDirPath, and fixEmptyDeleteTime
 * and fixEmptyDataFrom parse those same segments back out of a path. Name helpers pick
 * non-clashing names, either by "(n)" before the extension or by a "_n" suffix.
 */
package com.android.soundrecorder.util;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.icu.text.DecimalFormat;
import android.icu.text.NumberFormat;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.android.soundrecorder.file.FileInfo;
import com.android.soundrecorder.file.FileListCache;
import com.hihonor.soundrecorder.datasource.db.AppDataBase;
import com.hihonor.soundrecorder.util.MediaScanHelper;
import com.hihonor.soundrecorder.util.ParseUtils;
import com.hihonor.hivoice.waveform.utils.RemainingTimeCalculator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * FileUtils工具类
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    private static final String[] AUDIO_EXTENSIONS = {"amr", "m4a", "wav"};
    /**
     * True only for a non-null path naming an existing regular file; directories and missing paths
     * give false.
     */
    public static boolean checkFilePath(final String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean checkFile(final File file) {
        return file != null && file.exists() && file.isFile();
    }

    public static boolean checkDirectory(final File file) {
        return file != null && file.exists() && file.isDirectory();
    }

    /**
     * A null path gives false without touching the filesystem; otherwise delegates to
     * deleteFile(File), which only deletes regular files.
     */
    public static boolean deleteFile(final String path) {
        return path != null && deleteFile(new File(path));
    }

    /**
     * 通过拷贝再删除源文件的方式移动文件
     */
    private static void moveFileByCopy(Path source, Path target, boolean isCrossPartition) throws IOException {
        // Copies rather than renames, so it also works across storage partitions. The source is
        // deleted only after the copy is confirmed to exist, so a failed copy never loses the
        // original.
        HwLog.info(TAG, "moveFileByCopy");
        if (!Files.exists(source) || !Files.isRegularFile(source)) {
            throw new NoSuchFileException("source file not exist or not regular file: " + source);
        }
        // A null target is logged and the method returns normally, so callers cannot tell this
        // case from success.
        if (target == null) {
            HwLog.error(TAG, "moveFileByCopy: target is null");
            return;
        }
        Path parent = target.getParent();
        // Missing parent directories are created first, because Files.copy fails if the target's
        // parent is absent.
        if ((parent != null) && (!Files.exists(parent))) {
            Files.createDirectories(parent);
        }
        // REPLACE_EXISTING overwrites a file already at the target; callers that must not
        // overwrite pick a free name first with generateFileNameIfExistPlus. COPY_ATTRIBUTES keeps
        // attributes such as the last-modified time, which fixEmptyDeleteTime may later read.
        Files.copy(source, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        if (!Files.exists(target)) {
            throw new FileSystemException("copy file failed: " + source + " -> " + target);
        }
        File sourceFile = new File(source.toString());
        // A failed delete is not reported, so the source can remain next to its copy.
        if (sourceFile.exists()) {
            boolean deleteResult = sourceFile.delete();
            // Cleanup of the source's parent folder runs only for a cross-partition move whose
            // delete succeeded. deletePublicTrashFolder then removes that folder and any emptied
            // ancestors, but only under .File_Recycle.
            if (isCrossPartition && deleteResult) {
                //删除原有的沉底文件目录
                String canonicalPath = getCanonicalPath(sourceFile.getParentFile());
                deletePublicTrashFolder(canonicalPath);
            }
        } else {
            HwLog.warn(TAG, "moveFileByCopy: file not exists");
        }
    }

    /**
     * Wrapper that takes string paths and swallows IOException after logging, so the caller gets
     * no failure signal.
     */
    public static void moveFileByCopy(String source, String target, boolean isCrossPartition) {
        try {
            moveFileByCopy(Paths.get(source), Paths.get(target), isCrossPartition);
        } catch (IOException e) {
            HwLog.error(TAG, "move file error. ");
        }
    }

    /**
     * Same as the wrapper above with isCrossPartition false, so no trash folder cleanup is
     * attempted.
     */
    public static void moveFileByCopy(String source, String target) {
        try {
            moveFileByCopy(Paths.get(source), Paths.get(target), false);
        } catch (IOException e) {
            HwLog.error(TAG, "move file error. ");
        }
    }

    /**
     * 将录音文件移入沉底目录.
     * @param fileInfo 需要删除的文件信息
     */
    public static void moveSoundsFileToTrash(FileInfo fileInfo) {
        // The FileInfo path is the file's current location before the move; it is left unchanged
        // here and later supplies the srcpath column in insertToPublicTrashDb.
        String path = fileInfo.getFilePath();
        if (TextUtils.isEmpty(path)) {
            HwLog.warn(TAG, "moveSoundsFileToTrash path is null.");
            return;
        }
        // One timestamp is used for the directory name, the DB row and the provider row, so
        // fixEmptyDeleteTime can later recover it from the path.
        long deleteTime = System.currentTimeMillis();
        String targetDir = buildTrashDirPath(path, deleteTime);
        // Picks a free name inside the trash directory so REPLACE_EXISTING never overwrites an
        // earlier trashed file with the same name; for example, "a.m4a" becomes "a(1).m4a" if
        // "a.m4a" is already there.
        String plusFileName = generateFileNameIfExistPlus(targetDir, fileInfo.getFileName());
        String target = targetDir + "/" + plusFileName;
        try {
            moveFileByCopy(Paths.get(path), Paths.get(target), false);
        } catch (IOException e) {
            HwLog.error(TAG, "moveSoundsFileToTrash: move file error. ");
            // On a failed move nothing below runs, so the DB, cache and provider stay consistent
            // with the file still in its original place.
            return;
        }

        fileInfo.setFileName(plusFileName);
        fileInfo.setDeletedTime(deleteTime);
        // dataFrom records the original path; restoreTrashFileToSounds later uses it as the
        // restore location.
        fileInfo.setDataFrom(path);
        //更新数据库
        AppDataBase.getInstance().recordDao().updateDeleteInfo(path, fileInfo.getFileName(), target, path, deleteTime);
        //更新缓存
        FileListCache.getInstance().updateCache(target, path, fileInfo);

        //同步插入公共回收站数据库
        insertToPublicTrashDb(fileInfo, target, deleteTime);
    }

    /**
     * 根据filePath 和delete 生成 trash dir path.
     */
    @NonNull
    public static String buildTrashDirPath(String filePath, long deleteTime) {
        // An empty input returns "" instead of null, matching the @NonNull contract.
        if (TextUtils.isEmpty(filePath)) {
            HwLog.warn(TAG, "buildTrashDirPath path is null.");
            return "";
        }
        String child = "hn_recycle_content";
        // Any path containing "CallRecord" goes to a separate CallRecord subfolder so call
        // recordings and normal recordings restore to their own trees.
        if (filePath.contains("CallRecord")) {
            child = "CallRecord/hn_recycle_content";
        }
        String recyclePath = Config.TRASH_RECORD_DIR;
        // Example: with deleteTime 123 and a non-call path, the result is TRASH_RECORD_DIR + "123"
        // + FILE_PARENT_PATH + "hn_recycle_content". fixEmptyDeleteTime parses the number back out
        // from between the first and last segments.
        return recyclePath + deleteTime + Config.Trash.FILE_PARENT_PATH + child;
    }

    /**
     * 将旧沉底文件移动到新沉底目录
     */
    public static void moveSoundsTrashOldToNew(FileInfo fileInfo, @NonNull Map<String, FileInfo> oldSoundsTrashMap) {
        // The FileInfo path here is the file's old trash location; buildTrashDirPath uses it only
        // for the "CallRecord" check, while the directory comes from the stored delete time.
        long delete = fileInfo.getDeletedTime();
        String path = fileInfo.getFilePath();
        String newPath = buildTrashDirPath(path, delete) + "/" + fileInfo.getFileName();
        //更新数据库
        AppDataBase.getInstance().recordDao().updatePathInNormalTable(path, newPath);
        //移动文件
        moveFileByCopy(path, newPath);

        String dataFrom = fileInfo.getDataFrom();
        // Without an original path the entry cannot be restored, so it is kept out of the caller's
        // map and out of the public trash provider.
        if (TextUtils.isEmpty(dataFrom)) {
            //如果from为空，不能放入内存了
            HwLog.error(TAG, "moveSoundsTrashOldToNew:dataFrom is null, fileInfo: " + fileInfo);
            return;
        }
        // filePath is reset to the original location before the provider insert so
        // insertToPublicTrashDb derives srcpath from that original directory. The map is keyed by
        // the new trash path.
        fileInfo.setFilePath(dataFrom);
        oldSoundsTrashMap.put(newPath, fileInfo);
        insertToPublicTrashDb(fileInfo, newPath, delete);
    }

    //恢复文件
    public static void restoreTrashFileToSounds(FileInfo fileInfo) {
        // path is the current trash location; it later serves as the DB key, the old cache key and
        // the provider row to delete.
        String path = fileInfo.getFilePath();
        //如果from为空，不能直接判空return，尝试从from中获取一次
        fixEmptyDataFrom(fileInfo, path);
        String dataFrom = fileInfo.getDataFrom();
        if (TextUtils.isEmpty(dataFrom)) {
            HwLog.warn(TAG, "restoreTrashFileToSounds:dataFrom is null.");
            return;
        }
        Path absolutePath = Paths.get(dataFrom);
        Path targetDir = absolutePath.getParent().toAbsolutePath();
        // The restore lands in the original directory, renamed with "(n)" if a file of that name
        // already exists there.
        String plusFileName = generateFileNameIfExistPlus(targetDir.toString(), fileInfo.getFileName());
        Path targetPath = targetDir.resolve(plusFileName);
        String targetPathStr = targetPath.toString();
        //文件拷贝
        try {
            // isCrossPartition is true here, so a successful delete also tries to prune the
            // source's emptied folder, which only happens under .File_Recycle.
            moveFileByCopy(Paths.get(path), Paths.get(targetPathStr), true);
        } catch (IOException e) {
            HwLog.error(TAG, "restoreTrashFileToSounds: move file error. ");
            return;
        }
        //修改db
        fileInfo.setFileName(plusFileName);
        fileInfo.setFilePath(targetPathStr);
        // dataFrom null and deletedTime -1 mark the record as no longer in trash;
        // fixEmptyDeleteTime treats -1 as the empty value.
        fileInfo.setDataFrom(null);
        fileInfo.setDeletedTime(-1L);
        AppDataBase.getInstance().recordDao().updateDeleteInfo(path, fileInfo.getFileName(),
                targetPathStr, null, -1L);

        //修改缓存
        FileListCache.getInstance().updateCache(targetPathStr, path, fileInfo);

        //刷新媒体库
        MediaScanHelper.create(AppUtils.getApp()).scanFile(targetPathStr);
        //删除公共回收站的数据库中数据
        deleteFromPublicTrashDb(Collections.singletonList(path));
    }

    /**
     * 修复dataFrom为空的逻辑
     */
    public static void fixEmptyDataFrom(@NonNull FileInfo fileInfo, String trashPath) {
        String dataFrom = fileInfo.getDataFrom();
        // Rebuilds the original path from the trash path by taking the text from the last
        // occurrence of the public "Sounds" directory up to the last "hn_recycle_content" marker,
        // then appending the file name. If either marker is missing, the FileInfo is left
        // unchanged.
        if (TextUtils.isEmpty(dataFrom)) {//如果from为空，不能直接判空return，尝试从沉底路径中获取一次
            File rootPath = Environment.getExternalStoragePublicDirectory("Sounds");
            int soundsStart = trashPath.lastIndexOf(rootPath.toString());
            int recordStart = trashPath.lastIndexOf("hn_recycle_content");
            if (soundsStart != -1 && recordStart != -1) {
                // The kept slice ends just before the marker, so it still carries the separator
                // after the segment that contained the file; for a CallRecord trash path it also
                // includes "CallRecord/".
                dataFrom = trashPath.substring(soundsStart, recordStart) + fileInfo.getFileName();
                if (!TextUtils.isEmpty(dataFrom)) {
                    fileInfo.setDataFrom(dataFrom);
                }
                HwLog.info(TAG, "dataFrom is empty, get it from trash path");
            }
        }
    }

    /**
     * 修复delete为空的情况.
     */
    public static void fixEmptyDeleteTime(FileInfo fileInfo) {
        String child = "hn_recycle_content";
        // Only -1 is treated as a missing delete time; any other value, including 0, is kept.
        if (fileInfo.getDeletedTime() == -1L) {
            if (fileInfo.getFilePath().contains("CallRecord")) {
                child = "CallRecord/hn_recycle_content";
            }
            int start = fileInfo.getFilePath().indexOf(Config.TRASH_RECORD_DIR);
            // These markers are the same segments buildTrashDirPath places around the timestamp.
            int end = fileInfo.getFilePath().indexOf(Config.Trash.FILE_PARENT_PATH + child);
            if (start != -1 && end != -1) {
                // Example: with a path of the form TRASH_RECORD_DIR + "123" + FILE_PARENT_PATH +
                // "hn_recycle_content/a.m4a", the slice is "123" and the delete time becomes 123.
                String deleteTimeStr = fileInfo.getFilePath().substring(start + Config.TRASH_RECORD_DIR.length(), end);
                try {
                    // If the slice is not a valid long, the file's last-modified time is used
                    // instead; that value is 0 when the file does not exist.
                    fileInfo.setDeletedTime(Long.parseLong(deleteTimeStr));
                } catch (Exception ex) {
                    //deletetime为空 需要利用最后修改时间来刷新一次
                    HwLog.warn(TAG, "fixEmptyDeleteTime need get lastModified");
                    File file = new File(fileInfo.getFilePath());
                    try {
                        fileInfo.setDeletedTime(file.lastModified());
                    } catch (Exception exception) {
                        HwLog.warn(TAG, "fixEmptyDeleteTime get lastModified error");
                    }
                }
            }
        }
    }

    /**
     * 删除公共回收站.File_Recycle下的空文件夹
     * @param path 公共回收站父目录.
     */
    public static void deletePublicTrashFolder(String path) {
        HwLog.info(TAG, "deletePublicTrashFolder");
        if (TextUtils.isEmpty(path)) {
            return;
        }
        try {
            File locationFile = new File(path);
            // Missing paths and non-directories are ignored, so it can be called after any move
            // without pre-checks.
            boolean isExist = locationFile.exists() && locationFile.isDirectory();
            if (!isExist) {
                return;
            }

            //只允许删除公共回收站的文件 .File_Recycle
            if (!path.contains(".File_Recycle" + File.separator)) {
                return;
            }
            deleteParentFile(locationFile);

        } catch (Exception e) {
            HwLog.warn(TAG, "deletePublicTrashFolder error");
        }
    }

    private static void deleteParentFile(File locationFile) {
        // Recursion stops at the .File_Recycle directory itself, so that root is never deleted.
        if (locationFile.getName().equals(".File_Recycle")) {
            return;
        }
        // listFiles returns null on an I/O error or for a non-directory, which ends the climb.
        File[] files = locationFile.listFiles();
        if (files == null) {
            return;
        } else if (files.length == 0) {
            File parentFile = locationFile.getParentFile();
            boolean isParentFileExist = parentFile != null && parentFile.exists() && parentFile.isDirectory();
            if (isParentFileExist) {

                //删除空文件夹
                if (!locationFile.delete()) {
                    HwLog.info(TAG, "delete file_recycle fail!");
                }
            }
            deleteParentFile(parentFile);
        }
    }

    /**
     * Deletes depth-first so that each directory is empty by the time its own delete runs. Failed
     * deletes are silently ignored, and a null argument does nothing.
     */
    public static void deleteFolder(File folder) {
        if (folder == null) {
            return;
        }
        if (folder.isDirectory()) {
            File[] files = folder.listFiles();
            if (files != null) {
                for (File subFile : files) {
                    deleteFolder(subFile);
                }
            }
        }
        folder.delete();
    }

    /** 文件沉底时候插入公共回收站.
     * @param fileInfo 文件，在这个过程中，需要在数据库中插入trashPath
     * @param trashPath 沉底后的文件路径，不应该为空
     */
    @WorkerThread
    private static void insertToPublicTrashDb(FileInfo fileInfo, String trashPath, long deleteTime) {
        // The path read here is the file's original location, not the trash path, which callers
        // pass separately as trashPath.
        String absolutePath = fileInfo.getFilePath();
        if (TextUtils.isEmpty(absolutePath)) {
            HwLog.error(TAG, "insertToPublicTrashDb path is null, fileInfo: " + fileInfo);
            return;
        }

        ContentValues values = new ContentValues();
        final String uriStr = "content://com.hihonor.honorcloud.filemanager.sharedrecyclefileprovider/table_shared_recycle";
        Uri uri = null;
        String srcPath;
        // srcpath is the original file's parent directory; a path with no '/' is used whole.
        int index = absolutePath.lastIndexOf('/');
        if (index != -1) {
            srcPath = absolutePath.substring(0, index);
        } else {
            srcPath = absolutePath;
        }

        values.put("fileName", fileInfo.getFileName());
        // filePath holds the trash path, which is the column deleteFromPublicTrashDb selects on
        // when a file is restored.
        values.put("filePath", trashPath);
        values.put("fileSize", fileInfo.getFileSize());
        values.put("fileSha256", 0);
        values.put("modifyTime", getLT2UTC());
        // fileParent is recomputed from the original path and the same deleteTime, so it equals
        // the trash directory the file was moved into.
        values.put("fileParent", buildTrashDirPath(absolutePath, deleteTime));
        values.put("srcpath", srcPath);
        values.put("nameForSort", fileInfo.getFileName());
        values.put("isDirectory", 1);
        values.put("filetype", -1);
        values.put("fileCategory", 1);
        values.put("fileStatus", 1);
        values.put("dirCount", 0);
        values.put("fileCount", 0);
        values.put("version", 0);
        values.put("device", "");

        // Insert failures are logged and otherwise ignored, so the local trash state stays as is
        // even when the provider row is missing.
        try {
            uri = AppUtils.getContentResolver().insert(Uri.parse(uriStr), values);
        } catch (Exception e) {
            HwLog.warn(TAG, "insertToPublicTrashDb error: " + fileInfo.getFileName());
        }
        HwLog.info(TAG, "insertToPublicTrashDb: " + uri);
    }

    /**
     * Deletes provider rows by filePath in batches and returns true when every batch succeeds or
     * the list is empty. The first failing batch returns false, leaving earlier batches applied
     * and later ones unsent.
     */
    public static boolean deleteFromPublicTrashDb(@NonNull List<String> trashPaths) {
        ArrayList<ContentProviderOperation> updateList = new ArrayList<>();
        int index = 0;
        for (String path : trashPaths) {
            index++;
            ContentProviderOperation operation = ContentProviderOperation.newDelete(Uri.parse("content://com.hihonor.honorcloud.filemanager.sharedrecyclefileprovider/table_shared_recycle"))
                    .withSelection("filePath = ? ", new String[]{path}).build();
            updateList.add(operation);
            // 每1000条或最后一条时批量执行
            if (index % 1000 == 0 || index == trashPaths.size()) {
                try {
                    ContentProviderResult[] results = AppUtils.getContentResolver().applyBatch("com.hihonor.honorcloud.filemanager.sharedrecyclefileprovider", updateList);
                    HwLog.info(TAG, "deleteFromPublicTrashDb count: " + results.length);
                } catch (RuntimeException re) {
                    HwLog.error(TAG, "deleteFromPublicTrashDb runtime error");
                    return false;
                } catch (Exception e) {
                    HwLog.error(TAG, "deleteFromPublicTrashDb error");
                    return false;
                } finally {
                    // The list is cleared in finally so the next batch starts empty even after an
                    // exception.
                    updateList.clear();
                }
            }
        }
        return true;
    }

    /**
     * 判断文件是否位于沉底中
     * @param path 需要判断的文件路径
     * @return 如果位于沉底中，则true，否则false
     */
    public static boolean isFileInTrash(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Purely a string prefix test on the configured trash root; the file's existence is not
        // checked.
        return path.startsWith(Config.TRASH_RECORD_DIR);
    }

    /**
     * 判断文件是否位于旧沉底目录中
     * @param path 需要判断的文件路径
     * @return 如果位于旧沉底目录中，则true，否则false
     */
    public static boolean isFileInOldTrash(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        // Same prefix test, against the legacy trash root.
        return path.startsWith(Config.TRASH_RECORD_DIR_OLD);
    }

    /**
     * Replaces any existing file of the same name with a new file containing content, creating the
     * directory if needed. FileWriter uses the platform default charset.
     */
    public static void writeStringToNewFile(String directoryDir, String directoryFile, String content) {
        if (directoryDir == null || directoryFile == null) {
            HwLog.info(TAG, "The directoryDir or other parameters are empty, function execute return");
            return;
        }
        File directory = new File(directoryDir);
        if (!directory.exists()) {
            try {
                // mkdirs returns false also when the directory appeared in the meantime, so a
                // false result alone is not treated as an error.
                boolean created = directory.mkdirs();
                if (created) {
                    HwLog.info(TAG, "create directory successful ");
                } else {
                    HwLog.info(TAG, "The directory already exists or creation failed. ");
                }
            } catch (Exception e) {
                HwLog.error(TAG, "An exception occurred while creating the directory. " + e.getMessage());
            }
        }
        File file = new File(directoryDir, directoryFile);
        if (file.exists()) {
            // The old file is deleted first so that createNewFile can create a fresh one. If the
            // delete fails, createNewFile returns false and nothing is written.
            boolean delete = file.delete();
            if (delete) {
                HwLog.info(TAG, "File deleted successfully.");
            } else {
                HwLog.info(TAG, "File deleted failed.");
            }
        }
        BufferedWriter writer = null;
        try {
            boolean isCreate = file.createNewFile();
            if (!isCreate) {
                return;
            }
            writer = new BufferedWriter(new FileWriter(file));
            writer.write(content);
        } catch (IOException e) {
            HwLog.error(TAG, e.getMessage());
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    HwLog.error(TAG, e.getMessage());
                }
            }
        }
    }

    /**
     * Joins lines with "\n", so the result always ends with a newline when the file has content,
     * and CRLF endings become "\n". Any failure returns "", which looks the same as an empty file.
     */
    public static String readFileToString(String filePath) {
        StringBuilder stringBuilder = new StringBuilder();
        try (
            BufferedReader reader = new BufferedReader(new InputStreamReader(Files.newInputStream(new File(filePath).toPath())))) {
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuilder.append(line);
                stringBuilder.append("\n");
            }
        } catch (Exception e) {
            HwLog.error(TAG, "read File To String fail.");
            return "";
        }

        return stringBuilder.toString();
    }

    /**
     * Only deletes regular files; directories, missing files and null all give false.
     */
    public static boolean deleteFile(final File file) {
        if (checkFile(file)) {
            boolean result = file.delete();
            if (!result) {
                HwLog.error(TAG, "deleteFile fail.");
            }
            return result;
        }
        return false;
    }

    /**
     * 根据要保存文件夹的路径获取要保存文件夹，如果不存在会创建
     */
    @Nullable
    public static File getCutParentFile(@NonNull final String parentAbsolutePath) {
        // Guarantees an existing directory at the given path or returns null. A plain file at that
        // path is replaced by a directory; an existing directory has its files removed, while its
        // subdirectories stay.
        boolean result;
        File destParentFile = new File(parentAbsolutePath);
        if (!destParentFile.exists()) {
            result = destParentFile.mkdirs();
            if (!result) {
                HwLog.error(TAG, "getDestFilePath destParentFile.mkdirs() fail");
                return null;
            }
        } else if (destParentFile.isFile()) {
            result = destParentFile.delete();
            if (!result) {
                HwLog.error(TAG, "getDestFilePath destParentFile.delete() fail");
                return null;
            }
            result = destParentFile.mkdirs();
            if (!result) {
                HwLog.error(TAG, "getDestFilePath destParentFile.mkdirs() fail");
                return null;
            }
        } else {
            FileUtils.clearDirectory(destParentFile);
        }
        return destParentFile;
    }

    @NonNull
    public static List<String> getFilesInDirectory(@NonNull File directory) {
        // Lists only regular files, returning their names without extension via getFileShowName. A
        // name without any dot therefore yields "".
        if (!directory.isDirectory()) {
            return Collections.emptyList();
        }
        File[] filesInDir = directory.listFiles();
        if (filesInDir == null) {
            return Collections.emptyList();
        }
        List<String> fileNames = new ArrayList<>(16);
        for (File fileInDir : filesInDir) {
            if (fileInDir.isFile()) {
                fileNames.add(getFileShowName(fileInDir.getName()));
            }
        }
        return fileNames;
    }

    public static void clearDirectory(@NonNull File directory) {
        // Removes only the directory's immediate regular files; subdirectories and their contents
        // are untouched.
        if (directory == null || !directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isFile()) {
                boolean result = file.delete();
                if (!result) {
                    HwLog.error(TAG, "clearDirectory file.delete() fail");
                }
            }
        }
    }

    /**
     * 删除某个路径下文件以及子目录.
     *
     * @param fileOrDir 传入的目录路劲或者文件路径
     */
    public static void deleteFileOrDirectory(File fileOrDir) {
        // A plain file is deleted directly. A directory is emptied recursively first, because
        // File.delete fails on a non-empty directory.
        if (fileOrDir == null) {
            return;
        }
        File[] files = fileOrDir.listFiles();
        if (files == null) {
            if (fileOrDir.isFile() && !fileOrDir.delete()) {
                HwLog.error(TAG, "delete file fail");
            }
            return;
        }
        for (File file : files) {
            if (file != null) {
                if (file.isDirectory()) {
                    deleteFileOrDirectory(file);
                } else {
                    boolean isDeleteFile = file.delete();
                    if (!isDeleteFile) {
                        HwLog.error(TAG, "delete file fail");
                    }
                }
            }
        }
        boolean result = fileOrDir.delete();
        if (!result) {
            HwLog.error(TAG, "delete dir fail");
        }
    }

    /**
     * Deletes the directory's immediate regular files except those whose name equals a pass file's
     * name. Matching is by name only, so the pass files' own directories do not matter, and null
     * entries are skipped.
     */
    public static void clearDirectoryPassFiles(@NonNull File directory, File... passFiles) {
        if (!directory.isDirectory()) {
            return;
        }
        File[] files = directory.listFiles();
        if (files == null) {
            return;
        }
        for (File delFile : files) {
            if (delFile.isFile()) {
                int i = 0;
                boolean handleRet = true;
                for (; i < passFiles.length; i++) {
                    if (passFiles[i] == null) {
                        continue;
                    }
                    if (delFile.getName().equals(passFiles[i].getName())) {
                        handleRet = false;
                        break;
                    }
                }
                if (handleRet) {
                    boolean result = delFile.delete();
                    if (!result) {
                        HwLog.error(TAG, "getDestFilePath listFiles files[i].delete() fail");
                    }
                }
            }
        }
    }

    /**
     * Returns baseName with a "_n" suffix one above the highest suffix already in nameList.
     * Example: for the list "rec_1", "rec_3", "rec" and the base "rec", the maximum is 3, so the
     * result is "rec_4". The regex quotes baseName, so characters such as '.' or '(' match
     * literally, and a null list or base gives "".
     */
    public static String getCutName(List<String> nameList, String baseName) {
        if (nameList == null || baseName == null) {
            return "";
        }
        String name = baseName;
        String baseNameRegex = "^" + Pattern.quote(name) + "_\\d+$";
        int maxSuffixNumber = nameList.parallelStream().filter(nameStr -> nameStr.matches(baseNameRegex))
            .mapToInt(matchingName -> {
                String numberSuffix = matchingName.substring(name.length() + 1);
                return ParseUtils.parseInt(numberSuffix, 0);
            })
            .max()
            .orElse(0);
        // With no matching names the maximum defaults to 0, so the first suffix is _1.
        int newNumber = maxSuffixNumber + 1;
        return addCutRecordNameSuffix(name, newNumber, nameList);
    }

    private static String addCutRecordNameSuffix(String name, int number, @NonNull List<String> nameList) {
        // The "###" pattern formats the number plainly, for example 4 as "4".
        NumberFormat nf = new DecimalFormat("###");
        String suffix = "_" + nf.format(number);
        String newName = name + suffix;
        // Steps past names already in the list, but gives up once number exceeds 5000 and then
        // returns the last candidate even if it is taken.
        while (number <= 5000 && nameList.contains(newName)) {
            newName = name + "_" + nf.format(++number);
        }
        return newName;
    }

    @NonNull
    public static String getFileShowName(String fileName) {
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        String showName = fileName;
        int index = fileName.lastIndexOf(".");
        // Everything after the last dot is removed, for example "a.b.m4a" becomes "a.b". A name
        // with no dot becomes "" rather than being returned unchanged.
        if (index > -1) {
            showName = fileName.substring(0, index);
        } else {
            showName = "";
        }
        return showName;
    }

    public static String getFileShowNameFromPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        // NFKC normalization runs before the search, so compatibility forms such as fullwidth
        // characters are folded before the dot and separator are located.
        String name = Normalizer.normalize(path, Normalizer.Form.NFKC);
        int index = name.lastIndexOf(".");
        if (index > -1) {
            name = name.substring(0, index);
        }
        index = name.lastIndexOf(File.separator);
        // Example: "/x/y/rec.m4a" first loses ".m4a", then everything up to the last separator,
        // giving "rec". If the separator is the final character, the path is returned without that
        // cut.
        if (index > -1 && index < name.length() - 1) {
            name = name.substring(index + 1);
        }
        return name;
    }

    public static String getRecordDirAbsPath() {
        // The result ends with a separator, so callers can append a file name directly.
        return RemainingTimeCalculator.getInstance().getSdcardDirectory() + File.separator + "Sounds"
            + File.separator;
    }

    public static boolean checkIsEditable(FileInfo fileInfo) {
        if (fileInfo == null) {
            return false;
        }
        // Editable only if the path names an existing regular file and the duration is greater
        // than 1020.
        return FileUtils.checkFilePath(fileInfo.getFilePath()) && fileInfo.getDuration() > 1020;
    }

    public static boolean startsWith(File fileA, File fileB) {
        if (fileA == null || fileB == null) {
            HwLog.error(TAG, "startsWith: fileA or fileB is null");
            return false;
        }
        try {
            // Canonical paths resolve symlinks and ".." segments before the string prefix test;
            // any resolution failure gives false.
            return fileA.getCanonicalPath().startsWith(fileB.getCanonicalPath());
        } catch (IOException e) {
            HwLog.error(TAG, "startsWith: getCanonicalPath failed.");
            return false;
        }
    }

    /**
     * 从ParentFile获取CanonicalPath路径
     */
    public static String getCanonicalPath(File currFile) {
        if (currFile == null) {
            return null;
        }
        try {
            return currFile.getCanonicalPath();
        } catch (IOException e) {
            HwLog.error(TAG, "CanonicalPath is not avaliable.");
            // Falls back to the absolute path when canonical resolution fails, so only a null
            // input gives null.
            return currFile.getAbsolutePath();
        }
    }

    /**
     * 根据绝对路径判断看应该返回那个Soundsdir.
     * 目前设计，Sounds目录(Sounds/Hivoice、Sounds/CallRecord) 或者Sounds/Hivoice/CallRecord
     * @param absFilePath 文件的绝对路径
     *
     * @return Sounds目录, 如果是非法路径会返回""
     */
    public static String getFilePathSoundsDir(String absFilePath) {
        if (TextUtils.isEmpty(absFilePath)) {
            return "";
        }
        String hivoicePath = Config.HIVOICE_PATH;
        // The call-record check applies only after the general hivoice marker is found, so a path
        // containing just the call-record marker gives "".
        if (!absFilePath.contains(hivoicePath)) {
            return "";
        }
        String callRecordPath = Config.CALLRECORD_PATH;
        if (absFilePath.contains(callRecordPath)) {
            return callRecordPath;
        }
        return hivoicePath;
    }

    /**
     * 根据文件路径获取应用私有目录下的Sounds根目录
     * @param absFilePath 文件的绝对路径
     * @return Sounds根目录，如果非法路径返回""
     */
    public static String getFilePathHiVoiceDir(String absFilePath) {
        if (AppUtils.getApp() == null) {
            return "";
        }
        if (TextUtils.isEmpty(absFilePath)) {
            return "";
        }

        String hivoicePath = Config.HIVOICE_PATH;
        if (!absFilePath.contains(hivoicePath)) {
            return "";
        }

        String callRecordPath = Config.CALLRECORD_PATH;
        boolean isCallRecord = absFilePath.contains(callRecordPath);

        String fileName = FileUtils.getFileShowNameFromPath(absFilePath);
        String rootPath = isCallRecord ? callRecordPath : hivoicePath;
        // Builds the private files directory, the matching root path and the file name without
        // extension; the root path must begin with a separator for these parts to join correctly.
        return AppUtils.getApp().getFilesDir() + rootPath + fileName;
    }

    /**
     * 文件名是否合法
     *
     * @param fileName 文件名
     * @return true:合法, false:非法
     */
    public static boolean isNameAvailable(String fileName) {
        //判断特殊字符
        boolean normalizeRegex = fileName.matches("[^\\\\/:*?|\"<>]+");
        //判断特殊unicode字符
        String normalize = Normalizer.normalize(fileName, Normalizer.Form.NFKC);
        // The first regex rejects names that contain \ / : * ? | " < > and rejects the empty
        // string, since at least one character is needed. The second check catches characters that
        // only become one of those after NFKC normalization, such as a fullwidth slash turning
        // into '/'.
        boolean normalizeUnicodeRegex = normalize.matches("[^\\\\/:*?|\"<>]+");
        return normalizeRegex && normalizeUnicodeRegex;
    }

    /**
     * 根据path，获取文件所在的根目录（通话/录音）
     * @param path 录音文件的绝对路径
     * @param fileFrom 录音文件原始路径
     */
    public static String getRootDirByFilePath(String path, String fileFrom) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        String rootPath = "";
        // A file inside the trash is classified by its original path; with no original path it
        // falls through to the hivoice root.
        if (path.contains(Config.TRASH_RECORD_DIR)) {
            if (fileFrom == null) {
                rootPath = "";
            } else {
                rootPath = fileFrom;
            }
        } else {
            rootPath = path;
        }

        // Example: a trash path whose fileFrom contains CALL_RECORD_DIR maps to the call-record
        // root under the private files directory.
        if (rootPath.contains(Config.CALL_RECORD_DIR)) {
            return AppUtils.getApp().getFilesDir() + Config.CALLRECORD_PATH;
        }
        return AppUtils.getApp().getFilesDir() + Config.HIVOICE_PATH;
    }

    /**
     * 本地时间转UTC时间
     */
    public static String getLT2UTC() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        TimeZone timeZone = calendar.getTimeZone();
        int offset = timeZone.getRawOffset();
        int dstSavings = timeZone.inDaylightTime(calendar.getTime()) ? timeZone.getDSTSavings() : 0;
        int totalOffset = offset + dstSavings;
        Calendar now = Calendar.getInstance();
        // Subtracts the zone's raw offset plus its DST savings, when in effect, from the current time. For a zone
        // at UTC+8 with no DST, 12:00 local gives "04:00:00" on the same day.
        now.add(Calendar.MILLISECOND, -totalOffset);
        // Locale.US keeps the digits in ASCII whatever the device locale is.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now.getTime());
    }

    private static String generateFileNameIfExistPlus(String directory, String fileName) {
        if (TextUtils.isEmpty(directory) || TextUtils.isEmpty(fileName)) {
            return "";
        }
        //check whether file name exist.
        File file = new File(directory, fileName);
        // The name is returned unchanged when nothing exists at directory/fileName. An empty
        // directory or name gives "" instead.
        if (!file.exists()) {
            return file.getName();
        }

        String finalFileName = fileName;
        String fileExt = "";
        //获取最后一个点的位置
        int lastDotPos = finalFileName.lastIndexOf('.');

        // The split uses the last dot, so "a.b.m4a" keeps ".m4a" as the extension, and a name with
        // no dot gets its counter at the end, as in "a(1)".
        if (lastDotPos != -1) {
            finalFileName = finalFileName.substring(0,lastDotPos);
            fileExt = fileName.substring(lastDotPos);
        }

        int i = 1;
        // Tries "(1)", "(2)" and so on until a free name is found; each candidate is checked with
        // File.exists, so a file created between this check and the copy can still be overwritten.
        while (true) {
            String path = finalFileName + "(" + i + ")" + fileExt;
            File newFile = new File(directory, path);
            if (!newFile.exists()) {
                return newFile.getName();
            }
            i++;
        }
    }
}
