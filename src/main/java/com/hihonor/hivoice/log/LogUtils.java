/*
 * Writes Android log lines under one fixed tag at error, info, warn and debug level. Each message
 * is prefixed with the module name and "::", so module "Agent" with msg "init" logs "Agent::init".
 * info, warn and error only forward to logInfo, logWarn and logError.
 */
package com.hihonor.hivoice.log;

import android.util.Log;

/**
 * 日志类
 *
 */
public class LogUtils {
    private static final String TAG = "noteHiVoice";

    public static void logError(String module, String msg) {
        Log.e(TAG, module + "::" + msg);
    }

    public static void logInfo(String module, String msg) {
        Log.i(TAG, module + "::" + msg);
    }

    public static void logWarn(String module, String msg) {
        Log.w(TAG, module + "::" + msg);
    }

    public static void debug(String module, String msg) {
        Log.d(TAG, module + "::" + msg);
    }

    public static void info(String module, String msg) {
        logInfo(module, msg);
    }

    public static void warn(String module, String msg) {
        logWarn(module, msg);
    }

    public static void error(String module, String msg) {
        logError(module, msg);
    }
}
