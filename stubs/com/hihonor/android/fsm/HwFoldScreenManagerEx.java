/*
 * Stand-in for the ROM's fold-screen manager (replaces com.hihonor.android.fsm.HwFoldScreenManagerEx).
 * The fold state comes from system properties that a run can set: persist.sys.fold_foldable,
 * persist.sys.fold_vertical_inward (true/false) and persist.sys.fold_display_mode (0 unknown,
 * 1 full, 2 main, 3 sub). A stock device is not foldable.
 */
package com.hihonor.android.fsm;

import android.os.SystemProperties;

public class HwFoldScreenManagerEx {
    public static boolean isFoldable() {
        return SystemProperties.getBoolean("persist.sys.fold_foldable", false);
    }

    public static boolean isVerticalInwardFoldDevice() {
        return SystemProperties.getBoolean("persist.sys.fold_vertical_inward", false);
    }

    public static int getDisplayMode() {
        return SystemProperties.getInt("persist.sys.fold_display_mode", 0);
    }
}
