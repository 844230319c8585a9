package com.hihonor.hivoice.utils;

import android.annotation.SuppressLint;
import android.graphics.Color;

/**
 * color utils
 *
 */
public class ColorUtils {
    /**
     * convert color to rgba string
     *
     * @param color color
     * @return rgba string ,rgba(,,,)
     */
    @SuppressLint("DefaultLocale")
    public static String toRgbaString(int color) {
        int alpha = Color.alpha(color);
        // RGB stay 0 to 255. Alpha becomes a fraction rounded to two decimals: 128 gives 0.5 and
        // 255 gives 1.0.
        return "rgba(" + Color.red(color) + ","
                + Color.green(color) + ","
                + Color.blue(color) + ","
                + Math.round(100f * (alpha / 255f)) / 100f + ")";
    }
}
