/*
 * Turns a band's reported model or Bluetooth name into the key strings that DeviceModel matches.
 * The current model is found by reading the model name from the gatt device info, falling back to
 * the DeviceService device name without its last word, mapping that through a case-insensitive
 * name table to a key, then looking the key up in DeviceModel.
 */
package com.yf.smart.lenovo.sync;

import android.text.TextUtils;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.device.DeviceService;

public class DeviceModelUtil
{
    /**
     * Drops the text from the last space on, for example "Lenovo G03 A1B2" becomes "Lenovo G03". A
     * string with no space, or whose only space is at index 0, is returned unchanged, as are null
     * and empty values.
     */
    public static String stripLastWord(String value)
    {
        if (!TextUtils.isEmpty(value))
        {
            int lastSpace = value.lastIndexOf(" ");
            if (lastSpace > 0)
            {
                value = value.substring(0, lastSpace);
            }
        }
        return value;
    }

    /**
     * Prefers the model name from the device info. Only when that is empty does it use the
     * session's device name with its last word stripped, and returns "" if both are empty.
     */
    public static String getConnectedDeviceName()
    {
        String model = GattApp.getInstance().getDeviceManager().getDeviceInfo().getModelName();

        if (TextUtils.isEmpty(model))
        {
            String deviceName = DeviceService.getInstance().getDeviceName();
            if (!TextUtils.isEmpty(deviceName))
            {
                model = stripLastWord(deviceName);
            }else {
                model = "";
            }
        }
        return model;
    }

    public static DeviceModel getCurrentModel()
    {
        return DeviceModel.fromBleName(getCurrentModelKey());
    }

    public static DeviceModel getModelByName(String value)
    {
        return DeviceModel.fromBleName(toModelKeyByName(value));
    }

    /**
     * Compares the current key against the four BN01SH02 keys, so an unmatched model ("" key) is
     * not in the family.
     */
    public static boolean isSh02Family() {
        String modelKey = getCurrentModelKey();
        return "BN01SH02_Now2".equals(modelKey) || "BN01SH02_G03".equals(modelKey) || "BN01SH02_SO2".equals(modelKey) || "BN01SH02_Joroto_Now2".equals(modelKey);
    }

    /**
     * Matching is case-insensitive and returns "" for null or unknown input. Some models accept
     * only one spelling: "Lenovo W5" maps to WN02B01_XH3S but plain "W5" gives "", while both
     * "G03" and "Lenovo G03" map to BN01SH02_G03.
     */
    public static String toModelKey(String connectedModel)
    {
        String key = "";
        if ("Now".equalsIgnoreCase(connectedModel))
        {
            key = "BN01L02_Now";
        }else if ("G02".equalsIgnoreCase(connectedModel))
        {
            key = "BN01L02_G02";
        }else if ("Now2".equalsIgnoreCase(connectedModel))
        {
            key = "BN01SH02_Now2";
        }else if ("Lenovo G03".equalsIgnoreCase(connectedModel) || "G03".equalsIgnoreCase(connectedModel))
        {
            key = "BN01SH02_G03";
        }else if ("SO2".equalsIgnoreCase(connectedModel))
        {
            key = "BN01SH02_SO2";
        }else if ("B08".equalsIgnoreCase(connectedModel) || "WN08B08".equalsIgnoreCase(connectedModel))
        {
            key = "WN08B08";
        }else if ("XH3".equalsIgnoreCase(connectedModel) || "Kivalo".equalsIgnoreCase(connectedModel))
        {
            key = "WN02B01";
        }else if ("JOROTO M3S".equalsIgnoreCase(connectedModel) || "M3S".equalsIgnoreCase(connectedModel))
        {
            key = "BN01SH02_Joroto_Now2";
        }else if ("Lenovo W5".equalsIgnoreCase(connectedModel)) {
            key = "WN02B01_XH3S";
        }else if ("Lenovo G10".equalsIgnoreCase(connectedModel)) {
            key = "WN02B01_G10";
        }else if ("WD03".equalsIgnoreCase(connectedModel)) {
            key = "WN02B01_WD03";
        }
        return key;
    }

    public static String getCurrentModelKey()
    {
        return toModelKey(getConnectedDeviceName());
    }

    /**
     * Strips the last word before mapping, so "Lenovo G10 1234" becomes "Lenovo G10" and then
     * "WN02B01_G10"; empty input returns "" without a lookup.
     */
    public static String toModelKeyByName(String value)
    {
        if (TextUtils.isEmpty(value))
        {
            return "";
        }else {
            return toModelKey(stripLastWord(value));
        }
    }
}
