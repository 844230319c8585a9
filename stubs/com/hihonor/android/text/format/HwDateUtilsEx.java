/*
 * Stand-in for the ROM's date formatter (replaces com.hihonor.android.text.format.HwDateUtilsEx):
 * the stock DateUtils format in the current locale.
 */
package com.hihonor.android.text.format;

import android.content.Context;
import android.text.format.DateUtils;

public class HwDateUtilsEx {
    public static String formatChinaDateTime(Context context, long millis, int flags) {
        return DateUtils.formatDateTime(context, millis, flags);
    }
}
