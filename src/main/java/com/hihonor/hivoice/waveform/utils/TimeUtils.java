package com.hihonor.hivoice.waveform.utils;

import android.content.Context;
import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import androidx.annotation.NonNull;

import com.hihonor.android.text.format.HwDateUtilsEx;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Various time-related utility classes
 *
 **/
public class TimeUtils {
    /**
     * HOUR_IN_SECOND
     */
    public static final int HOUR_IN_SECOND = 60 * 60;
    /**
     * keep the millisecond two decimal place
     */
    private static final int MILS_DECIMAL_DIGITS = 2;
    /**
     * Length of the time point array.
     */
    private static final int TIME_ARRAY_LENGTH = 2;
    /**
     * KEEP_TWO_IN_MILLI
     */
    private static final int KEEP_TWO_IN_MILLI = 10;
    /**
     * Typical estimated time of a remote transcription in milliseconds.
     */
    private static final long ESTIMATE_TIME_OF_REMOTE_TRANSCRIPTION_TYPICAL = 120 * 1000;
    /**
     * Estimated upload time in seconds.
     */
    private static final long ESTIMATE_TIME_OF_UPLOAD_IN_SECOND = 16;
    /**
     * Estimated remote transcription time in seconds.
     */
    public static final long ESTIMATE_TIME_OF_REMOTE_TRANSCRIPTION_IN_SECOND = 150;
    /**
     * Minutes in  hour
     */
    private static final int MINUTE_OF_HOUR = 60;
    /**
     * Estimated transcription time of a minute.
     */
    private static final double ESTIMATE_TIME_OF_MINUTE = 9000;
    /**
     * At least 1 time to identify
     */
    private static final int MIN_RECOGNIZE_TIME = 1;
    /**
     * hour mode 12.
     */
    private static final int HOUR_MODE_12 = 12;

    /**
     * hour mode 24.
     */
    private static final int HOUR_MODE_24 = 24;

    /**
     * index of minute.
     */
    private static final int INDEX_OF_MINUTE = 2;

    /**
     * index of second.
     */
    private static final int INDEX_OF_SECOND = 4;

    /**
     * year.
     */
    private static final int TYPE_YEAR = 0;

    /**
     * month.
     */
    private static final int TYPE_MONTH = 1;

    /**
     * day.
     */
    private static final int TYPE_DAY = 2;

    private TimeUtils() {
    }

    /**
     * Formats a duration as localized hours, minutes and seconds.
     */
    public static String formatDuration(long msec) {
        if (msec < 0) {
            msec = 0;
        }
        // Negative input is clamped to 0. Example: 3725000 ms gives 1 h, 2 min, 5 s. Hours and
        // minutes are left out when zero; seconds are always included.
        long sec = msec % 60000 / 1000;
        long min = msec % (60 * 60 * 1000) / (60 * 1000);
        long hour = msec / (60 * 60 * 1000);
        List<Measure> units = new ArrayList<>();
        if (hour > 0) {
            units.add(new Measure(hour, MeasureUnit.HOUR));
        }
        if (min > 0) {
            units.add(new Measure(min, MeasureUnit.MINUTE));
        }
        units.add(new Measure(sec, MeasureUnit.SECOND));
        Measure[] arr = units.toArray(new Measure[units.size()]);
        return MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.WIDE).formatMeasures(arr);
    }

    public static String formatFileCreateTime(Context context, long currentCreateTime) {
        int formatFlag = DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE;
        return DateUtils.formatDateTime(context, currentCreateTime, formatFlag);
    }

    /**
     * Format for time using system format
     *
     * @param context context
     * @param systemTime time in milliseconds
     * @return String time
     */
    public static String formatTimeBySystem(Context context, long systemTime) {
        int flags =
                DateUtils.FORMAT_SHOW_TIME
                        | DateUtils.FORMAT_SHOW_YEAR
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_MONTH;

        return HwDateUtilsEx.formatChinaDateTime(context, systemTime, flags);
    }

    /**
     * crossFlags.
     */
    private static final int[] CHINA_DATE_FLAGS =
            new int[]{
                    DateUtils.FORMAT_SHOW_DATE,
                    DateUtils.FORMAT_SHOW_YEAR,
                    DateUtils.FORMAT_SHOW_TIME,
                    DateUtils.FORMAT_ABBREV_MONTH,
                    DateUtils.FORMAT_NO_NOON,
                    DateUtils.FORMAT_NO_MIDNIGHT
            };

    public static String getChinaDateTime(Context context, long time) {
        int crossFlags = 0;
        for (int formatFlags : CHINA_DATE_FLAGS) {
            // Combines every flag in CHINA_DATE_FLAGS on each call.
            crossFlags |= formatFlags;
        }
        return HwDateUtilsEx.formatChinaDateTime(context, time, crossFlags);
    }

    public static String getTimeText(long time, boolean forStamp) {
        String[] ss = getTimePoint();
        // Uses the locale's minute-to-second separator from its hour-minute-second pattern.
        String point = ss[1];
        if (time < 0) {
            time = 0;
        }
        // t holds hundredths of a second. For example 83456 ms gives minutes 1, seconds 23 and
        // hundredths 45, shown as "01:23.45" with a colon separator.
        long t = time % 1000 / KEEP_TWO_IN_MILLI;
        long s = time % 60000 / 1000;
        long m = time % (60 * 60 * 1000) / (60 * 1000);
        long h = time / (60 * 60 * 1000);
        Locale locale = Locale.getDefault();
        // Only stamps of an hour or more show hours and drop hundredths. Otherwise minutes wrap at
        // 60 and the hour is hidden, so 3725000 ms gives "02:05.00".
        if (forStamp && h > 0) { // More than 60 minutes,
            return String.format(locale, "%02d:%02d:%02d", h, m, s);
        } else {
            return String.format(locale, "%02d" + point + "%02d.%02d", m, s, t);
        }
    }

    /**
     * When the recording time is divided, the long value is formatted.
     *
     * @param timeMillis timeMillis.
     * @return String capsuleTime
     */
    public static String secToCapsuleTime(long timeMillis) {
        if (timeMillis < 0) {
            timeMillis = 0;
        }
        long secTime = timeMillis % 60000 / 1000;
        long minTime = timeMillis % (60 * 60 * 1000) / (60 * 1000);
        long hour = timeMillis / (60 * 60 * 1000);
        String sb;
        Locale locale = Locale.getDefault();

        // Under 10 hours the hour is not padded: 3725000 ms gives "1:02:05" and 36000000 gives
        // "10:00:00". Under an hour the format is "mm:ss".
        if (hour == 0) {
            sb = String.format(locale, "%02d:%02d", minTime, secTime);
        } else if (hour < KEEP_TWO_IN_MILLI) {
            sb = String.format(locale, "%01d:%02d:%02d", hour, minTime, secTime);
        } else {
            sb = String.format(locale, "%02d:%02d:%02d", hour, minTime, secTime);
        }
        return sb;
    }

    /**
     * secTotime
     *
     * @param seconds :long
     * @return String
     */
    public static String secToTime(long seconds) {
        // Always includes hours.
        return secToTime(seconds, true);
    }

    /**
     * Time-in-time values are converted to hours-minutes-seconds data.
     *
     * @param millis Time in the long value.
     * @return Time data.
     */
    @NonNull
    private static Time trans2Time(long millis) {
        Time result = new Time();
        // Only units up to the largest nonzero one are filled; the rest stay 0. For example 59999
        // ms gives 59 s, and 3725000 gives 1 h 2 min 5 s.
        if (millis < 60 * 1000) {
            result.second = (int) (millis / 1000);
        } else if (millis < 60 * 60 * 1000) {
            result.minute = (int) (millis / (60 * 1000));
            result.second = (int) (millis % (60 * 1000) / 1000);
        } else {
            result.hour = (int) (millis / (60 * 60 * 1000));
            result.minute = (int) (millis % (60 * 60 * 1000) / (60 * 1000));
            result.second = (int) (millis % (60 * 1000) / 1000);
        }
        return result;
    }

    /**
     * Spoken form of a time for TalkBack, from its largest unit down to seconds. For example
     * 3725000 ms gives "1 hour, 2 minutes, 5 seconds" and 5000 ms gives "5 seconds".
     */
    public static String getTimeTextForTalkBack(long millis) {
        Time time = trans2Time(Math.max(millis, 0));
        List<Measure> units = new ArrayList<>();
        if (time.hour > 0) {
            units.add(new Measure(time.hour, MeasureUnit.HOUR));
        }
        if (time.hour > 0 || time.minute > 0) {
            units.add(new Measure(time.minute, MeasureUnit.MINUTE));
        }
        units.add(new Measure(time.second, MeasureUnit.SECOND));
        return MeasureFormat.getInstance(Locale.getDefault(), MeasureFormat.FormatWidth.WIDE)
                .formatMeasures(units.toArray(new Measure[0]));
    }

    /**
     * secTotime
     *
     * @param timeMillis :long
     * @param forAll     :flag
     * @return String
     */
    public static String secToTime(long timeMillis, boolean forAll) {
        if (timeMillis < 0) {
            timeMillis = 0;
        }
        long secTime = timeMillis % 60000 / 1000;
        long minTime = timeMillis % (60 * 60 * 1000) / (60 * 1000);
        long hour = timeMillis / (60 * 60 * 1000);
        String sb;
        Locale locale = Locale.getDefault();

        // For example 65000 ms gives "01:05" when forAll is false and "00:01:05" when it is true.
        if (!forAll && hour == 0) {
            sb = String.format(locale, "%02d:%02d", minTime, secTime);
        } else {
            sb = String.format(locale, "%02d:%02d:%02d", hour, minTime, secTime);
        }
        return sb;
    }

    /**
     * getTimePoint
     *
     * @return time point.
     */
    private static String[] getTimePoint() {
        String point = DateFormat.getBestDateTimePattern(Locale.getDefault(), "HHmmss");
        String[] ss = new String[TIME_ARRAY_LENGTH];
        // Matches three word runs, each separated by any single character. Groups 2 and 4 are the
        // separators, so "HH:mm:ss" gives ":" and ":". With no match both entries stay null.
        Pattern pattern = Pattern.compile("(\\w+)(.|:)(\\w+)(.|:)(\\w+)");
        Matcher m = pattern.matcher(point);
        if (m.find()) {
            ss[0] = m.group(INDEX_OF_MINUTE);
            ss[1] = m.group(INDEX_OF_SECOND);
        }
        return ss;
    }

    /**
     * Modelling of a time.
     */
    public static class Time {
        public int hour;
        public int minute;
        public int second;

        /**
         * Only TimeUtils can create instances.
         */
        private Time() {
        }
    }
}
