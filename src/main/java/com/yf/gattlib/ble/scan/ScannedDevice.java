/*
 * Holds one scan result: the device, an RSSI and timestamp that DeviceListAdapter overwrites on
 * repeat sightings, and an optional name source used for display.
 */
package com.yf.gattlib.ble.scan;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.yf.gattlib.naming.NameSource;

/**
 * ScannedDevice简单封装了扫描到的设备信息
 */
public class ScannedDevice
{
	/**
	 * 蓝牙设备的基本信息
	 */
	public final BluetoothDevice device;
	public int rssi;
	public long timestamp;
	/**
	 * 设备名称的接口
	 */
	public NameSource nameSource;

	public ScannedDevice(BluetoothDevice device, int rssi, long timestamp, NameSource nameSource)
	{
		this.device = device;
		this.rssi = rssi;
		this.timestamp = timestamp;
		this.nameSource = nameSource;
	}

	/**
	 * Uses the name source's name when it is non-empty, otherwise device.getName(), which may be
	 * null.
	 */
	public String getDisplayName()
	{
		// get device name from the name source, if any
		String name = null;
		if(nameSource != null)
			name = nameSource.getName();

		// fall back to the device name
		if(TextUtils.isEmpty(name))
			name = device.getName();

		return name;
	}

	@Override
	public boolean equals(Object o)
	{
		boolean isSame = false;
		if(o instanceof ScannedDevice)
		{
			// Compares this side's device name with the other side's display name, so a.equals(b)
			// and b.equals(a) can differ.
			isSame = device.getAddress().equals(((ScannedDevice) o).device.getAddress()) || (device.getName() != null && device.getName().equals(((ScannedDevice) o).getDisplayName()));
		}
		return isSame;
	}
}
