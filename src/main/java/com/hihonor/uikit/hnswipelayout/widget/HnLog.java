/*
 * Logging helper that prefixes each message with the calling method's name, taken from the stack
 * trace. error and warn use the caller's file name, minus its extension, as the tag; info takes
 * its tag as an argument. begin, end and debug have empty bodies and write nothing.
 */
package com.hihonor.uikit.hnswipelayout.widget;

import android.util.Log;

import androidx.annotation.NonNull;

public class HnLog {
    @NonNull
    private static String getCallerFileName() {
        String ret = "";
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        if (elements == null || elements.length <= 2) {
            return ret;
        }

        // Index 2 skips this helper and the public log method, reaching the code that called them.
        StackTraceElement element = elements[2];
        if (element != null) {
            String fileName = element.getFileName();
            if (fileName == null) {
                return ret;
            }
            // Example: "BottomViewAnimationHelper.java" becomes the tag
            // "BottomViewAnimationHelper".
            ret = fileName.substring(0, fileName.lastIndexOf("."));
        }
        return ret;
    }

    @NonNull
    private static String getCallerMethodName() {
        String ret = "";
        StackTraceElement[] elements = (new Throwable()).getStackTrace();
        if (elements == null || elements.length <= 2) {
            return ret;
        }

        StackTraceElement element = elements[2];
        if (element != null) {
            String methodName = element.getMethodName();
            if (methodName != null) {
                ret = methodName;
            }
        }
        return ret;
    }

    public static void begin() {
    }

    public static void debug(@NonNull String msg) {
    }

    public static void error(@NonNull String msg) {
        Log.e(getCallerFileName(), getCallerMethodName() + " " + msg);
    }

    public static void end() {
    }

    public static void warn(@NonNull String msg) {
        Log.w(getCallerFileName(), getCallerMethodName() + " " + msg);
    }

    public static void info(@NonNull String file, @NonNull String msg) {
        Log.i(file, getCallerMethodName() + " " + msg);
    }
}
