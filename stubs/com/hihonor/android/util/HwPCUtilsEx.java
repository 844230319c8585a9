/*
 * Stand-in for the ROM's PC-mode helper (replaces com.hihonor.android.util.HwPCUtilsEx). Cast mode
 * comes from the system property persist.sys.pc_cast_mode (false on a stock device).
 */
package com.hihonor.android.util;

import android.os.SystemProperties;

public class HwPCUtilsEx {
    public static boolean isPcCastMode() {
        return SystemProperties.getBoolean("persist.sys.pc_cast_mode", false);
    }
}
