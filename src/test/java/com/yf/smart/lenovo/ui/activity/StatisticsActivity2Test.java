package com.yf.smart.lenovo.ui.activity;

import android.content.Intent;
import android.graphics.drawable.LayerDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.yf.host.WatchLink;
import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.ui.adapter.SleepLabelAdapterTest;
import com.yf.smart.lenovo.ui.dialog.SleepSummaryFragment;
import com.yf.lib.ui.views.BottomTabLayout;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.BongTodayDataResult;
import com.yf.smart.lenovo.event.PickedDateEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.view.RingProgressDrawable;
import com.yf.smart.lenovo.util.UserSession;
import com.squareup.timessquare.CalendarCellView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Week statistics from the Goal tab: goal days and average steps of the days the server holds; the calendar's ring of today. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsActivity2Test {

    @Test
    public void sportPageShowsGoalDaysAndAverageStepsOfTheWeek() throws Exception {
        WatchLink.registerAccount("stats");
        // A goal of 8000 steps from the goal screen, then walks (steps, no pace) at noon: today 8500; last week
        // Monday 9000, Tuesday 3000, Thursday 8000. A later goal of 10000 leaves those days their goal of 8000.
        setGoal(8000);
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY).minusWeeks(1);
        LocalDate[] days = {LocalDate.now(), monday, monday.plusDays(1), monday.plusDays(3)};
        int[] steps = {8500, 9000, 3000, 8000};
        uploadWalks(12, days, steps);
        setGoal(10000);

        // The Goal tab's right button opens the statistics; the history download fills the sport page.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabLayout) main.findViewById(R.id.tab_bottom)).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        WatchLink.await(() -> main.findViewById(R.id.at_btn_right) != null);
        assertEquals(View.GONE, main.findViewById(R.id.daily_pb).getVisibility()); // no sync, no sync bar
        main.findViewById(R.id.at_btn_right).performClick();
        Intent opened;
        do { // passing over the profile screen that Main asks for
            opened = shadowOf(main).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(StatisticsActivity2.class.getName()));
        ActivityController<StatisticsActivity2> screen = Robolectric.buildActivity(StatisticsActivity2.class, opened).setup();
        StatisticsActivity2 stats = screen.get();
        TextView goalDays = (TextView) stats.findViewById(R.id.up_to_standard);
        TextView average = (TextView) stats.findViewById(R.id.step);
        WatchLink.await(() -> average.getText().toString().endsWith("\n8500"));
        assertEquals("Goal days\n1", goalDays.getText().toString());

        // Dragged one week back: Monday and Thursday reached the goal; (9000 + 3000 + 8000) / 3.
        View weeks = stats.findViewById(R.id.statistics_detail);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            weeks.onTouchEvent(MotionEvent.obtain(0, 0, action, action == MotionEvent.ACTION_DOWN ? 10 : 310, 50, 0));
        }
        WatchLink.await(() -> average.getText().toString().endsWith("\n6666"));
        assertEquals("Goal days\n2", goalDays.getText().toString());
        screen.destroy();
    }

    @Test
    public void theCalendarRingOfANewAccountsFirstDayShowsItsRateAndFollowsLaterSteps() throws Exception {
        WatchLink.registerAccount("calendar");
        // A walk of 8500 steps today against a goal of 10000 steps: the server's step rate is 85.
        setGoal(10000);
        uploadWalkToday(12, 8500);

        // The Goal tab's left button opens the calendar, whose ring for today (the account's only day) fills to 85 %.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomTabLayout) main.findViewById(R.id.tab_bottom)).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
        awaitTodaysRing(main, 0.85f).finish();

        // 1000 steps more: opened again, the calendar shows today's new rate of 95.
        uploadWalkToday(14, 1000);
        awaitTodaysRing(main, 0.95f);
    }

    @Test
    public void theCalendarOfAnAccountOf100DaysShowsTheRingOfItsFirstDays() throws Exception {
        WatchLink.registerAccount("calendar100");
        // 5000 steps today and 95 days ago against a goal of 10000 steps: a rate of 50 on an account of 100 days.
        LocalDate early = LocalDate.now().minusDays(95);
        setGoal(10000);
        uploadWalks(12, new LocalDate[]{LocalDate.now(), early}, 5000, 5000);
        UserSession.getInstance().setRegisterDate(LocalDate.now().minusDays(100) + " 08:00:00");

        // The calendar opened on that day (as from a Goal page showing it) fills its ring to 50 %.
        Intent opened = new Intent(RuntimeEnvironment.getApplication(), CalendarActivity.class).putExtra("day_offset", -95);
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, opened).setup().get();
        WatchLink.await(() -> {
            RingProgressDrawable ring = ring(calendar.getWindow().getDecorView(), CalendarCellView::isSelected);
            return ring != null && Math.abs((float) ReflectionHelpers.getField(ring, "progressAngle") - 0.5f * ring.getSweepAngle()) < 0.5f;
        });
    }

    @Test
    public void theCalendarOpensOnTheGoalTabsDayAcrossASummerTimeChange() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        try {
            // A zone in summer time today; the shown day, its last mid-winter before today, in winter time.
            boolean berlin = TimeZone.getTimeZone("Europe/Berlin").inDaylightTime(new Date());
            TimeZone.setDefault(TimeZone.getTimeZone(berlin ? "Europe/Berlin" : "Australia/Sydney"));
            LocalDate shown = LocalDate.of(LocalDate.now().getYear(), berlin ? 1 : 7, 15);
            shown = shown.isAfter(LocalDate.now()) ? shown.minusYears(1) : shown;
            WatchLink.registerAccount("calendardst");
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((BottomTabLayout) main.findViewById(R.id.tab_bottom)).getTabHost().getTabWidget().getChildTabViewAt(0).performClick();
            WatchLink.await(() -> main.findViewById(R.id.at_btn_left) != null);
            // The day picked as the calendar picks it; the left button opens the calendar on that day.
            EventBus.getDefault().post(new PickedDateEvent(Date.from(shown.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant())));
            main.findViewById(R.id.at_btn_left).performClick();
            Intent opened;
            do {
                opened = shadowOf(main).getNextStartedActivity();
            } while (!opened.getComponent().getClassName().equals(CalendarActivity.class.getName()));
            assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), shown), opened.getIntExtra("day_offset", 1));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theSleepPageShowsTheStagesOfAWatchsNightOfEightHours() throws Exception {
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "instance", null);
        ReflectionHelpers.setStaticField(DeviceSyncManager.class, "syncState", 0);
        WatchLink.registerAccount("sleepstats");
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:E2:02", "Lenovo W5 4455", "45.18").install();
        // A sleep record (no steps, no pace) of 8 h from 01:00 today, synced on the first connection, with heart rates
        // on the server: 2 h deep (50), 5 h light (60), 1 h awake (80), i.e. 25 %, 63 % and 12 %.
        long one = LocalDate.now().atTime(1, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        SleepLabelAdapterTest.uploadHeartRates(one, 120, 50, 300, 60, 60, 80);
        w5.holdActivities(ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1).putLong(one).putShort((short) 28800).array());
        MainActivity main = WatchLink.bindFromDeviceTab(w5);
        List<Boolean> syncs = new ArrayList<>();
        DeviceSyncManager.getInstance(main).addListener(new DeviceSyncManager.SyncListener() {
            public void onProgress(int percentage) { }
            public void onStatus(String status) { }
            public void onFinished(boolean isSuccess, String message) { syncs.add(isSuccess); }
        });
        WatchLink.await(() -> syncs.contains(true));
        main.findViewById(R.id.at_btn_right).performClick();
        Intent opened;
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(StatisticsActivity2.class.getName()));
        ActivityController<StatisticsActivity2> screen = Robolectric.buildActivity(StatisticsActivity2.class, opened).setup();
        StatisticsActivity2 stats = screen.get();
        ((ViewPager) stats.findViewById(R.id.viewpager)).setCurrentItem(1);
        View page = null;
        for (Fragment f : stats.getSupportFragmentManager().getFragments()) {
            page = f instanceof SleepSummaryFragment ? f.getView() : page;
        }
        TextView average = (TextView) page.findViewById(R.id.average_sleep_time);
        WatchLink.await(() -> average.getText().toString().equals("Daily average sleep\n8h"));
        assertEquals("Healthy sleep days\n1 days", ((TextView) page.findViewById(R.id.sleep_score)).getText().toString());
        assertEquals("Light sleep\n63%", ((TextView) page.findViewById(R.id.percent_value_shallow_sleep)).getText().toString());
        assertEquals("Deep sleep\n25%", ((TextView) page.findViewById(R.id.percent_value_deep_sleep)).getText().toString());
        assertEquals("Awake\n12%", ((TextView) page.findViewById(R.id.percent_value_wake)).getText().toString());

        // The month: the same night, the only one.
        average.setText("");
        stats.findViewById(R.id.at_btn_right).performClick();
        WatchLink.await(() -> average.getText().toString().equals("Daily average sleep\n8h"));
        assertEquals("Healthy sleep days\n1 days", ((TextView) page.findViewById(R.id.sleep_score)).getText().toString());
        assertEquals("Deep sleep\n25%", ((TextView) page.findViewById(R.id.percent_value_deep_sleep)).getText().toString());
        screen.destroy();
    }

    private static void uploadWalkToday(int hour, int steps) throws Exception {
        uploadWalks(hour, new LocalDate[]{LocalDate.now()}, steps);
    }

    /** Uploads an hour's walk at this hour of each day, as the app uploads the watch's activity records. */
    private static void uploadWalks(int hour, LocalDate[] days, int... steps) throws Exception {
        ByteBuffer bb = ByteBuffer.allocate(8 + 19 * days.length).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putInt(19 * days.length);
        for (int i = 0; i < days.length; i++) {
            long start = days[i].atTime(hour, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
            bb.put((byte) 1).putLong(start).putShort((short) 3600).putShort((short) 300)
                    .putShort((short) 0).putShort((short) steps[i]).put((byte) 0).put((byte) 0);
        }
        File labels = new File(RuntimeEnvironment.getApplication().getCacheDir(), "labels");
        Files.write(labels.toPath(), bb.array());
        String[] code = new String[1];
        ServerApi.getInstance().uploadLabelData(RuntimeEnvironment.getApplication(), UserSession.getInstance().getAccessToken(),
                labels, new Callback<BongTodayDataResult>() {
                    public void onResult(BongTodayDataResult result) { code[0] = result.getCode(); }
                    public void onFailure(String error) { code[0] = error; }
                }, BongTodayDataResult.class);
        WatchLink.await(() -> "1000".equals(code[0]));
    }

    private static void setGoal(int steps) {
        TargetSetting target = Robolectric.buildActivity(TargetSetting.class).setup().get();
        ((NumberPicker) target.findViewById(R.id.target_picker)).setValue(steps / 1000 - 1);
        target.findViewById(R.id.btn_save_target).performClick();
        WatchLink.await(target::isFinishing);
    }

    /** Opens the calendar from the Goal tab's left button and waits until today's ring is filled to this part. */
    private static CalendarActivity awaitTodaysRing(MainActivity main, float filled) {
        WatchLink.await(() -> main.findViewById(R.id.at_btn_left) != null);
        main.findViewById(R.id.at_btn_left).performClick();
        Intent opened;
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!opened.getComponent().getClassName().equals(CalendarActivity.class.getName()));
        CalendarActivity calendar = Robolectric.buildActivity(CalendarActivity.class, opened).setup().get();
        WatchLink.await(() -> {
            RingProgressDrawable ring = ring(calendar.getWindow().getDecorView(), CalendarCellView::isToday);
            return ring != null && Math.abs((float) ReflectionHelpers.getField(ring, "progressAngle") - filled * ring.getSweepAngle()) < 0.5f;
        });
        return calendar;
    }

    private static RingProgressDrawable ring(View view, java.util.function.Predicate<CalendarCellView> cell) {
        if (view instanceof CalendarCellView && cell.test((CalendarCellView) view)) {
            return (RingProgressDrawable) ((LayerDrawable) view.getBackground()).getDrawable(1);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            RingProgressDrawable ring = ring(((ViewGroup) view).getChildAt(i), cell);
            if (ring != null) {
                return ring;
            }
        }
        return null;
    }
}
