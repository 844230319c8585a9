package com.hihonor.intellianalytics.utils.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * Store,common to the context under various conditions
 *
 */
public final class SpUtils {
    /**
     * Store string
     *
     * @param context Context
     * @param sharedPrefName String
     * @param key String
     * @param value String
     * @return boolean
     */
    public static boolean storePrefString(Context context, String sharedPrefName, String key, String value) {
        // false here means no preferences could be opened.
        SharedPreferences preferences = getSharedPreferences(context, sharedPrefName).orElse(null);
        if (preferences == null) {
            RunLog.e("SpUtil", "preferences is null at storePrefString");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        // commit writes synchronously and returns false if the write fails, so this call blocks
        // the calling thread.
        return editor.commit();
    }

    /**
     * store long
     *
     * @param context Context
     * @param sharedPrefName String
     * @param key String
     * @param value long
     * @return boolean
     */
    public static boolean storePrefLong(Context context, String sharedPrefName, String key, long value) {
        SharedPreferences preferences = getSharedPreferences(context, sharedPrefName).orElse(null);
        if (preferences == null) {
            RunLog.e("SpUtil", "preferences is null at storePrefLong");
            return false;
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        return editor.commit();
    }

    /**
     * Get String
     *
     * @param context Context
     * @param sharedPrefName String
     * @param key String
     * @param defaultValue String
     * @return String
     */
    public static String getPrefString(Context context, String sharedPrefName, String key, String defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context, sharedPrefName).orElse(null);
        if (preferences == null) {
            RunLog.e("SpUtil", "preferences is null at getPrefString");
            return defaultValue;
        }
        return preferences.getString(key, defaultValue);
    }

    /**
     * Get Long
     *
     * @param context Context
     * @param sharedPrefName String
     * @param key String
     * @param defaultValue long
     * @return long
     */
    public static long getPrefLong(Context context, String sharedPrefName, String key, long defaultValue) {
        SharedPreferences preferences = getSharedPreferences(context, sharedPrefName).orElse(null);
        if (preferences == null) {
            RunLog.e("SpUtil", "preferences is null at getPrefLong");
            return defaultValue;
        }
        // getLong throws ClassCastException if the key holds a value that is not a long.
        return preferences.getLong(key, defaultValue);
    }

    private static Optional<SharedPreferences> getSharedPreferences(Context context, String sharedPrefName) {
        if (context == null) {
            RunLog.e("SpUtil", "context is null at getSharedPreferences");
            return Optional.empty();
        }
        // Device-protected storage can be read before the user unlocks the device. Its files are
        // separate from the default credential-protected storage, so data written through a plain
        // context is not seen here.
        Context tempContext = context.createDeviceProtectedStorageContext();
        if (tempContext == null) {
            RunLog.w("SpUtil", "storageContext is null at " + "getSharedPreferences");
        } else {
            context = tempContext;
        }
        SharedPreferences preferences = null;
        try {
            // This can throw IllegalStateException, e.g. for credential-protected storage while
            // the user is still locked. Callers then get their default value or false.
            preferences = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        } catch (IllegalStateException e) {
            RunLog.e("SpUtil", "getSharedPreferences occur IllegalStateException");
        }
        return Optional.ofNullable(preferences);
    }
}
