/*
 * Stand-in for the ROM's framework-string helper (replaces
 * com.hihonor.android.systemmanager.common.HwResourceEx): unit index 0..5 gives the short name of
 * byte, kilobyte, megabyte, gigabyte, terabyte, petabyte, as the framework's file sizes show them
 * (its "byteShort" string, and ICU's short unit names for the others).
 */
package com.hihonor.android.systemmanager.common;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.MeasureUnit;

public class HwResourceEx {
    private static final MeasureUnit[] UNITS = {
        null, MeasureUnit.KILOBYTE, MeasureUnit.MEGABYTE, MeasureUnit.GIGABYTE, MeasureUnit.TERABYTE,
        MeasureUnit.PETABYTE
    };

    public static String getString(Context context, int unit) {
        if (unit == 0) {
            return context.getString(context.getResources().getIdentifier("byteShort", "string", "android"));
        }
        return MeasureFormat.getInstance(context.getResources().getConfiguration().getLocales().get(0),
                MeasureFormat.FormatWidth.SHORT).getUnitDisplayName(UNITS[unit]);
    }
}
