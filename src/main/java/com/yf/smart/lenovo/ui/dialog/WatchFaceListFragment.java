/*
 * Base grid fragment listing cached watch faces for one sort type, with pull-to-refresh and item
 * clicks; subclasses supply the device-specific download, query and click behaviour. The sort
 * label arrives in the arguments and is decoded in onAttach. loadData and every pull call
 * downloadWatchFaces, which in each subclass opens WatchFaceDownloadDialog as a child, and that
 * dialog calls onResult here. On success refreshList re-reads the list through queryWatchFaces and
 * redraws the adapter, which takes counts, titles and image URLs from the shared watchFaces field.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.WatchFaceType;
import com.yf.smart.lenovo.data.models.WatchFaceForXH;

import java.util.List;

public abstract class WatchFaceListFragment extends BaseWatchFaceFragment implements AdapterView.OnItemClickListener, WatchFaceDownloadDialog.ResultListener {

	/**
	 * Each label is the text stored in fragment arguments and decoded by fromLabel, so labels have
	 * to stay distinct.
	 */
	public enum SortType {
		// @formatter:off
		HOTTEST("Hottest"), LATEST("Latest"), NUMERIC("Numeric"), GRAPHIC("Graphic"), POINTER("Pointer")
		// @formatter:on
		;

		private String label;

		private SortType(String label) {
			this.label = label;
		}

		public String getLabel() {
			return this.label;
		}

		/**
		 * Uses an exact, case-sensitive match; "hottest" or a null value finds nothing and returns
		 * null.
		 */
		public static SortType fromLabel(String value) {
			SortType types[] = SortType.values();
			for (SortType type : types) {
				if (type.label.equals(value))
					return type;
			}
			return null;
		}
	}

	private PullToRefreshGridView pullRefreshGrid;
	private GridView gridView;
	private WatchFaceAdapter adapter;
	/**
	 * Null until the first successful download; the adapter's getters treat null as an empty list.
	 */
	private List<WatchFaceForXH> watchFaces;
	private SortType sortType;

	/**
	 * Returns 0 while the list is null, so the grid draws nothing before the first load.
	 */
	protected int getItemCount() {
		return watchFaces != null ? watchFaces.size() : 0;
	}

	protected Object getItemAt(int position) {
		return watchFaces != null ? watchFaces.get(position) : null;
	}

	protected String getItemImageUrl(int position) {
		return watchFaces == null ? null : watchFaces.get(position).getSmallImgFullUrl();
	}

	protected String getItemTitle(int position) {
		return watchFaces == null ? null : watchFaces.get(position).getWatchName();
	}

	/**
	 * Only the sort label goes into the arguments, under the same key onAttach reads. A device
	 * type without a case here returns null.
	 */
	public static WatchFaceListFragment createFragment(SortType sortType, WatchFaceType type) {
		Bundle args = new Bundle();
		args.putString("typeToShow", sortType.getLabel());

		WatchFaceListFragment fragment = null;
		switch (type) {
		case XH2:
			fragment = new WatchFaceXH2Fragment();
			fragment.setArguments(args);
			break;
		case XH3:
			fragment = new WatchFaceXH3Fragment();
			fragment.setArguments(args);
			break;
		case XH3S:
			fragment = new WatchFaceXH3SFragment();
			fragment.setArguments(args);
			break;
		case WD03:
			fragment = new WatchFaceWD03Fragment();
			fragment.setArguments(args);
			break;
		default:
		}

		return fragment;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The click position indexes watchFaces directly, matching the positions the adapter uses.
		onItemClicked(watchFaces.get(position));
	}

	@Override
	protected int getLayoutId() {
		return R.layout.watch_fragment;
	}

	@Override
	protected void initViews() {
		pullRefreshGrid = (PullToRefreshGridView) rootView.findViewById(R.id.pull_grid);
		// Only a pull from the top starts a refresh.
		pullRefreshGrid.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		gridView = pullRefreshGrid.getRefreshableView();
		adapter = new WatchFaceAdapter();
		gridView.setAdapter(adapter);
	}

	@Override
	protected void loadData() {
		downloadWatchFaces(sortType);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Reads the key that createFragment wrote.
		sortType = SortType.fromLabel(getArguments().getString("typeToShow"));
	}

	@Override
	protected void bindListeners() {
		pullRefreshGrid.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				// Each pull opens a new download dialog for the current sort type.
				downloadWatchFaces(sortType);
			}
		});

		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onResult(boolean isSuccess, String message) {
		// On failure the current list is kept as it is, and a toast is shown; a pull ends either way.
		if (!isSuccess) {
			showToast(message);
		} else {
			refreshList();
		}
		if (pullRefreshGrid.isRefreshing()) {
			pullRefreshGrid.onRefreshComplete();
		}
	}

	private void refreshList() {
		// Replaces the whole list reference; notifyDataSetChanged makes the grid ask again for the
		// count and rebind visible cells.
		watchFaces = queryWatchFaces(sortType);
		adapter.notifyDataSetChanged();
	}

	private class WatchFaceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return getItemCount();
		}

		@Override
		public Object getItem(int position) {
			return getItemAt(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when no recycled view is offered and keeps the child views in the tag,
			// so rebinding skips findViewById.
			if (convertView == null) {
				ViewHolder holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.watchface_item, null);
				holder.authorText = (TextView) convertView.findViewById(R.id.watchface_author);
				holder.imageView = (ImageView) convertView.findViewById(R.id.watchface_img);
				convertView.setTag(holder);
			}

			ViewHolder holder = (ViewHolder) convertView.getTag();
			holder.authorText.setText(getItemTitle(position));
			com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
			options.placeholder(R.drawable.watchface_null).error(R.drawable.watchface_null);
			// Glide is bound to the fragment, so loads follow its lifecycle, and a new load into a
			// recycled ImageView replaces the earlier request for it.
			com.bumptech.glide.Glide.with(WatchFaceListFragment.this).load(getItemImageUrl(position)).apply(options).into(holder.imageView);
			return convertView;
		}

		private class ViewHolder {
			TextView authorText;
			ImageView imageView;
		}

	}

	/**
	 * Called with the tapped entry from watchFaces.
	 */
	protected abstract void onItemClicked(WatchFaceForXH watchFace);

	/**
	 * Starts a server download; its result has to come back through onResult.
	 */
	protected abstract void downloadWatchFaces(SortType sortType);

	/**
	 * Returns the cached list for the sort type; it is called only after a successful download.
	 */
	protected abstract List<WatchFaceForXH> queryWatchFaces(SortType sortType);
}
