/*
 * Shows a pull-to-refresh ranking list for the type given in the arguments. Rows always come from
 * the local HealthDataStore through loader 0, which reloads on every start. The server is asked
 * for fresh data when the view is created, on each pull, and once more if the first local load is
 * empty. A successful download saves the users for rankType and forces the loader to run again. A
 * non-success code posts InvalidAccessTokenEvent instead. The requesting flag allows one download
 * at a time, and tapping a row opens that user's data page, whose result reloads the list.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.yf.gattlib.app.GattApp;
import com.yf.gattlib.util.LogUtils;
import com.yf.gattlib.device.GattPreferences;
import com.yf.lib.bus.BusProvider;
import com.yf.smart.lenovo.Application.LenovoApplication;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.RankingResult;
import com.yf.smart.lenovo.data.models.RankingUser;
import com.yf.smart.lenovo.entity.ResponseCode;
import com.yf.smart.lenovo.event.InvalidAccessTokenEvent;
import com.yf.smart.lenovo.netwrok.api.Callback;
import com.yf.smart.lenovo.netwrok.api.NetErrorMessages;
import com.yf.smart.lenovo.netwrok.api.ServerApi;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.ui.TypefaceCache;
import com.yf.smart.lenovo.ui.view.LabeledTextRow;
import com.yf.smart.lenovo.util.UserSession;

import java.util.ArrayList;
import java.util.List;

public class RankingListFragment extends BaseFragment {
	private static String TAG = "RankingListFragment";
	private RankingAdapter adapter;
	private PullToRefreshListView pullToRefreshList;
	private ListView listView;
	private GattPreferences prefs;
	/**
	 * True while a download is in flight; both callbacks reset it to false.
	 */
	private boolean requesting;
	/**
	 * Stays true until the first loader result, which allows one extra download if the store
	 * starts out empty.
	 */
	private boolean firstLoad;
	private int rankType;
	private int mode = 1;
	/**
	 * Badges for the first three rows, used only when the type is 1.
	 */
	private int[] medalDrawables = { R.drawable.number_one,
			R.drawable.number_two, R.drawable.number_three };
	private Typeface typeface;
	private String userId = "";

	public static RankingListFragment newInstance(int type) {
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		RankingListFragment f = new RankingListFragment();
		f.setArguments(bundle);
		return f;
	}

	private Context context;

	public void onAttach(Activity activity) {
		super.onAttach(activity);
		context = activity;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initState must run before setupList, which reads rankType, prefs and adapter.
		initState();
		initLoader();
		userId = ((LenovoApplication) getActivity().getApplication())
				.getUserBean().getUserId();

		View v = inflater.inflate(R.layout.ranking_list, null);
		setupList(v);
		// If the first local load also finds no rows, it calls requestRanking again, but that call
		// is skipped while this one is still marked as requesting.
		requestRanking();
		return v;
	}

	private void initState() {
		adapter = new RankingAdapter();
		prefs = GattApp.getInstance().getPreferences();
		firstLoad = true;
		requesting = false;
		rankType = getArguments().getInt("type");
		typeface = TypefaceCache
				.loadTypeface(getActivity(), "fonts/diy.otf");
	}

	private void initLoader() {
		// Loader id 0 is the same id that reloadData looks up.
		getLoaderManager().initLoader(0, null,
				new LoaderManager.LoaderCallbacks<List<RankingUser>>() {

					@Override
					public Loader<List<RankingUser>> onCreateLoader(int id,
							Bundle args) {
						return new AsyncTaskLoader<List<RankingUser>>(
								getActivity()) {

							@Override
							public List<RankingUser> loadInBackground() {
								LogUtils.logDebug(
										TAG,
										"createLoader  loadInBackground  :"
												+ HealthDataStore.getInstance()
														.getRankingUsers(
																getArguments()
																		.getInt("type"))
														.size());
								return HealthDataStore.getInstance()
										.getRankingUsers(
												getArguments().getInt("type"));
							}

							@Override
							protected void onStartLoading() {
								// Forcing a load on every start re-reads the store instead of
								// reusing a cached result.
								forceLoad();
							}
						};
					}

					@Override
					public void onLoadFinished(
							Loader<List<RankingUser>> loader,
							List<RankingUser> data) {
						stopRefresh();
						LogUtils.logDefault(TAG + " 下载后的排行数据 = "
								+ data.size());
						// For example, an empty first load clears firstLoad and starts a download
						// without updating the adapter, so rows appear only after the download's
						// reload. Later empty loads are shown as an empty list.
						if (firstLoad && (data == null || data.size() == 0)) {
							firstLoad = false;
							requestRanking();
						} else {
							firstLoad = false;
							adapter.setData(data);
						}
					}

					@Override
					public void onLoaderReset(Loader<List<RankingUser>> loader) {
						adapter.setData(null);
						LogUtils.logDefault(TAG + " 下载排行 onLoaderReset");
					}
				});
	}

	private void setupList(View root) {
		pullToRefreshList = (PullToRefreshListView) root
				.findViewById(R.id.pull_list);
		// Type 0 refreshes by pulling from the end; other types keep the library's default mode.
		if (rankType == 0)
			pullToRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		pullToRefreshList
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// The label is stored under KEY_RANK_TIME_LABEL, so the next time the view
						// is created it shows this time before any pull.
						String label = getStringSafe(R.string.last_time_update_rank)
								+ DateUtils.formatDateTime(
										getActivity(),
										System.currentTimeMillis(),
										DateUtils.FORMAT_SHOW_TIME
												| DateUtils.FORMAT_SHOW_DATE
												| DateUtils.FORMAT_ABBREV_ALL);
						prefs.putString("KEY_RANK_TIME_LABEL",
								label);
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
								label);
						requestRanking();
					}
				});
		// The list starts in the refreshing state; stopRefresh ends it when a load or download
		// finishes.
		pullToRefreshList.setRefreshing(true);
		pullToRefreshList.getLoadingLayoutProxy().setLastUpdatedLabel(
				prefs.getString("KEY_RANK_TIME_LABEL", ""));
		listView = pullToRefreshList.getRefreshableView();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The tag is the RankingUser that getView stored on the row.
				RankingUser rankingUser = (RankingUser) view.getTag();
				if (rankingUser != null) {
					// The second argument depends on whether the user is a friend. Setting this
					// fragment as the target with request code 0 lets the page's result reach
					// onActivityResult.
					UserDataFragment.show(getFragmentManager(), rankingUser.getUserId(),
							!rankingUser.isMyfriend() ? 4002 : 4004, false,
							userId, false).setTargetFragment(RankingListFragment.this, 0);
				}
			}
		});
	}

	/** The user's data page deleted a friend: the rows are read again with the friend marks left. */
	@Override
	public void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
		reloadData();
	}

	private void reloadData() {
		// The isAdded check keeps callbacks that arrive after detach from using the loader
		// manager.
		if (isAdded()) {
			getLoaderManager().getLoader(0).forceLoad();
		}
	}

	private void requestRanking() {
		// With no network the spinner stops and the method returns without touching requesting.
		if (!NetErrorMessages.isNetworkAvailable(getActivity())) {
			stopRefresh();
			showToast(getString(R.string.net_unuse));
			return;
		}
		// A pull during a running download is ignored, and the running download's callbacks end
		// the spinner.
		if (!requesting && isAdded()) {
			requesting = true;
			String token = UserSession.getInstance().getAccessToken();
			ServerApi.getInstance().downloadRanking(context, token, new Callback<RankingResult>() {
				@Override
				public void onResult(RankingResult rrt) {
					stopRefresh();
					if (rrt.getCode().equals(ResponseCode.SUCCESS.getCode())) {
						List<RankingUser> users = (List<RankingUser>) rrt.getDataList();
						// A null list is saved as an empty list, so the store's rows for this type
						// are replaced with none.
						if (users == null)
							users = new ArrayList<RankingUser>();
						HealthDataStore.getInstance().saveRankingUsers(
								rankType, users);
						reloadData();
					} else {
						// 请求失败, 授权码无效
						BusProvider.getBus().post(
								new InvalidAccessTokenEvent());
					}
					// The flag is reset only after the result is handled, so a pull made before
					// this point is ignored.
					requesting = false;
				}

				@Override
				public void onFailure(String msg) {
					stopRefresh();
					LogUtils.logDebug(TAG, "downloadRanking   fail:" + msg);
					requesting = false;
				}
			}, RankingResult.class);
		}
	}

	private void stopRefresh() {
		// Posting runs onRefreshComplete on the list's UI thread, after the work in progress
		// there.
		pullToRefreshList.post(new Runnable() {
			@Override
			public void run() {
				pullToRefreshList.onRefreshComplete();
			}
		});
	}

	private class RankingAdapter extends BaseAdapter {
		private List<RankingUser> rankList;
		private int selected = 0;

		public void setData(List<RankingUser> data) {
			rankList = data;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// A null list, as after onLoaderReset, shows zero rows.
			return rankList == null ? 0 : rankList.size();
		}

		@Override
		public Object getItem(int position) {
			return rankList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			RankingUser item = rankList.get(position);
			View row = convertView;
			if (row == null) {
				row = LayoutInflater.from(getActivity()).inflate(
						R.layout.ranking_item, null);
			}
			LabeledTextRow holder = LabeledTextRow.from(row);
			// For type 1, position 0 gets number_one with no text; position 3 shows "4" on the
			// round shape. Both branches set the text and the background, so a recycled row does
			// not keep a badge.
			if (position < 3 && getArguments().getInt("type") == 1) {
				holder.rankText.setText("");
				holder.rankText.setBackgroundResource(medalDrawables[position]);
			} else {
				holder.rankText.setText(String.valueOf(position + 1));
				holder.rankText.setBackgroundResource(R.drawable.friendrank_round_shape);
			}
			holder.nicknameText.setText(item.getNickname());
			holder.stepText.setText("" + item.getSumStep());
			holder.stepText.setTypeface(typeface);
			// The click listener reads this tag to find the user.
			row.setTag(item);

			com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
			// The default head image is shown while the picture loads and if it fails.
			options.placeholder(R.drawable.default_head)
					.error(R.drawable.default_head);
			com.bumptech.glide.Glide.with(RankingListFragment.this)
					.load(item.getHeadPicFullUrl()).apply(options)
					.into(holder.headImage);
			return row;
		}
	}
}
