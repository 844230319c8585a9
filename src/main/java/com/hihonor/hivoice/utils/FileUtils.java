/*
 * Static file helpers for UTF-8 text, file sizes, extensions, canonical paths and recursive
 * deletion. None of them throws checked exceptions. Each I/O failure is logged and turned into a
 * fallback result such as null, an empty string, 0 or the unchanged file, so callers must check
 * results instead of catching.
 */
package com.hihonor.hivoice.utils;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

/**
 * 文件处理类
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    /**
     * 从String保存文件
     *
     * @param content 输入字符串
     * @param filePath 文件路径
     * @return 文件
     */
    @Nullable
    public static File saveStrToFile(String content, String filePath) {
        // Empty content is rejected like a missing path, so this never creates an empty file; this
        // is the only path that returns null.
        if (TextUtils.isEmpty(content) || TextUtils.isEmpty(filePath)) {
            Log.e(TAG, "saveStrToFile param invalid");
            return null;
        }
        File targetFile = new File(filePath);
        // An existing file is deleted first. If that delete fails, the old file is returned
        // unchanged, so a non-null result does not prove the content was written.
        if (targetFile.exists() && !targetFile.delete()) {
            Log.e(TAG, "file exist but delete fail");
            return targetFile;
        }
        FileChannel channel = null;
        // Write failures are only logged, and targetFile is still returned, possibly missing or
        // only partly written.
        try {
            channel = new FileOutputStream(filePath).getChannel();
            ByteBuffer buffer = ByteBuffer.wrap(content.getBytes(StandardCharsets.UTF_8));
            channel.write(buffer);
        } catch (FileNotFoundException fileExcption) {
            Log.e(TAG, "saveStrToFile FileNotFoundException");
        } catch (IOException outException) {
            Log.e(TAG, "saveStrToFile IOException");
        } finally {
            closeQuietly(channel);
        }
        return targetFile;
    }

    /**
     * 从文件读String
     *
     * @param filePath 文件路径
     * @return 返回字符串
     */
    public static String readStrFromFile(String filePath) {
        // Lines are appended without separators, so a file holding a, a newline, then b reads back
        // as ab. An empty path returns an empty string, and an open or read failure returns
        // whatever was collected so far.
        StringBuffer fileContent = new StringBuffer();

        if (TextUtils.isEmpty(filePath)) {
            return fileContent.toString();
        }
        try (BufferedReader reader = new BufferedReader(
            new InputStreamReader(new FileInputStream(filePath), StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                fileContent.append(line);
            }
        } catch (FileNotFoundException fileExcption) {
            LogUtils.logError(TAG, "readStrFromFile FileNotFoundException");
        } catch (IOException outException) {
            LogUtils.logError(TAG, "readStrFromFile IOException");
        }
        return fileContent.toString();
    }

    /**
     * 获取文件扩展名
     *
     * @param file 输入文件
     * @return 扩展名
     *
     */
    public static String getFileExtension(File file) {
        if (file == null) {
            return "";
        }
        String name = file.getName();

        // Uses the last dot, so for a.tar.gz the index after it, 6, is passed to
        // StringUtils.substring to give gz; a name with no dot yields an empty string.
        if (name == null || name.lastIndexOf(".") == -1) {
            return "";
        }
        return StringUtils.substring(name, name.lastIndexOf(".") + 1,
            name.length());
    }

    /**
     * 获取文件的大小
     *
     * @param file 文件
     * @return 文件大小
     */
    public static long getFileLength(File file) {
        // Missing files, directories and zero-length files all report 0, so a result of 0 cannot
        // tell these cases apart.
        if (!isNonEmptyFile(file)) {
            return 0;
        }
        return file.length();
    }

    /**
     * 获取文件的大小
     *
     * @param filePath 文件路径
     * @return 文件大小
     */
    public static long getFileLength(String filePath) {
        // An empty path is treated like a missing file.
        if (TextUtils.isEmpty(filePath)) {
            return 0;
        }
        File file = new File(filePath);
        if (!isNonEmptyFile(file)) {
            return 0;
        }
        return file.length();
    }

    /**
     * 文件是否不为空
     *
     * @param file 文件
     * @return 不为空
     */
    public static boolean isNonEmptyFile(File file) {
        return file != null && file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * 安静地关闭对象，忽略关闭时的IO异常
     *
     * @param closeable 需要关闭的对象
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ioe) {
                Log.e(TAG, "closing occur io exception");
            }
        }
    }

    /**
     * 获得文件Canonical Path
     *
     * @param file 文件
     * @return CanonicalPath文件的路径,发生异常返回空字符串
     */
    public static String getFileCanonicalPath(File file) {
        if (file == null) {
            return "";
        }
        // Resolving may touch the file system; a failure returns an empty string, the same as null
        // input.
        try {
            return file.getCanonicalPath();
        } catch (IOException ioException) {
            Log.e(TAG, "getFileCanonicalPath, IOException");
        }
        return "";
    }

    /**
     * 删除文件或目录
     *
     * @param file 文件或目录
     */
    public static void deleteRecursively(File file) {
        // Deletes depth first: a file is removed directly, and a directory's children are removed
        // before the directory, since a non-empty directory cannot be deleted. Failures are logged
        // and the walk continues, so part of a tree may remain.
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        if (file.isFile()) {
            if (!file.delete()) {
                LogUtils.logWarn(TAG, "failed to delete file");
            } else {
                LogUtils.logInfo(TAG," FILE_DELETE delete file");
            }
            return;
        }
        if (file.isDirectory()) {
            // listFiles returns null when the directory cannot be listed; the directory delete
            // below is still attempted in that case.
            File[] files = file.listFiles();
            if (files != null && files.length > 0) {
                for (File currentFile : files) {
                    deleteRecursively(currentFile);
                }
            }
        }
        if (!file.delete()) {
            LogUtils.logWarn(TAG, "failed to delete directory " + file.getName());
        } else {
            LogUtils.logInfo(TAG," FILE_DELETE delete empty dir " + file.getName());
        }
    }
}
