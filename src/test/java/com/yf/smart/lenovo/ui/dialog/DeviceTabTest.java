package com.yf.smart.lenovo.ui.dialog;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.backToTheDeviceTab;
import static com.yf.host.WatchLink.bindFromDeviceTab;
import static com.yf.host.WatchLink.bindReadyOnTheDeviceTab;
import static com.yf.host.WatchLink.nextService;
import static com.yf.host.WatchLink.registerAccount;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.host.WatchStandIn;
import com.yf.host.server.BackendServer;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.ui.activity.AlarmClockActivity;
import com.yf.smart.lenovo.ui.activity.AlarmEditActivity;
import com.yf.smart.lenovo.ui.activity.DeviceSettingActivity;
import com.yf.smart.lenovo.ui.activity.DisturbActivity;
import com.yf.smart.lenovo.ui.activity.MainActivity;
import com.yf.smart.lenovo.ui.activity.SendResourcesActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Main's device tab: the watches in range, binding one with a tap, unbinding it again, the bound model's watch faces and its settings. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    /**
     * Counts test instances. JUnit builds one instance per test, so g10's initializer bumps this
     * once per test, and every watch the test creates shares that value in its address.
     */
    private static int run;
    private final Application app = RuntimeEnvironment.getApplication();
    // each test its own watches: the link singletons outlive a test
    private final WatchStandIn g10 = new WatchStandIn(String.format("C0:77:66:55:%02X:01", ++run), "Lenovo G10 4401", "46.26").install();
    private final WatchStandIn w5 = new WatchStandIn(String.format("C0:77:66:55:%02X:02", run), "Lenovo W5 4402", "45.12").install();
    private MainActivity main;

    /**
     * Reads a view on Main as a string; the id must belong to a TextView or the cast fails.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens Main with no watch bound, lets both watches advertise and taps the G10. */
    private void bindTheG10() throws Exception {
        registerAccount("g10");
        main = bindFromDeviceTab(g10, w5, g10);
        ListView list = (ListView) main.findViewById(R.id.device_tab_watches);
        // Both watches advertised, so the list holds two rows, and the G10 is expected in the
        // first.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lenovo G10 4401", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        backToTheDeviceTab(main);
        // The info line waits on the G10's own firmware text, so passing this wait marks the bind
        // as finished.
        await(() -> text(R.id.device_tab_info).equals("Battery 80%, firmware 46.26"));
    }

    @Test
    public void aWatchInRangeIsBoundWithATapAndShown() throws Exception {
        bindTheG10();
        // The bound state is checked both in the service and in the stored device config.
        assertTrue(DeviceService.getInstance().hasBoundDevice());
        assertEquals(g10.address, GattApp.getInstance().getDeviceConfig().getBoundAddress());
        // A bound watch hides the scan view; unbind waits for it to come back.
        assertEquals(View.GONE, main.findViewById(R.id.device_tab_scan).getVisibility());
        assertTrue(text(R.id.device_tab_name).contains("G10"));
    }

    /** Opens the bound watch's settings from the tab. */
    private DeviceSettingActivity openSettings() {
        main.findViewById(R.id.device_tab_settings).performClick();
        // Robolectric records the started intent instead of launching it, so the settings screen
        // is built from that intent by hand.
        return Robolectric.buildActivity(DeviceSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
    }

    /** Unbinds the watch in its settings and waits until the tab scans again. */
    private DeviceSettingActivity unbind() {
        DeviceSettingActivity settings = openSettings();
        // Tapping disconnect opens an alert, and its positive button confirms the unbind.
        settings.findViewById(R.id.disconnect_device).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> main.findViewById(R.id.device_tab_scan).getVisibility() == View.VISIBLE);
        return settings;
    }

    private Fragment watchFaces() {
        // The device tab is the fragment under tabTags[3]. The face fragment sits in its child
        // manager at device_tab_watch_faces, and this returns null when none is placed there, as
        // after the G10 is bound below.
        return main.getSupportFragmentManager().findFragmentByTag(MainActivity.tabTags[3])
                .getChildFragmentManager().findFragmentById(R.id.device_tab_watch_faces);
    }

    @Test
    public void unbindingInTheSettingsDropsTheWatchAndTheTabScansAgain() throws Exception {
        bindTheG10();
        DeviceSettingActivity settings = unbind();

        assertFalse(DeviceService.getInstance().hasBoundDevice());
        assertFalse(DeviceService.getInstance().isConnected());
        // The settings screen finishes itself after the unbind.
        assertTrue(settings.isFinishing());
        ListView list = (ListView) main.findViewById(R.id.device_tab_watches);
        // A new advertisement after the unbind must reach the list; the W5 is read from the last
        // row.
        w5.advertise(-60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lenovo W5 4402", ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString());
    }

    @Test
    public void theWatchFacesFollowTheBoundModel() throws Exception {
        registerAccount("faces");
        main = bindFromDeviceTab(w5, g10);
        backToTheDeviceTab(main);
        await(() -> text(R.id.device_tab_info).equals("Battery 80%, firmware 45.12"));
        // Bound to the W5, the tab holds a WatchFaceXH3SFragment.
        assertTrue(watchFaces() instanceof WatchFaceXH3SFragment);

        unbind();
        ListView list = (ListView) main.findViewById(R.id.device_tab_watches);
        g10.advertise(-50);
        shadowOf(Looper.getMainLooper()).idle();
        // The G10 may be in row 0 or row 1, so its row is found by name before the tap.
        int at = ((TextView) list.getAdapter().getView(0, null, list)).getText().toString().contains("G10") ? 0 : 1;
        list.performItemClick(list.getAdapter().getView(at, null, list), at, at);
        // Robolectric does not run started services by itself, so the service is built from the
        // next start intent to let the G10's link go on.
        Robolectric.buildService(GattServerService.class, nextService(GattServerService.class)).create().startCommand(0, 1);
        await(() -> text(R.id.device_tab_info).equals("Battery 80%, firmware 46.26"));
        // With the G10 bound, the tab holds no face fragment.
        assertNull(watchFaces());
    }

    @Test
    public void aWatchIsBoundAfterBluetoothIsSwitchedOnAtMainsPrompt() throws Exception {
        registerAccount("bt");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(false); // the app starts with Bluetooth off
        ReflectionHelpers.setField(GattApp.getInstance().getGattInstance(), "server", null); // as in a new process
        ServiceController<GattServerService> service = Robolectric.buildService(
                GattServerService.class, nextService(GattServerService.class)).create().startCommand(0, 1);
        // Main is set up while the adapter is still disabled.
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        main = start.get();
        shadowOf(adapter).setEnabled(true); // the user allows Main's request (136) and comes back
        // Pausing and then resuming Main lets it act on the adapter, which is now enabled.
        start.pause().resume();
        w5.advertise(-55);
        shadowOf(Looper.getMainLooper()).idle();
        ListView watches = (ListView) main.findViewById(R.id.device_tab_watches);
        watches.performItemClick(watches.getAdapter().getView(0, null, watches), 0, 0);
        // The tap sends a second start intent, and the same service gets it with start id 2.
        service.withIntent(nextService(GattServerService.class)).startCommand(0, 2);
        // Passes only when the link is to the W5 and its init has completed.
        await(() -> GattApp.getInstance().getGattInstance().isConnectedTo(w5.address) && GattApp.getInstance().getGattInstance().isInitCompleted());
    }

    @Test
    public void theRestartRowAsksToRestartTheWatch() throws Exception {
        bindTheG10();
        openSettings().findViewById(R.id.restart_device).performClick();
        assertEquals("Restart the watch?", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
    }

    @Test
    public void theBacklightDialogMarksTheCurrentChoice() throws Exception {
        bindTheG10();
        // A stored 1 should mark the second row, at index 1, of the options list.
        GattApp.getInstance().getPreferences().putInt("back_light", 1);
        openSettings().findViewById(R.id.back_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView options = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.option_list);
        CheckedTextView on = (CheckedTextView) options.getChildAt(1);
        assertTrue(on.isChecked());
        assertFalse(((CheckedTextView) options.getChildAt(0)).isChecked());
        // Besides isChecked, the marked row must also draw a check mark.
        assertTrue(on.getCheckMarkDrawable() != null);
    }

    /** Opens the do-not-disturb screen from the tab. */
    private DisturbActivity openDisturb() {
        main.findViewById(R.id.device_tab_disturb).performClick();
        return Robolectric.buildActivity(DisturbActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void theG10KeepsTheQuietWindowSetOnItOverAReconnection() throws Exception {
        bindTheG10();
        DisturbActivity disturb = openDisturb();
        // Turns the do-not-disturb toggle on before its window is set.
        disturb.findViewById(R.id.ad_ll_anti_disturb_model).findViewById(R.id.option_toggle).performClick();
        disturb.findViewById(R.id.ad_ll_disturb_start).performClick();
        // The popup's content view is kept as the picker, and the same object is set to 07:00
        // after the end row is tapped.
        TimePicker picker = (TimePicker) shadowOf(app).getLatestPopupWindow().getContentView();
        picker.setCurrentHour(22);
        picker.setCurrentMinute(0);
        disturb.findViewById(R.id.ad_ll_disturb_end).performClick();
        picker.setCurrentHour(7);
        picker.setCurrentMinute(0);
        // Saving finishes the screen once it is done, which the next line waits for.
        disturb.findViewById(R.id.at_btn_right).performClick();
        await(disturb::isFinishing);

        reconnect(g10);
        disturb = openDisturb();
        assertTrue(((CompoundButton) disturb.findViewById(R.id.ad_ll_anti_disturb_model).findViewById(R.id.option_toggle)).isChecked());
        // Only the start time is read back after the reconnect; 22:00 is the hour and minute set
        // above.
        assertEquals("22:00", ((TextView) disturb.findViewById(R.id.ad_ll_disturb_start).findViewById(R.id.di_tv_disturb_time)).getText().toString());
    }

    @Test
    public void aSameDaySleepWindowShowsSameDayWhenOpenedAgain() throws Exception {
        bindTheG10();
        DisturbActivity disturb = openDisturb();
        disturb.findViewById(R.id.sleep_monitoring_disturb_start).performClick();
        TimePicker picker = (TimePicker) shadowOf(app).getLatestPopupWindow().getContentView();
        // From 13 to 14 lies within one day, so the end row is expected to show the first-day
        // label.
        picker.setCurrentHour(13);
        disturb.findViewById(R.id.sleep_monitoring_disturb_end).performClick();
        picker.setCurrentHour(14);
        disturb.findViewById(R.id.at_btn_right).performClick();
        await(disturb::isFinishing);
        // Waits for element 2 of the stored sleep time to hold the 14 chosen for the end, and only
        // then reopens the screen.
        await(() -> com.yf.smart.lenovo.util.SettingsUtils.getSleepMonitorTime()[2] == 14);

        assertEquals(app.getString(R.string.anti_disturb_first_day), ((TextView) openDisturb()
                .findViewById(R.id.sleep_monitoring_disturb_end).findViewById(R.id.di_tv_disturb_day)).getText().toString());
    }

    @Test
    public void theW5KeepsTheBacklightSetOnItOverAReconnection() throws Exception {
        registerAccount("backlight");
        main = bindFromDeviceTab(w5);
        backToTheDeviceTab(main);
        await(() -> text(R.id.device_tab_info).equals("Battery 80%, firmware 45.12"));
        openSettings().findViewById(R.id.back_light).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog options = ShadowDialog.getLatestDialog();
        ListView list = (ListView) options.findViewById(R.id.option_list);
        // Picks the third option, index 2, which is stored as 2 and shows as off after the
        // reconnect.
        list.performItemClick(list.getChildAt(2), 2, 2);
        // Backing out of the list brings up a dialog whose sure button saves the choice.
        options.findViewById(R.id.at_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.rv_tv_sure).performClick();
        // The default of 0 differs from 2, so the wait passes only once the choice is stored.
        await(() -> GattApp.getInstance().getPreferences().getInt("back_light", 0) == 2);

        reconnect(w5);
        assertEquals(app.getString(R.string.state_off), ((TextView) openSettings().findViewById(R.id.back_light)
                .findViewById(R.id.option_name_tip)).getText().toString());
    }

    @Test
    public void theSettingsRecreatedOnATurnShowTheirScreenOnce() throws Exception {
        bindTheG10();
        main.findViewById(R.id.device_tab_settings).performClick();
        ActivityController<DeviceSettingActivity> settings = Robolectric.buildActivity(DeviceSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Recreating the screen, as on a rotation, must not add its fragment a second time; one
        // child in the container shows that.
        settings.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ((ViewGroup) settings.get().findViewById(R.id.fragment_container)).getChildCount());
    }

    @Test
    public void theG10KeepsItsSwitchesOverAReconnection() throws Exception {
        bindTheG10();
        DeviceSettingActivity settings = openSettings();
        settings.findViewById(R.id.motion_display).findViewById(R.id.option_toggle).performClick();
        // Each toggle is awaited in the preferences before the next, so the reconnect sees all
        // three.
        await(() -> GattApp.getInstance().getPreferences().getInt("wrist_light_enable", 0) == 1);
        settings.findViewById(R.id.anti_lost).findViewById(R.id.option_toggle).performClick();
        await(() -> GattApp.getInstance().getPreferences().getInt("lossEnable", 0) == 1);
        settings.findViewById(R.id.item_right_hand_wear).performClick();
        await(() -> GattApp.getInstance().getPreferences().getInt("left_right_switch", 0) == 1);

        reconnect(g10);
        settings = openSettings();
        assertTrue(((CompoundButton) settings.findViewById(R.id.motion_display).findViewById(R.id.option_toggle)).isChecked());
        assertTrue(((CompoundButton) settings.findViewById(R.id.anti_lost).findViewById(R.id.option_toggle)).isChecked());
        // For the right-hand row, only the visibility of its toggle is checked.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_right_hand_wear).findViewById(R.id.option_toggle).getVisibility());
    }

    @Test
    public void aG03KeepsItsAlarmOverAReconnection() throws Exception {
        registerAccount("g03alarm");
        // The G03 gets the address suffix 08 within this test's run byte.
        WatchStandIn g03 = new WatchStandIn(String.format("C0:77:66:55:%02X:08", run), "G03 4408", "2.05").install();
        main = bindReadyOnTheDeviceTab(g03);
        AlarmClockActivity alarms = openAlarms();
        alarms.findViewById(R.id.ac_rl_alarm_one).performClick();
        AlarmEditActivity edit = Robolectric.buildActivity(AlarmEditActivity.class, shadowOf(alarms).getNextStartedActivity()).setup().get();
        ((TimePicker) edit.findViewById(R.id.ae_tp)).setCurrentHour(6);
        ((TimePicker) edit.findViewById(R.id.ae_tp)).setCurrentMinute(45);
        ((CompoundButton) edit.findViewById(R.id.Friday)).setChecked(true);
        // Saves alarm one as 06:45 on Friday; the edit screen finishes once it is done.
        edit.findViewById(R.id.at_btn_right).performClick();
        await(edit::isFinishing);

        reconnect(g03);
        View one = openAlarms().findViewById(R.id.ac_rl_alarm_one);
        assertEquals("06:45", ((TextView) one.findViewById(R.id.ai_tv_alarm_time)).getText().toString());
        // An enabled alarm shows the setting_switch_on_al background.
        assertEquals(R.drawable.setting_switch_on_al, shadowOf(one.findViewById(R.id.ai_iv_alarm_edit).getBackground()).getCreatedFromResId());
    }

    /** The watch goes away and comes back: the app links again and reads its settings. */
    private static void reconnect(WatchStandIn watch) {
        // Counts the writes marked 0x01 before the watch leaves, so the wait ignores those from
        // the first connection and passes only on new ones once init has completed.
        int requests = watch.writtenWith(0x01).size();
        watch.goAway();
        await(() -> watch.writtenWith(0x01).size() > requests && GattApp.getInstance().getGattInstance().isInitCompleted());
        // Flushes the main-looper work the reconnection queued before any screen is reopened.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the alarm list from the tab. */
    private AlarmClockActivity openAlarms() {
        main.findViewById(R.id.device_tab_alarms).performClick();
        return Robolectric.buildActivity(AlarmClockActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    @Test
    public void aNowIsBoundAndKeepsTheGoalAlertTimeSetOnIt() throws Exception {
        registerAccount("now");
        WatchStandIn now = new WatchStandIn(String.format("C0:77:66:55:%02X:06", run), "Now 4406", "1.05").install();
        main = bindReadyOnTheDeviceTab(now);

        DeviceSettingActivity settings = openSettings();
        settings.findViewById(R.id.my_rl_goal_notification).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowDialog.getLatestDialog();
        // The picker's time is set directly, and then its positive button saves it.
        picker.updateTime(21, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The default of 20 differs from the new hour, so the wait ends only after 21 is stored.
        await(() -> GattApp.getInstance().getPrefs().getInt("target_noti_hour", 20) == 21);
        // Takes the last frame marked 0x03; its first four bytes must be two leading bytes and
        // then the 21 and 30 set in the picker.
        byte[] sent = now.writtenWith(0x03).get(now.writtenWith(0x03).size() - 1);
        assertArrayEquals(new byte[]{3, 2, 21, 30}, java.util.Arrays.copyOf(sent, 4));
        assertEquals("21:30", ((TextView) openSettings().findViewById(R.id.my_rl_goal_notification)
                .findViewById(R.id.option_name_tip)).getText().toString());
    }

    @Test
    public void aG02IsOfferedTheServersFontAndTakesIt() throws Exception {
        byte[] font = new byte[4000];
        // Fixed seeds give the same payload on every run.
        new Random(2).nextBytes(font);
        // Files are laid out under the backend's files dir as resources/1/<name>.bin.
        new File(BackendServer.shared().getFilesDir(), "resources/1").mkdirs();
        Files.write(new File(BackendServer.shared().getFilesDir(), "resources/1/9.bin").toPath(), new byte[2304]); // an older version
        Files.write(new File(BackendServer.shared().getFilesDir(), "resources/1/10.bin").toPath(), font);
        registerAccount("font");
        WatchStandIn g02 = new WatchStandIn(String.format("C0:77:66:55:%02X:05", run), "G02 4405", "11.05").install();
        main = bindReadyOnTheDeviceTab(g02);

        sendFromTheResourcesScreen(R.id.res_btn_font);
        // The watch must hold the bytes of 10.bin, not the 2304 bytes of 9.bin.
        assertArrayEquals(font, g02.dataSet(0x17));
    }

    @Test
    public void resourcesAreOfferedUntilTheWatchHasTakenThem() throws Exception {
        byte[] resources = new byte[5000];
        new Random(5).nextBytes(resources);
        new File(BackendServer.shared().getFilesDir(), "resources/5").mkdirs();
        Files.write(new File(BackendServer.shared().getFilesDir(), "resources/5/3.bin").toPath(), resources);
        registerAccount("resources");
        WatchStandIn otherW5 = new WatchStandIn(String.format("C0:77:66:55:%02X:03", run), "Lenovo W5 4403", "45.18").install();
        main = bindReadyOnTheDeviceTab(otherW5);

        sendFromTheResourcesScreen(R.id.res_btn_res);
        assertArrayEquals(resources, otherW5.dataSet(0x17));

        // asked again (three times), the watch wants none
        main.findViewById(R.id.device_tab_resources).performClick();
        // Reopening the screen queries the watch again, and the button is kept so its visibility
        // can be read after the wait.
        View again = Robolectric.buildActivity(SendResourcesActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().findViewById(R.id.res_btn_res);
        await(() -> otherW5.writtenWith(0x26).size() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing wanted, the resources button stays hidden.
        assertEquals(View.GONE, again.getVisibility());
    }

    @Test
    public void aW02TakesAFaceIntoTheChosenSlot() throws Exception {
        byte[] face = new byte[3000];
        new Random(8).nextBytes(face);
        new File(BackendServer.shared().getFilesDir(), "watchfaces/1/00").mkdirs();
        // The face file is written under the name 0102.bin in watchfaces/1/00.
        Files.write(new File(BackendServer.shared().getFilesDir(), "watchfaces/1/00/0102.bin").toPath(), face);
        registerAccount("w02");
        WatchStandIn w02 = new WatchStandIn(String.format("C0:77:66:55:%02X:07", run), "B08 4407", "3.05").install();
        // the watch holds face 0102 in its first slot, the others are empty
        w02.answer(0x0D, WatchStandIn.frame(0x8D, 0, 0, 0, 0, 0, 0, 0, 0x02, 0x01, 0xFF, 0xFF, 0xFF, 0xFF));
        main = bindReadyOnTheDeviceTab(w02);
        Fragment faces = watchFaces();
        android.widget.GridView grid = ((com.handmark.pulltorefresh.library.PullToRefreshGridView) faces.getView()
                .findViewById(R.id.pull_grid)).getRefreshableView();
        // One face is offered in the grid.
        await(() -> grid.getAdapter().getCount() == 1);
        // performItemClick with a null view still fires the grid's item listener for position 0.
        grid.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.support.v4.app.DialogFragment) faces.getChildFragmentManager().findFragmentByTag("wdf"))
                .getDialog().findViewById(R.id.sync).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.app.Dialog sync = ((android.support.v4.app.DialogFragment) faces.getChildFragmentManager()
                .findFragmentByTag("Xh2WatchFaceDialog")).getDialog();
        // Waits for the change view before a slot is picked.
        await(() -> sync.findViewById(R.id.change).getVisibility() == View.VISIBLE);
        // Picks watchface_2 as the target before the sync starts.
        sync.findViewById(R.id.watchface_2).performClick();
        com.dd.processbutton.iml.SubmitProcessButton button = (com.dd.processbutton.iml.SubmitProcessButton) sync.findViewById(R.id.sync);
        button.performClick();
        // Stops on success (100) or on failure (-1), so a failed sync also ends the wait and then
        // fails the assertion below.
        await(() -> button.getProgress() == 100 || button.getProgress() == -1);

        assertEquals(100, button.getProgress());
        assertArrayEquals(face, w02.dataSet(0x0C));
        assertEquals(1, w02.writtenWith(0x0C).get(0)[12]); // into the second slot
    }

    /** Opens Send resources from the device tab, waits for this button's offer, taps it and waits until it is sent. */
    private void sendFromTheResourcesScreen(int button) {
        main.findViewById(R.id.device_tab_resources).performClick();
        SendResourcesActivity screen = Robolectric.buildActivity(SendResourcesActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView offer = (TextView) screen.findViewById(button);
        // Waits for the button to appear before tapping it.
        await(() -> offer.getVisibility() == View.VISIBLE);
        offer.performClick();
        // Sending is done when the button's text becomes res_sending_finish.
        await(() -> offer.getText().toString().equals(screen.getString(R.string.res_sending_finish)));
    }
}
