/*
 * Stand-in for the ROM's build information (replaces com.hihonor.android.os.Build). The magic SDK
 * level is read once from the system property ro.build.version.magic_sdk_int; a stock device has
 * none (0).
 */
package com.hihonor.android.os;

import android.os.SystemProperties;

public class Build {
    public static class VERSION {
        public static final int MAGIC_SDK_INT = SystemProperties.getInt("ro.build.version.magic_sdk_int", 0);
    }
}
