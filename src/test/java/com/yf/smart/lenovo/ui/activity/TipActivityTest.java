package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.server.android.GattServerService;
import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.service.PlayMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find-phone alert started when the watch looks for the phone. */
@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {

    /** Binds a watch as the app does; its post-connect setup registers the watch's own commands. */
    static WatchStandIn bindWatch(String address) {
        Application app = RuntimeEnvironment.getApplication();
        WatchStandIn watch = new WatchStandIn(address, "Lenovo G10 4455", "46.26").install();
        watch.answer(0x01, WatchStandIn.frame(0x81, 0, 0)); // its settings need no update
        ServiceController<GattServerService> service = Robolectric.buildService(GattServerService.class,
                nextService(app, GattServerService.class)).create().startCommand(0, 1);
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
        service.withIntent(nextService(app, GattServerService.class)).startCommand(0, 2);
        await(() -> !link.isEmpty());
        return watch;
    }

    static Intent nextService(Application app, Class<?> service) {
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    @Test
    public void theWatchLooksForThePhoneAndTheAlertRingsUntilItIsClosed() {
        Application app = RuntimeEnvironment.getApplication();
        WatchStandIn watch = bindWatch("C0:55:66:77:88:02");
        shadowOf(app).clearStartedServices();
        Intent[] alert = new Intent[1];
        watch.send(WatchStandIn.frame(0xA1));
        await(() -> (alert[0] = shadowOf(app).getNextStartedActivity()) != null);
        ActivityController<TipActivity> controller = Robolectric.buildActivity(TipActivity.class, alert[0]).setup();
        TipActivity tip = controller.get();

        assertEquals("Lenovo G10 4455 is looking for your phone", ((TextView) tip.findViewById(R.id.tip_message)).getText().toString());
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(PlayMusicService.class.getName(), ring.getComponent().getClassName());
        // The host's media framework plays tip_music (a quarter second) as the phone would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(250, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        ServiceController<PlayMusicService> music = Robolectric.buildService(PlayMusicService.class, ring).create().startCommand(0, 1);
        assertTrue(players.get(0).isPlaying());

        tip.findViewById(R.id.btn_tip_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(PlayMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        music.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void anAlertWithoutSoundStaysSilent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices(); // the app's own start (sync service) comes first
        Intent intent = new Intent(app, TipActivity.class).putExtra("EXTRA_MESSAGE", "W5");
        Robolectric.buildActivity(TipActivity.class, intent).setup().pause().stop().destroy();

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
