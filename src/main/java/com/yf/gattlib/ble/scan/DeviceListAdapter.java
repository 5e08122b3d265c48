/*
 * Keeps up to 20 scanned devices for a list view, matched through ScannedDevice.equals. A repeat
 * sighting updates the stored entry's RSSI and timestamp instead of adding a row.
 */
package com.yf.gattlib.ble.scan;

import android.os.Handler;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备列表的Adapter，抽象类。为了Adapter能够刷新，列表已改变的情况需要及时调用notifyDataSetChanged
 */
public abstract class DeviceListAdapter extends BaseAdapter
{
	//用于存储扫描到的设备列表
	protected List<ScannedDevice> items = new ArrayList<ScannedDevice>();
	private Handler handler = new Handler();

	/**
	 * 添加或更新ScannedDevice到列表中
	 * 即：如果列表中没有此设备，则添加，如果列表中有此设备，则更新RSSI和时间戳
	 * @param scannedDevice 输入参数
	 * @return true表示添加成功；false表示更新成功
	 */
	public boolean addOrUpdate(ScannedDevice scannedDevice)
	{
		boolean result = false;

		//没有包含此设备，则添加
		if(!items.contains(scannedDevice))
		{
			//列表最多存储20个，满了就先删除信号最弱的设备
			if(items.size() >= 20)
			{
				// On the 21st distinct device, the stored entry with the lowest RSSI is removed
				// before the new one is added. For example, -90 goes when the others are -50 and
				// -70, even if the newcomer is weaker.
				items.remove(findOldest());
			}
			items.add(scannedDevice);
			result = true;
		}
		//包含设备，则更新相关参数
		else
		{
			// indexOf uses the same equals as contains, so a match by name can update an entry
			// with a different address.
			int index = items.indexOf(scannedDevice);
			ScannedDevice olderScannedDevice = items.get(index);
			olderScannedDevice.rssi = scannedDevice.rssi;
			olderScannedDevice.timestamp = scannedDevice.timestamp;
			result = false;
		}
		return result;
	}

	private ScannedDevice findOldest()
	{
		// Ties keep the earlier index, because only a strictly lower RSSI moves it.
		int oldestIndex = 0;
		for(int i = 0; i < items.size(); i++)
		{
			//查找最弱的rssi
			if(items.get(oldestIndex).rssi > items.get(i).rssi)
				oldestIndex = i;
		}
		return items.get(oldestIndex);
	}

	public ScannedDevice getDevice(int position)
	{
		return items.get(position);
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		return items.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// Ids are positions, so they shift when an entry is removed.
		return position;
	}
}
