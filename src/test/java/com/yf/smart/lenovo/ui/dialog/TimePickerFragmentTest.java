package com.yf.smart.lenovo.ui.dialog;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.device.AbstractDataSource;
import com.yf.gattlib.device.DataListener;
import com.yf.gattlib.device.DeviceType;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.device.GattServiceProfile;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.host.WatchStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The goal-notification time: the picker sends 03 02 hh mm to the watch and keeps what the watch took. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the dialog on its own; the app's post-connect setup is DeviceSyncInitializerTest's
public class TimePickerFragmentTest {
    static int watches;
    final String address = String.format("C0:11:22:33:55:%02X", ++watches);
    WatchStandIn watch;
    final List<String> results = new ArrayList<>();

    static class UartSource extends AbstractDataSource {
        @Override public void attachPreferences(GattPreferences preferences) { }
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
        watch = new WatchStandIn(address, "Lenovo W5 4455", "W5.01.12").install();
        GattApp gatt = GattApp.getInstance();
        gatt.getSyncManager().register(null); // a plain host registers no post-connect step of its own
        ServiceController<GattServerService> service = Robolectric.buildService(GattServerService.class,
                nextStartedService()).create().startCommand(0, 1);
        final List<String> link = new ArrayList<>();
        new ConnectionMonitor(new ConnectionMonitor.ConnectionListener() {
            @Override public void onConnectionStateChanged(String a, boolean connected) { }
            @Override public void onDeviceReady() { link.add("ready"); }
        }).connect(address);
        service.withIntent(nextStartedService()).startCommand(0, 2);
        await(() -> link.contains("ready"));
        gatt.getPreferences().remove("target_noti_hour");
        gatt.getPreferences().remove("target_noti_min");
    }

    static Intent nextStartedService() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    TimePickerFragment showPicker() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        TimePickerFragment picker = new TimePickerFragment();
        picker.setListener(new TimePickerFragment.TimePickerListener() {
            @Override public void onTimeSetFailed() { results.add("failed"); }
            @Override public void onTimeChosen(int hour, int min) { results.add(hour + ":" + min); }
        });
        picker.show(activity.getSupportFragmentManager(), "timePicker");
        shadowOf(Looper.getMainLooper()).idle();
        return picker;
    }

    @Test
    public void aChosenTimeGoesToTheWatchAndIsKept() {
        TimePickerFragment picker = showPicker();
        picker.onTimeSet(null, 7, 45);
        await(() -> !results.isEmpty());

        assertEquals("7:45", results.get(0));
        byte[] frame = watch.writtenWith(0x03).get(watch.writtenWith(0x03).size() - 1);
        assertEquals(0x02, frame[1]);
        assertEquals(7, frame[2]);
        assertEquals(45, frame[3]);
        assertEquals(7, GattApp.getInstance().getPreferences().getInt("target_noti_hour", 20));
        assertEquals(45, GattApp.getInstance().getPreferences().getInt("target_noti_min", 0));
    }

    @Test
    public void aTimeTheWatchRefusesIsNotKept() {
        watch.answer(0x03, WatchStandIn.frame(0x83, 1, 2));
        TimePickerFragment picker = showPicker();
        picker.onTimeSet(null, 6, 10);
        await(() -> !results.isEmpty());

        assertEquals("failed", results.get(0));
        assertEquals(20, GattApp.getInstance().getPreferences().getInt("target_noti_hour", 20));
        assertTrue(GattApp.getInstance().getPreferences().getInt("target_noti_min", 0) == 0);
    }
}
