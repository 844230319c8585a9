/*
 * Sends every kit log message to the Android info log under the tag McpManagerKit.
 */
package com.hihonor.internal.appmcp;

import android.util.Log;

public class Logger {
    public static void info(String message) {
        Log.i("McpManagerKit", message);
    }
}
