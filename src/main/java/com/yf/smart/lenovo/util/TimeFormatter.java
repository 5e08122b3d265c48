package com.yf.smart.lenovo.util;

import com.yf.lib.utils.TimeUtils;

/**
 * The texts of a sleep record: its length, its stages and its start and end.
 */
public class TimeFormatter {

    /** Seconds as "HH:mm" (a sleep stage). */
    public static String formatDuration(int seconds) {
        return TimeUtils.formatHourMinute(seconds / 3600, seconds / 60 % 60);
    }

    /** The clock time "HH:mm" of a "yyyy-MM-dd HH:mm:ss" text. */
    public static String formatDuration(String dateTime) {
        return TimeUtils.reformatDateTime("HH:mm", dateTime);
    }

    /** Seconds as "HH:mm:ss" (the whole sleep). */
    public static String formatDurationAlt(int seconds) {
        return TimeUtils.formatDuration(seconds);
    }
}
