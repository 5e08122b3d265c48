package com.yf.smart.lenovo.ui.activity;

import android.graphics.Bitmap;

import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.map.MapSnapshotManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Main sets up its map under the app's id, and the label list's map snapshots come from it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void labelMapSnapshotsComeFromMainsMap() throws Exception {
        UserBean user = new UserBean();
        user.setAccessToken("token");
        ((LenovoApplication) RuntimeEnvironment.getApplication()).setUserBean(user);
        MapSnapshotManager.getInstance().setMapView(null);
        Robolectric.buildActivity(MainActivity.class).setup();
        final Bitmap[] shot = new Bitmap[1];
        MapSnapshotManager.getInstance().requestSnapshot("u1" + System.nanoTime(), 40.7, -74.0, b -> shot[0] = b);
        for (int i = 0; i < 100 && shot[0] == null; i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertNotNull(shot[0]);
    }
}
