/*
 * Checks the TimeUtils helpers for date text: parsing with or without a time part, reformatting,
 * and day arithmetic across a leap-year month boundary. It also checks day counts taken from
 * calendar dates, duration and clock formatting, and end-of-day on a Calendar. Text that cannot be
 * parsed gives 0 minutes or is returned unchanged.
 */
package com.yf.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import org.junit.Test;

public class TimeUtilsTest {

    @Test
    public void readsDateTextWithOrWithoutTime() {
        assertEquals(90, TimeUtils.minutesBetween("2016-03-01 10:00", "2016-03-01 11:30"));
        // A date without a time is read as midnight, so one full day gives 24 × 60 = 1440 minutes.
        assertEquals(24 * 60, TimeUtils.minutesBetween("2016-03-01", "2016-03-02 00:00:00"));
        assertEquals("2016-03", TimeUtils.reformatDateTime("yyyy-MM", "2016-03-01 10:00:00"));
        assertEquals("2016-03-01 00:00:00", TimeUtils.formatDateTime(TimeUtils.parseDay("2016-03-01 10:20:30")));
        assertEquals("2016-02-29 10:00:00", TimeUtils.addDaysToDateTime("2016-03-01 10:00:00", -1));
        assertEquals(0, TimeUtils.minutesBetween("not a date", "2016-03-01"));
        assertEquals("not a date", TimeUtils.reformatDateTime("yyyy", "not a date"));
    }

    @Test
    public void countsCalendarDaysWhateverTheTimeOfDay() {
        // Two minutes apart but on different calendar dates gives 1; the next pair is almost a day
        // apart on one date and gives 0.
        assertEquals(1, TimeUtils.daysBetween("2016-03-01 23:59:00", "2016-03-02 00:01:00"));
        assertEquals(0, TimeUtils.daysBetween("2016-03-01 00:01:00", "2016-03-01 23:59:00"));
        assertEquals(1, TimeUtils.daysSince(TimeUtils.formatDayOffset("yyyy-MM-dd", -1)));
        assertTrue(TimeUtils.isToday(TimeUtils.formatNow("yyyy-MM-dd")));
        assertFalse(TimeUtils.isToday(TimeUtils.formatDayOffset("yyyy-MM-dd", -1)));
    }

    @Test
    public void formatsDurationsAndClockTimes() {
        // 3725 s is 1 h, 2 min and 5 s.
        assertEquals("01:02:05", TimeUtils.formatDuration(3725));
        assertEquals("20:05", TimeUtils.formatHourMinute(20, 5));
        Calendar day = TimeUtils.parseCalendarWithFormat("yyyy-MM-dd HH:mm:ss", "2016-03-01 10:20:30");
        // endOfDay changes the Calendar in place, which the formatted result shows as 23:59:59.
        TimeUtils.endOfDay(day);
        assertEquals("2016-03-01 23:59:59", TimeUtils.formatCalendar(day, "yyyy-MM-dd HH:mm:ss"));
    }
}
