package com.yf.smart.lenovo.gps.epo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.bindFromDeviceTab;
import static com.yf.host.WatchLink.registerAccount;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.yf.host.WatchStandIn;
import com.yf.host.server.BackendServer;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.gps.epo.bean.EpoFragmentDataEntity;
import com.yf.smart.lenovo.service.SyncDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.function.BooleanSupplier;

/** EPO push: the watch is kept supplied 66 to 72 hours ahead, in six-hour slots. */
@RunWith(RobolectricTestRunner.class)
public class EpoFragmentPlannerTest {

    private final EpoFragmentPlanner planner = new EpoFragmentPlanner();

    @Test
    public void asksForNothingWhileTheWatchHasEnough() {
        long now = EpoFragmentPlanner.getGpsTime();
        int slot = (int) (now / 3600 / 6);
        // 13 slots from the current one reach 72 to 78 hours ahead.
        assertFalse(planner.computePlan(false, new EpoFragmentDataEntity(slot, 13)));
        assertNull(planner.getPlan());
        // It plans again once only 66 hours are left.
        long expected = Math.min((slot + 13) * 6 * 3600L - now - 66 * 3600, 12 * 3600);
        assertEquals(expected, planner.getDelayMs() / 1000, 2);

        // Slots the watch reports as changed are sent again, from the current one on.
        assertFalse(planner.computePlan(true, new EpoFragmentDataEntity(slot - 2, 16)));
        assertEquals(slot, planner.getPlan().getGpsTimeInSixHour());
        assertEquals(14, planner.getPlan().getDurationInSixHour());
    }

    @Test
    public void extendsShortDataAndReplacesStaleData() {
        int gpsHours = (int) (EpoFragmentPlanner.getGpsTime() / 3600);
        int slot = gpsHours / 6;

        // Data ending 12 to 18 hours ahead is extended from its end to 72 hours ahead.
        assertTrue(planner.computePlan(false, new EpoFragmentDataEntity(slot - 1, 4)));
        EpoFragmentDataEntity plan = planner.getPlan();
        assertEquals(slot + 3, plan.getGpsTimeInSixHour());
        assertTrue(plan.getEndGpsHour() >= gpsHours + 72 && plan.getEndGpsHour() < gpsHours + 78);

        // Data that does not cover now is replaced by 72 hours from the current slot.
        assertTrue(planner.computePlan(false, new EpoFragmentDataEntity(slot - 20, 4)));
        assertEquals(slot, planner.getPlan().getGpsTimeInSixHour());
        assertEquals(12, planner.getPlan().getDurationInSixHour());
    }

    @Test
    public void aG03TakesTwelveSlotsOnceAndTheNextSyncSendsNone() throws Exception {
        // On the server: 15 six-hour blocks from the slot before now, each opening with its GPS hour.
        int first = (int) (EpoFragmentPlanner.getGpsTime() / 3600 / 6) - 1;
        byte[] epo = new byte[15 * 2304];
        new Random(3).nextBytes(epo);
        for (int i = 0; i < 15; i++) {
            int hour = (first + i) * 6;
            epo[i * 2304] = (byte) hour;
            epo[i * 2304 + 1] = (byte) (hour >> 8);
            epo[i * 2304 + 2] = (byte) (hour >> 16);
        }
        new File(BackendServer.shared().getFilesDir(), "epo").mkdirs();
        Files.write(new File(BackendServer.shared().getFilesDir(), "epo/EPO_G03.DAT").toPath(), epo);
        registerAccount("epo");
        Robolectric.buildService(SyncDataService.class).create(); // as Main starts it: it fetches the EPO and keeps the watch supplied
        await(() -> new File(LenovoApplication.appContext.getFilesDir(), "epos/data/EPO_G03.DAT").exists());
        WatchStandIn g03 = new WatchStandIn("C0:77:66:55:E3:01", "Lenovo G03 4403", "12.26").install();
        bindFromDeviceTab(g03);

        // 72 hours: 12 slots, each a data set of a head and 144 blocks
        runUntil(g03, () -> g03.writtenWith(0x1E).size() == 12 * 145);
        // linked again, the watch reports the slots it holds and nothing is sent
        g03.goAway();
        runUntil(g03, () -> g03.writtenWith(0x1A).size() == 2);
        long asked = SystemClock.uptimeMillis();
        runUntil(g03, () -> SystemClock.uptimeMillis() > asked + 60000);
        assertEquals(12 * 145, g03.writtenWith(0x1E).size());
    }

    /** Moves the clock on a second at a time while the link is quiet, until the condition holds. */
    private static void runUntil(WatchStandIn watch, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        for (int seen = -1; !condition.getAsBoolean(); Thread.sleep(5)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            int now = watch.written.size();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now == seen ? 1000 : 0));
            seen = now;
        }
    }
}
