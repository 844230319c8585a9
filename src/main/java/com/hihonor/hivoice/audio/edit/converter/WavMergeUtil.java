/*
 * Helpers for WAV files: locating the data chunk in a RIFF header, and rewriting the RIFF size,
 * data size and block align fields in place. readHeader parses up to the data size field and
 * returns an open stream positioned at the first data byte. fixDataLength counts the bytes left in
 * that stream, patches both size fields and then calls fixBlockAlign. All multi-byte fields are
 * little-endian, and the caller owns and closes the stream in a Header.
 */
package com.hihonor.hivoice.audio.edit.converter;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavMergeUtil {
    private static final String TAG = "WavMergeUtil";
    private static final int MAX_BUF = 2048;

    private WavMergeUtil() {
    }

    /**
     * 根据实际数据长度重写RIFF长度和data块长度，并修正block align
     */
    public static void fixDataLength(File targetWav) {
        Header header = readHeader(targetWav);
        if (header == null || header.dataStream == null) {
            return;
        }
        //处理完header后面紧跟的data部分
        RandomAccessFile randomAccessFile = null;
        try {
            byte [] buf = new byte[MAX_BUF];
            // Counts every byte after the header to the end of the file; that count, not the
            // stored data size, becomes the new data length.
            int len = header.dataStream.read(buf);
            int dataLen = 0;
            while (len > -1) {
                dataLen += len;
                len = header.dataStream.read(buf);
            }

            randomAccessFile = new RandomAccessFile(targetWav, "rw");
            randomAccessFile.seek(4);
            // The RIFF size excludes the 8-byte RIFF id and size fields: a 44-byte header with
            // 1000 data bytes gives 44 + 1000 - 8 = 1036.
            randomAccessFile.write(intToBytes(header.dataOffset + dataLen - 8), 0, 4);
            randomAccessFile.seek(header.dataLengthOffset);
            randomAccessFile.write(intToBytes(dataLen), 0, 4);
            //修复错误的block align
            fixBlockAlign(randomAccessFile);
            LogUtils.logInfo(TAG, "fixWrongBlockAlign dataLen final size:" + dataLen);
        } catch (Exception e) {
            LogUtils.logError(TAG, "fixWrongBlockAlign IOException: " + e.getMessage());
        } finally {
            closeQuietly(header.dataStream);
            closeQuietly(randomAccessFile);
        }
    }

    /**
     * Returns null when the file cannot be read, the fmt length exceeds MAX_BUF, or the data size
     * field is 0; otherwise the result's stream is left open at the first data byte.
     */
    @Nullable
    public static Header readHeader(File targetWav) {
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(targetWav);
            byte[] intBytes = new byte[4];
            Header header = new Header();
            // RIFF、文件长度、WAVE、fmt 、fmt块长度
            fileInputStream.read(intBytes);
            fileInputStream.read(intBytes);
            fileInputStream.read(intBytes);
            fileInputStream.read(intBytes);
            fileInputStream.read(intBytes);
            int fmtLen = bytesToInt(intBytes);
            byte[] buf = new byte[MAX_BUF];//2KB
            if (fmtLen > MAX_BUF) {
                LogUtils.logError(TAG, "File: " + targetWav.getName() + ", had a wrong header length.");
                throw new IOException("fmtLen exceeds buffer size: " + fmtLen);
            }
            fileInputStream.read(buf, 0, fmtLen);
            // 12 bytes of RIFF header plus the 8-byte fmt id and length precede the fmt body, so
            // for the usual 16-byte PCM fmt the next chunk id starts at 36.
            int headerOffset = fmtLen + 20;
            //FactChunkID
            fileInputStream.read(intBytes);
            headerOffset += 4;
            boolean matchWav = intBytes[0] == 'f' && intBytes[1] == 'a' && intBytes[2] == 'c'
                    && intBytes[3] == 't';
            // A fact chunk is skipped whole and the following chunk id read, so headerOffset
            // advances by its 8-byte id and size plus its body.
            if (matchWav) {
                fileInputStream.read(intBytes);
                int factSize = bytesToInt(intBytes);
                fileInputStream.read(buf, 0, factSize);
                fileInputStream.read(intBytes);
                headerOffset += factSize + 8;
            }
            int dataSize = fileInputStream.read(intBytes);
            LogUtils.logInfo(TAG, "data size: " + dataSize);
            // The read count above is only logged; the value checked is the little-endian size
            // decoded from intBytes.
            dataSize = bytesToInt(intBytes);
            LogUtils.logInfo(TAG, "dataLen size: " + dataSize);
            if (dataSize == 0) {
                closeQuietly(fileInputStream);
                return null;
            } else {
                // dataLengthOffset is where the data size field sits and dataOffset is 4 bytes
                // later; for a plain 44-byte PCM header they are 40 and 44.
                header.dataLengthOffset = headerOffset;
                headerOffset += 4;
                header.dataOffset = headerOffset;
                header.dataStream = fileInputStream;
            }
            return header;
        } catch (IOException e) {
            LogUtils.logError(TAG, "FileInputStream  occur IOException.");
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException ex) {
                    LogUtils.logError(TAG, "FileInputStream close occur IOException.");
                }
            }
        }
        return null;
    }

    public static void fixBlockAlign(RandomAccessFile randomAccessFile) throws IOException {
        // 声道// Number of channels
        randomAccessFile.seek(22);
        byte[] buffer = new byte[1];
        randomAccessFile.read(buffer);
        byte channel = buffer[0];
        // 每帧所占字节数// Number of bytes per block (BytePerSample * Number of channels)
        randomAccessFile.seek(32);
        randomAccessFile.read(buffer);
        byte blockAlign = buffer[0];
        // 每样本的数据位数
        randomAccessFile.seek(34);
        randomAccessFile.read(buffer);
        int bitsPerSample = buffer[0];
        // Each field is read as one byte, the low byte of a little-endian value. Example: 2
        // channels at 16 bits give 2 * 16 / 8 = 4 bytes per block.
        int correctBlockAlign = channel * bitsPerSample / 8;
        if (blockAlign != correctBlockAlign) { // 与每帧所占字节数的计算公式是否相符
            //fix wrong block align
            randomAccessFile.seek(32);
            // write(int) stores only the low 8 bits of correctBlockAlign, at offset 32.
            randomAccessFile.write(correctBlockAlign);
        }
    }

    public static void closeQuietly(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                LogUtils.logWarn(TAG, "closeStream, close error");
            }
        }
    }

    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    public static int bytesToInt(byte[] bytes) {
        return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    public static class Header {
        public int dataLengthOffset;
        public int dataOffset;
        public FileInputStream dataStream;

        private Header() {
        }
    }
}
