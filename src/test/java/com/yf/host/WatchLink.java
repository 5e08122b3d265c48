package com.yf.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.host.server.BackendServer;
import com.yf.lib.ui.views.BottomTabLayout;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.LoginResponse;
import com.yf.smart.lenovo.entity.RegisterRequest;
import com.yf.smart.lenovo.netwrok.api.ResponseCallback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Host-side test code for a watch on the link: waiting on the main looper, the services the app starts, binding a
 * watch, and an account on the backend stand-in.
 */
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

    /** Lists these services as running, as Android's ActivityManager lists the started ones (Robolectric's lists none). */
    public static void listRunning(String... services) {
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<>();
        for (String service : services) {
            ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
            info.service = new ComponentName(RuntimeEnvironment.getApplication(), service);
            running.add(info);
        }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setServices(running);
    }

    /** Binds the watch at this address as the app does (link service, connection monitor) and waits until it is ready. */
    public static void connect(String address) {
        ServiceController<GattServerService> service = Robolectric.buildService(GattServerService.class,
                nextService(GattServerService.class)).create().startCommand(0, 1);
        listRunning(GattServerService.class.getName());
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

    /** Opens Main with no watch bound, lets the watches advertise in turn and taps the first in the device tab's scan list; the link service runs as Android starts it. */
    public static MainActivity bindFromDeviceTab(WatchStandIn... inRange) {
        ServiceController<GattServerService> service = Robolectric.buildService(GattServerService.class,
                nextService(GattServerService.class)).create().startCommand(0, 1);
        listRunning(GattServerService.class.getName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        for (WatchStandIn watch : inRange) {
            watch.advertise(-55);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ListView watches = (ListView) main.findViewById(R.id.device_tab_watches);
        watches.performItemClick(watches.getAdapter().getView(0, null, watches), 0, 0);
        service.withIntent(nextService(GattServerService.class)).startCommand(0, 2);
        return main;
    }

    /** On the first connection Main turns to the Goal tab (and syncs today 5 s later); the user taps the device tab again. */
    public static void backToTheDeviceTab(MainActivity main) {
        TabHost tabs = ((BottomTabLayout) main.findViewById(R.id.tab_bottom)).getTabHost();
        await(() -> tabs.getCurrentTab() == 0);
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds this watch from the device tab, goes back to that tab and waits until it shows the watch ready (its battery). */
    public static MainActivity bindReadyOnTheDeviceTab(WatchStandIn watch) {
        MainActivity main = bindFromDeviceTab(watch);
        backToTheDeviceTab(main);
        await(() -> ((TextView) main.findViewById(R.id.device_tab_info)).getText().toString().startsWith("Battery"));
        return main;
    }

    /** Registers a new account on this run's backend stand-in through ServerApi (made anew for that server), as the register panel does. */
    public static void registerAccount(String name) throws java.io.IOException {
        BackendServer.shared();
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null);
        LenovoApplication app = (LenovoApplication) RuntimeEnvironment.getApplication();
        List<Boolean> registered = new ArrayList<>();
        RegisterRequest request = new RegisterRequest();
        request.setEmail(name + System.nanoTime() + "@example.com");
        request.setPwd("secret");
        request.setUserType("1");
        request.setClientType("1");
        ServerApi.getInstance().register(app, request, new ResponseCallback(app) {
            @Override
            public void handleResult(boolean isSuccess, String msg) {
                registered.add(isSuccess);
            }
        }, LoginResponse.class);
        await(() -> !registered.isEmpty());
        if (!registered.get(0)) {
            throw new AssertionError("registration refused");
        }
    }
}
