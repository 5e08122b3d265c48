/*
 * A base for statistics pages built around a horizontal list whose centred item drives the
 * summary. The host must implement ModeSelector, and onDone picks the adapter: true uses adapter,
 * false uses sportAdapter. That choice is made when the view is created and again on every
 * "statistics_changed" bus event, which also moves the centre offset, reloads the data and calls
 * the matching mode hook. Subclasses must set listView in createView and both adapters in
 * noteChildFragmentStateNotSaved, since onCreateView uses them right after. The bus registration
 * ends in onDestroyView.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.yf.lib.bus.EventBus;
import com.yf.lib.bus.EventObserver;
import com.yf.smart.lenovo.ui.view.CenterHListView;

public abstract class StatisticsBaseFragment  extends BaseFragment {
	protected CenterHListView listView;
	protected com.yf.smart.lenovo.ui.adapter.StatisticsBaseAdapter adapter;
	protected com.yf.smart.lenovo.ui.adapter.StatisticsBaseAdapter sportAdapter;
	protected ModeSelector checker;
	private int screenWidth;
	
	protected abstract View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);
	protected abstract void noteChildFragmentStateNotSaved();
	protected abstract void onModeNormal();
	protected abstract void onModeAlternate();
	protected abstract void onCenterItemChanged(ListAdapter adapter, int position);
	
	public interface ModeSelector {
		boolean onDone();
	}
	
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// A host that does not implement ModeSelector throws ClassCastException here.
		checker = (ModeSelector) getCallbackHost();
		screenWidth = getResources().getDisplayMetrics().widthPixels;
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = createView(inflater, container, savedInstanceState);
		// This must come before the listener and adapter are set, because it creates the adapters.
		noteChildFragmentStateNotSaved();
		listView.setOnCenterItemListener(centerListener);
		if (checker.onDone()) {
			listView.setAdapter(adapter);
		} else {
			listView.setAdapter(sportAdapter);
		}
		EventBus.getInstance().register("statistics_changed", statisticsListener);
		return view;
	}
	
	public void onDestroyView() {
		EventBus.getInstance().unregister("statistics_changed", statisticsListener);
		super.onDestroyView();
	}
	
	private CenterHListView.OnCenterItemListener centerListener = new CenterHListView.OnCenterItemListener() {
		@Override
		public void onCenterItemChanged(ListAdapter adapter, int position) {
			// Positions outside the adapter's range are dropped, so subclasses never call getItem
			// with an invalid index.
			if (position < 0 || position >= adapter.getCount()) {
				return;
			}
			StatisticsBaseFragment.this.onCenterItemChanged(adapter, position);
		}
	};
	
	protected com.yf.smart.lenovo.ui.adapter.StatisticsBaseAdapter.OnDataReadyListener adapterListener = new com.yf.smart.lenovo.ui.adapter.StatisticsBaseAdapter.OnDataReadyListener() {
		@Override
		public void onDataReady(com.yf.smart.lenovo.ui.adapter.StatisticsBaseAdapter source, int position) {
			listView.post(new Runnable() {
				@Override
				public void run() {
					listView.setActionUp(true);
					// The list jumps to the second-to-last item, for example index 8 when there
					// are 10 items.
					listView.setSelectionInt(listView.getAdapter().getCount() - 2);
				}
			});
		}
	};

	
	private EventObserver statisticsListener = new EventObserver() {
		@Override
		public void onEvent(String tag, Object... details) {
			// runOnUiThread makes the list changes run on the UI thread whatever thread posted the
			// event.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (checker.onDone()) {
						// On a 1080-pixel screen the offset is 1080/16 = 67 and 67*3/2 = 100,
						// while the else branch gives 1080/34 = 31 and 31*5/2 = 77.
						int distance = screenWidth/16;
						listView.setCenterItemLeft(distance*3/2);
						listView.setAdapter(adapter);
						adapter.reloadData();
						
						onModeAlternate();
					} else {
						int distance = screenWidth/34;
						listView.setCenterItemLeft(distance*5/2);
						listView.setAdapter(sportAdapter);
						sportAdapter.reloadData();
						
						onModeNormal();
					}
				}
			});
		}
	};
	
}
