package com.hihonor.hivoice.utils;

import android.text.TextUtils;

public class StringUtils {
    /**
     * Null, empty or all-whitespace text returns false.
     */
    public static boolean isNotEmpty(CharSequence charSequence) {
        int iLengthOf = safeLength(charSequence);
        if (iLengthOf != 0) {
            for (int i = 0; i < iLengthOf; i++) {
                if (!Character.isWhitespace(charSequence.charAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    public static int safeLength(CharSequence charSequence) {
        if (charSequence == null) {
            return 0;
        }
        return charSequence.length();
    }

    /**
     * Returns "" instead of throwing for bad bounds. For example, ("hello", 1, 3) gives "el", and
     * ("hello", 1, 9) gives "".
     */
    public static String substring(String str, int i, int i2) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int length = str.length();
        return (i < 0 || i2 < 0 || i > i2 || i > length || i2 > length) ? "" : str.substring(i, i2);
    }

    /**
     * Bounds past the end are clamped to the length. For example, ("hello", 1, 9) gives "ello",
     * and ("hello", 7, 9) gives "".
     */
    public static String safeSubstring(String str, int i, int i2) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }
        int length = str.length();
        if (i < 0 || i2 < 0 || i > i2) {
            return "";
        }
        if (i > length) {
            i = length;
        }
        if (i2 > length) {
            i2 = length;
        }
        return str.substring(i, i2);
    }

    /**
     * Text for logs without its content: the length only, or "null".
     */
    public static String toLogString(CharSequence text) {
        return text == null ? "null" : "[" + text.length() + " chars]";
    }
}
