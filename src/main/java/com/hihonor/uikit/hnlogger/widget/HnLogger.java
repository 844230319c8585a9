package com.hihonor.uikit.hnlogger.widget;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hihonor.uikit.hwcommon.utils.HwReflectUtil;

/**
 * Debug logging wrapper class.
 */
public class HnLogger {
    /**
     * Part of the prefix of every message.
     */
    private static final String VERSION_INFO = "10.0.0.166";

    /**
     * Whether debug logging is enabled, read from the hn.uikit.debuggable system property.
     */
    private static final boolean debuggable = "1".equals(HwReflectUtil.callMethod(null, "get",
            new Class[]{String.class, String.class},
            new Object[]{"hn.uikit.debuggable", "0"},
            "com.hihonor.android.os.SystemPropertiesEx"));
    /**
     * Read once at class load. It is true when ro.debuggable is "1" or ro.logsystem.usertype is
     * "3" or "5". Any other result, including the defaults "0" and "1", leaves it false.
     */
    private static final boolean infoEnabled = "1".equals(HwReflectUtil.callMethod(null, "get",
            new Class[]{String.class, String.class},
            new Object[]{"ro.debuggable", "0"},
            "com.hihonor.android.os.SystemPropertiesEx"))
            || "3".equals(HwReflectUtil.callMethod(null, "get",
            new Class[]{String.class, String.class},
            new Object[]{"ro.logsystem.usertype", "1"},
            "com.hihonor.android.os.SystemPropertiesEx"))
            || "5".equals(HwReflectUtil.callMethod(null, "get",
            new Class[]{String.class, String.class},
            new Object[]{"ro.logsystem.usertype", "1"},
            "com.hihonor.android.os.SystemPropertiesEx"));

    /**
     * Logs a debug message. Call is ignored unless debug logging is enabled.
     *
     * @param message message to log
     */
    public static void debug(String message) {
        // Returning before getCallerName skips the stack capture when debug logging is off.
        if (!debuggable) {
            return;
        }
        // getCallerName reads frame 2 of its stack: itself, this method, then the caller. It must
        // be called directly from a public one-argument method, or the tag names the wrong file.
        final String callerName = getCallerName();
        debug(callerName, message);
    }

    /**
     * Logs a error message
     *
     * @param message message to log
     */
    public static void error(String message) {
        // Errors and warnings are logged whatever the flags say.
        final String callerName = getCallerName();
        error(callerName, message);
    }

    /**
     * Logs an info message. Call is ignored unless info logging is enabled.
     *
     * @param message message to log
     */
    public static void info(String message) {
        if (!infoEnabled) {
            return;
        }
        String callerName = getCallerName();
        info(callerName, message);
    }

    /**
     * Is debuggable or not ?
     *
     * @return whether debug logging is enabled
     */
    public static boolean isDebug() {
        return debuggable;
    }

    /**
     * Logs a warning message.
     *
     * @param message message to log
     */
    public static void warning(String message) {
        final String callerName = getCallerName();
        warning(callerName, message);
    }

    /**
     * Logs a warning message.
     *
     * @param tag     tag category of a message
     * @param message message to log
     */
    public static void warning(String tag, String message) {
        Log.w(tag, "Warning HnLogger_" + VERSION_INFO + " : " + message, null);
    }

    /**
     * Logs a error message
     *
     * @param tag     tag category of a message
     * @param message message to log
     */
    public static void error(String tag, String message) {
        error(tag, message, null);
    }

    /**
     * Logs a error message
     *
     * @param tag     tag category of a message
     * @param message message to log
     * @param throwable throw
     */
    public static void error(String tag, String message, @Nullable Throwable throwable) {
        Log.e(tag, "Error HnLogger_" + VERSION_INFO + " : " + message, throwable);
    }

    /**
     * Logs a debug message. Call is ignored unless debug logging is enabled.
     *
     * @param tag     tag category of a message
     * @param message message to log debug
     */
    public static void debug(String tag, String message) {
        if (!debuggable) {
            return;
        }
        Log.d(tag, "Debug HnLogger_" + VERSION_INFO + " : " + message, null);
    }

    /**
     * Logs an info message. Call is ignored unless info logging is enabled.
     *
     * @param tag     tag category of a message
     * @param message message to log
     */
    public static void info(String tag, String message) {
        if (!infoEnabled) {
            return;
        }
        Log.i(tag, "Info HnLogger_" + VERSION_INFO + " : " + message, null);
    }

    /**
     * getCallerName
     *
     * @return the caller name
     */
    @NonNull
    private static String getCallerName() {
        final StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        // With fewer than three frames there is no caller frame, and the tag is empty.
        if (stackTraceElements == null || stackTraceElements.length <= 2) {
            return "";
        }
        final StackTraceElement stackTraceElement = stackTraceElements[2];
        if (stackTraceElement == null) {
            return "";
        }
        final String fileName = stackTraceElement.getFileName();
        if (TextUtils.isEmpty(fileName)) {
            return "";
        }
        // Strips the extension, so "MainActivity.java" gives "MainActivity". A name with no dot is
        // returned whole.
        int index = fileName.lastIndexOf(".");
        if (index != -1) {
            return fileName.substring(0, index);
        } else {
            return fileName;
        }
    }
}
