/*
 * The first test renders two hand-built nights with SleepLabelAdapter and reads each row's length,
 * quality and clock times. It shows that 25200 s rates good and one second less rates ordinary.
 * The second test runs the whole path. It resets the DeviceSyncManager statics, registers an
 * account and uploads heart rates through ServerApi. It then binds a WatchStandIn that holds one
 * record and opens the Goal tab's sleep page in MainActivity. Once the list shows the night, it
 * checks the length, the deep, light and awake split derived from the uploaded rates, and the
 * start and end times. uploadHeartRates builds and sends the file for that upload.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yf.host.WatchLink;
import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongTodayDataResult;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.ui.activity.MainActivity;
import com.yf.smart.lenovo.ui.dialog.GoalFragment;
import com.yf.smart.lenovo.ui.dialog.SleepGoalFragment;
import com.yf.smart.lenovo.util.UserSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The sleep records list: a night's length, its quality from seven hours up, and its clock times; a night synced from the watch on the Goal tab's sleep page. */
@RunWith(RobolectricTestRunner.class)
public class SleepLabelAdapterTest {

    /**
     * Mode 2 marks a record as sleep in this class; the duration is in seconds.
     */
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
        // 25200 s is exactly seven hours, and 25199 s is 6:59:59.
        SleepLabelAdapter adapter = new SleepLabelAdapter(activity, Arrays.asList(
                night(25200, "2016-03-01 23:10:00", "2016-03-02 06:10:00"),
                night(25199, "2016-03-02 23:00:00", "2016-03-03 05:59:59")));
        FrameLayout parent = new FrameLayout(activity);

        View good = adapter.getView(0, null, parent);
        // The length is shown as hours, minutes and seconds.
        assertEquals("07:00:00", text(good, R.id.average_sleep_time));
        assertEquals(activity.getString(R.string.sleep_good), text(good, R.id.sleep_quality));
        assertEquals("23:10", text(good, R.id.time_start));
        assertEquals("06:10", text(good, R.id.time_end));

        View ordinary = adapter.getView(1, null, parent);
        // One second short of seven hours already drops the quality to ordinary.
        assertEquals(activity.getString(R.string.sleep_ordinary), text(ordinary, R.id.sleep_quality));
    }

    @Test
    public void aNightOnTheWatchIsShownOnTheGoalTabsSleepPage() throws Exception {
        // Clearing the static instance and sync state means a manager left by another test in the
        // same process brings no state here.
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "syncState", 0);
        // The upload below reads the session's access token, so the account is registered first.
        WatchLink.registerAccount("sleep");
        // A sleep record (no steps, no pace) of 7 h 30 min from 01:00 today, with heart rates on the server:
        // 2 h at 50 (deep), 4 h at 60 (light), 1 h 30 min at 80 (awake): mean 61, deep below 55.5, awake above 70.
        long one = LocalDate.now().atTime(1, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        // The pairs are minutes and rate: 120 + 240 + 90 is 450 minutes, 7 h 30 min.
        uploadHeartRates(one, 120, 50, 240, 60, 90, 80);
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:E2:01", "Lenovo W5 4455", "45.18").install();
        // 19 little-endian bytes: the byte 1, the start second as 8 bytes and 27000 (7 h 30 min in
        // seconds) as 2 bytes; the last 8 bytes stay zero.
        w5.holdActivities(ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1)
                .putLong(one).putShort((short) 27000).array());
        MainActivity main = WatchLink.bindFromDeviceTab(w5);
        // The day pager exists only once the main screen has built it.
        WatchLink.await(() -> main.findViewById(R.id.everypagerday) != null);
        ((ViewPager) main.findViewById(R.id.everypagerday)).setCurrentItem(1);
        // Idling lets the pager attach the fragments of page 1 before they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        View page = null;
        // Only a GoalFragment's child fragments are searched, and the last SleepGoalFragment found
        // supplies the page; if none is found the page stays null and the lookup below throws a
        // NullPointerException.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f instanceof GoalFragment ? f.getChildFragmentManager().getFragments() : new ArrayList<Fragment>()) {
                page = child instanceof SleepGoalFragment ? child.getView() : page;
            }
        }
        ListView list = ((PullToRefreshListView) page.findViewById(R.id.dv_lv)).getRefreshableView();
        // The adapter's count includes header views, so the wait ends when exactly one row follows
        // them.
        WatchLink.await(() -> list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);
        assertEquals("07:30:00", ((TextView) page.findViewById(R.id.sleep_time)).getText().toString());
        // The first position after the headers is the night's row.
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("07:30:00", text(row, R.id.average_sleep_time));
        assertEquals(main.getString(R.string.sleep_good), text(row, R.id.sleep_quality));
        // 120, 240 and 90 minutes show as 02:00 deep, 04:00 light and 01:30 awake.
        assertEquals("02:00", text(row, R.id.percent_value_deep_sleep));
        assertEquals("04:00", text(row, R.id.percent_value_shallow_sleep));
        assertEquals("01:30", text(row, R.id.percent_value_wake));
        assertEquals("1", text(row, R.id.sleep_wake_count));
        assertEquals("01:00", text(row, R.id.time_start));
        // 01:00 plus 7 h 30 min ends at 08:30.
        assertEquals("08:30", text(row, R.id.time_end));
    }

    /** Uploads heart rates from this second on, one a second, as the app uploads a watch's file: pairs of minutes and rate. */
    public static void uploadHeartRates(long start, int... minutesAndRates) throws Exception {
        // Holds a 6-byte header followed by one byte per second of readings.
        ByteArrayOutputStream rates = new ByteArrayOutputStream();
        // Two fixed bytes, then start minus 1388534400 as a 4-byte little-endian int.
        rates.write(ByteBuffer.allocate(6).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0xEB).put((byte) 0x80)
                .putInt((int) (start - 1388534400L)).array());
        for (int i = 0; i < minutesAndRates.length; i += 2) {
            // Each pair becomes minutes × 60 bytes of its rate, so 120, 50 writes 7200 bytes of
            // 50; write(int) keeps only the low 8 bits.
            for (int s = 0; s < minutesAndRates[i] * 60; s++) {
                rates.write(minutesAndRates[i + 1]);
            }
        }
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "heart_rates");
        // A 23-byte prefix (short 1, int 0, 12 zero bytes, the byte 2, then the length of rates)
        // comes before the rates, which is why 2 + 21 is allocated.
        Files.write(file.toPath(), ByteBuffer.allocate(2 + 21 + rates.size()).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 1).putInt(0).put(new byte[12]).put((byte) 2).putInt(rates.size()).put(rates.toByteArray()).array());
        // A one-element array lets the callback hand back its code.
        String[] code = new String[1];
        ServerApi.getInstance().uploadHeartRateData(RuntimeEnvironment.getApplication(),
                UserSession.getInstance().getAccessToken(), file,
                new Callback<BongTodayDataResult>() {
                    public void onResult(BongTodayDataResult result) { code[0] = result.getCode(); }
                    public void onFailure(String error) { code[0] = error; }
                }, BongTodayDataResult.class);
        // Only a result code of "1000" ends the wait; a failure stores its error text, which does
        // not.
        WatchLink.await(() -> "1000".equals(code[0]));
    }
}
