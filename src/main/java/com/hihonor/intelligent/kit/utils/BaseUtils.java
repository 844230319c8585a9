/*
 * Provides a null-or-empty string test and manages a cached access token stored in per-process
 * SharedPreferences. The token lives in a preference file named from a fixed prefix plus the
 * current process name, under a key built from another prefix plus the package name.
 * initAccessToken deletes that entry, and isNeedRemoveCachedToken reports whether it is non-empty.
 * Both go through getSharedPreferences, which prefers device-protected storage, and
 * getCurrentProcessName, which caches the process name in a static field.
 */
package com.hihonor.intelligent.kit.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.hihonor.intellianalytics.utils.EnvironmentUtil;
import com.hihonor.intelligent.util.LogUtil;
import com.hihonor.intelligent.util.StringUtil;

import java.util.Optional;

/**
 * Basic utils for ia sdk
 *
 */
public class BaseUtils {

    private static final String TAG = "BaseUtils";
    private static final String CONFIG_NAME_PREFIX = "IA_config_";
    private static final String AUTH_BY_PKI_ACCESS_TOKEN = "authByPki_accessToken_";

    /**
     * Stays empty until the first getCurrentProcessName call and then holds the cached name for
     * every later lookup.
     */
    private static String currentProcessName = "";

    /**
     * this method check param is null or length is zero.
     *
     * @param str The input str
     * @return Whether the param is empty
     */
    public static final boolean isEmpty(String str) {
        // For example, null and "" give true, while " " gives false because whitespace is not
        // trimmed.
        return (str == null || str.length() == 0);
    }

    /**
     * Initialize access token for authByPki.
     *
     * @param packageName package identification to distinguish different access tokens.
     */
    public static void initAccessToken(String packageName) {
        Context context = EnvironmentUtil.getAppContext();
        String currentProcessName = getCurrentProcessName();
        // For process "proc" and package "demo", this clears key "authByPki_accessToken_demo" in
        // file "IA_config_proc". The removal result is discarded, so a failure shows only in the
        // log.
        String prefName = CONFIG_NAME_PREFIX + currentProcessName;
        removePrefString(context, prefName, AUTH_BY_PKI_ACCESS_TOKEN + packageName);
    }

    /**
     * Determine whether an expired access token needs to be removed.
     *
     * @param packageName package identification to distinguish different access tokens.
     * @return true is need remove cached token.
     */
    public static boolean isNeedRemoveCachedToken(String packageName) {
        Context context = EnvironmentUtil.getAppContext();
        String prefName = CONFIG_NAME_PREFIX + getCurrentProcessName();
        // If preferences are unavailable, the method reports that there is no token to remove
        // rather than failing.
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefName).orElse(null);
        if (sharedPreferences == null) {
            LogUtil.error(TAG, "preferences is null at storePrefString");
            return false;
        }
        String cachedAccessToken = sharedPreferences.getString(AUTH_BY_PKI_ACCESS_TOKEN + packageName, "");
        LogUtil.info(TAG, "value is empty: " + StringUtil.isEmpty(cachedAccessToken));
        // A missing key reads as the "" default, so the method is true only when a non-empty token
        // is stored.
        return !StringUtil.isEmpty(cachedAccessToken);
    }

    private static boolean removePrefString(Context context, String prefName, String key) {
        SharedPreferences sharedPreferences = getSharedPreferences(context, prefName).orElse(null);
        if (sharedPreferences == null) {
            LogUtil.error(TAG, "preferences is null at storePrefString");
            return false;
        }
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.remove(key);
        // commit writes synchronously and returns whether the write succeeded, unlike apply.
        return editor.commit();
    }

    private static Optional<SharedPreferences> getSharedPreferences(Context context, String prefName) {
        if (context == null) {
            LogUtil.error(TAG, "context is null at getSharedPreferences");
            return Optional.empty();
        }
        // Device-protected storage can be read before the user unlocks the device; if it is
        // unavailable, the original context is used instead.
        Context storageContext = context.createDeviceProtectedStorageContext();
        if (storageContext == null) {
            LogUtil.error(TAG, "storageContext is null at getSharedPreferences");
        } else {
            context = storageContext;
        }
        SharedPreferences sp = null;
        try {
            sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            LogUtil.error(TAG, "getSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(sp);
    }

    private static String getCurrentProcessName() {
        // Application.getProcessName needs API level 28 or higher; the name is fetched once and
        // reused afterward.
        if (TextUtils.isEmpty(currentProcessName)) {
            currentProcessName = Application.getProcessName();
        }
        LogUtil.info(TAG, "CurrentProcessName: " + currentProcessName);
        return currentProcessName;
    }
}
