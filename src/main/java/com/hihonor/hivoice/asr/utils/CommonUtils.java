/*
 * Static helpers for the voice-recognition feature, grouped around a few concerns. One group
 * builds the AsrStatus and TransStatus values shown to the user from saved preferences and AsrItem
 * defaults. Another probes device traits (fold mode, tablet, region, dark mode, parallel space)
 * through system properties, vendor classes and reflection. The rest manage the soft keyboard,
 * tint drawables and dialog buttons, and do simple file and package-manager I/O. The class keeps
 * no fields beyond constants; getDefaultAsrStatus falls through getSavedAsrStatus, which calls
 * getSavedAsrItem, before computing a default id. Many methods catch their own failures and return
 * a neutral value (0, false, empty string or null) instead of throwing.
 */
package com.hihonor.hivoice.asr.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.VectorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.os.Build;
import com.hihonor.android.os.SystemPropertiesEx;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.pc.HwPCManagerEx;
import com.hihonor.android.view.inputmethod.InputMethodManagerEx;
import com.hihonor.hivoice.R;
import com.hihonor.hivoice.asr.entity.AsrItem;
import com.hihonor.hivoice.asr.entity.AsrStatus;
import com.hihonor.hivoice.asr.entity.Language;
import com.hihonor.hivoice.asr.entity.TransStatus;
import com.hihonor.hivoice.log.LogUtils;
import com.hihonor.hivoice.manager.storage.HiVoicePreferenceUtils;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

public class CommonUtils {
    public static final int MAGIC_OS_VERSION_9_0 = 40;
    private static final String STATUS_BAR_HEIGHT = "status_bar_height";
    private static final String DEFTYPE_DIMEN = "dimen";
    private static final String DEFTYPE_ANDROID_PACKAGE = "android";
    private static final String FOLD_SCREEN_MANGER_EX_CLASS_NAME = "com.hihonor.android.fsm.HwFoldScreenManagerEx";
    private static final String TAG = "CommonUtils";
    private static final String CLASS_HONOR_BUILD_VERSION = "com.hihonor.android.os.Build$VERSION";
    private static final String FIELD_MAGIC_SDK_INT = "MAGIC_SDK_INT";
    public static final int KEYBOARD_DELAY_TIME = 100;
    /**
     * Added before truncating to int in dip2px and pxToDip so the cast rounds half up instead of
     * toward zero; e.g. 10dp at density 2.75 gives 27.5 + 0.5 = 28.0, stored as 28.
     */
    private static final float DP = 0.5f;
    private static final String HIHONOR_APP_MARKET_PACKAGE_NAME = "com.hihonor.appmarket";
    /**
     * Sentinel shared by three checks: the "nothing saved" check on the preference id, the failure
     * return of getStatusBarHeight, and the ignored code in showAsrErrorToast.
     */
    private static final int INVALID_DATA = -1;
    /**
     * In hideKeyBoard(Context, Handler, Consumer), an IME visible height at or below this value is
     * treated as already hidden.
     */
    private static final int HEIGHT_1 = 1;
    /**
     * Passing this as highlightColor to updateCursorAndSelectHandleColor leaves the view's
     * highlight untouched; -1 is also opaque white as an ARGB int, so that exact color cannot be
     * requested through this parameter.
     */
    private static final int INVALID_COLOR = -1;

    /**
     * Only the layer at index 1 of a LayerDrawable button is tinted; any other drawable type is
     * left unchanged, but it is still passed back through setButtonDrawable on every non-null
     * call.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static void changeDefaultCheckBtnRes(CheckBox checkBox, int color) {
        if (checkBox == null) {
            return;
        }

        Drawable check = checkBox.getButtonDrawable();
        if (check instanceof LayerDrawable) {
            // Layer 1 must be a VectorDrawable, or the cast fails. mutate() keeps the tint from
            // reaching other check boxes sharing the same drawable state. color is a color value,
            // not a resource id.
            VectorDrawable checkBottom = (VectorDrawable) ((LayerDrawable) check).getDrawable(1);
            if (checkBottom == null) {
                return;
            }
            ((VectorDrawable) checkBottom.mutate()).setTint(color);
        }
        checkBox.setButtonDrawable(check);
    }

    /**
     * Uses the theme-less Resources lookup, so theme attributes are not resolved; an unknown id
     * throws Resources.NotFoundException.
     */
    public static int getColorResource(Context context, int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Same theme-less lookup as getColorResource, returning the drawable for a resource id; an
     * unknown id throws Resources.NotFoundException.
     */
    @SuppressLint("UseCompatLoadingForDrawables")
    public static Drawable getDrawableResource(Context context, int id) {
        return context.getResources().getDrawable(id);
    }

    public static String getStrResource(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * The context argument is not consulted; the id comes from preferences. Returns null when
     * nothing is saved (INVALID_DATA), otherwise whatever AsrItem.getChildItem gives for that id.
     */
    private static AsrItem getSavedAsrItem(@NonNull Context context) {
        int savedItemId = HiVoicePreferenceUtils.getSavedAsrItemId();

        if (savedItemId == INVALID_DATA) {
            return null;
        }

        return AsrItem.getChildItem(savedItemId);
    }

    /**
     * Builds an "on" status from the saved item, storing the item id as a decimal string in the
     * language field and the item's Language as source language; a saved CLOSE_ASR_ID yields
     * getAsrCloseStatus instead. Null means no saved item, which lets getDefaultAsrStatus fall
     * through to its computed default.
     */
    @Nullable
    public static AsrStatus getSavedAsrStatus(@NonNull Context context) {
        // Loads AsrItem's child list on first use so the id lookup in getSavedAsrItem has data to
        // search.
        if (AsrItem.getChildItems() == null) {
            AsrItem.addData(true);
        }
        AsrItem savedItem = getSavedAsrItem(context);

        if (savedItem == null) {
            return null;
        }

        if (savedItem.mId != AsrItem.CLOSE_ASR_ID) {
            AsrStatus savedStatus = new AsrStatus();
            savedStatus.setOn(true);
            savedStatus.setLanguage(String.valueOf(savedItem.mId));
            savedStatus.setSrcLanguage(savedItem.language);
            savedStatus.setDisplayName(getStrResource(context, savedItem.mTitle));
            return savedStatus;
        }

        return getAsrCloseStatus(context);
    }

    /**
     * Off status whose language field is "1" and whose label is the record-to-text string, the
     * same string getTransStatusDisplayName shows when translation is off.
     */
    public static AsrStatus getAsrCloseStatus(Context context) {
        return new AsrStatus(false, String.valueOf(1),
                getStrResource(context, R.string.asr_record_to_text));
    }

    /**
     * Needs no Context: the language field holds the fixed tag "zh-CN" rather than an item id
     * string, and the display name is empty.
     */
    public static AsrStatus getFinalAsrStatus(boolean isAsrOpen) {
        AsrStatus status = new AsrStatus();
        status.setOn(isAsrOpen);
        status.setLanguage("zh-CN");
        status.setDisplayName("");
        return status;
    }

    /**
     * Resolution order: closed status when ASR is off, then the saved status, then a computed
     * default id. Example: when isOverSea() is false and network access is allowed, savedId
     * becomes 512 whatever getAsrDefaultId returned; when network access is not allowed it becomes
     * 0, since that check runs last and overrides both.
     */
    public static AsrStatus getDefaultAsrStatus(Context context, boolean isAsrOpen) {
        if (!isAsrOpen) {
            return getAsrCloseStatus(context);
        }
        if (context == null) {
            return getAsrCloseStatus(context);
        }

        AsrStatus savedStatus = getSavedAsrStatus(context);
        if (savedStatus != null) {
            return savedStatus;
        }

        // If no item matches the chosen id, this status is returned with its constructor defaults
        // rather than the closed status.
        AsrStatus status = new AsrStatus();
        int savedId = AsrItem.getAsrDefaultId(context);
        if (!AsrItem.isOverSea()) {
            savedId = 512;
        }
        if (!AsrNetWorkUtils.isAllowConnectNetwork(context)) {
            savedId = 0;
        }
        AsrItem savedItem = AsrItem.getChildItem(savedId);
        if (savedItem != null) {
            status.setOn(true);
            status.setSrcLanguage(savedItem.language);
            status.setLanguage(String.valueOf(savedItem.mId));
            status.setDisplayName(getStrResource(context, savedItem.mTitle));
        }
        return status;
    }

    /**
     * Unlike pxToDip, a null context is not checked here. Example: 16dp at density 3.0 gives 48.0
     * + 0.5, truncated to 48.
     */
    public static int dip2px(Context context, double dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + DP);
    }

    /**
     * Inverse of dip2px with the same half-up rounding; e.g. 100px at density 2.75 gives 36.36 +
     * 0.5, truncated to 36. A null context returns 0.
     */
    public static int pxToDip(Context context, float pxValue) {
        if (context == null) {
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + DP);
    }

    /**
     * Country part of the configuration's primary locale, which can itself be empty when the
     * locale carries no country; a missing context or resources also gives "".
     */
    public static String getCurrentCountry(Context context) {
        if (context == null) {
            return "";
        }
        Resources resources = context.getResources();
        if (resources == null) {
            return "";
        }
        return resources.getConfiguration().locale.getCountry();
    }

    /**
     * The framework dimen is looked up by name at runtime; a missing context or resources returns
     * -1.
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null || context.getResources() == null) {
            return INVALID_DATA;
        }
        int resId = context.getResources().getIdentifier(STATUS_BAR_HEIGHT,
                DEFTYPE_DIMEN, DEFTYPE_ANDROID_PACKAGE);
        return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Creates a vendor fold-screen manager instance by reflection and invokes its getDisplayMode
     * on that instance. Any listed reflection failure, or a null result, gives 0, so devices
     * without that class report mode 0.
     */
    public static int getDisplayMode() {
        try {
            Class<?> foldScreenMangerEx = Class.forName(FOLD_SCREEN_MANGER_EX_CLASS_NAME);
            Object foldScreenMangerExCl = foldScreenMangerEx.newInstance();
            if (foldScreenMangerExCl == null) {
                return 0;
            }
            Method method = foldScreenMangerEx.getDeclaredMethod("getDisplayMode");
            Object methodCl = method.invoke(foldScreenMangerExCl);
            if (methodCl == null) {
                Log.w(TAG, "getDisplayMode, getDeclaredMethod does not found!");
                return 0;
            }
            return (int) methodCl;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | IllegalArgumentException
                | ClassNotFoundException | InstantiationException e) {
            Log.e(TAG, "getDisplayMode has exception!");
            return 0;
        }
    }

    /**
     * Same reflective pattern as getDisplayMode. A missing class or failed instantiation is logged
     * only as a warning, and each failure path returns false.
     */
    public static boolean isFoldable() {
        try {
            Class<?> foldScreenMangerEx = Class.forName(FOLD_SCREEN_MANGER_EX_CLASS_NAME);
            Object foldScreenMangerExCl = foldScreenMangerEx.newInstance();
            if (foldScreenMangerExCl == null) {
                return false;
            }
            Method method = foldScreenMangerEx.getDeclaredMethod("isFoldable");
            Object methodCl = method.invoke(foldScreenMangerExCl);
            if (methodCl == null) {
                Log.w(TAG, "isFoldable, getDeclaredMethod does not found!");
                return false;
            }
            return (boolean) methodCl;
        } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | IllegalArgumentException e) {
            Log.e(TAG, "isFoldable has exception!");
            return false;
        } catch (InstantiationException | ClassNotFoundException e) {
            Log.w(TAG, "HnFoldScreenManagerEx does not found!");
            return false;
        }
    }

    /**
     * True only when the reflected display mode is 1 and the device is not a vertical inward fold;
     * mode 1 on such a device still yields false.
     */
    public static boolean isFlodeScreenFullMode() {
        return getDisplayMode() == 1 && !isVerticalInwardFoldDevice();
    }


    /**
     * Always stores an HTML clip labelled "html" that pairs textContent as plain text with
     * htmlContent as markup. It returns early only when both strings are null, so either argument
     * may still be passed as null.
     */
    public static void addDataToClipboard(Context context, String htmlContent, String textContent) {
        Log.i(TAG, "addDataToClipboard");

        if (context == null || (htmlContent == null && textContent == null)) {
            return;
        }

        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);

        String label = "html";
        ClipData clip = ClipData.newHtmlText(label, textContent, htmlContent);
        cm.setPrimaryClip(clip);
    }

    /**
     * True for a null varargs array or any null element; a call with no arguments yields false
     * because the loop never runs.
     */
    public static boolean anyNull(@Nullable Object... objects) {
        if (objects == null) {
            return true;
        }
        for (Object object : objects) {
            if (object == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Prefers the saved item's language, then the item for AsrItem's default id, and falls back to
     * Language.CN if neither lookup finds an item. Unlike getSavedAsrStatus, it does not load
     * AsrItem's child list first.
     */
    public static Language getDefaultAsrLanguage(Context context) {
        AsrItem item = getSavedAsrItem(context);
        if (item != null) {
            return item.language;
        }

        item = AsrItem.getChildItem(AsrItem.getAsrDefaultId(context));
        if (item == null) {
            return Language.CN;
        }

        return item.language;
    }

    /**
     * Reads metrics of the default display through the window manager, which may exclude system
     * decor areas rather than give the raw panel size; a null context returns 0.
     */
    public static int getScreenWidth(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * Same lookup as getScreenWidth, returning heightPixels; a null context returns 0.
     */
    public static int getScreenHeight(Context context) {
        if (context == null) {
            return 0;
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * Uses the process default locale, not a Context's configuration or a view's own layout
     * direction.
     */
    public static boolean isRtl() {
        return TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Language code of the configuration's primary locale, e.g. "zh"; the context must not be
     * null.
     */
    public static String getLanguage(Context context) {
        return context.getResources().getConfiguration().locale.getLanguage();
    }

    // 是否为折叠屏内折设备
    public static boolean isVerticalInwardFoldDevice() {
        // The vendor API is called only on magic SDK 39 or later. On older builds, or if the call
        // throws anything (Throwable also covers missing-method errors), the answer is false.
        if (!isMinMagicSdk39()) {
            return false;
        }
        try {
            return HwFoldScreenManagerEx.isVerticalInwardFoldDevice();
        } catch (Throwable e) {
            Log.w(TAG, "isVerticalInwardFoldDevice not support");
        }
        return false;
    }

    /**
     * 关联应用市场
     *
     * @param context 关联应用市场的上下文对象
     * @param appName 被关联应用
     */
    public static void launchAppMarket(Context context, String appName) {
        if (context == null || TextUtils.isEmpty(appName)) {
            Log.e(TAG, "launch app market context or app name is null");
            return;
        }
        try {
            Uri uri = Uri.parse("market://details?id=" + appName);
            Intent marketIntent;
            // When the vendor market app is installed and enabled, the intent is pinned to it and
            // given NEW_TASK so it can start from a non-Activity context. Otherwise an unpinned
            // VIEW intent lets the system pick any handler; that path carries no NEW_TASK flag, so
            // it expects an Activity context.
            if (isAppExist(context, HIHONOR_APP_MARKET_PACKAGE_NAME)) {
                marketIntent = new Intent("android.intent.action.VIEW", uri);
                marketIntent.setPackage(HIHONOR_APP_MARKET_PACKAGE_NAME);
                marketIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                marketIntent = new Intent("android.intent.action.VIEW", uri);
            }
            context.startActivity(marketIntent);
        } catch (ActivityNotFoundException ex) {
            Log.e(TAG, "a ctivityn ot found exception happen update " + appName + " in honor app market");
        }
    }

    /**
     * 判断应用是否存在且启用中
     *
     * @param packageName 应用包名
     * @return true 应用存在且启用中
     */
    public static boolean isAppExist(Context context, String packageName) {
        boolean enabled = false;
        if (context == null) {
            return enabled;
        }
        try {
            // MATCH_UNINSTALLED_PACKAGES also finds packages that were removed but kept their
            // data, so the answer rests on the enabled flag; a name not found leaves the result
            // false.
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName, PackageManager.MATCH_UNINSTALLED_PACKAGES);
            // 该应用是否是可用的
            enabled = info.enabled;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, packageName + " is not exist!");
        }
        return enabled;
    }

    /**
     * Returns the long version code, or 0 when the context, name or package manager is missing, or
     * when the package is not installed; a 0 result cannot be told apart from these failures.
     */
    public static long getAppVersionCode(Context context, String appName) {
        long versionCode = 0;
        if (context == null || TextUtils.isEmpty(appName)) {
            return versionCode;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return versionCode;
        }

        try {
            PackageInfo packageInfo = pm.getPackageInfo(appName, 0);
            versionCode = packageInfo.getLongVersionCode();
            LogUtils.info(TAG, "get apName:" + appName + " version code:" + versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, "NameNotFoundException happen when get version code of " + appName);
        }
        return versionCode;
    }

    /**
     * Same flow as getAppVersionCode for versionName. The empty default is returned on failure,
     * while an installed package without a versionName yields null.
     */
    public static String getAppVersionName(Context context, String appName) {
        String versionName = "";
        if (context == null || TextUtils.isEmpty(appName)) {
            return versionName;
        }
        PackageManager pm = context.getPackageManager();
        if (pm == null) {
            return versionName;
        }
        try {
            PackageInfo packageInfo = pm.getPackageInfo(appName, 0);
            versionName = packageInfo.versionName;
            Log.i(TAG, "get apName:" + appName + " version name:" + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "NameNotFoundException happen when get version name of " + appName);
        }
        return versionName;
    }

    /**
     * 判断是否为平板设备
     *
     * @return boolean
     */
    public static boolean isTablets() {
        // Exact match: only a property value equal to "tablet" counts as a tablet.
        String systemFeature = SystemPropertiesEx.get("ro.build.characteristics");
        return "tablet".equals(systemFeature);
    }

    public static boolean isSupportParallelSpace() {
        boolean isParalleSpace = false;
        try {
            // 每个用户占用 100000 个 uid，由此得到当前用户 ID
            int currentUserId = android.os.Process.myUid() / 100000;
            // Only a custom label equal to 1 is treated as parallel space; any other label, or a
            // Throwable from the vendor calls, leaves the result false.
            if (UserHandleEx.getCustomLabel(currentUserId) == 1) {
                isParalleSpace = true;
            }
            LogUtils.info(TAG, "isSupportParallelSpace currentUserId: " + currentUserId
                    + " isParallelSpace: " + isParalleSpace);
        } catch (Throwable e) {
            LogUtils.error(TAG, "isSupportParallelSpace class or method not fond error");
        }
        return isParalleSpace;
    }

    /**
     * Reads the static MAGIC_SDK_INT field reflectively, so builds without the vendor class return
     * 0 instead of failing; a non-Integer value also gives 0.
     */
    public static int getMagicSdkVersion() {
        try {
            int magicSdkVersion = 0;
            Class<?> buildVersionClass = Class.forName(CLASS_HONOR_BUILD_VERSION);
            Field sdkIntField = buildVersionClass.getDeclaredField(FIELD_MAGIC_SDK_INT);
            Object value = sdkIntField.get(null);
            if (value instanceof Integer) {
                magicSdkVersion = (Integer) value;
                Log.i(TAG, "magic sdk version is" + magicSdkVersion);
                return magicSdkVersion;
            }
        } catch (Exception e) {
            Log.e(TAG, "getMagicSdkVersion fail");
        }
        return 0;
    }

    /**
     * Reads the same field directly through the compile-time vendor Build class rather than by
     * reflection.
     */
    public static boolean isMinMagicSdk39() {
        return Build.VERSION.MAGIC_SDK_INT >= 39;
    }

    public static boolean getIsChinaVersion() {
        // Case-insensitive match of the product region property against "CN"; the empty default
        // makes an absent property yield false.
        String locateRegion = SystemPropertiesEx.get("ro.product.locale.region", "");
        return "CN".equalsIgnoreCase(locateRegion);
    }

    public static File getTestRootDir(Context context) {
        // When external storage is unavailable, getExternalCacheDir returns null and the File
        // becomes the relative path "hiVoiceTest". The returned directory is not guaranteed to
        // exist if mkdirs fails.
        File testRoot = new File(context.getExternalCacheDir(), "hiVoiceTest");
        if (!testRoot.exists()) {
            testRoot.mkdirs();
        }
        return testRoot;
    }

    /**
     * Swallows every Exception from startActivity, not only ActivityNotFoundException, and logs
     * the same message for all of them.
     */
    public static void startActivitySafty(Context context, Intent intent) {
        if (context == null || intent == null) {
            Log.e(TAG, "startActivitySafty context or intent is null ");
            return;
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, " startActivitySafty ActivityNotFoundException ");
        }
    }

    public static boolean isDarkMode(Context context) {
        if (context == null) {
            return false;
        }

        // Reads the application context's configuration, so a night-mode override on a single
        // activity is not reflected; the uiMode bits are masked before comparing with
        // UI_MODE_NIGHT_YES.
        Configuration configuration = context.getApplicationContext().getResources().getConfiguration();
        int mode = configuration.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return (mode == Configuration.UI_MODE_NIGHT_YES);
    }

    public static boolean isOversea() {
        // Negation of a case-insensitive match with Locale.CHINA's country code "CN", so any other
        // region value, e.g. "US", makes this true.
        String locateRegion = SystemPropertiesEx.get("ro.product.locale.region");
        String localeInfo = Locale.CHINA.getCountry();
        return !localeInfo.equalsIgnoreCase(locateRegion);
    }

    /**
     * Derives source and target ids from AsrItem's default top id and stores both as decimal
     * strings. The label comes from getTransStatusDisplayName with translation forced on; unlike
     * getDefaultAsrStatus, saved preferences are not consulted.
     */
    public static TransStatus getDefaultTranslatorStatus(Context context, boolean isTranslatorOpen) {
        if (!isTranslatorOpen) {
            return getTransCloseStatus(context);
        }

        TransStatus transStatus = new TransStatus();
        int topId = AsrItem.getAsrDefaultId(context);
        int startId = AsrItem.getTansDefaultStartId(topId, context);
        int endId = AsrItem.getTansDefaultEndId(topId, context);
        transStatus.setOn(true);
        transStatus.setFrom(String.valueOf(startId));
        transStatus.setTo(String.valueOf(endId));
        transStatus.setDisplayName(getTransStatusDisplayName(context, startId, endId, true));
        return transStatus;
    }

    /**
     * Joins the two item titles as "<source title> → <target title>"; both ids are expected to
     * resolve to AsrItems.
     */
    public static String getTransStatusDisplayName(Context context, int startId, int endId, boolean isTranslationOpen) {
        if (!isTranslationOpen) {
            return getStrResource(context, R.string.asr_record_to_text);
        }

        StringBuilder builder = new StringBuilder();
        AsrItem start = AsrItem.getChildItem(startId);
        AsrItem dest = AsrItem.getChildItem(endId);
        builder.append(getStrResource(context, start.mTitle));
        builder.append(" → ");
        builder.append(getStrResource(context, dest.mTitle));
        return builder.toString();
    }

    /**
     * Closed translation status with no source or target, labelled with the translate-in-meeting
     * string.
     */
    public static TransStatus getTransCloseStatus(Context context) {
        return new TransStatus(false, null, null,
                getStrResource(context, R.string.translate_in_meeting));
    }

    /**
     * Reads the file as UTF-8 and concatenates lines with their line breaks dropped, so "a\nb"
     * comes back as "ab". An empty path returns "", and an open or read failure returns whatever
     * was read so far.
     */
    public static String readStrFromFile(String file) {
        StringBuffer stringBuffer = new StringBuffer();
        if (TextUtils.isEmpty(file)) {
            return stringBuffer.toString();
        }
        try (BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String lineData = null;
            while ((lineData = bufferedReader.readLine()) != null) {
                stringBuffer.append(lineData);
            }
        } catch (FileNotFoundException e) {
            LogUtils.error(TAG, "readStrFromFile FileNotFoundException");
        } catch (IOException e) {
            LogUtils.error(TAG, "readStrFromFile IOException");
        }
        return stringBuffer.toString();
    }

    /**
     * Replaces the file: an existing one is deleted first, then a new stream writes the UTF-8
     * bytes. Null is returned only for empty input or an empty path; every other path returns the
     * File object, including after a logged delete or write failure.
     */
    @Nullable
    public static File saveStrToFile(String result, String file) {
        if (TextUtils.isEmpty(result) || TextUtils.isEmpty(file)) {
            LogUtils.error(TAG, "saveStrToFile param invalid");
            return null;
        }
        File translateResultFile = new File(file);

        if (translateResultFile.exists() && !translateResultFile.delete()) {
            LogUtils.error(TAG, "file exist but delete fail");
            return translateResultFile;
        }

        FileChannel fileChannel = null;
        try {
            // The channel is closed in finally through closeQuietly; closing the channel also
            // closes the FileOutputStream it came from.
            fileChannel = new FileOutputStream(file).getChannel();
            fileChannel.write(ByteBuffer.wrap(result.getBytes(StandardCharsets.UTF_8)));
        } catch (FileNotFoundException e) {
            LogUtils.error(TAG, "saveStrToFile FileNotFoundException");
        } catch (IOException e) {
            LogUtils.error(TAG, "saveStrToFile IOException");
        } finally {
            closeQuietly(fileChannel);
        }
        return translateResultFile;
    }

    /**
     * Null-tolerant close that logs an IOException rather than rethrowing it; other runtime
     * exceptions still propagate.
     */
    public static void closeQuietly(Closeable closeable) {
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            LogUtils.error(TAG, "closing occur io exception");
        }
    }

    /**
     * Streams the content at src into dest through a 1 KB buffer. All failures are logged and
     * swallowed, so dest may be left partially written, and both streams are closed in finally
     * whether or not they opened.
     */
    public static void copyFileByUri(Context context, Uri src, File dest) {
        InputStream in = null;
        FileOutputStream out = null;
        try {
            in = context.getContentResolver().openInputStream(src);
            if (in == null) {
                LogUtils.error(TAG, "copyFileByUri openInputStream fail");
                return;
            }
            // createNewFile's result only affects logging; the FileOutputStream below creates the
            // file if absent and truncates an existing one.
            if (!dest.exists()) {
                if (dest.createNewFile()) {
                    LogUtils.error(TAG, "copyFileByUri createNewFile success");
                }
            }
            out = new FileOutputStream(dest);

            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } catch (FileNotFoundException e) {
            LogUtils.error(TAG, "copyFileByUri FileNotFoundException");
        } catch (SecurityException e) {
            LogUtils.error(TAG, "copyFileByUri SecurityException");
        } catch (Exception e) {
            LogUtils.error(TAG, "copyFileByUri exception");
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * Available bytes on primary external storage are block size times available blocks; e.g. 4096
     * × 250000 = 1,024,000,000 is below a 2,000,000,000 threshold, so this returns true. An
     * unreadable path counts as not full.
     */
    public static boolean isStorageFull(long thresholdSize) {
        File path = Environment.getExternalStorageDirectory();
        long totalBlockSize;
        StatFs stat;
        try {
            stat = new StatFs(path.getPath());
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "isStorageFull : IllegalArgumentException");
            return false;
        }
        totalBlockSize = stat.getBlockSizeLong() * stat.getAvailableBlocksLong();
        Log.d(TAG, "Current data storage available size: " + totalBlockSize);
        return totalBlockSize < thresholdSize;
    }

    public static boolean isNotEmpty(@Nullable Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * A null collection counts as empty, so isNotEmpty(null) is false.
     */
    public static boolean isEmpty(@Nullable Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    /**
     * Returns the package's application label, or null when the inputs or the package manager are
     * missing or the package is not installed.
     */
    @Nullable
    public static String getAppDisplayName(Context context, String pkgName) {
        if (context == null || pkgName == null) {
            return null;
        }
        PackageManager packageManager = context.getPackageManager();
        if (packageManager == null) {
            return null;
        }
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(pkgName, 0);
            String appName = packageManager.getApplicationLabel(applicationInfo).toString();
            LogUtils.info(TAG, "Get app name success.");
            return appName;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.error(TAG, "app not found for package : " + pkgName);
            return null;
        }
    }

    /**
     * A random UUID with each of its four '-' separators replaced by '$', keeping the 36-character
     * length.
     */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "$");
    }

    /**
     * Does nothing when the vendor PC manager reports virtual input mode; a NoSuchMethodError from
     * that call is treated as not in PC mode. A null view also returns early, after the PC-mode
     * check.
     */
    public static void showSoftInput(View focusedView) {
        boolean isPcMode = false;
        try {
            isPcMode = HwPCManagerEx.isInVirtualInputMode();
        } catch (NoSuchMethodError e) {
            Log.w(TAG, "no such method");
        }
        if (focusedView == null || isPcMode) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) focusedView.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean isSucceed = imm.showSoftInput(focusedView, 0);
        LogUtils.info(TAG, "showsoft with the result: " + isSucceed + " currentTime: " + System.currentTimeMillis());
        if (!isSucceed) {
            // A failed first request gets one retry posted on the view after 100 ms, the same
            // value as KEYBOARD_DELAY_TIME. The Runnable reuses the captured imm and view, and its
            // result is only logged, with no further retries.
            focusedView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    boolean result = imm.showSoftInput(focusedView, 0);
                    LogUtils.info(TAG, "showsoft result: " + result);
                }
            }, 100);
        }
    }

    /**
     * Makes a single request with no PC-mode check and no retry, unlike showSoftInput; the result
     * is ignored.
     */
    public static void showKeyBoard(View view) {
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if (inputManager != null) {
                inputManager.showSoftInput(view, 0);
            }
        }
    }

    public static void showAsrErrorToast(Context context, int errorCode) {
        LogUtils.info(TAG, "showAsrErrorToast code: " + errorCode);
        if (context == null || errorCode == INVALID_DATA) {
            return;
        }
        // Code 1 shows the no-network tip and codes 2 through 5 show the no-service tip; -1 and
        // every other code show nothing.
        if (errorCode == 1) {
            Toast.makeText(context, R.string.notepad_translate_tips_no_network, Toast.LENGTH_SHORT).show();
        } else if (errorCode == 2 || errorCode == 3 || errorCode == 4 || errorCode == 5) {
            Toast.makeText(context, R.string.notepad_translate_tips_no_service_device, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * colorId is applied as a color value, not a resource id. The positive and neutral buttons
     * always get it, while the negative button gets the alert button text color when isNormalStyle
     * is true. AlertDialog creates its buttons only when shown, so a call made before show finds
     * none and changes nothing.
     */
    public static void updateAlertDialogButtonColor(Context context, Dialog dialog, int colorId,
                                                    boolean isNormalStyle) {
        if (context == null || dialog == null || !(dialog instanceof AlertDialog)) {
            return;
        }

        AlertDialog alertDialog = (AlertDialog) dialog;
        int colorWhite = context.getColor(R.color.magic_dialog_alert_button_text);
        TextView button = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        if (button != null) {
            button.setTextColor(isNormalStyle ? colorWhite : colorId);
        }
        button = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        if (button != null) {
            button.setTextColor(colorId);
        }
        button = alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
        if (button != null) {
            button.setTextColor(colorId);
        }
    }

    /**
     * Hides the keyboard through the given view's window token when a view is passed; otherwise it
     * falls back to hideKeyBoard(Activity), which uses the window's current focus.
     */
    public static void hideKeyboard(Activity activity, View view) {
        if (activity == null) {
            return;
        }

        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } else {
            hideKeyBoard(activity);
        }

    }

    public static void hideKeyBoard(Activity activity) {
        if (activity == null) {
            return;
        }

        InputMethodManager inputMethodManager = (InputMethodManager) activity
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // When the window has no focused view, nothing is hidden.
        View currentFocus = activity.getWindow().getCurrentFocus();
        if (currentFocus != null) {
            inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.RESULT_UNCHANGED_SHOWN);
        }
    }

    /**
     * Each drawable is mutated before tinting so the change stays on this view. Both a tint and an
     * SRC_IN color filter are set, and each drawable is passed back to its setter so the TextView
     * uses it.
     */
    public static void updateCursorAndSelectHandleColor(TextView view, int itemColor, int highlightColor) {
        if (view == null) {
            return;
        }
        if (highlightColor != INVALID_COLOR) {
            view.setHighlightColor(highlightColor);
        }
        Drawable cursor = view.getTextCursorDrawable();
        if (cursor != null) {
            cursor.mutate();
            cursor.setTint(itemColor);
            cursor.setColorFilter(itemColor, PorterDuff.Mode.SRC_IN);
            view.setTextCursorDrawable(cursor);
        }
        Drawable select = view.getTextSelectHandle();
        Drawable left = view.getTextSelectHandleLeft();
        Drawable right = view.getTextSelectHandleRight();
        if (select != null) {
            select.mutate();
            select.setTint(itemColor);
            select.setColorFilter(itemColor, PorterDuff.Mode.SRC_IN);
            view.setTextSelectHandle(select);
        }
        if (left != null) {
            left.mutate();
            left.setTint(itemColor);
            left.setColorFilter(itemColor, PorterDuff.Mode.SRC_IN);
            view.setTextSelectHandleLeft(left);
        }
        if (right != null) {
            right.mutate();
            right.setTint(itemColor);
            right.setColorFilter(itemColor, PorterDuff.Mode.SRC_IN);
            view.setTextSelectHandleRight(right);
        }
    }

    /**
     * On every path that gets past the argument and IME-service checks, the callback receives TRUE
     * exactly once: at once if the IME is already hidden, or after the soft input is toggled and
     * the delay passes. Null arguments or a missing IME service return without invoking the
     * callback.
     */
    public static void hideKeyBoard(Context context, Handler handler, final Consumer<Boolean> callback) {
        if (context == null || handler == null || callback == null) {
            return;
        }

        InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (im == null) {
            Log.e(TAG, "get null instance for ime");
            return;
        }

        int imeHeight = InputMethodManagerEx.getInputMethodWindowVisibleHeight(im);
        Log.i(TAG, "hideKeyBoard  imeHeight = " + imeHeight);
        // A reported height of 0 or 1 counts as hidden, and the callback runs synchronously on the
        // caller's thread rather than through the handler.
        if (imeHeight <= HEIGHT_1) {
            callback.accept(Boolean.TRUE);
            return;
        }

        Log.i(TAG, "Cannot get focus view, it may be hidden by ime.");

        // 输入法仍可见时切换收起，延时后回调
        InputMethodManagerEx.toggleSoftInput(im, InputMethodManager.SHOW_IMPLICIT, 0);
        handler.postDelayed(() -> callback.accept(Boolean.TRUE), KEYBOARD_DELAY_TIME);
    }

}
