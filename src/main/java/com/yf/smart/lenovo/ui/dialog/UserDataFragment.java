/*
 * Shows one user's profile in a dialog and lets the viewer add or remove that user as a friend.
 * show packs the user id, the friend code and the dialog flags into the arguments and displays the
 * dialog. onAttach reads userId and code back, and createContentView builds the view, sets up the
 * friend button unless the user is the viewer, and starts loadUserData. The profile reply is bound
 * on the UI thread. The button's reply updates the local friend table, notifies the target
 * fragment and closes. Both replies pass checkToken first.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.yf.lib.bus.BusProvider;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.FriendDBUtil;
import com.yf.smart.lenovo.data.models.UserProfileResult;
import com.yf.smart.lenovo.entity.BaseResponse;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.UIHelper;
import com.yf.smart.lenovo.util.UserSession;

/**
 * Shows another user's career data (ServerApi.getFriendUserProfile). Code 4002 (not a friend)
 * offers "add friend", code 4004 (a friend) offers "delete friend"; the user's own row offers
 * neither.
 */
public class UserDataFragment extends BaseDialogFragment {
	public static final int CODE_NOT_FRIEND = 4002;
	public static final int CODE_FRIEND = 4004;

	private String userId;
	/**
	 * Holds the code given to show. Any value other than CODE_FRIEND gets the add label and sends
	 * an add request.
	 */
	private int code;
	private ImageView headView;
	private TextView nicknameView;
	private TextView dataView;
	private Button friendButton;

	public static UserDataFragment show(FragmentManager fm, String userId, int code, boolean cancelable,
			String myUserId, boolean cancelOnTouchOutside) {
		Bundle args = new Bundle();
		args.putString("userId", userId);
		args.putInt("code", code);
		args.putBoolean("cancelable", cancelable);
		// self is worked out once here: a null userId is never self, and a null myUserId matches
		// nothing.
		args.putBoolean("self", userId != null && userId.equals(myUserId));
		args.putBoolean("cancelOnTouchOutside", cancelOnTouchOutside);
		UserDataFragment f = new UserDataFragment();
		f.setArguments(args);
		UIHelper.showDialogFragment(f, fm, "user_data");
		return f;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fields are read on attach, before any view is built, so createContentView and the
		// callbacks can use them.
		userId = getArguments().getString("userId");
		code = getArguments().getInt("code");
	}

	@Override
	protected View createContentView() {
		View view = getActivity().getLayoutInflater().inflate(R.layout.user_data_dialog, null);
		headView = (ImageView) view.findViewById(R.id.user_head);
		nicknameView = (TextView) view.findViewById(R.id.user_nickname);
		dataView = (TextView) view.findViewById(R.id.user_data);
		friendButton = (Button) view.findViewById(R.id.user_friend_button);
		// On the viewer's own profile the button keeps its layout state and gets no listener.
		if (!getArguments().getBoolean("self")) {
			friendButton.setText(code == CODE_FRIEND ? R.string.delete_friend : R.string.add_friend);
			friendButton.setVisibility(View.VISIBLE);
			friendButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					changeFriendship();
				}
			});
		}
		// Loading starts only after the view fields are set, since bindUserData writes into them.
		loadUserData();
		return view;
	}

	@Override
	protected void onDialogCreated(android.app.Dialog dialog) {
		setCancelOnOutsideTouch(getArguments().getBoolean("cancelOnTouchOutside"));
	}

	private void loadUserData() {
		// Without a network no request is made, and the views stay as inflated.
		if (!isNetworkAvailable()) {
			showToastResource(R.string.net_unuse);
			return;
		}
		String token = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().getFriendUserProfile(activity, token, userId, new Callback<UserProfileResult>() {
			@Override
			public void onResult(final UserProfileResult result) {
				// On a rejected token checkToken has already dismissed the dialog, so the reply is
				// dropped here.
				if (!checkToken(result)) {
					return;
				}
				if (!ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					showToastMessage(ResponseCode.getMsg(activity, result.getCode()));
					return;
				}
				// Binding touches views, so it is posted through runOnUiThreadSafe instead of
				// being done in the callback.
				runOnUiThreadSafe(new Runnable() {
					@Override
					public void run() {
						bindUserData(result);
					}
				});
			}

			@Override
			public void onFailure(String message) {
				showToastMessage(message);
			}
		}, UserProfileResult.class);
	}

	private void bindUserData(UserProfileResult result) {
		nicknameView.setText(result.getNickname());
		// Builds three lines of "label: value" joined by "\n", for example the average step label,
		// then ": ", then the number.
		dataView.setText(getStringSafe(R.string.average_step) + ": " + result.getAverageStep() + "\n"
				+ getStringSafe(R.string.active_days) + ": " + result.getActiveDays() + "\n"
				+ getStringSafe(R.string.standard_reaching_days) + ": " + result.getStandardDays());
		com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
		options.placeholder(R.drawable.default_head).error(R.drawable.default_head);
		// Glide shows default_head while the picture loads and also if the load fails; with(this)
		// ties the request to this fragment's lifecycle.
		com.bumptech.glide.Glide.with(this).load(result.getHeadPicFullUrl()).apply(options).into(headView);
	}

	/**
	 * Sends the friend request for a non-friend, or deletes a friend (also from the local friend
	 * table), then closes.
	 */
	private void changeFriendship() {
		String token = UserSession.getInstance().getAccessToken();
		// The choice comes from the code given at show time, not from a fresh check.
		final boolean delete = code == CODE_FRIEND;
		Callback<BaseResponse> callback = new Callback<BaseResponse>() {
			@Override
			public void onResult(BaseResponse result) {
				if (!checkToken(result)) {
					return;
				}
				// Only a successful delete touches the local table and the target fragment. An
				// add, or a delete that fails, only shows the server's message.
				if (ResponseCode.SUCCESS.getCode().equals(result.getCode()) && delete) {
					new FriendDBUtil(activity).delFriendByUserId(userId);
					// The target is set by the caller, and the friends list sets itself. It is
					// called directly with RESULT_OK and no data.
					if (getTargetFragment() != null)
						getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, null);
				}
				// For every reply that is not a rejected token, the message for its code is shown
				// and the dialog closes, whether or not it succeeded.
				showToastAndDismiss(ResponseCode.getMsg(activity, result.getCode()));
			}

			@Override
			public void onFailure(String message) {
				// A transport failure shows the message and leaves the dialog open.
				showToastMessage(message);
			}
		};
		if (delete) {
			ServerApi.getInstance().deleteFriend(activity, token, userId, callback, BaseResponse.class);
		} else {
			ServerApi.getInstance().addFriend(activity, token, userId, callback, BaseResponse.class);
		}
	}

	/** A rejected token ends the session, as on the other screens. */
	private boolean checkToken(BaseResponse result) {
		// Serves both the profile reply and the friend reply, since both are BaseResponse. It
		// returns false after posting the event and dismissing, so callers stop.
		if (ResponseCode.ERROR0003.getCode().equals(result.getCode()) || ResponseCode.ERROR0004.getCode().equals(result.getCode())) {
			BusProvider.getBus().post(new InvalidAccessTokenEvent());
			dismissSafely();
			return false;
		}
		return true;
	}
}
