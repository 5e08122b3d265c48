/*
 * Lets the user pick one of three backlight states and sync the choice to the device. The starting
 * row comes from the stored "back_light" preference (default 0). A confirmed choice is sent as a
 * mode command, and the preference is written only after the device reports success. Backing out
 * with a changed choice asks whether to save, and the answer comes back through onConfirm.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.client.transaction2.SetModeCommand;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.ui.UIHelper;

public class BackLightFragment extends OptionSelectFragment {
	public static void show(FragmentManager fm, BackLightSyncListener listener) {
		BackLightFragment f = new BackLightFragment();
		// The listener is kept in a field rather than in the arguments bundle, so it exists only
		// on this instance.
		f.syncListener = listener;
		UIHelper.showDialogFragment(f, fm, "back_light");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setOptions(new String[] {
			getString(R.string.state_nite), getString(R.string.state_on), getString(R.string.state_off)
		});
		setTitleText(getString(R.string.back_light));
		setKey("back_light");
		// The stored value is used directly as a list position, so it must follow the option order
		// above: 0 nite, 1 on, 2 off.
		setSelectedPosition(GattApp.getInstance().getPreferences().getInt("back_light", 0));
	}

	@Override
	protected void onBackPressed() {
		int selection = getOptionList().getCheckedItemPosition();
		// The check is against the stored value, not the last click, so returning to the saved row
		// and pressing back closes without asking.
		if (selection == GattApp.getInstance().getPreferences().getInt("back_light", 0)) {
			super.onBackPressed();
		} else {
			noteStateNotSaved();
		}
	}

	private BackLightSyncListener syncListener;

	public static interface BackLightSyncListener {
		void onSynced();
	}

	@Override
	public void onConfirm(String tag, boolean result) {
		if (!result) {
			dismissSafely();
		} else {
			final int selection = getOptionList().getCheckedItemPosition();
			showLoading(getString(R.string.synchronizing));
			// The checked position itself is sent as the value byte, for example "off" at position
			// 2 sends 2.
			new SetModeCommand((byte) 14,
							   (byte) (selection),
							   new SetModeCommand.ModeCallback() {
					@Override
					public void onSuccess() {
						// Saving only here means a failed sync keeps the old stored value, and
						// onError leaves the dialog open for another try.
						GattApp.getInstance().getPreferences().putInt("back_light", selection);
						showToastResource(R.string.sync_success);
						if (syncListener != null) {
							syncListener.onSynced();
						}
						dismissSafely();
					}

					@Override
					public void onError() {
						showToastResource(R.string.sync_fail);
					}
				})
				.enqueue();
		}
	}
}
