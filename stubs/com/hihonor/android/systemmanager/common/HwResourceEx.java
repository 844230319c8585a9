/*
 * Stand-in for the ROM's framework-string helper (replaces
 * com.hihonor.android.systemmanager.common.HwResourceEx): unit index 0..5 gives the short name of
 * byte, kilobyte, megabyte, gigabyte, terabyte, petabyte, from ICU as the framework's own file-size
 * formatter takes it (the framework holds no such strings past the byte).
 */
package com.hihonor.android.systemmanager.common;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.MeasureUnit;

public class HwResourceEx {
    private static final MeasureUnit[] UNITS = {
        MeasureUnit.BYTE, MeasureUnit.KILOBYTE, MeasureUnit.MEGABYTE, MeasureUnit.GIGABYTE, MeasureUnit.TERABYTE,
        MeasureUnit.PETABYTE
    };

    public static String getString(Context context, int unit) {
        return MeasureFormat.getInstance(context.getResources().getConfiguration().getLocales().get(0),
                MeasureFormat.FormatWidth.SHORT).getUnitDisplayName(UNITS[unit]);
    }
}
