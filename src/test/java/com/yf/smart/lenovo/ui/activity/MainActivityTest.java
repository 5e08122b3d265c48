package com.yf.smart.lenovo.ui.activity;

import android.Manifest;
import android.graphics.Bitmap;

import com.yf.host.WatchLink;
import com.yf.host.WatchStandIn;
import com.yf.host.server.BackendServer;
import com.yf.lib.utils.FileUtils;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.map.MapSnapshotManager;
import com.yf.smart.lenovo.util.CrashHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Main sets up its map under the app's id, and the label list's map snapshots come from it; it reports a bound watch to the server. */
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

    @Test
    public void mainOpensWhenThePendingCrashReportsFolderCannotBeListed() throws Exception {
        UserBean user = new UserBean();
        user.setAccessToken("token");
        ((LenovoApplication) RuntimeEnvironment.getApplication()).setUserBean(user);
        // a crash report is pending, but a file stands where its folder should be
        File dir = new File(CrashHandler.CRASH_DIR);
        FileUtils.delete(dir);
        dir.getParentFile().mkdirs();
        assertTrue(dir.createNewFile());
        CrashHandler.getInstance().setCrashFileName(RuntimeEnvironment.getApplication(), "crash-20170714-104000.txt");
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertNull(main.getSupportFragmentManager().findFragmentByTag("crach"));
        } finally {
            dir.delete();
            CrashHandler.getInstance().setCrashFileName(RuntimeEnvironment.getApplication(), "");
        }
    }

    @Test
    public void theDeviceTabAsksForLocationThenForThePhoneSet() throws Exception {
        WatchLink.registerAccount("asks");
        // no watch bound: Main shows the device tab, which asks for location (a fragment's code is in the low 16 bits);
        // Android takes one request at a time, so Main does not ask for the phone set itself
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).create();
        assertNull(shadowOf(main.get()).getLastRequestedPermission());
        main.start().postCreate(null).resume().visible();
        shadowOf(getMainLooper()).idle();
        ShadowActivity.PermissionsRequest location = shadowOf(main.get()).getLastRequestedPermission();
        assertEquals(102, location.requestCode & 0xffff);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, location.requestedPermissions[0]);

        // refused: the phone set is asked for at once
        main.get().onRequestPermissionsResult(location.requestCode, location.requestedPermissions, new int[]{-1, -1});
        assertPhoneSet(shadowOf(main.get()).getLastRequestedPermission());

        // granted at the next start: the device tab's location request ends at once, and the phone set follows
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(location.requestedPermissions);
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertPhoneSet(shadowOf(next).getLastRequestedPermission());
    }

    private static void assertPhoneSet(ShadowActivity.PermissionsRequest phone) {
        assertEquals(104, phone.requestCode);
        assertTrue(Arrays.asList(phone.requestedPermissions).containsAll(Arrays.asList(Manifest.permission.READ_SMS,
                Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS)));
    }

    @Test
    public void aBoundWatchIsReportedToTheServerWithItsFirmwareVersion() throws Exception {
        WatchLink.registerAccount("report");
        WatchLink.bindFromDeviceTab(new WatchStandIn("C0:77:66:55:E1:08", "Lenovo W5 4455", "45.18").install());
        // the server keeps the report with the account, as "path:field"
        Map<String, ?> users = ReflectionHelpers.getField(BackendServer.shared(), "users");
        Map<String, String> kept = ReflectionHelpers.getField(new ArrayList<>(users.values()).get(users.size() - 1), "settings");
        WatchLink.await(() -> kept.containsKey("/bandbiz/device/connect/save.do:otaver"));
        assertEquals("C0:77:66:55:E1:08", kept.get("/bandbiz/device/connect/save.do:deviceid"));
        assertEquals("45.18", kept.get("/bandbiz/device/connect/save.do:otaver"));
    }
}
