package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A box holding one EditText (the login and register fields); the screens set it up through
 * getEditView.
 */
public class EditViewView extends FrameLayout {
	private final EditText editView;

	public EditViewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		editView = new EditText(context);
		editView.setSingleLine(true);
		addView(editView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public EditText getEditView() {
		return editView;
	}
}
