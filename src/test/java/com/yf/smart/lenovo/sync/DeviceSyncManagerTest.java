package com.yf.smart.lenovo.sync;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.bindFromDeviceTab;
import static com.yf.host.WatchLink.registerAccount;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TabWidget;
import android.widget.TextView;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.ChecksumUtils;
import com.yf.host.WatchStandIn;
import com.yf.lib.ui.views.BottomTabLayout;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.activity.MainActivity;
import com.yf.smart.lenovo.ui.activity.TargetSetting;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The first connection and a pull on the Goal tab sync the bound watch: its activity records go to the server, whose day record the tab shows. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncManagerTest {

    /** The sync manager outlives other tests' Applications and runs (a watch that went away mid-sync). */
    @Before
    public void resetTheSyncManager() {
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "syncState", 0);
    }

    @Test
    public void aPullOnTheGoalTabSyncsTheWatchAndShowsTheDaysSteps() throws Exception {
        registerAccount("sync");
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:E1:01", "Lenovo W5 4455", "45.18").install();
        MainActivity main = bindFromDeviceTab(w5);
        await(() -> main.findViewById(R.id.step) != null); // ready: the first connection turns Main to the Goal tab
        assertEquals("Pull to sync", ((TextView) main.findViewById(R.id.pull_hint)).getText().toString()); // an empty day

        // The watch holds a walk of 432 steps at 08:00 today and a swim of 20 lengths of a 25 m pool
        // (500 m) at 09:00, which its pedometer counted too.
        Calendar eight = Calendar.getInstance();
        eight.set(Calendar.HOUR_OF_DAY, 8);
        eight.set(Calendar.MINUTE, 0);
        w5.holdActivities(ByteBuffer.allocate(38).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1)
                .putLong(eight.getTimeInMillis() / 1000).putShort((short) 3600).putShort((short) 200)
                .putShort((short) 0).putShort((short) 432).putShort((short) 0).put((byte) 1)
                .putLong(eight.getTimeInMillis() / 1000 + 3600).putShort((short) 1200).putShort((short) 0)
                .putShort((short) 240).putShort((short) 20).put((byte) 25).put((byte) 1).array());

        ((TabWidget) main.findViewById(android.R.id.tabs)).getChildTabViewAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        pull(main);
        TextView steps = (TextView) main.findViewById(R.id.step);
        await(() -> steps.getText().toString().equals("432 steps"));
        assertEquals("200\n Calories", ((TextView) main.findViewById(R.id.calorie)).getText().toString());
        assertEquals("0.5\nkm", ((TextView) main.findViewById(R.id.distance)).getText().toString());
        assertEquals("", ((TextView) main.findViewById(R.id.at_btn_right)).getText().toString()); // only the arrow
    }

    @Test
    public void theFirstConnectionSyncsTodayAndTheFourHourSyncShowsTheServersSteps() throws Exception {
        registerAccount("sync4h");
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:E1:05", "Lenovo W5 4455", "45.18").install();
        w5.holdActivities(walk(8, 3600, 200, 0, 432));
        // no tap and no pull: the first connection opens the Goal tab and syncs today, pedometer first
        MainActivity main = bindFromDeviceTab(w5);
        await(() -> main.findViewById(R.id.step) != null
                && ((TextView) main.findViewById(R.id.step)).getText().toString().equals("432 steps"));
        assertEquals(0, ((BottomTabLayout) main.findViewById(R.id.tab_bottom)).getTabHost().getCurrentTab());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, main.findViewById(R.id.daily_pb).getVisibility()); // no sync bar left after the run
        assertFalse(GattApp.getInstance().getPreferences().getBoolean("FIRST_" + MainActivity.tabTags[0], true));

        // A walk of 300 more steps at 09:00, then SyncDataService's sync, which reads no pedometer.
        w5.holdActivities(walk(9, 1800, 100, 0, 300));
        DeviceSyncManager.getInstance(main).syncData(new Date(), false);
        await(() -> ((TextView) main.findViewById(R.id.step)).getText().toString().equals("732 steps"));
    }

    @Test
    public void aPullWithNothingNewShowsThePedometersDistanceAndCalories() throws Exception {
        registerAccount("pedometer");
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:E1:06", "Lenovo W5 4455", "45.18").install();
        // a walk today of 9800 steps, 20.6 km (2060 s at 100 s/km) and 768 kcal, synced on the first connection
        w5.holdActivities(walk(8, 2060, 768, 100, 9800));
        MainActivity main = bindFromDeviceTab(w5);
        List<Boolean> syncs = syncs(main);
        await(() -> syncs.size() == 1);

        // nothing new on the watch: the pull shows its pedometer's totals
        pull(main);
        await(() -> syncs.size() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9800 steps", ((TextView) main.findViewById(R.id.step)).getText().toString());
        assertEquals("20.6\nkm", ((TextView) main.findViewById(R.id.distance)).getText().toString());
        assertEquals("768\n Calories", ((TextView) main.findViewById(R.id.calorie)).getText().toString());
    }

    @Test
    public void aG10SyncWithLastNightsHeartRatesShowsThePedometersTotals() throws Exception {
        registerAccount("g10");
        WatchStandIn g10 = new WatchStandIn("C0:77:66:55:E1:07", "Lenovo G10 4401", "46.26").install();
        // a walk at 23:00 last night with its heart rates, and today's walk of 7400 steps and
        // 26.5 km, which the pedometer counts as 7700 steps and 26.3 km (in cm)
        ByteBuffer night = ByteBuffer.wrap(walk(23, 600, 50, 0, 800)).order(ByteOrder.LITTLE_ENDIAN);
        long start = night.getLong(1) - 86400;
        night.putLong(1, start);
        g10.holdActivities(ByteBuffer.allocate(38).put(night.array()).put(walk(8, 2650, 500, 100, 7400)).array());
        byte[] pedometer = ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).put((byte) 0x87).put((byte) 0)
                .putInt(7700).putInt(2630000).putInt(500000).array();
        ChecksumUtils.appendChecksum(pedometer);
        g10.answer(0x07, pedometer);
        byte[][] rates = WatchStandIn.dataSetFrames(0x13, ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 0xEB).put((byte) 0x80).putInt((int) (start - 1388534400L)).put(new byte[]{70, 72, 75}).array());
        byte[][] frames = new byte[rates.length + 1][];
        frames[0] = WatchStandIn.frame(0x92, 0, 1);
        System.arraycopy(rates, 0, frames, 1, rates.length);
        g10.answer(0x12, frames);

        MainActivity main = bindFromDeviceTab(g10);
        List<Boolean> syncs = syncs(main);
        await(() -> syncs.size() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("7700 steps", ((TextView) main.findViewById(R.id.step)).getText().toString());
        assertEquals("26.3\nkm", ((TextView) main.findViewById(R.id.distance)).getText().toString());
    }

    @Test
    public void aGoalSetFromTheMeTabFillsTheGoalTabsRingOfToday() throws Exception {
        registerAccount("goalring");
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:E1:08", "Lenovo W5 4455", "45.18").install();
        w5.holdActivities(walk(8, 3600, 200, 0, 5000));
        MainActivity main = bindFromDeviceTab(w5);
        await(() -> main.findViewById(R.id.step) != null
                && ((TextView) main.findViewById(R.id.step)).getText().toString().equals("5000 steps"));

        // a goal of 5000 steps from the Me tab, then back to the Goal tab: 5000 of 5000, a full ring
        TabWidget tabs = (TabWidget) main.findViewById(android.R.id.tabs);
        tabs.getChildTabViewAt(2).performClick();
        await(() -> main.findViewById(R.id.set_target) != null);
        main.findViewById(R.id.set_target).performClick();
        Intent opened;
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(TargetSetting.class.getName()));
        TargetSetting target = Robolectric.buildActivity(TargetSetting.class, opened).setup().get();
        ((NumberPicker) target.findViewById(R.id.target_picker)).setValue(4);
        target.findViewById(R.id.btn_save_target).performClick();
        await(target::isFinishing);
        tabs.getChildTabViewAt(0).performClick();
        await(() -> main.findViewById(R.id.goal_step) != null
                && ((TextView) main.findViewById(R.id.goal_step)).getText().toString().equals("5000\nStep goal"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(100, (int) ReflectionHelpers.getField(main.findViewById(R.id.progressbar), "progress"));
    }

    /** The results of the syncs that finish from now on. */
    static List<Boolean> syncs(MainActivity main) {
        List<Boolean> syncs = new ArrayList<>();
        DeviceSyncManager.getInstance(main).addListener(new DeviceSyncManager.SyncListener() {
            public void onProgress(int percentage) { }
            public void onStatus(String status) { }
            public void onFinished(boolean isSuccess, String message) { syncs.add(isSuccess); }
        });
        return syncs;
    }

    /** A 19-byte walk record at the given hour today: duration (s), kcal, pace (s/km), steps. */
    static byte[] walk(int hour, int seconds, int kcal, int pace, int steps) {
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, 0);
        return ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putLong(at.getTimeInMillis() / 1000)
                .putShort((short) seconds).putShort((short) kcal).putShort((short) pace).putShort((short) steps).array();
    }

    /** Pulls the Goal tab's list down. */
    static void pull(MainActivity main) {
        View pull = main.findViewById(R.id.dv_lv);
        long now = SystemClock.uptimeMillis();
        for (float[] at : new float[][]{{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 120}, {MotionEvent.ACTION_MOVE, 300}, {MotionEvent.ACTION_UP, 300}}) {
            pull.dispatchTouchEvent(MotionEvent.obtain(now, now, (int) at[0], 100, at[1], 0));
        }
    }
}
