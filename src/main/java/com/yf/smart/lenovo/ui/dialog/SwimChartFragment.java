/*
 * Draws two bar charts of a swim session, one of strokes per lap and one of lap speed, above text
 * showing the fastest and average values of each. The session is fetched from the hosting
 * activity, which must be a SwimmingAvctivity. onCreateView binds the views first, then loads the
 * session and fills the texts, and only then builds the charts, because chart building reads that
 * session. Each chart is built in two steps: buildChartEntries pads the bars and records the bar
 * count in chartEntryCount, and styleChart then reads that count for the x-axis labels.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.entity.SwimBean;
import com.yf.smart.lenovo.entity.SwimLapsBean;
import com.yf.smart.lenovo.ui.activity.SwimmingAvctivity;
import com.yf.smart.lenovo.ui.view.IntegerAxisFormatter;
import com.yf.smart.lenovo.ui.view.MinuteAxisFormatter;
import com.yf.smart.lenovo.ui.view.SwimMarkerView;
import com.yf.smart.lenovo.util.SettingsUtils;

import java.util.ArrayList;

public class SwimChartFragment extends BaseFragment {

    private TextView fastestStrokesText;
    private TextView averageStrokesText;
    private TextView fastestSpeedText;
    private TextView averageSpeedText;
    private BarChart pullCountChart;
    private BarChart speedChart;
    private TextView speedUnitLabel;
    private SwimBean swim;
    /**
     * Written by buildChartEntries and read by styleChart, so each build must happen before its
     * style call.
     */
    private int chartEntryCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_swim_chart, null);
        bindViews(v);
        noteChildFragmentStateNotSaved();
        setupPullCountChart();
        setupSpeedChart();
        return v;
    }

    private void bindViews(View v) {
        fastestStrokesText = (TextView) v.findViewById(R.id.text_chart_fast);
        averageStrokesText = (TextView) v.findViewById(R.id.text_chart_average);
        fastestSpeedText = (TextView) v.findViewById(R.id.text_chart_speed_fast);
        averageSpeedText = (TextView) v.findViewById(R.id.text_chart_speed_average);
        pullCountChart = (BarChart) v.findViewById(R.id.chart_pull_count);
        speedChart = (BarChart) v.findViewById(R.id.chart_speed);
        speedUnitLabel = (TextView) v.findViewById(R.id.text_swim_chart_speed);
    }

    private void noteChildFragmentStateNotSaved() {
        // The session has to be loaded here, before the charts are set up, because both chart
        // builders dereference swim.
        swim = ((SwimmingAvctivity) getActivity()).onDone();
        fastestStrokesText.setText(maxStrokes() + "");
        averageStrokesText.setText(averageStrokes() + "");
        int maxspeed = maxLapSpeed();
        fastestSpeedText.setText(SettingsUtils.formatPace(maxspeed));
        int avg = averageLapSpeed();
        averageSpeedText.setText(SettingsUtils.formatPace(avg));
        // A unit setting of 0 selects the label with the ft suffix. Any other value selects the
        // plain speed label.
        if (SettingsUtils.getUnitKmMile() == 0) {
            speedUnitLabel.setText(getText(R.string.swim_chart_speed_ft));
        } else {
            speedUnitLabel.setText(getText(R.string.swim_chart_speed));
        }
    }

    /**
     * Returns 0 when there are no laps, because the running maximum starts at 0.
     */
    private int maxStrokes() {
        int max = 0;
        for (SwimLapsBean swimLapsBean : swim.getSwimLaps()) {
            max = swimLapsBean.getStrokes() > max ? swimLapsBean.getStrokes() : max;
        }
        return max;
    }

    /**
     * The average is an integer and is truncated. For example, 20, 21 and 22 give 21, while 20 and
     * 21 give 20. The size check skips division by zero and returns 0 for an empty list.
     */
    private int averageStrokes() {
        int avg = 0;
        if (swim.getSwimLaps().size() > 0) {
            int sum = 0;
            for (SwimLapsBean swimLapsBean : swim.getSwimLaps()) {
                sum += swimLapsBean.getStrokes();
            }
            avg = sum / swim.getSwimLaps().size();
        }
        return avg;
    }

    /**
     * The highest getLapSpeed value among the laps is what gets shown as the fastest value. It is
     * 0 when there are no laps.
     */
    private int maxLapSpeed() {
        int maxspeed = 0;
        for (SwimLapsBean swimLapsBean : swim.getSwimLaps()) {
            maxspeed = swimLapsBean.getLapSpeed() > maxspeed ? swimLapsBean.getLapSpeed() : maxspeed;
        }
        return maxspeed;
    }

    /**
     * This is the same truncated integer average as averageStrokes, taken over getLapSpeed.
     */
    private int averageLapSpeed() {
        int avg = 0;
        if (swim.getSwimLaps().size() > 0) {
            int sum = 0;
            for (SwimLapsBean swimLapsBean : swim.getSwimLaps()) {
                sum += swimLapsBean.getLapSpeed();
            }
            avg = sum / swim.getSwimLaps().size();
        }
        return avg;
    }

    private void setupPullCountChart() {
        ArrayList<BarEntry> barEntryList = buildChartEntries(0);
        styleChart(0, pullCountChart, barEntryList);
    }

    private void setupSpeedChart() {
        ArrayList<BarEntry> barEntryList = buildChartEntries(1);
        styleChart(1, speedChart, barEntryList);
    }

    /**
     * chartType 1 plots lap speed, and any other value plots strokes. The bars are padded with
     * zeros to at least 30 and placed at x = 1..n. For example, 12 laps give 30 bars with bars 13
     * to 30 at zero, while 40 laps give 40 bars. Lap data is read by index for every i below
     * getLaps(), so getSwimLaps() must hold at least that many items.
     */
    private ArrayList<BarEntry> buildChartEntries(int chartType) {
        ArrayList<BarEntry> barEntryList = new ArrayList<>();
        int laps = swim.getLaps();
        chartEntryCount = laps > 30 ? laps : 30;
        for (int i = 0; i < chartEntryCount; i++) {
            if (i < laps) {
                if (chartType == 1) {
                    barEntryList.add(new BarEntry(i + 1, swim.getSwimLaps().get(i).getLapSpeed()));
                } else {
                    barEntryList.add(new BarEntry(i + 1, swim.getSwimLaps().get(i).getStrokes()));
                }
            } else {
                barEntryList.add(new BarEntry(i + 1, 0));
            }
        }

        return barEntryList;
    }

    private void styleChart(int chartType, BarChart barChart, ArrayList<BarEntry> barEntryList) {
        // The marker view receives the chart type and the real lap count, not the padded bar
        // count.
        barChart.setMarker(new SwimMarkerView(barChart.getContext(), R.layout.custom_marker_view, chartType, swim.getSwimLaps().size()));
        barChart.getDescription().setEnabled(false);

        barChart.setTouchEnabled(true);
        barChart.setPinchZoom(false);
        barChart.setDragEnabled(false);
        barChart.setScaleEnabled(false);
        barChart.setPinchZoom(false);
        //xAxis
        XAxis xAxis = barChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(false);
        // With the x minimum at 0 and the first bar at 1, there is a gap before the first bar. A
        // granularity of 1 keeps the labels on whole lap numbers.
        xAxis.setAxisMinimum(0f);
        xAxis.setTextSize(10f);
        xAxis.setGranularity(1f);
        xAxis.setValueFormatter(new IntegerAxisFormatter(swim.getSwimLaps().size()));
        xAxis.setLabelCount(chartEntryCount);

        //yAxis
        YAxis yAxisLeft = barChart.getAxisLeft();
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setDrawGridLines(false);
        yAxisLeft.setAxisMinimum(0f);
        yAxisLeft.setTextSize(10f);
        // The second argument forces exactly five evenly spaced labels on the y axis.
        yAxisLeft.setLabelCount(5, true);
        if (chartType == 1) {
            yAxisLeft.setValueFormatter(new MinuteAxisFormatter());
            // With no laps, every bar is zero, so the axis gets a fixed maximum of 60 for speed or
            // 10 for strokes. Otherwise the library works out the maximum from the data.
            if (swim.getSwimLaps().size() <= 0) {
                yAxisLeft.setAxisMaximum(60f);
            }
        } else {
            if (swim.getSwimLaps().size() <= 0) {
                yAxisLeft.setAxisMaximum(10f);
            }
        }
        barChart.getAxisRight().setEnabled(false);
        barChart.getLegend().setEnabled(false);
        updateChartData(barChart, barEntryList);

        // These offsets and the bar fitting are applied after updateChartData has attached the
        // data.
        barChart.setExtraTopOffset(20);
        barChart.setFitBars(true);
    }

    private void updateChartData(BarChart chart, ArrayList<BarEntry> barEntryList) {
        // If the chart already has a data set, only its values are replaced and it is told to
        // refresh. Otherwise a single styled data set is created.
        if (chart.getData() != null && chart.getData().getDataSetCount() > 0) {
            ((BarDataSet) chart.getData().getDataSetByIndex(0)).setValues(barEntryList);
            chart.getData().notifyDataChanged();
            chart.notifyDataSetChanged();
        } else {
            BarDataSet set1 = new BarDataSet(barEntryList, "");
            set1.setValueTextColor(getResources().getColor(R.color.swim_chart_lable_color));
            set1.setColor(getResources().getColor(R.color.primary_color));
            ArrayList<IBarDataSet> list = new ArrayList<>();
            list.add(set1);
            BarData barData = new BarData(list);
            barData.setDrawValues(false);
            // Bars fill 0.7 of each x unit, which leaves gaps between neighbouring laps. Per-bar
            // value labels are turned off.
            barData.setBarWidth(0.7f);
            chart.setData(barData);
        }
    }
}
