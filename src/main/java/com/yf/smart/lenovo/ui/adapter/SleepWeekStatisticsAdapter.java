/*
 * Supplies week-by-week sleep charts for the statistics list. The base adapter's loader calls
 * fillStatistics in the background with a start date. This class then appends one Statistics per
 * week offset, holding the day count, sleep items, a quality summary, a range label and the first
 * date. getView draws each entry on a StatisticsChartView, together with today's sleep record, and
 * reuses recycled rows.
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
import com.yf.smart.lenovo.util.UserSession;
import com.yf.smart.lenovo.util.WeekUtils;

import java.util.List;

public class SleepWeekStatisticsAdapter extends StatisticsBaseAdapter
{
    private Context context;

    public SleepWeekStatisticsAdapter(Context context, LoaderManager loaderManager)
    {
        super(context, loaderManager);
        this.context = context;
    }

    /**
     * @param date
     *            yyyy-MM-dd HH:mm:ss
     */
    @Override
    public void fillStatistics(String date, List<Statistics> list)
    {
        // The number of weeks from the given date decides how far back the offsets reach.
        int weekCount = WeekUtils.getWeekCountSinceDate(date);

        // Offsets run from -weekCount up to 1 inclusive, so a weekCount of 3 yields five entries
        // (-3 through 1).
        for (int lastWeekIndex = -weekCount; lastWeekIndex <= 1; lastWeekIndex++)
        {
            Statistics st = new Statistics();
            st.setNumberOfDays(WeekUtils.getDaysInWeek(lastWeekIndex));
            st.setSleepItemList(WeekUtils.getSleepItemsForWeek(lastWeekIndex));
            // 计算时间路段的睡眠质量
            st.setCurSleepStatistics(WeekUtils.getSleepStatisticsForWeek(lastWeekIndex));
            st.setDateLabel(WeekUtils.getWeekRangeLabel(getContext(), lastWeekIndex));
            st.setFirstDate(WeekUtils.getWeekStartDate(lastWeekIndex));
            list.add(st);
        }
        // Today's sleep record is loaded after the list so every row's chart can highlight it.
        loadSleepItem();
    }

    @Override
    public int getLoaderId()
    {
        // The suffix differs from the monthly adapter's, so both can share one LoaderManager
        // without their loader ids colliding.
        String tag = UserSession.getInstance().getUserId() + "SleepWeek";
        return tag.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A recycled row is refilled in place; a new row is inflated only when none is offered.
        if (convertView == null)
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.statistics_item, null);

        Statistics status = (Statistics) getItem(position);
        TextView label = (TextView) convertView.findViewById(R.id.label);
        label.setText(status.getDateLabel());
        label.setTextColor(context.getResources().getColor(R.color.label2));
        StatisticsChartView chartView = (StatisticsChartView) convertView.findViewById(R.id.chart);
        // 将当日睡眠记录传递给图表
        chartView.setTodaySleepItem(sleepItem);
        // The range combines the store's pending count with this week's length and first date.
        chartView.setRange(HealthDataStore.getInstance().getPendingCount(), status.getNumberOfDays(), status.getFirstDate());
        chartView.setSleep(status.getSleepItemList());

        return convertView;
    }

}
