package com.hihonor.secure.android.common.ssl.util;

import android.util.Log;

public class SslLogger {
    /**
     * Every tag gets one fixed prefix, so this component's log lines can be filtered together.
     */
    private static String f(String tag) {
        return "SecurityCompSSL10205311beta: " + tag;
    }

    // Verbose/debug output is intentionally suppressed.
    public static void b(String tag, String logSentence) {
    }

    public static void c(String tag, String logSentence) {
        Log.i(f(tag), logSentence);
    }

    public static void d(String tag, String logSentence) {
        Log.w(f(tag), logSentence);
    }

    public static void e(String tag, String logSentence) {
        Log.e(f(tag), logSentence);
    }

    /**
     * Same as e, but also logs the stack trace of tr.
     */
    public static void a(String tag, String logSentence, Throwable tr) {
        Log.e(f(tag), logSentence, tr);
    }
}
