/*
 * refresh is the single place that decides the tab's state. It toggles between the scan view and
 * the bound view and starts an LE scan while nothing is bound. Otherwise it fills the name and
 * status text and swaps the watch face child fragment. It runs on every onResume and again on each
 * connection change or device-ready event, which arrive through a listener registered only between
 * onResume and onPause. Scan results and connection events are posted to the UI thread before they
 * touch views. Permission results drive the camera remote and the follow-up phone request.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.ble.scan.DeviceListAdapter;
import com.yf.gattlib.ble.scan.ScannedDevice;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.client.DeviceInfoGetter;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.sync.DeviceModel;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.ui.activity.AlarmClockActivity;
import com.yf.smart.lenovo.ui.activity.CameraActivity;
import com.yf.smart.lenovo.ui.activity.DeviceSettingActivity;
import com.yf.smart.lenovo.ui.activity.DisturbActivity;
import com.yf.smart.lenovo.ui.activity.ProblemActivity;
import com.yf.smart.lenovo.ui.activity.SendResourcesActivity;
import com.yf.smart.lenovo.ui.activity.SwimSettingActivity;
import com.yf.smart.lenovo.util.image.PermissionHelper;

/**
 * The device tab of MainActivity. With no watch bound it scans and lists the watches in range, and
 * a tap binds one. Once bound it shows the watch, its link, battery and firmware, a button that
 * opens DeviceSettingActivity with the settings layout of the model's family, the watch's own
 * screens, and the watch face store of models that take watch faces.
 */
public class DeviceSettingsFragment extends BaseFragment {

	private View scanView, boundView;
	private TextView nameText, infoText;
	private final WatchListAdapter watches = new WatchListAdapter();

	/**
	 * Each known advertiser is added or updated with its signal strength and the time it was seen,
	 * then the list redraws.
	 */
	private final BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Only the models the app knows are listed.
					if (DeviceModelUtil.getModelByName(device.getName()) != DeviceModel.NULL) {
						watches.addOrUpdate(new ScannedDevice(device, rssi, System.currentTimeMillis(), null));
						watches.notifyDataSetChanged();
					}
				}
			});
		}
	};

	private final ConnectionMonitor.ConnectionListener connectionListener = new ConnectionMonitor.ConnectionListener() {
		// One Runnable is reused for every event, so each state change or ready signal simply
		// triggers a full refresh.
		private final Runnable refreshTask = new Runnable() {
			@Override
			public void run() {
				refresh();
			}
		};

		@Override
		public void onConnectionStateChanged(String address, boolean connected) {
			runOnUiThread(refreshTask);
		}

		@Override
		public void onDeviceReady() {
			runOnUiThread(refreshTask);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_device_tab, container, false);
		scanView = v.findViewById(R.id.device_tab_scan);
		boundView = v.findViewById(R.id.device_tab_bound);
		nameText = (TextView) v.findViewById(R.id.device_tab_name);
		infoText = (TextView) v.findViewById(R.id.device_tab_info);
		ListView list = (ListView) v.findViewById(R.id.device_tab_watches);
		list.setAdapter(watches);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The scan is stopped before the tapped watch is bound.
				DeviceService.getInstance().stopScan();
				DeviceService.getInstance().bindDevice(watches.getDevice(position).device);
			}
		});
		v.findViewById(R.id.device_tab_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
				// The layout is chosen at tap time from the model current then, not when the view
				// was built.
				intent.putExtra("deviceSettingLayoutType", settingsLayoutOf(DeviceModelUtil.getCurrentModel()));
				startActivity(intent);
			}
		});
		// These intents are built once here and reused on every tap, since opens keeps the same
		// instance.
		opens(v, R.id.device_tab_alarms, new Intent(getActivity(), AlarmClockActivity.class));
		opens(v, R.id.device_tab_disturb, new Intent(getActivity(), DisturbActivity.class));
		opens(v, R.id.device_tab_swim, new Intent(getActivity(), SwimSettingActivity.class));
		opens(v, R.id.device_tab_resources, new Intent(getActivity(), SendResourcesActivity.class).putExtra("auto", false));
		opens(v, R.id.device_tab_problems, new Intent(getActivity(), ProblemActivity.class));
		v.findViewById(R.id.device_tab_camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The camera screen opens only from onGranted, once the permissions are granted.
				PermissionHelper.requestCameraRemote(DeviceSettingsFragment.this);
			}
		});
		// Location is requested each time the view is created; the phone request follows in
		// onRequestPermissionsResult.
		PermissionHelper.requestLocation(this);
		return v;
	}

	/**
	 * 103 is the camera remote's permissions (PermissionHelper.requestCameraRemote).
	 */
	@Override
	public void onGranted(int requestCode) {
		if (requestCode == 103) {
			startActivity(new Intent(getActivity(), CameraActivity.class));
		}
	}

	/**
	 * When the location request (102) ends, granted or refused, the phone set is asked for as Main does.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 102) {
			PermissionHelper.requestSmsPhone(getActivity());
		}
	}

	private void opens(View v, int id, final Intent intent) {
		v.findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		DeviceService.getInstance().addListener(connectionListener);
		refresh();
	}

	@Override
	public void onPause() {
		// The listener and the scan stop together here. onResume registers the listener again, and
		// refresh restarts the scan if the tab is still unbound.
		DeviceService.getInstance().removeListener(connectionListener);
		DeviceService.getInstance().stopScan();
		super.onPause();
	}

	/**
	 * Shows the bound watch, or scans while there is none.
	 */
	private void refresh() {
		DeviceService service = DeviceService.getInstance();
		boolean bound = service.hasBoundDevice();
		scanView.setVisibility(bound ? View.GONE : View.VISIBLE);
		boundView.setVisibility(bound ? View.VISIBLE : View.GONE);
		if (!bound) {
			// Unbound: only the scan runs, and the name, status and watch face part are left as
			// they were.
			service.startLeScan(scanCallback);
			return;
		}
		DeviceModel model = DeviceModelUtil.getCurrentModel();
		// A model the app does not know falls back to the name the service reports.
		nameText.setText(model != DeviceModel.NULL ? model.getLabel() : service.getDeviceName());
		DeviceInfoGetter info = GattApp.getInstance().getDeviceManager().getDeviceInfo();
		// The status covers three cases in order: disconnected, then connected but with GATT
		// initialisation not completed, then battery level and firmware version once ready.
		if (!service.isConnected()) {
			infoText.setText(R.string.ble_disconnected);
		} else if (!GattApp.getInstance().getGattInstance().isInitCompleted()) {
			infoText.setText(R.string.device_uniit_wati);
		} else {
			infoText.setText(getString(R.string.device_tab_info, info.getBatteryLevel(), info.getFirmwareVersion()));
		}
		WatchFaceType type = watchFaceTypeOf(model);
		Fragment faces = getChildFragmentManager().findFragmentById(R.id.device_tab_watch_faces);
		// With no face kind, an existing face list is removed. With a different kind, the list is
		// replaced and tagged with the kind's name, so the same kind is not rebuilt on every
		// refresh. commitNow applies the change at once, so the next refresh's lookup already sees
		// it.
		if (type == null && faces != null) {
			getChildFragmentManager().beginTransaction().remove(faces).commitNow();
		} else if (type != null && (faces == null || !type.name().equals(faces.getTag()))) {
			getChildFragmentManager().beginTransaction().replace(R.id.device_tab_watch_faces,
					WatchFaceListFragment.createFragment(WatchFaceListFragment.SortType.HOTTEST, type), type.name()).commitNow();
		}
	}

	/**
	 * The watches in range, each a line with its name.
	 */
	private static class WatchListAdapter extends DeviceListAdapter {
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows reuse the recycled view when one is given; otherwise they inflate the
			// platform's one-line item.
			TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_list_item_1, parent, false));
			view.setText(getDevice(position).getDisplayName());
			return view;
		}
	}

	/**
	 * The tab consumes no key: MainActivity's default handling follows.
	 */
	public boolean handleKeyDown(int keyCode) {
		return false;
	}

	/**
	 * BN01 bands (Now, G02, G03, Now2, SO2, M3S) take the "now" layout, WN02B01 watches (XH3, G10,
	 * W5, WD03) "watch3", the others "watch2".
	 */
	static int settingsLayoutOf(DeviceModel model) {
		// A null model becomes "", which matches no prefix and takes the watch2 layout; a BLE name
		// starting "WN02B01", for example, gets watch3.
		String key = model != null ? model.getBleName() : "";
		if (key.startsWith("BN01")) {
			return R.layout.layout_setting_device_now;
		}
		if (key.startsWith("WN02B01")) {
			return R.layout.layout_setting_device_watch3;
		}
		return R.layout.layout_setting_device_watch2;
	}

	/**
	 * The watch face kind of each model that takes faces (W02 draws XH2 faces), or null.
	 */
	static WatchFaceType watchFaceTypeOf(DeviceModel model) {
		// A null model, or any model not listed below, has no watch face kind, so refresh removes
		// the face list.
		if (model == null) {
			return null;
		}
		switch (model) {
		case B08:
			return WatchFaceType.XH2;
		case XH3:
			return WatchFaceType.XH3;
		case XH3S:
			return WatchFaceType.XH3S;
		case WD03:
			return WatchFaceType.WD03;
		default:
			return null;
		}
	}
}
