package com.yf.smart.lenovo.ui.activity;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.bindFromDeviceTab;
import static com.yf.host.WatchLink.registerAccount;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.dd.processbutton.iml.SubmitProcessButton;
import com.yf.host.WatchStandIn;
import com.yf.host.server.BackendServer;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.sync.DeviceSyncManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Random;

/** A newer firmware on the server: Main offers it once the watch is bound, the upgrade screen sends it. */
@RunWith(RobolectricTestRunner.class)
public class FirmwareUpgradeTest {

    @Test
    public void aFirmwareUpdateIsFoundAndSent() throws Exception {
        byte[] image = new byte[5000];
        new Random(45).nextBytes(image);
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:F0:01", "Lenovo W5 4455", "45.18");
        ActivityController<UpgradeActivityNew> screen = upgradeScreen(image, w5, "upgrade");
        UpgradeActivityNew upgrade = screen.get();
        // the watch's version on top, the server's in the offer, no size line
        assertEquals("Current version: 45.18", text(upgrade, R.id.ota_tv_current_version));
        assertEquals("A new version was found: 45.19", text(upgrade, R.id.ota_tv_firmware_version));
        assertEquals("", text(upgrade, R.id.ota_tv_firmware_size));
        // the sync before the transfer brings a walk: it finishes with data, beside the Goal tab's pages
        w5.holdActivities(walkTwoHoursAgo());
        SubmitProcessButton button = (SubmitProcessButton) upgrade.findViewById(R.id.ota_btn_upgrade);
        button.performClick();
        await(() -> button.getProgress() == 100 && button.isEnabled()); // done: the button closes the screen

        assertArrayEquals(image, w5.dataSet(0x04));
        screen.destroy();
    }

    @Test
    public void aFirmwareSentAfterASyncWithoutDataIsNotSentAgainByTheNextSync() throws Exception {
        byte[] image = new byte[3000];
        new Random(46).nextBytes(image);
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:F0:02", "Lenovo W5 4456", "45.18");
        ActivityController<UpgradeActivityNew> screen = upgradeScreen(image, w5, "upgrade2");
        UpgradeActivityNew upgrade = screen.get();
        // the watch holds no activities: the sync before the transfer finishes without data
        SubmitProcessButton button = (SubmitProcessButton) upgrade.findViewById(R.id.ota_btn_upgrade);
        button.performClick();
        await(() -> button.getProgress() == 100 && button.isEnabled());
        int sent = w5.writtenWith(0x04).size();

        // a later sync, with a walk on the watch, leaves the sent firmware alone
        w5.holdActivities(walkTwoHoursAgo());
        final boolean[] synced = new boolean[1];
        DeviceSyncManager.SyncListener done = new DeviceSyncManager.SyncListener() {
            public void onProgress(int progress) { }
            public void onStatus(String message) { }
            public void onFinished(boolean success, String message) { synced[0] = true; }
        };
        DeviceSyncManager.getInstance(upgrade).addListener(done);
        DeviceSyncManager.getInstance(upgrade).syncData(new java.util.Date(), false);
        await(() -> synced[0]);
        DeviceSyncManager.getInstance(upgrade).removeListener(done);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(sent, w5.writtenWith(0x04).size());
        screen.destroy();
    }

    /** The image offered by the server as 45.19, the watch bound and Main's offer taken: the upgrade screen. */
    private static ActivityController<UpgradeActivityNew> upgradeScreen(byte[] image, WatchStandIn w5, String account)
            throws Exception {
        File firmware = new File(BackendServer.shared().getFilesDir(), "firmware");
        firmware.mkdirs();
        Files.write(new File(firmware, "45.19.bin").toPath(), image);
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        w5.install();

        registerAccount(account);
        MainActivity main = bindFromDeviceTab(w5);

        await(() -> main.getSupportFragmentManager().findFragmentByTag("ConfirmFragment") != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmFragment"))
                .getDialog().findViewById(R.id.rv_tv_sure).performClick();
        ActivityController<UpgradeActivityNew> screen = Robolectric.buildActivity(UpgradeActivityNew.class,
                shadowOf(main).getNextStartedActivity()).setup();
        await(() -> screen.get().findViewById(R.id.ota_rl_body).getVisibility() == View.VISIBLE);
        return screen;
    }

    /** A 19-byte walk record of 432 steps, two hours ago. */
    private static byte[] walkTwoHoursAgo() {
        return ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1)
                .putLong(System.currentTimeMillis() / 1000 - 7200).putShort((short) 600).putShort((short) 20)
                .putShort((short) 0).putShort((short) 432).putShort((short) 0).array();
    }

    private static String text(UpgradeActivityNew upgrade, int id) {
        return ((TextView) upgrade.findViewById(id)).getText().toString();
    }
}
