/*
 * Opens CameraActivity the way the device tab does and has the linked watch send it operation
 * frames, then checks the pictures on external storage and the frames written back. openCamera has
 * to run before any frame is sent. It connects the watch, registers a camera and the permissions,
 * follows the device tab's click into the camera screen and fires the preview's surface callbacks.
 */
package com.yf.smart.lenovo.ui.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.dialog.DeviceSettingsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

import java.io.File;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.connect;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The camera remote: opened from the device tab, it takes a picture on the watch's shutter command and answers only what it did. */
@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /** Links this watch, opens the camera remote from the device tab and lets its preview start. */
    private static void openCamera(WatchStandIn watch) {
        Application app = RuntimeEnvironment.getApplication();
        connect(watch.address);
        // A camera info at index 0 is registered so the activity finds a camera to open.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        FragmentActivity main = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // DeviceSettingsFragment is hosted in a plain FragmentActivity and committed at once, so
        // its camera tile exists before it is clicked.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DeviceSettingsFragment()).commitNow();
        main.findViewById(R.id.device_tab_camera).performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is built from the intent the tile started, so any extras the tile put in
        // reach the camera screen.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, opened).setup().get();
        SurfaceView preview = (SurfaceView) ((FrameLayout) camera.findViewById(R.id.camera_preview)).getChildAt(0);
        // Robolectric creates no surface by itself, so each registered callback is told that the
        // surface was created, which lets the preview start.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
    }

    @Test
    public void aShutterCommandFromTheWatchTakesAPicture() {
        WatchStandIn watch = new WatchStandIn("C0:55:66:77:88:03", "Lenovo G10 4455", "46.26").install();
        openCamera(watch);

        watch.send(WatchStandIn.frame(0x0F, 1));
        // The wait is on the first 0x0E write rather than a fixed delay, so the folder is read
        // only after the app has answered.
        await(() -> !watch.writtenWith(0x0E).isEmpty());

        File[] pictures = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
        assertEquals(1, pictures.length);
        // Exactly one file in DCIM/Camera, named with an IMG_ prefix, means the one command took
        // one picture.
        assertTrue(pictures[0].getName().startsWith("IMG_"));
        // the watch hears that its operation was done
        assertEquals(1, watch.writtenWith(0x0E).get(0)[1]);
    }

    @Test
    public void theWatchHearsNothingOfAnUnknownOperationOrOneThatFailed() throws Exception {
        WatchStandIn watch = new WatchStandIn("C0:55:66:77:88:04", "Lenovo G10 4456", "46.26").install();
        openCamera(watch);
        // Operation 7 is not one the app acts on.
        watch.send(WatchStandIn.frame(0x0F, 7));
        watch.send(WatchStandIn.frame(0x0F, 2)); // no video size here: the recording does not start
        // The count of 0x8F writes follows the commands sent, so waiting for two means both were
        // taken in before the folder is checked.
        await(() -> watch.writtenWith(0x8F).size() == 2);
        // Idling runs any work either command posted.
        shadowOf(Looper.getMainLooper()).idle();
        File folder = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        assertEquals(0, folder.list().length); // operation 7 took no picture

        // the picture cannot be written: a file stands where its folder goes
        assertTrue(folder.delete() && folder.createNewFile());
        watch.send(WatchStandIn.frame(0x0F, 1));
        // The third 0x8F write marks that the picture command arrived.
        await(() -> watch.writtenWith(0x8F).size() == 3);
        // A 0x0E answer could still come later, so the test waits a further 1.5 s of wall time;
        // without this, the empty check could pass too early.
        long end = System.currentTimeMillis() + 1500;
        await(() -> System.currentTimeMillis() > end);
        assertTrue(watch.writtenWith(0x0E).isEmpty());
    }
}
