/*
 * Statistics adapter with one row per calendar month, from getMonthsSince(minDate) months back up
 * to month offset 1, each row drawing a calorie chart. fillStatistics builds the rows from
 * CalendarUtils by month offset, then asks the base class to load the calorie item shown in each
 * chart.
 */
package com.yf.smart.lenovo.ui.adapter;

import android.content.Context;
import android.support.v4.app.LoaderManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.entity.Statistics;
import com.yf.smart.lenovo.ui.view.StatisticsChartView;
import com.yf.smart.lenovo.util.CalendarUtils;
import com.yf.smart.lenovo.util.UserSession;

import java.util.List;

public class MonthStatisticsAdapter extends StatisticsBaseAdapter {
	private Context context;

	public MonthStatisticsAdapter(Context context,LoaderManager loaderManager) {
		super(context,loaderManager);
		this.context = context;
	}

	@Override
	public void fillStatistics(String minDate, List<Statistics> statisticsList) {
		int numberOfMonths=CalendarUtils.getMonthsSince(minDate);
		// Offsets run from -numberOfMonths to 1 inclusive, giving numberOfMonths + 2 rows; for 3
		// that is offsets -3, -2, -1, 0 and 1.
		for(int i=-numberOfMonths;i<=1;i++){
			Statistics statistics =new Statistics();
			statistics.setNumberOfDays(CalendarUtils.getDaysInMonth(i));
			statistics.setCalorieItemList(CalendarUtils.getCalorieItems(i));
			statistics.setCurCalorieStatistics(CalendarUtils.getCalorieStatistics(i));
			statistics.setDateLabel(CalendarUtils.getMonthTitle(getContext(),i));
			statistics.setFirstDate(CalendarUtils.getMonthStartDate(i));
			statisticsList.add(statistics);
		}
		loadCalorieItem();
	}

	 @Override
     public int getLoaderId(){
        // The loader id is the hash of the user id plus "CalorieMonth", which keeps it per user
        // and apart from the week adapter's key.
        String userId = UserSession.getInstance().getUserId();
        String taskKey = userId + "CalorieMonth";
        return taskKey.hashCode();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a new row on every call and ignores convertView.
		convertView = LayoutInflater.from(getContext()).inflate(R.layout.statistics_item, null);
		Statistics statistics = (Statistics) getItem(position);

		TextView dateLabel = (TextView) convertView.findViewById(R.id.label);
		dateLabel.setText(statistics.getDateLabel());
		dateLabel.setTextColor(context.getResources().getColor(R.color.label1));
		
		StatisticsChartView statisticsView = (StatisticsChartView) convertView.findViewById(R.id.chart);
		statisticsView.setTodayCalorieItem(calorieItem);
		// The chart range comes from the value saveStatistics returns for this row.
		statisticsView.setRange(HealthDataStore.getInstance().saveStatistics(statistics), statistics.getNumberOfDays(), statistics.getFirstDate());
        statisticsView.setSport(statistics.getCalorieItemList());
		return convertView;
	}
	
}
