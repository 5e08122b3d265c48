package com.yf.smart.lenovo.ui.view;

import android.app.Activity;

/**
 * The picker popup with two wheels side by side, for a height in feet and inches.
 */
public class HeightPickerPopup extends PickerPopup {

	public HeightPickerPopup(Activity activity) {
		super(activity, 2);
	}

	public PickerScrollView getFeetPicker() {
		return picker(0);
	}

	public PickerScrollView getInchPicker() {
		return picker(1);
	}
}
