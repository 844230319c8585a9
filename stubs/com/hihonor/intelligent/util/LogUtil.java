/*
 * Stand-in for the AI SDK's log helper (outside code, missing from the tree): writes to logcat.
 */
package com.hihonor.intelligent.util;

import android.util.Log;

public final class LogUtil {
    private LogUtil() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warning(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void warning(String tag, String msg, Throwable throwable) {
        Log.w(tag, msg, throwable);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
