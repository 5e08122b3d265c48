package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the watch face pages: inflates getLayoutId() into rootView, then runs initViews,
 * bindListeners and loadData in that order.
 */
public abstract class BaseWatchFaceFragment extends BaseFragment {
	protected View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(getLayoutId(), container, false);
		initViews();
		bindListeners();
		loadData();
		return rootView;
	}

	protected abstract int getLayoutId();

	protected abstract void initViews();

	protected abstract void bindListeners();

	protected abstract void loadData();
}
