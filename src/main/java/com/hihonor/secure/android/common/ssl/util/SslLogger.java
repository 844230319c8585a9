package com.hihonor.secure.android.common.ssl.util;

import android.util.Log;

public class SslLogger {
    /**
     * Every tag gets one fixed prefix, so this component's log lines can be filtered together.
     */
    private static String prefixTag(String tag) {
        return "SecurityCompSSL10205311beta: " + tag;
    }

    // Verbose/debug output is intentionally suppressed.
    public static void debug(String tag, String logSentence) {
    }

    public static void info(String tag, String logSentence) {
        Log.i(prefixTag(tag), logSentence);
    }

    public static void warn(String tag, String logSentence) {
        Log.w(prefixTag(tag), logSentence);
    }

    public static void error(String tag, String logSentence) {
        Log.e(prefixTag(tag), logSentence);
    }

    /**
     * Same as error(tag, logSentence), but also logs the stack trace of tr.
     */
    public static void error(String tag, String logSentence, Throwable tr) {
        Log.e(prefixTag(tag), logSentence, tr);
    }
}
