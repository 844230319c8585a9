package com.android.soundrecorder.util;

import android.util.Log;

import java.lang.reflect.Field;

/**
 * All output goes under one tag, with the caller's tag prefixed to the message.
 */
public final class HwLog {
    private static final String TAG = "HnSoundRecorder";
    private static boolean sIsHwDebug = false;
    private static boolean sIsHwInfo = true;

    static {
        // The flags are read by reflection. If a field is missing, the defaults stay in place:
        // debug off, info on.
        try {
            Class clazzLog = Log.class;
            Field hwLogField = clazzLog.getField("HWLog");
            Field hwModuleDebugField = clazzLog.getField("HWModuleLog");
            Field hwInfoField = clazzLog.getField("HWINFO");

            sIsHwDebug = hwLogField.getBoolean(null);
            sIsHwInfo = hwInfoField.getBoolean(null);
            boolean isHwModuleDebug = hwModuleDebugField.getBoolean(null);
            // Module debug combined with isLoggable("HwLog") can enable a level that the global
            // flag leaves off.
            sIsHwDebug = sIsHwDebug || (isHwModuleDebug && Log.isLoggable("HwLog", Log.DEBUG));
            sIsHwInfo = sIsHwInfo || (isHwModuleDebug && Log.isLoggable("HwLog", Log.INFO));

            // Written through info, so it only appears when info logging is enabled.
            info(
                "HwLog",
                "HwDebug:" + sIsHwDebug
                    + " HwModuleDebug:" + isHwModuleDebug);
        } catch (IllegalArgumentException e) {
            error("HwLog", "init error:");
        } catch (IllegalAccessException e) {
            error("HwLog", "init error:");
        } catch (NoSuchFieldException e) {
            error("HwLog", "init error:");
        }
    }

    /**
     * verbose
     *
     * @param tag tag
     * @param msg msg
     */
    public static void verbose(String tag, String msg) {
        if (sIsHwDebug) {
            Log.v(TAG, tag + " verbose:" + msg);
        }
    }

    /**
     * debug debug level
     *
     * @param tag tag
     * @param msg msg
     */
    public static void debug(String tag, String msg) {
        if (sIsHwDebug) {
            Log.d(TAG, tag + " debug:" + msg);
        }
    }

    /**
     * info info level default not limit
     *
     * @param tag tag
     * @param msg msg
     */
    public static void info(String tag, String msg) {
        if (sIsHwInfo) {
            Log.i(TAG, tag + " info:" + msg);
        }
    }

    /**
     * warn warn level
     *
     * @param tag tag
     * @param msg msg
     */
    public static void warn(String tag, String msg) {
        // Warn and error are emitted regardless of the flags.
        Log.w(TAG, tag + " warn: " + msg);
    }

    /**
     * error error level
     *
     * @param tag tag
     * @param msg msg
     */
    public static void error(String tag, String msg) {
        Log.e(TAG, tag + " error:" + msg);
    }
}
