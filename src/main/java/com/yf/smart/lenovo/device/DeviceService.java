/*
 * Abstract device service that joins the DeviceSession connection queries with scanning, binding,
 * connecting, property lookup and connection-listener methods. Subclasses supply all behaviour;
 * the base class only keeps a static reference so other code can reach the active implementation
 * through getInstance.
 */
package com.yf.smart.lenovo.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.smart.lenovo.sync.DeviceSession;

public abstract class DeviceService implements DeviceSession
{
    private static DeviceService instance;

    /**
     * Returns null until some subclass has been constructed.
     */
    public static DeviceService getInstance() {
        return instance;
    }

    /**
     * Each construction overwrites the stored instance, so getInstance returns the most recently
     * created subclass.
     */
    protected DeviceService() {
        instance = this;
    }

    public abstract boolean isServiceRunning();
    public abstract String getConnectedAddress();

    public abstract void startService();
    public abstract void stopService();

    public abstract void disconnectDevice(BluetoothDevice device);

    public abstract String getDeviceProperty(String propName);

    public abstract void startLeScan(BluetoothAdapter.LeScanCallback callback);

    public abstract void addListener(ConnectionMonitor.ConnectionListener listener);
    public abstract void removeListener(ConnectionMonitor.ConnectionListener listener);
    public abstract void connectByInfo(String deviceName, String modelName, String address);
    public abstract boolean isDeviceBonded(BluetoothDevice device);

    public abstract void bindDevice(BluetoothDevice device);
    public abstract void unbindDevice();
    public abstract void stopScan();
    public abstract boolean hasBoundDevice();
    public abstract String getDeviceNameSuffix();
}
