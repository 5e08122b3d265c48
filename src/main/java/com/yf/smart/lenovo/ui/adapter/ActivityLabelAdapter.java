/*
 * List adapter that filters activity records once, at construction, into visible rows and picks
 * one of six row layouts for each record from its mode. The filter uses per-mode minimum
 * durations, non-zero distance, isShow, two preference flags and the app's package name, and drops
 * unknown modes. getItemViewType and getView both map mode to view type through one method, so a
 * recycled row always has the layout its type expects.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.yf.gattlib.app.GattApp;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.sport.SportMode;
import com.yf.smart.lenovo.ui.view.ActivityLabelReceiver;

import java.util.ArrayList;
import java.util.List;

public class ActivityLabelAdapter extends BaseAdapter{
private String logTag = "ActivityAdapter";
	
	private Context context;
	private List<ActivityLabelDate> dates;
	private List<ActivityLabelDate> visibleDates;
	private LayoutInflater inflater;
	
	/**
	 * View type values run from 0 to 5, and getViewTypeCount returns 6 to cover them.
	 */
	private final int typeRunNormal = 0;
	private final int typeSleep = 1;
	private final int typeNormal = 2;
	private final int typeRunTrain = 3;
	private final int typeRideTrain = 4;
	private final int typeSwim = 5;
	
	/**
	 * visibleDates is built only here, so records added to dates later are not shown by this
	 * adapter.
	 */
	public ActivityLabelAdapter(Context context, List<ActivityLabelDate> dates) {
		this.context = context;
		this.dates = dates;
		visibleDates = new ArrayList<ActivityLabelDate>();
		inflater = LayoutInflater.from(context);
		
		populateDates(this.dates);
	}

	/**
	 * Example: a mode 3 record with duration 200 and distance 1 is dropped when it is not a fast
	 * walk, because it needs 300. It is kept when it is a fast walk, because it needs 180, and its
	 * mode is then rewritten in place, which also changes the object inside dates.
	 */
	private void populateDates(List<ActivityLabelDate> dates) {
		for (int i = 0; i < dates.size(); i++) {
			ActivityLabelDate date = dates.get(i);

			// Modes 1 and 5 are skipped outright when KEY_SIMPLY_ACTIVITY is true. Otherwise they
			// still need the separate int preference simply_activity to be 0.
			if(isHiddenInSimpleMode(date)){
				continue;
			}
			
			switch (date.getMode()) {

				case 0:{
					visibleDates.add(date);
				}break;

				case 1:{
					if(GattApp.getInstance().getPreferences().getInt("simply_activity", 0) == 0 && date.getDuration() >= 600){
						visibleDates.add(date);
					}
				}break;

				case 2:{
					// Mode 2 rows never appear when the app runs under the package name compared
					// here.
					if(!context.getApplicationInfo().packageName.equals("com.yf.smart.lenovogo") && date.getDuration() >= 1800){
						visibleDates.add(date);
					}
				}break;
	
				case 3:{
					if(!date.isFastWalk()){
						if(date.getDuration() >= 300 && hasDistance(date)){
							visibleDates.add(date);
						}
					}else{
						// fast walks are shown under their own mode
						if(date.getDuration() >= 180 && hasDistance(date)){
							date.setMode(SportMode.fastWalk.index);
							visibleDates.add(date);
						}
					}
				}break;
	
				// Modes 4 and 8 share one rule, which also requires isShow() and excludes one
				// package name.
				case 4:
				case 8:{
					if (!context.getApplicationInfo().packageName.equals("com.yf.smart.joroto") && date.getDuration() >= 120
							&& hasDistance(date) && date.isShow()) {
						visibleDates.add(date);
					}
				}break;

				case 5:{
					if(GattApp.getInstance().getPreferences().getInt("simply_activity", 0) == 0 && date.getDuration() >= 1800){
						visibleDates.add(date);
					}
				}break;
	
				case 6:{
					if(date.getDuration() >= 600 && hasDistance(date)){
						visibleDates.add(date);
					}
				}break;
	
				case 7:{
					if(date.getDuration() >= 180 && hasDistance(date)){
						visibleDates.add(date);
					}
				}break;
	
				case 9: {
					if (date.getDuration() >= 120 && hasDistance(date) && date.isShow()) {
						visibleDates.add(date);
					}
				}break;
	
				case 10: {
					if (date.getDuration() >= 120 && hasDistance(date) && date.isShow()) {
						visibleDates.add(date);
					}
				}break;
			// Any other mode is not shown.
			default:
				break;
			}
		}
	}

	/**
	 * A null record, or a distance of zero or less, fails.
	 */
	private boolean hasDistance(ActivityLabelDate date) {
		return date != null && date.getDistance() > 0;
	}

	private boolean isHiddenInSimpleMode(ActivityLabelDate date) {
		return GattApp.getInstance().getPreferences().getBoolean("KEY_SIMPLY_ACTIVITY", false)
				&& (1 == date.getMode() || 5 == date.getMode());
	}

	@Override
	public int getCount()
	{
		return visibleDates.size();
	}

	@Override
	public Object getItem(int position)
	{
		return visibleDates.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view;
		ActivityLabelViewHolder viewHolder;
		ActivityLabelDate date = visibleDates.get(position);

		if (convertView == null)
		{
			viewHolder = new ActivityLabelViewHolder();
			int layoutId = -1;
			// A layout is chosen only when a row is inflated fresh. A recycled view is assumed to
			// have this position's layout already, which holds because ListView recycles by
			// getItemViewType.
			switch (getViewTypeForMode(date.getMode())) {

			case typeSleep: {// 睡眠
				layoutId = R.layout.label_item_sleep;
			}
				break;

			case typeNormal:
			default: {
				layoutId = R.layout.label_item_normal;
			}
				break;

			case typeRunTrain: {// 跑步训练
				layoutId = R.layout.label_item_run_train;
			}
				break;

			case typeRideTrain:// 骑车训练
				layoutId = R.layout.label_item_ride_train;
				break;

			case typeRunNormal: {// 跑步
				layoutId = R.layout.label_item_run_normal;
			}
				break;

			case typeSwim: {// 游泳
				layoutId = R.layout.label_item_swim;
			}
			}

			view = inflater.inflate(layoutId, parent, false);
			viewHolder.labelView = (ActivityLabelReceiver) view.findViewById(R.id.label);
			view.setTag(viewHolder);
		}
		else
		{
			view = convertView;
			viewHolder = (ActivityLabelViewHolder) view.getTag();
		}

		viewHolder.labelView.setContent(date);

		return view;
	}
	
	/**
	 * Must cover every value getViewTypeForMode can return, since ListView keeps one recycle bin
	 * per type.
	 */
	@Override
	public int getViewTypeCount() {
		return 6;
	}
	
	@Override
	public int getItemViewType(int position){
		ActivityLabelDate date = visibleDates.get(position);
		return getViewTypeForMode(date.getMode());
	}
	
	/**
	 * Modes 2, 4, 8, 9 and 10 get their own layouts; all other modes use the normal layout.
	 */
	private int getViewTypeForMode(int sportMode){
		switch (sportMode) {
			case 2:
				return typeSleep;
				
			case 4:
				return typeRunNormal;
				
			case 8:
				return typeRunTrain;

			case 9:
				return typeRideTrain;

			case 10:
				return typeSwim;

			default:
				return typeNormal;
		}
	}

	private class ActivityLabelViewHolder{
		ActivityLabelReceiver labelView; 
	}
}
