package com.yf.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.server.android.GattServerService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Host-side test code for a watch on the link: waiting on the main looper, the services the app starts, binding a watch. */
public final class WatchLink {

    private WatchLink() {
    }

    /** Moves the main looper on until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2); // the link's own threads run in real time while the clock is moved on
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next started service of this class, passing over the others. */
    public static Intent nextService(Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** Binds the watch at this address as the app does (link service, connection monitor) and waits until it is ready. */
    public static void connect(String address) {
        ServiceController<GattServerService> service = Robolectric.buildService(GattServerService.class,
                nextService(GattServerService.class)).create().startCommand(0, 1);
        List<String> link = new ArrayList<>();
        new ConnectionMonitor(new ConnectionMonitor.ConnectionListener() {
            @Override
            public void onConnectionStateChanged(String address, boolean connected) {
            }

            @Override
            public void onDeviceReady() {
                link.add("ready");
            }
        }).connect(address);
        service.withIntent(nextService(GattServerService.class)).startCommand(0, 2);
        await(() -> link.contains("ready"));
    }
}
