/*
 * Runs the EPO controller and update manager, and triggers periodic data syncs with the device
 * while the service lives. When "auto_sync_notify_time" is 1, scheduleSync posts itself again
 * after four hours. It syncs only when a network is available, the hour is in range and the device
 * is connected. A preference listener starts or cancels this chain when the setting changes, and
 * destruction cancels it and releases both EPO helpers.
 */
package com.yf.smart.lenovo.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.gps.EpoLocationController;
import com.yf.smart.lenovo.gps.EpoUpdateManager;
import com.yf.smart.lenovo.sync.DeviceSyncManager;
import com.yf.smart.lenovo.util.AppHelper;

import java.util.Calendar;
import java.util.Date;

public class SyncDataService extends Service implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final String TAG = SyncDataService.class.getSimpleName();

	private AppHelper appHelper = new AppHelper();
	/**
	 * This handler is bound to the looper of the thread that creates the service, and syncRunnable
	 * runs on that looper.
	 */
	private Handler handler = new Handler();

	private EpoLocationController epoController;
	private EpoUpdateManager updateManager;

	@Override
	public void onCreate() {
		super.onCreate();
		GattApp.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
		if (epoController == null) {
			epoController = new EpoLocationController();
			epoController.start(LenovoApplication.appContext);
		}
		if (updateManager == null) {
			updateManager = new EpoUpdateManager();
			updateManager.init(LenovoApplication.appContext);
		}

		scheduleSync();

	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		GattApp.getInstance().getPreferences().unregisterOnSharedPreferenceChangeListener(this);
		handler.removeCallbacks(syncRunnable);
		if (epoController != null) {
			epoController.stop();
			epoController = null;
		}
		if (updateManager != null) {
			updateManager.destroy();
			updateManager = null;
		}
	}

	private Runnable syncRunnable = new Runnable() {
		@Override
		public void run() {
			scheduleSync();
		}
	};

	// reschedules itself every four hours and syncs during daytime while the device is connected
	private void scheduleSync() {
		boolean enabled = GattApp.getInstance().getPreferences().getInt("auto_sync_notify_time", 0) == 1;
		if (!enabled) {
			handler.removeCallbacks(syncRunnable);
		} else {
			// The next run is posted before the checks, so the chain continues even when this run
			// skips the sync. 4*60*60*1000 is 14,400,000 ms.
			handler.postDelayed(syncRunnable, 4 * 60 * 60 * 1000);
			if (appHelper.isNetworkAvailable(this)) {
				int hours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
				// Syncs only in hours 8 through 22. At 7:59 the hour is 7 and the sync is skipped,
				// at 22:30 it is 22 and the sync runs, and from 23:00 it is skipped.
				if (hours > 7 && hours < 23) {
					if (DeviceService.getInstance().isConnected()) {
						DeviceSyncManager.getInstance(this).syncData(new Date(), false);
					}
				}
			}
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if ("auto_sync_notify_time".equals(key)) {
			boolean enabled = GattApp.getInstance().getPreferences().getInt("auto_sync_notify_time", 0) == 1;
			if (enabled) {
				// Enabling only schedules the first run four hours from now; nothing syncs at
				// once.
				handler.postDelayed(syncRunnable, 4 * 60 * 60 * 1000);
			} else {
				handler.removeCallbacks(syncRunnable);
			}
		}
	}
}
