/*
 * Stand-in for the ROM's permission-use log (replaces com.hihonor.android.app.HiLog): the entry
 * goes to the stock log under the label's tag.
 */
package com.hihonor.android.app;

import android.util.Log;

public class HiLog {
    public static int authPrintf(HiLogLabel label, String appName, String scene, String packageName,
            String funName, @HiLogConstString String format, Object... args) {
        return Log.i(label.tag, packageName + " " + funName + ": " + String.format(format, args));
    }
}
