package com.yf.smart.lenovo.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

/** The sleep records list: a night's length, its quality from seven hours up, and its clock times. */
@RunWith(RobolectricTestRunner.class)
public class SleepLabelAdapterTest {

    static ActivityLabelDate night(int seconds, String start, String end) {
        ActivityLabelDate date = new ActivityLabelDate();
        date.setMode(2);
        date.setDuration(seconds);
        date.setStartTime(start);
        date.setEndTime(end);
        return date;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aNightShowsItsLengthQualityAndClockTimes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SleepLabelAdapter adapter = new SleepLabelAdapter(activity, Arrays.asList(
                night(25200, "2016-03-01 23:10:00", "2016-03-02 06:10:00"),
                night(25199, "2016-03-02 23:00:00", "2016-03-03 05:59:59")));
        FrameLayout parent = new FrameLayout(activity);

        View good = adapter.getView(0, null, parent);
        assertEquals("07:00:00", text(good, R.id.average_sleep_time));
        assertEquals(activity.getString(R.string.sleep_good), text(good, R.id.sleep_quality));
        assertEquals("23:10", text(good, R.id.time_start));
        assertEquals("06:10", text(good, R.id.time_end));

        View ordinary = adapter.getView(1, null, parent);
        assertEquals(activity.getString(R.string.sleep_ordinary), text(ordinary, R.id.sleep_quality));
    }
}
