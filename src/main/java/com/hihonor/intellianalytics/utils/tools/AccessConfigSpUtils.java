/*
 * Persists authentication state in a per-process SharedPreferences file named "IA_config_" plus
 * the current process name. It stores an app version, a certificate expiry time and a channel
 * switch time, plus an access token kept per platform tag, which is AES-encrypted before storage
 * and decrypted on read. Every accessor resolves the file name through getCurrentProcessName,
 * which caches the name in a static field. All reads and writes go through SpUtils with the
 * application context, and SpUtils opens device-protected storage when it can.
 */
package com.hihonor.intellianalytics.utils.tools;

import android.app.Application;
import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intellianalytics.utils.encrypt.AesEncryptorForToken;
import com.hihonor.intellianalytics.utils.log.RunLog;

/**
 * accessConfigSp
 *
 */
public class AccessConfigSpUtils {
    /**
     * Cache filled lazily on the first lookup; an empty string means the name is not yet resolved.
     */
    private static String currentProcessName = "";

    /**
     * 获取附加接口鉴权需要的appVersion
     *
     * @return long
     */
    public static long getPreAppVersion() {
        // Defaults to 0 when nothing has been stored or the file cannot be opened. For a process
        // named "com.example:svc" the file is "IA_config_com.example:svc", so each process sees
        // only its own values.
        return SpUtils.getPrefLong(EnvironmentUtil.getAppContext(), "IA_config_" + getCurrentProcessName(),
            "authByPki_pre_app_v", 0);
    }

    /**
     * 保存获取附加接口鉴权需要的appVersion
     *
     * @param appVersion long
     */
    public static void storePreAppVersion(long appVersion) {
        SpUtils.storePrefLong(EnvironmentUtil.getAppContext(), "IA_config_" + getCurrentProcessName(),
            "authByPki_pre_app_v", appVersion);
    }

    /**
     * 获取附加接口证书失效时间
     *
     * @return long
     */
    public static long getPreCertInvalidTime() {
        return SpUtils.getPrefLong(EnvironmentUtil.getAppContext(), "IA_config_" + getCurrentProcessName(),
            "authByPki_certInvalid", 0);
    }

    /**
     * 保存获取附加接口证书失效时间
     *
     * @param timeStamp long
     */
    public static void putPreCertInvalidTime(long timeStamp) {
        SpUtils.storePrefLong(EnvironmentUtil.getAppContext(), "IA_config_" + getCurrentProcessName(),
            "authByPki_certInvalid", timeStamp);
    }

    /**
     * Store token
     *
     * @param accessToken String
     * @param datePlatformTag String
     */
    public static void storeAccessToken(String accessToken, String datePlatformTag) {
        String encryParam = "";
        // An empty or null token, or a failed encryption, stores "", which getAccessToken then
        // reports as an empty token.
        if (!TextUtils.isEmpty(accessToken)) {
            AesEncryptorForToken aesUtil = new AesEncryptorForToken();
            encryParam = aesUtil.encrypt(accessToken).orElse("");
        }
        // The tag is appended to the key, so a tag of "cn" gives "authByPki_accessToken_cn", and
        // tokens for different tags never overwrite each other.
        SpUtils.storePrefString(EnvironmentUtil.getAppContext(), "IA_config_" + getCurrentProcessName(),
            "authByPki_accessToken_" + datePlatformTag, encryParam);
    }

    /**
     * 获取记录的并解密token
     *
     * @param datePlatformTag String
     * @return String
     */
    public static String getAccessToken(String datePlatformTag) {
        String storeToken = SpUtils.getPrefString(EnvironmentUtil.getAppContext(),
            "IA_config_" + getCurrentProcessName(), "authByPki_accessToken_" + datePlatformTag, null);
        // A missing key returns the null default. Both null and "" skip decryption and give "".
        if (TextUtils.isEmpty(storeToken)) {
            return "";
        }
        AesEncryptorForToken aesUtil = new AesEncryptorForToken();
        // A stored value that fails to decrypt also yields "" rather than an exception.
        return aesUtil.decrypt(storeToken).orElse("");
    }

    /**
     * Current Process Name
     *
     * @return String
     */
    private static String getCurrentProcessName() {
        // The lookup is retried whenever the cached value is still empty, so an empty process name
        // is fetched again on each call.
        if (TextUtils.isEmpty(currentProcessName)) {
            RunLog.w("AccessConfigSpUtils", "getCurrentProcessName empty");
            currentProcessName = Application.getProcessName();
        }
        // Logged at info level on every call, and every preferences access makes one call.
        RunLog.i("AccessConfigSpUtils", "CurrentProcessName: " + currentProcessName);
        return currentProcessName;
    }

    /**
     * 获取附加接口通道切换时间
     *
     * @return long
     */
    public static long getPreSecReqTime() {
        return SpUtils.getPrefLong(EnvironmentUtil.getAppContext(), "IA_config_" + getCurrentProcessName(),
            "authByPki_secReqTime", 0);
    }

    /**
     * 保存附加接口通道切换时间
     *
     * @param secReqTime long
     */
    public static void putPreSecReqTime(long secReqTime) {
        SpUtils.storePrefLong(EnvironmentUtil.getAppContext(), "IA_config_" + getCurrentProcessName(),
            "authByPki_secReqTime", secReqTime);
    }
}
