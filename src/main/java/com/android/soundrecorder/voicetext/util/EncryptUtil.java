/*
 * Decrypts and verifies stored speech text through one lazily created instance. Construction
 * copies an init file from the app assets into private storage when the app version changes. It
 * then parses that file's Base64 entries into the algorithm and key-name fields and checks them
 * against a stored HMAC. Failures in parsing, in that check or in the derived-key crypto set a
 * flag. While the flag is set, the HMAC and derived-key decrypt paths return "*". Text is
 * decrypted either with a keystore-held AES-GCM key, marked by the iv value "keystore", or with a
 * derived key and a stored IV, and the result is kept only if its HMAC matches the stored one.
 */
package com.android.soundrecorder.voicetext.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.CursorWrapper;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.soundrecorder.util.AppUtils;
import com.android.soundrecorder.util.FileUtils;
import com.android.soundrecorder.util.HwLog;
import com.android.soundrecorder.util.PreferenceUtil;
import com.hihonor.secure.android.common.encrypt.keystore.aes.AesGcmKS;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtil {

    private static final String INIT_FILE_NAME = "a.ini";
    private static final String INIT_VERSION_KEY = "initVersion";
    private static final String TAG = "EncryptUtil";
    private static final String KEYSTORE_IV = "keystore";
    /**
     * Each type field starts as the letter that keys its entry in the init file. init looks
     * entries up by these letters and then overwrites A to E with decoded names and F with the
     * expected HMAC, so init must run once, before any crypto call.
     */
    private String typeA = "A";
    private String typeB = "B";
    private String typeC = "C";
    private String typeD = "D";
    private String typeE = "E";
    private String typeF = "F";
    /**
     * Once set, nothing in this class clears the flag, and hmacEncode and the derived-key decrypt
     * path return "*" while it is true.
     */
    private boolean isError;

    /**
     * The order matters: the copied file must exist before init reads it, and checkValid needs the
     * fields that init fills in.
     */
    private EncryptUtil() {
        loadEncryptInit();
        File file = new File(AppUtils.getApp().getFilesDir(), INIT_FILE_NAME);
        init(file);
        checkValid();
    }

    public static EncryptUtil getInstance() {
        return EncryptUtil.SingletonHolder.INSTANCE;
    }

    /**
     * Copies the init file from assets only when the installed versionName differs from the one
     * saved in preferences (default "1.0") or the copy is missing, so an app update refreshes it.
     * Errors here are only logged and leave isError untouched; init then reports the missing or
     * bad file.
     */
    private void loadEncryptInit() {
        PackageManager packageManager;
        String versionName;
        FileOutputStream outputStream = null;
        InputStream inputStream = null;

        try {
            packageManager = AppUtils.getApp().getPackageManager();
            String packageName = AppUtils.getApp().getPackageName();
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            versionName = packageInfo.versionName;

            String version = PreferenceUtil.getInstance().getString(INIT_VERSION_KEY, "1.0");
            File file = new File(AppUtils.getApp().getFilesDir(), INIT_FILE_NAME);
            if (versionName.equals(version) && file.exists()) {
                return;
            }
            AssetManager assetManager = AppUtils.getApp().getAssets();
            if (assetManager == null) {
                HwLog.error(TAG, "AssetManager is null");
                return;
            }
            inputStream = assetManager.open(INIT_FILE_NAME);
            // The previous copy was made read-only below, so it must be made writable again before
            // it can be overwritten.
            if (file.exists() && !file.setWritable(true)) {
                HwLog.error(TAG, "set writable error ! ");
            }
            outputStream = AppUtils.getApp().openFileOutput(INIT_FILE_NAME, Context.MODE_PRIVATE);
            int len;
            byte[] buffer = new byte[1024];
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
            outputStream.flush();
            // The version is saved only after a full copy, so a copy that fails part way is
            // retried on the next start.
            PreferenceUtil.getInstance().putString(INIT_VERSION_KEY, versionName);
            // Leaves the copy read-only for the app; the non-short-circuit & lets any of the three
            // failed calls trigger the log.
            boolean toExecute = file.setExecutable(false);
            boolean toWrite = file.setWritable(false);
            boolean toRead = file.setReadable(true);
            if (!(toExecute & toRead & toWrite)) {
                HwLog.error(TAG, "set 400 error ! ");
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error(TAG, "loadEncryptInit: name not found.");
        } catch (IOException e) {
            HwLog.error(TAG, "loadEncryptInit: error.");
        } finally {
            VtUtil.closeStream(inputStream);
            VtUtil.closeStream(outputStream);
        }
    }

    /**
     * Recomputes the HMAC of the five decoded names and requires it to equal the stored F value. A
     * mismatch, or a "*" caused by an earlier failure, marks the instance as failed.
     */
    private void checkValid() {
        String initHmac = getInitHmac();
        if (!typeF.equals(initHmac)) {
            HwLog.error(TAG, "checkValid: You can't change the algorithm of encryption");
            isError = true;
        }
    }

    private String getInitHmac() {
        String source = typeA + typeB + typeC + typeD + typeE;
        return this.hmacEncode(source);
    }

    private void init(@NonNull File file) {
        InputStreamReader inputStreamReader = null;
        FileInputStream fileInputStream = null;
        BufferedReader bufferedReader = null;
        Map<String, String> map = null;
        HwLog.info(TAG, "Encrypt module has been initialied;");
        try {
            // Rejects a file that FileUtils.checkFile refuses or that is larger than 10 * 1024 *
            // 1024 = 10,485,760 bytes.
            if (!FileUtils.checkFile(file) || file.length() > 10 * 1024 * 1024) {
                throw new IOException("init: You can't change the algorithm of encryption");
            }

            fileInputStream = new FileInputStream(file);
            inputStreamReader = new InputStreamReader(fileInputStream, StandardCharsets.UTF_8);
            bufferedReader = new BufferedReader(inputStreamReader);
            String line;
            map = new HashMap<>(16);
            while ((line = bufferedReader.readLine()) != null) {
                line = line.trim();
                // Splits at the first '=' so that Base64 padding survives: "A=YWI=" gives key "A"
                // and value "YWI=". Lines without '=' are skipped, and a repeated key keeps its
                // last value.
                int index = line.indexOf("=");
                if (index == -1) {
                    continue;
                }
                String key = line.substring(0, index);
                String value = line.substring(index + 1);
                map.put(key, value);
            }
        } catch (IOException e) {
            HwLog.error(TAG, "init: error");
            isError = true;
            map = null;
        } finally {
            VtUtil.closeStream(bufferedReader);
            VtUtil.closeStream(inputStreamReader);
            VtUtil.closeStream(fileInputStream);
        }

        if (map == null || map.size() <= 0) {
            HwLog.error(TAG, "init: You can't change the algorithm of encryption");
            isError = true;
            return;
        }
        typeA = new String(Base64.decode(map.get(typeA).getBytes(StandardCharsets.UTF_8),
                Base64.DEFAULT), StandardCharsets.UTF_8);
        typeB = new String(Base64.decode(map.get(typeB).getBytes(StandardCharsets.UTF_8),
                Base64.DEFAULT), StandardCharsets.UTF_8);
        typeC = new String(Base64.decode(map.get(typeC).getBytes(StandardCharsets.UTF_8),
                Base64.DEFAULT), StandardCharsets.UTF_8);
        typeD = new String(Base64.decode(map.get(typeD).getBytes(StandardCharsets.UTF_8),
                Base64.DEFAULT), StandardCharsets.UTF_8);
        typeE = new String(Base64.decode(map.get(typeE).getBytes(StandardCharsets.UTF_8),
                Base64.DEFAULT), StandardCharsets.UTF_8);
        // A line separator is appended because hmacEncode returns Base64.DEFAULT output, which
        // ends with a line break, while readLine drops the break from the stored value.
        typeF = map.get(typeF) + System.lineSeparator();
    }

    /**
     * Computes the MAC named by typeB over secret, using key as raw key bytes, and returns the
     * result Base64 encoded. On failure it sets isError and returns an empty array.
     */
    private byte[] hmacEncode(byte[] secret, byte[] key) {
        Mac mac;
        try {
            mac = Mac.getInstance(typeB);
            Key secretKey = new SecretKeySpec(key, typeB);
            mac.init(secretKey);
            byte[] result = mac.doFinal(secret);
            return Base64.encode(result, Base64.DEFAULT);
        } catch (NoSuchAlgorithmException | InvalidKeyException e) {
            HwLog.error(TAG, "hmacEncode: error");
            isError = true;
            return new byte[0];
        }
    }

    private String hmacEncode(byte[] data) {
        // The MAC key is itself derived by getKey from the typeD name, so stored HMACs only match
        // while the same init file and root key are in use.
        byte[] macBase64 = hmacEncode(data, getKey(typeD));
        if (macBase64.length == 0) {
            return "";
        }
        return new String(macBase64, StandardCharsets.UTF_8);
    }

    /**
     * Returns "*" after any earlier failure and "" for null or empty text. Otherwise it returns
     * the Base64 HMAC, including its trailing line break.
     */
    public String hmacEncode(String text) {
        if (isError) {
            return "*";
        }
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        return hmacEncode(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Derives a named key as the Base64 HMAC of keyName under the version-0 root key. A failure
     * sets isError and yields an empty array.
     */
    private byte[] getKey(String keyName) {
        byte[] keyBytes;
        try {
            if (isError) {
                return "".getBytes(StandardCharsets.UTF_8);
            }
            String rootKey = getRootKey(0);
            keyBytes = hmacEncode(keyName.getBytes(StandardCharsets.UTF_8),
                    rootKey.getBytes(StandardCharsets.UTF_8));
        } catch (UnsupportedEncodingException e) {
            HwLog.error(TAG, "getKey: error");
            isError = true;
            return new byte[0];
        }
        return keyBytes;
    }

    /**
     * Builds a 9-char root key from fixed seeds; any version other than 0 or 1 throws, and getKey
     * only asks for version 0.
     */
    private String getRootKey(int version)
            throws UnsupportedEncodingException {
        // Root key seed, placeholder values
        char[] chars = new char[9];
        chars[0] = 0;
        chars[1] = 0;
        chars[2] = 0;
        chars[3] = 0;
        chars[4] = 0;
        chars[5] = 0;
        chars[6] = 0;
        chars[7] = 0;
        chars[8] = 0;
        // Each step reads entries written by earlier steps, so reordering the assignments changes
        // the key; chars[8] is never mixed in either case.
        switch (version) {
            case 0: {
                chars[0] = (char) (chars[1] - chars[0]);
                chars[1] = (char) (chars[6] + chars[7]);
                chars[2] = (char) (chars[4] + chars[5]);
                chars[3] = (char) (chars[0] & chars[7]);
                chars[4] = (char) (chars[0] & chars[5]);
                chars[5] = (char) (chars[5] << chars[2]);
                chars[6] = (char) (chars[4] - chars[5]);
                chars[7] = (char) (chars[6] | chars[4]);
                break;
            }
            case 1: {
                chars[0] = (char) (chars[2] - chars[3]);
                chars[1] = (char) (chars[6] + chars[4]);
                chars[2] = (char) (chars[5] + chars[0]);
                chars[3] = (char) (chars[0] & chars[7]);
                chars[4] = (char) (chars[1] & chars[2]);
                chars[5] = (char) (chars[5] << chars[2]);
                chars[6] = (char) (chars[3] - chars[5]);
                chars[7] = (char) (chars[6] | chars[4]);
                break;
            }
            default: {
                throw new UnsupportedEncodingException("getRootKey has the wrong Version");
            }
        }
        return new String(chars);
    }

    /**
     * Cycles or truncates data to exactly 16 key bytes. For example, 10 input bytes fill positions
     * 0-9 and then data[0]..data[5] fill positions 10-15, while longer input keeps only its first
     * 16 bytes.
     */
    private Key toKey(byte[] data) {
        byte[] keyBytes = new byte[16];
        for (int i = 0; i < 16; i++) {
            if (i < data.length) {
                keyBytes[i] = data[i];
            } else {
                keyBytes[i] = data[i % data.length];
            }
        }
        return new SecretKeySpec(keyBytes, typeA);
    }

    /**
     * Base64-decodes data and decrypts it with the typeC transformation, the 16-byte key and the
     * given IV. Any crypto failure sets isError and returns an empty array, which the caller turns
     * into an empty string.
     */
    private byte[] aesDecrypt(byte[] data, byte[] keyBytes, byte[] iv) {

        try {
            byte[] decoded = Base64.decode(data, Base64.DEFAULT);
            Key key = toKey(keyBytes);
            Cipher cipher = Cipher.getInstance(typeC);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            return cipher.doFinal(decoded);
        } catch (NoSuchAlgorithmException | InvalidKeyException |
                InvalidAlgorithmParameterException | BadPaddingException |
                NoSuchPaddingException | IllegalBlockSizeException e) {
            HwLog.error(TAG, "aesDecrypt: error");
            isError = true;
            return new byte[0];
        }
    }

    private String aesDecrypt(byte[] data, byte[] iv) {
        // The decryption key is derived from the typeE name, so it differs from the HMAC key,
        // which is derived from typeD.
        byte[] plainBytes = aesDecrypt(data, getKey(typeE), iv);
        return new String(plainBytes, StandardCharsets.UTF_8);
    }

    /**
     * Returns "*" after an earlier failure and passes null or empty input through unchanged.
     */
    private String aesDecrypt(String encryptedText, byte[] iv) {
        if (isError) {
            return "*";
        }
        if (TextUtils.isEmpty(encryptedText)) {
            return encryptedText;
        }
        return aesDecrypt(encryptedText.getBytes(StandardCharsets.UTF_8), iv);
    }

    /**
     * Reads the hmac, iv and speech_text columns of the cursor's current row; the iv column holds
     * either the keystore marker or the Base64 IV bytes. The decrypted text is returned only when
     * its recomputed HMAC equals the stored one; otherwise the result is an empty string.
     */
    public String decryptTextFromCursor(CursorWrapper cursorWrapper) {
        if (cursorWrapper == null) {
            return "";
        }
        int index = cursorWrapper.getColumnIndex("hmac");
        String hmac = cursorWrapper.getString(index);
        String iv = cursorWrapper.getString(cursorWrapper.getColumnIndex("iv"));
        String text = cursorWrapper.getString(cursorWrapper.getColumnIndex("speech_text"));
        String decryptValue = isKeystoreEncryption(iv) ? keystoreDecrypt(text) : aesDecrypt(text, Base64.decode(iv, Base64.DEFAULT));
        if (!hmacEncode(decryptValue).equals(hmac)) {
            HwLog.error(TAG, "decryptTextFromCursor: You can't change the algorithm of encryption");
            return "";
        }
        return decryptValue;
    }

    public String decryptAsrText(String hmac, String iv, String encryptedContent) {
        // Same decrypt-and-verify path as decryptTextFromCursor, for values that were already read
        // out; iv must be the keystore marker or valid Base64.
        String value = isKeystoreEncryption(iv) ? keystoreDecrypt(encryptedContent) : aesDecrypt(encryptedContent, Base64.decode(iv, Base64.DEFAULT));
        if (!hmacEncode(value).equals(hmac)) {
            HwLog.error(TAG, "decryptTextFromCursor: You can't change the algorithm of encryption");
            return "";
        }
        return value;
    }

    /**
     * An iv equal to "keystore" marks text encrypted with the keystore key rather than with a
     * stored IV; null never matches.
     */
    public boolean isKeystoreEncryption(@Nullable String iv) {
        return Objects.equals(iv, KEYSTORE_IV);
    }

    @NonNull
    public String keystoreEncrypt(@Nullable String data) {
        // Null or empty input gives "". Otherwise the UTF-8 bytes are encrypted under a fixed
        // keystore alias and Base64 encoded with line breaks, and a null result from any step also
        // ends in "".
        return Optional.ofNullable(data)
                .filter(s -> !TextUtils.isEmpty(s))
                .map(x -> x.getBytes(StandardCharsets.UTF_8))
                .map(x -> AesGcmKS.encrypt("HnSoundRecorder", x))
                .map(x -> Base64.encodeToString(x, Base64.DEFAULT))
                .orElse("");
    }

    @NonNull
    public String keystoreDecrypt(@Nullable String data) {
        // Reverses keystoreEncrypt using the same alias. Null or empty input gives "", and so does
        // a null result from any step, because that empties the Optional.
        return Optional.ofNullable(data)
                .filter(s -> !TextUtils.isEmpty(s))
                .map(x -> Base64.decode(x, Base64.DEFAULT))
                .map(x -> AesGcmKS.decrypt("HnSoundRecorder", x))
                .map(x -> new String(x, StandardCharsets.UTF_8))
                .orElse("");
    }

    /**
     * The holder class defers construction, with its file reads, until the first getInstance call,
     * and class initialization makes it run only once.
     */
    private static class SingletonHolder {
        private static final EncryptUtil INSTANCE = new EncryptUtil();
    }
}
