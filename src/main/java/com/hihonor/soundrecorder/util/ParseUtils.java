package com.hihonor.soundrecorder.util;

import com.android.soundrecorder.util.HwLog;

/**
 * Parse utils, returning a default value when parsing fails.
 */
public class ParseUtils {
    /**
     * Parse int
     *
     * @param string int
     * @param defValue int
     * @return int value
     */
    public static int parseInt(String string, int defValue) {
        // Null, non-numeric and out-of-range input all throw NumberFormatException and yield
        // defValue. Surrounding spaces are not accepted.
        try {
            return Integer.parseInt(string);
        } catch (NumberFormatException e) {
            HwLog.error("ParseUtils", "parseInt: failed");
            return defValue;
        }
    }

    /**
     * parse long
     *
     * @param string long
     * @param defValue long
     * @return long value
     */
    public static long parseLong(String string, long defValue) {
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            HwLog.error("ParseUtils", "parseLong: failed");
            return defValue;
        }
    }

    /**
     * parse float
     *
     * @param string float
     * @param defValue float
     * @return float value
     */
    public static float parseFloat(String string, float defValue) {
        // Unlike the integer parsers, a null string reaches the caller as a NullPointerException.
        // Whitespace is trimmed, and out-of-range values become infinity instead of failing.
        try {
            return Float.parseFloat(string);
        } catch (NumberFormatException e) {
            HwLog.error("ParseUtils", "parseFloat: failed");
            return defValue;
        }
    }
}
