/*
 * Merges WAV files by copying the first usable source whole, header included, and appending only
 * the data bytes of each later one. WavMergeUtil.readHeader locates each source's data. After
 * copying, the destination's own header is read back to find its size fields, which are rewritten
 * to cover the combined data, and its block align is corrected. Missing, empty or unreadable
 * sources are logged and skipped.
 */
package com.hihonor.hivoice.audio.edit.converter;

import android.util.Log;

import com.hihonor.hivoice.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

public class WavMerger implements IAudioMerger {
    private static final String TAG = "WavMerger";
    @Override
    public void merge(List<File> sources, File destination) throws IOException {
        long timeMillis = System.currentTimeMillis();
        Log.i(TAG, "start merge");
        RandomAccessFile randomAccessFile = null;
        WavMergeUtil.Header header = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(destination);
            byte[] buf = new byte[2048];
            int size = sources.size();
            boolean isFirst = true;
            int dataLen = 0;
            for (int i = 0; i < size; i++) {
                File source = sources.get(i);
                if (source.exists() && source.length() != 0) {
                    WavMergeUtil.Header sourceHeader = WavMergeUtil.readHeader(source);
                    // A null header means the header could not be read or its data size field was
                    // 0, so that source is skipped.
                    if (sourceHeader == null) {
                        LogUtils.logError("WavMergeUtil", "mergeWavs get file header is null.");
                    } else {
                        // 第一个文件连同头部一起写入，其余文件只写入data部分
                        if (isFirst) {
                            // The header's stream is closed and the file reopened so copying
                            // starts at byte 0 and carries the header over.
                            WavMergeUtil.closeQuietly(sourceHeader.dataStream);
                            inputStream = new FileInputStream(source);
                            // Starting dataLen at minus the first header's size makes the
                            // whole-file copy count only data bytes: a 44-byte header plus 1000
                            // data bytes leaves -44 + 1044 = 1000.
                            dataLen -= sourceHeader.dataOffset;
                            isFirst = false;
                        } else {
                            // Later sources are read from the header's stream, already positioned
                            // at their first data byte.
                            inputStream = sourceHeader.dataStream;
                        }
                        if (inputStream != null) {
                            int len = inputStream.read(buf);
                            while (len > -1) {
                                outputStream.write(buf, 0, len);
                                dataLen += len;
                                len = inputStream.read(buf);
                            }
                            WavMergeUtil.closeQuietly(inputStream);
                        }
                    }
                } else {
                    LogUtils.logError("WavMergeUtil",
                            "mergeWavs file not exits or is empty:" + source.getName() + " index:" + i);
                }
            }
            outputStream.flush();
            // The header read back is the one copied from the first source, so its offsets tell
            // where to write the combined sizes.
            header = WavMergeUtil.readHeader(destination);
            if (header != null) {
                // 更新合并后文件头部中的长度字段
                randomAccessFile = new RandomAccessFile(destination, "rw");
                randomAccessFile.seek(4);
                // RIFF size is the header length plus the combined data length minus the 8-byte
                // RIFF id and size.
                randomAccessFile.write(WavMergeUtil.intToBytes(header.dataOffset + dataLen - 8), 0, 4);
                randomAccessFile.seek(header.dataLengthOffset);
                randomAccessFile.write(WavMergeUtil.intToBytes(dataLen), 0, 4);
                WavMergeUtil.fixBlockAlign(randomAccessFile);
                LogUtils.logInfo("WavMergeUtil", "mergeWavs dataLen final size:" + dataLen);
            }
        } catch (IOException e) {
            // Errors are logged and passed on to the caller.
            LogUtils.logError("WavMergeUtil", "IOException: " + e.getMessage());
            throw e;
        } finally {
            WavMergeUtil.closeQuietly(inputStream);
            WavMergeUtil.closeQuietly(randomAccessFile);
            WavMergeUtil.closeQuietly(outputStream);
            if (header != null) {
                WavMergeUtil.closeQuietly(header.dataStream);
            }
        }
        Log.i(TAG, "merge end,duration:" + (System.currentTimeMillis() - timeMillis));
    }
}
