/*
 * Static numeric helpers: clamping a value into a range for long, float and double, counting
 * decimal digits, checking a range against an upper bound, and picking the larger or smaller of
 * two ints.
 */
package com.android.soundrecorder.util;

public class MathCompute {

    /**
     * Clamps value into [min, max]. Swapped bounds are reordered by recursing once, so
     * regionValue(7, 5, 1) returns 5.
     */
    public static long regionValue(long value, long min, long max) {
        if (min > max) {
            return regionValue(value, max, min);
        }
        if (value >= max) {
            value = max;
        } else if (value <= min) {
            value = min;
        }
        return value;
    }

    public static float regionValue(float value, float min, float max) {
        if (min > max) {
            return regionValue(value, max, min);
        }
        if (value >= max) {
            value = max;
        } else if (value <= min) {
            value = min;
        }
        return value;
    }

    public static double regionValue(double value, double min, double max) {
        if (min > max) {
            return regionValue(value, max, min);
        }
        if (value >= max) {
            value = max;
        } else if (value <= min) {
            value = min;
        }
        return value;
    }

    public static int countDigits(long value) {
        // Takes floor(log10(value)) + 1, so 999 gives 2.99… + 1 → 3. Zero is special-cased to 1
        // because log10(0) is negative infinity.
        return value == 0 ? 1 : (int) (Math.log10(value) + 1);
    }

    /**
     * True only when the range lies within [0, max] and rangeEnd is strictly greater than
     * rangeStart. So (2, 2, 5) is false and (0, 5, 5) is true.
     */
    public static boolean isRangeIn(int rangeStart, int rangeEnd, int max) {
        return (rangeStart >= 0) && (rangeEnd >= 0) &&
                (rangeStart <= max) && (rangeEnd <= max) && (rangeEnd > rangeStart);
    }

    public static int maxValue(int left, int right) {
        return left >= right ? left : right;
    }

    public static int minValue(int left, int right) {
        return left <= right ? left : right;
    }

}
