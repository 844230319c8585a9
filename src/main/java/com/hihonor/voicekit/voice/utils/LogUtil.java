/*
 * Static logging front end over android.util.Log that tags every entry with a single fixed tag and
 * prefixes it with the caller-supplied class name. Each level has its own on/off flag, all
 * switched on by the static initializer. Messages pass through encodeLog, which escapes '%' and
 * '$' and cuts text at any org.json.JSONException mention; debug output is additionally split into
 * 2000-character chunks. Errors of selected exception types are logged by class name only, without
 * stack trace.
 */
package com.hihonor.voicekit.voice.utils;

import android.util.Log;

import java.io.FileNotFoundException;
import java.net.BindException;
import java.security.acl.NotOwnerException;
import java.util.ConcurrentModificationException;
import java.util.MissingResourceException;
import java.util.jar.JarException;

import org.json.JSONException;

/**
 * json日志替换。
 */
public abstract class LogUtil {
    /**
     * Every level logs under this one tag; the caller's class name goes into the message text
     * instead.
     */
    private static final String INFO_TAG = "AI_VOICE_SDK";

    private static final int MAX_LOG_LENGTH = 2000;

    private static boolean isLogI;

    private static boolean isLogD;

    private static boolean isLogV;

    private static boolean isLogW;

    private static boolean isLogE;

    static {
        // Runs once at class load, so every level is enabled before the first call.
        init();
    }

    private static void init() {
        isLogI = true;
        isLogD = true;
        isLogV = true;
        isLogW = true;
        isLogE = true;
    }

    /**
     * Debug级别日志
     *
     * @param className 类入参
     * @param message 输入日志
     */
    public static void debug(String className, String message) {
        // Only debug goes through chunked printing; info, warning and error send the whole message
        // in one call.
        if (isLogD) {
            printLongLog(INFO_TAG, className + ": " + message);
        }
    }

    /**
     * Info级别日志
     *
     * @param className 类入参
     * @param message 输入日志
     */
    public static void info(String className, String message) {
        if (isLogI) {
            Log.i(INFO_TAG, encodeLog(className + ": " + message));
        }
    }

    /**
     * warning级别日志
     *
     * @param className 类入参
     * @param message 输入日志
     */
    public static void warning(String className, String message) {
        if (isLogW) {
            Log.w(INFO_TAG, encodeLog(className + ": " + message));
        }
    }

    /**
     * warning级别日志
     *
     * @param className 类入参
     * @param message 输入日志
     * @param throwable 日志异常
     */
    public static void warning(String className, String message, Throwable throwable) {
        if (isLogW) {
            Log.w(INFO_TAG, encodeLog(className + ": " + message), throwable);
        }
    }

    /**
     * error级别日志
     *
     * @param className 类入参
     * @param message 输入日志
     */
    public static void error(String className, String message) {
        if (isLogE) {
            Log.e(INFO_TAG, encodeLog(className + ": " + message));
        }
    }

    /**
     * error级别日志
     *
     * @param className 类入参
     * @param throwable 日志异常
     */
    public static void error(String className, Throwable throwable) {
        if (isLogE) {
            String message = className + ": ";
            // A JSONException is logged with a fixed suffix and no stack trace; since it is
            // checked first, it never reaches the sensitive-type branch.
            if (throwable != null && JSONException.class.isAssignableFrom(throwable.getClass())) {
                String errorInfo = encodeLog(message) + " from JSONException!";
                Log.e(INFO_TAG, errorInfo);
            } else if (throwable != null && isSensitiveException(throwable)) {
                String errorInfo = encodeLog(message) + String.valueOf(throwable.getClass());
                Log.e(INFO_TAG, errorInfo);
            } else if (throwable != null) {
                Log.e(INFO_TAG, encodeLog(message), throwable);
            } else {
                // A null throwable still produces an entry, with the text "null" after the prefix.
                Log.e(INFO_TAG, encodeLog(message) + "null");
            }
        }
    }

    /**
     * 过长的Log进行拆分
     *
     * @param tag tag
     * @param msg 日志内容
     */
    private static void printLongLog(String tag, String msg) {
        // Chunks are cut before encoding. Example: a 4500-character message yields the ranges
        // 0–2000, 2000–4000 and 4000–4500, each logged separately; a chunk containing '%' or '$'
        // grows after escaping.
        for (int i = 0; i < msg.length(); i += MAX_LOG_LENGTH) {
            int end = msg.length() <= i + MAX_LOG_LENGTH ? msg.length() : i + MAX_LOG_LENGTH;
            Log.d(tag, encodeLog(msg.substring(i, end)));
        }
    }

    private static String encodeLog(String mlog) {
        String strLog = mlog;
        // '%' must be replaced before '$', otherwise the '%' in "%24" would be escaped again into
        // "%2524".
        if (strLog.indexOf('%') >= 0) {
            strLog = strLog.replace("%", "%25");
        }

        if (strLog.indexOf('$') >= 0) {
            strLog = strLog.replace("$", "%24");
        }
        // Everything from the first mention of the exception name onward is replaced by a fixed
        // marker, which drops any following detail.
        int locationPosition = strLog.indexOf("org.json.JSONException");
        if (locationPosition != -1) {
            strLog = strLog.substring(0, locationPosition) + "_from JSONException!";
        }
        return strLog;
    }

    /**
     * True for any subclass of the listed exception and error types, since each check uses
     * isAssignableFrom on the runtime class.
     */
    private static boolean isSensitiveException(Throwable throwable) {
        boolean isIntput = FileNotFoundException.class.isAssignableFrom(throwable.getClass())
                    || JarException.class.isAssignableFrom(throwable.getClass());
        boolean isLoad = MissingResourceException.class.isAssignableFrom(throwable.getClass()) || isIntput;
        boolean isSecurity = NotOwnerException.class.isAssignableFrom(throwable.getClass()) || isLoad;
        boolean isMemoryOut = ConcurrentModificationException.class.isAssignableFrom(throwable.getClass())
            || BindException.class.isAssignableFrom(throwable.getClass());
        boolean isHmError = OutOfMemoryError.class.isAssignableFrom(throwable.getClass()) || isMemoryOut;
        return StackOverflowError.class.isAssignableFrom(throwable.getClass()) || isHmError || isSecurity;
    }
}
