/*
 * Connects the transaction queue to the watch's GATT service, looking the UUIDs up from the
 * current data source on every call instead of keeping them. onServicesDiscovered must run first:
 * it stores the tx characteristic that write() needs and turns on rx notifications. Matching
 * notifications then go to queue.dispatchReceived with the sender's address, and each write
 * completion reports its status to queue.setReady.
 */
package com.yf.gattlib.client.transaction;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.client.GattServiceCallback;
import com.yf.gattlib.client.GattUuids;
import com.yf.gattlib.device.DeviceType;
import com.yf.gattlib.exception.ConfigException;

import java.util.Arrays;

/**
 * The queue's link to the watch over the data source's GATT profile: frames are written to its tx
 * characteristic, and what the watch notifies on rx goes back to the queue.
 */
class TransactionWriter extends GattServiceCallback {

    private final TransactionContext queue;
    /**
     * Null until discovery finds the service; write() throws while it is null.
     */
    private BluetoothGattCharacteristic tx;

    TransactionWriter(TransactionContext queue) {
        this.queue = queue;
    }

    private DeviceType profile() {
        return GattApp.getInstance().getDataSource().getType();
    }

    @Override
    public boolean supportsService(BluetoothGattService service) {
        return profile().getServiceUuid().equals(service.getUuid());
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        DeviceType type = profile();
        BluetoothGattService service = gatt.getService(type.getServiceUuid());
        // Cleared first so that a discovery which no longer finds the service keeps no
        // characteristic from an earlier one.
        tx = null;
        if (service == null) {
            return;
        }
        tx = service.getCharacteristic(type.getTxUuid());
        BluetoothGattCharacteristic rx = service.getCharacteristic(type.getRxUuid());
        if (rx != null) {
            // Enabling notification on the phone alone is not enough: the watch only notifies once
            // the client config descriptor holds ENABLE_NOTIFICATION_VALUE, and that descriptor
            // write is queued through GattClientProxy.
            gatt.setCharacteristicNotification(rx, true);
            BluetoothGattDescriptor descriptor = rx.getDescriptor(GattUuids.CLIENT_CONFIG_DESCRIPTOR);
            if (descriptor != null) {
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                GattClientProxy.getInstance().enqueueDescriptor(descriptor);
            }
        }
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (profile().getRxUuid().equals(characteristic.getUuid())) {
            queue.dispatchReceived(characteristic.getValue(), gatt.getDevice().getAddress());
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // A write completion on any characteristic counts here, and only GATT_SUCCESS marks the
        // queue ready.
        queue.setReady(status == BluetoothGatt.GATT_SUCCESS);
    }

    @Override
    public void reset() {
    }

    /**
     * Writes data in pieces of at most slice bytes, waiting delay ms between them.
     */
    void write(byte[] data, int slice, int delay) throws ConfigException {
        BluetoothGatt gatt = GattClientProxy.getInstance().getGatt();
        if (gatt == null || tx == null) {
            throw new ConfigException("No link to the device");
        }
        // A 45-byte frame with slice 20 goes out as 20, 20 and 5 bytes at offsets 0, 20 and 40,
        // sleeping before the second and third. Empty data sends nothing, and slice must be
        // positive.
        for (int offset = 0; offset < data.length; offset += slice) {
            if (offset > 0 && delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    throw new ConfigException("Interrupted");
                }
            }
            tx.setValue(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + slice)));
            // False means the write was not started; slices are spaced only by the delay, not by
            // waiting for onCharacteristicWrite.
            if (!gatt.writeCharacteristic(tx)) {
                throw new ConfigException("Write refused");
            }
        }
    }
}
