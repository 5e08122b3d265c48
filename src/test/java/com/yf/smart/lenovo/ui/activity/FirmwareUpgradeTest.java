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
        File firmware = new File(BackendServer.shared().getFilesDir(), "firmware");
        firmware.mkdirs();
        Files.write(new File(firmware, "45.19.bin").toPath(), image);
        ReflectionHelpers.setStaticField(ServerApi.class, "instance", null); // made now, for this run's server
        WatchStandIn w5 = new WatchStandIn("C0:77:66:55:F0:01", "Lenovo W5 4455", "45.18").install();

        registerAccount("upgrade");
        MainActivity main = bindFromDeviceTab(w5);

        await(() -> main.getSupportFragmentManager().findFragmentByTag("ConfirmFragment") != null);
        ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ConfirmFragment"))
                .getDialog().findViewById(R.id.rv_tv_sure).performClick();
        ActivityController<UpgradeActivityNew> screen = Robolectric.buildActivity(UpgradeActivityNew.class,
                shadowOf(main).getNextStartedActivity()).setup();
        UpgradeActivityNew upgrade = screen.get();
        await(() -> upgrade.findViewById(R.id.ota_rl_body).getVisibility() == View.VISIBLE);
        // the watch's version on top, the server's in the offer, no size line
        assertEquals("Current version: 45.18", text(upgrade, R.id.ota_tv_current_version));
        assertEquals("A new version was found: 45.19", text(upgrade, R.id.ota_tv_firmware_version));
        assertEquals("", text(upgrade, R.id.ota_tv_firmware_size));
        // the sync before the transfer brings a walk: it finishes with data, beside the Goal tab's pages
        w5.holdActivities(ByteBuffer.allocate(19).order(ByteOrder.LITTLE_ENDIAN).put((byte) 1)
                .putLong(System.currentTimeMillis() / 1000 - 7200).putShort((short) 600).putShort((short) 20)
                .putShort((short) 0).putShort((short) 432).putShort((short) 0).array());
        SubmitProcessButton button = (SubmitProcessButton) upgrade.findViewById(R.id.ota_btn_upgrade);
        button.performClick();
        await(() -> button.getProgress() == 100 && button.isEnabled()); // done: the button closes the screen

        assertArrayEquals(image, w5.dataSet(0x04));
        screen.destroy();
    }

    private static String text(UpgradeActivityNew upgrade, int id) {
        return ((TextView) upgrade.findViewById(id)).getText().toString();
    }
}
