/*
 * Builds a device settings screen whose rows depend on the layout id passed in the arguments and
 * on what the connected device reports it supports. Each change is pushed to the device as an
 * asynchronous command. Most toggles follow one pattern: show the loading dialog, enqueue a
 * SetModeCommand, SyncStatusCommand or SensorConfigCommand, store the new value in the shared
 * GattPreferences only when the device accepts it, then on the UI thread dismiss the dialog and
 * either toast success or put the toggle back. Rows read their starting state from those same
 * preference keys, so the encodings used at setup and in the listeners must stay in step. A
 * connection listener closes the hosting activity on disconnect, and restart and recovery run in a
 * child dialog fragment that reports back through onResult.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.boot.ConnectionMonitor;
import com.yf.gattlib.client.transaction2.SensorConfigCommand;
import com.yf.gattlib.client.transaction2.SetModeCommand;
import com.yf.gattlib.client.transaction2.SyncStatusCommand;
import com.yf.gattlib.device.GattPreferences;
import com.yf.gattlib.instance.GattInstance;
import com.yf.gattlib.util.ProductLookup;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.device.DeviceService;
import com.yf.smart.lenovo.location.LocationTypeManager;
import com.yf.smart.lenovo.sync.DeviceModelUtil;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.activity.AboutUsActivity;
import com.yf.smart.lenovo.ui.activity.ChoiceMediaPlayerActivity;
import com.yf.smart.lenovo.ui.view.LabeledTextRow;
import com.yf.smart.lenovo.ui.view.OptionToggleButton;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.SettingsUtils;

/**
 * Implements the restart-result and confirm callbacks so child dialogs shown through
 * getChildFragmentManager can report back to this fragment.
 */
public class DeviceSettingFragment extends BaseFragment implements RestartDeviceFragment.RestartResultListener, ConfirmDialogFragment.ConfirmListener {
	protected GattApp gattManager;
	private String tag = "DeviceSettingFragment";
	private View contentView;
	/**
	 * Created in onCreateView and shared by the command listeners; each shows it before enqueuing
	 * and dismisses it from the UI-thread callback.
	 */
	DialogHelper.LoadingDialog loadingDialog ;
	/**
	 * Setup reads each row's starting state from this store, and listeners write back only after
	 * the device confirms the change.
	 */
	GattPreferences devicePrefs;
	private Handler handler;
	private DeviceService deviceManager;
	private TextView goalNotificationText;

	/**
	 * Set when the user is sent to system location settings from the trajectory flow;
	 * onActivityResult enables trajectory only when this is set and GPS is now on.
	 */
	private boolean waitingForLocationSettings = false;
	/**
	 * Seek bar progress when a drag begins, restored if the brightness command fails.
	 */
	private int ledStartProgress;
	/**
	 * Bound only by setupWatch2Layout; motionDisplayListener reads both to build one packed value.
	 */
	OptionToggleButton vibrationToggle,motionToggle;

	/**
	 * Check marks for the hand rows; their visibility, not a checked state, records which side is
	 * selected, and the hand-wear listeners read it back.
	 */
	private OptionToggleButton leftHandWearCheck;
	OptionToggleButton rightHandWearCheck;
	private OptionToggleButton trajectoryToggle;
	private OptionToggleButton verticalScreenToggle;
	private View leftHandWearItem, rightHandWearItem;
	private LabeledTextRow trajectoryItem;
	private TextView backLightText;
	/**
	 * Bound only for simple devices in the watch3 layout and hidden until the five-tap gesture
	 * reveals it.
	 */
	private LinearLayout closeDeviceLayout;

	/**
	 * Registered with DeviceService while the view exists; when a device reports disconnected, the
	 * hosting activity is finished on the UI thread, so the screen closes.
	 */
	private ConnectionMonitor.ConnectionListener stateListener = new ConnectionMonitor.ConnectionListener() {
		@Override
		public void onConnectionStateChanged(String address, boolean connected) {
			if (!connected) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						getActivity().finish();
					}
				});
			}
		}

		@Override
		public void onDeviceReady() {
		}
	};

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The singletons are fetched on attach so they exist before onCreateView, which uses
		// devicePrefs and deviceManager straight away.
		gattManager = GattApp.getInstance();
		// Created on the thread that attaches the fragment, normally the main thread, so the
		// delayed unbind runnables posted to it run there.
		handler = new Handler();
		deviceManager = DeviceService.getInstance();
		devicePrefs = GattApp.getInstance().getGattPreferences();
	}

	@Override
	public void onDetach() {
		// Balances the addListener in onCreateView so a detached fragment is no longer told about
		// connection changes.
		deviceManager.removeListener(stateListener);
		super.onDetach();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The loading dialog must exist before setupLayout, because the listeners attached there
		// show it.
		loadingDialog = new DialogHelper.LoadingDialog(getActivity(),R.string.synchronizing);
		deviceManager.addListener(stateListener);
		// The caller must pass a layoutId argument; it selects both the layout that is inflated
		// and the setup branch that runs.
		int layout = getArguments().getInt("layoutId");
		contentView = getActivity().getLayoutInflater().inflate(layout, null);
		setupLayout(layout);
		deviceManager.addListener(stateListener);

		// Unregistered in onDestroyView; keeps the trajectory toggle in step with the
		// running_notify preference.
		devicePrefs.registerOnSharedPreferenceChangeListener(preferenceChangeListener);
		return contentView;
	}

	/**
	 * Common rows are wired first for every layout, then only the matching layout-specific setup
	 * runs; an unrecognised layout id gets the common rows only.
	 */
	private void setupLayout(int layout) {
		setupCommonItems(contentView);
		switch (layout) {
			case R.layout.layout_setting_device_watch3:
				setupWatch3Layout(contentView);
				break;
			case R.layout.layout_setting_device_now:
				setupNowLayout(contentView);
				break;
		case R.layout.layout_setting_device_watch2:
			setupWatch2Layout(contentView);
			break;
		}
	}

	/**
	 * Wires the 'now' layout: display toggles, hand selection, model-gated heart-rate and
	 * highlight rows, and the goal notification time. Both hand rows must be bound before
	 * noteChildFragmentStateNotSaved runs, because it reads both check views.
	 */
	private void setupNowLayout(View v) {
		LabeledTextRow display = LabeledTextRow.find(v, R.id.real_time_display);
		display.labelView.setText(getStringSafe(R.string.real_time_display));
		display.toggle.setCheckedFromCode(devicePrefs.getInt("wakeup_mode", 1) == 1);
		display.toggle.setOnCheckedChangeListener(wakeupModeListener);

		LabeledTextRow motion = LabeledTextRow.find(v, R.id.motion_display);
		motion.labelView.setText(getStringSafe(R.string.motion_display));
		motion.toggle.setCheckedFromCode(devicePrefs.getInt("wrist_light_enable", 1) == 1);
		motion.toggle.setOnCheckedChangeListener(wristLightListener);

		LabeledTextRow verticalScreen = LabeledTextRow.find(v, R.id.vertical_screen);
		verticalScreen.labelView.setText(getStringSafe(R.string.vertical_screen));
		// Any non-zero font_type_display value counts as vertical mode on; the same stored value
		// also carries the hand side.
		verticalScreen.toggle.setCheckedFromCode(devicePrefs.getInt("font_type_display", 0) != 0 );
		//0表示横屏，1表示右手，2表示左手
		verticalScreen.toggle.setOnCheckedChangeListener(verticalScreenListener);
		verticalScreenToggle = verticalScreen.toggle;
		LabeledTextRow leftHandRow = LabeledTextRow.find(v, R.id.item_left_hand_wear);
		leftHandRow.labelView.setText(getStringSafe(R.string.left_hand_wear));
		// Both check marks start invisible; noteChildFragmentStateNotSaved then shows one of them
		// according to the stored value.
		leftHandRow.toggle.setVisibility(View.INVISIBLE);
		leftHandRow.toggle.setBackground(getResources().getDrawable(R.drawable.icon_check));
		leftHandWearCheck = leftHandRow.toggle;
		leftHandWearItem = v.findViewById(R.id.item_left_hand_wear);
		leftHandWearItem.setOnClickListener(handWearClickListener);

		LabeledTextRow rightHandRow = LabeledTextRow.find(v, R.id.item_right_hand_wear);
		rightHandRow.labelView.setText(getStringSafe(R.string.right_hand_wear));
		rightHandRow.toggle.setVisibility(View.INVISIBLE);
		rightHandWearCheck = rightHandRow.toggle;
		rightHandWearItem =  v.findViewById(R.id.item_right_hand_wear);
		rightHandWearItem.setOnClickListener(handWearClickListener);
		noteChildFragmentStateNotSaved();

		LabeledTextRow autoHeartRate = LabeledTextRow.find(v, R.id.auto_heart_rate);
		autoHeartRate.labelView.setText(R.string.auto_heart_rate);
		// Inverted encoding: the row is checked when bnoAutoHR is 0, so the default of 1 shows it
		// unchecked.
		autoHeartRate.toggle.setCheckedFromCode(devicePrefs.getInt("bnoAutoHR", 1) == 0);
		autoHeartRate.toggle.setOnCheckedChangeListener(autoHeartRateListener);
		// The heart-rate and highlight rows are wired for every model and only hidden afterwards
		// when isSh02Family returns false.
		boolean sh02Family = DeviceModelUtil.isSh02Family();
        if (!sh02Family){
            v.findViewById(R.id.auto_heart_rate_box).setVisibility(View.GONE);
        }

		LabeledTextRow highlightDisplay = LabeledTextRow.find(v, R.id.highlight_display);
		highlightDisplay.labelView.setText(R.string.highlight_display);
		highlightDisplay.toggle.setCheckedFromCode(devicePrefs.getInt("bhighlight", 0) == 1);
		highlightDisplay.toggle.setOnCheckedChangeListener(highlightListener);
		if (!sh02Family){
			v.findViewById(R.id.highlight_display_box).setVisibility(View.GONE);
		}

		v.findViewById(R.id.my_rl_goal_notification).setOnClickListener(goalNotificationClickListener);
		LabeledTextRow goalNotification = LabeledTextRow.find(v, R.id.my_rl_goal_notification);
		goalNotification.labelView.setText(getStringSafe(R.string.goal_notification));
		goalNotificationText = goalNotification.valueView;
		// Falls back to 20 and 0 when no goal time has been stored; the text format comes from
		// TimeUtils.
		goalNotificationText.setText(TimeUtils.formatHourMinute(devicePrefs.getInt("target_noti_hour", 20),
				devicePrefs.getInt("target_noti_min", 0)));
		goalNotification.arrow.setVisibility(View.GONE);

	}

	/**
	 * Maps font_type_display onto the check marks: 2 shows left, 1 shows right. For 0 the current
	 * on-screen choice is kept, so a side picked while vertical mode was off survives, and left is
	 * chosen only if neither mark is visible, as on first setup. Any other value leaves both marks
	 * as they are.
	 */
	final void noteChildFragmentStateNotSaved() {
		//更新左右手界面记忆
		int verticalModel = devicePrefs.getInt("font_type_display", 0);
		//0表示横屏，1表示右手，2表示左手
		if (verticalModel == 2) {
			leftHandWearCheck.setVisibility(View.VISIBLE);
			rightHandWearCheck.setVisibility(View.GONE);
		} else if (verticalModel == 1) {
			leftHandWearCheck.setVisibility(View.GONE);
			rightHandWearCheck.setVisibility(View.VISIBLE);
		}
		if (verticalModel == 0) {
			if (leftHandWearCheck.getVisibility() != View.VISIBLE && rightHandWearCheck.getVisibility() != View.VISIBLE) {
				leftHandWearCheck.setVisibility(View.VISIBLE);
				rightHandWearCheck.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Watch3 counterpart of the hand marks, driven by left_right_switch instead: 0, the default,
	 * shows left and any other value shows right.
	 */
	private void updateLeftRightSwitch() {
		if (devicePrefs.getInt("left_right_switch", 0) == 0) {
			leftHandWearCheck.setVisibility(View.VISIBLE);
			rightHandWearCheck.setVisibility(View.GONE);
		} else {
			leftHandWearCheck.setVisibility(View.GONE);
			rightHandWearCheck.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Wires the watch3 layout; capability checks on the GattInstance decide which rows are shown,
	 * and several rows are still bound and given listeners even when their container is hidden.
	 */
	private void setupWatch3Layout(View v) {

		LinearLayout layout_real_time_display = (LinearLayout)v.findViewById(R.id.layout_real_time_display);
		// The real-time display, LED brightness and vibration rows share one gate: the device must
		// report real-time or sync-switch support.
		if (GattApp.getInstance().getGattInstance().supportsRealTime()
				|| GattApp.getInstance().getGattInstance().supportsSyncSwitch()) {
			LabeledTextRow display = LabeledTextRow.find(v, R.id.real_time_display);
			display.labelView.setText(getStringSafe(R.string.real_time_display));
			display.toggle.setCheckedFromCode(devicePrefs.getInt("wakeup_mode", 1) == 1);
			display.toggle.setOnCheckedChangeListener(wakeupModeListener);
			layout_real_time_display.setVisibility(View.VISIBLE);
			//只有Lenovo XH3S固件版本大于等于8或WD03才显示亮度设置
			if (isFirmwareNewEnough()) {
				setupLedBrightness(v);
			}
			//显示震动开关
			setupVibrationSwitch(v);
		} else {
			layout_real_time_display.setVisibility(View.GONE);
		}

		LinearLayout layout_back_light = (LinearLayout)v.findViewById(R.id.layout_back_light);
		LinearLayout layout_item_left_hand_wear = (LinearLayout)v.findViewById(R.id.layout_item_left_hand_wear);
		LinearLayout layout_item_right_hand_wear = (LinearLayout)v.findViewById(R.id.layout_item_right_hand_wear);
		// Simple devices hide the backlight and both hand rows; those rows are still bound below,
		// so the fields they set are filled for every device.
		if (GattApp.getInstance().getGattInstance().isSimpleDevice()) {
			layout_back_light.setVisibility(View.GONE);
			layout_item_left_hand_wear.setVisibility(View.GONE);
			layout_item_right_hand_wear.setVisibility(View.GONE);
		} else {
			layout_back_light.setVisibility(View.VISIBLE);
			layout_item_left_hand_wear.setVisibility(View.VISIBLE);
			layout_item_right_hand_wear.setVisibility(View.VISIBLE);
		}
		v.findViewById(R.id.back_light).setOnClickListener(backLightClickListener);
		LabeledTextRow backLight = LabeledTextRow.find(v, R.id.back_light);
		backLight.labelView.setText(getStringSafe(R.string.back_light));
		backLightText = backLight.valueView;
		// Fills the value text from the back_light preference; backLightClickListener refreshes it
		// again after BackLightFragment syncs.
		updateBackLightText();

		LabeledTextRow motion = LabeledTextRow.find(v, R.id.motion_display);
		motion.labelView.setText(getStringSafe(R.string.motion_display));
		motion.toggle.setCheckedFromCode(devicePrefs.getInt("wrist_light_enable", 1) == 1);
		motion.toggle.setOnCheckedChangeListener(wristLightListener);

		LabeledTextRow leftHandRow = LabeledTextRow.find(v, R.id.item_left_hand_wear);
		leftHandRow.labelView.setText(getStringSafe(R.string.left_hand_wear));
		leftHandRow.toggle.setVisibility(View.INVISIBLE);
		leftHandRow.toggle.setBackground(getResources().getDrawable(R.drawable.icon_check));
		leftHandWearCheck = leftHandRow.toggle;
		leftHandWearItem = v.findViewById(R.id.item_left_hand_wear);
		// Watch3 uses handWearSwitchClickListener, which sends its own left/right command, unlike
		// the 'now' layout whose hand choice travels in font_type_display.
		leftHandWearItem.setOnClickListener(handWearSwitchClickListener);

		LabeledTextRow rightHandRow = LabeledTextRow.find(v, R.id.item_right_hand_wear);
		rightHandRow.labelView.setText(getStringSafe(R.string.right_hand_wear));
		rightHandRow.toggle.setVisibility(View.INVISIBLE);
		rightHandWearCheck = rightHandRow.toggle;
		rightHandWearItem = v.findViewById(R.id.item_right_hand_wear);
		rightHandWearItem.setOnClickListener(handWearSwitchClickListener);
		updateLeftRightSwitch();

		LabeledTextRow sedentaryReminder = LabeledTextRow.find(v, R.id.sedentary_reminder);
		sedentaryReminder.labelView.setText(getStringSafe(R.string.sedentary_reminder));
		sedentaryReminder.toggle.setCheckedFromCode(devicePrefs.getInt("bsedentary", 0) == 1);
		sedentaryReminder.toggle.setOnCheckedChangeListener(sedentaryListener);

		LinearLayout layout_sync_switch = (LinearLayout)v.findViewById(R.id.layout_sync_switch);
		// The sync switch row is only ever made visible here; otherwise it keeps whatever
		// visibility the layout declares.
		if (GattApp.getInstance().getGattInstance().supportsRealTime()
				|| GattApp.getInstance().getGattInstance().supportsSyncSwitch()) {
			layout_sync_switch.setVisibility(View.VISIBLE);
		}

		// On simple devices the motion-display row also acts as a hidden trigger: five taps within
		// a second reveal the close-device row.
		if(GattApp.getInstance().getGattInstance().isSimpleDevice()){
			LinearLayout motion_display_tommy3 = (LinearLayout)v.findViewById(R.id.layout_motion_display);
			motion_display_tommy3.setOnClickListener(hiddenMenuClickListener);
			closeDeviceLayout = (LinearLayout)v.findViewById(R.id.layout_close_device);
			closeDeviceLayout.setOnClickListener(closeDeviceClickListener);

		}

	}

	/**
	 * Wires the rows every layout shares. The sync switch is looked up in contentView rather than
	 * v, but setupLayout passes contentView, so both name the same view.
	 */
	private void setupCommonItems(View v) {
		LabeledTextRow autoSync = LabeledTextRow.find(contentView, R.id.sync_switch);
		autoSync.labelView.setText(getStringSafe(R.string.auto_sync_data));
		// Checked only when auto_sync_notify_time is exactly 1; the default 0 leaves it unchecked.
		autoSync.toggle.setCheckedFromCode(devicePrefs.getInt("auto_sync_notify_time", 0) == 1);
		autoSync.toggle.setOnCheckedChangeListener(autoSyncListener);

		LabeledTextRow simpleActivity = LabeledTextRow.find(v, R.id.simple_activity);
		simpleActivity.labelView.setText(getStringSafe(R.string.simply_activity));
		simpleActivity.toggle.setCheckedFromCode(devicePrefs.getInt("simply_activity", 0) == 1);
		simpleActivity.toggle.setOnCheckedChangeListener(simpleActivityListener);


		LabeledTextRow antiLost = LabeledTextRow.find(v, R.id.anti_lost);
		antiLost.labelView.setText(getStringSafe(R.string.anti_lost));
		antiLost.toggle.setCheckedFromCode(devicePrefs.getInt("lossEnable", 0) == 1);
		antiLost.toggle.setOnCheckedChangeListener(antiLostListener);

		trajectoryItem = LabeledTextRow.find(v, R.id.my_otb_location);
		trajectoryItem.labelView.setText(getStringSafe(R.string.trajectory));
		trajectoryToggle = trajectoryItem.toggle;
		// The checked state is set before the listener is attached, so this first setChecked sends
		// no command.
		trajectoryItem.toggle.setChecked(devicePrefs.getInt("running_notify", 1) == 1);
		trajectoryItem.toggle.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Turning trajectory off needs no checks and sends the disable command at once.
				if (!isChecked) {
					// if disabled, stop now
					setTrajectoryNotify(false);
					return;
				}
				// For location types 1 and -1, Google Play services must be available; if not, the
				// system error dialog is shown when it can be, otherwise a toast, and the toggle
				// is unchecked.
				if (LocationTypeManager.getInstance().getLocationType() == 1
						|| LocationTypeManager.getInstance().getLocationType() == -1) {
					int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity());
					if (status != ConnectionResult.SUCCESS) {
						if (!GoogleApiAvailability.getInstance().showErrorDialogFragment(getActivity(), status, 33333, null)) {
							Toast.makeText(getActivity(), R.string.not_support_google_services, Toast.LENGTH_SHORT).show();
						}
						// Unchecking while this listener is attached re-enters it with false,
						// which sends a disable command to the device.
						trajectoryToggle.setChecked(false);
						return;
					}
				}
				// With GPS off, the user is offered location settings under request code 2; the
				// toggle is unchecked for now and onActivityResult turns trajectory on if GPS was
				// enabled there.
				if (!isGpsEnabled()){
					DialogHelper.showDialog(getActivity(), R.string.trajectory,
							R.string.open_gps_tips_trajectory, R.string.action_settings,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
									Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(intent, 2);
									waitingForLocationSettings = true;
								}
							}, R.string.cancel, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.cancel();
								}
							}, null);
					trajectoryToggle.setChecked(false);
					return;
				}
				setTrajectoryNotify(true);
			}
		});

        LinearLayout layout_my_otb_location = (LinearLayout)v.findViewById(R.id.layout_my_otb_location);
        // The trajectory row is hidden for devices with real-time or sync-switch support, and
        // under one specific application package name.
        if (GattApp.getInstance().getGattInstance().supportsRealTime()
                || getActivity().getPackageName().equals("com.yf.smart.joroto")
                || GattApp.getInstance().getGattInstance().supportsSyncSwitch()) {
            layout_my_otb_location.setVisibility(View.GONE);
        } else {
            layout_my_otb_location.setVisibility(View.VISIBLE);
        }

		v.findViewById(R.id.about_us).setOnClickListener(aboutUsClickListener);
		v.findViewById(R.id.restart_device).setOnClickListener(restartClickListener);
		v.findViewById(R.id.disconnect_device).setOnClickListener(disconnectClickListener);
		v.findViewById(R.id.recovery_device).setOnClickListener(recoverClickListener);

		LinearLayout layout_time_change = (LinearLayout)v.findViewById(R.id.layout_time_change);
		// The time-format row appears only when SettingsUtils reports basic firmware support, and
		// starts checked when the stored time format is 1.
		if(SettingsUtils.isBasicFirmwareSupported()){
			layout_time_change.setVisibility(View.VISIBLE);
			LabeledTextRow autoSync1 = LabeledTextRow.find(v, R.id.time_change);
			autoSync1.labelView.setText(R.string.time_change);
			autoSync1.toggle.setCheckedFromCode(SettingsUtils.getTimeFormat()==1 ? true : false);
			autoSync1.toggle.setOnCheckedChangeListener(timeChangeListener);
		} else {
			layout_time_change.setVisibility(View.GONE);
		}

		LinearLayout layout_unit_change = (LinearLayout)v.findViewById(R.id.layout_unit_change);
		// The unit row appears only with extended firmware support; here the row is found by its
		// container id, unlike the time row, which uses an inner id.
		if(SettingsUtils.isExtendedFirmwareSupported()){
			layout_unit_change.setVisibility(View.VISIBLE);
			LabeledTextRow unit = LabeledTextRow.find(v, R.id.layout_unit_change);
			unit.labelView.setText(R.string.unit_change);
			unit.toggle.setCheckedFromCode(SettingsUtils.getUnitKmMile()==1 ? true : false);
			unit.toggle.setOnCheckedChangeListener(unitChangeListener);
		} else {
			layout_unit_change.setVisibility(View.GONE);
		}
	}

	/**
	 * Watch2 keeps motion display and vibration strength in one wrist_light_enable value: the low
	 * four bits hold the motion setting and the bits above them hold vibration.
	 */
	private void setupWatch2Layout(View v) {
		v.findViewById(R.id.back_light).setOnClickListener(backLightClickListener);
		LabeledTextRow backLight = LabeledTextRow.find(v, R.id.back_light);
		backLight.labelView.setText(getStringSafe(R.string.back_light));
		backLightText = backLight.valueView;
		updateBackLightText();

		int wristLightEnableParam = devicePrefs.getInt("wrist_light_enable", 0);
		// Example: a stored 17 (0x11) gives vibration 17 >> 4 = 1 and motion 17 & 0x0F = 1, so
		// both toggles start checked; the default 0 leaves both unchecked.
		int vibrationModeParam = wristLightEnableParam >> 4;

		LabeledTextRow motion = LabeledTextRow.find(v, R.id.motion_display_tommy2);
		motion.labelView.setText(getStringSafe(R.string.motion_display));
		motion.toggle.setCheckedFromCode((wristLightEnableParam&0x0F) == 1);
		motion.toggle.setOnCheckedChangeListener(motionDisplayListener);
		motionToggle = motion.toggle;

		LabeledTextRow vibration = LabeledTextRow.find(v, R.id.vibration_mode);
		vibration.labelView.setText(getStringSafe(R.string.motion_strong));
		vibration.toggle.setCheckedFromCode(vibrationModeParam == 1);
		// Both toggles share motionDisplayListener, which resends the combined value whichever one
		// changed.
		vibration.toggle.setOnCheckedChangeListener(motionDisplayListener);
		vibrationToggle = vibration.toggle;

		v.findViewById(R.id.music_control).setOnClickListener(musicClickListener);
		LabeledTextRow musicPlayer = LabeledTextRow.find(v, R.id.music_control);
		musicPlayer.labelView.setText(getStringSafe(R.string.music_player));

		v.findViewById(R.id.my_rl_goal_notification).setOnClickListener(goalNotificationClickListener);
		LabeledTextRow goalNotification = LabeledTextRow.find(v, R.id.my_rl_goal_notification);
		goalNotification.labelView.setText(getStringSafe(R.string.goal_notification));
		goalNotificationText = goalNotification.valueView;
		goalNotificationText.setText(TimeUtils.formatHourMinute(devicePrefs.getInt("target_noti_hour", 20),
				devicePrefs.getInt("target_noti_min", 0)));
		goalNotification.arrow.setVisibility(View.GONE);
	}

	/**
	 * Maps back_light 0 to the state_nite text, 1 to on, and any other value to off. It needs
	 * backLightText, which only the watch2 and watch3 setups bind.
	 */
	final void updateBackLightText() {
		int stringId;
		switch (devicePrefs.getInt("back_light", 0)) {
			case 0:
				stringId = R.string.state_nite;
				break;
			case 1:
				stringId = R.string.state_on;
				break;
			default:
				stringId = R.string.state_off;
				break;
		}
		backLightText.setText(stringId);
	}

	/**
	 * Called only from the watch3 real-time branch; the row starts checked when the stored
	 * vibration switch is 1.
	 */
	private void setupVibrationSwitch(View v) {
		LinearLayout layout_vibration_switch = (LinearLayout)v.findViewById(R.id.layout_vibration_switch);
		LabeledTextRow vibrationRow = LabeledTextRow.find(v, R.id.vibration_switch);
		// The vibration switch row appears only when the firmware supports it.
		if(SettingsUtils.isVibrationSwitchSupported()){
			vibrationRow.labelView.setText(getStringSafe(R.string.vibration_switch));
			vibrationRow.toggle.setCheckedFromCode(SettingsUtils.getVibrationSwitch()==1 ? true : false);
			vibrationRow.toggle.setOnCheckedChangeListener(vibrationSwitchListener);
			layout_vibration_switch.setVisibility(View.VISIBLE);
		} else {
			layout_vibration_switch.setVisibility(View.GONE);
		}


	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onConfirm(String tag, boolean confirmed) {
		if ("restart".equals(tag) && confirmed) {
			RestartDeviceFragment.show(getChildFragmentManager(), false);
		} else if ("recover".equals(tag) && confirmed) {
			RestartDeviceFragment.show(getChildFragmentManager(), true);
		}
		if ("disconnect".equals(tag) && confirmed) {
			// The watch is unbound one second after confirmation rather than immediately.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					DeviceService.getInstance().unbindDevice();
				}
			}, 1000);
		}
		// Same path as the trajectory dialog's settings button: request code 2 and the waiting
		// flag let onActivityResult finish enabling trajectory.
		if ("openRunningTrajectory".equals(tag) && confirmed) {
			Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
			startActivityForResult(intent, 2);
			waitingForLocationSettings = true;
		}
	}

	@Override
	public void onResult(boolean success, boolean recover) {
		if (recover && success) {
			clearAlarms();
			showIgnoreDeviceDialog();
		} else if (!success) {
			showToast(recover ? getStringSafe(R.string.recover_fail) :
					getStringSafe(R.string.restart_fail));
		}
	}

	/**
	 * Removes the three alarm slots, each kept as value, state and switch keys, plus both night
	 * alarm keys.
	 */
	private void clearAlarms() {
		devicePrefs.remove("alarm1_value");
		devicePrefs.remove("alarm1_state");
		devicePrefs.remove("alarm1_switch");
		devicePrefs.remove("alarm2_value");
		devicePrefs.remove("alarm2_state");
		devicePrefs.remove("alarm2_switch");
		devicePrefs.remove("alarm3_value");
		devicePrefs.remove("alarm3_state");
		devicePrefs.remove("alarm3_switch");
		devicePrefs.remove("night_alarm");
		devicePrefs.remove("night_alarm_status");
	}


	/**
	 * Base for toggles that need a connection: the subclass hook runs only when connected.
	 * Otherwise isDeviceConnected shows a toast, nothing is sent or stored, and the toggle keeps
	 * the state the user gave it.
	 */
	abstract class ConnectedCheckedListener implements OnCheckedChangeListener {

		public abstract void onConnectedCheckedChanged(CompoundButton buttonView, boolean isChecked);

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (isDeviceConnected()) {
				onConnectedCheckedChanged(buttonView, isChecked);
			}
		}

	}

	/**
	 * Click counterpart of ConnectedCheckedListener: when disconnected the click only produces the
	 * toast.
	 */
	abstract class ConnectedClickListener implements OnClickListener {

		public abstract void onConnectedClick(View v);

		@Override
		public void onClick(View v) {
			if (isDeviceConnected()) {
				onConnectedClick(v);
			}
		}
	}

	/**
	 * Sends the wakeup mode as 1 or 0 and stores wakeup_mode only after the device acknowledges
	 * it.
	 */
	OnCheckedChangeListener wakeupModeListener = new ConnectedCheckedListener() {
		@Override
		public void onConnectedCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final int wakeupMode = isChecked ? 1 : 0;
			new SetModeCommand((byte) 3,(byte)wakeupMode,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("wakeup_mode", wakeupMode);

					// View work in command callbacks is posted through runOnUiThread, as elsewhere
					// in this class.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});


				}

				@Override
				public void onError() {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// On failure the toggle is put back; detaching the listener first
							// stops the revert from firing it and sending the old value to the
							// device again.
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(wakeupModeListener);
						}
					});
				}
			}).enqueue();
		}
	};

	/**
	 * Used by the 'now' layout. Tapping an unselected side sends font_type_display 2 for left or 1
	 * for right when vertical mode is on; when it is off, only the check mark moves, so
	 * verticalScreenListener picks that side once vertical mode is enabled.
	 */
	private OnClickListener handWearClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.item_left_hand_wear:
					if (leftHandWearCheck.getVisibility() != View.VISIBLE) {
						//左右手模式
						if (verticalScreenToggle.isChecked()) {
							byte fontTypeDisplay = 2;//0表示横屏，1表示右手，2表示左手
							new SetModeCommand((byte) 8,fontTypeDisplay,new SetModeCommand.ModeCallback() {
								@Override
								public void onSuccess() {
									devicePrefs.putInt("font_type_display", 2);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingDialog.dismiss();
											showTimedToast(getStringSafe(R.string.set_success), 500);
											// Re-derives both check marks from the newly stored
											// value.
											noteChildFragmentStateNotSaved();
										}
									});

								}

								@Override
								public void onError() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingDialog.dismiss();
											showTimedToast(getStringSafe(R.string.sync_fail), 500);
										}
									});

								}
							}).enqueue();
						}else {
							// INVISIBLE here rather than GONE; noteChildFragmentStateNotSaved and
							// the visibility checks treat both as not selected.
							leftHandWearCheck.setVisibility(View.VISIBLE);
							rightHandWearCheck.setVisibility(View.INVISIBLE);
						}
					}
					break;

				case R.id.item_right_hand_wear:
					if (rightHandWearCheck.getVisibility() != View.VISIBLE) {
						//左右手模式
						if (verticalScreenToggle.isChecked()) {
							byte fontTypeDisplay = 1;//0表示横屏，1表示右手，2表示左手
							loadingDialog.show();
							new SetModeCommand((byte) 8,fontTypeDisplay,new SetModeCommand.ModeCallback() {
								@Override
								public void onSuccess() {
									devicePrefs.putInt("font_type_display", 1);

									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingDialog.dismiss();
											showTimedToast(getStringSafe(R.string.set_success), 500);
											noteChildFragmentStateNotSaved();
										}
									});

								}

								@Override
								public void onError() {
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											loadingDialog.dismiss();
											showTimedToast(getStringSafe(R.string.sync_fail), 500);
										}
									});
								}

							}).enqueue();
						}else {
							rightHandWearCheck.setVisibility(View.VISIBLE);
							leftHandWearCheck.setVisibility(View.INVISIBLE);
						}
					}
					break;
			}


		}
	};

	/**
	 * Not wrapped in a connection check, so unbinding is offered even while disconnected; the
	 * confirmed unbind is posted to the fragment's handler with a delay.
	 */
	private OnClickListener disconnectClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			DialogHelper.showDialogWithDismiss(getActivity(), R.string.disconnect_device_msg, R.string.disconnect_binding,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									DeviceService.getInstance().unbindDevice();
								}
							}, 1000);
						}
					}, R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, null);
		}
	};

	private OnClickListener musicClickListener = new ConnectedClickListener() {
		@Override
		public void onConnectedClick(View v) {
			Intent intent = new Intent(getActivity(), ChoiceMediaPlayerActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * Confirmation comes from a local dialog, not ConfirmDialogFragment, so onConfirm is not
	 * involved; RestartDeviceFragment reports back through onResult.
	 */
	private OnClickListener restartClickListener = new ConnectedClickListener() {
		@Override
		public void onConnectedClick(View v) {
			DialogHelper.showDialogWithDismiss(getActivity(), R.string.sure_reset, R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
					RestartDeviceFragment.show(getChildFragmentManager(), false);
				}
			}, R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}, null);
		}
	};

	/**
	 * Same flow as restart, with RestartDeviceFragment opened in recover mode.
	 */
	private OnClickListener recoverClickListener = new ConnectedClickListener() {
		@Override
		public void onConnectedClick(View v) {
			DialogHelper.showDialogWithDismiss(getActivity(), R.string.recover_remand_msg, R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
							RestartDeviceFragment.show(getChildFragmentManager(), true);
						}
					}, R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					}, null);
		}
	};

	/**
	 * BackLightFragment performs the change; its onSynced callback refreshes the value text from
	 * the preferences on the UI thread.
	 */
	private OnClickListener backLightClickListener = new ConnectedClickListener() {
		@Override
		public void onConnectedClick(View v) {
			BackLightFragment.show(getChildFragmentManager(), new BackLightFragment.BackLightSyncListener() {
				@Override
				public void onSynced() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							updateBackLightText();
						}
					});
				}
			});
		}
	};

	/**
	 * Turning vertical mode on picks the hand from the visible check mark: right visible gives 1,
	 * otherwise 2; turning it off sends 0. The chosen value is copied into a final local so the
	 * callback can store it.
	 */
	OnCheckedChangeListener verticalScreenListener = new ConnectedCheckedListener() {
		@Override
		public void onConnectedCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

			loadingDialog.show();
			byte fontTypeDisplay = 0;//0表示横屏，1表示右手，2表示左手
			if (isChecked) {
				if (rightHandWearCheck.getVisibility() == View.VISIBLE) {
					fontTypeDisplay = 1;
				} else {
					fontTypeDisplay = 2;
				}
			}
			final byte fontTypeDisplayShow = fontTypeDisplay;
			new SetModeCommand((byte) 8, fontTypeDisplay, new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("font_type_display", fontTypeDisplayShow);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);
							noteChildFragmentStateNotSaved();
						}
					});

				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(verticalScreenListener);
						}
					});

				}
			}).enqueue();



		}
	};

	/**
	 * Not gated on the connection, unlike the ConnectedCheckedListener toggles; sends 1 or 0 and
	 * stores auto_sync_notify_time on success.
	 */
	private OnCheckedChangeListener autoSyncListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final int isAuto = isChecked ? 1 : 0;
			new SetModeCommand((byte) 9,(byte) isAuto,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("auto_sync_notify_time", isAuto);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToastRes( R.string.sync_fail, 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(autoSyncListener);
						}
					});

				}
			}).enqueue();
		}
	};

	private OnClickListener goalNotificationClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			showTimePicker(v);

		}
	};

	/**
	 * On success the value reported back as statusValue is stored, not the requested one; failure
	 * reverts the toggle.
	 */
	private OnCheckedChangeListener timeChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final int   value = isChecked ? 1 :0 ;
			new SyncStatusCommand(25,1, value,new SyncStatusCommand.SyncCallback() {
				public void onSuccess(int statusValue) {
					SettingsUtils.setTimeFormat(statusValue);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(timeChangeListener);
						}
					});
				}
			}).enqueue();



		}
	};

	/**
	 * Same flow as the time-format toggle, with the returned statusValue stored as the km/mile
	 * unit.
	 */
	private OnCheckedChangeListener unitChangeListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final int   value = isChecked ? 1 :0 ;
			new SyncStatusCommand(26,1, value,new SyncStatusCommand.SyncCallback() {
				public void onSuccess(int statusValue) {
					SettingsUtils.setUnitKmMile(statusValue);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(unitChangeListener);
						}
					});
				}
			}).enqueue();



		}
	};

	private OnClickListener aboutUsClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			startActivity(new Intent(getActivity(), AboutUsActivity.class));

		}

	};

	/**
	 * Posted via runOnUiThread; the dialog's tag is ignore_device, which onConfirm does not act
	 * on.
	 */
	private void showIgnoreDeviceDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ConfirmDialogFragment.showWithToggles(getChildFragmentManager(),"ignore_device",
						getStringSafe(R.string.ignore_device_at_buluetooth_settings),
						R.layout.confirm_gray_dialog1,true,false);
			}
		});
	}

	/**
	 * Asks DeviceService each time rather than caching; the toast is the only feedback a gated
	 * action gives when disconnected.
	 */
	private boolean isDeviceConnected() {
		boolean connected;
		if (DeviceService.getInstance().isConnected()) {
			connected = true;
		} else {
			showToast(getStringSafe(R.string.ble_disconnected));
			connected = false;
		}
		return connected;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Balances the registration in onCreateView; the listener touches trajectoryToggle, a view
		// owned by this fragment's view tree.
		devicePrefs.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener);
	}

	/**
	 * Local-only setting: stored at once with no device command, so it cannot fail or need
	 * reverting.
	 */
	private OnCheckedChangeListener simpleActivityListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			int simply = isChecked ? 1 : 0;
			devicePrefs.putInt("simply_activity", simply);
			showToast(getStringSafe(R.string.set_success));
		}
	};

	/**
	 * Connection-gated; stores the statusValue the device returns through SettingsUtils, and
	 * reverts the toggle on failure.
	 */
	OnCheckedChangeListener vibrationSwitchListener = new ConnectedCheckedListener() {
		@Override
		public void onConnectedCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final int value = isChecked ? 1 : 0;
			new SyncStatusCommand(29,1, value,new SyncStatusCommand.SyncCallback() {
				public void onSuccess(int statusValue) {
					SettingsUtils.setVibrationSwitch(statusValue);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(vibrationSwitchListener);
						}
					});
				}
			}).enqueue();

		}
	};

	/**
	 * Not connection-gated; sends 1 or 0 and stores bhighlight once the device accepts it.
	 */
	private OnCheckedChangeListener highlightListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final int temp = isChecked ? 1 : 0;
			byte highlightValue = (byte) (temp);
			new SetModeCommand((byte) 11,highlightValue,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("bhighlight", temp);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);
						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToastRes(R.string.sync_fail, 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(highlightListener);
						}
					});
				}
			}).enqueue();
		}
	};

	/**
	 * Inverted: checking sends and stores 0 and unchecking 1, matching how setupNowLayout reads
	 * bnoAutoHR.
	 */
	private OnCheckedChangeListener autoHeartRateListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final byte temp = (byte) (isChecked ? 0 : 1);
			new SetModeCommand((byte) 12,temp,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("bnoAutoHR", temp);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);
						}
					});
				}

				@Override
				public void onError() {

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToastRes(R.string.sync_fail, 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(autoHeartRateListener);
						}
					});
				}
			}).enqueue();
		}
	};

	/**
	 * Uptime of the last five taps on the hidden trigger, oldest first; starts as zeros.
	 */
	private long[] tapTimes = new long[5];

	private OnClickListener hiddenMenuClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Shift every entry one slot left, dropping the oldest, and record this tap last.
			// Example: taps at 100, 300, 500, 700 and 900 ms uptime leave tapTimes[0] = 100, and
			// 900 - 100 = 800 is within 1000, so the row appears; while a slot still holds 0, the
			// difference equals the whole uptime.
			System.arraycopy(tapTimes, 1, tapTimes, 0, tapTimes.length - 1);
			tapTimes[tapTimes.length - 1] = SystemClock.uptimeMillis();
			if (SystemClock.uptimeMillis() - tapTimes[0] <= 1000) {
				// The row is bound only for simple devices; once revealed it is never hidden again
				// here.
				if (closeDeviceLayout != null) {
					closeDeviceLayout.setVisibility(View.VISIBLE);
				}
			}
		}
	};

	private OnClickListener closeDeviceClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// Sends its command directly: no connection check, no loading dialog and nothing
			// stored; only a toast reports the result.
			new SetModeCommand((byte) 21,(byte)1,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});

				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							showTimedToastRes(R.string.sync_fail, 500);

						}
					});
				}
			}).enqueue();

		}
	};
	/**
	 * Maps left to 0 and right to 1, returns early if that side is already selected, and stores
	 * left_right_switch after the device accepts. The default branch exists so the final sideValue
	 * is assigned on every path.
	 */
	private OnClickListener handWearSwitchClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final int sideValue;
			switch (v.getId()) {

				case R.id.item_left_hand_wear:
					sideValue = 0;
					if (leftHandWearCheck.getVisibility() == View.VISIBLE) {
						return;
					}
					break;
				case R.id.item_right_hand_wear:
					sideValue = 1;
					if (rightHandWearCheck.getVisibility() == View.VISIBLE) {
						return;
					}
					break;
				default:
					sideValue = 0;
					break;
			}
			loadingDialog.show();

			new SetModeCommand((byte) 15,(byte)sideValue,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("left_right_switch", (byte) sideValue);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);
							// Redraws the marks from the stored value so the screen matches what
							// the device accepted.
							updateLeftRightSwitch();
						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToastRes(R.string.sync_fail, 500);

						}
					});
				}
			}).enqueue();
		}
	};

	/**
	 * SensorConfigCommand reports a single onResult; bsedentary is stored on the UI thread only
	 * when success is true, and the other constructor arguments are fixed.
	 */
	private OnCheckedChangeListener sedentaryListener = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final byte temp = (byte) (isChecked ? 1 : 0);
			new SensorConfigCommand(temp,(byte) 8,(byte) 0,(byte) 18,(byte) 0,new SensorConfigCommand.SensorConfigListener() {

				@Override
				public void onResult(final boolean success) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							if (success) {
								showTimedToastRes( R.string.set_success, 500);
								devicePrefs.putInt("bsedentary",temp);
							} else {
								showTimedToastRes(R.string.sync_fail, 500);
								//恢复原来状态
								buttonView.setOnCheckedChangeListener(null);
								buttonView.setChecked(!isChecked);
								buttonView.setOnCheckedChangeListener(sedentaryListener);
							}
						}
					});
				}
			}).enqueue();
		}
	};

	/**
	 * Shared by the watch2 motion and vibration toggles, so it reads both toggles' current state
	 * rather than isChecked. Motion on encodes as 1 and off as 2; vibration goes into bit 4.
	 */
	OnCheckedChangeListener motionDisplayListener = new ConnectedCheckedListener() {
		@Override
		public void onConnectedCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			int motion = motionToggle.isChecked() ? 1 : 2;
			int vibration = vibrationToggle.isChecked() ? 1 : 0;

			// Example: motion off and vibration on give 2 | (1 << 4) = 18 (0x12);
			// setupWatch2Layout reads that back as motion 18 & 0x0F = 2, unchecked, and vibration
			// 18 >> 4 = 1, checked.
			byte value = (byte) ((motion & 0xf) | (vibration << 4));




			new SetModeCommand((byte) 7,value,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					// Masking with 0xFF stores the byte as an unsigned int, so it can never be
					// saved as a negative number.
					devicePrefs.putInt("wrist_light_enable", value&0xFF);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});

				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							// Only the toggle that fired is reverted; the other keeps its current
							// state.
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(motionDisplayListener);
						}
					});

				}
			}).enqueue();
		}
	};

	/**
	 * Sends 1 or 0 and stores lossEnable once the device accepts.
	 */
	OnCheckedChangeListener antiLostListener = new ConnectedCheckedListener() {
		@Override
		public void onConnectedCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();
			final int value = isChecked ? 1 : 0;
			new SetModeCommand((byte) 5,(byte)value,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("lossEnable", value);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);
						}
					});

				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(antiLostListener);
						}
					});

				}
			}).enqueue();
		}
	};

	/**
	 * Used by the 'now' and watch3 layouts; it writes a plain 0 or 1 to wrist_light_enable, the
	 * same key setupWatch2Layout reads as a packed value.
	 */
	OnCheckedChangeListener wristLightListener = new ConnectedCheckedListener() {
		@Override
		public void onConnectedCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
			loadingDialog.show();

			final int value = isChecked ? 1 : 0;

			new SetModeCommand((byte) 7,(byte)value,new SetModeCommand.ModeCallback() {
				@Override
				public void onSuccess() {
					devicePrefs.putInt("wrist_light_enable", value);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.set_success), 500);

						}
					});
				}

				@Override
				public void onError() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							loadingDialog.dismiss();
							showTimedToast(getStringSafe(R.string.sync_fail), 500);
							//恢复原来状态
							buttonView.setOnCheckedChangeListener(null);
							buttonView.setChecked(!isChecked);
							buttonView.setOnCheckedChangeListener(wristLightListener);
						}
					});

				}
			}).enqueue();
		}
	};

	/**
	 * Watches only running_notify; when setTrajectoryNotify stores a new value, the trajectory
	 * toggle is set from it.
	 */
	private SharedPreferences.OnSharedPreferenceChangeListener preferenceChangeListener =
			new SharedPreferences.OnSharedPreferenceChangeListener() {
				@Override
				public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
					if ("running_notify".equals(key)) {
						trajectoryToggle.setCheckedFromCode(devicePrefs.getInt("running_notify", 1) == 1);
					}
				}
			};

	/**
	 * TimePickerFragment reports through its listener: on success the chosen hour and minute
	 * replace the goal text, on failure only a toast appears. It is shown through
	 * getFragmentManager, not the child manager.
	 */
	public void showTimePicker(View v) {
		TimePickerFragment timePickerFragment = new TimePickerFragment();
		timePickerFragment.setListener(new TimePickerFragment.TimePickerListener() {
			@Override
			public void onTimeChosen(final int hour, final int minute) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToastRes(R.string.set_success);
						goalNotificationText.setText(TimeUtils.formatHourMinute(hour, minute));
					}
				});
			}

			@Override
			public void onTimeSetFailed() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showToastRes(R.string.set_failed);
					}
				});
			}
		});

		UIHelper.showDialogFragment(timePickerFragment, getFragmentManager(), "timePicker");
	}

	/**
	 * Handles only request code 2, the location-settings request; the result code is ignored and
	 * GPS state is checked directly.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (isGpsEnabled() && waitingForLocationSettings) {
				setTrajectoryNotify(true);
			}
		}
	}

	/**
	 * Checks only the GPS provider, so network location alone counts as off.
	 */
	private boolean isGpsEnabled() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * Sends 1 or 0 and stores running_notify on success, which updates the toggle through the
	 * preference listener; on failure only a toast is shown.
	 */
	private void setTrajectoryNotify(boolean enable) {
		loadingDialog.show();
		final int value = enable ? 1 : 0;
		new SetModeCommand((byte) 6,(byte)value,new SetModeCommand.ModeCallback() {
			@Override
			public void onSuccess() {
				devicePrefs.putInt("running_notify", value);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						showTimedToastRes( R.string.set_success, 500);
					}
				});

			}

			@Override
			public void onError() {

				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						loadingDialog.dismiss();
						showTimedToastRes(R.string.set_failed, 500);
					}
				});
			}
		}).enqueue();
	}

	private void setupLedBrightness(View view) {
		RelativeLayout layout_led = (RelativeLayout) view.findViewById(R.id.layout_led);
		layout_led.setVisibility(View.VISIBLE);
		SeekBar ledSeekBar = (SeekBar) view.findViewById(R.id.seekbar_led);
		// Max 14 gives 15 positions, covering stored levels 15 down to 1.
		ledSeekBar.setMax(14);
		// Example: the default level 15 maps to progress |15 - 15| = 0, and level 1 to progress
		// 14.
		int index = devicePrefs.getInt("led_level", 15);
		// the seek bar runs opposite to the stored LED level
		ledSeekBar.setProgress(Math.abs(index - 15));
		ledSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Remembered so a failed command can snap the bar back to where the drag began.
				ledStartProgress = seekBar.getProgress();
			}

			@Override
			public void onStopTrackingTouch(final SeekBar seekBar) {
				// Inverse of the setup mapping: progress 0 sends 15 and progress 14 sends 1. No
				// loading dialog is shown for brightness changes.
				final int value = Math.abs(seekBar.getProgress() - 15);
				new SetModeCommand((byte)20,(byte)value,new SetModeCommand.ModeCallback() {
					@Override
					public void onSuccess() {
						devicePrefs.putInt("led_level", value); //本地保存
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showTimedToast(getStringSafe(R.string.set_success), 500);
							}
						});
					}

					@Override
					public void onError() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								seekBar.setProgress(ledStartProgress);
								showTimedToast(getStringSafe(R.string.sync_fail), 500);
							}
						});
					}
				}).enqueue();
			}
		});


	}

	/**
	 * Parses the text after the last dot of the model string as a number, so a string ending in
	 * .12 gives 12. With no dot, lastIndexOf gives -1 and the whole string is parsed; a parse
	 * failure leaves 0. XH3S needs a number of at least 8, WD03 qualifies regardless, and any
	 * other model does not.
	 */
	private boolean isFirmwareNewEnough() {
		boolean isNewEnough = false;
		String firmwareVersion = getFirmwareVersion();
		int number = 0;
		try {
			number = Integer.parseInt(firmwareVersion.substring(firmwareVersion.lastIndexOf(".") + 1, firmwareVersion.length()).trim());
		} catch (Exception e) {
		}
		ProductLookup.ProductModel model = ProductLookup.fromCode(firmwareVersion);
		switch (model) {
			case Lenovo_XH3S:
				if (number >= 8) {
					isNewEnough = true;
				}
				break;
			case Lenovo_WD03:
				isNewEnough = true;
				break;
			default:
				break;
		}
		return isNewEnough;
	}

	/**
	 * Returns the device client's model string, or an empty string in DFU mode, when that string
	 * is empty, or when reading it throws.
	 */
	private String getFirmwareVersion() {
		GattInstance gattInstance = GattApp.getInstance().getGattInstance();
		String result = "";
		try {
			if (!gattInstance.isDfuMode() && !TextUtils.isEmpty(gattInstance.getDeviceClient().getModelString())) {
				result = gattInstance.getDeviceClient().getModelString();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

}
