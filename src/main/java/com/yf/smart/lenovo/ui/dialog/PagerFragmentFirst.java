package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import com.yf.smart.lenovo.util.UserSession;

import java.util.ArrayList;

/**
 * The friends' ranking page of the ranking tab. Rows come from the local friend table
 * (FriendDBUtil); pulling down downloads the friends (ServerApi.downloadAllFriends) into that
 * table and shows it again.
 */
public class PagerFragmentFirst extends BaseFragment {
	private PullToRefreshListView pullToRefreshList;
	private FriendDBUtil friendDB;
	private ArrayList<FriendInfomode> friends = new ArrayList<FriendInfomode>();
	private FriendRankAdapter adapter;

	public static PagerFragmentFirst newInstance() {
		return new PagerFragmentFirst();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.ranking_list, container, false);
		friendDB = new FriendDBUtil(getActivity());
		adapter = new FriendRankAdapter(getActivity(), friends);
		pullToRefreshList = (PullToRefreshListView) v.findViewById(R.id.pull_list);
		pullToRefreshList.setAdapter(adapter);
		pullToRefreshList.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				downloadFriends();
			}
		});
		showFriends();
		return v;
	}

	private void showFriends() {
		friends.clear();
		friends.addAll(friendDB.getAllFriendsInfo(true));
		adapter.notifyDataSetChanged();
	}

	private void downloadFriends() {
		String token = UserSession.getInstance().getAccessToken();
		ServerApi.getInstance().downloadAllFriends(getActivity(), token, new Callback<FriendResultModes>() {
			@Override
			public void onResult(FriendResultModes result) {
				pullToRefreshList.onRefreshComplete();
				if (ResponseCode.ERROR0003.getCode().equals(result.getCode()) || ResponseCode.ERROR0004.getCode().equals(result.getCode())) {
					BusProvider.getBus().post(new InvalidAccessTokenEvent());
				} else if (ResponseCode.SUCCESS.getCode().equals(result.getCode())) {
					ArrayList<FriendInfomode> list = new ArrayList<FriendInfomode>();
					if (result.getResult() != null)
						list.addAll(result.getResult());
					friendDB.insertData(list, true);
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
}
