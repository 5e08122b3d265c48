/*
 * Tests the alarm list, alarm editor and do-not-disturb screens against a WatchStandIn reached
 * through GattApp with a plain Application host. Before each test a new watch with its own address
 * is installed, and GattApp is initialised, given a UartSource and started before the link is
 * connected. The alarm and quiet-time keys are then removed from GattPreferences. Each test drives
 * a screen's controls, waits for the screen to finish or a preference to change, and then reads
 * the frames the watch recorded and the preferences kept. In one test the watch answers the alarm
 * write with a refusal, and the test checks that nothing is kept.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.device.AbstractDataSource;
import com.yf.gattlib.device.DataListener;
import com.yf.gattlib.device.DeviceType;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.device.GattServiceProfile;
import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.util.SettingsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Arrays;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The alarm and do-not-disturb screens send each change to the watch and keep it once the watch took it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the watch screens on their own; the app's post-connect setup is DeviceSyncInitializerTest's
public class WatchSettingScreensTest {
    /**
     * Shared by all instances; JUnit makes one instance per test, so each field initializer
     * increments it and the last address byte differs, as two hex digits: 01 for the first test,
     * 0A for the tenth.
     */
    static int watches;
    final String address = String.format("C0:11:22:33:66:%02X", ++watches);
    WatchStandIn watch;

    /**
     * A data source with no content: an empty stream, size 0, no path, and a type that is a
     * GattServiceProfile naming the WatchStandIn UART service with its TX and RX characteristics.
     */
    static class UartSource extends AbstractDataSource {
        @Override public void attachPreferences(GattPreferences preferences) { }
        /**
         * Each call returns a new empty stream, so a read reaches its end at once.
         */
        @Override public InputStream openStream() { return new ByteArrayInputStream(new byte[0]); }
        @Override public long getSize() { return 0; }
        @Override public String getName() { return ""; }
        @Override public DeviceType getType() {
            return new GattServiceProfile(WatchStandIn.UART, WatchStandIn.UART_TX, WatchStandIn.UART_RX);
        }
        @Override public String getPath() { return null; }
        @Override public void attachListener(DataListener listener) { }
    }

    @Before
    public void connectTheWatch() {
        watch = new WatchStandIn(address, "Lenovo W5 6601", "45.18").install();
        GattApp gatt = GattApp.getInstance();
        gatt.init(RuntimeEnvironment.getApplication());
        gatt.getSyncManager().register(null); // a plain host registers no post-connect step of its own
        // The order is init, register, data source, start, and connect comes last.
        gatt.setDataSource(new UartSource());
        gatt.start();
        connect(address);
        // These keys are removed so that each test starts with no alarm slot 2 or 3, quiet window,
        // quiet status or noon-break value set.
        for (String key : new String[]{"alarm2_value", "alarm2_state", "alarm2_switch",
                "alarm3_value", "alarm3_state", "alarm3_switch", "night_alarm", "night_alarm_status",
                "noon_break_not_disturb"}) {
            gatt.getPreferences().remove(key);
        }
    }

    /**
     * Opens AlarmEditActivity for index 1003 with time packed as hour << 8 | minute, so 7 << 8 |
     * 30 is 1822 for 7:30, and a day bit mask.
     */
    AlarmEditActivity editAlarm3(int time, int days) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlarmEditActivity.class)
                .putExtra("extra_alarm_index", 1003)
                .putExtra("extra_alarm_time", time)
                .putExtra("extra_alarm_state", days);
        return Robolectric.buildActivity(AlarmEditActivity.class, intent).setup().get();
    }

    @Test
    public void aSavedAlarmGoesToTheWatchAndIsKept() {
        // The starting mask 0x01 is Monday; ticking Friday adds 0x10, which gives the 0x11
        // asserted below.
        AlarmEditActivity edit = editAlarm3(7 << 8 | 30, 0x01);
        TimePicker picker = (TimePicker) edit.findViewById(R.id.ae_tp);
        picker.setCurrentHour(6);
        picker.setCurrentMinute(45);
        ((CheckBox) edit.findViewById(R.id.Friday)).setChecked(true);
        edit.findViewById(R.id.at_btn_right).performClick();
        // Finishing is the sign that the watch took the alarm and the screen closed.
        await(edit::isFinishing);

        // The last frame written with 0x03 is the latest alarm write.
        byte[] frame = watch.writtenWith(0x03).get(watch.writtenWith(0x03).size() - 1);
        assertEquals(0x02, frame[1]);
        assertEquals(2, frame[2]);      // third alarm slot
        // Bytes 3 and 4 carry the hour and minute chosen on the picker.
        assertEquals(6, frame[3]);
        assertEquals(45, frame[4]);
        assertEquals(0x11, frame[5]);   // Monday and Friday
        GattPreferences prefs = GattApp.getInstance().getPreferences();
        // 6 << 8 | 45 is 1581, the same packing as the extra.
        assertEquals(6 << 8 | 45, prefs.getInt("alarm3_value", 0));
        assertEquals(0x11, prefs.getInt("alarm3_state", 0));
        assertTrue(prefs.getBoolean("alarm3_switch", false));
        // The result code echoes the alarm index passed in the intent.
        assertEquals(1003, shadowOf(edit).getResultCode());
    }

    @Test
    public void anAlarmTheWatchRefusesIsNotKept() {
        // From here the watch replies to 0x03 writes with this frame, which the screen must treat
        // as a refusal.
        watch.answer(0x03, WatchStandIn.frame(0x83, 1, 2));
        AlarmEditActivity edit = editAlarm3(8 << 8, 0x02);
        edit.findViewById(R.id.at_btn_right).performClick();
        await(() -> !watch.writtenWith(0x03).isEmpty());
        // Advancing the main looper one second lets the reply and any delayed handling run before
        // the screen's state is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertFalse(edit.isFinishing());
        // 0 is also the default, and the key was removed in setup, so any saved value would
        // differ.
        assertEquals(0, GattApp.getInstance().getPreferences().getInt("alarm3_state", 0));
    }

    @Test
    public void switchingAnAlarmOffSendsItWithoutDays() {
        GattPreferences prefs = GattApp.getInstance().getPreferences();
        // Slot 2 is stored as 7:00 (7 << 8 is 1792), all five days 0x1F, switched on.
        prefs.putInt("alarm2_value", 7 << 8);
        prefs.putInt("alarm2_state", 0x1F);
        prefs.putBoolean("alarm2_switch", true);
        AlarmClockActivity list = Robolectric.buildActivity(AlarmClockActivity.class).setup().get();
        // The icon in the second alarm row acts as its switch.
        list.findViewById(R.id.ac_rl_alarm_two).findViewById(R.id.ai_iv_alarm_edit).performClick();
        // The default of true makes the wait end only once false has actually been stored.
        await(() -> !prefs.getBoolean("alarm2_switch", true));

        byte[] frame = watch.writtenWith(0x03).get(watch.writtenWith(0x03).size() - 1);
        assertEquals(1, frame[2]);
        assertEquals(7, frame[3]);
        // The days byte goes out as 0 while the stored mask stays 0x1F.
        assertEquals(0, frame[5]);
        assertEquals(0x1F, prefs.getInt("alarm2_state", 0));
    }

    @Test
    public void aNewQuietWindowGoesToTheWatchAndIsKept() {
        GattPreferences prefs = GattApp.getInstance().getPreferences();
        // The four bytes are start hour, start minute, end hour and end minute: 22:00 to 7:00.
        prefs.putBytes("night_alarm", new byte[]{22, 0, 7, 0});
        prefs.putBoolean("night_alarm_status", true);
        DisturbActivity disturb = Robolectric.buildActivity(DisturbActivity.class).setup().get();
        disturb.findViewById(R.id.ad_ll_disturb_start).performClick();
        // Tapping the start row opens a popup whose content view is a TimePicker.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        TimePicker picker = (TimePicker) popup.getContentView();
        picker.setCurrentHour(23);
        picker.setCurrentMinute(15);
        // The count before saving limits the search to frames written by the save.
        int before = watch.written.size();
        disturb.findViewById(R.id.at_btn_right).performClick();
        await(disturb::isFinishing);

        boolean sent = false;
        // No offset is fixed for the window, so every 4-byte slice of each new frame is compared;
        // i + 4 <= length keeps copyOfRange in bounds, so a 6-byte frame gives slices at 0, 1 and
        // 2.
        for (byte[] frame : watch.written.subList(before, watch.written.size())) {
            for (int i = 0; i + 4 <= frame.length; i++) {
                sent |= Arrays.equals(Arrays.copyOfRange(frame, i, i + 4), new byte[]{23, 15, 7, 0});
            }
        }
        assertTrue(sent);
        assertTrue(Arrays.equals(new byte[]{23, 15, 7, 0}, prefs.getBytes("night_alarm")));
    }

    @Test
    public void theNoonBreakIsKeptAsTheWatchEchoesIt() {
        DisturbActivity disturb = Robolectric.buildActivity(DisturbActivity.class).setup().get();
        // The toggle switches the noon break on before saving.
        disturb.findViewById(R.id.noon_break).findViewById(R.id.option_toggle).performClick();
        disturb.findViewById(R.id.at_btn_right).performClick();
        // Index 4 of the stored noon-break setting reaching 1 ends the wait; with no watch echo it
        // never does.
        await(() -> SettingsUtils.getNoonBreakNotDisturb()[4] == 1);
    }
}
