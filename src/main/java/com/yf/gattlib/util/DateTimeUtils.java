/*
 * Reads the current date, time and time zone from the device's default calendar and formats them
 * as strings, bytes or counts for the device protocol. The time-zone methods share one pattern:
 * the offset in minutes is pushed away from zero by half a unit and then truncated, which rounds
 * it to the nearest quarter, half or whole hour.
 */
package com.yf.gattlib.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

    public static int getYear(){
        return Calendar.getInstance().get(Calendar.YEAR);
    }
    public static int getMonth(){
        // Zero-based, so January is 0; callers that need 1 to 12 add one.
        return Calendar.getInstance().get(Calendar.MONTH);
    }
    public static int getDayOfMonth(){
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
        long time = Calendar.getInstance().getTimeInMillis();
        return formatter.format(time);
    }

    public static String getCurrentDate(){
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        return formatter.format(new Date());
    }

    /**
     * Milliseconds from now to a "yyyy-MM-dd HH:mm:ss" moment in the default zone; negative once
     * that moment has passed.
     */
    public static long getMillisUntil(String dateStr){
        Date date = parseDate(dateStr, "yyyy-MM-dd HH:mm:ss");
        return (date.getTime() - System.currentTimeMillis());
    }


    /**
     * Returns null when the text does not match the pattern.
     */
    public static Date parseDate(String date, String pattern) {

        Date nowTime = null;

        SimpleDateFormat formatter = new SimpleDateFormat(pattern);
        try {
            nowTime = formatter.parse(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return nowTime;
    }

    private static final String TAG = DateTimeUtils.class.getSimpleName();

    /**
     * Six bytes: year minus 2000, month 1 to 12, day, then hour, minute and second split from the
     * HH:mm:ss string; e.g. 14:05:09 fills bytes 3 to 5 with 14, 5 and 9.
     */
    public static byte[] buildTimeBytes() {
        byte[] bytes = new byte[6];
        bytes[0] = Byte.parseByte(String.valueOf(getYear()-2000));
        bytes[1] = Byte.parseByte(String.valueOf(getMonth() + 1));
        bytes[2] = Byte.parseByte(String.valueOf(getDayOfMonth()));
        String[] items = getCurrentTime().split(":");
        for (int i = 0; i < items.length; i++) {
            bytes[i + 3] = Byte.parseByte(items[i]);
        }
        LogUtils.logDefault(TAG + LogUtils.toHexString(bytes));
        return bytes;
    }

    public static int getTimeZoneQuarterHours(){
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        Date d = new Date();
        // At UTC+5:30 the offset is 330 minutes; 330 + 7.5 truncates to 337, and 337 / 15 gives 22
        // quarter hours. At UTC-3:30, -217 / 15 gives -14.
        long x = tz.getOffset(d.getTime()) / (1000*60);
        if (x < 0){
            x -= 7.5;
        }else{
            x += 7.5;
        }
        return (int) (x / 15);
    }

    public static int getTimeZoneHalfHours(){
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        Date d = new Date();
        long x = tz.getOffset(d.getTime()) / (1000*60);
        if (x < 0){
            x -= 15;
        }else{
            x += 15;
        }
        return (int) (x / 30);
    }

    /**
     * The time zone as the new protocol counts it, in quarter hours.
     */
    public static int getTimeZoneIndex() {
        return getTimeZoneQuarterHours();
    }

    /**
     * The time zone as the old protocol counts it, in half hours.
     */
    public static int getTimeZoneOffset() {
        return getTimeZoneHalfHours();
    }

    public static int getTimeZoneHours(){
        Calendar c = Calendar.getInstance();
        TimeZone tz = c.getTimeZone();
        Date d = new Date();
        long x = tz.getOffset(d.getTime()) / (1000*60);
        if (x < 0){
            x -= 30;
        }else{
            x += 30;
        }
        return (int) (x / 60);

    }

    /**
     * Current Unix time in seconds minus a fixed epoch offset, so the result counts whole seconds
     * from that epoch.
     */
    public static long getSecondsSince2014() {
        long t = Calendar.getInstance().getTimeInMillis();
        return (t / 1000 - 1388534400);
    }
}
