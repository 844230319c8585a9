/*
 * Stand-in for the maker's security library's AES-GCM keystore cipher (replaces
 * com.hihonor.secure.android.common.encrypt.keystore.aes.AesGcmKS). It encrypts with AES-256-GCM
 * (javax.crypto) under a key per alias. Without the device's AndroidKeyStore (absent under
 * Robolectric), the generated key is kept in the app's private SharedPreferences, so text
 * encrypted once decrypts again in later runs. Output: 12-byte IV, then ciphertext and tag.
 * Failures give an empty array.
 */
package com.hihonor.secure.android.common.encrypt.keystore.aes;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesGcmKS {
    private static final String TAG = "AesGcmKS";
    private static final String TRANSFORMATION = "AES/GCM/NoPadding";
    private static final int IV_LENGTH = 12;
    private static final int TAG_BITS = 128;

    public static byte[] encrypt(String alias, byte[] plain) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(alias), new GCMParameterSpec(TAG_BITS, iv));
            byte[] sealed = cipher.doFinal(plain);
            byte[] result = Arrays.copyOf(iv, IV_LENGTH + sealed.length);
            System.arraycopy(sealed, 0, result, IV_LENGTH, sealed.length);
            return result;
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "encrypt failed: " + e.getMessage());
            return new byte[0];
        }
    }

    public static byte[] decrypt(String alias, byte[] encrypted) {
        if (encrypted == null || encrypted.length <= IV_LENGTH) {
            return new byte[0];
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, getKey(alias), new GCMParameterSpec(TAG_BITS, encrypted, 0, IV_LENGTH));
            return cipher.doFinal(encrypted, IV_LENGTH, encrypted.length - IV_LENGTH);
        } catch (GeneralSecurityException e) {
            Log.e(TAG, "decrypt failed: " + e.getMessage());
            return new byte[0];
        }
    }

    private static synchronized SecretKey getKey(String alias) throws GeneralSecurityException {
        SharedPreferences keys = ActivityThread.currentApplication()
                .getSharedPreferences("aes_gcm_ks", Context.MODE_PRIVATE);
        String stored = keys.getString(alias, null);
        if (stored != null) {
            return new SecretKeySpec(Base64.decode(stored, Base64.NO_WRAP), "AES");
        }
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(256);
        SecretKey key = generator.generateKey();
        keys.edit().putString(alias, Base64.encodeToString(key.getEncoded(), Base64.NO_WRAP)).commit();
        return key;
    }
}
