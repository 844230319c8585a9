/*
 * Static helpers built around one application reference that init stores for the process. The
 * resource, string, content resolver, system-service and package-manager helpers reach it through
 * getApp, so init must run before them or they throw NullPointerException. Other helpers read
 * global and system settings, theme attributes, the configuration's night bit and manifest
 * meta-data, or build intents to launch an app or announce a finished recording. The version
 * checks up to Q are fixed to true, and only isAtLeastR consults the SDK level. Package-manager
 * and settings failures mostly become false, empty or default results rather than exceptions.
 */
package com.android.soundrecorder.util;

import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.accessibility.AccessibilityManager;

import androidx.annotation.ColorInt;
import androidx.annotation.DimenRes;
import androidx.annotation.Dimension;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.android.soundrecorder.SoundRecordApplication;
import com.android.soundrecorder.common.ActivityStacker;
import com.hihonor.android.systemmanager.common.HwResourceEx;
import com.hihonor.soundrecorder.R;

import java.util.Optional;

public final class AppUtils {
    /**
     * Written by init and read by every getApp call; volatile so that a thread other than the one
     * that ran init sees the stored application.
     */
    private static volatile SoundRecordApplication sApp;

    /**
     * Must run before any helper that goes through getApp; a later call replaces the stored
     * application.
     */
    public static void init(@NonNull SoundRecordApplication app) {
        HwLog.info("AppUtils", "init");
        sApp = app;
    }

    /**
     * getApp
     *
     * @return SoundRecordApplication
     */
    public static SoundRecordApplication getApp() {
        // The missing application is only logged and null is still returned, so chained calls such
        // as getResources then throw NullPointerException.
        if (sApp == null) {
            HwLog.error("AppUtils", "Application is null");
        }
        return sApp;
    }

    /**
     * getResources
     *
     * @return Resources
     */
    public static Resources getResources() {
        return getApp().getResources();
    }

    /**
     * getString
     *
     * @param id id
     * @return String
     */
    @NonNull
    public static String getString(@StringRes int id) {
        return getApp().getString(id);
    }

    /**
     * getDimension
     *
     * @param id id
     * @return float
     */
    public static float getDimension(@DimenRes int id) {
        return getApp().getResources().getDimension(id);
    }

    /**
     * getContentResolver
     *
     * @return ContentResolver
     */
    public static ContentResolver getContentResolver() {
        return getApp().getContentResolver();
    }

    /**
     * getSystemService
     *
     * @param serviceClass serviceClass
     * @param <T> T
     * @return T
     */
    @Nullable
    public static <T> T getSystemService(@NonNull Class<T> serviceClass) {
        return getApp().getSystemService(serviceClass);
    }

    /**
     * killSelfProcess
     */
    public static void killSelfProcess() {
        HwLog.info("AppUtils", "killSelfProcess");
        // Finishes the activities ActivityStacker tracks before the process is killed by its own
        // pid.
        ActivityStacker.getInstance().finishAll();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * isAtLeastM version
     *
     * @return always true
     */
    public static boolean isAtLeastM() {
        // Fixed to true without reading Build.VERSION, so branches guarded by it always take the
        // newer path; the N, NMR1, OMR1 and Q checks below behave the same way.
        return true;
    }

    /**
     * isAtLeastN version
     *
     * @return always true
     */
    public static boolean isAtLeastN() {
        return true;
    }

    /**
     * isAtLeastNMR1 version
     *
     * @return always true
     */
    public static boolean isAtLeastNMR1() {
        return true;
    }

    /**
     * isAtLeastOMR1
     *
     * @return always true
     */
    public static boolean isAtLeastOMR1() {
        return true;
    }

    /**
     * isAtLeastQ version
     *
     * @return always true
     */
    public static boolean isAtLeastQ() {
        return true;
    }

    /**
     * isAtLeastR version
     *
     * @return true: android 11 or higher<br>
     *     false: lower than android 11
     */
    public static boolean isAtLeastR() {
        // Compares the running SDK level with API 30, e.g. SDK 29 gives false and 30 or above
        // gives true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
    }

    /**
     * inKeyguardRestrictedInputMode
     *
     * @return boolean
     */
    public static boolean inKeyguardRestrictedInputMode() {
        // A missing KeyguardManager counts as not restricted, so the method returns false.
        KeyguardManager keyguardManager = getSystemService(KeyguardManager.class);
        if (keyguardManager == null) return false;

        return keyguardManager.inKeyguardRestrictedInputMode();
    }

    /**
     * getStringIdFromAndroid
     *
     * @param id id
     * @return int
     */
    private static int getStringIdFromAndroid(String id) {
        // Looks up a string resource by name in the platform's android package; getIdentifier
        // returns 0 when no such name exists.
        return getResources().getIdentifier(id, "string", "android");
    }

    /**
     * getStringFromAndroid
     *
     * @param ori ori
     * @return String
     */
    public static String getStringFromAndroid(int ori) {
        // Delegates to HwResourceEx.getString with the stored application as the context.
        return HwResourceEx.getString(getApp(), ori);
    }

    /**
     * getStringFromAndroid
     *
     * @param id id
     * @param strings strings
     * @return String
     */
    public static String getStringFromAndroid(String id, Object... strings) {
        int resId = getStringIdFromAndroid(id);
        // An unknown name gives id 0 and the method returns null instead of throwing; otherwise
        // strings fill the format arguments, e.g. one value for a string with one %s.
        if (resId <= 0) {
            return null;
        }
        return getResources().getString(resId, strings);
    }

    /**
     * getColorIdByAttributeId
     *
     * @param context context
     * @param id id
     * @return int
     */
    @ColorInt
    public static int getColorIdByAttributeId(@NonNull Context context, int id) {
        // The result is a color int from Context.getColor, not a resource id.
        TypedValue outValue = new TypedValue();
        Resources.Theme theme = context.getTheme();
        // With resolveRefs true, resourceId names the final color resource. A theme without the
        // attribute (the ROM's own attributes exist only in the ROM's themes) gives the functional
        // blue that the callers use before Q.
        if (!theme.resolveAttribute(id, outValue, true)) {
            return context.getColor(R.color.magic_functional_blue);
        }
        return context.getColor(outValue.resourceId);
    }

    /**
     * getDimenByAttributeId
     *
     * @param context context
     * @param attrId attrId
     * @param defValue defValue
     * @return float
     */
    @Dimension
    public static float getDimenByAttributeId(Context context, int attrId, float defValue) {
        // A null context skips the theme lookup and returns defValue.
        if (context == null) {
            return defValue;
        }
        try {
            TypedValue value = new TypedValue();
            // The boolean result is ignored: an unresolved attribute leaves resourceId at 0,
            // getDimension(0) throws NotFoundException and defValue comes back. A resolved
            // dimension is scaled to pixels, e.g. 8dp at density 2.0 gives 16.0.
            context.getTheme().resolveAttribute(attrId, value, true);
            return context.getResources().getDimension(value.resourceId);
        } catch (Resources.NotFoundException notFoundException) {
            HwLog.error("AppUtils", "getDimenByAttributeId: not found.");
            return defValue;
        }
    }

    /**
     * isAppExist
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isAppExist(String packageName) {
        // Null or empty names give false without querying the package manager.
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        PackageManager pm = getApp().getPackageManager();
        try {
            // Flags 0 ask only for basic package info; a package that is not found throws
            // NameNotFoundException, which is logged and turned into false.
            PackageInfo info = pm.getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error("AppUtils", "package is NOT exist");
        }
        return false;
    }

    /**
     * Reads this app's manifest meta-data through the fixed package name; a lookup failure leaves
     * the empty Bundle created first.
     */
    public static Bundle getMetaData() {
        Bundle metaData = new Bundle();
        try {
            ApplicationInfo info =
                    getApp().getPackageManager()
                            .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (info != null) {
                metaData = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            HwLog.error("AppUtils", "package is NOT exist");
        }
        return metaData;
    }

    /**
     * isSupportAudioToText
     *
     * @return boolean
     */
    public static boolean isSupportAudioToText() {
        // Bundle.getInt returns 0 for a missing key, so no AudioToTextLevel entry means false;
        // levels 1 and up mean true.
        return getMetaData().getInt("AudioToTextLevel") >= 1;
    }

    /** send Sync Broadcast to Hi Sync */
    public static void sendHihonorcloudSyncBroadcast() {
        HwLog.info("AppUtils", "send Sync Broadcast");
        // The timestamp extra carries the send time in epoch milliseconds, and the permission
        // argument limits delivery to receivers that hold it.
        Intent intent = new Intent("com.hihonor.soundrecorder.action.NEW_RECORD_COMPLETED");
        intent.putExtra("timestamp", System.currentTimeMillis());
        getApp().sendBroadcast(intent, "com.hihonor.soundrecorder.permission.NEW_RECORD_COMPLETED");
    }

    /**
     * isMainThread
     *
     * @return boolean
     */
    public static boolean isMainThread() {
        // A worker thread without a Looper has myLooper null, so it also gets false.
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /**
     * getVersionName
     *
     * @return String
     */
    public static String getVersionName() {
        // A NameNotFoundException maps to null, which empties the Optional, and a null versionName
        // does the same, so both cases give an empty string.
        return Optional.ofNullable(getApp().getPackageManager())
                .map(
                        info -> {
                            try {
                                return info.getPackageInfo(getPackageName(), 0);
                            } catch (PackageManager.NameNotFoundException e) {
                                HwLog.error("AppUtils", "getVersionName: error");
                                return null;
                            }
                        })
                .map(packageInfo -> packageInfo.versionName)
                .orElse("");
    }

    /**
     * isNightMode
     *
     * @param context context
     * @return boolean
     */
    public static boolean isNightMode(Context context) {
        if (context == null) {
            HwLog.error("AppUtils", "isNightMode --> context is null");
            return false;
        }
        // 0x30: night mode mask; 0x20: night
        return (context.getResources().getConfiguration().uiMode & 0x30) == 0x20;
    }

    /**
     * May return null when the service is unavailable, as getSystemService allows.
     */
    @Nullable
    public static AccessibilityManager getAccessibilityService() {
        return getSystemService(AccessibilityManager.class);
    }

    /**
     * isFromOobe
     *
     * @return boolean
     */
    public static boolean isFromOobe() {
        try {
            // True while the device_provisioned global setting is not 1; a missing setting reads
            // as 0 and so counts as setup not finished, while any exception gives false.
            return Settings.Global.getInt(getContentResolver(), "device_provisioned", 0) != 1;
        } catch (IllegalArgumentException | SecurityException exception) {
            HwLog.error("AppUtils", "judge whether from oobe fail");
        } catch (Exception e) {
            HwLog.error("AppUtils", "judge whethe from oobe exception.");
        }
        return false;
    }

    public static boolean isTrue(Object value) {
        // Only a Boolean true passes; null, Boolean.FALSE and other types such as the string true
        // give false.
        return value instanceof Boolean && (boolean) value;
    }

    /**
     * isSimpleMode
     * New_simple_mode: senior mode is 0, simple mode is 1.
     * Please note that New_simple_mode and Simple_mode have same function,
     * and New_simple_mode should be the higher one.
     *
     * @return boolean
     */
    public static boolean isSimpleMode() {
        // The new_simple_mode key wins when it is 1; otherwise the older key decides, e.g. new 0
        // and old 1 gives true. Missing keys read as 0.
        boolean isNewSimpleMode = Settings.System.getInt(getApp().getContentResolver(), "new_simple_mode", 0) == 1;
        if (isNewSimpleMode) {
            return isNewSimpleMode;
        }
        return Settings.System.getInt(getApp().getContentResolver(), "Simple mode", 0) == 1;
    }

    /**
     * isSystemApp
     *
     * @param context context
     * @param pkgName pkgName
     * @return boolean
     */
    public static boolean isSystemApp(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return false;
        }
        PackageInfo packInfo;
        try {
            packInfo = context.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        // The package counts as system only when FLAG_SYSTEM is set in its ApplicationInfo flags;
        // an unknown package or a missing ApplicationInfo gives false.
        return packInfo != null
                && packInfo.applicationInfo != null
                && (packInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * getAuthorityOwnerPackage
     *
     * @param uri uri
     * @return String
     */
    public static String getAuthorityOwnerPackage(Uri uri) {
        // Each missing piece (uri, authority, application, package manager, provider) yields an
        // empty string rather than null.
        if (uri == null || uri.getAuthority() == null) {
            return "";
        }
        Context context = getApp();
        if (context == null) {
            return "";
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return "";
        }
        // Resolves the provider registered for the uri's authority and returns the package that
        // declares it.
        ProviderInfo info = pm.resolveContentProvider(uri.getAuthority(), 0);
        return info == null ? "" : info.packageName;
    }

    /**
     * startSystemApp
     *
     * @param packageName packageName
     * @param context context
     */
    public static void startSystemApp(String packageName, Context context) {
        if (context == null) {
            HwLog.info("AppUtils", "startSystemApp context is null.");
            return;
        }
        Intent intent = new Intent();
        // ACTION_MAIN with CATEGORY_LAUNCHER, limited to one package, starts that app's launcher
        // entry; if none resolves, startActivity throws and the exception is only logged.
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setPackage(packageName);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            HwLog.info("AppUtils", "startSystemApp activity not found activity name.");
        }
    }

    /**
     * isHiHonorApp
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isHiHonorApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // A prefix match, so any package name that starts with this string passes, not only exact
        // names.
        return packageName.startsWith("com.hihonor");
    }

    /**
     * isHiHonorCloudApp
     *
     * @param packageName packageName
     * @return boolean
     */
    public static boolean isHiHonorCloudApp(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        // Exact match only; the empty check above already returns false for null.
        return TextUtils.equals(packageName, "com.hihonor.hncloud");
    }

    public static String getPackageName() {
        // A constant rather than the context's package name, so getMetaData and getVersionName
        // query this fixed name without needing a Context.
        return "com.hihonor.soundrecorder";
    }

}
