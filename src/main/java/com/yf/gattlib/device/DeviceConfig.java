package com.yf.gattlib.device;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.gattlib.client.dfu.DfuManager;
import com.yf.gattlib.client.GattClientProxy;
import com.yf.gattlib.db.LastConnection;
import com.yf.gattlib.instance.GattInstance;

import android.text.TextUtils;

/**
 * The watch the app is bound to, as the app asks about it: its binding (the last connection),
 * its link, the information read from it and what its model supports. The model checks go to
 * GattInstance, the link to GattClientProxy.
 */
public class DeviceConfig {

    /**
     * Whether the watch is told about a new connection by default.
     */
    public static boolean getDefaultConnectNotification() {
        return true;
    }

    private GattInstance gatt() {
        return GattApp.getInstance().getGattInstance();
    }

    // binding

    public boolean isBound() {
        return !TextUtils.isEmpty(getBoundAddress());
    }

    public String getBoundAddress() {
        return LastConnection.obtainLastConnection().device;
    }

    public boolean isBoundAddress(String address) {
        return address != null && address.equals(getBoundAddress());
    }

    public void clearBinding() {
        LastConnection connection = LastConnection.obtainLastConnection();
        if (connection.device != null) {
            connection.delete();
        }
    }

    // link

    public boolean isConnected() {
        return gatt().isConnected();
    }

    public boolean isConnecting() {
        return GattClientProxy.getInstance().isConnecting();
    }

    public String getDeviceAddress() {
        return GattClientProxy.getInstance().getDeviceAddress();
    }

    public String getAddress() {
        return getDeviceAddress();
    }

    public boolean isTargetDevice(String address) {
        return gatt().matchesAddress(address);
    }

    public boolean isCurrentDevice(String address) {
        return gatt().matchesAddress(address);
    }

    public boolean isDfuDevice() {
        return DfuManager.getInstance().isDfuDevice();
    }

    public DeviceConfig getCurrentDevice() {
        return this;
    }

    // information read from the watch

    public DeviceInfoGetter getDeviceInfo() {
        return gatt().getDeviceClient();
    }

    public DeviceInfoGetter getDeviceInfoGetter() {
        return gatt().getDeviceClient();
    }

    // what the model supports; XH3S and WD03 are the two generations of the extended watch

    public boolean isLargePacketDevice() {
        return gatt().isXh3sModel();
    }

    public boolean isLargePacketDeviceV2() {
        return gatt().isWd03Model();
    }

    public boolean isVariableMusicInfo() {
        return gatt().isXh3sModel();
    }

    public boolean isExtendedMusicInfo() {
        return gatt().isWd03Model();
    }

    public boolean isTrackOrderDirect() {
        return gatt().isXh3sModel();
    }

    public boolean isTrackOrderDirectV2() {
        return gatt().isWd03Model();
    }

    public boolean usesAltAntiDisturb() {
        return gatt().isXh3sModel();
    }

    public boolean usesAltAntiDisturbV2() {
        return gatt().isWd03Model();
    }

    public boolean isExtendedAlarmModel() {
        return gatt().isXh3sModel();
    }

    public boolean isExtendedAlarmModelV2() {
        return gatt().isWd03Model();
    }

    public boolean isExtendedDevice() {
        return gatt().isXh3sModel();
    }

    public boolean isExtendedFirmware() {
        return gatt().isWd03Model();
    }

    public boolean isLocationEnabled() {
        return gatt().isXh3sModel();
    }

    public boolean isWifiEnabled() {
        return gatt().isWd03Model();
    }

    public boolean isGpsEnabled() {
        return gatt().isXh3sModel();
    }

    public boolean isLbsEnabled() {
        return gatt().isWd03Model();
    }

    /**
     * Watches that handle the media-key command.
     */
    public boolean isNlsSupported() {
        return gatt().isWn02b01Model() || gatt().isWn02b01G10Model() || isNlsStatusSupported();
    }

    public boolean isNlsStatusSupported() {
        return gatt().isXh3sModel() || gatt().isWd03Model();
    }

    /**
     * Firmware of the new protocol counts the time zone in quarter hours.
     */
    public boolean supportsQuarterTimezone() {
        return getDeviceInfo().supportsNewProtocol();
    }

    public boolean supportsQuarterHourTimeZone() {
        return supportsQuarterTimezone();
    }

    public boolean useQuarterHours() {
        return supportsQuarterTimezone();
    }

    public DeviceConfig getTimeZoneConfig() {
        return this;
    }

    public DeviceConfig getCapabilities() {
        return this;
    }
}
