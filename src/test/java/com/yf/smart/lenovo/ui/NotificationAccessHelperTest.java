/*
 * Drives NotificationAccessHelper.start on a plain activity in three states of Bluetooth and the
 * listener grant, and checks what it launches: a Bluetooth enable request, a settings dialog or
 * the listener service. Each test sets the adapter and the secure setting before calling start,
 * then reads Robolectric's records of started activities, services and dialogs.
 */
package com.yf.smart.lenovo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.notification.NLService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The prompt for notification access that the main screen runs: Bluetooth first, then the listener grant. */
@RunWith(RobolectricTestRunner.class)
public class NotificationAccessHelperTest {
    Activity activity;
    BluetoothAdapter adapter;

    @Before
    public void setUp() {
        GattApp.getInstance().init(RuntimeEnvironment.getApplication());
        // Each test starts from a newly built activity and the adapter of its BluetoothManager,
        // whose enabled flag the tests set through the shadow.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = activity.getSystemService(BluetoothManager.class).getAdapter();
    }

    @Test
    public void bluetoothOffAsksToEnableItAndStopsThere() {
        // With the adapter off, start has to stop after the enable request, so no dialog may
        // follow it.
        shadowOf(adapter).setEnabled(false);
        NotificationAccessHelper.getInstance().start(activity);

        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        // The request is started for a result, so its code, 136, is part of what is checked.
        assertEquals(136, request.requestCode);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void withoutTheGrantADialogOpensTheSettings() {
        shadowOf(adapter).setEnabled(true);
        NotificationAccessHelper.getInstance().start(activity);
        // Idling the main looper runs any work that start posted, so the dialog is in place before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click is idled through as well before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing here handles the listener settings, so the accessibility settings open instead.
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void withTheGrantTheListenerServiceStarts() {
        shadowOf(adapter).setEnabled(true);
        // The setting is a colon-separated list of package/class entries; putting another app's
        // entry first checks that the helper finds its own entry past the start of the list.
        Settings.Secure.putString(activity.getContentResolver(), "enabled_notification_listeners",
                "other.app/other.app.Listener:" + activity.getPackageName() + "/" + NLService.class.getName());
        // Without clearing, getNextStartedService would return that earlier start rather than the
        // helper's.
        shadowOf(activity).clearStartedServices(); // the app's own start (sync service) comes first
        NotificationAccessHelper.getInstance().start(activity);

        Intent service = shadowOf(activity).getNextStartedService();
        assertEquals(NLService.class.getName(), service.getComponent().getClassName());
        // Once the grant is found, no dialog is expected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
