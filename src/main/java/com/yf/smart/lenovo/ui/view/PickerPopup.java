/*
 * Builds a popup whose content is a horizontal LinearLayout of equally wide PickerScrollView
 * wheels, one by default; subclasses pass a larger count and reach each wheel through picker.
 */
package com.yf.smart.lenovo.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * A bottom popup holding one PickerScrollView; a tap outside closes it.
 */
public class PickerPopup extends PopupWindow {
	private final PickerScrollView pickerView;

	public PickerPopup(Activity activity) {
		this(activity, 1);
	}

	PickerPopup(Activity activity, int pickers) {
		super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (200 * activity.getResources().getDisplayMetrics().density), true);
		LinearLayout content = (LinearLayout) getContentView();
		content.setBackgroundColor(0xFFFFFFFF);
		for (int i = 0; i < pickers; i++) {
			content.addView(new PickerScrollView(activity),
					new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
		}
		pickerView = picker(0);
		// A transparent background together with outside touches lets a tap outside dismiss the
		// popup.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	PickerScrollView picker(int index) {
		// The wheel at index in left-to-right order; getChildAt gives null past the last one.
		return (PickerScrollView) ((LinearLayout) getContentView()).getChildAt(index);
	}

	public PickerScrollView getPickerView() {
		return pickerView;
	}
}
