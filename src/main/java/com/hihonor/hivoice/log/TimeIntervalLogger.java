/*
 * Rate-limits info logging. logThrottled drops a message when fewer than logIntervalMs (3000 ms by
 * default) have passed since the last logged one. isIntervalElapsed tests the same condition
 * without moving lastLogTime.
 */
package com.hihonor.hivoice.log;

/**
 * use for log limit
 *
 */
public class TimeIntervalLogger {
    public long lastLogTime = 0L;

    public int logIntervalMs = 3 * 1000;


    public boolean isIntervalElapsed() {
        long currentTime = System.currentTimeMillis();
        return currentTime - lastLogTime >= logIntervalMs;
    }

    public void logThrottled(String module, String msg) {
        long currentTime = System.currentTimeMillis();
        if (currentTime - lastLogTime < logIntervalMs) {
            return;
        }
        // The timestamp moves only when a message is really logged, so dropped calls don't push
        // the window further out.
        lastLogTime = currentTime;
        LogUtils.logInfo(module, msg);
    }
}
