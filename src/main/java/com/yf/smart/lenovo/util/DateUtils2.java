/*
 * Date helpers on "yyyy-MM-dd" strings in the device's default time zone: the date some days from
 * now, and whether a string names today or yesterday. The checks parse the input and format it
 * again before comparing. A string with a one-digit month or day, or with extra text after the
 * date, therefore still matches its calendar day.
 */
package com.yf.smart.lenovo.util;

import com.yf.gattlib.util.DateTimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils2 {
    private final static String TAG = DateTimeUtils.class.getSimpleName();

    /**
     * Calendar.add carries across month and year ends, and a negative count goes back in time; the
     * pattern uses the default locale.
     */
    public static String getDateAfterDays(int day) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, day);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateAfter = sdf.format(c.getTime());
        return dateAfter;
    }

    /**
     * 判断是否是今天
     */
    public static boolean isToday(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            // Year, month and day are compared. Unparseable input
            // returns false.
            String today = formatter1.format(new Date());
            Date strToDate = formatter.parse(date);
            String mData = formatter1.format(strToDate);
            if (today.equals(mData)) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * 判断是否是昨天
     */
    public static boolean isYesterday(String date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        SimpleDateFormat formatter1 = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            Calendar c = GregorianCalendar.getInstance();
            // Compared by year, month and day of the day before now, in the same way as isToday.
            c.add(Calendar.DATE, -1);
            // Yesterday comes from Calendar.add, so on the first of a month it is the last day of
            // the month before.
            String yesterDay = formatter1.format(c.getTime());
            Date strToDate = formatter.parse(date);
            String mDate = formatter1.format(strToDate);
            if (yesterDay.equals(mDate)) {
                return true;
            }
        } catch (Exception e) {

        }

        return false;
    }
}
