/*
 * Dialog fragment showing an optional message, not cancelable unless the arguments carry
 * cancelable set to true; the message stored before the view is built decides whether the text
 * shows, and updateMessage later replaces it and makes it visible on the UI thread.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.R;

/**
 * 包名 : com.yf.smart.lenovo.ui.dialog
 */
public class PrepareDialogFragment extends BaseDialogFragment {
	private String message;
	private TextView messageView;

	protected void setMessage(String message) {
		this.message = message;
	}

	@Override
	protected void onDialogCreated(Dialog dialog) {
		// With no arguments or no such key, back and outside touch cannot dismiss it; both the
		// Dialog and the fragment flag are set so they agree.
		boolean cancelable = false;
		if (getArguments() != null) {
			cancelable = getArguments().getBoolean("cancelable", false);
		}
		dialog.setCancelable(cancelable);
		setCancelable(cancelable);
	}
	@Override
	protected View createContentView() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.prepare_dialog, null);
		messageView = (TextView) view.findViewById(R.id.tv_message);
		// A null or empty message hides the text view.
		if (TextUtils.isEmpty(message)) {
			messageView.setVisibility(View.GONE);
		} else {
			messageView.setText(message);
		}
		return view;
	}
	protected void updateMessage(final String message) {
		this.message = message;
		runOnUiThreadSafe(new Runnable() {
			@Override
			public void run() {
				// Before createContentView has run, the new text is only stored and gets shown
				// when the view is built.
				if (messageView != null) {
					messageView.setText(message);
					messageView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	public boolean isNetworkAvailable() {
		// Uses the application-wide context, so it works even while this fragment is detached; a
		// null active network info means no network.
		NetworkInfo info = ((ConnectivityManager) GattApp.getInstance().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}
}
