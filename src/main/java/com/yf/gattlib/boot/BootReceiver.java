/*
 * Starts the GATT server service when the boot-completed broadcast arrives, but only if that
 * service is not already running and Bluetooth LE is both enabled and supported. onReceive first
 * filters on the intent action, then asks ServiceUtils whether a service with GattServerService's
 * class name is running, and only then checks the two BLE conditions before starting the service
 * through the GattApp singleton.
 */
package com.yf.gattlib.boot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.ServiceUtils;
import com.yf.gattlib.ble.BleUtils;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.server.android.GattServerService;

/**
 * Starts {@link GattServerService} once the boot-completed broadcast arrives.
 * Requires the {@link android.Manifest.permission#RECEIVE_BOOT_COMPLETED} permission
 * in the manifest.
 */
public class BootReceiver extends BroadcastReceiver {

    private final static String TAG = BootReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, including an intent with a null action, makes the receiver return
        // without doing anything.
        if (isNotBootAction(intent)) {
            return;
        }

        // A service that is already running is only logged and is not restarted.
        if (isServiceRunning(context)) {
            LogUtils.logDebug(TAG, "GattServerService is running");
        } else {
            if (!BleUtils.isBleEnabled(context)) {
                LogUtils.logDebug(TAG, "BLE is not enabled");
                return;
            }
            if (!BleUtils.isBleSupported(context)) {
                LogUtils.logDebug(TAG, "Unsupported BLE");
                return;
            }
            LogUtils.logDebug(TAG, "boot completed, start GattServerService");
            GattApp.getInstance().startGattServerService();
        }
    }

    private boolean isNotBootAction(Intent intent) {
        return !Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction());
    }

    private boolean isServiceRunning(Context context) {
        // The service is matched by the fully qualified class name of GattServerService.
        return ServiceUtils.isServiceRunning(context,
                GattServerService.class.getName());
    }
}
