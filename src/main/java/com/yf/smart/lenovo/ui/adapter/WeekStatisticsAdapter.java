/*
 * Statistics adapter with one row per week, from getWeekCountSinceDate(minDate) weeks back up to
 * week offset 1, each row drawing a calorie chart. fillStatistics builds the rows from WeekUtils
 * by week offset, then asks the base class to load the calorie item that every row's chart shows.
 * getView reuses recycled rows and rebinds all of their content.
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
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.WeekUtils;

import java.util.List;

public class WeekStatisticsAdapter extends StatisticsBaseAdapter {

    int weekCount = 0;

    private Context context;

    public WeekStatisticsAdapter(Context context,LoaderManager loaderManager) {
        super(context,loaderManager);
        this.context = context;
    }

    @Override
    public void fillStatistics(String minDate, List<Statistics> statisticsList) {
        int numberOfWeeks = WeekUtils.getWeekCountSinceDate(minDate);
        
         LogUtils.logDebug("onLoadStatistics", " numberOfWeeks :" + numberOfWeeks);
        // Offsets run from -numberOfWeeks to 1 inclusive; numberOfWeeks 2 gives offsets -2, -1, 0
        // and 1, so four rows.
        for (int i = -numberOfWeeks; i <= 1; i++) {
            Statistics statistics = new Statistics();
            statistics.setNumberOfDays(WeekUtils.getDaysInWeek(i));
            statistics.setCalorieItemList(WeekUtils.getCalorieItemsForWeek(i));
            statistics.setCurCalorieStatistics(WeekUtils.getCalorieStatisticsForWeek(i));
            statistics.setDateLabel(WeekUtils.getWeekRangeLabel(getContext(), i));
            statistics.setFirstDate(WeekUtils.getWeekStartDate(i));
            statisticsList.add(statistics);
        }
        loadCalorieItem();
    } 

    @Override
    public void updateStatisticsList(List<Statistics> list) {
        // Adds nothing to the base class behaviour.
        super.updateStatisticsList(list);

    }

    @Override
    public int getLoaderId() {
        String userId = UserSession.getInstance().getUserId();
        // Hashing the user id plus "CalorieWeek" gives each user a loader id distinct from the
        // month adapter's "CalorieMonth" key, barring hash collisions.
        String taskKey = userId + "CalorieWeek";
        return taskKey.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row can be reused because the label, its colour and the chart are all reset
        // below.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.statistics_item, null);
        }
        Statistics statistics = (Statistics) getItem(position);

        TextView dateLabel = (TextView) convertView.findViewById(R.id.label);
        dateLabel.setText(statistics.getDateLabel());
        dateLabel.setTextColor(context.getResources().getColor(R.color.label1));
        
        StatisticsChartView statisticsView = (StatisticsChartView) convertView.findViewById(R.id.chart);
        statisticsView.setTodayCalorieItem(calorieItem);
        // setRange receives whatever saveStatistics returns for this row, plus the row's day count
        // and first date.
        statisticsView.setRange(HealthDataStore.getInstance().saveStatistics(statistics), statistics.getNumberOfDays(), statistics.getFirstDate());
        statisticsView.setSport(statistics.getCalorieItemList());
        return convertView;
    }

}
