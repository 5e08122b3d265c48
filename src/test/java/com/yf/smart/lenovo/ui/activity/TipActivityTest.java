package com.yf.smart.lenovo.ui.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.service.PlayMusicService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find-phone alert started when the watch looks for the phone. */
@RunWith(RobolectricTestRunner.class)
public class TipActivityTest {

    @Test
    public void theAlertRingsUntilItIsClosed() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).clearStartedServices(); // the app's own start (sync service) comes first
        Intent intent = new Intent(app, TipActivity.class)
                .putExtra("EXTRA_MESSAGE", app.getString(R.string.finding_phone, "W5"))
                .putExtra("EXTRA_SOUND", String.valueOf(R.raw.tip_music));
        ActivityController<TipActivity> controller = Robolectric.buildActivity(TipActivity.class, intent).setup();
        TipActivity tip = controller.get();

        assertEquals("W5 is looking for your phone", ((TextView) tip.findViewById(R.id.tip_message)).getText().toString());
        assertEquals(PlayMusicService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        tip.findViewById(R.id.btn_tip_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(tip.isFinishing());
        controller.pause().stop().destroy();
        assertEquals(PlayMusicService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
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
