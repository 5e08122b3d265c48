package com.yf.smart.lenovo.ui.view;

import android.content.Context;

import com.yf.smart.lenovo.util.DialogHelper;

/** Alert dialogs by type; the network requests use only the progress type (5). */
public final class SweetAlert {

	/** The loading dialog of util.DialogHelper; alertType is the progress type, the only one passed. */
	public static class LoadingDialog extends DialogHelper.LoadingDialog {

		public LoadingDialog(Context context, int alertType) {
			super(context);
		}
	}
}
