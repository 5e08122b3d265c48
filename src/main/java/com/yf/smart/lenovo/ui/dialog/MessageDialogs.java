/*
 * Builds a confirmation dialog whose message comes from a string resource stored in the fragment
 * arguments. The OK tap reports EVENT_EXIT through the inherited sendEvent and then closes; the
 * cancel tap only closes. Build it with newInstance or create so that createView finds the
 * "message" argument.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.yf.gattlib.view.EventDialogFragment;
import com.yf.gattlib.view.ViewEvent;
import com.yf.smart.lenovo.R;

/**
 * Asks whether to leave a running transfer. OK sends ViewEvent 36866 ("exit") to the host
 * activity's ViewEventListener; cancel only closes the dialog.
 */
public class MessageDialogs extends EventDialogFragment {
	public static final int EVENT_EXIT = 36866;

	/**
	 * Same as newInstance: each call returns a fresh dialog that holds the message resource under
	 * "message".
	 */
	public static DialogFragment create(int msgRes) {
		return newInstance(msgRes);
	}

	public static DialogFragment newInstance(int msgRes) {
		Bundle args = new Bundle();
		args.putInt("message", msgRes);
		MessageDialogs dialog = new MessageDialogs();
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	protected View createView() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.confirm_dialog, null);
		// The shared confirm layout has a title row, and hiding it leaves only the message and the
		// two buttons.
		view.findViewById(R.id.rv_tv_title).setVisibility(View.GONE);
		((TextView) view.findViewById(R.id.rv_tv_msg)).setText(getArguments().getInt("message"));
		TextView ok = (TextView) view.findViewById(R.id.rv_tv_sure);
		ok.setText(R.string.confirm);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendEvent(new ViewEvent(EVENT_EXIT));
				// dismissAllowingStateLoss still closes the dialog after the host's state has been
				// saved, where a plain dismiss would throw.
				dismissAllowingStateLoss();
			}
		});
		TextView cancel = (TextView) view.findViewById(R.id.rv_tv_cancel);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissAllowingStateLoss();
			}
		});
		return view;
	}
}
