/*
 * Shows one day's sleep in a dialog fragment: a header with the date, total sleep time, a ring and
 * placeholder stats, plus a list of sleep periods. applyLabelDays keeps only sleep entries (mode
 * 2) of at least 1800, then updates the header and the list from that filtered list.
 * onHeaderInflated binds the header and must run before applyLabelDays and applyBongExtras, which
 * write to those views. Whether the heart-rate dot is shown is a static flag shared by every
 * instance.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.ActivityLabelDate;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.ui.adapter.SleepLabelAdapter;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;
import com.yf.smart.lenovo.ui.view.SmoothCircularProgressBar;
import com.yf.smart.lenovo.util.TimeFormatter;

import java.util.ArrayList;
import java.util.List;

public class SleepGoalFragment extends GoalBaseFragment {
    private LinearLayout sleepItemsLayout;
    private BongDailyData dailyData;
    private OutstandingNumberTextView timeText, sleepTimeText;
    private List<ActivityLabelDate> sleepLabels;
    private SleepLabelAdapter adapter;
    private TextView noDataText;
    private SmoothCircularProgressBar ringProgressBar;
    private View headerView;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goal_sleep;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_goal_sleep;
    }

    @Override
    protected void applyLabelDays(List<ActivityLabelDate> days) {
        // A null list is treated as a day with no entries.
        List<ActivityLabelDate> labels = days == null ? new ArrayList<>() : days;
        // Filtering must come before syncData and the adapter, because both read sleepLabels, not
        // the raw input.
        filterLongSleep(labels);
        syncData();
        adapter = new SleepLabelAdapter(getActivity(), sleepLabels);
        refreshListView.setAdapter(adapter);
    }

    @Override
    protected void onHeaderInflated(View header) {
        // Kept because syncData looks up its placeholder views through this header.
        headerView = header;
        timeText = (OutstandingNumberTextView) headerView.findViewById(R.id.time);
        sleepTimeText = (OutstandingNumberTextView) headerView.findViewById(R.id.sleep_time);
        noDataText = (TextView) headerView.findViewById(R.id.text_no_data);
        sleepItemsLayout = (LinearLayout) headerView.findViewById(R.id.layout_item_sleep);
        ringProgressBar = (SmoothCircularProgressBar) header.findViewById(R.id.progressbar);
        dotHeartView = header.findViewById(R.id.dot_heart);
        // Applies a flag that setHeartRateSupported may have set before the header existed.
        dotHeartView.setVisibility(dotHeartVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void applyBongExtras(BongDailyData data) {
        // Stores the data; only the date label is drawn from it here.
        dailyData = data;
        timeText.setContent(getDateLabel());
    }

    /**
     * 同步数据
     */
    private void syncData() {
        // 没有数据
        if (sleepLabels.size() <= 0) {
            ((OutstandingNumberTextView) headerView.findViewById(R.id.average_sleep_time)).setContent("0");
            ((TextView) headerView.findViewById(R.id.sleep_quality)).setText("--");
            ((OutstandingNumberTextView) headerView.findViewById(R.id.percent_value_deep_sleep)).setContent("0");
            ((OutstandingNumberTextView) headerView.findViewById(R.id.percent_value_shallow_sleep)).setContent("0");
            ((OutstandingNumberTextView) headerView.findViewById(R.id.percent_value_wake)).setContent("0");
            ((OutstandingNumberTextView) headerView.findViewById(R.id.sleep_wake_count)).setContent("0");
            ((OutstandingNumberTextView) headerView.findViewById(R.id.time_start)).setContent("--:--");
            ((OutstandingNumberTextView) headerView.findViewById(R.id.time_end)).setContent("--:--");

            // With no sleep, the total is hidden and the no-data text and placeholder item block
            // are shown.
            sleepTimeText.setVisibility(View.GONE);
            noDataText.setVisibility(View.VISIBLE);
            sleepItemsLayout.setVisibility(View.VISIBLE);
            ringProgressBar.setProgress(0);
        } else {
            noDataText.setVisibility(View.GONE);
            sleepItemsLayout.setVisibility(View.GONE);
            sleepTimeText.setVisibility(View.VISIBLE);
            ringProgressBar.setProgress(100);
            int sleepTime = 0;
            // The total is the plain sum of the kept durations, formatted by TimeFormatter.
            for (ActivityLabelDate labelDate : sleepLabels) {
                sleepTime += labelDate.getDuration();
            }
            sleepTimeText.setContent(TimeFormatter.formatDurationAlt(sleepTime));
        }
    }

    /**
     * 过滤长睡眠
     */
    private void filterLongSleep(List<ActivityLabelDate> dayCArray) {
        // The same list object is reused and cleared, so an adapter built on it earlier sees the
        // new contents too.
        if (sleepLabels == null) {
            sleepLabels = new ArrayList<ActivityLabelDate>();
        } else if (!sleepLabels.isEmpty()) {
            sleepLabels.clear();
        }
        for (int i = 0; i < dayCArray.size(); i++) {
            ActivityLabelDate labelDate = dayCArray.get(i);
            switch (labelDate.getMode()) {
                case 2:// 睡眠
                    // Entries of any other mode, and sleep shorter than 1800, are dropped.
                    if (labelDate.getDuration() >= 1800) { // 不少于半个小时
                        sleepLabels.add(labelDate);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Static, so one call to setHeartRateSupported affects every SleepGoalFragment, including ones
     * whose header is inflated later.
     */
    private static boolean dotHeartVisible;
    private View dotHeartView;

    public void setHeartRateSupported(boolean visible) {
        dotHeartVisible = visible;
        // If the header is not inflated yet, only the flag is stored; onHeaderInflated applies it.
        if (dotHeartView != null) {
            dotHeartView.setVisibility(dotHeartVisible ? View.VISIBLE : View.GONE);
        }
    }
}
