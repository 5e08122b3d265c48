/*
 * Lets the user edit a night do-not-disturb window and its on/off switch, a noon-break switch, and
 * a sleep-monitoring window, then sends them to the connected device. onCreate builds the shared
 * time-picker popup in onDone. loadSettings then reads stored bytes and preferences into the hour
 * and minute fields and fills the rows. Tapping a time row sets pickTarget, and the single time
 * listener writes the picked value into the matching fields and text, then relabels that pair's
 * end row as same day or next day. Save runs saveSettings, saveNoonBreak and saveSleepTime, each
 * enqueuing its own device transaction whose callback stores the result; settingsChanged tracks
 * unsaved edits for the back-button prompt.
 */
package com.yf.smart.lenovo.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction.AntiDisturbManager;
import com.yf.gattlib.client.transaction2.DeviceInfoCommand;
import com.yf.gattlib.client.transaction2.ReadDataTransaction;
import java.util.Arrays;
import com.yf.gattlib.util.ProductLookup;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.TypefaceCache;
import com.yf.smart.lenovo.ui.view.OptionToggleButton;
import com.yf.smart.lenovo.ui.view.TimePickerPopup;
import com.yf.smart.lenovo.util.DialogHelper;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also acts as the click listener for both title-bar buttons and all four time rows, dispatching
 * by view id in onClick.
 */
public class DisturbActivity extends BaseActivity implements View.OnClickListener {

	@ViewInject(R.id.at_btn_left)
	Button leftButton;

	@ViewInject(R.id.at_btn_right)
	Button rightButton;

	@ViewInject(R.id.at_tv_title)
	TextView titleView;

	@ViewInject(R.id.ad_ll_disturb_start)
	View startTimeLayout;

	@ViewInject(R.id.ad_ll_disturb_end)
	View endTimeLayout;

    @ViewInject(R.id.sleep_monitoring_disturb_start)
    View sleepStartLayout;

    @ViewInject(R.id.sleep_monitoring_disturb_end)
    View sleepEndLayout;

	//勿扰模式
	@ViewInject(R.id.ad_ll_anti_disturb_model)
	View antiDisturbModelLayout;

	//勿扰时段设置
	@ViewInject(R.id.disturb_setting)
	View disturbSettingView;

	private OptionToggleButton modelToggle;

	private TextView modelNameView;

	private TextView startTitleView;

	private TextView endTitleView;

	//当天  次日
    private TextView startDayView;

    private TextView endDayView;

    private TextView startTimeView;

    private TextView endTimeView;

    private TextView sleepStartTitleView;

    private TextView sleepEndTitleView;

    private TextView sleepStartDayView;

    private TextView sleepEndDayView;

    private TextView sleepStartTimeView;

    private TextView sleepEndTimeView;

	/**
	 * Inflated separately from the displayed layout and used only as the parent argument to
	 * showAtLocation; the shown code never adds it to the window.
	 */
	private View popupView;

	private TimePickerPopup timePickerPopup;

	/**
	 * Selects which time the shared picker edits: 0 is disturb start, 1 disturb end, 2 sleep
	 * start, 3 sleep end. onClick sets it before showing the popup because timeChangedListener
	 * routes every change by this value.
	 */
	private int pickTarget = 0;

	/**
	 * Disturb window in 24-hour time. loadSettings clamps stored values to 0-23 and 0-59, and
	 * saveSettings sends them as single bytes in start-hour, start-minute, end-hour, end-minute
	 * order.
	 */
	private int startHour = 0;

	private int startMinute = 0;

	private int endHour = 0;

	private int endMinute = 0;

	/**
	 * Whether the night window is on. It drives the visibility of the time rows, and when false
	 * saveSettings sends four 0xFF bytes instead of the times.
	 */
	private boolean nightAlarmEnabled = false;

    /**
     * Sleep-monitoring window, read from and written to a five-byte record whose first four bytes
     * hold these values in this order.
     */
    private int sleepStartHour = 0;

    private int sleepStartMinute = 0;

    private int sleepEndHour = 0;

    private int sleepEndMinute = 0;

	private DialogHelper.LoadingDialog syncDialog;

	/**
	 * Set by every picker or toggle change and cleared after loading or after a successful device
	 * write; while it is set, the left button asks before leaving.
	 */
	private boolean settingsChanged = false;

	private Typeface typeface;

	/**
	 * Shared by all four rows. Each branch stores the new time, rewrites the row text, then
	 * compares the start and end text of the same pair. For start 23:00 and end 07:00 the
	 * comparison is positive, so the end row reads next day; an equal or earlier start makes it
	 * read same day.
	 */
	private TimePicker.OnTimeChangedListener timeChangedListener = new TimePicker.OnTimeChangedListener() {

		@Override
		public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
			settingsChanged = true;

			if (pickTarget == 0) {
				startHour = (int) hourOfDay;
				startMinute = (int) minute;
				String startTime = formatTime(startHour, startMinute);
				startTimeView.setText(startTime);

				if (compareTime(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0) {
					endDayView.setText(R.string.anti_disturb_first_day);
				} else {
					endDayView.setText(R.string.anti_disturb_next_day);
				}


			} else if (pickTarget == 1) {
				endHour = (int) hourOfDay;
				endMinute = (int) minute;
				String endTime = formatTime(endHour, endMinute);
				endTimeView.setText(endTime);

				if (compareTime(startTimeView.getText().toString(), endTimeView.getText().toString()) <= 0) {
					endDayView.setText(R.string.anti_disturb_first_day);
				} else {
					endDayView.setText(R.string.anti_disturb_next_day);
				}
			} else if (pickTarget == 2) {
                sleepStartHour = (int) hourOfDay;
                sleepStartMinute = (int) minute;
                String startTime = formatTime(sleepStartHour, sleepStartMinute);
                sleepStartTimeView.setText(startTime);

                if (compareTime(sleepStartTimeView.getText().toString(), sleepEndTimeView.getText().toString()) <= 0) {
                    sleepEndDayView.setText(R.string.anti_disturb_first_day);
                } else {
                    sleepEndDayView.setText(R.string.anti_disturb_next_day);
                }
            } else if (pickTarget == 3) {
                sleepEndHour = (int) hourOfDay;
                sleepEndMinute = (int) minute;
                String endTime = formatTime(sleepEndHour, sleepEndMinute);
                sleepEndTimeView.setText(endTime);

                if (compareTime(sleepStartTimeView.getText().toString(), sleepEndTimeView.getText().toString()) <= 0) {
                    sleepEndDayView.setText(R.string.anti_disturb_first_day);
                } else {
                    sleepEndDayView.setText(R.string.anti_disturb_next_day);
                }
            }
		}

	};

	/**
	 * Marks the screen changed and shows or hides the time rows to match the new switch state.
	 */
	private CompoundButton.OnCheckedChangeListener modelCheckedListener = new CompoundButton.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			settingsChanged = true;
			nightAlarmEnabled = isChecked;
			refreshSettingVisibility();
		}
	};

	private boolean noonBreakEnabled = false;

	/**
	 * Only records the flag; the value reaches the device when saveNoonBreak runs.
	 */
	private CompoundButton.OnCheckedChangeListener noonBreakCheckedListener = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			settingsChanged = true;
			noonBreakEnabled = isChecked;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_disturb);
		// Fields annotated with ViewInject are bound here, so no view field may be used before
		// this call.
		ViewUtils.inject(this);
		syncDialog = new DialogHelper.LoadingDialog(this);
		// Must run before loadSettings, which applies the typeface to the time views and seeds
		// timePickerPopup.
		onDone();

		//获取数据
		loadSettings();
	}

    /**
     * Loads the time font and creates the shared picker popup. It shows the sleep-monitoring
     * section only when extended firmware is supported and the account's product model is neither
     * Lenovo_XH3S nor Lenovo_WD03.
     */
    private void onDone() {

        typeface = TypefaceCache.loadTypeface(this , "fonts/diy.otf");
        popupView = LayoutInflater.from(this).inflate(R.layout.activity_disturb, null);
        timePickerPopup = new TimePickerPopup(this, timeChangedListener);

        LinearLayout sleepMonitoring = (LinearLayout) findViewById(R.id.layout_sleep_monitoring);
        if (SettingsUtils.isExtendedFirmwareSupported()) {
            ProductLookup.ProductModel productModel = ProductLookup.fromCode(SettingsUtils.getUserAccount());
            if (productModel == ProductLookup.ProductModel.Lenovo_XH3S || productModel == ProductLookup.ProductModel.Lenovo_WD03) {
                sleepMonitoring.setVisibility(View.GONE);
            } else {
                sleepMonitoring.setVisibility(View.VISIBLE);
            }
        } else {
            sleepMonitoring.setVisibility(View.GONE);
        }
    }

	/**
	 * Parses both HH:mm strings as times on the same day and returns their compareTo result:
	 * negative, zero or positive. A parse failure is printed and yields 0, which callers treat as
	 * start not after end. For example, 08:30 against 08:30 gives 0.
	 */
	private int compareTime(String startTime, String endTime) {
		int compareTime = 0;
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		Date startDate = null;
		Date endDate = null;
		try {
			startDate = format.parse(startTime);
			endDate = format.parse(endTime);

			compareTime = startDate.compareTo(endDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return compareTime;
	}

	/**
	 * Zero-pads each part to two digits, so 7 and 5 give 07:05; the 00:00 default is returned only
	 * if formatting throws.
	 */
	private String formatTime(int hour, int minute) {
		String result = "00:00";
		try {
			result = String.format("%02d:%02d", hour, minute);
		} catch (Throwable e) {
			// never come here
		}
		return result;
	}

	/**
	 * Inverse of formatTime: 07:05 gives {7, 5}. It expects a colon-separated pair and throws on
	 * text with no colon or with non-digit parts, so it is given only the time views' own text.
	 */
	private int[] parseTime(String time) {
		int[] hourAndMinute = new int[2];

		String[] tmpTimes = time.split(":");
		hourAndMinute[0] = Integer.parseInt(tmpTimes[0].trim());
		hourAndMinute[1] = Integer.parseInt(tmpTimes[1].trim());

		return hourAndMinute;
	}

	/**
	 * 获取数据
	 */
	private void loadSettings() {

        //勿扰时间段
        byte[] nightAlarmData = GattApp.getInstance().getPreferences().getBytes("night_alarm");
		// Only a four-byte record is used; anything else leaves the current fields unchanged. Each
		// byte is read unsigned as 0 to 255, and any hour of 24 or more or minute of 60 or more
		// resets to 0, so a stored 0xFF becomes 255 and then 0.
		if (nightAlarmData != null && nightAlarmData.length == 4) {
			// 小时
			startHour = (nightAlarmData[0]) & 0xFF;
			if (startHour < 0 || startHour >= 24) {
				startHour = 0;
			}

			// 分
			startMinute = nightAlarmData[1] & 0xFF;
			if (startMinute < 0 || startMinute >= 60) {
				startMinute = 0;
			}

			// 小时
			endHour = nightAlarmData[2] & 0xFF;
			if (endHour < 0 || endHour >= 24) {
				endHour = 0;
			}

			// 分
			endMinute = nightAlarmData[3] & 0xFF;
			if (endMinute < 0 || endMinute >= 60) {
				endMinute = 0;
			}

		}

		//睡眠时间段
        byte[] sleepMonitorTime = SettingsUtils.getSleepMonitorTime();
        // The sleep record must be five bytes long; only its first four bytes are read here,
        // checked the same way as the night window above.
        if (sleepMonitorTime != null && sleepMonitorTime.length == 5) {
            // 小时
            sleepStartHour = (sleepMonitorTime[0]) & 0xFF;
            if (sleepStartHour < 0 || sleepStartHour >= 24) {
                sleepStartHour = 0;
            }

            // 分
            sleepStartMinute = sleepMonitorTime[1] & 0xFF;
            if (sleepStartMinute < 0 || sleepStartMinute >= 60) {
                sleepStartMinute = 0;
            }

            // 小时
            sleepEndHour = sleepMonitorTime[2] & 0xFF;
            if (sleepEndHour < 0 || sleepEndHour >= 24) {
                sleepEndHour = 0;
            }

            // 分
            sleepEndMinute = sleepMonitorTime[3] & 0xFF;
            if (sleepEndMinute < 0 || sleepEndMinute >= 60) {
                sleepEndMinute = 0;
            }
        }

		// Defaults to off when no status has been stored.
		nightAlarmEnabled = GattApp.getInstance().getPreferences().getBoolean("night_alarm_status", false);

		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText(R.string.save);
		rightButton.setTextColor(getResources().getColor(R.color.disturb_right_btn));

		// Listeners are attached on every call, including reloads from the broadcast receiver;
		// setting a listener again replaces the earlier one.
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		startTimeLayout.setOnClickListener(this);
		endTimeLayout.setOnClickListener(this);
        sleepStartLayout.setOnClickListener(this);
        sleepEndLayout.setOnClickListener(this);

		//勿扰模式
		modelNameView = (TextView) antiDisturbModelLayout.findViewById(R.id.option_name);
		modelToggle = (OptionToggleButton) antiDisturbModelLayout.findViewById(R.id.option_toggle);
		// The stored state is set before the listener is attached, so restoring it does not mark
		// the screen as changed.
		modelToggle.setCheckedFromCode(nightAlarmEnabled);
		modelToggle.setOnCheckedChangeListener(modelCheckedListener);

		//勿扰时间段
		startTitleView = (TextView) startTimeLayout.findViewById(R.id.di_tv_title);
		endTitleView = (TextView) endTimeLayout.findViewById(R.id.di_tv_title);
		startDayView = (TextView) startTimeLayout.findViewById(R.id.di_tv_disturb_day);
		endDayView = (TextView) endTimeLayout.findViewById(R.id.di_tv_disturb_day);
		startTimeView = (TextView) startTimeLayout.findViewById(R.id.di_tv_disturb_time);
		endTimeView = (TextView) endTimeLayout.findViewById(R.id.di_tv_disturb_time);

        sleepStartTitleView = (TextView) sleepStartLayout.findViewById(R.id.di_tv_title);
        sleepEndTitleView = (TextView) sleepEndLayout.findViewById(R.id.di_tv_title);
        sleepStartDayView = (TextView) sleepStartLayout.findViewById(R.id.di_tv_disturb_day);
        sleepEndDayView = (TextView) sleepEndLayout.findViewById(R.id.di_tv_disturb_day);
        sleepStartTimeView = (TextView) sleepStartLayout.findViewById(R.id.di_tv_disturb_time);
        sleepEndTimeView = (TextView) sleepEndLayout.findViewById(R.id.di_tv_disturb_time);

        startTimeView.setTypeface(typeface);
        endTimeView.setTypeface(typeface);
        sleepStartTimeView.setTypeface(typeface);
        sleepEndTimeView.setTypeface(typeface);

		rightButton.setText(R.string.save);
		titleView.setText(getString(R.string.night_anti_disturb));
		modelNameView.setText(getString(R.string.anti_disturb_model));
		startTitleView.setText(getString(R.string.anti_disturb_start));
		endTitleView.setText(getString(R.string.anti_disturb_end));
        sleepStartTitleView.setText(getString(R.string.anti_disturb_start));
        sleepEndTitleView.setText(getString(R.string.anti_disturb_end));
		// Start rows always say same day; end rows start as next day and are corrected below.
		startDayView.setText(R.string.anti_disturb_first_day);
		endDayView.setText(R.string.anti_disturb_next_day);
        sleepStartDayView.setText(R.string.anti_disturb_first_day);
        sleepEndDayView.setText(R.string.anti_disturb_next_day);
		startTimeView.setText(formatTime(startHour, startMinute));
		endTimeView.setText(formatTime(endHour, endMinute));
        sleepStartTimeView.setText(formatTime(sleepStartHour, sleepStartMinute));
        sleepEndTimeView.setText(formatTime(sleepEndHour, sleepEndMinute));

		// Both end labels are recomputed from the loaded times.
		if (compareTime(startTimeView.getText().toString(),
				endTimeView.getText().toString()) <= 0) {
			endDayView.setText(R.string.anti_disturb_first_day);
		} else {
			endDayView.setText(R.string.anti_disturb_next_day);
		}
		// The sleep end label only changes to same day here; when the sleep start is later, it
		// keeps the next-day text set above.
		if (compareTime(sleepStartTimeView.getText().toString(), sleepEndTimeView.getText().toString()) <= 0) {
			sleepEndDayView.setText(R.string.anti_disturb_first_day);
		}

		// Seeds the popup with the disturb start time; each row tap reseeds it with that row's own
		// time.
		int[] hourAndMinute = parseTime(startTimeView.getText().toString());
		timePickerPopup.setTime(hourAndMinute[0], hourAndMinute[1]);
		refreshSettingVisibility();

		// Cleared after the views are filled, so every load starts with no unsaved edits. A reload
		// from the broadcast overwrites any pending edits with the stored values.
		settingsChanged = false;

        // Runs after the reset and attaches its listener only after restoring the stored switch,
        // so it leaves settingsChanged false.
        initNoonBreak();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Each time-row case marks its row activated and the other row of its pair not activated,
		// sets pickTarget, then opens the popup at bottom center seeded with the time parsed from
		// that row's text.
		case R.id.ad_ll_disturb_start:
			pickTarget = 0;

			//开始时间
			if (!v.isActivated()) {
				v.setActivated(true);
				findViewById(R.id.ad_ll_disturb_end).setActivated(false);
			}

            int[] startTimes = parseTime(startTimeView.getText().toString());
            timePickerPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            timePickerPopup.setTime(startTimes[0], startTimes[1]);

			break;

		case R.id.ad_ll_disturb_end:
			pickTarget = 1;

			//结束时间
			if (!v.isActivated()) {
				v.setActivated(true);
				findViewById(R.id.ad_ll_disturb_start).setActivated(false);
			}

            int[] endTimes = parseTime(endTimeView.getText().toString());
            timePickerPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            timePickerPopup.setTime(endTimes[0], endTimes[1]);

			break;
        case R.id.sleep_monitoring_disturb_start:
            pickTarget = 2;

            //开始时间
            if (!v.isActivated()) {
                v.setActivated(true);
                findViewById(R.id.sleep_monitoring_disturb_end).setActivated(false);
            }

            int[] sleepStartTimes = parseTime(sleepStartTimeView.getText().toString());
            timePickerPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            timePickerPopup.setTime(sleepStartTimes[0], sleepStartTimes[1]);

            break;

        case R.id.sleep_monitoring_disturb_end:
            pickTarget = 3;

            //结束时间
            if (!v.isActivated()) {
                v.setActivated(true);
                findViewById(R.id.sleep_monitoring_disturb_start).setActivated(false);
            }

            int[] sleepEndTimes = parseTime(sleepEndTimeView.getText().toString());
            timePickerPopup.showAtLocation(popupView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            timePickerPopup.setTime(sleepEndTimes[0], sleepEndTimes[1]);

            break;

		// With unsaved edits, confirm runs all three saves but does not close the screen itself;
		// only a finished night-window sync in saveSettings calls finish. Cancel discards the
		// edits and closes.
		case R.id.at_btn_left:
			if (settingsChanged) {
				DialogHelper.showDialogWithDismiss(this,
						R.string.sure_to_save_modifying, R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								saveSettings();
								saveNoonBreak();
                                saveSleepTime();
								dialog.cancel();
							}
						}, R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
								finish();
							}
						}, null);
			} else {
				finish();
			}
			break;

		case R.id.at_btn_right:
			// saveNoonBreak and saveSleepTime are enqueued even when saveSettings returns early at
			// the same-time check, except that saveSleepTime sends nothing for an equal sleep window
			// on Lenovo_G10.
			saveSettings();
            saveNoonBreak();
            saveSleepTime();
			break;
		}
	}

	/**
	 * Hides the whole time-row block while the night window is off; the field values are kept.
	 */
	private void refreshSettingVisibility() {
		disturbSettingView.setVisibility(nightAlarmEnabled ? View.VISIBLE : View.GONE);
	}

	private void saveSettings() {

		// Refuses a window whose start equals its end, for example 22:00 to 22:00, before anything
		// is sent.
		if (startHour == endHour && startMinute == endMinute) {
			DialogHelper.showSimpleDialog(this,
                    R.string.disturb_same_time_tips,
                    R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			return;
		} else if (SettingsUtils.isExtendedFirmwareSupported() && isRefusedSleepWindow()) {
            DialogHelper.showSimpleDialog(this, R.string.disturb_same_time_tips, R.string.confirm, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            return;
        }

		final byte[] setting = new byte[4];
		// Off is sent as four 0xFF bytes; loadSettings would read each as 255 and reset it to 0.
		if (!nightAlarmEnabled) {
			Arrays.fill(setting, (byte) 0xFF);
		} else {
			setting[0] = (byte) startHour;
			setting[1] = (byte) startMinute;
			setting[2] = (byte) endHour;
			setting[3] = (byte) endMinute;
		}
		syncDialog.showMessage(R.string.synchronizing);

		// Dialog and toast work in the callbacks is posted with runOnUiThread, so it runs on the
		// UI thread whichever thread the manager reports on.
		new AntiDisturbManager(new AntiDisturbManager.AntiDisturbCallback() {

			@Override
			public void onStarted() {
			}

			@Override
			public void onCanceled() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						syncDialog.dismiss();
						showToast(R.string.sync_fail);
					}
				});
			}

			@Override
			public void onFinished() {
				// The disturb open time is recorded when the mode is enabled and cleared when it
				// is disabled.
				if (nightAlarmEnabled) {
					SettingsUtils.saveDisturbOpenTime();
				} else {
					SettingsUtils.clearDisturbOpenTime();
				}
				//保存勿扰时间段
				GattApp.getInstance().getPreferences().putBoolean("night_alarm_status", nightAlarmEnabled);
				// The window bytes are stored only when enabled, so turning the mode off keeps the
				// last saved times for loadSettings to show later.
				if (nightAlarmEnabled) {
					GattApp.getInstance().getPreferences().putBytes("night_alarm", setting);
				}

				settingsChanged = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						syncDialog.dismiss();
						showToast(R.string.set_success);
						// A finished night-window sync closes the screen whether or not the
						// noon-break and sleep transactions have completed.
						finish();
					}
				});
			}

			@Override
			public void onFailed() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						syncDialog.dismiss();
						showToast(R.string.sync_fail);
					}
				});
			}

		}, setting).enqueue();
	}

    /**
     * Shows the noon-break row only with extended firmware. Its switch reads byte index 4 of the
     * stored noon-break record, where 1 means on and any other value means off.
     */
    private void initNoonBreak() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout_noon_break);

        if (SettingsUtils.isExtendedFirmwareSupported()) {
            View noonBreak = findViewById(R.id.noon_break);
            TextView noonBreakName = (TextView) noonBreak.findViewById(R.id.option_name);
            noonBreakName.setText(R.string.open_noon_break_disturb);
            TextView noonBreakTips = (TextView) noonBreak.findViewById(R.id.option_name_tip);
            noonBreakTips.setText(R.string.noon_break_disturb_tip);

            OptionToggleButton noonBreakToggle = (OptionToggleButton) noonBreak.findViewById(R.id.option_toggle);
            noonBreakEnabled = SettingsUtils.getNoonBreakNotDisturb()[4] == 1;
            noonBreakToggle.setCheckedFromCode(noonBreakEnabled);
            noonBreakToggle.setOnCheckedChangeListener(noonBreakCheckedListener);
            layout.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.GONE);
        }
    }

    private void saveNoonBreak() {
        if (SettingsUtils.isExtendedFirmwareSupported()) {
            // Starts from the default record and overwrites only byte 4 with 1 or 0, so every
            // other byte sent is the default.
            byte[] setting = SettingsUtils.getDefaultNoonBreakNotDisturb();
            setting[4] = (noonBreakEnabled) ? (byte)1 : 0;

            new ReadDataTransaction(1, setting, new ReadDataTransaction.ReadDataListener() {
                @Override
                public void onSuccess(byte[] data) {
                    // Stores the bytes the device returns, not the request array.
                    SettingsUtils.setNoonBreakNotDisturb(data);
                    // A failed write shows a failure toast and leaves the screen dirty and stored
                    // values untouched.
                    settingsChanged = false;
                }

                @Override
                public void onError() {
                    showToast(R.string.sync_fail);
                }
            }).enqueue();
        }
    }

    /**
     * With extended firmware, sends the four sleep times plus a fifth byte of 0x01 as one
     * five-byte record, and sends nothing for an equal window on a Lenovo_G10.
     */
    private void saveSleepTime() {
        if (SettingsUtils.isExtendedFirmwareSupported()) {
            if (isRefusedSleepWindow()) {
                return;
            }
            byte[] data = new byte[]{(byte) sleepStartHour, (byte) sleepStartMinute,
                    (byte) sleepEndHour, (byte) sleepEndMinute, (byte) 0x01};
            new DeviceInfoCommand(1, data, new DeviceInfoCommand.InfoCallback() {

                @Override
                public void onSuccess(byte[] data) {
                    // Stores the response bytes; loadSettings reads them back only if they are
                    // five bytes long.
                    SettingsUtils.setSleepMonitorTime(data);
                    settingsChanged = false;
                }

                @Override
                public void onError() {
                    showToast(R.string.sync_fail);
                }
            }).enqueue();
        }
    }

    /** A Lenovo_G10 refuses a sleep window that ends when it starts. */
    private boolean isRefusedSleepWindow() {
        // Checks the account's product model first, then the four sleep fields. For example, 23:00
        // to 23:00 on a Lenovo_G10 is refused, while 23:00 to 07:00 is not.
        return ProductLookup.fromCode(SettingsUtils.getUserAccount()) == ProductLookup.ProductModel.Lenovo_G10 &&
                sleepStartHour == sleepEndHour && sleepStartMinute == sleepEndMinute;
    }

	/**
	 * Registered only between onResume and onPause, so broadcasts sent while the screen is paused
	 * are not received.
	 */
	private BroadcastReceiver disturbReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveIntent(intent);
		}
	};

	private void onReceiveIntent(Intent intent) {
		// Only an intent carrying extras triggers a reload; the extras themselves are never read.
		if (intent == null || intent.getExtras() == null) {
			return;
		}
		//更新勿扰时间段数据
        loadSettings();
	}

	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(disturbReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// LocalBroadcastManager delivers only in-process broadcasts, and this filter accepts only
		// this one action.
		LocalBroadcastManager.getInstance(this).registerReceiver(disturbReceiver, new IntentFilter("pl.gatti.disturb.ACTION_TAKE"));
	}
}
