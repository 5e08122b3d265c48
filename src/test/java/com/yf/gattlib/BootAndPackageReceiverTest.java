/*
 * Tests the library's broadcast receivers under a bare Application. Before each test, GattApp is
 * initialised with it and the device is made to report Bluetooth LE support. One test drives
 * BootReceiver with different intents and Bluetooth states and reads which service Robolectric
 * records as started. The other checks which intents a PackageReceiver passes on to its subclass.
 */
package com.yf.gattlib;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.boot.BootReceiver;
import com.yf.gattlib.receiver.PackageReceiver;
import com.yf.gattlib.server.android.GattServerService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library on its own: each test joins it as the app does
public class BootAndPackageReceiverTest {

    Application app;

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        GattApp.getInstance().init(app);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    @Test
    public void bootStartsTheLinkServiceOnlyWithBluetoothOn() {
        // With Bluetooth off, even a boot completion starts no service.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // With Bluetooth on, a time change still starts nothing; only the boot intent starts
        // GattServerService.
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_TIME_CHANGED));
        assertNull(shadowOf(app).getNextStartedService());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(GattServerService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aPackageReceiverTakesOnlyIntentsForThisApp() {
        List<String> taken = new ArrayList<>();
        PackageReceiver receiver = new PackageReceiver() {
            @Override
            public void onPackageReceive(Context context, Intent intent) {
                taken.add(intent.getAction());
            }
        };
        // Only the intent aimed at this app's package reaches onPackageReceive; the one for
        // another package and the one with no package are dropped.
        receiver.onReceive(app, new Intent("a").setPackage(app.getPackageName()));
        receiver.onReceive(app, new Intent("b").setPackage("com.example.other"));
        receiver.onReceive(app, new Intent("c"));
        assertEquals(List.of("a"), taken);
    }
}
