package com.yf.lib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date and time text helpers, in the default zone. Date-time text is "yyyy-MM-dd HH:mm:ss"
 * unless a pattern is given; the readers without a pattern also take "yyyy-MM-dd HH:mm" and
 * "yyyy-MM-dd".
 */
public class TimeUtils {
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    private static final String[] READ_PATTERNS = {DATE_TIME, "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    public static String formatNow(String pattern) {
        return formatDate(new Date(), pattern);
    }

    /**
     * The time days from now, so 0 is now and -1 this time yesterday.
     */
    public static String formatDayOffset(String pattern, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return formatCalendar(calendar, pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String formatCalendar(Calendar calendar, String pattern) {
        return formatDate(calendar.getTime(), pattern);
    }

    public static String formatDateTime(Date date) {
        return formatDate(date, DATE_TIME);
    }

    public static Date parseDate(String value, String pattern) throws ParseException {
        return new SimpleDateFormat(pattern).parse(value);
    }

    public static Calendar parseCalendar(String value, String pattern) throws ParseException {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(parseDate(value, pattern));
        return calendar;
    }

    /**
     * As parseCalendar, but text that does not parse gives the current time.
     */
    public static Calendar parseCalendarWithFormat(String pattern, String value) {
        try {
            return parseCalendar(value, pattern);
        } catch (ParseException e) {
            return Calendar.getInstance();
        }
    }

    /**
     * Brings date text of any of the read patterns to date-time text; text that does not parse is
     * returned as it is.
     */
    public static String parseDate(String value) {
        Date date = read(value);
        return date == null ? value : formatDateTime(date);
    }

    /**
     * The start of the day the text names; null when it does not parse.
     */
    public static Date parseDay(String value) {
        try {
            return parseDate(value, "yyyy-MM-dd");
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Date-time text in another pattern: ("yyyy-MM-dd", "2016-03-01 10:00:00") gives
     * "2016-03-01". Text that does not parse is returned as it is.
     */
    public static String reformatDateTime(String pattern, String dateTime) {
        Date date = read(dateTime);
        return date == null ? dateTime : formatDate(date, pattern);
    }

    public static String addDaysToDateTime(String dateTime, int days) {
        Date date = read(dateTime);
        if (date == null) {
            return dateTime;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DATE, days);
        return formatCalendar(calendar, DATE_TIME);
    }

    /**
     * Whole minutes from start to end; 0 when either does not parse.
     */
    public static int minutesBetween(String start, String end) {
        Date from = read(start);
        Date to = read(end);
        return from == null || to == null ? 0 : (int) ((to.getTime() - from.getTime()) / 60000);
    }

    /**
     * Calendar days from start to end, whatever the times of day; 0 when either does not parse.
     */
    public static int daysBetween(String start, String end) {
        Date from = read(start);
        Date to = read(end);
        if (from == null || to == null) {
            return 0;
        }
        return (int) Math.round((dayStart(to) - dayStart(from)) / (double) DAY_MILLIS);
    }

    /**
     * Calendar days from the date to today: 0 for today, 1 for yesterday.
     */
    public static long daysSince(String date) {
        return daysBetween(date, formatNow(DATE_TIME));
    }

    public static boolean isToday(String date) {
        return date != null && read(date) != null && daysSince(date) == 0;
    }

    public static String formatHourMinute(int hour, int minute) {
        return String.format("%02d:%02d", hour, minute);
    }

    /**
     * Seconds as hours, minutes and seconds: 3725 gives "01:02:05".
     */
    public static String formatDuration(int seconds) {
        return String.format("%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Seconds since the epoch of the date-time text; 0 when it does not parse.
     */
    public static long toEpochSeconds(String dateTime) {
        Date date = read(dateTime);
        return date == null ? 0 : date.getTime() / 1000;
    }

    public static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    public static void endOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
    }

    private static long dayStart(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        startOfDay(calendar);
        return calendar.getTimeInMillis();
    }

    private static Date read(String value) {
        if (value == null) {
            return null;
        }
        for (String pattern : READ_PATTERNS) {
            try {
                return parseDate(value.trim(), pattern);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }
}
