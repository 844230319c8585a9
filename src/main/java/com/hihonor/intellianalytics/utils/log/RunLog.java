package com.hihonor.intellianalytics.utils.log;

import android.util.Log;

import com.hihonor.intellianalytics.utils.properties.SystemPropertiesUtils;

/**
 * RunLog
 *
 */
public class RunLog {
    /**
     * 是否为DE版本
     */
    private static final boolean IS_DE_ENABLE = "3".equals(
        SystemPropertiesUtils.getProp("ro.logsystem.usertype", "0"));

    /**
     * 是否打开DEBUG日志
     *
     * @return boolean
     */
    public static boolean isDebugEnable() {
        // Only the usertype value "3" turns debug output on. It is read once, when the class
        // loads.
        return IS_DE_ENABLE;
    }

    /**
     * The log will display in DEBUG version
     *
     * @param tag String
     * @param msg String
     */
    public static void d(String tag, String msg) {
        if (IS_DE_ENABLE) {
            doLogWith((tagL, msgL) -> Log.d("Intelli_Analytics_" + tagL, msgL), tag, msg);
        }
    }

    /**
     * Info log
     *
     * @param tag String
     * @param msg String
     */
    public static void i(String tag, String msg) {
        doLogWith((tagL, msgL) -> Log.i("Intelli_Analytics_" + tagL, msgL), tag, msg);
    }

    /**
     * Warn
     *
     * @param tag String
     * @param msg String
     */
    public static void w(String tag, String msg) {
        doLogWith((tagL, msgL) -> Log.w("Intelli_Analytics_" + tagL, msgL), tag, msg);
    }

    /**
     * Error log
     *
     * @param tag String
     * @param msg String
     */
    public static void e(String tag, String msg) {
        doLogWith((tagL, msgL) -> Log.e("Intelli_Analytics_" + tagL, msgL), tag, msg);
    }

    /**
     * log error, the throwable is only printed in DEBUG version
     *
     * @param tag String
     * @param msg String
     * @param throwable Throwable
     */
    public static void e(String tag, String msg, Throwable throwable) {
        // If SystemPropertiesUtils fails while this class is still loading, its error log comes
        // back here with IS_DE_ENABLE still false, so the throwable is not printed.
        if (IS_DE_ENABLE) {
            doLogWith((tagL, msgL) -> Log.e("Intelli_Analytics_" + tagL, msgL, throwable), tag, msg);
        } else {
            // Outside debug builds the stack trace is dropped and only the message is logged.
            doLogWith((tagL, msgL) -> Log.e("Intelli_Analytics_" + tagL, msgL), tag, msg);
        }
    }

    // Long messages are printed in chunks of 2048 characters
    private static void doLogWith(LogMethod logMethod, String tag, String msg) {
        // msg must not be null. A message of exactly 2048 characters still goes out in one call.
        if (msg.length() <= 2048) {
            logMethod.doLog(tag, msg);
            return;
        }
        // Example: a 5000-character message becomes three calls of 2048, 2048 and 904 characters,
        // each with the same tag.
        for (int index = 0; index < msg.length(); index += 2048) {
            int end = Math.min(index + 2048, msg.length());
            logMethod.doLog(tag, msg.substring(index, end));
        }
    }

    /**
     * Log Interface
     *
     */
    private interface LogMethod {
        /**
         * Print log
         *
         * @param tag String
         * @param msg String
         */
        void doLog(String tag, String msg);
    }
}
