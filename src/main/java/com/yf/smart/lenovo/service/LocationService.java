/*
 * Records GPS tracks while the paired device reports a run or ride state, and keeps an optional
 * foreground notification showing the connection state. At creation it loads preferences, picks a
 * location provider through a type callback, and listens for connection changes and "battery"
 * events. Sport-state bytes from those events set the location mode and queue start or stop
 * messages on a main-thread handler. A two-minute timer drops back to normal mode when the states
 * stop arriving. Provider callbacks save accepted fixes to the database and, in ride mode, send
 * direction, speed and distance to the device.
 */
package com.yf.smart.lenovo.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.yf.gattlib.app.EventListener;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.app.IntentBroadcaster;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.client.transaction2.SetModeCommand;
import com.yf.gattlib.client.transaction2.SettingsCommand;
import com.yf.gattlib.device.DeviceConfig;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.LocationDBUtil;
import com.yf.smart.lenovo.data.LocationData;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.entity.enums.LocationMode;
import com.yf.smart.lenovo.location.AmapLocationProvider;
import com.yf.smart.lenovo.location.GooglePlayLocationProvider;
import com.yf.smart.lenovo.location.LocationOptions;
import com.yf.smart.lenovo.location.LocationProvider;
import com.yf.smart.lenovo.location.LocationProviderBase;
import com.yf.smart.lenovo.location.LocationTypeManager;
import com.yf.smart.lenovo.ui.activity.SplashScreenActivity;
import com.yf.smart.lenovo.util.ForegroundServiceCompat;
import com.brinorix.location.LocationData2;

public class LocationService extends Service implements LocationProvider.LocationProviderListener {
	private GattPreferences prefs;

	/**
	 * Mirrors the "running_notify" preference. While it is false, sport states from the device
	 * never start locating and a GPS-off event posts no notification.
	 */
	private boolean trajectoryEnabled;
	private LocationDBUtil locationDb;

	private ForegroundServiceCompat foregroundCompat;
	private static final int NOTIFICATION_ID = 100;

	/**
	 * Sends start and stop through the main looper, so the provider is started and stopped on the
	 * main thread whatever thread raised the event.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_start_location:
				startLocating();
				break;

			case msg_stop_location:
				stopLocating();
				break;
			}
		}
	};
	/**
	 * Only an onStartCommand extra, setLocationMode, stopRunnable and onLocationStopped change
	 * this field. Its interval settings are read each time locating starts.
	 */
	private LocationMode locationMode = LocationMode.normal;
	/**
	 * Holds the data for one session: it is created on the first fix and cleared when locating
	 * stops, so each session starts with zero speed and distance.
	 */
	private LocationData locationData;
	/**
	 * Stays null until LocationTypeManager reports a type; until then, start and stop requests do
	 * nothing.
	 */
	private LocationProviderBase locationProvider;
	private boolean defaultConnectNotification;

	private static final int msg_start_location = 2;
	private static final int msg_stop_location = 4;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtils.logDefault("LocationService \u5f00\u59cb\u5b9a\u4f4d\u670d\u52a1 Start location service");
		prefs = GattApp.getInstance().getPreferences();
		foregroundCompat = new ForegroundServiceCompat(this);
		locationDb = new LocationDBUtil(this);

		// Must run before refreshForegroundNotification, because that method reads the default
		// connect-notification flag set here.
		loadSettings();
		refreshForegroundNotification();
		DeviceService.getInstance().addListener(connectionListener);

		LocationTypeManager.getInstance().init(getApplicationContext(),
				new LocationTypeManager.LocationTypeListener() {

					@Override
					public void onLocationType(int type, Location location) {
						createLocation(type);
					}
				});
		IntentBroadcaster.getInstance().register("battery", batteryListener);
	}

	/**
	 * Type 2 selects the Amap provider and any other value selects the Google Play provider. Each
	 * call replaces the field with a new provider and starts its state monitor.
	 */
	private void createLocation(int locationType) {
		LogUtils.logInfo("LocationService", "createLocation type:"
				+ locationType);
		switch (locationType) {
		case 2:
			locationProvider = new AmapLocationProvider(getApplicationContext(),
					this);
			break;
		default:
			locationProvider = new GooglePlayLocationProvider(
					getApplicationContext(), this);
			break;
		}
		locationProvider.startStateMonitor();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtils.logDefault("LocationService onStartCommand");
		if (intent != null) {
			// A mode from the intent is only stored here. Locating starts later, when a handler
			// message arrives, and uses this mode's intervals.
			LocationMode mode = (LocationMode) intent
					.getSerializableExtra("evt_switch_location_mode");
			if (mode != null && mode != locationMode) {
				locationMode = mode;
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private NotificationCompat.Builder builder = new NotificationCompat.Builder(
			this);

	/**
	 * Also runs when "connect_notification" changes, so switching the setting on makes the service
	 * foreground and switching it off takes it out of foreground.
	 */
	private void refreshForegroundNotification() {
		if (isConnectNotificationEnabled()) {
			foregroundCompat.startForeground(
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE),
					NOTIFICATION_ID, buildNotification());
		} else {
			foregroundCompat.stopForeground(
					(NotificationManager) getSystemService(NOTIFICATION_SERVICE),
					NOTIFICATION_ID);
		}
	}

	private boolean isConnectNotificationEnabled() {
		return prefs.getBoolean("connect_notification",
				defaultConnectNotification);
	}

	private Notification buildNotification() {
		Intent contentIntent = new Intent(this, SplashScreenActivity.class);
		contentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		PendingIntent pendingContentIntent = PendingIntent.getActivity(this, 0,
				contentIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		boolean connected = DeviceService.getInstance().isConnected();
		String text = connected ? getString(R.string.ble_connected)
				: getString(R.string.ble_disconnected);
		text += "!!!";
		builder.setContentTitle(getString(R.string.app_name))
				.setContentText(text).setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true).setWhen(System.currentTimeMillis())
				.setContentIntent(pendingContentIntent);
		return builder.build();
	}

	/**
	 * Reposts under the same NOTIFICATION_ID, which replaces the shown notification with fresh
	 * connection text. Nothing is posted while the setting is off.
	 */
	private void updateNotification() {
		if (isConnectNotificationEnabled()) {
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.notify(NOTIFICATION_ID, buildNotification());
		}
	}

	@Override
	public void onDestroy() {
		IntentBroadcaster.getInstance().unregister("battery", batteryListener);
		// These removals mirror the registrations made in onCreate and loadSettings.
		DeviceService.getInstance().removeListener(connectionListener);
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
		stopLocating();
		LogUtils.logError("LocationService Destroy location service");
		super.onDestroy();
		if (locationProvider != null) {
			locationProvider.stopStateMonitor();
		}
	}

	private EventListener batteryListener = new EventListener() {

		@Override
		public void onEvent(String event, Object... args) {
			if ("battery".equals(event)) {
				final byte[] batt = (byte[]) args[0];
				// the second byte carries the device's current sport state
				if (batt.length >= 2) {
					// States 2 and 3 select run, 5 selects ride, and 4 and 6 stop locating at
					// once. Any other value changes nothing.
					switch (batt[1]) {
					case 3:
					case 2:
						setLocationMode(LocationMode.run);
						break;

					case 5:
						setLocationMode(LocationMode.ride);
						break;

					case 6:
					case 4:
						// The fallback timer is cancelled because this is an explicit stop.
						// locationMode itself is reset later, in onLocationStopped.
						handler.removeCallbacks(stopRunnable);
						handler.sendEmptyMessage(msg_stop_location);
						break;

					default:
						break;
					}
				}
			}
		}
	};

	private void loadSettings() {
		// The preference is an int, not a boolean: only 1 enables tracking, and a missing key
		// counts as 1.
		trajectoryEnabled = prefs.getInt("running_notify",
				1) == 1;
		prefs.registerOnSharedPreferenceChangeListener(prefsListener);
		defaultConnectNotification = DeviceConfig.getDefaultConnectNotification();
	}

	private ConnectionMonitor.ConnectionListener connectionListener = new ConnectionMonitor.ConnectionListener() {

		@Override
		public void onConnectionStateChanged(final String deviceAddress, final boolean connected) {
			// Only a disconnect refreshes here; a new connection refreshes through onDeviceReady.
			if (!connected) {
				LogUtils.logDebug("LocationService",
						"onConnectStateChanged  updateNotification   ");
				updateNotification();
			}
		}

		@Override
		public void onDeviceReady() {
			LogUtils.logDebug("LocationService",
					"onConnectStateChanged  updateNotification   ");
			updateNotification();

		}

	};

	private SharedPreferences.OnSharedPreferenceChangeListener prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
										  String key) {
			// Either key re-reads "running_notify", so the flag follows that preference alone.
			if ("KEY_TRAJECTORY_SWITCH".equals(key)
					|| "running_notify".equalsIgnoreCase(key)) {
				trajectoryEnabled = prefs.getInt(
						"running_notify", 1) == 1;
				logMessage(" \u8dd1\u6b65\u8f68\u8ff9\u5f00\u5173\u72b6\u6001 = " + trajectoryEnabled);
			} else if ("connect_notification".equals(key)) {
				refreshForegroundNotification();
			}
		}
	};

	/**
	 * Start time of the current run or ride, in seconds. It is set in onLocationStarted and passed
	 * with every saved fix, so all fixes of one session share it.
	 */
	private long lastLocationTime = 0;

	/**
	 * Each run or ride state restarts the 120000 ms timer, so locating continues as long as states
	 * arrive at least every two minutes. Each call also queues another startLocating.
	 */
	private void setLocationMode(LocationMode mode) {
		if (trajectoryEnabled) {
			locationMode = mode;
			handler.removeCallbacks(stopRunnable);
			// fall back to normal mode if no new state arrives within two minutes
			handler.postDelayed(stopRunnable, 120000L);
			handler.sendEmptyMessage(msg_start_location);
		}
	}

	/**
	 * Runs when no sport state has arrived for two minutes: it returns to normal mode and stops
	 * the provider.
	 */
	private Runnable stopRunnable = new Runnable() {

		@Override
		public void run() {
			locationMode = LocationMode.normal;
			stopLocating();
		}
	};

	// ridingStatus: 0 when locating starts, 1 while starting a ride, 2 when locating stops
	private void reportRideData(int ridingStatus) {
		float realTimeSpeed;
		float sportsDistance;
		float realTimeDirection;
		int direction = 0;
		int speedH = 0;
		int distance = 0;
		// With no session data yet, direction, speed and distance are all sent as zero.
		if (locationData != null) {
			realTimeDirection = locationData.getRealTimeDirection();
			direction = (int) realTimeDirection;
			realTimeSpeed = locationData.getRealTimeSpeed();
			sportsDistance = locationData.getDistance();
			// Example: a speed of 5.0 becomes 180 and a distance of 2350 becomes 23; both casts
			// drop the fraction.
			speedH = (int) (realTimeSpeed * 36.0F);
			distance = (int) (sportsDistance / 100.0F);

		}
		// The interval argument is always the ride interval divided by 1000 in integer division,
		// for example 2000 gives 2.
		new SettingsCommand(true, ridingStatus, LocationMode.ride.getInterval() / 1000, 0,
				direction, speedH, distance).execute();
	}

	private void startLocating() {
		if (locationProvider != null) {
			// The options come from the mode current at the moment the start message is handled.
			LocationOptions options = new LocationOptions(
					locationMode.getInterval(),
					locationMode.getFastestInterval());
			locationProvider.setOptions(options);
			locationProvider.start();
			if (locationMode == LocationMode.ride) {
				reportRideData(1);
			}
		}
	}

	private void stopLocating() {
		if (locationProvider != null) {
			locationProvider.stop();
		}
	}

	private void handleLocation(Location location) {
		if (locationData == null)
			locationData = new LocationData();
		// A fix is saved only when LocationData accepts it. Its time is converted from
		// milliseconds to seconds with integer division.
		if (locationData.addLocation(location)) {
			locationDb.saveLocation(lastLocationTime, location.getTime() / 1000,
					location.getLongitude(), location.getLatitude(),
					location.getAltitude(), location.getAccuracy(),
					locationData.getRealTimeSpeed(), false);
		}
	}

	@Override
	public void onLocation(LocationData2 result) {
		handleLocation(result.getLocation());
	}

	@Override
	public void onGpsDisabled() {
		showTrajectoryClosedNotification();
	}

	@Override
	public void onLocationStarted() {
		// A start in normal mode is stopped at once, so fixes are recorded only in run and ride
		// mode.
		if ((locationMode == LocationMode.run)
				|| (locationMode == LocationMode.ride)) {
			lastLocationTime = System.currentTimeMillis() / 1000;
		} else {
			stopLocating();
		}
		if (locationMode == LocationMode.ride) {
			reportRideData(0);
		}
	}

	@Override
	public void onLocationStopped() {
		if (locationMode == LocationMode.ride) {
			reportRideData(2);
		}
		// After a stop, the next session begins in normal mode with fresh data, unless a new sport
		// state sets the mode again.
		locationMode = LocationMode.normal;
		locationData = null;
	}

	private void logMessage(String message) {
		LogDispatcher.logIfEnabled(message);
		LogUtils.logError(message);
	}

	private void showTrajectoryClosedNotification() {
		// Acts only while tracking is on: it posts notification 1693 and asks the device to leave
		// the trajectory mode.
		if (trajectoryEnabled) {
			NotificationCompat.Builder builder = new NotificationCompat.Builder(
					this);
			builder.setContentTitle(getString(R.string.close_trajectory))
					.setSmallIcon(R.drawable.map_location)
					.setContentText(
							getString(R.string.close_gps_tips_trajectory));
			((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
					.notify(1693, builder.build());
			disableRunningTrajectory();
		}
	}

	private void disableRunningTrajectory() {
		new SetModeCommand((byte) 6, (byte) 0, new SetModeCommand.ModeCallback() {
			@Override
			public void onSuccess() {
				LogUtils.logWarn("LocationService", "disableRunningTrajectory success");
				// The preference is set to 0 on success and on error alike, so later reads of
				// "running_notify" see tracking as off even without the device's confirmation.
				GattApp.getInstance().getPreferences().putInt("running_notify", 0);
			}

			@Override
			public void onError() {
				LogUtils.logWarn("LocationService", "disableRunningTrajectory failed");
				GattApp.getInstance().getPreferences().putInt("running_notify", 0);
			}
		}).execute();
	}
}
