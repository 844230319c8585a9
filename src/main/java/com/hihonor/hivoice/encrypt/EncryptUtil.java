/*
 * Builds AES/CBC/PKCS5Padding ciphers whose 16-byte key is drawn from a SHA1PRNGSecureRandomImpl
 * seeded with the caller's password bytes. initAesCipher returns null instead of throwing when the
 * key, IV or algorithm is rejected, so callers must check for null.
 */
package com.hihonor.hivoice.encrypt;

import com.hihonor.hivoice.log.LogUtils;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加解密工具类
 *
 */
public final class EncryptUtil {
    private EncryptUtil() {
    }

    /**
     * 获取密码
     * @param seed 种子
     * @return 密码
     */
    public static byte[] generateRandomBytes(byte[] seed) {
        LogUtils.logInfo("EncryptUtil", "getRandomByte");
        // 16 bytes gives a 128-bit AES key.
        byte[] bytes = new byte[16];
        SHA1PRNGSecureRandomImpl secureRandom = new SHA1PRNGSecureRandomImpl();
        secureRandom.engineSetSeed(seed);
        secureRandom.engineNextBytes(bytes);
        return bytes;
    }

    /**
     * 初始化AES cipher模式加解密
     * @param password 密码
     * @param ivParams 偏移位
     * @param mode 加解密模式
     * @return 加解密处理器
     */
    public static Cipher initAesCipher(byte[] password, byte[] ivParams, int mode) {
        // Stays null if any step below throws one of the caught exceptions.
        Cipher cipher = null;
        try {
            byte[] key = generateRandomBytes(password);
            SecretKeySpec secretKeySpec = new SecretKeySpec(key, "AES/CBC/PKCS5Padding");
            // CBC needs a 16-byte IV. Any other length makes init throw
            // InvalidAlgorithmParameterException, which ends in a null return.
            IvParameterSpec ivSpec = new IvParameterSpec(ivParams);
            cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // mode is Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE, as passed in by EncryptFactory.
            cipher.init(mode, secretKeySpec, ivSpec);
        } catch (NoSuchAlgorithmException e) {
            LogUtils.logError("EncryptUtil", "initAESCipherNew NoSuchAlgorithmException");
        } catch (NoSuchPaddingException e) {
            LogUtils.logError("EncryptUtil", "initAESCipherNew NoSuchPaddingException");
        } catch (InvalidKeyException e) {
            LogUtils.logError("EncryptUtil", "initAESCipherNew InvalidKeyException");
        } catch (InvalidAlgorithmParameterException e) {
            LogUtils.logError("EncryptUtil", "initAESCipherNew InvalidAlgorithmParameterException");
        }

        return cipher;
    }
}
