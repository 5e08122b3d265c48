package com.yf.smart.lenovo.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.sync.DeviceModel;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.ui.activity.DeviceSettingActivity;

/**
 * The device tab of MainActivity: the connected model, a button that opens DeviceSettingActivity
 * with the settings layout of the model's family, and the watch face store of models that take
 * watch faces.
 */
public class DeviceSettingsFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_device_tab, container, false);
		final DeviceModel model = DeviceModelUtil.getCurrentModel();
		((TextView) v.findViewById(R.id.device_tab_name)).setText(model != null ? model.getLabel() : "");
		v.findViewById(R.id.device_tab_settings).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(getActivity(), DeviceSettingActivity.class);
				intent.putExtra("deviceSettingLayoutType", settingsLayoutOf(model));
				startActivity(intent);
			}
		});
		WatchFaceType type = watchFaceTypeOf(model);
		if (type != null && savedInstanceState == null) {
			getChildFragmentManager().beginTransaction().add(R.id.device_tab_watch_faces,
					WatchFaceListFragment.createFragment(WatchFaceListFragment.SortType.HOTTEST, type)).commit();
		}
		return v;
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
