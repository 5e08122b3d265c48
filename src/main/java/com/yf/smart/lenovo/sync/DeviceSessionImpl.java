/*
 * Implements DeviceSession by delegating to the GattApp device manager and the GattClientProxy
 * singleton; it keeps no connection state of its own.
 */
package com.yf.smart.lenovo.sync;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.gattlib.client.GattClientProxy;

public class DeviceSessionImpl implements DeviceSession
{

    private GattApp gattLib = GattApp.getInstance();
    /**
     * Device info is read once at construction and reused by getDeviceModel, while getDeviceName
     * fetches it again on each call.
     */
    private DeviceInfoGetter deviceInfo = gattLib.getDeviceManager().getDeviceInfo();

    @Override
    public void connectDevice(BluetoothDevice device)
    {
        GattClientProxy.getInstance().setDevice(device);
    }

    @Override
    public String getDeviceAddress()
    {
        return gattLib.getDeviceManager().getDeviceAddress();
    }

    @Override
    public String getDeviceName()
    {
        BluetoothDevice device = getBluetoothDevice();
        String name = "";

        if (device != null)
        {
            // Any exception from the platform name lookup is swallowed, leaving the name empty so
            // the device-info fallback below is used.
            try
            {
                name = device.getName();
            }
            catch (Exception ex)
            {
            }
        }
        // Also covers no connected device and a null name, both of which fall through to the name
        // from the device info.
        if (TextUtils.isEmpty(name))
        {
            name = gattLib.getDeviceManager().getDeviceInfo().getDeviceName();
        }

        return name;
    }

    @Override
    public String getDeviceModel()
    {
        return deviceInfo.getModelNumber();
    }

    @Override
    public BluetoothDevice getBluetoothDevice()
    {
        return GattClientProxy.getInstance().getDevice();
    }

    @Override
    public boolean isConnected()
    {
        return gattLib.getDeviceManager().isConnected();
    }
}
