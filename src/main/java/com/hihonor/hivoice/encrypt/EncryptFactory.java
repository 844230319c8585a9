/*
 * Encrypts or decrypts a whole file with an AES cipher from EncryptUtil.initAesCipher, streaming 1
 * KB chunks from the source into a newly created destination file. Both methods return silently
 * when the source is missing or not a regular file, when the destination's parent folder cannot be
 * created, or when the destination already exists. Failures are logged and never thrown.
 * Decryption writes through a CipherOutputStream and removes its output if it did not finish,
 * while encryption reads through a CipherInputStream. A file must be decrypted with the same
 * password and ivParams it was encrypted with, since both methods build the cipher the same way.
 */
package com.hihonor.hivoice.encrypt;

import com.hihonor.hivoice.asr.utils.CommonUtils;
import com.hihonor.hivoice.log.LogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

/**
 * 文件加解密工具
 *
 */
public class EncryptFactory {

    /**
     * 解密文件
     * @param password  加密密码
     * @param ivParams  偏移位
     * @param originFile  原始文件
     * @param destFile  目标文件，将解密后的文件写入
     */
    public static void decryptFile(byte[] password, byte[] ivParams, File originFile, File destFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        CipherOutputStream cipherOutputStream = null;
        // Set only after the whole input has been fed to the cipher. The finally block uses it to
        // decide whether to delete destFile.
        boolean completed = false;
        try {
            Cipher cipher;
            if (!originFile.exists()
                    || !originFile.isFile()) {
                LogUtils.logInfo("EncryptFactory", "decryptFile");
                return;
            }

            if (destFile.getParentFile() != null
                    && !destFile.getParentFile().exists()
                    && !destFile.getParentFile().mkdirs()) {
                LogUtils.logInfo("EncryptFactory", "decryptFile");
                return;
            }

            // createNewFile returns false when destFile already exists, so an existing output is
            // never overwritten and the caller must remove it first.
            if (!destFile.createNewFile()) {
                LogUtils.logInfo("EncryptFactory", "decryptFile");
                return;
            }

            inputStream = new FileInputStream(originFile);
            outputStream = new FileOutputStream(destFile);
            cipher = EncryptUtil.initAesCipher(password, ivParams, Cipher.DECRYPT_MODE);
            // If the cipher cannot be built, the empty destFile just created is removed below.
            if (cipher != null) {
                cipherOutputStream = new CipherOutputStream(outputStream, cipher);
                byte[] buffer = new byte[1024];
                int read;

                // With a 1024-byte buffer, read never returns 0, so the loop runs until -1 at end
                // of file.
                while ((read = inputStream.read(buffer)) >= 0) {
                    cipherOutputStream.write(buffer, 0, read);
                }
                completed = true;
            }
        } catch (IOException e) {
            LogUtils.logError("EncryptUtil", "decryptFile IOException");
        } finally {
            // The cipher stream is closed first so it can push the final padded block into
            // outputStream before that stream is closed.
            CommonUtils.closeQuietly(cipherOutputStream);
            CommonUtils.closeQuietly(inputStream);
            CommonUtils.closeQuietly(outputStream);
            // outputStream is non-null only after destFile was created and opened, so early
            // returns leave no file to delete. A null cipher or an IOException leaves completed
            // false, and the partial output is deleted.
            if (!completed && outputStream != null && !destFile.delete()) {
                LogUtils.logError("EncryptUtil", "decryptFile delete failed");
            }
        }

        LogUtils.logInfo("EncryptFactory", "decryptFile");
    }

    /**
     * 加密文件
     * @param password  加密密码
     * @param ivParams  偏移位
     * @param originFile  原始文件
     * @param destFile  目标文件，将加密后的文件写入
     */
    public static void encryptFile(byte[] password, byte[] ivParams, File originFile, File destFile) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;
        CipherInputStream cipherInputStream = null;
        try {
            byte[] buffer;
            int read;
            Cipher cipher;
            if (!originFile.exists()) {
                LogUtils.logInfo("EncryptFactory", "encryptFile");
                return;
            }

            if (!originFile.isFile()) {
                LogUtils.logInfo("EncryptFactory", "encryptFile");
                return;
            }

            if (destFile.getParentFile() != null
                    && !destFile.getParentFile().exists()
                    && !destFile.getParentFile().mkdirs()) {
                LogUtils.logInfo("EncryptFactory", "encryptFile");
                return;
            }

            if (!destFile.createNewFile()) {
                LogUtils.logInfo("EncryptFactory", "encryptFile");
                return;
            }

            inputStream = new FileInputStream(originFile);
            outputStream = new FileOutputStream(destFile);
            cipher = EncryptUtil.initAesCipher(password, ivParams, Cipher.ENCRYPT_MODE);
            if (cipher != null) {
                // Encryption happens as bytes are read: each read returns ciphertext, and the last
                // reads include the padding block produced at end of input.
                cipherInputStream = new CipherInputStream(inputStream, cipher);
                buffer = new byte[1024];
                while ((read = cipherInputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                    outputStream.flush();
                }
            }
        } catch (FileNotFoundException e) {
            LogUtils.logError("EncryptUtil", "encryptFile FileNotFoundException");
        } catch (IOException e) {
            LogUtils.logError("EncryptUtil", "encryptFile IOException");
        } catch (IllegalStateException e) {
            LogUtils.logError("EncryptUtil", "encryptFile IllegalStateException");
        } finally {
            // Closing is guarded so that an IllegalStateException from the cipher stream still
            // lets both file streams close.
            try {
                CommonUtils.closeQuietly(cipherInputStream);
            } catch (IllegalStateException e) {
                LogUtils.logError("EncryptUtil", "encryptFile close IllegalStateException");
            }

            CommonUtils.closeQuietly(outputStream);
            CommonUtils.closeQuietly(inputStream);
        }

        LogUtils.logInfo("EncryptFactory", "encryptFile");
    }

}
