/*
 * Turns a month offset into the dates and titles the monthly screens need. monthAt gives the first
 * day of the month at the offset, and firstDay and lastDay format that month's first and last day
 * as yyyy-MM-dd for the HealthDataStore queries.
 */
package com.yf.smart.lenovo.util;

import android.content.Context;

import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.CalorieStatistics;
import com.yf.smart.lenovo.data.models.SleepItem;
import com.yf.smart.lenovo.data.models.SleepStatistics;
import com.yf.smart.lenovo.device.HealthDataStore;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The monthly twin of WeekUtils: months are counted from the current one, 0 is this month, -1 the
 * month before and 1 the next.
 */
public class CalendarUtils {

    /**
     * Months from the month of date to this one, plus one, so that a date in this month counts as
     * 1; 0 when date does not parse.
     */
    public static int getMonthsSince(String date) {
        Date since = TimeUtils.parseDay(date);
        if (since == null) {
            return 0;
        }
        Calendar from = Calendar.getInstance();
        from.setTime(since);
        Calendar now = Calendar.getInstance();
        // Calendar.MONTH counts from 0: for a date in November of last year, read in February,
        // this is 1 × 12 + 1 - 10 + 1 = 4. A date in a later month gives 0 or less.
        return (now.get(Calendar.YEAR) - from.get(Calendar.YEAR)) * 12
                + now.get(Calendar.MONTH) - from.get(Calendar.MONTH) + 1;
    }

    public static int getDaysInMonth(int monthsFromToday) {
        // getActualMaximum follows the real month length, 29 for a leap February.
        return monthAt(monthsFromToday).getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    /**
     * "yyyy-MM-01 00:00:00" of the month.
     */
    public static String getMonthStartDate(int monthsFromToday) {
        // The offset reaches WeekUtils as 1 minus it: 0 becomes 1 and -1 becomes 2.
        return WeekUtils.getMonthStartDate(1 - monthsFromToday);
    }

    public static CalorieStatistics getCalorieStatistics(int monthsFromToday) {
        return HealthDataStore.getInstance().getCalorieStatistics(firstDay(monthsFromToday), lastDay(monthsFromToday));
    }

    public static SleepStatistics getSleepStatistics(int monthsFromToday) {
        return HealthDataStore.getInstance().getSleepStatistics(firstDay(monthsFromToday), lastDay(monthsFromToday));
    }

    /**
     * Like the weekly lists, the range is one day wider than the month on each side.
     */
    public static List<CalorieItem> getCalorieItems(int monthsFromToday) {
        // For a 30-day month the range runs from the last day of the month before to the first day
        // of the month after, 32 days.
        return HealthDataStore.getInstance().getCalorieItems(lastDay(monthsFromToday - 1), firstDay(monthsFromToday + 1));
    }

    public static List<SleepItem> getSleepItems(int monthsFromToday) {
        return HealthDataStore.getInstance().getSleepItems(lastDay(monthsFromToday - 1), firstDay(monthsFromToday + 1));
    }

    public static String getMonthTitle(Context context, int monthsFromToday) {
        Calendar month = monthAt(monthsFromToday);
        if (WeekUtils.isChineseLocale()) {
            // The Chinese title is the formatted year, a space, the month number counted from 1
            // and the month suffix; elsewhere it is the short month name and the year.
            return context.getString(R.string.calendar_year_format, month.get(Calendar.YEAR)) + " "
                    + (month.get(Calendar.MONTH) + 1) + context.getString(R.string.calendar_month);
        }
        return month.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + " " + month.get(Calendar.YEAR);
    }

    private static Calendar monthAt(int monthsFromToday) {
        Calendar calendar = Calendar.getInstance();
        // Day 1 is set before adding months, so the result is the month's first day, which
        // firstDay formats as it is.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, monthsFromToday);
        return calendar;
    }

    private static String firstDay(int monthsFromToday) {
        return TimeUtils.formatCalendar(monthAt(monthsFromToday), "yyyy-MM-dd");
    }

    private static String lastDay(int monthsFromToday) {
        Calendar calendar = monthAt(monthsFromToday);
        // The last day of the same month, whose length the day-1 start makes sure is the intended
        // month's.
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return TimeUtils.formatCalendar(calendar, "yyyy-MM-dd");
    }
}
