/*
 * Base support fragment that adds lifecycle workarounds, toast helpers that run on the UI thread,
 * string lookups that fall back to an empty string, and a runtime-permission callback. A reflected
 * handle on the support Fragment's private child-manager field is looked up once when the class
 * loads and cleared on every detach. The fragment manager's saved-state flag is reset right after
 * state is saved. Every toast helper goes through runOnUiThread, which drops the work when the
 * fragment is not added or its activity is gone, and permission results are routed to
 * PermissionHelper with this fragment as the callback.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.widget.Toast;

import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.image.PermissionCallback;
import com.yf.smart.lenovo.util.image.PermissionHelper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressWarnings("unchecked")
public class BaseFragment extends Fragment implements PermissionCallback {
	/**
	 * Null when the field cannot be found, in which case onDetach skips the reset.
	 */
	private static final Field childFragmentManagerField;

	static {
		Field f = null;
		try {
			// getDeclaredField sees only fields declared on Fragment itself, so this relies on
			// that private name; setAccessible lets set() write the private field later.
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			LogUtils.logError("BaseFragment", "Error getting mChildFragmentManager field");
		}
		childFragmentManagerField = f;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		if (childFragmentManagerField != null) {
			try {
				// Nulling the field makes the next getChildFragmentManager call build a new
				// manager instead of reusing the one bound to the old host; any reflection failure
				// is only logged.
				childFragmentManagerField.set(this, null);
			} catch (Exception e) {
				LogUtils.logError("BaseFragment", "Error setting mChildFragmentManager field");
			}
		}
	}
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		noteChildFragmentStateNotSaved();
	}
	/**
	 * Clears the fragment manager's saved-state flag via reflection.
	 */
	private void noteChildFragmentStateNotSaved() {
		FragmentManager fm = getFragmentManager();
		if (fm == null) {
			return;
		}
		try {
			// getMethod finds only public methods, looked up on the manager's runtime class; if it
			// is missing or the call fails, the Throwable is logged and the save goes on.
			Method m = fm.getClass().getMethod("noteStateNotSaved");
			m.invoke(fm);
		} catch (Throwable t) {
			LogUtils.logThrowable("BaseFragment", t);
		}
	}
	/**
	 * Shows a centred short toast; nothing happens when the fragment is not added.
	 */
	protected void showToast(final String message) {
		if (isAdded()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}
	/**
	 * Uses the application context and getStringSafe, so an unresolvable id gives an empty toast
	 * instead of an exception.
	 */
	protected void showToastRes(final int resId) {
		if (isAdded()) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast toast = Toast.makeText(getActivity().getApplicationContext(), getStringSafe(resId), Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			});
		}
	}
	protected void showTimedToastRes(int resId, int duration) {
		showTimedToast(getStringSafe(resId), duration);
	}
	/**
	 * The toast is LENGTH_SHORT and a Handler created on the UI thread cancels it after duration
	 * milliseconds, so duration can only shorten it; for example 1000 hides it after one second.
	 */
	protected void showTimedToast(final String message, final int duration) {
		if (isAdded()) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					final Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
					new Handler().postDelayed(new Runnable() {
						public void run() {
							toast.cancel();
						}
					}, duration);
				}
			});
		}
	}
	/**
	 * Drops the runnable when the fragment is not added, the activity is null or destroyed, or the
	 * runnable is null; otherwise Activity.runOnUiThread runs it at once on the UI thread or posts
	 * it from another thread.
	 */
	protected void runOnUiThread(Runnable runnable) {
		if (!isAdded()) {
			return;
		}
		Activity activity = getActivity();
		if (activity == null || activity.isDestroyed()) {
			return;
		}
		if (runnable != null) {
			activity.runOnUiThread(runnable);
		}
	}
	/**
	 * Picks a callback target: the parent fragment when there is one, otherwise the hosting
	 * activity; the caller chooses T by assignment.
	 */
	@SuppressWarnings({ "unchecked", "TryWithIdenticalCatches" })
	protected <T> T getCallbackHost() {
		T host = null;
		try {
			host = (T) getParentFragment();
		} catch (ClassCastException e) {}
		if (host == null) {
			try {
				host = (T) getActivity();
			} catch (ClassCastException e1) {}
		}
		return host;
	}
	/**
	 * Returns an empty string instead of throwing, for example when the fragment is detached and
	 * getString has no context.
	 */
	protected final String getStringSafe(int resId) {
		String result = "";
		try {
			result = getString(resId);
		} catch (Throwable e) {
		}
		return result;
	}
	/**
	 * Same fallback as getStringSafe; a format error from the arguments also yields an empty
	 * string.
	 */
	protected final String getFormattedStringSafe(int resId, Object... formatArgs) {
		String result = "";
		try {
			result = getString(resId, formatArgs);
		} catch (Throwable e) {
		}
		return result;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Passes this fragment as the PermissionCallback, so outcomes come back through onGranted
		// and onDenied below.
		PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	/**
	 * Empty here; subclasses override it to act on a granted request.
	 */
	@Override
	public void onGranted(int requestCode) {

	}

	@Override
	public void onDenied(int requestCode) {
		PermissionHelper.handleNeverAskAgain(this,requestCode);
	}
}
