package com.hihonor.voicekit.personaltts.utils;

import android.util.Log;

/**
 * LogUtil. The LogUtil class provides logging functions used by sdk to print debugging information.
 */
public abstract class LogUtil {
    /**
     * All five flags are set to true when the class loads, and nothing in this class ever changes
     * them.
     */
    private static boolean isLogI;

    private static boolean isLogD;

    private static boolean isLogV;

    private static boolean isLogW;

    private static boolean isLogE;

    static {
        init();
    }

    /**
     * Runs once from the static initializer, so every level is on before the first log call.
     */
    private static void init() {
        isLogI = true;
        isLogD = true;
        isLogV = true;
        isLogW = true;
        isLogE = true;
    }

    /**
     * Print log with level d.
     *
     * @param className class name
     * @param logInfo log info
     */
    public static void debug(String className, String logInfo) {
        // Debug is the only level that splits its message into chunks; the other levels log the
        // text in a single call.
        if (isLogD) {
            printLongLog("PERSONAL_TTS_SDK ", className + ": " + logInfo);
        }
    }

    /**
     * Print log with level i.
     *
     * @param className class name
     * @param logInfo log info
     */
    public static void info(String className, String logInfo) {
        if (isLogI) {
            Log.i("PERSONAL_TTS_SDK ", encodeLog(className + ": " + logInfo));
        }
    }

    /**
     * Print log with level w.
     *
     * @param className class name
     * @param logInfo log info
     */
    public static void warning(String className, String logInfo) {
        if (isLogW) {
            Log.w("PERSONAL_TTS_SDK ", encodeLog(className + ": " + logInfo));
        }
    }

    /**
     * Print log with level w.
     *
     * @param className class name
     * @param logInfo log info
     * @param tr Throwable
     */
    public static void warning(String className, String logInfo, Throwable tr) {
        if (isLogW) {
            Log.w("PERSONAL_TTS_SDK ", encodeLog(className + ": " + logInfo), tr);
        }
    }

    /**
     * Print log with level e.
     *
     * @param className class name
     * @param logInfo log info
     */
    public static void error(String className, String logInfo) {
        if (isLogE) {
            Log.e("PERSONAL_TTS_SDK ", encodeLog(className + ": " + logInfo));
        }
    }

    /**
     * Logs the message in pieces of at most 2000 characters, each under the same tag. For example,
     * 4500 characters give pieces of 2000, 2000 and 500. An empty message logs nothing.
     */
    private static void printLongLog(String tag, String msg) {
        if (isLogD) {
            int max = 2000;
            for (int i = 0; i < msg.length(); i += max) {
                if (msg.length() <= i + max) {
                    Log.d(tag, encodeLog(msg.substring(i)));
                    continue;
                }
                Log.d(tag, encodeLog(msg.substring(i, i + max)));
            }
        }
    }

    /**
     * '%' must be replaced before '$'. Otherwise the '%' that "%24" adds would be escaped again
     * into "%2524". Everything from "org.json.JSONException" onward is dropped and replaced by a
     * fixed suffix. A null message throws.
     */
    private static String encodeLog(String mlog) {
        if (mlog.indexOf('%') >= 0) {
            mlog = mlog.replace("%", "%25");
        }
        if (mlog.indexOf('$') >= 0) {
            mlog = mlog.replace("$", "%24");
        }

        int index = mlog.indexOf("org.json.JSONException");
        if (index != -1) {
            mlog = mlog.substring(0, index) + "_from JSONException!";
        }
        return mlog;
    }
}
