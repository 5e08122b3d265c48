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
import static org.robolectric.Shadows.shadowOf;

/** A new step goal goes to the watch: a Now band takes it as 03 01 (low byte, high byte). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the dialog on its own; the app's post-connect setup is DeviceSyncInitializerTest's
public class UserSyncDialogTest {
    static int watches;
    final String address = String.format("C0:11:22:33:66:%02X", ++watches);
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
        watch = new WatchStandIn(address, "Now 3F21", "N1.01.12").install();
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

    void syncGoal(int steps) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        UserSyncDialog.showSyncDialog(activity.getSupportFragmentManager(), "goal", "Syncing", 60, 170, steps,
                new UserSyncDialog.SyncListener() {
                    @Override public void onSynced() { results.add("synced"); }
                    @Override public void onSyncFailed() { results.add("failed"); }
                });
        shadowOf(Looper.getMainLooper()).idle();
        await(() -> !results.isEmpty());
    }

    @Test
    public void aNewGoalReachesTheWatch() {
        syncGoal(12000);

        assertEquals("synced", results.get(0));
        byte[] frame = watch.writtenWith(0x03).get(watch.writtenWith(0x03).size() - 1);
        assertEquals(0x01, frame[1]);
        assertEquals((byte) 0xE0, frame[2]);
        assertEquals(0x2E, frame[3]);
    }

    @Test
    public void aGoalTheWatchRefusesIsReported() {
        watch.answer(0x03, WatchStandIn.frame(0x83, 1, 1));
        syncGoal(8000);

        assertEquals("failed", results.get(0));
    }
}
