/*
 * Supplies month-by-month sleep charts for the statistics list. The base adapter's loader calls
 * fillStatistics in the background with a start date. This class then appends one Statistics per
 * month offset, holding the day count, sleep items, a summary, a label and the first date. getView
 * draws each entry on a StatisticsChartView, together with today's sleep record.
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
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.UserSession;

import java.util.List;

public class SleepMonthStatisticsAdapter extends StatisticsBaseAdapter
{

    private Context context;

    public SleepMonthStatisticsAdapter(Context context, LoaderManager loaderManager)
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
        // The number of months from the given date decides how far back the offsets reach.
        int monthCount = CalendarUtils.getMonthsSince(date);

        // Offsets run from -monthCount up to 1 inclusive, so a monthCount of 2 yields four entries
        // (-2, -1, 0, 1).
        for (int lastMonthIndex = -monthCount; lastMonthIndex <= 1; lastMonthIndex++)
        {
            Statistics st = new Statistics();
            st.setNumberOfDays(CalendarUtils.getDaysInMonth(lastMonthIndex));
            st.setSleepItemList(CalendarUtils.getSleepItems(lastMonthIndex));
            st.setCurSleepStatistics((CalendarUtils.getSleepStatistics(lastMonthIndex)));
            st.setDateLabel(CalendarUtils.getMonthTitle(getContext(), lastMonthIndex));
            st.setFirstDate(CalendarUtils.getMonthStartDate(lastMonthIndex));
            list.add(st);
        }
        // Loads today's sleep record into sleepItem in the same background pass, after the list is
        // built; every row's chart then receives it.
        loadSleepItem();
    }

    @Override
    public int getLoaderId()
    {
        // Hashing the user id plus a per-kind suffix gives each user and chart kind its own loader
        // in the shared LoaderManager.
        String tag = UserSession.getInstance().getUserId() + "SleepMonth";
        return tag.hashCode();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.statistics_item, null);

        Statistics status = (Statistics) getItem(position);
        TextView label = (TextView) view.findViewById(R.id.label);

        LogUtils.logDebug("", "");
        label.setText(status.getDateLabel());
        label.setTextColor(context.getResources().getColor(R.color.label2));
        StatisticsChartView chartView = (StatisticsChartView) view.findViewById(R.id.chart);
        // 将当日睡眠记录传递给图表
        chartView.setTodaySleepItem(sleepItem);
        // The range combines the store's pending count with this month's length and first date.
        chartView.setRange(HealthDataStore.getInstance().getPendingCount(), status.getNumberOfDays(), status.getFirstDate());
        chartView.setSleep(status.getSleepItemList());

        return view;
    }

}
