/*
 * Shows a sleep summary for the statistics item centred in a horizontal list: the shares of wake,
 * shallow and deep sleep, the daily average sleep time, and a count of days long enough to
 * qualify. createView binds the list and the five number views. noteChildFragmentStateNotSaved
 * builds a month adapter and a week adapter that share one listener, then starts their loaders.
 * Each time the centred item changes, onCenterItemChanged counts the qualifying days and passes
 * the period's SleepStatistics to one of two renderers, chosen by package name. The unit labels
 * are static and loaded once, on first attach, and formatDuration needs them to be loaded before
 * it runs.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.SleepItem;
import com.yf.smart.lenovo.data.models.SleepStatistics;
import com.yf.smart.lenovo.entity.Statistics;
import com.yf.smart.lenovo.ui.adapter.SleepMonthStatisticsAdapter;
import com.yf.smart.lenovo.ui.adapter.SleepWeekStatisticsAdapter;
import com.yf.smart.lenovo.ui.view.CenterHListView;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;
import com.yf.smart.lenovo.util.PercentageUtils;

import java.util.List;

public class SleepSummaryFragment extends StatisticsBaseFragment {
    /**
     * Set to false by onModeNormal and to true by onModeAlternate, and it starts out true.
     */
    private boolean active = true;

    private OutstandingNumberTextView wakePercentView;
    private OutstandingNumberTextView shallowSleepPercentView;
    private OutstandingNumberTextView deepSleepPercentView;
    private OutstandingNumberTextView averageSleepTimeView;
    private OutstandingNumberTextView sleepScoreView;

    /**
     * These are static, so every instance shares them. formatDuration is static as well and passes
     * the short labels to String.format as format strings, so loadUnitStrings must run before any
     * call to it.
     */
    private static String minuteLabel;
    private static String minuteShortLabel;
    private static String hourLabel;
    private static String hourShortLabel;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        loadUnitStrings(activity);
    }

    public static void loadUnitStrings(Context context) {
        // The null check means only the first call loads anything. Later calls, even with another
        // Context, keep the strings that were loaded first.
        if (minuteLabel == null) {
            minuteLabel = context.getString(R.string.label_mm);
            minuteShortLabel = context.getString(R.string.label_mm_short);
            hourLabel = context.getString(R.string.label_hh);
            hourShortLabel = context.getString(R.string.label_hh_short);
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.ft_statistics_sleep, null);
        // listView, sportAdapter and adapter are fields of the base class. This fragment only
        // assigns them.
        listView = (CenterHListView) view.findViewById(R.id.statistics_detail);
        wakePercentView = (OutstandingNumberTextView) view.findViewById(R.id.percent_value_wake);
        shallowSleepPercentView = (OutstandingNumberTextView) view.findViewById(R.id.percent_value_shallow_sleep);
        deepSleepPercentView = (OutstandingNumberTextView) view.findViewById(R.id.percent_value_deep_sleep);
        averageSleepTimeView = (OutstandingNumberTextView) view.findViewById(R.id.average_sleep_time);
        sleepScoreView = (OutstandingNumberTextView) view.findViewById(R.id.sleep_score);
        return view;
    }

    @Override
    protected void noteChildFragmentStateNotSaved() {
        // The month adapter goes into sportAdapter and the week adapter into adapter. Both report
        // through the same adapterListener, and each gets that listener before its loader is
        // started.
        sportAdapter = new SleepMonthStatisticsAdapter(getActivity(), getLoaderManager());
        sportAdapter.setListener(adapterListener);
        sportAdapter.initLoader();

        adapter = new SleepWeekStatisticsAdapter(getActivity(), getLoaderManager());
        adapter.setListener(adapterListener);
        adapter.initLoader();
    }

    @Override
    protected void onModeNormal() {
        active = false;
    }

    @Override
    protected void onModeAlternate() {
        active = true;
    }

    @Override
    protected void onCenterItemChanged(ListAdapter adapter, int position) {
        // The adapter's items must be Statistics objects, or this cast throws.
        Statistics s = (Statistics) adapter.getItem(position);
        SleepStatistics sleepStatistics = s.getCurSleepStatistics();

        List<SleepItem> sleepItems = s.getSleepItemList();
        // days is the smaller of the list size and getNumberOfDays() + 1. The loop starts at index
        // 1, so index 0 is never scored. For example, with 7 days and 9 items, days is 8 and the
        // loop checks indices 1 to 7, which is seven days.
        int days = sleepItems.size()
                < s.getNumberOfDays() + 2 ? sleepItems.size() : s.getNumberOfDays() + 1;
        int score = 0;
        for (int i = 1; i < days; i++) {
            int sleepTime = sleepItems.get(i).getDeepSleepMinutes() + sleepItems.get(i).getShallowSleepMinutes();
            int scoreTime = sleepTime + sleepItems.get(i).getWakeMinutes();
            // A day counts when deep, shallow and wake minutes add up to at least 480. For
            // example, 300 + 150 + 40 = 490 counts, but 300 + 150 + 20 = 470 does not.
            if (scoreTime >= 8 * 60) {
                score += 1;
            }
        }
        // Both renderers show the same numbers. The labelled variant also puts a caption above
        // each value.
        if (getActivity().getApplicationInfo().packageName.equals("com.yf.smart.lenovogo"))
            showSummaryWithLabels(sleepStatistics, score);
        else
            showSummary(sleepStatistics, score);
    }

    private void showSummary(SleepStatistics statistics, int sleepScore) {
        int total = statistics.getWakeSum() + statistics.getDeepSleepSum()
                + statistics.getShallowSleepSum();

        PercentageUtils.toPercent(total, statistics.getSleepGoalSum());
        // The three per-day averages add up to minutes in bed. For example, 450 becomes 7 hours
        // and 30 minutes through formatDuration.
        int avgsum = statistics.getDeepSleepAvg() + statistics.getShallowSleepAvg() + statistics.getWakeAvg();
        String avg = formatDuration(avgsum) + "\n" + getStringSafe(R.string.daily_average_sleep_time);
        averageSleepTimeView.setContent(avg);
        String score = sleepScore + getStringSafe(R.string.unit_day) + "\n" + getStringSafe(R.string.health_sleep_days);
        sleepScoreView.setContent(score);

        // This guard avoids dividing by zero. Integer division truncates wake and deep, and
        // shallow takes the remainder so the three always add up to 100. For example, wake 30,
        // deep 100 and shallow 170 (total 300) give 10%, 33% and 57%.
        if (total > 0) {
            int wakePercent = statistics.getWakeSum() * 100 / total;
            int deepSleepPercent = statistics.getDeepSleepSum() * 100 / total;

            wakePercentView.setContent(wakePercent + "%");
            shallowSleepPercentView.setContent(100 - wakePercent - deepSleepPercent + "%");
            deepSleepPercentView.setContent(deepSleepPercent + "%");
        } else {
            wakePercentView.setContent("0%");
            shallowSleepPercentView.setContent("0%");
            deepSleepPercentView.setContent("0%");

        }

    }

    /**
     * This computes the same values as showSummary, but each caption string comes before its value
     * instead of after it.
     */
    private void showSummaryWithLabels(SleepStatistics statistics, int sleepScore) {
        int total = statistics.getWakeSum() + statistics.getDeepSleepSum() + statistics.getShallowSleepSum();

        PercentageUtils.toPercent(total, statistics.getSleepGoalSum());
        int avgsum = statistics.getDeepSleepAvg() + statistics.getShallowSleepAvg() + statistics.getWakeAvg();
        String avg = formatDuration(avgsum);
        String ss = getStringSafe(R.string.daily_average_sleep_time) + "\n" + avg;
        averageSleepTimeView.setContent(ss);

        String score = getStringSafe(R.string.health_sleep_days) + "\n" + sleepScore + getStringSafe(R.string.unit_day);
        sleepScoreView.setContent(score);

        // This uses the same zero-total guard and remainder rule as showSummary, so the three
        // percentages still add up to 100.
        if (total > 0) {
            int wakePercent = statistics.getWakeSum() * 100 / total;
            int deepSleepPercent = statistics.getDeepSleepSum() * 100 / total;

            wakePercentView.setContent(getStringSafe(R.string.awake_time) + "\n" + wakePercent + "%");
            shallowSleepPercentView.setContent(getStringSafe(R.string.shallow_sleep_time) + "\n" + (100 - wakePercent - deepSleepPercent) + "%");
            deepSleepPercentView.setContent(getStringSafe(R.string.deep_sleep_time) + "\n" + deepSleepPercent + "%");
        } else {
            wakePercentView.setContent(getStringSafe(R.string.awake_time) + "\n0%");
            shallowSleepPercentView.setContent(getStringSafe(R.string.shallow_sleep_time) + "\n0%");
            deepSleepPercentView.setContent(getStringSafe(R.string.deep_sleep_time) + "\n0%");

        }
    }

    /**
     * Takes minutes. 125 gives the hour label with 2 and then the minute label with 5. 120 gives
     * the hour part only. 45, and also 0, give the minute part only.
     */
    public static String formatDuration(int duration) {
        String str = "";
        if (duration / 60 > 0) {
            str += String.format(hourShortLabel, duration / 60);
            if (duration % 60 > 0) {
                str += String.format(minuteShortLabel, duration % 60);
            }
        } else {
            str += String.format(minuteShortLabel, duration % 60);
        }
        return str;
    }

}
