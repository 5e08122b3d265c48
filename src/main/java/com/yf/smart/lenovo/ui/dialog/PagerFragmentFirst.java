/*
 * Keeps a local friend list and a remote user search side by side. The friends list is an
 * ArrayList shared with FriendRankAdapter, so showFriends refills it in place from the friend
 * table and notifies the adapter. A pull-to-refresh downloads the friends, writes them into that
 * table and calls showFriends again. The search field sends its trimmed text to the server and
 * puts a new FriendSearchAdapter on searchList for each result. A tapped friend or found user
 * opens UserDataFragment with this fragment as its target, and that dialog calls back here after a
 * deletion.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yf.lib.bus.BusProvider;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.FriendDBUtil;
import com.yf.smart.lenovo.data.models.FriendInfomode;
import com.yf.smart.lenovo.data.models.FriendResultModes;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.ui.adapter.FriendRankAdapter;
import com.yf.smart.lenovo.ui.adapter.FriendSearchAdapter;
import com.yf.smart.lenovo.util.UserSession;

import java.util.ArrayList;

/**
 * The friends' ranking page of the ranking tab. Rows come from the local friend table
 * (FriendDBUtil); pulling down downloads the friends (ServerApi.downloadAllFriends) into that
 * table and shows it again; a tap on a row opens that friend's data. The search field above lists
 * the users found by e-mail or nickname (ServerApi.searchFriend); selecting one opens that user's
 * data, where a friend request is sent.
 */
public class PagerFragmentFirst extends BaseFragment implements FriendSearchAdapter.FriendSelectListener {
	private PullToRefreshListView pullToRefreshList;
	private FriendDBUtil friendDB;
	/**
	 * FriendRankAdapter holds this same list object, so it must be changed in place with clear and
	 * addAll, not replaced by a new list.
	 */
	private ArrayList<FriendInfomode> friends = new ArrayList<FriendInfomode>();
	private FriendRankAdapter adapter;
	private ListView searchList;

	public static PagerFragmentFirst newInstance() {
		return new PagerFragmentFirst();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.friend_list, container, false);
		friendDB = new FriendDBUtil(getActivity());
		adapter = new FriendRankAdapter(getActivity(), friends);
		pullToRefreshList = (PullToRefreshListView) v.findViewById(R.id.pull_list);
		pullToRefreshList.setAdapter(adapter);
		// The listener sits on the inner ListView, and the friend is read from
		// parent.getItemAtPosition, so the item comes from the clicked row's own adapter.
		pullToRefreshList.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onFriendSelected((FriendInfomode) parent.getItemAtPosition(position));
			}
		});
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				downloadFriends();
			}
		});
		searchList = (ListView) v.findViewById(R.id.search_list);
		((TextView) v.findViewById(R.id.friend_search)).setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
				// Any editor action runs the search, not only the search key, and returning true
				// consumes the action.
				searchFriends(view.getText().toString().trim());
				return true;
			}
		});
		// The list is filled from the local table at once, so stored friends show without waiting
		// for a download.
		showFriends();
		return v;
	}

	private void showFriends() {
		friends.clear();
		// The whole table is reloaded each time rather than merged, so the shown list always
		// matches the table.
		friends.addAll(friendDB.getAllFriendsInfo(true));
		adapter.notifyDataSetChanged();
	}

	private void downloadFriends() {
		String token = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().downloadAllFriends(getActivity(), token, new Callback<FriendResultModes>() {
			@Override
			public void onResult(FriendResultModes result) {
				// The pull indicator is stopped first for every reply, whatever its code, and
				// onFailure stops it too.
				pullToRefreshList.onRefreshComplete();
				// Both codes are handled as a rejected access token: the event goes on the bus and
				// nothing is stored.
				if (ResponseCode.ERROR0003.getCode().equals(result.getCode()) || ResponseCode.ERROR0004.getCode().equals(result.getCode())) {
					BusProvider.getBus().post(new InvalidAccessTokenEvent());
				} else if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					ArrayList<FriendInfomode> list = new ArrayList<FriendInfomode>();
					// A null result list becomes an empty list, so insertData still runs, with no
					// rows.
					if (result.getResult() != null)
						list.addAll(result.getResult());
					friendDB.insertData(list, true);
					// The reply can arrive after the fragment has left its activity. The table is
					// updated anyway, but the list is refreshed only while the fragment is
					// attached.
					if (isAdded())
						showFriends();
				} else {
					showToast(ResponseCode.getMsg(getActivity(), result.getCode()));
				}
			}

			@Override
			public void onFailure(String message) {
				pullToRefreshList.onRefreshComplete();
				showToast(message);
			}
		}, FriendResultModes.class);
	}

	private void searchFriends(final String keyword) {
		// An empty keyword, including one made only of spaces because the text is trimmed, clears
		// the results without calling the server.
		if (keyword.isEmpty()) {
			searchList.setAdapter(null);
			return;
		}
		String token = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().searchFriend(getActivity(), token, keyword, new Callback<FriendResultModes>() {
			@Override
			public void onResult(FriendResultModes result) {
				if (ResponseCode.ERROR0003.getCode().equals(result.getCode()) || ResponseCode.ERROR0004.getCode().equals(result.getCode())) {
					BusProvider.getBus().post(new InvalidAccessTokenEvent());
				} else if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					ArrayList<FriendInfomode> list = new ArrayList<FriendInfomode>();
					if (result.getResult() != null)
						list.addAll(result.getResult());
					// Each search gets a new adapter that carries the keyword, with this fragment
					// as its listener, so a tap reaches onFriendSelected.
					if (isAdded()) {
						FriendSearchAdapter searchAdapter = new FriendSearchAdapter(getActivity(), list, keyword);
						searchAdapter.setListener(PagerFragmentFirst.this);
						searchList.setAdapter(searchAdapter);
					}
				} else {
					showToast(ResponseCode.getMsg(getActivity(), result.getCode()));
				}
			}

			@Override
			public void onFailure(String message) {
				showToast(message);
			}
		}, FriendResultModes.class);
	}

	/** Opens the user's data as the ranking list does: "Add friend" for a stranger, "Delete friend" for a friend. */
	@Override
	public void onFriendSelected(FriendInfomode friend) {
		// Friend status comes from the local table. The dialog is shown with cancelable and
		// cancelOnTouchOutside both false, and setTargetFragment links it back here for
		// onActivityResult.
		UserDataFragment.show(getFragmentManager(), friend.getUserId(),
				friendDB.isHaveThisFriend(friend.getUserId()) ? UserDataFragment.CODE_FRIEND : UserDataFragment.CODE_NOT_FRIEND,
				false, UserSession.getInstance().getUserId(), false).setTargetFragment(this, 0);
	}

	/** The friend's data page deleted the friend: the list shows the friends left. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The request and result codes are ignored: any call reloads the list from the table.
		showFriends();
	}
}
