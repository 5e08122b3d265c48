package com.yf.smart.lenovo.ui.dialog;

import static com.yf.host.WatchLink.await;
import static com.yf.host.WatchLink.bindFromDeviceTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.app.GattApp;
import com.yf.host.WatchStandIn;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.ui.activity.DeviceSettingActivity;
import com.yf.smart.lenovo.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Main's device tab: the watches in range, binding one with a tap, and unbinding it again. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabTest {

    private static int run;
    private final Application app = RuntimeEnvironment.getApplication();
    // each test its own watches: the link singletons outlive a test
    private final WatchStandIn g10 = new WatchStandIn(String.format("C0:77:66:55:%02X:01", ++run), "Lenovo G10 4401", "46.26").install();
    private final WatchStandIn w5 = new WatchStandIn(String.format("C0:77:66:55:%02X:02", run), "Lenovo W5 4402", "45.12").install();
    private MainActivity main;

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** Opens Main with no watch bound, lets both watches advertise and taps the G10. */
    private void bindTheG10() {
        ((LenovoApplication) app).setUserBean(new UserBean());
        main = bindFromDeviceTab(g10, w5, g10);
        ListView list = (ListView) main.findViewById(R.id.device_tab_watches);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("Lenovo G10 4401", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        await(() -> text(R.id.device_tab_info).equals("Battery 80%, firmware 46.26"));
    }

    @Test
    public void aWatchInRangeIsBoundWithATapAndShown() {
        bindTheG10();
        assertTrue(DeviceService.getInstance().hasBoundDevice());
        assertEquals(g10.address, GattApp.getInstance().getDeviceConfig().getBoundAddress());
        assertEquals(View.GONE, main.findViewById(R.id.device_tab_scan).getVisibility());
        assertTrue(text(R.id.device_tab_name).contains("G10"));
    }

    @Test
    public void unbindingInTheSettingsDropsTheWatchAndTheTabScansAgain() {
        bindTheG10();
        main.findViewById(R.id.device_tab_settings).performClick();
        DeviceSettingActivity settings = Robolectric.buildActivity(DeviceSettingActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        settings.findViewById(R.id.disconnect_device).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> main.findViewById(R.id.device_tab_scan).getVisibility() == View.VISIBLE);

        assertFalse(DeviceService.getInstance().hasBoundDevice());
        assertFalse(DeviceService.getInstance().isConnected());
        assertTrue(settings.isFinishing());
        ListView list = (ListView) main.findViewById(R.id.device_tab_watches);
        w5.advertise(-60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lenovo W5 4402", ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString());
    }
}
