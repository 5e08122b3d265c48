package com.yf.gattlib.client.dfu;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattService;

import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.client.GattServiceCallback;
import com.yf.gattlib.client.GattUuids;

/**
 * Watches for the firmware-update (DFU) service: a watch that offers it takes its firmware through
 * DFU rather than through the data transfer of the UART service.
 */
public final class DfuManager extends GattServiceCallback {

    private static final DfuManager instance = new DfuManager();

    private boolean dfuService;

    private DfuManager() {
    }

    public static DfuManager getInstance() {
        return instance;
    }

    public void initialize() {
        dfuService = false;
        GattClientProxy.getInstance().addBleServiceCallback(this);
    }

    public boolean isDfuDevice() {
        return dfuService;
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        dfuService = gatt.getService(GattUuids.CUSTOM_SERVICE) != null;
    }

    @Override
    public boolean supportsService(BluetoothGattService service) {
        return GattUuids.CUSTOM_SERVICE.equals(service.getUuid());
    }

    @Override
    public void reset() {
    }
}
