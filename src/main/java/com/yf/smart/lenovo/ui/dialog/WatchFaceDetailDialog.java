/*
 * Shows one watch face in a cancelable dialog with its preview image, a device picture, its name,
 * author and download count, and sync and close buttons. show() writes the watch face into the
 * argument bundle as text. onAttach parses it back, reads the device flag and looks up the host
 * listener, and createContentView reads all three fields, so onAttach has to run before the view
 * is built. The sync button reports the watch face to the host with value 0 and then dismisses;
 * the close button only dismisses.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;
import com.yf.smart.lenovo.data.models.WatchFaceForXH2;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.view.LabeledTextRow;

public class WatchFaceDetailDialog extends BaseDialogFragment {

	/**
	 * Bundle keys shared by show(), which writes the arguments, and onAttach, which reads them
	 * back; both sides have to use these same constants.
	 */
	private static final String ARG_WATCH_FACE = "1";
	private static final String ARG_IS_SECOND_DEVICE_IMAGE = "2";
	private WatchFaceForXH watchFace;
	private OnSyncListener listener;
	private boolean isSecondDeviceImage;

	public static void show(FragmentManager fm, WatchFaceForXH watchFaceForXH, boolean isSecondDeviceImage) {
		Bundle args = new Bundle();
		// The watch face travels as its toString() text, so that text must be something
		// WatchFaceForXH.fromJson in onAttach can parse.
		args.putString(ARG_WATCH_FACE, watchFaceForXH.toString());
		args.putBoolean(ARG_IS_SECOND_DEVICE_IMAGE, isSecondDeviceImage);

		WatchFaceDetailDialog dlg = new WatchFaceDetailDialog();
		dlg.setArguments(args);

		UIHelper.showDialogFragment(dlg, fm, "wdf");
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Rebuilds the watch face from the text that show() stored, parsing it as WatchFaceForXH2.
		watchFace = WatchFaceForXH.fromJson(getArguments().getString(ARG_WATCH_FACE), WatchFaceForXH2.class);
		// The default of true applies only when the key is absent; show() always writes it.
		isSecondDeviceImage = getArguments().getBoolean(ARG_IS_SECOND_DEVICE_IMAGE, true);
		// Whatever getParentOrActivity returns must implement OnSyncListener, or this cast throws
		// ClassCastException.
		listener = (OnSyncListener) getParentOrActivity();
	}

	@Override
	protected View createContentView() {
		View content = LayoutInflater.from(getActivity()).inflate(R.layout.watchface_detial, null);

		ImageView favoriteImage = (ImageView) content.findViewById(R.id.watchface_img);
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
		// The same drawable covers both loading and a failed load, so a bad or missing URL still
		// leaves watchface_null in place.
		options.placeholder(R.drawable.watchface_null).error(R.drawable.watchface_null);
		com.bumptech.glide.Glide.with(this).load(watchFace.getSmallImgFullUrl()).apply(options).into(favoriteImage);
		ImageView watchImage = (ImageView) content.findViewById(R.id.device_watch_img);
		// A true flag picks tommy2 and a false flag picks tommy1.
		watchImage.setImageResource(isSecondDeviceImage ? R.drawable.tommy2 : R.drawable.tommy1);

		LabeledTextRow textRow = LabeledTextRow.create(content, R.id.name);
		textRow.labelView.setText(R.string.tag_watchface_name);
		textRow.valueView.setText(watchFace.getWatchName());
		// ScrollingMovementMethod lets a long value scroll inside its row rather than being cut
		// off; the author and count rows get the same treatment.
		textRow.valueView.setMovementMethod(new ScrollingMovementMethod());
		
		textRow = LabeledTextRow.create(content, R.id.author);
		textRow.labelView.setText(R.string.tag_watchface_author);
		textRow.valueView.setText(watchFace.getAuthor());
		textRow.valueView.setMovementMethod(new ScrollingMovementMethod());
		
		textRow = LabeledTextRow.create(content, R.id.download);
		textRow.labelView.setText(R.string.tag_watchface_download_count);
		// Concatenating with "" hands setText text, not a number; a bare int would be taken as a
		// string resource id.
		textRow.valueView.setText("" + watchFace.getDownCount());
		textRow.valueView.setMovementMethod(new ScrollingMovementMethod());

		content.findViewById(R.id.sync).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null listener is skipped, but the dialog still closes.
				if (listener != null) {
					// This dialog only ever sends 0 as the value; WatchFaceXH2Fragment acts only
					// on 0.
					listener.onSyncRequested(0, watchFace);
				}
				dismissSafely();
			}
		});
		
		content.findViewById(R.id.exit_favorite).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismissSafely();
			}
		});

		return content;
	}

	@Override
	protected void onDialogCreated(Dialog dialog) {
		super.onDialogCreated(dialog);
		// Lets the back key cancel the dialog.
		setCancelable(true);
	}

	/**
	 * Implemented by the host, which this dialog finds in onAttach; the sync button calls it
	 * before dismissing.
	 */
	public interface OnSyncListener {
		void onSyncRequested(int value, WatchFaceForXH watchFace);
	}
}
