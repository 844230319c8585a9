/*
 * Stand-in for the AI SDK's string helper (outside code, missing from the tree).
 */
package com.hihonor.intelligent.util;

public final class StringUtil {
    private StringUtil() {
    }

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }
}
