/*
 * Runs under Robolectric with the manifest's Application, which must be a LenovoApplication, and
 * checks what its startup installs. DeviceManager, BongDataStore and StandardRateStore must be the
 * instances behind the device and data singletons, and FirmwareBleConfig must be GattApp's data
 * source. The second test parses a user from JSON and stores it through setUserBean. It reads the
 * user back from DataStore under the "userBean" key, then clears it with null.
 */
package com.yf.smart.lenovo.Application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.ble.FirmwareBleConfig;
import com.yf.smart.lenovo.bong.db.BongDataStore;
import com.yf.smart.lenovo.bong.db.DeviceManager;
import com.yf.smart.lenovo.bong.db.StandardRateStore;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.device.StandardRateCache;
import com.yf.smart.lenovo.entity.UserBean;
import com.yf.smart.lenovo.util.DataStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The manifest's Application starts the app's stores, its device service and the firmware source. */
@RunWith(RobolectricTestRunner.class)
public class LenovoApplicationTest {

    @Test
    public void startBringsUpTheStoresTheDeviceServiceAndTheFirmwareSource() {
        // instanceof rather than an exact class check, so a subclass used as the test application
        // also passes.
        assertTrue(RuntimeEnvironment.getApplication() instanceof LenovoApplication);
        assertTrue(DeviceService.getInstance() instanceof DeviceManager);
        assertTrue(HealthDataStore.getInstance() instanceof BongDataStore);
        assertTrue(StandardRateCache.getInstance() instanceof StandardRateStore);
        assertTrue(GattApp.getInstance().getDataSource() instanceof FirmwareBleConfig);
    }

    @Test
    public void keepsTheLoggedInUserInItsStoreAndNullClearsIt() {
        LenovoApplication app = (LenovoApplication) RuntimeEnvironment.getApplication();
        // Stature arrives as a JSON number and must read back through getStatureDouble as 172.5;
        // targetSteps comes back as 8000.
        UserBean user = new Gson().fromJson("{\"userId\":\"42\",\"accessToken\":\"t1\",\"stature\":172.5,\"targetSteps\":8000}", UserBean.class);
        app.setUserBean(user);

        UserBean stored = (UserBean) DataStore.getInstance(app).getObject("userBean");
        assertEquals("42", stored.getUserId());
        assertEquals(172.5, stored.getStatureDouble(), 0);
        assertEquals(8000, stored.getTargetSteps());

        // After passing null, getObject for the same key must return null.
        app.setUserBean(null);
        assertNull(DataStore.getInstance(app).getObject("userBean"));
    }
}
