/*
 * Single-preview watch face dialog for the WD03 model. It looks the face up through
 * WatchFaceManager's WD03 lookup and shows its small image. When sync is pressed it downloads the
 * file and sends it with a ParamQueryCommand whose callbacks feed progress, the result and
 * timeouts back to WatchFaceDialog.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.yf.gattlib.client.transaction2.DataSetSendTransaction.SendListener;
import com.yf.gattlib.client.transaction2.ParamQueryCommand;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.WatchFaceManager;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;
import com.yf.smart.lenovo.ui.UIHelper;

/** 同步表盘=》WD03
 * 
 * 包名 : com.yf.smart.lenovo.ui.dialog
 */
public class Wd03WatchFaceDialog extends WatchFaceDialog {
	private ImageView watchFaceView;

	/**
	 * Stores the watch number under DesiredWatchNo, which onAttach reads, and shows the dialog
	 * through UIHelper at once, tagged with the class's simple name.
	 */
	public static WatchFaceDialog newInstance(FragmentManager fm, String watchNo) {
		Bundle args = new Bundle();
		args.putString("DesiredWatchNo", watchNo);
		WatchFaceDialog dialog = new Wd03WatchFaceDialog();
		dialog.setArguments(args);
		UIHelper.showDialogFragment(dialog, fm, Wd03WatchFaceDialog.class.getSimpleName());
		return dialog;
	}

	@Override
	protected WatchFaceForXH loadWatchFace(String watchNo) {
		return WatchFaceManager.getWD03WatchFaceByWatchNo(getActivity(), watchNo);
	}

	@Override
	protected View createWatchFaceView() {
		View view = LayoutInflater.from(getActivity()).
				inflate(R.layout.change_xh3_watchface, null, false);
		watchFaceView = (ImageView) view.findViewById(R.id.watchface);

		// The watchface_null drawable is shown while loading and when the load fails.
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
		options.placeholder(R.drawable.watchface_null)
				.error(R.drawable.watchface_null);
		com.bumptech.glide.Glide.with(this)
				.load(getSmallImageUrl())
				.apply(options)
				.into(watchFaceView);
		return view;
	}

	@Override
	protected void onWatchFaceReady() {
	}

	@Override
	protected void startSync() {
		prepareSync();
		startDownload();
	}

	@Override
	protected void startSyncOnDevice() {

		// The dialog itself is the command's second argument, letting it read the downloaded file
		// through openStream; a timeout aborts and finishes the activity.
		new ParamQueryCommand(new SendListener() {
			@Override
			public void onResult(boolean success) {
				onSyncFinished(success);
			}
			@Override
			public void onTimeout() {
				onSyncAborted();
			}
			@Override
			public void onProgress(int progress) {
				updateProgress(progress);
			}
		}, Wd03WatchFaceDialog.this).enqueue();
	}
}
