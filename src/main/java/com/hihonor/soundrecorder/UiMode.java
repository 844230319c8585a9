/*
 * Tests single bits of a UI mode mask; a null mode is false for every check, and bits combine, so
 * 0x9 is both list-play (0x1) and editing (0x8).
 */
package com.hihonor.soundrecorder;

public class UiMode {

    public static boolean isListPlay(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x1) != 0);
    }

    public static boolean isListOnly(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x2) != 0);
    }

    public static boolean isPlayOnly(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x4) != 0);
    }

    public static boolean isEditing(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x8) != 0);
    }

    /**
     * Pending speech (0x10) and active speech (0x20) are separate bits, so both can be set at
     * once.
     */
    public static boolean isPendingSpeeching(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x10) != 0);
    }

    public static boolean isSpeeching(Integer uiMode) {
        return uiMode != null && ((uiMode & 0x20) != 0);
    }

}
