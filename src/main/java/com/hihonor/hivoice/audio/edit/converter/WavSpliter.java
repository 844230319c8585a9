/*
 * Splits a WAV file into parts lasting a whole number of seconds, each part getting its own copy
 * of the source header with its size fields patched. split checks the input and turns the byte
 * threshold into a part duration. splitWavFile then cuts the data after a fixed 44-byte header
 * into consecutive chunks, naming each output through the callback and reporting it once written.
 */
package com.hihonor.hivoice.audio.edit.converter;

import android.util.Log;

import androidx.annotation.NonNull;

import com.hihonor.hivoice.utils.FileUtils;
import com.hihonor.hivoice.utils.MediaUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public class WavSpliter implements IAudioSpliter{
    private static final String TAG = "WavSpliter";
    public static void splitWavFile(File inputFile, int partDurationInSeconds, @NonNull IAudioSpliter.Callback callback) throws Exception {
        if (partDurationInSeconds <= 0) {
            callback.onError();
            Log.e(TAG, "partDurationInSeconds invalid");
            return;
        }
        // 计算分割后的文件个数
        int duration = MediaUtils.getMediaDuration(inputFile);
        // The duration is in milliseconds: 21,875 ms at 10 s per part gives ceil(2.1875) = 3. This
        // count only goes to the callback; the loop below stops by byte offset.
        int splitSize = (int) Math.ceil(duration / (partDurationInSeconds * 1000.0));
        Log.e(TAG, "partDurationInSeconds splitSize: " + splitSize);
        RandomAccessFile inputRandomAccessFile = null;
        try {
            inputRandomAccessFile = new RandomAccessFile(inputFile, "r"); // 读取输入文件

            // 读取并复制WAV文件的前44字节（标准WAV头部）
            byte[] header = new byte[44];
            // The header is taken as 44 bytes, with the byte rate at offsets 28 to 31
            // little-endian and the data size at 40; partDataSize below is seconds times that
            // rate.
            inputRandomAccessFile.read(header);

            // 计算每个部分的数据大小
            int partDataSize = partDurationInSeconds * (
                    ((header[31] & 0xFF) << 24)
                                    | ((header[30] & 0xFF) << 16)
                                    | ((header[29] & 0xFF) << 8)
                                    | (header[28] & 0xFF)
            ); // 从头部读取每秒的字节数

            int inputFileDataSize = (int) (inputRandomAccessFile.length() - 44); // 除去头部44字节的数据大小
            int offset = 0;
            // Example: a byte rate of 32,000 and 10-second parts give 320,000 bytes per part, so
            // 700,000 data bytes become parts of 320,000, 320,000 and 60,000 bytes.
            for (int i = 0; offset < inputFileDataSize; i++) {
                // 为每个分割部分创建一个新的输出文件
                String splitFilePath = callback.getSplitFilePath(splitSize, i);
                RandomAccessFile outputRandomAccessFile = null;
                try {
                    outputRandomAccessFile = new RandomAccessFile(splitFilePath, "rw"); // 创建输出文件

                    outputRandomAccessFile.write(header); // 写入头部

                    // 更新头部中的数据大小字段
                    int chunkSize = Math.min(partDataSize, inputFileDataSize - offset);
                    writeIntAt(outputRandomAccessFile, 4, chunkSize + 44 - 8); // ChunkSize
                    // This write leaves the file pointer at 44, just past the header, where the
                    // chunk is written next; reordering these writes would misplace the data.
                    writeIntAt(outputRandomAccessFile, 40, chunkSize); // Subchunk2Size

                    // 写入分割的数据
                    byte[] buffer = new byte[chunkSize];
                    inputRandomAccessFile.seek(44 + offset);
                    inputRandomAccessFile.read(buffer);
                    outputRandomAccessFile.write(buffer);

                    // 准备下一个分割的偏移和下一个输出文件
                    offset += partDataSize;

                    callback.onSplitFileCreate(splitFilePath, splitSize, i);
                } finally {
                    FileUtils.closeQuietly(outputRandomAccessFile);
                }
            }
        } finally {
            FileUtils.closeQuietly(inputRandomAccessFile);
        }
    }

    /**
     * Writes value as 4 little-endian bytes at position and leaves the pointer at position + 4.
     */
    public static void writeIntAt(RandomAccessFile randomAccessFile, int position, int value) throws IOException {
        randomAccessFile.seek(position);
        randomAccessFile.write(value & 0xFF);
        randomAccessFile.write((value >> 8) & 0xFF);
        randomAccessFile.write((value >> 16) & 0xFF);
        randomAccessFile.write((value >> 24) & 0xFF);
    }

    @Override
    public void split(File src, int splitLengthThreshold, IAudioSpliter.Callback callback) {
        long timeMillis = System.currentTimeMillis();
        Log.i(TAG, "splitLength:" + splitLengthThreshold);
        boolean needSplit = true;
        if (splitLengthThreshold <= 0) {
            needSplit = false;
            Log.w(TAG, "params invalid");
        } else if (!FileUtils.isNonEmptyFile(src)) {
            needSplit = false;
            Log.w(TAG, "audioFile invalid");
            callback.onError();
        } else if (MediaUtils.getMediaDuration(src) == 0) {
            needSplit = false;
            Log.w(TAG, "duration is 0");
            callback.onError();
        } else if (src.length() > splitLengthThreshold) {
            needSplit = true;
        } else {
            callback.noNeedSplit();
            needSplit = false;
        }
        // Only a file longer than the threshold reaches the split; a threshold of 0 or less
        // returns without any callback.
        if (!needSplit) {
            return;
        }
        int splitDuration = 0;
        float byteSteps = splitLengthThreshold;
        int duration = MediaUtils.getMediaDuration((src));
        if (src != null && src.length() > 0) {
            // Scales the duration by the threshold's share of the file size, truncated to whole
            // seconds: 60,000 ms, a 1,920,044-byte file and a 500,000-byte threshold give about
            // 15.6, so 15-second parts.
            splitDuration = (int) (duration * (byteSteps / src.length()) / 1000);
        }
        Log.i(TAG, "splitDuration:" + splitDuration);
        // A result under one second ends in onError instead of a split.
        if (splitDuration <= 0) {
            Log.w(TAG, "splitDuration invalid");
            callback.onError();
            return;
        }
        try {
            splitWavFile(src, splitDuration, callback);
            Log.i(TAG, "split success, cast time:" + (System.currentTimeMillis() - timeMillis));
            callback.onSuccess();
        } catch (Exception e) {
            Log.e(TAG, "splitWavFile error:" + e.getMessage());
            callback.onError();
        }
    }
}
