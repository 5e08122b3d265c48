package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.FrameLayout;

/**
 * A box holding one EditText (the login and register fields), with the layout's android:hint;
 * the screens set it up through getEditView.
 */
public class EditViewView extends FrameLayout {
	private final EditText editView;

	public EditViewView(Context context, AttributeSet attrs) {
		super(context, attrs);
		editView = new EditText(context);
		editView.setSingleLine(true);
		TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
		editView.setHint(a.getText(0));
		a.recycle();
		addView(editView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	public EditText getEditView() {
		return editView;
	}
}
