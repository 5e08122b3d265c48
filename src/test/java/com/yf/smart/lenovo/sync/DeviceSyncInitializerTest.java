package com.yf.smart.lenovo.sync;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.connect;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;

import com.yf.gattlib.app.GattApp;
import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.activity.DeviceSettingActivity;
import com.yf.smart.lenovo.util.SettingsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** What the application sets up on each connection (device state, the watch's own commands), and a restart. */
@RunWith(RobolectricTestRunner.class)
public class DeviceSyncInitializerTest {

    private static final String ADDRESS = "C0:55:66:77:88:01";

    @Test
    public void aWatchThatNeedsNoUpdateIsReadyAndItsCommandsAreHandled() {
        Application app = RuntimeEnvironment.getApplication();
        WatchStandIn watch = new WatchStandIn(ADDRESS, "Lenovo G10 4455", "46.26").install();
        // Its settings match the phone's: the device-state request is answered "no update".
        watch.answer(0x01, WatchStandIn.frame(0x81, 0, 0));
        connect(ADDRESS);
        assertEquals(DeviceModel.G10, DeviceModelUtil.getCurrentModel());

        // The device-state request (01 01) went out; the plain answer means nothing to update.
        assertEquals(1, watch.writtenWith(0x01).get(0)[1]);
        assertTrue(watch.writtenWith(0x03).stream().noneMatch(f -> f[1] == 6 || f[1] == 9));
        assertTrue(GattApp.getInstance().getGattInstance().isInitCompleted());
        assertTrue(SettingsUtils.isNightAlarmSupported());

        // The watch's do-not-disturb times are stored and reach the open screen.
        List<byte[]> disturb = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                disturb.add(intent.getByteArrayExtra("OPERATION_TYPE_DISTURB"));
            }
        }, new IntentFilter("pl.gatti.disturb.ACTION_TAKE"));
        watch.send(WatchStandIn.frame(0xA3, 0, 22, 0, 7, 0));
        await(() -> !disturb.isEmpty());
        assertArrayEquals(new byte[]{22, 0, 7, 0}, disturb.get(0));
        assertTrue(SettingsUtils.getNightAlarmStatus());
    }

    @Test
    public void aW5IsSetUpFromItsOwnStateAndKnownByItsModelNumber() {
        WatchStandIn watch = new WatchStandIn("C0:55:66:77:88:02", "Lenovo W5 4455", "45.18").install();
        connect("C0:55:66:77:88:02");

        // The set-up (time, zone, profile) went out as a data set; the watch answered with its state.
        assertEquals(23, watch.dataSet(0x01).length);
        assertEquals(1, watch.dataSet(0x01)[0]);
        assertTrue(GattApp.getInstance().getGattInstance().isInitCompleted());
        assertEquals(DeviceModel.XH3S, DeviceModelUtil.getCurrentModel());
        // a new watch keeps no quiet window
        assertFalse(SettingsUtils.getNightAlarmStatus());
    }

    @Test
    public void aRestartedWatchDropsTheLinkTheRestartDialogEndsAndTheWatchComesBack() {
        WatchStandIn watch = new WatchStandIn("C0:55:66:77:88:03", "Lenovo W5 4455", "45.18").install();
        connect("C0:55:66:77:88:03");
        DeviceSettingActivity screen = Robolectric.buildActivity(DeviceSettingActivity.class).setup().get();
        screen.findViewById(R.id.restart_device).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        FragmentManager dialogs = screen.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager();
        await(() -> !watch.writtenWith(0x09).isEmpty() && dialogs.findFragmentByTag("restart") == null);

        assertEquals(0, watch.writtenWith(0x09).get(0)[1]);
        // the bound watch comes back on its own: connected and set up again
        await(() -> GattApp.getInstance().getGattInstance().isInitCompleted());
        assertTrue(GattApp.getInstance().getGattInstance().isConnected());
    }
}
