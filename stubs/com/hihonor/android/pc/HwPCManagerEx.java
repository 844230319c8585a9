/*
 * Stand-in for the ROM's PC-mode manager (replaces com.hihonor.android.pc.HwPCManagerEx). The modes
 * come from system properties that a run can set: persist.sys.pc_virtual_input and
 * persist.sys.pc_windows_cast (false on a stock device).
 */
package com.hihonor.android.pc;

import android.os.SystemProperties;

public class HwPCManagerEx {
    public static boolean isInVirtualInputMode() {
        return SystemProperties.getBoolean("persist.sys.pc_virtual_input", false);
    }

    public static boolean isInWindowsCastMode() {
        return SystemProperties.getBoolean("persist.sys.pc_windows_cast", false);
    }
}
