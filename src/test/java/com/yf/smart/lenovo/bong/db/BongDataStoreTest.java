/*
 * Checks HealthDataStore after the same start-up the application runs. One test saves a day with
 * two activity labels, one carrying a sleep curve, and reads the day and its labels back. One test
 * writes history rows and reads period statistics, where days with no steps are left out of the
 * averages. One test reads the chart scale that saveStatistics returns for a set of daily step
 * counts. Every test goes through the one store taken in the @Before method, and scaleFor writes
 * October rows into that shared store on each call.
 */
package com.yf.smart.lenovo.bong.db;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.data.IsGson;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.CalorieStatistics;
import com.yf.smart.lenovo.data.models.HistoryDailyData;
import com.yf.smart.lenovo.data.models.SleepCurve;
import com.yf.smart.lenovo.data.models.SleepStatistics;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.entity.Statistics;
import com.yf.smart.lenovo.util.UserSession;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The health store the application starts, over the app's content provider. */
@RunWith(RobolectricTestRunner.class)
public class BongDataStoreTest {

    /**
     * The HealthDataStore singleton, read only after both store constructors have run; every test
     * reads and writes through it.
     */
    private HealthDataStore store;

    @Before
    public void startStores() {
        // The stores as the application's start makes them.
        Application app = RuntimeEnvironment.getApplication();
        // GattApp and UserSession are initialised with the Robolectric application before either
        // store is constructed.
        GattApp.getInstance().init(app);
        UserSession.init(app);
        // The constructed stores are not kept; HealthDataStore.getInstance() is only called once
        // both have been built.
        new StandardRateStore(app);
        new BongDataStore(app);
        store = HealthDataStore.getInstance();
    }

    @Test
    public void savedDayComesBackWithItsLabelsAndSleepCurve() {
        // A sleep label (mode 2) whose curve is parsed from JSON through IsGson: 90 units of type
        // 1, then 270 of type 2 starting at offset 90.
        ActivityLabelDate sleep = label(7, 2, "2026-12-01 01:00:00", "2026-12-01 07:00:00");
        sleep.setCurve(Arrays.asList(IsGson.fromJson(
                "[{\"offset\":0,\"length\":90,\"sleepType\":1},{\"offset\":90,\"length\":270,\"sleepType\":2}]",
                SleepCurve[].class)));
        // The walk label (mode 4) carries 3000 steps of the day's 6400.
        ActivityLabelDate walk = label(8, 4, "2026-12-01 08:00:00", "2026-12-01 08:30:00");
        walk.setStep(3000);
        BongDailyData day = new BongDailyData();
        day.setUserId("u1");
        day.setDate("2026-12-01 00:00:00");
        day.setStep(6400);
        // The walk goes into the list first, but the checks below pick labels by mode, so they
        // hold in either read-back order.
        day.setLabelDays(Arrays.asList(walk, sleep));
        store.saveDailyBongData(day, "u1");

        // The day is saved with a time of day but read back by the bare date.
        assertEquals(6400, store.getDailyBongData("u1", "2026-12-01").getStep());
        List<ActivityLabelDate> labels = store.getActivityLabelDates("2026-12-01", "u1");
        assertEquals(2, labels.size());
        for (ActivityLabelDate label : labels) {
            // Only the sleep label has mode 2; any other label read back is the walk, which is
            // checked by its step count.
            if (label.getMode() == 2) {
                List<SleepCurve> curve = label.getCurve();
                assertEquals(2, curve.size());
                assertEquals(90, curve.get(1).getOffset());
                assertEquals(270, curve.get(1).getLength());
                assertEquals(2, curve.get(1).getSleepType());
            } else {
                assertEquals(3000, label.getStep());
            }
        }
    }

    @Test
    public void periodAveragesCountOnlyActiveDays() {
        // Worked numbers: steps 6000, 0 and 4000 average 5000 only if the zero day is left out,
        // since (6000 + 4000) / 2 = 5000 but 10000 / 3 would be 3333. Deep sleep sums to 120 + 0 +
        // 51 = 171 and averages 171 / 2 = 85 in integer division. The shallow sum of 400 is the
        // light times 300 + 0 + 100.
        store.saveHistoryDailyData(Arrays.asList(
                history("2026-11-02 00:00:00", 6000, 300, 60, 120),
                history("2026-11-03 00:00:00", 0, 0, 0, 0),
                history("2026-11-04 00:00:00", 4000, 100, 0, 51)));

        // The period from 1 to 7 November covers all three saved days.
        CalorieStatistics steps = store.getCalorieStatistics("2026-11-01 00:00:00", "2026-11-07 00:00:00");
        assertEquals(5000, steps.getStepCountAvg());
        SleepStatistics sleep = store.getSleepStatistics("2026-11-01 00:00:00", "2026-11-07 00:00:00");
        assertEquals(171, sleep.getDeepSleepSum());
        assertEquals(85, sleep.getDeepSleepAvg());
        assertEquals(400, sleep.getShallowSleepSum());
        // Outside the period nothing is read.
        assertEquals(0, store.getCalorieItems("2026-11-10 00:00:00", "2026-11-12 00:00:00").size());
    }

    @Test
    public void chartScaleIsTheNextBandAboveTheHighestDay() {
        // Worked bands: a top day of 3000 gives 5000, and 10000 gives 20000 even when a day of
        // 2000 is also present. 30000 gives 40000, and 40000 gives 50000, so a top day that sits
        // on a band value moves up to the next band. With no days the scale is 25000.
        assertEquals(5000, scaleFor(3000));
        assertEquals(20000, scaleFor(10000, 2000));
        assertEquals(40000, scaleFor(30000));
        assertEquals(50000, scaleFor(40000));
        assertEquals(25000, scaleFor());
    }

    /**
     * Saves one history row per value, for 1 October onward, and reads the rows back as calorie
     * items over 1 to 9 October. It hands them to saveStatistics in a Statistics object and
     * returns the scale that call gives back.
     */
    private int scaleFor(int... dailySteps) {
        List<HistoryDailyData> days = new ArrayList<>();
        for (int i = 0; i < dailySteps.length; i++) {
            // The day is one digit appended after "0", so the dates stay valid for at most nine
            // values.
            days.add(history("2026-10-0" + (i + 1) + " 00:00:00", dailySteps[i], 0, 0, 0));
        }
        store.saveHistoryDailyData(days);
        List<CalorieItem> items = store.getCalorieItems("2026-10-01 00:00:00", "2026-10-09 00:00:00");
        Statistics statistics = new Statistics();
        // With no values, an empty list is passed instead of the query result, which would still
        // hold rows saved by earlier calls in the same test.
        statistics.setCalorieItemList(dailySteps.length == 0 ? new ArrayList<CalorieItem>() : items);
        return store.saveStatistics(statistics);
    }

    /**
     * Builds a label for user u1 with the given id, mode and start and end times.
     */
    private static ActivityLabelDate label(int id, int mode, String start, String end) {
        ActivityLabelDate label = new ActivityLabelDate();
        label.setLabelId(id);
        label.setMode(mode);
        label.setStartTime(start);
        label.setEndTime(end);
        label.setUserId("u1");
        return label;
    }

    /**
     * Builds a history row for user u1 from a date, steps, and light, awake and deep sleep times.
     */
    private static HistoryDailyData history(String date, int step, int light, int awake, int deep) {
        HistoryDailyData day = new HistoryDailyData();
        day.setDate(date);
        day.setStep(step);
        day.setLightTime(light);
        day.setAwakeTime(awake);
        day.setDeepTime(deep);
        day.setUserId("u1");
        return day;
    }
}
