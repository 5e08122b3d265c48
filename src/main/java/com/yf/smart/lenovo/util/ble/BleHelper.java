/*
 * Holds one shared BleHelper whose GattServiceProfile is built from three fixed UUIDs, passed to
 * it in service, transmit, receive order. init() creates the instance and getInstance() hands it
 * out, so init() must run first or getInstance() returns null. isSupportedModel tells whether a
 * DeviceModel is one of a fixed set of models.
 */
package com.yf.smart.lenovo.util.ble;

import com.yf.gattlib.device.GattServiceProfile;
import com.yf.smart.lenovo.sync.DeviceModel;

import java.util.UUID;

public class BleHelper {

    private static final UUID uartServiceUuid = UUID.fromString("6E400001-B5A3-F393-E0A9-77656C6F6F70");
    private static final UUID uartTxUuid      = UUID.fromString("6E400002-B5A3-F393-E0A9-77656C6F6F70");
    private static final UUID uartRxUuid      = UUID.fromString("6E400003-B5A3-F393-E0A9-77656C6F6F70");

    private GattServiceProfile gatt;
    private static  BleHelper instance;

    /**
     * Each call replaces the shared instance with a new one holding a fresh GattServiceProfile.
     */
    public static void init(){
        instance = new BleHelper();
    }

    public static BleHelper getInstance(){
        return instance;
    }

    BleHelper(){
        gatt = new GattServiceProfile(uartServiceUuid, uartTxUuid, uartRxUuid);

    }

    public boolean isConnected(){
        return false;
    }

    public GattServiceProfile getGatt(){
        return gatt;
    }

    public void onStatus(final boolean isConnected, final String deviceName) {}

    /**
     * True for exactly eleven models, compared by identity; any other value, including null, gives
     * false.
     */
    public  boolean isSupportedModel(DeviceModel model) {
        return model==DeviceModel.NOW
                ||model==DeviceModel.G02
                ||model==DeviceModel.G03
                ||model==DeviceModel.NOW2
                ||model==DeviceModel.SO2
                ||model==DeviceModel.B08
                ||model==DeviceModel.XH3
                ||model==DeviceModel.JOROTO_NOW2
                ||model==DeviceModel.XH3S
                ||model==DeviceModel.G10
                ||model==DeviceModel.WD03;
    }

    public Class<?> getCallbackClass() {
        return null;
    }

    public boolean dispatchEvent(StatisticsEvent type,int mode,Object... args) {
       return  false;
    }
}
