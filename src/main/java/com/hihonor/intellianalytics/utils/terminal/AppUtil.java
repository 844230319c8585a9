/*
 * Looks up an app's package name, version code and version name through PackageManager. The
 * version getters all go through getPackageInfo, which checks the context, then the package name,
 * then the PackageManager in turn, and wraps the result in an Optional. Each failure is logged and
 * turned into a neutral value instead of an exception: "" for names and 0 for version codes. The
 * "current" variants just supply the context's own package name.
 */
package com.hihonor.intellianalytics.utils.terminal;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.AndroidException;

import com.hihonor.intellianalytics.utils.log.RunLog;

import java.util.Optional;

/**
 * AppUtil
 *
 */
public final class AppUtil {
    private static final String TAG = "AppUtil";

    /**
     * 获取当前包名
     *
     * @param context Context
     * @return String
     */
    public static String getCurrentPkgName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentPkgName context is null");
            return "";
        }
        return context.getPackageName();
    }

    /**
     * 获取当前包版本号
     *
     * @param context Context
     * @return long
     */
    public static long getCurrentVersionCode(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentVersionCode context is null");
            return 0L;
        }
        // Delegates with the context's own package name. The null check above is needed because
        // getPackageName would otherwise be called on null.
        return getVersionCode(context, context.getPackageName());
    }

    /**
     * 获取当前应用版本名
     *
     * @param context Context
     * @return String
     */
    public static String getCurrentVersionName(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getCurrentVersionName context is null");
            return "";
        }
        return getVersionName(context, context.getPackageName());
    }

    /**
     * 获取应用版本号
     *
     * @param context Context
     * @param application String
     * @return long
     */
    public static long getVersionCode(Context context, String application) {
        Optional<PackageInfo> packageInfo = getPackageInfo(context, application);
        if (!packageInfo.isPresent()) {
            return 0L;
        }
        // getLongVersionCode joins versionCode and versionCodeMajor into one long, hence the long
        // return type; a missing package reports 0.
        return packageInfo.get().getLongVersionCode();
    }

    /**
     * 获取应用版本名
     *
     * @param context Context
     * @param application String
     * @return String
     */
    public static String getVersionName(Context context, String application) {
        Optional<PackageInfo> packageInfo = getPackageInfo(context, application);
        if (!packageInfo.isPresent()) {
            return "";
        }
        // versionName comes straight from the package and can be null when the package declares
        // none, so this may return null as well as "".
        return packageInfo.get().versionName;
    }

    private static Optional<PackageInfo> getPackageInfo(Context context, String application) {
        if (context == null) {
            RunLog.e(TAG, "getPackageInfo context is null");
            return Optional.empty();
        }
        if (TextUtils.isEmpty(application)) {
            RunLog.e(TAG, "getPackageInfo packageName is empty");
            return Optional.empty();
        }

        Optional<PackageManager> packageManager = getPackageManager(context);
        if (!packageManager.isPresent()) {
            return Optional.empty();
        }
        try {
            // Flags 0 asks for basic package data only. A package that is not installed raises
            // NameNotFoundException, which extends AndroidException and is caught below.
            PackageInfo packageInfo = packageManager.get().getPackageInfo(application, 0);
            if (packageInfo == null) {
                RunLog.e(TAG, "getPackageInfo packageInfo is null");
                return Optional.empty();
            }
            return Optional.of(packageInfo);
        } catch (AndroidException e) {
            RunLog.e(TAG, "getPackageInfo remote error");
            return Optional.empty();
        }
    }

    private static Optional<PackageManager> getPackageManager(Context context) {
        if (context == null) {
            RunLog.e(TAG, "getPackageManager context is null");
            return Optional.empty();
        }
        // getPackageManager is checked for null so that getPackageInfo can rely on a present
        // manager before it calls into it.
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            RunLog.e(TAG, "getPackageManager packageManager is null");
            return Optional.empty();
        }
        return Optional.of(packageManager);
    }
}
