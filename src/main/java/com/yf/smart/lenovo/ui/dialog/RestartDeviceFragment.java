/*
 * A progress dialog that starts a watch transaction as soon as it attaches. It restarts the watch
 * or, when the "recovery" argument is true, recovers it. Restart sends the byte 0 and recovery the
 * byte 1. The result goes to the parent fragment or activity, which must implement
 * RestartResultListener, because the cast in onAttach fails otherwise. On an exit event the dialog
 * detaches its listener, dismisses itself and reports either success or failure.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;

import com.yf.gattlib.client.transaction.RestartWatchTransaction;
import com.yf.gattlib.client.transaction.event.Events;
import com.yf.gattlib.client.transaction.event.TransactionListener;
import com.yf.gattlib.util.LogDispatcher;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.UIHelper;

public class RestartDeviceFragment extends PrepareDialogFragment {
	private boolean recovery;

	public static void show(FragmentManager fm, boolean recovery) {
		Bundle args = new Bundle();
		args.putBoolean("recovery", recovery);
		RestartDeviceFragment f = new RestartDeviceFragment();
		f.setArguments(args);
		UIHelper.showDialogFragment(f, fm, "restart");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that is not a RestartResultListener throws ClassCastException here.
		resultListener = (RestartResultListener) getParentOrActivity();
		recovery = getArguments().getBoolean("recovery", false);
		if (recovery) {
			// The transaction starts from onAttach, so it starts again each time the fragment is
			// attached.
			recoverDevice();
		} else {
			restartDevice();
		}
	}

	private RestartResultListener resultListener;

	public static interface RestartResultListener {
		void onResult(boolean success, boolean recovery);
	}

	private void restartDevice() {
		updateMessage(getString(R.string.restart_device));
		command = new RestartWatchTransaction((byte) 0, false);
		command.startWith(commandCallback);
	}

	private void recoverDevice() {
		updateMessage(getString(R.string.recover_device));
		command = new RestartWatchTransaction((byte) 1, false);
		command.startWith(commandCallback);
	}

	private RestartWatchTransaction command;

	private TransactionListener commandCallback = new TransactionListener() {
		@Override
		public void onEvent(int type, int flag, int detailsSize, Object... details) {
			if (command != null && Events.isExit(type)) {
				// The listener is removed once the command has ended.
				command.setListener((TransactionListener) null);
			}
			// Only exit events count; all other events are ignored.
			if (Events.isExit(type)) {
				dismissSafely();
				// An exit with result flag 4 counts as success, as does an exit with no result.
				// Any other flag, for example 2, is logged and reported as a failure.
				if (Events.isExitWithResult(type, flag) && flag != 4) {
					LogDispatcher.logIfEnabled("setting, " + (recovery ? "recover" : "restart")
							+ " failed " + "code = " + flag);
					Log.i(className, "setting, " + (recovery ? "recover" : "restart")
							+ " failed " + "code = " + flag);
					if (resultListener != null) {
						resultListener.onResult(false, recovery);
					}
				} else {
					if (resultListener != null) {
						resultListener.onResult(true, recovery);
					}
				}
			}
		}
	};
}
