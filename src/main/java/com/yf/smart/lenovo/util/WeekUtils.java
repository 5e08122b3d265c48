/*
 * Week and month arithmetic for health data, with weeks running Monday to Sunday through
 * getWeekdayIndex. A week offset counts from the current week, with 0 for this week and -1 for the
 * one before. Start and end dates come back as "yyyy-MM-dd" strings and go to HealthDataStore for
 * statistics or item lists. It also counts weeks between dates, builds a label for a week's range,
 * and tells whether the default locale is Chinese for mainland China or Taiwan.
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class WeekUtils {

    /**
     * The weeks of both ends are counted, so a sinceDate in the current week gives 1.
     */
    public static int getWeekCountSinceDate(String sinceDate) {
        String toDate = TimeUtils.formatNow("yyyy-MM-dd");
        return getWeeksBetween(sinceDate, toDate);
    }

    /**
     * Both dates are moved back to the Monday of their week before subtracting, then 1 is added: a
     * Sunday and the next day, a Monday, give 2. Unparseable input returns 0.
     */
    public static int getWeeksBetween(String fromDateStr, String toDateStr) {
        int weeks = 0;
        try {
            Calendar newCal = TimeUtils.parseCalendar(fromDateStr, "yyyy-MM-dd");
            Calendar curCal = TimeUtils.parseCalendar(toDateStr, "yyyy-MM-dd");

            newCal.add(Calendar.DATE, -getWeekdayIndex(newCal.get(Calendar.DAY_OF_WEEK)));
            curCal.add(Calendar.DATE, -getWeekdayIndex(curCal.get(Calendar.DAY_OF_WEEK)));
            // Rounding absorbs the hour gained or lost when a daylight-saving change falls between
            // the two Mondays.
            weeks = (int) Math.round((curCal.getTimeInMillis() - newCal.getTimeInMillis()) / 604800000.0) + 1;
        } catch (ParseException ignored) {
        }
        return weeks;
    }

    public static boolean isChineseLocale() {
        String localeStr = getLanguageTag();
        return !(localeStr == null ||
                !(localeStr.trim().equals("zh-CN") || localeStr.trim().equals("zh-TW")));
    }

    /**
     * Other Chinese regions, such as HK, keep plain "zh", which isChineseLocale rejects.
     */
    static String getLanguageTag() {
        Locale locale = Locale.getDefault();
        String lan = locale.getLanguage();
        String localre = locale.getCountry().toLowerCase();
        if ("zh".equals(lan)) {
            if ("cn".equals(localre)) {
                lan = "zh-CN";
            } else if ("tw".equals(localre)) {
                lan = "zh-TW";
            }
        }
        return lan;
    }

    /**
     * Returns 7 whatever offset is passed.
     */
    public static int getDaysInWeek(int weeksFromToday) {
        return 7;
    }

    public static CalorieStatistics getCalorieStatisticsForWeek(int weeksFromToday) {
        String startDate = getWeekStartDate(weeksFromToday);
        String endDate = getWeekEndDate(weeksFromToday);
        return HealthDataStore.getInstance().getCalorieStatistics(startDate, endDate);
    }

    public static SleepStatistics getSleepStatisticsForWeek(int weeksFromToday) {
        String startDate = getWeekStartDate(weeksFromToday);
        String endDate = getWeekEndDate(weeksFromToday);
        return HealthDataStore.getInstance().getSleepStatistics(startDate, endDate);
    }

    public static List<CalorieItem> getCalorieItemsForWeek(int weeksFromToday) {
        // The bounds are the previous week's Sunday and the next week's Monday, one day outside
        // the target week on each side.
        String startDate = getWeekEndDate(weeksFromToday - 1);
        String endDate = getWeekStartDate(weeksFromToday + 1);
        return HealthDataStore.getInstance().getCalorieItems(startDate, endDate);
    }

    public static List<SleepItem> getSleepItemsForWeek(int weeksFromToday) {
        String startDate = getWeekEndDate(weeksFromToday - 1);
        String endDate = getWeekStartDate(weeksFromToday + 1);
        return HealthDataStore.getInstance().getSleepItems(startDate, endDate);
    }

    public static String getWeekEndDate(int weeksFromToday) {
        final Calendar calendar = GregorianCalendar.getInstance();
        // Today's index moves to Sunday, then whole weeks are added: on a Wednesday (index 2),
        // offset 0 adds 4 days.
        calendar.add(Calendar.DATE, 6 - getWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK)) + weeksFromToday * 7);
        return TimeUtils.formatCalendar(calendar, "yyyy-MM-dd");
    }

    public static String getWeekStartDate(int weeksFromToday) {
        final Calendar calendar = GregorianCalendar.getInstance();
        // On a Wednesday, offset -1 subtracts 2 + 7 = 9 days, landing on the Monday of last week.
        calendar.add(Calendar.DATE, -getWeekdayIndex(calendar.get(Calendar.DAY_OF_WEEK)) + weeksFromToday * 7);
        return TimeUtils.formatCalendar(calendar, "yyyy-MM-dd");
    }

    public static String getWeekRangeLabel(Context context, int weeksFromToday) {
        // The German locale makes Monday the first day of the week, so setting MONDAY and SUNDAY
        // stays within the same Monday-to-Sunday week. With a Sunday-first locale, SUNDAY would
        // fall before MONDAY.
        final Calendar weekStart = GregorianCalendar.getInstance(Locale.GERMANY);
        weekStart.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
        weekStart.add(Calendar.DATE, weeksFromToday * 7);

        final Calendar weekEnd = GregorianCalendar.getInstance(Locale.GERMANY);
        weekEnd.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        weekEnd.add(Calendar.DATE, weeksFromToday * 7);

        if (isChineseLocale()) {
            String day = context.getString(R.string.calendar_day);
            String month = context.getString(R.string.calendar_month);
            String dash = context.getString(R.string.calendar_dash);
            String weekLabel;

            if (weekEnd.get(Calendar.MONTH) == weekStart.get(Calendar.MONTH)) {
                // The first two ints add before the first String joins, so a 0-based month of 2
                // prints as 3; the later month is bracketed for the same reason.
                weekLabel = weekStart.get(Calendar.MONTH) + 1 + month + weekStart.get(Calendar.DATE)
                        + day + dash + (weekEnd.get(Calendar.MONTH) + 1)
                        + month + weekEnd.get(Calendar.DATE) + day;
            } else {
                weekLabel = weekStart.get(Calendar.MONTH) + 1 + month + weekStart.get(Calendar.DATE)
                        + day + dash + (weekEnd.get(Calendar.MONTH) + 1)
                        + month + weekEnd.get(Calendar.DATE) + day;
            }
            return weekLabel;

        } else {
            String dash = context.getString(R.string.calendar_dash);
            String weekLabel;

            if (weekEnd.get(Calendar.MONTH) == weekStart.get(Calendar.MONTH)) {
                // Short month names come from the default locale and are joined straight to the
                // day number with no space.
                weekLabel = weekStart.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + weekStart.get(Calendar.DATE) + dash
                        + weekEnd.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + weekEnd.get(Calendar.DATE);
            } else {
                weekLabel = weekStart.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + weekStart.get(Calendar.DATE) + dash
                        + weekEnd.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.getDefault()) + weekEnd.get(Calendar.DATE);
            }
            return weekLabel;
        }
    }

    public static String getMonthStartDate(int monthsFromToday) {
        final Calendar calendar = Calendar.getInstance();
        // Adds 1 - monthsFromToday months, so 1 gives the current month and 0 the next; only year
        // and month are kept, with "-01 00:00:00" appended.
        calendar.add(Calendar.MONTH, 1 - monthsFromToday);

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM");
        return simpleDateFormat.format(calendar.getTime()) + "-01 00:00:00";
    }

    /**
     * Maps Monday to 0 through Sunday to 6; any other value gives 0.
     */
    private static int getWeekdayIndex(int weekday) {
        int result = 0;
        switch (weekday) {
            case Calendar.MONDAY:
                result = 0;
                break;
            case Calendar.TUESDAY:
                result = 1;
                break;
            case Calendar.WEDNESDAY:
                result = 2;
                break;
            case Calendar.THURSDAY:
                result = 3;
                break;
            case Calendar.FRIDAY:
                result = 4;
                break;
            case Calendar.SATURDAY:
                result = 5;
                break;
            case Calendar.SUNDAY:
                result = 6;
                break;
        }
        return result;
    }
}
