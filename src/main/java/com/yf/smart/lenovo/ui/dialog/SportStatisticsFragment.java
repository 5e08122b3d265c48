/*
 * Fills four summary views from the statistics item centred in the horizontal list. In the base
 * class's setup hook it builds a week adapter as adapter and a month adapter as sportAdapter, and
 * both share adapterListener. For the centred item it counts the days that met the step goal and
 * shows the average steps, calories and distance. The app's package name decides whether each
 * label comes before or after its number.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.CalorieItem;
import com.yf.smart.lenovo.data.models.CalorieStatistics;
import com.yf.smart.lenovo.entity.Statistics;
import com.yf.smart.lenovo.ui.adapter.MonthStatisticsAdapter;
import com.yf.smart.lenovo.ui.adapter.WeekStatisticsAdapter;
import com.yf.smart.lenovo.ui.view.CenterHListView;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.util.List;

public class SportStatisticsFragment extends StatisticsBaseFragment{
	private OutstandingNumberTextView upToStandardView;
	private OutstandingNumberTextView stepView;
	private OutstandingNumberTextView calorieView;
	private OutstandingNumberTextView distanceView;
	@Override
	protected View createView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.ft_statistics_sport, null);
		// listView must be set here because the base class uses it right after createView returns.
		listView = (CenterHListView) root.findViewById(R.id.statistics_detail);
		upToStandardView = (OutstandingNumberTextView) root.findViewById(R.id.up_to_standard);
		stepView = (OutstandingNumberTextView) root.findViewById(R.id.step);
		calorieView = (OutstandingNumberTextView) root.findViewById(R.id.calorie);
		distanceView = (OutstandingNumberTextView) root.findViewById(R.id.distance);
		return root;
	}

	@Override
	protected void noteChildFragmentStateNotSaved() {
		// The base calls this between createView and setAdapter, so both adapters exist before one
		// is attached. Each adapter starts its loader through this fragment's LoaderManager.
		adapter = new WeekStatisticsAdapter(getActivity(), getLoaderManager());
		adapter.setListener(adapterListener);
		adapter.initLoader();
		
		sportAdapter = new MonthStatisticsAdapter(getActivity(), getLoaderManager());
		sportAdapter.setListener(adapterListener);
		sportAdapter.initLoader();
	}

	@Override
	protected void onModeNormal() {
		
	}

	@Override
	protected void onModeAlternate() {
		
	}

	@Override
	protected void onCenterItemChanged(ListAdapter adapter, int position) {
		// Items from either adapter are Statistics objects.
		Statistics statistics = (Statistics) adapter.getItem(position);
		CalorieStatistics calorieStatistics = statistics.getCurCalorieStatistics();
		List<CalorieItem> calorieItems = statistics.getCalorieItemList();
		int days = statistics.getNumberOfDays();
		int upToStandard = 0;
		// counting starts at index 1 and stops after the number of days
		for (int i = 1; i < calorieItems.size(); i++) {
			// For example, with days = 3, goals of 8000 and step counts of 9000, 5000, 8000 and
			// 10000 at indices 1 to 4, indices 1 and 3 count. Index 2 is below its goal and index
			// 4 is past days, so the result is 2. A goal of 0 never counts.
			if (i <= days && calorieItems.get(i).getGoal() > 0 && calorieItems.get(i).getStepCount() >= calorieItems.get(i).getGoal()) {
				upToStandard++;
			}
		}
		// Matching one fixed package name puts labels first; every other package puts numbers
		// first.
		if (getActivity().getApplicationInfo().packageName.equals("com.yf.smart.lenovogo")) {
			showDaysFirst(calorieStatistics, upToStandard);
		} else {
			showValuesFirst(calorieStatistics, upToStandard);
		}
	}
	
	private void showDaysFirst(CalorieStatistics calorieStatistics, int upToStandard) {
		this.upToStandardView.setContent(getStringSafe(R.string.standard_reaching_days) + "\n" + upToStandard);
		this.stepView.setContent(getStringSafe(R.string.day_average_step) + "\n"+ calorieStatistics.getStepCountAvg());
		// The calorie average is divided by 1000 and rounded, for example 2345600 shows 2346.
		this.calorieView.setContent(getStringSafe(R.string.day_average_calorie) + "\n"+ Math.round(calorieStatistics.getCalorieAvg() / 1000.0));
		LogUtils.logDebug("StatisticsCalorieFragment" , "  DistanceAvg   :" + calorieStatistics.getDistanceAvg() 
				+ "\ngetStepCountAvg  :" + calorieStatistics.getStepCountAvg() + "\ngetCalorieAvg   :"+calorieStatistics.getCalorieAvg() );
		// A getUnitKmMile() value of 0 picks the mile label. The number is the average divided by
		// 1000, passed to roundDistance with 1 decimal.
		this.distanceView.setContent((SettingsUtils.getUnitKmMile() == 0 ? getStringSafe(R.string.day_average_distance_mile) : getStringSafe(R.string.day_average_distance))+"\n"+ SettingsUtils.roundDistance((double)calorieStatistics.getDistanceAvg() / 1000, 1));
	}
	
	private void showValuesFirst(CalorieStatistics calorieStatistics, int upToStandard) {
		// Same values as showDaysFirst, with each number placed before its label.
		this.upToStandardView.setContent(upToStandard + "\n" + getStringSafe(R.string.standard_reaching_days));
		this.stepView.setContent(calorieStatistics.getStepCountAvg() + "\n"+ getStringSafe(R.string.day_average_step));
		this.calorieView.setContent(Math.round(calorieStatistics.getCalorieAvg() / 1000.0) + "\n" + getStringSafe(R.string.day_average_calorie));
		LogUtils.logDebug("StatisticsCalorieFragment" , "  DistanceAvg   :" + calorieStatistics.getDistanceAvg() 
				+ "\ngetStepCountAvg  :" + calorieStatistics.getStepCountAvg() + "\ngetCalorieAvg   :"+calorieStatistics.getCalorieAvg() );
		this.distanceView.setContent(SettingsUtils.roundDistance((double)calorieStatistics.getDistanceAvg() / 1000, 1) + "\n" + (SettingsUtils.getUnitKmMile() == 0 ? getStringSafe(R.string.day_average_distance_mile) : getStringSafe(R.string.day_average_distance)));
	}

}
