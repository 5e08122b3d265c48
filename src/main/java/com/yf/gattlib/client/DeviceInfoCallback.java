/*
 * Handles the standard battery, device information, current time and generic access services for
 * the connection held by GattClientProxy, through one shared callback instance. Once register()
 * adds it to the proxy, service discovery turns on battery level notifications, and each
 * notification is logged and broadcast as raw bytes. DeviceInfoGetter drives reads through
 * readCharacteristic. Each result comes back through onCharacteristicRead, which hands the value
 * to the getter so its queue moves on.
 */
package com.yf.gattlib.client;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.exception.ConnectionException;
import com.yf.gattlib.util.LogUtils;

import java.util.UUID;

public class DeviceInfoCallback extends GattServiceCallback {

    /**
     * Private so that getInstance() is the only way to get the instance that register() and
     * DeviceInfoGetter share.
     */
    private DeviceInfoCallback(){}

    public static DeviceInfoCallback getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * The holder class loads on the first getInstance() call, so the instance is created lazily
     * and only once, with JVM class initialization guarding against races.
     */
    private static class SingletonHolder {
        static final DeviceInfoCallback INSTANCE = new DeviceInfoCallback();
    }

    public void register() {
        GattClientProxy.getInstance().addBleServiceCallback(this);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        // The superclass call runs first. The battery subscription is set up only if both the
        // service and the characteristic were found.
        super.onServicesDiscovered(gatt, status);

        // Subscribe for battery level notifications
        BluetoothGattService batteryService = gatt.getService(GattUuids.BATTERY_SERVICE);
        LogUtils.logDefault("DeviceInfoContext battery service= "+batteryService);
        if(batteryService != null){
            BluetoothGattCharacteristic batteryLevel = batteryService.getCharacteristic(GattUuids.BATTERY_LEVEL);
            if(batteryLevel != null){
                // setCharacteristicNotification only enables local delivery. The remote device
                // sends notifications only once its client config descriptor holds the enable
                // value, which is what the next steps prepare.
                LogUtils.logDefault("DeviceInfoContext enableNotification= "+gatt.setCharacteristicNotification(batteryLevel, true));
                BluetoothGattDescriptor descriptor =batteryLevel.getDescriptor(GattUuids.CLIENT_CONFIG_DESCRIPTOR);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    // The descriptor is not written here; it is handed to the proxy's queue with
                    // its new value set.
                    GattClientProxy.getInstance().enqueueDescriptor(descriptor);
                }
            }
        }
    }


    @Override
    public boolean supportsService(BluetoothGattService bluetoothGattService) {
        boolean ret = false;

        UUID serviceUuid = bluetoothGattService.getUuid();
        // Linear scan over the four service UUIDs below; a service with any other UUID gets false.
        for (UUID uuid : serviceUuids) {
            if (uuid.equals(serviceUuid)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    @Override
    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        // Only battery level notifications are handled. They are broadcast as the raw value bytes
        // and do not update DeviceInfoGetter's stored battery level.
        if (GattUuids.BATTERY_LEVEL.equals(characteristic.getUuid())) {
            LogUtils.logInfo("DeviceInfoContext", "BATTERY_CHAR_LEVEL_UUID=" + LogUtils.toHexString(characteristic.getValue()));
            IntentBroadcaster.getInstance().send("battery", new Object[]{characteristic.getValue()});
        }
    }


    @Override
    public void reset() {

    }

    @Override
    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        // Every read result, whatever its status, is forwarded with the device address and service
        // UUID, so DeviceInfoGetter can store it and start its next queued read.
        DeviceInfoGetter.getInstance().onValueRead(
                gatt.getDevice().getAddress(),
                characteristic.getService().getUuid(),
                characteristic.getUuid(),
                characteristic.getValue());
    }

    private UUID[] serviceUuids = new UUID[] {
            GattUuids.BATTERY_SERVICE,
            GattUuids.DEVICE_INFO_SERVICE,
            GattUuids.CURRENT_TIME_SERVICE,
            GattUuids.GENERIC_ACCESS_SERVICE
    };

    /**
     * Throws when there is no connection, the service or characteristic was not discovered, or the
     * read could not be started; DeviceInfoGetter turns
     * that into a null value so its queue keeps moving.
     */
    public void readCharacteristic(UUID serviceUuid, UUID characteristicUuid) throws ConnectionException {
        BluetoothGatt gatt = GattClientProxy.getInstance().getGatt();
        if (gatt == null) {
            throw new ConnectionException("Null Gatt");
        }
        BluetoothGattService service = gatt.getService(serviceUuid);
        if (service == null) {
            throw new ConnectionException("Null Service");
        }
        BluetoothGattCharacteristic characteristic = service.getCharacteristic(characteristicUuid);
        if (characteristic == null) {
            throw new ConnectionException("Null Characteristic");
        }
        // A false return means no request went out and no onCharacteristicRead will follow, so
        // throwing lets DeviceInfoGetter's catch feed in a null value instead of waiting.
        if (!gatt.readCharacteristic(characteristic)) {
            throw new ConnectionException("Read not started");
        }
    }
}
