/*
 * Keeps an application Context in a static field and wraps several Context lookups so they return
 * empty, false or null instead of failing. setAppContext must run before getAppContext and
 * getAppString are useful; until then they give null and an empty string. findActivity unwraps
 * ContextWrapper layers to reach an Activity, and isForegroundServiceRunning scans the
 * running-service list for a class name.
 */
package com.hihonor.hivoice.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;

import androidx.annotation.Nullable;

import com.hihonor.hivoice.log.LogUtils;

import java.util.List;

/**
 * context utils
 *
 */
public class ContextUtils {
    public static Context appContext;

    @Nullable
    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 设置应用上下文
     *
     * @param context 上下文
     */
    public static void setAppContext(Context context) {
        if (context == null) {
            return;
        }

        // Storing the application context, not the one passed in, means an Activity given here is
        // not held by this static field.
        appContext = context.getApplicationContext();
    }

    /**
     * 获取应用当前字符串
     *
     * @param stringResId 字符串资源id
     * @return 字符串
     */
    public static String getAppString(int stringResId) {
        if (appContext == null) {
            // An empty string signals that setAppContext has not yet been called with a non-null
            // context.
            return "";
        }
        return appContext.getString(stringResId);
    }

    /**
     * get string safely
     *
     * @param context 上下文
     * @param resId id
     * @return 字符串
     */
    public static String getStringSafely(Context context, int resId) {
        if (context == null) {
            return "";
        }
        String text = "";
        try {
            text = context.getString(resId);
        } catch (Exception e) {
            LogUtils.logWarn("ContextUtils", "safeGetString error," + e.getMessage());
        }
        return text;
    }

    /**
     * 判断服务是否前台运行
     *
     * @param context 上下文环境变量
     * @param cls     服务
     * @return 是，则返回true
     */
    public static boolean isForegroundServiceRunning(Context context, Class<?> cls) {
        boolean isRunning = false;
        ActivityManager mActivityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (mActivityManager != null) {
            List<ActivityManager.RunningServiceInfo> mServiceList =
                    mActivityManager.getRunningServices(Integer.MAX_VALUE);
            if (mServiceList == null) {
                return false;
            }
            for (ActivityManager.RunningServiceInfo info : mServiceList) {
                // A service counts only if its fully qualified class name matches and it is in the
                // foreground. A running background instance yields false.
                if (cls.getName().equals(info.service.getClassName()) && info.foreground) {
                    isRunning = true;
                    break;
                }
            }
        }
        return isRunning;
    }

    /**
     * 处理虚拟的context
     *
     * @param context context
     * @return Activity
     */
    @Nullable
    public static Activity findActivity(Context context) {
        if (context == null) {
            return null;
        }
        if (context instanceof Activity) {
            return (Activity) context;
        }
        // The counter caps the walk. Checks pass for counter values 0 to 20, so at most 21 layers
        // are unwrapped before null is returned, which stops a wrapper whose base leads back to
        // itself.
        int counter = 0;
        while (context instanceof ContextWrapper) {
            if (counter++ > 20) {
                LogUtils.logError("ContextUtils", "Possible context wrapper cycle detected");
                return null;
            }
            // Needed because an Activity can appear deeper in the chain, under other wrappers.
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        // Reached when the chain ends in a non-wrapper context or a null base, with no Activity
        // found.
        return null;
    }
}
