/*
 * Stand-in for the ROM's "extension API missing" error (replaces com.hihonor.android.util.NoExtAPIException).
 */
package com.hihonor.android.util;

public class NoExtAPIException extends RuntimeException {
    public NoExtAPIException(String message) {
        super(message);
    }
}
