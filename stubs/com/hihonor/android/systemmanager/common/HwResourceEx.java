/*
 * Stand-in for the ROM's framework-string helper (replaces
 * com.hihonor.android.systemmanager.common.HwResourceEx): unit index 0..5 gives the framework's
 * short name of byte, kilobyte, megabyte, gigabyte, terabyte, petabyte.
 */
package com.hihonor.android.systemmanager.common;

import android.content.Context;

public class HwResourceEx {
    private static final String[] UNIT_NAMES = {
        "byteShort", "kilobyteShort", "megabyteShort", "gigabyteShort", "terabyteShort", "petabyteShort"
    };

    public static String getString(Context context, int unit) {
        return context.getString(context.getResources().getIdentifier(UNIT_NAMES[unit], "string", "android"));
    }
}
