/*
 * Shrinks dimension and text sizes by a factor of 1.125 when the display is in a large mode.
 * Tablets decide large mode by comparing a density property with the default density; phones
 * decide it by matching the current density against a fixed list.
 */
package com.android.soundrecorder.util;

import android.content.Context;

import com.hihonor.android.os.SystemPropertiesEx;

import java.util.stream.Stream;

public class MultiDpiUtils {
    private static int lockSize(Context context, int size){
        // The int cast truncates the quotient, so 36 px becomes 32 and 20 px becomes 17.
        return isLargeMode(context) ? (int) (size / 1.125F) : size;
    }

    private static float lockTextSize(Context context, float size) {
        // The int cast drops the fraction before the value widens back to float, so 20 becomes
        // 17.0 rather than 17.78.
        return isLargeMode(context) ? (int) (size / 1.125F) : size;
    }

    public static int lockDimenSize(Context context, int resId) {
        return  lockSize(context, (int)AppUtils.getResources().getDimension(resId));
    }

    public static float lockTextSize(Context context, int resId) {
        return  lockTextSize(context, (float)AppUtils.getResources().getDimensionPixelSize(resId));
    }
    /** 大字体判断标准 */
    public static boolean isLargeMode(Context context) {
        if(ScreenUtils.isPad()) {
            return isTabletLargeMode();
        } else {
            return isPhoneLargeMode(context);
        }
    }
    
    private static boolean isTabletLargeMode() {
        int defaultDensity = SystemPropertiesEx.getInt("ro.sf.lcd_density", 0);
        int density = SystemPropertiesEx.getInt("persist.sys.dpi", defaultDensity);
        // True only when the override is strictly above the default. A missing override falls back
        // to the default and gives false.
        return density > defaultDensity;
    }

    private static boolean isPhoneLargeMode(Context context) {
        float curDensity = context.getResources().getDisplayMetrics().density;
        // Compared with a small tolerance because density is a float read from the display
        // metrics.
        return Stream.of(
                2.25F,
                3.375F,
                4.5F).anyMatch(densityValue -> Math.abs(densityValue - curDensity) < 1e-07F);
    }
}
