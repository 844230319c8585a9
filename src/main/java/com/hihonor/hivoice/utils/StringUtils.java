/*
 * Null-tolerant string helpers: a whitespace-aware emptiness check, a length that treats null as
 * zero, two substring variants that return "" instead of throwing, and a log form that hides the
 * text itself.
 */
package com.hihonor.hivoice.utils;

import android.text.TextUtils;

public class StringUtils {
    /**
     * True only if some character is not whitespace, so null, "" and "  " all give false.
     */
    public static boolean isNotEmpty(CharSequence charSequence) {
        int length = safeLength(charSequence);
        if (length != 0) {
            for (int i = 0; i < length; i++) {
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
     * Strict: any index out of range gives "". Example: ("hello", 2, 10) gives "" because end is
     * past the length.
     */
    public static String substring(String text, int start, int end) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int length = text.length();
        return (start < 0 || end < 0 || start > end || start > length || end > length) ? "" : text.substring(start, end);
    }

    /**
     * Lenient: start and end are clamped to the length, so ("hello", 2, 10) gives "llo". Negative
     * or reversed indices still give "".
     */
    public static String safeSubstring(String text, int start, int end) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        int length = text.length();
        if (start < 0 || end < 0 || start > end) {
            return "";
        }
        if (start > length) {
            start = length;
        }
        if (end > length) {
            end = length;
        }
        return text.substring(start, end);
    }

    /**
     * Text for logs without its content: the length only, or "null".
     */
    public static String toLogString(CharSequence text) {
        return text == null ? "null" : "[" + text.length() + " chars]";
    }
}
