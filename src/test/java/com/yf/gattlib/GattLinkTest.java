package com.yf.gattlib;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.client.transaction.CommandTransaction;
import com.yf.gattlib.client.transaction.NlsCommandTransaction;
import com.yf.gattlib.client.transaction.TransactionContext;
import com.yf.gattlib.client.transaction.WriteDataTransaction;
import com.yf.gattlib.client.transaction2.BatteryTransaction;
import com.yf.gattlib.client.transaction2.DataSetDownloadTransaction;
import com.yf.gattlib.client.transaction2.KeepAliveTransaction;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.device.AbstractDataSource;
import com.yf.gattlib.device.DataListener;
import com.yf.gattlib.device.DeviceType;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.device.GattServiceProfile;
import com.yf.gattlib.instance.CustomInit;
import com.yf.gattlib.instance.GattInstance;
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
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The link to the watch, started the way the application starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the library on its own: each test joins it as the app does
public class GattLinkTest {

    // The link objects live as long as the process, as in the app, so each test takes a watch of
    // its own address.
    static int watches;
    final String ADDRESS = String.format("C0:11:22:33:44:%02X", ++watches);

    Application app;
    WatchStandIn watch;
    ServiceController<GattServerService> service;
    final List<String> link = new ArrayList<>();
    boolean customInitRan;

    /** The app's data source: it names the UART profile the watch talks through. */
    static class UartSource extends AbstractDataSource {
        @Override
        public void attachPreferences(GattPreferences preferences) {
        }

        @Override
        public InputStream openStream() {
            return new ByteArrayInputStream(new byte[0]);
        }

        @Override
        public long getSize() {
            return 0;
        }

        @Override
        public String getName() {
            return "";
        }

        @Override
        public DeviceType getType() {
            return new GattServiceProfile(WatchStandIn.UART, WatchStandIn.UART_TX, WatchStandIn.UART_RX);
        }

        @Override
        public String getPath() {
            return null;
        }

        @Override
        public void attachListener(DataListener listener) {
        }
    }

    @Before
    public void startApp() {
        app = RuntimeEnvironment.getApplication();
        watch = new WatchStandIn(ADDRESS, "Lenovo W5 4455", "W5.01.12").clockOffBy(300).install();
        GattApp gatt = GattApp.getInstance();
        gatt.init(app);
        gatt.setDataSource(new UartSource());
        gatt.getSyncManager().register(new CustomInit() {
            @Override
            public void run() {
                customInitRan = true;
                GattApp.getInstance().getGattInstance().retryInit();
            }

            @Override
            public void cancel() {
            }
        });
        gatt.start();
        service = Robolectric.buildService(GattServerService.class, nextStartedService()).create().startCommand(0, 1);
    }

    Intent nextStartedService() {
        return shadowOf(app).getNextStartedService();
    }

    static void await(BooleanSupplier condition, long stepMs) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    void connect() {
        ConnectionMonitor monitor = new ConnectionMonitor(new ConnectionMonitor.ConnectionListener() {
            @Override
            public void onConnectionStateChanged(String address, boolean connected) {
                link.add(address + (connected ? " up" : " down"));
            }

            @Override
            public void onDeviceReady() {
                link.add("ready");
            }
        });
        monitor.connect(ADDRESS);
        service.withIntent(nextStartedService()).startCommand(0, 2);
    }

    @Test
    public void connectingRunsTheInitChainToItsEnd() {
        GattInstance instance = GattApp.getInstance().getGattInstance();
        assertTrue(instance.hasServer());

        connect();
        await(() -> link.contains("ready"), 50);

        assertEquals(ADDRESS + " up", link.get(0));
        assertTrue(customInitRan);
        assertTrue(instance.isInitCompleted());
        assertEquals("Lenovo W5 4455", instance.getDeviceClient().getDeviceName());
        assertTrue(instance.isXh3sModel());
        // The watch clock was 5 minutes off, so the time was set (03 0D, seconds since 2014).
        assertEquals(1, watch.writtenWith(0x03).size());
        assertEquals(0x0D, watch.writtenWith(0x03).get(0)[1]);
        assertEquals(ADDRESS, GattApp.getInstance().getDeviceConfig().getBoundAddress());
    }

    void connectAndInit() {
        connect();
        await(() -> link.contains("ready"), 50);
    }

    @Test
    public void aLostLinkIsReportedAndEndsTheInit() {
        connectAndInit();
        watch.goAway();
        await(() -> link.contains(ADDRESS + " down"), 50);
        assertFalse(GattApp.getInstance().getGattInstance().isInitCompleted());
    }

    @Test
    public void anAlarmWriteReachesTheWatchAndReportsItsResult() {
        connectAndInit();
        List<Boolean> results = new ArrayList<>();
        byte[] alarm = new byte[14];
        alarm[0] = 7;
        alarm[1] = 30;
        new WriteDataTransaction(results::add, alarm, 1).enqueue();
        await(() -> !results.isEmpty(), 0);

        assertEquals(Boolean.TRUE, results.get(0));
        byte[] written = watch.writtenWith(0x03).get(1);
        assertEquals(0x02, written[1]);
        assertEquals(1, written[2]);
        assertEquals(7, written[3]);
    }

    @Test
    public void anAlarmWriteTheWatchRefusesIsNotTakenForAnotherCommandsAnswer() {
        connectAndInit();
        List<Boolean> results = new ArrayList<>();
        // a late answer to the time set (03 0D), then the watch's refusal of the alarm
        watch.answer(0x03, WatchStandIn.frame(0x83, 0, 0x0D), WatchStandIn.frame(0x83, 1, 0x02));
        new WriteDataTransaction(results::add, new byte[14], 1).enqueue();
        await(() -> !results.isEmpty(), 0);

        assertEquals(Boolean.FALSE, results.get(0));
    }

    @Test
    public void aTransactionTheWatchLeavesUnansweredEndsAtItsTimeoutAndTheNextOneRuns() {
        connectAndInit();
        List<Boolean> results = new ArrayList<>();
        watch.answer(0x03); // no answer to the first alarm
        new WriteDataTransaction(results::add, new byte[14], 1).enqueue();
        new WriteDataTransaction(results::add, new byte[14], 2).enqueue();
        await(() -> watch.writtenWith(0x03).size() == 2, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        await(() -> results.size() == 2, 0);

        assertEquals(Arrays.asList(false, true), results);
    }

    @Test
    public void theTrackPlayingGoesToTheWatchAsADataSet() {
        connectAndInit();
        Intent info = new Intent("com.yf.music.info");
        info.putExtra("STATE", 3);
        info.putExtra("TITLE", "Song");
        info.putExtra("ARTIST", "Band");
        app.sendBroadcast(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        await(() -> watch.dataSet(0x11) != null && watch.dataSet(0x11).length > 0, 0);

        // playing flag, then title, album (none) and artist, each zero-terminated
        assertEquals("\u0001Song\u0000\u0000Band\u0000", new String(watch.dataSet(0x11), StandardCharsets.UTF_8));
    }

    @Test
    public void aTrackTheWatchRefusesDoesNotHoldUpTheNextCommand() {
        watch = new WatchStandIn(ADDRESS, "Lenovo G10 4455", "46.26").install(); // takes the fixed music layout
        connectAndInit();
        watch.answer(0x11, WatchStandIn.frame(0x91, 0, 0, 1)); // the music header refused, status 1
        Intent info = new Intent("com.yf.music.info");
        info.putExtra("STATE", 3);
        info.putExtra("TITLE", "Refused song");
        app.sendBroadcast(info);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        await(() -> watch.writtenWith(0x11).size() == 1, 0);
        List<Boolean> results = new ArrayList<>();
        new WriteDataTransaction(results::add, new byte[14], 1).enqueue();
        await(() -> !results.isEmpty(), 0);

        assertEquals(Boolean.TRUE, results.get(0));
    }

    @Test
    public void aDataSetTheWatchSendsArrivesWhole() {
        connectAndInit();
        byte[] payload = new byte[40];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (200 + i);
        }
        List<byte[]> frames = new ArrayList<>();
        frames.add(WatchStandIn.frame(0x9A, 0, 1));
        frames.addAll(Arrays.asList(WatchStandIn.dataSetFrames(0x1B, payload)));
        watch.answer(0x1A, frames.toArray(new byte[0][]));
        List<byte[]> received = new ArrayList<>();
        new DataSetDownloadTransaction((data, complete, error) -> received.add(data)).enqueue();
        await(() -> !received.isEmpty(), 0);

        assertArrayEquals(payload, received.get(0));
    }

    /** One part of a data set announced as whole bytes in all, as the W5 sends it after 9A 00 01. */
    static byte[][] partOf(int whole, byte[] part) {
        byte[][] set = WatchStandIn.dataSetFrames(0x1B, part);
        set[0] = WatchStandIn.frame(0x1B, 0, 0, whole, whole >> 8, whole >> 16, whole >> 24, set[0][7], set[0][8],
                320, 320 >> 8, part.length, part.length >> 8);
        List<byte[]> frames = new ArrayList<>();
        frames.add(WatchStandIn.frame(0x9A, 0, 1));
        frames.addAll(Arrays.asList(set));
        return frames.toArray(new byte[0][]);
    }

    @Test
    public void aDataSetTheWatchEndsEarlyArrivesAsFarAsItWasSent() {
        connectAndInit();
        byte[] payload = new byte[80];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) (100 + i);
        }
        // 120 bytes announced, two parts of 40 sent, then the watch reports the end (9A 00 00)
        watch.answer(0x1A, partOf(120, Arrays.copyOfRange(payload, 0, 40)));
        watch.answer(0x1A, partOf(120, Arrays.copyOfRange(payload, 40, 80)));
        watch.answer(0x1A, WatchStandIn.frame(0x9A, 0, 0));
        List<byte[]> received = new ArrayList<>();
        new DataSetDownloadTransaction((data, complete, error) -> received.add(data)).enqueue();
        await(() -> !received.isEmpty(), 0);

        assertArrayEquals(payload, received.get(0));
    }

    @Test
    public void commandsTheWatchStartsAreHandledAndAcknowledged() {
        connectAndInit();
        List<Object> battery = new ArrayList<>();
        IntentBroadcaster.getInstance().register("battery", (name, args) -> battery.add(args[0]));
        List<Integer> codes = new ArrayList<>();
        TransactionContext.getInstance().registerPassive(new BatteryTransaction());
        TransactionContext.getInstance().registerPassive(new CommandTransaction() {
            @Override
            protected void handleCode(int code) {
                codes.add(code);
            }
        });

        TransactionContext.getInstance().registerPassive(new NlsCommandTransaction());

        watch.send(WatchStandIn.frame(0x15, 1));
        watch.send(WatchStandIn.frame(0x0F, 3));
        watch.send(WatchStandIn.frame(0x10, 2));
        await(() -> !watch.writtenWith(0x8F).isEmpty() && !watch.writtenWith(0x90).isEmpty()
                && mediaKeys().size() == 1, 0);

        assertArrayEquals(new byte[]{21, 5}, (byte[]) battery.get(0));
        assertEquals(Arrays.asList(3), codes);
        // the watch's "next track" key
        assertEquals(Arrays.asList(KeyEvent.KEYCODE_MEDIA_NEXT), mediaKeys());
    }

    @Test
    public void aRideStartedSoonAfterARunEndsIsNotEndedByTheRunsTimeout() {
        connectAndInit();
        List<Byte> states = new ArrayList<>();
        IntentBroadcaster.getInstance().register("battery", (name, args) -> states.add(((byte[]) args[0])[1]));
        TransactionContext.getInstance().registerPassive(new KeepAliveTransaction());
        TransactionContext.getInstance().registerPassive(new BatteryTransaction());

        watch.send(WatchStandIn.frame(0x14, 0)); // running
        watch.send(WatchStandIn.frame(0x14, 2)); // the run ends
        watch.send(WatchStandIn.frame(0x15, 1)); // a ride starts
        await(() -> states.size() == 3, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertEquals(Arrays.asList((byte) 2, (byte) 4, (byte) 5), states);
    }

    List<Integer> mediaKeys() {
        List<Integer> keys = new ArrayList<>();
        for (Intent i : shadowOf(app).getBroadcastIntents().toArray(new Intent[0])) { // the watch answers on its own thread
            if ("com.yf.gattlib.intent.action.NLSERVICE_COMMAND".equals(i.getAction())) {
                keys.add(i.getIntExtra("command", 0));
            }
        }
        return keys;
    }

    @Test
    public void aClockChangeSetsTheWatchTimeAgain() {
        connectAndInit();
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        await(() -> watch.writtenWith(0x03).size() == 2, 0);
        assertEquals(0x0D, watch.writtenWith(0x03).get(1)[1]);
    }

    @Test
    public void aTransactionBeforeTheInitEndsIsRefusedWithAResult() {
        List<Boolean> results = new ArrayList<>();
        new WriteDataTransaction(results::add, new byte[14], 1).enqueue();
        await(() -> !results.isEmpty(), 0);
        assertEquals(Boolean.FALSE, results.get(0));

        connectAndInit();
        new WriteDataTransaction(results::add, new byte[14], 2).enqueue();
        await(() -> results.size() == 2, 0);
        assertEquals(Boolean.TRUE, results.get(1));
    }

    @Test
    public void theBoundWatchIsConnectedAgainWhenTheAppStarts() {
        connectAndInit();
        // closed by the app, as when it ends (a link the watch drops is taken up again at once)
        GattApp.getInstance().getGattInstance().disconnect();
        await(() -> link.contains(ADDRESS + " down"), 50);
        link.clear();

        GattApp.getInstance().start();
        Intent connect = null;
        for (Intent i = nextStartedService(); i != null; i = nextStartedService()) {
            if ("connect".equals(i.getStringExtra("code"))) {
                connect = i;
            }
        }
        service.withIntent(connect).startCommand(0, 3);
        await(() -> link.contains("ready"), 50);
        assertEquals(ADDRESS + " up", link.get(0));
    }
}
