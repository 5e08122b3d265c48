/*
 * Static checks on the device's Bluetooth Low Energy support and adapter state, plus a thin
 * wrapper around starting service discovery.
 */
package com.yf.gattlib.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;

public final class BleUtils {

    private BleUtils() {
    }

    public static boolean isBleEnabled(Context context) {
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // A missing Bluetooth service or adapter counts as not enabled instead of throwing.
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static boolean isBleSupported(Context context) {
        // Reports hardware support only; it says nothing about whether Bluetooth is switched on.
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * Starts service discovery; the result arrives in onServicesDiscovered.
     */
    public static boolean discoverServices(BluetoothGatt gatt) {
        // False means the discovery request was not started, so no callback follows.
        return gatt.discoverServices();
    }
}
