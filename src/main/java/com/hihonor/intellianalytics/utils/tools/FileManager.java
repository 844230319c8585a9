/*
 * Reads text input from two sources. Files bundled in the app's assets are handed to a
 * caller-supplied FileHandler as an open stream. A plain file on the file system is read whole and
 * returned as one string wrapped in an Optional.
 */
package com.hihonor.intellianalytics.utils.tools;

import android.content.Context;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * file util
 *
 */
public class FileManager {
    private Context mContext;

    /**
     * FileManager
     *
     * @param context Context
     */
    public FileManager(Context context) {
        // The context is kept only so that read can reach its AssetManager.
        mContext = context;
    }

    /**
     * read
     *
     * @param filePath String
     * @param fileHandler FileHandler
     * @throws IOException IOException
     */
    public void read(String filePath, FileHandler fileHandler) throws IOException {
        // filePath is relative to the assets folder, not the file system. Try-with-resources
        // closes the stream after handle returns or throws, and an IOException from opening or
        // handling propagates to the caller.
        try (InputStream inputStream = mContext.getAssets().open(filePath)) {
            fileHandler.handle(inputStream);
        }
    }

    /**
     * 读取本地urlConfig文件
     *
     * @param filePath 文件路径
     * @return Optional<String> 本地文件中内容
     */
    public Optional<String> readUrlConfigFile(String filePath) {
        File file = new File(filePath);
        // A missing file yields an empty Optional, while a read error still yields a present
        // value.
        if (!file.exists()) {
            return Optional.empty();
        }
        StringBuilder strBuilder = new StringBuilder();
        try (final FileInputStream inputStream = new FileInputStream(file);
            BufferedReader br = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = br.readLine()) != null) {
                // readLine drops line terminators, so a file holding "a\nb" becomes "ab".
                strBuilder.append(line);
            }
        } catch (IOException e) {
            // On an IOException the content read so far, possibly "", is still returned through
            // Optional.of.
            RunLog.e("FileManager", "Error occurred while loadDataFromUrlConfigFile:" + e);
        }
        return Optional.of(strBuilder.toString());
    }

    /**
     * FileHandler
     * Understand reading files
     *
     */
    public interface FileHandler {
        /**
         * Read the file
         *
         * @param stream InputStream
         * @throws IOException IOException
         */
        void handle(InputStream stream) throws IOException;
    }
}
