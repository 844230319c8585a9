/*
 * Parses numbers without throwing. On failure, the int parsers log and return 0 or the caller's
 * default, whether the input is null, malformed or out of range. parseLong catches only
 * NumberFormatException, which Long.parseLong also throws for null, and then returns 0.
 */
package com.hihonor.hivoice.utils;

import android.util.Log;

public class NumberUtils {
    private static final String TAG = "NumberUtils";

    public static int parseInt(String value)  {
        int r = 0;
        try {
            r = Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, " int parse exception :"+e.getMessage());
        }
        return r;
    }

    public static int parseInt(String value, int defaultValue) {
        int r = defaultValue;
        try {
            r = Integer.parseInt(value);
        } catch (Exception e) {
            Log.e(TAG, " int parse exception :"+e.getMessage());
        }
        return r;
    }

    public static long parseLong(String value)  {
        long r = 0;
        try {
            r = Long.parseLong(value);
        } catch (NumberFormatException e) {
            Log.e(TAG, " long parse exception ");
        }
        return r;
    }
}
