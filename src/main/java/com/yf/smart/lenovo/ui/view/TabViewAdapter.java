package com.yf.smart.lenovo.ui.view;

import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies a SlidingTabLayout's tab views and colours, and shows each tab's selected state.
 */
public abstract class TabViewAdapter {

	public abstract int getIndicatorColor(int position);

	public abstract int getDividerColor(int position);

	public abstract void updateTabState(int position, View tab, boolean selected);

	/** The tab view at position; it may return parent itself when it puts the tab there. */
	public abstract View getView(int position, View tab, ViewGroup parent);

	public void setTabSelected(int position, View tab, boolean selected) {
		updateTabState(position, tab, selected);
	}
}
