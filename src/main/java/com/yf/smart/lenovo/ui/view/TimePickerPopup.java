/*
 * Shows a 24-hour TimePicker in a full-width focusable popup; the caller's listener receives every
 * change, and setTime moves the wheels to a given time.
 */
package com.yf.smart.lenovo.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TimePicker;

/**
 * A bottom popup with a 24-hour TimePicker; each change goes to the listener.
 */
public class TimePickerPopup extends PopupWindow {
	private final TimePicker timePicker;

	public TimePickerPopup(Activity activity, TimePicker.OnTimeChangedListener listener) {
		super(new TimePicker(activity), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		timePicker = (TimePicker) getContentView();
		timePicker.setBackgroundColor(0xFFFFFFFF);
		timePicker.setIs24HourView(true);
		timePicker.setOnTimeChangedListener(listener);
		// A transparent background together with outside touches lets a tap outside close the
		// popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	public void setTime(int hour, int minute) {
		// TimePicker offers setHour and setMinute from API level 23.
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
	}
}
