/*
 * Runs PermissionHelper against a Robolectric activity that hands results back to the helper and
 * records each onGranted or onDenied. A partly granted storage request asks only for the missing
 * permission under code 101. A fully granted camera request reports granted 100 without asking the
 * system. When the rationale is due, a camera request shows a dialog first: cancelling it reports
 * denied, and confirming it asks the system.
 */
package com.yf.smart.lenovo.util.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Runtime permissions: only what is missing is asked for, after the rationale when one is due. */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    /** A screen that hands the results to PermissionHelper, as the app's BaseActivity does. */
    public static class Screen extends Activity implements PermissionCallback {
        /**
         * Each outcome as "granted" or "denied" plus the request code, in the order reported.
         */
        final List<String> outcomes = new ArrayList<>();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Passing the results to the helper is what turns the system's answer into onGranted
            // or onDenied.
            PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }

        @Override
        public void onGranted(int requestCode) {
            outcomes.add("granted " + requestCode);
        }

        @Override
        public void onDenied(int requestCode) {
            outcomes.add("denied " + requestCode);
        }
    }

    private Screen screen;
    private ShadowActivity shadow;

    @Before
    public void setUp() {
        // A fresh, set-up activity for each test, so the recorded requests and outcomes start
        // empty.
        screen = Robolectric.buildActivity(Screen.class).setup().get();
        shadow = shadowOf(screen);
    }

    @Test
    public void asksTheSystemOnlyForWhatIsMissing() {
        // Read is granted in advance, so only write storage is missing.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        PermissionHelper.requestStorage(screen);

        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(101, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // There is no outcome yet: the helper waits for the system's answer.
        assertTrue(screen.outcomes.isEmpty());
    }

    @Test
    public void reportsGrantedAtOnceWhenNothingIsMissing() {
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestCamera(screen);

        // Null means the system was never asked.
        assertEquals(null, shadow.getLastRequestedPermission());
        assertEquals("[granted 100]", screen.outcomes.toString());
    }

    @Test
    public void showsTheRationaleFirstAndReportsDeniedWhenItIsCancelled() {
        // With the rationale due, the helper shows a dialog instead of asking the system straight
        // away.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        PermissionHelper.requestCamera(screen);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shadow.getLastRequestedPermission());

        AlertDialog rationale = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancelling the rationale reports denied for code 100, with no system request.
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[denied 100]", screen.outcomes.toString());

        // Asked again; this time the positive button leads to a system request for the camera
        // alone.
        PermissionHelper.requestCamera(screen);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
    }
}
