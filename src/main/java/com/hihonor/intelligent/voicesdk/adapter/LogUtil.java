/*
 * Writes info and error messages to the Android log under one fixed tag, after prefixing the
 * caller's tag and escaping the text. The verbose and debug switches follow a build check that
 * runs once at class load. Info, warning and error are always on, and the T switch is off.
 */
package com.hihonor.intelligent.voicesdk.adapter;

import android.util.Log;

import com.hihonor.android.os.SystemPropertiesEx;

public abstract class LogUtil {
    /**
     * True when ro.debuggable is set, or when the log user type property reads 3 or 5. Its default
     * of 1 leaves this false.
     */
    private static final boolean DEBUG_ENABLED = SystemPropertiesEx.getBoolean("ro.debuggable", false) || SystemPropertiesEx.getInt("ro.logsystem.usertype", 1) == 3 || SystemPropertiesEx.getInt("ro.logsystem.usertype", 1) == 5;
    private static boolean isLogD;
    private static boolean isLogE;
    private static boolean isLogI;
    private static boolean isLogT;
    private static boolean isLogV;
    private static boolean isLogW;

    static {
        init();
    }

    private static void init() {
        isLogV = DEBUG_ENABLED;
        isLogD = DEBUG_ENABLED;
        isLogI = true;
        isLogW = true;
        isLogE = true;
        isLogT = false;
    }

    public static void info(String tag, String msg) {
        if (isLogI) {
            Log.i("VK_Wrapper", encodeLog(tag + ": " + msg));
        }
    }

    public static void error(String tag, String msg) {
        if (isLogE) {
            Log.e("VK_Wrapper", encodeLog(tag + ": " + msg));
        }
    }

    private static String encodeLog(String msg) {
        // Percent signs are escaped before dollar signs so that the "%24" written for a dollar is
        // not escaped again: "a$%b" becomes "a$%25b", then "a%24%25b".
        if (msg.indexOf(37) >= 0) {
            msg = msg.replace("%", "%25");
        }
        if (msg.indexOf(36) >= 0) {
            msg = msg.replace("$", "%24");
        }
        // Everything from the JSON exception class name onward is replaced: "p: bad
        // org.json.JSONException: x" becomes "p: bad _from JSONException!".
        int index = msg.indexOf("org.json.JSONException");
        if (index == -1) {
            return msg;
        }
        return msg.substring(0, index) + "_from JSONException!";
    }
}
