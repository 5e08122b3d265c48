/*
 * Builds ActivityLabelAdapter over hand-made ActivityLabelDate records inside a bare Robolectric
 * Activity, after GattApp is initialised. One test reads the item count and order to see which
 * records become cards, and how the simply_activity preference drops more of them. The other tests
 * render one card with getView and read its distance and calorie text in kilometres and in miles.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.sport.SportMode;
import com.yf.smart.lenovo.util.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The day's activity cards on the sport goal page: which records get a card, and what a card shows. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLabelAdapterTest {
    /**
     * A host activity used to inflate cards; it is rebuilt before each test.
     */
    Activity activity;

    @Before
    public void setUp() {
        GattApp.getInstance().init(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Duration is in seconds and distance in metres. The record is marked shown and given an empty
     * curve list, so it never carries a null curve.
     */
    static ActivityLabelDate label(int mode, int duration, int distance) {
        ActivityLabelDate date = new ActivityLabelDate();
        date.setMode(mode);
        date.setDuration(duration);
        date.setDistance(distance);
        date.setShow(true);
        date.setCurve(new ArrayList<>());
        return date;
    }

    @Test
    public void recordsBelowTheirModesThresholdsGetNoCard() {
        // Only 180 s long and flagged as a fast walk.
        ActivityLabelDate fastWalk = label(3, 180, 50);
        fastWalk.setFastWalk(true);
        List<ActivityLabelDate> dates = Arrays.asList(
                label(1, 599, 0), label(1, 600, 0),          // take-off: 10 minutes
                label(3, 299, 50), label(3, 300, 0), fastWalk, // walks need a distance
                label(4, 120, 10), label(6, 599, 10), label(2, 1800, 0)); // no sleep card under this app's id

        ActivityLabelAdapter adapter = new ActivityLabelAdapter(activity, dates);
        // Of the eight records, three stay: five are dropped, namely take-off at 599 s, walks at
        // 299 s/50 m and 300 s/0 m, mode 6 at 599 s and mode 2. Items 1 and 2 are the fast walk
        // and the mode 4 record, which the adapter reports as SportMode.run.
        assertEquals(3, adapter.getCount());
        assertEquals(SportMode.fastWalk.index, ((ActivityLabelDate) adapter.getItem(1)).getMode());
        assertEquals(SportMode.run.index, ((ActivityLabelDate) adapter.getItem(2)).getMode());

        // With simple activities chosen in the device settings, take-off records drop out.
        GattApp.getInstance().getGattPreferences().putInt("simply_activity", 1);
        // With the preference at 1, the four records give two cards: the 600 s take-off drops,
        // mode 2 still gets none, and the fast walk and mode 4 record stay.
        assertEquals(2, new ActivityLabelAdapter(activity, Arrays.asList(label(1, 600, 0), fastWalk,
                label(4, 120, 10), label(2, 1800, 0))).getCount());
    }

    @Test
    public void aSwimCardShowsKilometresAndRoundedCalories() {
        // 1 selects kilometres here and 0 selects miles in the next test.
        SettingsUtils.setUnitKmMile(1);
        ActivityLabelDate swim = label(10, 1800, 1500);
        // 12600 is shown as "13 Calories": 12.6 after dividing by 1000, rounded to 13.
        swim.setCalorie(12600);
        swim.setStartTime("2016-03-01 07:00:00");
        swim.setEndTime("2016-03-01 07:30:00");
        ActivityLabelAdapter adapter = new ActivityLabelAdapter(activity, Arrays.asList(swim));

        // A null convertView forces a new card, and the FrameLayout parent gives it layout params
        // to inflate against.
        View card = adapter.getView(0, null, new FrameLayout(activity));
        assertEquals("1.5" + activity.getString(R.string.unit_km),
                ((TextView) card.findViewById(R.id.distance_value)).getText().toString());
        assertEquals("13 Calories",
                ((TextView) card.findViewById(R.id.calorie_value)).getText().toString());
    }

    @Test
    public void aWalkCardInMilesRoundsTheWholeDistance() {
        SettingsUtils.setUnitKmMile(0);
        ActivityLabelDate walk = label(3, 1800, 2345);
        walk.setStartTime("2016-03-01 07:00:00");
        walk.setEndTime("2016-03-01 07:30:00");
        try { // 2345 m = 1.457 mi
            View card = new ActivityLabelAdapter(activity, Arrays.asList(walk)).getView(0, null, new FrameLayout(activity));
            assertEquals("1.5" + activity.getString(R.string.unit_mile),
                    ((TextView) card.findViewById(R.id.distance_value)).getText().toString());
        } finally {
            SettingsUtils.setUnitKmMile(1);
        }
    }
}
