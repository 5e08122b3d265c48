/*
 * Shows one day's heart-rate summary in a dialog fragment: a header with a ring, date,
 * average/min/max beats per minute and a status word, a line chart of the readings over the day,
 * and a list of the readings. onHeaderInflated binds the header views and builds the fixed chart
 * layers through updateSyncCount. It must run before applyHeartRateData, because that method
 * writes to those views and to the chart's line layer. applyHeartRateData then stores the readings
 * (sorting them when needed), fills the texts, rebuilds the chart points in buildUpdateLabel and
 * sets a new list adapter. StripeBarRenderer is an inner chart layer that paints the vertical
 * striped background.
 */
package com.yf.smart.lenovo.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;
import android.view.View;

import com.yf.lib.ui.views.chart.AxisLabelLayer;
import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.ValueLabelLayer;
import com.yf.lib.ui.views.chart.YFChartView;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.HeartRateData;
import com.yf.smart.lenovo.ui.activity.HeartRateChartViewActivity;
import com.yf.smart.lenovo.ui.adapter.HeartRateAdapter;
import com.yf.smart.lenovo.ui.view.OutstandingNumberTextView;
import com.yf.smart.lenovo.ui.view.SmoothCircularProgressBar;
import com.yf.smart.lenovo.ui.view.heartchart.HeartRateGridRenderer;
import com.yf.smart.lenovo.ui.view.heartchart.HeartRateLineRenderer;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HeartGoalFragment extends GoalBaseFragment {
    private SmoothCircularProgressBar ringProgressBar;
    private OutstandingNumberTextView timeText, averageHeartText, heartResultText;
    private YFChartView chartView;
    private Calendar calendar;
    private OutstandingNumberTextView averageHeartNumText, minHeartText, maxHeartText;
    /**
     * Line layer created in updateSyncCount; buildUpdateLabel empties and refills its point list
     * on every data update.
     */
    ValueLabelLayer chartModel;
    private BongDailyData dailyData;
    private HeartRateAdapter adapter;

    /**
     * Null until applyHeartRateData first runs; after that it is never null, because a null input
     * is replaced by an empty list.
     */
    List<HeartRateData> heartRates;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_goal_heart;
    }

    @Override
    protected int getHeaderLayoutId() {
        return R.layout.view_goal_heart;
    }

    /**
     * Builds the chart layers here, before any data arrives, so buildUpdateLabel can always find
     * chartModel.
     */
    @Override
    protected void onHeaderInflated(View view) {
        ringProgressBar = (SmoothCircularProgressBar) view.findViewById(R.id.progressbar);
        timeText = (OutstandingNumberTextView) view.findViewById(R.id.time);
        averageHeartText = (OutstandingNumberTextView) view.findViewById(R.id.average_heart);
        heartResultText = (OutstandingNumberTextView) view.findViewById(R.id.heart_result);
        chartView = (YFChartView) view.findViewById(R.id.chart);

        averageHeartNumText = (OutstandingNumberTextView) view.findViewById(R.id.text_average_heart_num);
        minHeartText = (OutstandingNumberTextView) view.findViewById(R.id.text_min_heart_num);
        maxHeartText = (OutstandingNumberTextView) view.findViewById(R.id.text_max_heart_num);
        updateSyncCount();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the header opens the full chart screen and passes this
                // fragment's day under the extra key "happenDate".
                startActivity(new Intent(getActivity(), HeartRateChartViewActivity.class).putExtra("happenDate", getHappenDate()));
            }
        });
    }

    @Override
    protected void applyHeartRateData(BongDailyData data, List<HeartRateData> rates) {
        heartRates = rates == null ? new ArrayList<>() : rates;
        // Sorting happens only when the first reading has no seconds timestamp. Timestamp strings
        // are then compared as text, which matches time order for the zero-padded pattern that
        // buildUpdateLabel parses.
        if (heartRates != null && heartRates.size() > 0 &&
                heartRates.get(0).getTimestampInSecond() == 0) {
            // 时间排序
            Collections.sort(heartRates, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareByTimestamp((HeartRateData) o1, (HeartRateData) o2);
                }

                public int compareByTimestamp(HeartRateData t1, HeartRateData t2) {
                    return t1.getTimestamp().compareTo(t2.getTimestamp());
                }
            });
        }

        dailyData = data;

        syncData();

        timeText.setContent(getDateLabel());
        // Unlike the three stat texts below, this one prints the raw mean, so a mean of 0 shows as
        // "0 bpm".
        averageHeartText.setContent(dailyData.getMeanRates() + " bpm");

        final int maxHeart = dailyData.getMaxRates();
        final int minHeart = dailyData.getMinRates();
        final int avgHeart = dailyData.getMeanRates();
        // A value of 0 means no reading and is shown as "-- bpm".
        averageHeartNumText.setContent(avgHeart == 0 ? "-- bpm" : (avgHeart + " bpm"));
        minHeartText.setContent(minHeart == 0 ? "-- bpm" : (minHeart + " bpm"));
        maxHeartText.setContent(maxHeart == 0 ? "-- bpm" : (maxHeart + " bpm"));
        // The status word appears only when there is a mean. INVISIBLE hides it but keeps its
        // space, so the layout does not shift.
        if (avgHeart != 0) {
            heartResultText.setContent(getHeartRateStatus(dailyData.getMeanRates()));
            heartResultText.setVisibility(View.VISIBLE);
        } else {
            heartResultText.setVisibility(View.INVISIBLE);
        }

        // Runs after the sort, so points are added in time order from left to right.
        buildUpdateLabel();

        // 更新
        adapter = new HeartRateAdapter(getActivity(), heartRates);
        refreshListView.setAdapter(adapter);

    }

    /**
     * 更新进度
     */
    private void syncData() {

        // The ring is all or nothing: full when any reading exists and empty otherwise. It does
        // not show a fraction of a goal.
        if (heartRates.size() > 0) {
            ringProgressBar.setProgress(100);
        } else {
            ringProgressBar.setProgress(0);
        }

    }

    /**
     * 更新心率走势数据
     */
    private void buildUpdateLabel() {
        // Old points are cleared so that repeated updates replace the line instead of adding to
        // it.
        if (chartModel.getPoints() != null && !chartModel.getPoints().isEmpty()) {
            chartModel.getPoints().clear();
        }
        int indexHeartRate = 0;
        try {
            for (int i = indexHeartRate; i < heartRates.size(); i++) {
                int index = i;
                calendar = TimeUtils.parseCalendar(heartRates.get(index).getTimestamp(), "yyyy-MM-dd HH:mm:ss");
                int h = calendar.get(Calendar.HOUR_OF_DAY);
                int m = calendar.get(Calendar.MINUTE);
                // 横坐标: 每小时 10 个单位
                float x = m / 60.0F * 10.0F + h * 10;
                float y = (float) heartRates.get(index).getRate();
                chartModel.addPoint(new PointF(x, y));
                // The last reading ends the loop before the look-ahead, so i + 1 never goes past
                // the end.
                if (i == (heartRates.size() - 1)) {
                    break;
                }
                int currentIndex = heartRates.get(i).getTimezoneIn15Minutes();
                int nextIndex = heartRates.get(i + 1).getTimezoneIn15Minutes();
                // Plotting stops at the first reading whose getTimezoneIn15Minutes value differs
                // from the one before it. Only the leading run of readings that share that value
                // is drawn.
                if (currentIndex != nextIndex) {
                    break;
                }
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        chartView.addLayer(chartModel);
        chartView.refresh();
    }


    /**
     * 初始化心率走势图
     */
    private void updateSyncCount() {
        // The stripe, grid and axis-label layers are added here. The line layer is only created
        // here and is added to the chart later by buildUpdateLabel.
        chartModel = new HeartRateLineRenderer(getActivity(), heartRates);
        // The x range from -20 to 250 holds the 0–240 day scale with margins. The y values run
        // from 265 to -25, so the grid base at 0 and the labels at y = -20 both fall inside.
        chartView.setRect(new RectF(-20, 265, 250, -25));
        StripeBarRenderer barLayer = new StripeBarRenderer(getActivity());
        chartView.addLayer(barLayer);

        HeartRateGridRenderer gridLayer = new HeartRateGridRenderer(getActivity());
        gridLayer.setBaseY(0f);
        gridLayer.setStrokeWidth(0.2f);
        gridLayer.setColor(getResources().getColor(R.color.head_text_color));
        chartView.addLayer(gridLayer);
        AxisLabelLayer axisLabelLayer = new AxisLabelLayer() {
            @Override
            public void draw(Canvas canvas) {
                List<String> texts = this.labels;
                List<PointF> points = this.labelPoints.getPoints();
                for (int i = 0; i < texts.size(); i++) {
                    // The three labels are aligned left, centre and right in turn, so "00:00"
                    // starts at x 0, "12:00" is centred at 120, and "23:59" ends at 240 inside the
                    // chart. This assumes there are at least as many points as labels.
                    if (i == 1) {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                    } else if (i == 2) {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                    } else {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                    }
                    PointF pt = points.get(i);
                    canvas.drawText(texts.get(i), pt.x, pt.y, textPaint);
                }
            }
        };
        axisLabelLayer.setTextColor(getResources().getColor(R.color.head_text_color));
        axisLabelLayer.setTextSize(18f);
        axisLabelLayer.setAlignment(AxisLabelLayer.Alignment.RIGHT);
        // These x positions match the hour*10 scale used for the plotted points.
        axisLabelLayer.addPoints(
                new PointF(0, -20),
                new PointF(120, -20),
                new PointF(240, -20));
        axisLabelLayer.addLabels("00:00", "12:00", "23:59");
        chartView.addLayer(axisLabelLayer);
    }


    /**
     * 获取心率状态 "正常"/"高"/"慢"
     */
    private String getHeartRateStatus(int value) {
        String result = null;
        // A mean above 100 is "high", below 60 is "slow", and 60 to 100 inclusive is "usual".
        if (value > 100) {
            result = getString(R.string.heart_rate_high);
        } else if (value < 60) {
            result = getString(R.string.heart_rate_slow);
        } else {
            result = getString(R.string.heart_rate_usual);
        }
        return result;
    }


    /**
     * Draws full-height stripes across the view: a solid bar of barWidth, then a gap of gapWidth
     * filled by gradientPaint. With the default colours, both parts use the same colour.
     */
    public class StripeBarRenderer implements ChartLayer {

        private Paint fillPaint, gradientPaint;
        private float offsetX;
        private float barWidth, gapWidth;
        private int barColor;
        private int[] gradientColors;
        private float density;
        private ChartTransform chart;

        public StripeBarRenderer(Context context) {
            fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // Widths are given in dp and stored in pixels, so the setters scale by this density.
            density = context.getResources().getDisplayMetrics().density;
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            setBarColor(context.getResources().getColor(R.color.primary_color_bg));
            setGradientColors(new int[]{context.getResources().getColor(R.color.primary_color_bg),
                    context.getResources().getColor(R.color.primary_color_bg)});
            setBarWidth(40);
            setGapWidth(70);
        }

        public StripeBarRenderer setBarWidth(float barWidth) {
            // Stored in pixels. A change takes effect at the next layout, because offsetX is
            // computed there.
            this.barWidth = barWidth * density;
            return this;
        }

        public StripeBarRenderer setGapWidth(float gapWidth) {
            this.gapWidth = gapWidth * density;
            return this;
        }

        public StripeBarRenderer setBarColor(int color) {
            this.barColor = color;
            return this;
        }

        public StripeBarRenderer setGradientColors(int[] gradientColors) {
            this.gradientColors = gradientColors;
            return this;
        }

        @Override
        public void layout(ChartTransform chart) {
            // layout must run before draw, which reads chart. The bar colour is copied into
            // fillPaint only here, so setBarColor and setGradientColors apply from the next
            // layout.
            this.chart = chart;
            RectF r = chart.getViewRect();
            float width = r.width();
            // Example with density 2: bar 80 px and gap 140 px give a 220 px period. A 1000 px
            // width fits n = 4 periods, leaving 120 px; half of that is 60, and 60 - 80 = -20, so
            // the stripes shift 20 px left.
            int n = (int) (width / (barWidth + gapWidth));
            offsetX = (width - n * (barWidth + gapWidth)) / 2;
            offsetX -= barWidth;
            fillPaint.setColor(barColor);
            // One colour gives a flat fill. Two or more give a top-to-bottom gradient with evenly
            // spaced stops that is clamped at the ends. A null or empty array leaves the paint
            // unchanged.
            if (gradientColors != null && gradientColors.length > 0) {
                if (gradientColors.length == 1) {
                    gradientPaint.setColor(gradientColors[0]);
                } else {
                    LinearGradient shader = new LinearGradient(r.left, r.top, r.left, r.bottom,
                            gradientColors, null, Shader.TileMode.CLAMP);
                    gradientPaint.setShader(shader);
                }
            }
        }

        @Override
        public void draw(Canvas c) {
            // The translate is undone by restore, so the shift does not affect layers drawn after
            // this one.
            c.save();
            c.translate(offsetX, 0);
            RectF r = chart.getViewRect();
            float x = r.left, top = r.top, bottom = r.bottom, right = r.right;
            // Subtracting offsetX (usually negative) extends the loop end by the same amount, so
            // the shifted stripes still reach the right edge.
            right -= offsetX;
            while (x < right) {
                float l = x + barWidth;
                c.drawRect(x, top, l, bottom, fillPaint);
                x = l + gapWidth;
                c.drawRect(l, top, x, bottom, gradientPaint);
            }
            c.restore();
        }

        @Override
        public boolean onTouch(MotionEvent event, YFChartView chart) {
            // Returns false so touches are never consumed by this layer.
            return false;
        }
    }
}
