/*
 * Stand-in for the device maker's public wrapper of the system properties (replaces the ROM class
 * com.hihonor.android.os.SystemPropertiesEx). It reads android.os.SystemProperties, so a run or a
 * test sets a value with SystemProperties.set / setprop.
 */
package com.hihonor.android.os;

import android.os.SystemProperties;

public class SystemPropertiesEx {
    public static String get(String key) {
        return SystemProperties.get(key);
    }

    public static String get(String key, String def) {
        return SystemProperties.get(key, def);
    }

    public static int getInt(String key, int def) {
        return SystemProperties.getInt(key, def);
    }

    public static boolean getBoolean(String key, boolean def) {
        return SystemProperties.getBoolean(key, def);
    }
}
