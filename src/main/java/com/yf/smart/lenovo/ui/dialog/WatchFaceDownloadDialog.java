/*
 * Downloads the watch-face list for one device type and sort order, stores it through
 * WatchFaceManager, and reports the outcome to the host while showing a progress message. show()
 * passes the sort label and the type string as arguments. onAttach decodes them, finds the host
 * ResultListener and starts the request at once, so loading begins as soon as the dialog attaches.
 * The four request methods send the same query map from buildQueryParams and differ only in the
 * result class they parse. Each response, whether success, error code or failure, goes through
 * deliverResult, which notifies the host and dismisses the dialog.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.WatchClass;
import com.yf.smart.lenovo.data.WatchFaceManager;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.data.models.WatchFaceListForWD03Result;
import com.yf.smart.lenovo.data.models.WatchFaceListForXH2Result;
import com.yf.smart.lenovo.data.models.WatchFaceListForXH3Result;
import com.yf.smart.lenovo.data.models.WatchFaceListForXH3SResult;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.ui.dialog.WatchFaceListFragment.SortType;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.util.SettingsUtils;
import com.yf.smart.lenovo.util.UserSession;

import java.util.HashMap;
import java.util.Map;

public class WatchFaceDownloadDialog extends PrepareDialogFragment {
	/**
	 * Argument keys: the sort type is stored as its label and the device type as its type string,
	 * and onAttach decodes them with fromLabel and fromType.
	 */
	private static final String BUNDLE_EXTRA_SORT_TYPE = "typeToShow";
	private static final String BUNDLE_EXTRA_TYPE = "extra_watch_face_type";

	/**
	 * Fields set in onAttach; the server callbacks and buildQueryParams read them later, after the
	 * request returns.
	 */
	private Context context;
	private SortType sortType;
	private WatchFaceType watchFaceType;
	private ResultListener listener;

	public static void show(FragmentManager fm, SortType sortType, WatchFaceType wft) {
		Bundle args = new Bundle();
		args.putString(BUNDLE_EXTRA_SORT_TYPE, sortType.getLabel());
		args.putString(BUNDLE_EXTRA_TYPE, wft.getType());

		DialogFragment dialog = new WatchFaceDownloadDialog();
		dialog.setArguments(args);

		// The class's simple name serves as the fragment tag.
		UIHelper.showDialogFragment(dialog, fm, dialog.getClass().getSimpleName());
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
		// The host returned by getParentOrActivity must implement ResultListener, or this cast
		// throws ClassCastException.
		listener = (ResultListener) getParentOrActivity();
		// The label must match a SortType; fromLabel returns null otherwise, and buildQueryParams
		// switches on this value.
		sortType = SortType.fromLabel(getArguments().getString(BUNDLE_EXTRA_SORT_TYPE));
		watchFaceType = WatchFaceType.fromType(getArguments().getString(BUNDLE_EXTRA_TYPE));

		// The message is set before the request starts, so it is visible for the whole download.
		setMessage(getString(R.string.downloading_and_synchronizing_watchface));
		loadWatchFaces();
	}

	private void loadWatchFaces() {
		// With no network the dialog closes at once, and the host's onResult shows why.
		if (!isNetworkAvailable()) {
			deliverResult(false, getString(R.string.net_unuse));
		} else {
			switch (watchFaceType) {
			case XH2:
				requestXH2WatchFaces(sortType);
				break;
			case XH3:
				requestXH3WatchFaces(sortType);
				break;
			case XH3S:
				requestXH3SWatchFaces(sortType);
				break;
			case WD03:
				requestWD03WatchFaces(sortType);
				break;
			}
		}

	}

	/**
	 * Notifies the host first and then dismisses. In each request callback, every branch makes
	 * exactly one call here.
	 */
	protected void deliverResult(boolean isSuccess, String message) {
		if (listener != null) {
			listener.onResult(isSuccess, message);
		}

		dismissSafely();
	}

	/**
	 * XH2 request: sends the session access token and the query map, and parses the reply as
	 * WatchFaceListForXH2Result.
	 */
	protected void requestXH2WatchFaces(SortType sortType) {
		final String accessToken = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().downloadWatchFaces(context, accessToken, buildQueryParams(sortType), new Callback<WatchFaceListForXH2Result>() {

			@Override
			public void onResult(WatchFaceListForXH2Result result) {
				// The reply succeeds only when its code equals ResponseCode.SUCCESS's code; any
				// other code is reported as a failure, with the message ResponseCode.getMsg gives
				// for it.
				if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					// The list is saved before the host is told, because the host's onResult
					// reloads the list from WatchFaceManager; reversing these steps would redraw
					// stale data.
					WatchFaceManager.saveWatchFaces(context, result.getResult());
					deliverResult(true, ResponseCode.getMsg(context, result.getCode()));
				} else {
					deliverResult(false, ResponseCode.getMsg(context, result.getCode()));
				}
			}

			@Override
			public void onFailure(String message) {
				// A transport-level failure passes its message to the host unchanged.
				deliverResult(false, message);
			}
		}, WatchFaceListForXH2Result.class);
	}

	/**
	 * Same flow as the XH2 request, parsing the reply as WatchFaceListForXH3Result.
	 */
	protected void requestXH3WatchFaces(SortType sortType) {
		final String accessToken = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().downloadWatchFaces(context, accessToken, buildQueryParams(sortType), new Callback<WatchFaceListForXH3Result>() {

			@Override
			public void onResult(WatchFaceListForXH3Result result) {
				if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					WatchFaceManager.saveWatchFaces(context, result.getResult());
					deliverResult(true, ResponseCode.getMsg(context, result.getCode()));
				} else {
					deliverResult(false, ResponseCode.getMsg(context, result.getCode()));
				}
			}

			@Override
			public void onFailure(String message) {
				deliverResult(false, message);
			}
		}, WatchFaceListForXH3Result.class);
	}

	/**
	 * Same flow as the XH2 request, parsing the reply as WatchFaceListForXH3SResult.
	 */
	protected void requestXH3SWatchFaces(SortType sortType) {
		final String accessToken = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().downloadWatchFaces(context, accessToken, buildQueryParams(sortType), new Callback<WatchFaceListForXH3SResult>() {

			@Override
			public void onResult(WatchFaceListForXH3SResult result) {
				if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					WatchFaceManager.saveWatchFaces(context, result.getResult());
					deliverResult(true, ResponseCode.getMsg(context, result.getCode()));
				} else {
					deliverResult(false, ResponseCode.getMsg(context, result.getCode()));
				}
			}

			@Override
			public void onFailure(String message) {
				deliverResult(false, message);
			}
		}, WatchFaceListForXH3SResult.class);
	}

	/**
	 * Same flow as the XH2 request, parsing the reply as WatchFaceListForWD03Result.
	 */
	protected void requestWD03WatchFaces(SortType sortType) {
		final String accessToken = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().downloadWatchFaces(context, accessToken, buildQueryParams(sortType), new Callback<WatchFaceListForWD03Result>() {

			@Override
			public void onResult(WatchFaceListForWD03Result result) {
				if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					WatchFaceManager.saveWatchFaces(context, result.getResult());
					deliverResult(true, ResponseCode.getMsg(context, result.getCode()));
				} else {
					deliverResult(false, ResponseCode.getMsg(context, result.getCode()));
				}
			}

			@Override
			public void onFailure(String message) {
				deliverResult(false, message);
			}
		}, WatchFaceListForWD03Result.class);
	}

	/**
	 * Maps the sort type onto server flags, setting at most one of them, and the watch class falls
	 * back to GRAPHIC. For example, HOTTEST gives watchClass=GRAPHIC's value, queryNew="false" and
	 * queryMostDown="true", while NUMERIC gives NUMERIC's value with both flags "false".
	 */
	private Map<String, String> buildQueryParams(SortType sortType) {
		Map<String, String> params = new HashMap<String, String>();

		boolean queryMostDown = false;
		boolean queryNew = false;
		WatchClass wc = WatchClass.GRAPHIC;

		switch (sortType) {
		case HOTTEST:
			queryMostDown = true;
			break;
		case LATEST:
			queryNew = true;
			break;
		case NUMERIC:
			wc = WatchClass.NUMERIC;
			break;
		case POINTER:
			wc = WatchClass.POINTER;
			break;
		case GRAPHIC:
			wc = WatchClass.GRAPHIC;
			break;
		default:
		}

		params.put("watchClass", wc.getValue());
		// The booleans are sent as the strings "true" or "false".
		params.put("queryNew", String.valueOf(queryNew));
		params.put("queryMostDown", String.valueOf(queryMostDown));
		// The kind comes from this dialog's device type and the app type from the build flavor, so
		// they are the same for every sort order.
		params.put("watchFaceKind", watchFaceType.getWatchFaceKind());
		params.put("appType", SettingsUtils.getAppFlavorCode(context));

		return params;
	}

	/**
	 * Host callback; when isSuccess is false, the message explains the failure and is meant for
	 * display.
	 */
	public interface ResultListener {
		void onResult(boolean isSuccess, String message);
	}

}
