/*
 * Builds its content in code as a white vertical column of three full-width buttons. The first two
 * carry fixed ids, so the one shared listener can tell them apart by getId. The third has no id
 * and only dismisses the window.
 */
package com.yf.smart.lenovo.ui.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.yf.smart.lenovo.R;

/**
 * A bottom popup to take a photo (R.id.btn_takePhone) or choose one (R.id.btn_selectPhoto); both
 * taps go to the listener. Cancel closes it.
 */
public class AvatarPopupWindow extends PopupWindow {

	public AvatarPopupWindow(Activity activity, View.OnClickListener listener) {
		// The true argument makes the window focusable, so it takes key events such as back.
		super(new LinearLayout(activity), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		LinearLayout content = (LinearLayout) getContentView();
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(0xFFFFFFFF);
		addButton(content, R.id.btn_takePhone, R.string.take_photo, listener);
		addButton(content, R.id.btn_selectPhoto, R.string.select_photo, listener);
		addButton(content, View.NO_ID, R.string.cancel, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// A transparent background drawable is set together with setOutsideTouchable so that a
		// touch outside the window dismisses it.
		setBackgroundDrawable(new ColorDrawable(0));
		setOutsideTouchable(true);
	}

	/**
	 * Buttons appear in call order, each filling the width and wrapping its height.
	 */
	private static void addButton(LinearLayout content, int id, int text, View.OnClickListener listener) {
		Button button = new Button(content.getContext());
		button.setId(id);
		button.setText(text);
		button.setOnClickListener(listener);
		content.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
