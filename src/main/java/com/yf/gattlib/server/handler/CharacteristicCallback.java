/*
 * Handles write and read requests for a single characteristic. release is called when the owning
 * GattServiceHandler is released.
 */
package com.yf.gattlib.server.handler;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;

public interface CharacteristicCallback
{
    void onCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                               boolean preparedWrite, boolean responseNeeded, int offset, byte[] value);

    void onCharacteristicRead(BluetoothDevice device, int requestId, int offset,
                              BluetoothGattCharacteristic characteristic);
    void release();

}
