/*
 * Checks package, metadata and class availability through PackageManager and reflection. Each
 * check returns false instead of throwing when the context, package or class is missing.
 * isAvailableSystemApp resolves the PackageManager and delegates to isSystemAppEnabled, so the
 * system-and-enabled rule lives in one place. isFlowAnimSupported depends on the device having a
 * current WebView package.
 */
package com.hihonor.hivoice.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.hihonor.hivoice.log.LogUtils;

public class PackageUtils {

    private static final String TAG = "HiVoice-PackageUtils";
    private static final String VOICE_ENGINE_PKG_NAME = "com.hihonor.voiceengine";
    private static final String VOICE_ENGINE_ASR_TAST_KEY = "apk_compatibility_version";
    private static final String PKG_NAME_RECORDER = "com.hihonor.soundrecorder";

    public static String getAppPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Reads the voice engine package's metadata and requires the apk_compatibility_version integer
     * to be at least 1. A value of 1 or 2 gives true. A value of 0, a missing key, or a
     * non-integer value (which falls back to the default 0) gives false. A missing package also
     * gives false.
     */
    public static boolean isSupportAsrToAstPair(Context context) {
        if (context == null) {
            LogUtils.logError(TAG, "isSupportAsrToAstPair context is null");
            return false;
        }
        try {
            final PackageManager packageManager = context.getPackageManager();
            final ApplicationInfo applicationInfo = packageManager.getApplicationInfo(
                    PackageUtils.VOICE_ENGINE_PKG_NAME,
                    PackageManager.GET_META_DATA);
            if ((applicationInfo == null) || (applicationInfo.metaData == null)) {
                Log.e(TAG, "get voiceengine metadata fail, info error");
                return false;
            }
            return (applicationInfo.metaData.getInt(VOICE_ENGINE_ASR_TAST_KEY, 0) >= 1);
        } catch (PackageManager.NameNotFoundException exception) {
            Log.e(TAG, "get hishare metadata fail");
            return false;
        }
    }

    public static boolean isAvailableSystemApp(Context context, String pkgName) {
        if (context == null) {
            LogUtils.logError(TAG, "isAvailableSystemApp context is empty: " + pkgName);
            return false;
        }
        PackageManager packageManager = context.getPackageManager();

        return isSystemAppEnabled(packageManager, pkgName);
    }

    /**
     * The app must be either a system app or an updated system app, and it must also be enabled. A
     * preinstalled app that has been disabled therefore returns false, as does an installed
     * non-system app.
     */
    public static boolean isSystemAppEnabled(PackageManager packageManager, String pkgName) {
        if (packageManager == null || TextUtils.isEmpty(pkgName)) {
            LogUtils.logError(TAG, " pkgName is empty: " + pkgName);
            return false;
        }

        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            if (applicationInfo != null) {
                return ((applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0
                        || (applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
                        && applicationInfo.enabled;
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.logError(TAG, pkgName + " NameNotFoundException.");
        }
        return false;
    }

    public static boolean isClassAvailable(String className) {
        try {
            // Class.forName initializes the class when found, so a positive check also runs its
            // static initializers.
            Class.forName(className);
            return true;
        } catch (ClassNotFoundException e) {
            Log.e(TAG, className + " class not found");
        }
        return false;
    }

    public static boolean isSoundRecorder(Context context) {
        if (context == null) {
            return false;
        }
        // True only when the running app itself is the sound recorder package; other installed
        // packages are not consulted.
        if (PKG_NAME_RECORDER.equals(context.getPackageName())) {
            return true;
        }
        return false;
    }

    /**
     * The flow loading animation plays in the WebView, so it needs a WebView package on the device.
     */
    public static boolean isFlowAnimSupported(Context context) {
        return context != null && WebView.getCurrentWebViewPackage() != null;
    }
}
