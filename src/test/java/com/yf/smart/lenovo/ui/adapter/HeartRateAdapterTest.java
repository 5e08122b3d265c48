/*
 * Feeds HeartRateAdapter three readings, newest first, where the two newest share one timezone and
 * the oldest has another. It checks that one extra row marks the change, shows both offsets and
 * starts nothing when tapped. It also checks that tapping a reading row opens
 * MyHeartRateDetailActivity with that reading's rate.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.HeartRateData;
import com.yf.smart.lenovo.ui.activity.MyHeartRateDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The heart-rate list: a row marks a timezone change between readings, and a tap opens the reading. */
@RunWith(RobolectricTestRunner.class)
public class HeartRateAdapterTest {

    /**
     * The timezone is counted in quarter hours, so 32 × 15 min is 8 h, shown as GMT+8:00, and 0 is
     * GMT+0:00. The seconds timestamp is 1 for every reading.
     */
    static HeartRateData reading(int rate, String time, int timezone) {
        HeartRateData data = new HeartRateData();
        data.setRate(rate);
        data.setTimestamp(time);
        data.setTimestampInSecond(1);
        data.setTimezoneIn15Minutes(timezone);
        return data;
    }

    @Test
    public void aTimezoneChangeGetsItsOwnRowAndATapOpensTheReading() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Newest first: the last reading was taken at GMT+0, the two before it at GMT+8.
        HeartRateAdapter adapter = new HeartRateAdapter(activity, Arrays.asList(
                reading(72, "2016-03-02 10:05:00", 32), reading(58, "2016-03-02 08:00:00", 32),
                reading(110, "2016-03-01 21:30:00", 0)));
        FrameLayout parent = new FrameLayout(activity);
        // Three readings plus one timezone row give 4 items.
        assertEquals(4, adapter.getCount());

        // Position 2 is the timezone row, between the two GMT+8 readings and the older GMT+0 one;
        // "before" shows the older zone and "after" shows the newer.
        View divider = adapter.getView(2, null, parent);
        assertEquals("GMT+0:00", ((TextView) divider.findViewById(R.id.timezone_exchange_before)).getText().toString());
        assertEquals("GMT+8:00", ((TextView) divider.findViewById(R.id.timezone_exchange_after)).getText().toString());
        divider.performClick();
        // A tap on the timezone row starts no activity.
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        View row = adapter.getView(0, null, parent);
        // A reading row shows only hours and minutes from its timestamp string.
        assertEquals("10:05", ((TextView) row.findViewById(R.id.heart_time)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MyHeartRateDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The rate travels in the heartRateValue extra.
        assertEquals(72, detail.getIntExtra("heartRateValue", 0));
    }
}
