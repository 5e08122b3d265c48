/*
 * Operations on the current band session: connecting, and reading its address, name, model,
 * connection state and Bluetooth device.
 */
package com.yf.smart.lenovo.sync;

import android.bluetooth.BluetoothDevice;

public interface DeviceSession
{
    void connectDevice(BluetoothDevice device);
    String getDeviceAddress();
    boolean isConnected();
    String getDeviceName();
    String getDeviceModel();
    BluetoothDevice getBluetoothDevice();
}
