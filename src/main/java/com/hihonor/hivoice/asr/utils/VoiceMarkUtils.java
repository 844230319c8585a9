package com.hihonor.hivoice.asr.utils;

import android.annotation.SuppressLint;

public class VoiceMarkUtils {

    private static final long HOUR = 3600;

    private static final long MINUTE = 60;

    private static final long MILLIS = 1000;
    /**
     * 音频文件将毫秒转换为00:00:00
     * 如果包含小时，则时分秒为00:00:00
     * 如果不包含小时，则分秒为00:00
     *
     * @param durationMs 音频文件时间，单位毫秒
     * @param hasHour 是否包含小时
     * @return 时间字符串
     */
    @SuppressLint("DefaultLocale")
    public static String formatDuration(long durationMs, boolean hasHour) {
        // 3,725,000 ms gives 3725 s, shown as "01:02:05", or "02:05" when hours are left out.
        // Sub-second remainders are truncated.
        long totalSeconds = durationMs / MILLIS;
        long hour = totalSeconds / HOUR;
        long minute = (totalSeconds % HOUR ) / MINUTE;
        long second = totalSeconds % MINUTE;
        return hasHour ? String.format("%02d:%02d:%02d", hour, minute, second)
                : String.format("%02d:%02d", minute, second);
    }
}
