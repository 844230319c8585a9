/*
 * Checks whether the block-align value in a WAV header matches the value implied by its channel
 * count and bits per sample.
 */
package com.hihonor.hivoice.audio.edit.converter;

import android.text.TextUtils;

import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.utils.FileUtils;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class WavUtils {
    private static final int BLOCK_ALIGN_OFFSET = 32;
    private static final int BITS_PER_SAMPLE_OFFSET = 34;
    private static final int CHANNEL_NUM_OFFSET = 22;
    private static final String TAG = "WavUtils";
    private static final int BIT = 8;

    /**
     * 校验 wav 文件 block align
     *
     * @param filePath wav文件路径
     * @return true 合法 false 不合法
     */
    public static boolean isWavBlockAlignValid(String filePath) {
        // Empty paths and files without a .wav suffix are not checked and count as valid.
        if (TextUtils.isEmpty(filePath) || (!filePath.toLowerCase(Locale.ROOT).endsWith(".wav"))
        ) {
            return true;
        }
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(filePath, "r");
            // Only the low byte of each field is read, at the fixed offsets of a canonical header.
            // Java bytes are signed, so values above 127 come out negative.
            randomAccessFile.seek(CHANNEL_NUM_OFFSET);
            byte[] readBuffer = new byte[1];
            randomAccessFile.read(readBuffer);
            byte channelNum = readBuffer[0];
            randomAccessFile.seek(BLOCK_ALIGN_OFFSET);
            randomAccessFile.read(readBuffer);
            byte blockAlign = readBuffer[0];
            randomAccessFile.seek(BITS_PER_SAMPLE_OFFSET);
            randomAccessFile.read(readBuffer);
            byte bitsPerSample = readBuffer[0];
            // Expected block align is channels × bits / 8, e.g. 2 channels at 16 bits gives 4.
            int rightBlockAlign = channelNum * bitsPerSample / BIT;
            LogUtils.logInfo(TAG, "validateBlockAlign:  rightBlockAlign = "
                    + rightBlockAlign + ", blockAlign = " + blockAlign);
            return blockAlign == rightBlockAlign;
        } catch (IOException e) {
            LogUtils.logError(TAG, "validateBlockAlign error");
            // A read failure also counts as valid.
            return true;
        } finally {
            FileUtils.closeQuietly(randomAccessFile);
        }
    }
}
