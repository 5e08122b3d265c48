/*
 * Starts and stops a Bluetooth LE scan on the default adapter, choosing once per instance between
 * the adapter's LE scan and classic discovery filtered to LE devices. Both paths report through
 * the single LeScanCallback given to startScan. stopScan undoes whichever path useLegacyScan
 * selected, and the scanning flag turns a repeated stop into a no-op.
 */
package com.yf.gattlib.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yf.gattlib.device.DeviceModel;
import com.yf.gattlib.util.LogUtils;

import java.util.UUID;

public class BleScanner
{
	/**
	 * Replaced by the callback passed to startScan; until then it only logs each result.
	 */
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback()
	{
		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord)
		{
			LogUtils.log("Scanner", "onLeScan, device=" + device.getAddress() + ", " + device.getName() + ", rssi=" + rssi);
		}
	}; // 扫描回调
	private boolean scanning; // 扫描状态标识
	/**
	 * RSSI reported for a discovery result whose intent carries no EXTRA_RSSI.
	 */
	private final short defaultRssi = (short) -60;
	/**
	 * Passed in place of the scan record for discovery results; it holds no data from the device.
	 */
	private final byte[] manufacturerData = {0, 0};
	private Context context;
	private boolean useLegacyScan;

	public static BleScanner create(Context context)
	{
		return new BleScanner(context);
	}

	private BleScanner(Context context)
	{
		this.context = context;
		scanning = false;
		// Read once here, so startScan and stopScan on one instance always take the same path.
		useLegacyScan = DeviceModel.requiresLegacyScan();
	}

	public synchronized void startScan(BluetoothAdapter.LeScanCallback cb)
	{
		startScan(null, cb);
	}

	/**
	 * A null or empty serviceUuids scans for every device. Only the legacy path applies the UUID
	 * filter; discovery ignores it.
	 */
	public synchronized void startScan(UUID[] serviceUuids, BluetoothAdapter.LeScanCallback cb)
	{
		scanCallback = cb;
		// Set even when the adapter is missing or disabled, so stopScan always clears the flag.
		scanning = true;

		if(BluetoothAdapter.getDefaultAdapter() != null && BluetoothAdapter.getDefaultAdapter().isEnabled())
		{
			if(useLegacyScan)
			{
				if(serviceUuids == null || serviceUuids.length == 0)
					BluetoothAdapter.getDefaultAdapter().startLeScan(scanCallback);
				else
					BluetoothAdapter.getDefaultAdapter().startLeScan(serviceUuids, scanCallback);
			}
			else
			{
				IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
				filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
				// Registered on each start and unregistered in stopScan; it turns discovery
				// broadcasts into onLeScan calls on the current callback.
				context.registerReceiver(discoveryReceiver, filter);
				BluetoothAdapter.getDefaultAdapter().startDiscovery();
			}
		}
	}

	private BroadcastReceiver discoveryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if(BluetoothDevice.ACTION_FOUND.equals(action))
			{
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

				// Classic and dual-mode devices are dropped, so the callback sees only LE-only
				// devices.
				if(device.getType() == BluetoothDevice.DEVICE_TYPE_LE)
				{
					short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, defaultRssi);

					scanCallback.onLeScan(device, rssi, manufacturerData);
				}
			}
			else if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action))
			{
			}
		}
	};

	public synchronized void stopScan()
	{
		if(!scanning)
			return;

		scanning = false;

		// On the discovery path, cleanup runs even with the adapter off so the receiver still gets
		// unregistered. The legacy path needs the adapter enabled.
		if(BluetoothAdapter.getDefaultAdapter() != null && (BluetoothAdapter.getDefaultAdapter().isEnabled() || !useLegacyScan))
		{
			if(useLegacyScan)
			{
				if(scanCallback != null)
				{
					try
					{
						BluetoothAdapter.getDefaultAdapter().stopLeScan(scanCallback);
					}
					catch(Exception e)
					{
						LogUtils.logThrowable(e);
					}
					scanCallback = null;
				}
			}
			else
			{
				BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
				// unregisterReceiver throws if the receiver was never registered, as when
				// startScan found the adapter missing or off. That exception is caught and
				// printed.
				try
				{
					context.unregisterReceiver(discoveryReceiver);
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}
}
