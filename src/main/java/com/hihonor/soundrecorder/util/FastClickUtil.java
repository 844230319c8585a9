package com.hihonor.soundrecorder.util;

/**
 * Fast click util entity
 *
 */
public class FastClickUtil {
    static final int TIME_INTERVAL = 400;

    static long lastClickTime;

    /**
     * Is fast click
     *
     * @return Is fast click
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        // A click within 400 ms either way counts as fast. A rejected click does not reset
        // lastClickTime.
        if (Math.abs(time - lastClickTime) < TIME_INTERVAL) {
            return true;
        }
        lastClickTime = time;
        return false;
    }
}
