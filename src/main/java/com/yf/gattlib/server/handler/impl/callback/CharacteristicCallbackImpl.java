package com.yf.gattlib.server.handler.impl.callback;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.yf.gattlib.server.handler.CharacteristicCallback;
import com.yf.gattlib.server.handler.impl.CallbackRegistry;
import com.yf.gattlib.util.LogUtils;

/**
 * Characteristic B, the one the watch writes to: the value is kept and the write acknowledged.
 */
public class CharacteristicCallbackImpl implements CharacteristicCallback {

    private final CallbackRegistry registry;

    public CharacteristicCallbackImpl(CallbackRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onCharacteristicWrite(BluetoothDevice device, int requestId, BluetoothGattCharacteristic characteristic,
                                      boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
        LogUtils.logInfo("CharacteristicCallback", "write " + LogUtils.toHexString(value));
        characteristic.setValue(value);
        if (responseNeeded) {
            registry.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
        }
    }

    @Override
    public void onCharacteristicRead(BluetoothDevice device, int requestId, int offset,
                                     BluetoothGattCharacteristic characteristic) {
        registry.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristic.getValue());
    }

    @Override
    public void release() {
    }
}
