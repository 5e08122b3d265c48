package com.yf.gattlib.client;

import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattService;

/**
 * GATT callback that also reports which services it handles.
 */
public abstract class GattServiceCallback extends BluetoothGattCallback {

    /**
     *  Return true if service you are interested in is found.
     */
    abstract public boolean supportsService(BluetoothGattService bluetoothGattService);

    abstract public void reset();
}
