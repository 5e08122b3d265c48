/*
 * One BluetoothGattServerCallback dispatches characteristic reads and writes by UUID to the
 * callbacks given to register. A request for a UUID with no callback is answered with a
 * not-permitted status. Descriptor requests are answered from the value stored on the descriptor
 * itself. Connection changes keep the device set that notifyChanged loops over, and responses and
 * notifications both go through the server passed to the constructor.
 */
package com.yf.gattlib.server.handler.impl;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattServer;
import android.bluetooth.BluetoothGattServerCallback;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.yf.gattlib.server.handler.CallbackProvider;
import com.yf.gattlib.server.handler.CharacteristicCallback;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Routes the server's requests on one service to the callback registered for each
 * characteristic; descriptor writes (a client turning notifications on) are accepted here. It
 * keeps the devices connected to the server, which notifyChanged() tells of a new value.
 */
public class CallbackRegistry implements CallbackProvider {

    private final BluetoothGattServer gattServer;
    private final BluetoothGattService service;
    /**
     * Copy-on-write means a device added or removed while notifyChanged is looping does not throw
     * ConcurrentModificationException. The loop sees the set as it was when it began.
     */
    private final Set<BluetoothDevice> devices = new CopyOnWriteArraySet<>();
    /**
     * Keyed by characteristic UUID, so registering a second callback for the same UUID replaces
     * the first.
     */
    private final Map<UUID, CharacteristicCallback> callbacks = new HashMap<>();

    private final BluetoothGattServerCallback callback = new BluetoothGattServerCallback() {
        @Override
        public void onConnectionStateChange(BluetoothDevice device, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                devices.add(device);
            } else {
                devices.remove(device);
            }
        }

        @Override
        public void onCharacteristicReadRequest(BluetoothDevice device, int requestId, int offset,
                                                BluetoothGattCharacteristic characteristic) {
            CharacteristicCallback target = callbacks.get(characteristic.getUuid());
            if (target != null) {
                target.onCharacteristicRead(device, requestId, offset, characteristic);
            } else {
                sendResponse(device, requestId, BluetoothGatt.GATT_READ_NOT_PERMITTED, offset, null);
            }
        }

        @Override
        public void onCharacteristicWriteRequest(BluetoothDevice device, int requestId,
                                                 BluetoothGattCharacteristic characteristic, boolean preparedWrite,
                                                 boolean responseNeeded, int offset, byte[] value) {
            CharacteristicCallback target = callbacks.get(characteristic.getUuid());
            if (target != null) {
                target.onCharacteristicWrite(device, requestId, characteristic, preparedWrite, responseNeeded, offset, value);
            } else if (responseNeeded) {
                sendResponse(device, requestId, BluetoothGatt.GATT_WRITE_NOT_PERMITTED, offset, null);
            }
        }

        @Override
        public void onDescriptorWriteRequest(BluetoothDevice device, int requestId, BluetoothGattDescriptor descriptor,
                                             boolean preparedWrite, boolean responseNeeded, int offset, byte[] value) {
            // The written value is stored on the descriptor before the reply, so a later
            // descriptor read returns what the client wrote.
            descriptor.setValue(value);
            if (responseNeeded) {
                sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value);
            }
        }

        @Override
        public void onDescriptorReadRequest(BluetoothDevice device, int requestId, int offset,
                                            BluetoothGattDescriptor descriptor) {
            sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, descriptor.getValue());
        }
    };

    public CallbackRegistry(BluetoothGattServer gattServer, BluetoothGattService service) {
        this.gattServer = gattServer;
        this.service = service;
    }

    public void register(UUID characteristic, CharacteristicCallback callback) {
        callbacks.put(characteristic, callback);
    }

    /**
     * Returns the registry itself; its getCallback gives the server callback above.
     */
    public CallbackProvider getCallbackProvider() {
        return this;
    }

    @Override
    public BluetoothGattServerCallback getCallback() {
        return callback;
    }

    public void sendResponse(BluetoothDevice device, int requestId, int status, int offset, byte[] value) {
        gattServer.sendResponse(device, requestId, status, offset, value);
    }

    /**
     * Sets the new value on the characteristic taken from the service, then notifies each device
     * connected at that moment. Passing confirm as false sends a notification, not an indication.
     */
    public void notifyChanged(UUID characteristic, byte[] value) {
        BluetoothGattCharacteristic target = service.getCharacteristic(characteristic);
        target.setValue(value);
        for (BluetoothDevice device : devices) {
            gattServer.notifyCharacteristicChanged(device, target, false);
        }
    }
}
