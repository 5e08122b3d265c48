/*
 * Drives the find-phone alert from a watch frame to its closing. A WatchStandIn is installed and
 * connected and sends a frame, and the test waits for the activity start that follows. It builds
 * TipActivity from that captured intent, checks the message and that PlayMusicService was started,
 * and runs that service with Robolectric's ShadowMediaPlayer. After the OK tap it checks that the
 * activity finishes, the service is stopped and its player ends. The second test starts
 * TipActivity with only a message extra and expects no service to start or stop.
 */
package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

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

import java.util.ArrayList;
import java.util.List;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find-phone alert started when the watch looks for the phone. */
@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {

    @Test
    public void theWatchLooksForThePhoneAndTheAlertRingsUntilItIsClosed() {
        Application app = RuntimeEnvironment.getApplication();
        WatchStandIn watch = new WatchStandIn("C0:55:66:77:88:02", "Lenovo G10 4455", "46.26").install();
        connect(watch.address);
        // Emptying the started-service queue here means the service read after the alert was
        // started after this point, not during connection.
        shadowOf(app).clearStartedServices();
        // A one-element array lets the lambda below store the intent, since a lambda may only
        // capture effectively final locals.
        Intent[] alert = new Intent[1];
        watch.send(WatchStandIn.frame(0xA1));
        // await polls until an activity start is queued, and the assignment inside the condition
        // keeps the intent that ended the wait.
        await(() -> (alert[0] = shadowOf(app).getNextStartedActivity()) != null);
        // setup() runs create, start, resume and makes the activity visible, with the captured
        // intent as its starting intent.
        ActivityController<TipActivity> controller = Robolectric.buildActivity(TipActivity.class, alert[0]).setup();
        TipActivity tip = controller.get();

        assertEquals("Lenovo G10 4455 is looking for your phone", ((TextView) tip.findViewById(R.id.tip_message)).getText().toString());
        Intent ring = shadowOf(app).getNextStartedService();
        assertEquals(PlayMusicService.class.getName(), ring.getComponent().getClassName());
        // The host's media framework plays tip_music (a second) as the phone would.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Every MediaPlayer created from here on is collected, so players.get(0) is the one the
        // service builds.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // startCommand(0, 1) delivers the ring intent with flags 0 and start id 1.
        ServiceController<PlayMusicService> music = Robolectric.buildService(PlayMusicService.class, ring).create().startCommand(0, 1);
        assertTrue(players.get(0).isPlaying());

        tip.findViewById(R.id.btn_tip_ok).performClick();
        // Idling the main looper runs work posted by the click before isFinishing is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isFinishing());
        // The stop-service assertion below expects the stop to happen during this teardown.
        controller.pause().stop().destroy();
        assertEquals(PlayMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        music.destroy();
        // END is the state ShadowMediaPlayer reports for a released player.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
    }

    @Test
    public void anAlertWithoutSoundStaysSilent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices(); // the app's own start (sync service) comes first
        // Only EXTRA_MESSAGE is set, and with that alone the alert is expected not to start
        // PlayMusicService.
        Intent intent = new Intent(app, TipActivity.class).putExtra("EXTRA_MESSAGE", "W5");
        // The full lifecycle runs, so both a start at creation and a stop at teardown would be
        // seen by the two checks.
        Robolectric.buildActivity(TipActivity.class, intent).setup().pause().stop().destroy();

        assertNull(shadowOf(app).getNextStartedService());
        assertNull(shadowOf(app).getNextStoppedService());
    }
}
