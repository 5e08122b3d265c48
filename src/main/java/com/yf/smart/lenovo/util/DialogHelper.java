/*
 * Builds AlertDialogs from string resource ids and shows them at once, returning the shown dialog.
 * Every two-button variant goes through show, which sets the message, the positive and negative
 * buttons and the dismiss listener on a builder that may already carry a title. LoadingDialog is a
 * ProgressDialog whose message can be swapped while it is up.
 */
package com.yf.smart.lenovo.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Alert dialogs with one or two buttons, and the loading dialog the screens show while they wait.
 */
public final class DialogHelper {

	public static AlertDialog showDialog(Context context, int title, int message, int positiveText,
			DialogInterface.OnClickListener positiveListener, int negativeText,
			DialogInterface.OnClickListener negativeListener) {
		// Passes a null dismiss listener, so no dismiss callback is registered.
		return showDialog(context, title, message, positiveText, positiveListener, negativeText, negativeListener, null);
	}

	public static AlertDialog showDialog(Context context, int title, int message, int positiveText,
			DialogInterface.OnClickListener positiveListener, int negativeText,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
		return show(new AlertDialog.Builder(context).setTitle(title), message, positiveText, positiveListener,
				negativeText, negativeListener, dismissListener);
	}

	/** The same dialog without a title. */
	public static AlertDialog showDialogWithDismiss(Context context, int message, int positiveText,
			DialogInterface.OnClickListener positiveListener, int negativeText,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
		return show(new AlertDialog.Builder(context), message, positiveText, positiveListener,
				negativeText, negativeListener, dismissListener);
	}

	/** A message with a single button. */
	public static AlertDialog showSimpleDialog(Context context, int message, int buttonText,
			DialogInterface.OnClickListener listener) {
		// This one has no title and no dismiss listener.
		return new AlertDialog.Builder(context).setMessage(message).setPositiveButton(buttonText, listener).show();
	}

	private static AlertDialog show(AlertDialog.Builder builder, int message, int positiveText,
			DialogInterface.OnClickListener positiveListener, int negativeText,
			DialogInterface.OnClickListener negativeListener, DialogInterface.OnDismissListener dismissListener) {
		// Builder.show creates and shows the dialog in one call, so callers get it back already
		// visible.
		return builder.setMessage(message)
				.setPositiveButton(positiveText, positiveListener)
				.setNegativeButton(negativeText, negativeListener)
				.setOnDismissListener(dismissListener)
				.show();
	}

	/** A spinner with a message; showMessage shows it, or changes the message while it is shown. */
	public static class LoadingDialog extends ProgressDialog {

		public LoadingDialog(Context context) {
			super(context);
		}

		public LoadingDialog(Context context, int message) {
			super(context);
			// The resource is resolved with the given context; the one-argument constructor leaves
			// the message unset until showMessage.
			setMessage(context.getString(message));
		}

		public void showMessage(int message) {
			showMessage(getContext().getString(message));
		}

		public void showMessage(String message) {
			setMessage(message);
			// Only a dialog not yet shown is shown, so calling this again while it is up just
			// changes the text.
			if (!isShowing()) {
				show();
			}
		}
	}
}
