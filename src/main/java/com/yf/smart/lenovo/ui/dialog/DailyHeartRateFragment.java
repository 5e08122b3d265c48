/*
 * Shows one day's heart-rate readings as a list. Row 0 holds a chart and the day's average,
 * minimum and maximum, and every later row is one reading, newest first, which opens a detail
 * screen when tapped. onCreate settles the date. onCreateView loads the readings and the daily
 * summary from HealthDataStore, then attaches HeartRateAdapter. Each time the adapter builds row 0
 * it calls setupChart. setupChart sorts the shared heartRates list oldest first, plots it and
 * fills the min/max/average fields that the row then prints. The adapter works on its own copy
 * sorted the other way.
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
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yf.gattlib.util.LogUtils;
import com.yf.lib.ui.views.chart.AxisLabelLayer;
import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.YFChartView;
import com.yf.lib.ui.views.chart.ValueLabelLayer;
import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.BongDailyData;
import com.yf.smart.lenovo.data.models.HeartRateData;
import com.yf.smart.lenovo.device.HealthDataStore;
import com.yf.smart.lenovo.ui.activity.MyHeartRateDetailActivity;
import com.yf.smart.lenovo.ui.view.heartchart.HeartRateGridRenderer;
import com.yf.smart.lenovo.ui.view.heartchart.HeartRateLineRenderer;
import com.yf.smart.lenovo.util.UserSession;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class DailyHeartRateFragment extends BaseFragment {

    /**
     * Compared with today's date formatted as yyyy-MM-dd and passed as the key for HealthDataStore
     * lookups, so it is expected in that form.
     */
    private String happenDate;


    private ListView listView;
    private YFChartView chartView;
    /**
     * Package-private and read in two places: the adapter copies it in its constructor, and
     * setupChart sorts it in place and plots it.
     */
    List<HeartRateData> heartRates;
    /**
     * Replaced by a freshly parsed Calendar for each reading in setupChart, so it holds no state
     * between calls.
     */
    private Calendar calendar;
    /**
     * Zero means no value here; the chart row prints "--" instead of a number.
     */
    private int averageRate;
    private int minRate;
    private int maxRate;
    /**
     * Holds the rate of the reading row built most recently; each row keeps its own copy in its
     * view tag.
     */
    private int currentRate;

    /**
     * Source of the max, min and mean shown in the chart row; it is read only when the day has at
     * least one reading.
     */
    private BongDailyData dailyData;

    /**
     * Takes precedence over the arguments, but a non-empty saved value wins over both.
     */
    public void setHappenDate(String happenDate) {
        this.happenDate = happenDate;
    }

    /**
     * The date goes into the arguments under "happen_date", which is the key onCreate reads back.
     */
    public static DailyHeartRateFragment newInstance(String happenDate) {
        Bundle bundle = new Bundle();
        bundle.putString("happen_date", happenDate);
        DailyHeartRateFragment fragment = new DailyHeartRateFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // happenDate comes from setHappenDate, from the arguments set by newInstance, or, after
        // recreation, from saved state when that value is non-empty.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString("happen_date"))) {
            happenDate = savedInstanceState.getString("happen_date");
        } else if (TextUtils.isEmpty(happenDate) && getArguments() != null) {
            happenDate = getArguments().getString("happen_date");
        }

        // The default time zone means hours plotted on the chart follow the device's local clock.
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getDefault());
        // Starting at zero makes all three figures show "--" until setupChart finds readings.
        minRate = 0;
        maxRate = 0;
        averageRate = 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LogUtils.logDebug("OneDailyHeartRateFragment", " OneDailyHeartRateFragment onCreateView happenDate "
                + happenDate);
        View view = inflater.inflate(R.layout.fragment_one_daily_heart_rate, null);
        // Must be set before the adapter is created, because the adapter's constructor copies this
        // list; a null list would make that copy throw.
        heartRates = HealthDataStore.getInstance().getHeartRateData(happenDate);

        String uid = UserSession.getInstance().getUserId();
        dailyData = HealthDataStore.getInstance().getDailyBongData(uid, happenDate);
        listView = (ListView) view.findViewById(R.id.lv_heart);
        listView.setDivider(null);

        // The adapter takes the Activity as its Context for inflating rows and reading resources.
        HeartRateAdapter adapter = new HeartRateAdapter(getActivity());
        listView.setAdapter(adapter);

        return view;
    }


    private void setupChart(YFChartView chartView, String happenDate, Context context) {
        // The x range -20..250 holds the 0..240 plot span (24 hours at 10 units per hour) with
        // margins. The y range runs from 265 down to -25, leaving room below zero for the time
        // labels.
        chartView.setRect(new RectF(-20, 265, 250, -25));

        chartView.addLayer(new StripeRenderer(getActivity()));

        // Timestamps are compared as strings, which orders them by time because "yyyy-MM-dd
        // HH:mm:ss" is zero-padded and goes from largest unit to smallest.
        Collections.sort(heartRates, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareTimestamps((HeartRateData) lhs, (HeartRateData) rhs);
            }

            public int compareTimestamps(HeartRateData lhs, HeartRateData rhs) {
                int ret = 0;
                ret = lhs.getTimestamp().compareTo(rhs.getTimestamp());
                return ret;
            }
        });

        ValueLabelLayer lineRenderer = new HeartRateLineRenderer(getActivity(), heartRates);

        // Reset so a rebuild of the chart row with no readings shows "--" for the average.
        averageRate = 0;
        // A timestamp that fails to parse ends the loop; points added before it stay on the line.
        try {
            for (HeartRateData heartRateData : heartRates) {
                calendar = TimeUtils.parseCalendar(heartRateData.getTimestamp(), "yyyy-MM-dd HH:mm:ss");
                // x is hours times 10 plus the minute fraction times 10. For example, 14:30 gives
                // 140 + 5 = 145, and 23:59 gives about 239.8, just short of the 240 label.
                float x = calendar.get(Calendar.HOUR_OF_DAY) * 10 + (calendar.get(Calendar.MINUTE) / 60.0f) * 10;
                float y = heartRateData.getRate();
                lineRenderer.addPoint(new PointF(x, y));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Collections.sort(heartRates, new Comparator() {
            @Override
            public int compare(Object lhs, Object rhs) {
                return compareTimestamps((HeartRateData) lhs, (HeartRateData) rhs);
            }

            public int compareTimestamps(HeartRateData lhs, HeartRateData rhs) {
                int ret = 0;
                ret = lhs.getTimestamp().compareTo(rhs.getTimestamp());
                return ret;
            }
        });
        // With no readings the summary fields keep their earlier values. When there are readings,
        // dailyData must not be null.
        if (heartRates.size() != 0) {
            maxRate = dailyData.getMaxRates();
            minRate = dailyData.getMinRates();
            averageRate = dailyData.getMeanRates();
        }

        lineRenderer.setTextColor(0xffffffff);
        chartView.addLayer(lineRenderer);


        HeartRateGridRenderer grid = new HeartRateGridRenderer(getActivity());
        grid.setBaseY(0.0f);
        grid.setStrokeWidth(0.2f);

        grid.setColor(0xffffffff);
        chartView.addLayer(grid);

        AxisLabelLayer xAxisTitleLayer = new AxisLabelLayer();
        xAxisTitleLayer.setTextSize(20);
        xAxisTitleLayer.setAlignment(AxisLabelLayer.Alignment.CENTER);

        // The title reads "today" when the date equals today's date, "yesterday" when daysSince
        // returns 1, and otherwise the raw date string.
        if (happenDate.equalsIgnoreCase(TimeUtils.formatNow("yyyy-MM-dd"))) {
            xAxisTitleLayer.addLabel(getString(R.string.today));
        } else if (TimeUtils.daysSince(happenDate) == 1) {
            xAxisTitleLayer.addLabel(getString(R.string.yesterday));
        } else {
            xAxisTitleLayer.addLabel(happenDate);
        }
        xAxisTitleLayer.setTextColor(0xffffffff);
        // Centred near the top of the plot; the chart rect's top edge is 265.
        xAxisTitleLayer.addPoint(new PointF(115, 240));
        chartView.addLayer(xAxisTitleLayer);


        // Overrides draw so each label gets its own alignment. The first starts at its point, the
        // second is centred on it and the third ends at it. The points list must be at least as
        // long as the labels list.
        AxisLabelLayer xAxisLabelLayer = new AxisLabelLayer() {
            @Override
            public void draw(Canvas canvas) {
                List<String> labels = this.labels;
                List<PointF> points = this.labelPoints.getPoints();
                for (int i = 0; i < labels.size(); i++) {
                    if (i == 1) {
                        textPaint.setTextAlign(Paint.Align.CENTER);
                    } else if (i == 2) {
                        textPaint.setTextAlign(Paint.Align.RIGHT);
                    } else {
                        textPaint.setTextAlign(Paint.Align.LEFT);
                    }
                    String label = labels.get(i);
                    PointF point = points.get(i);
                    canvas.drawText(label, point.x, point.y, textPaint);
                }
            }
        };
        xAxisLabelLayer.setTextColor(0xffffffff);

        xAxisLabelLayer.setTextSize(15);
        xAxisLabelLayer.setAlignment(AxisLabelLayer.Alignment.RIGHT);


        // All three labels sit at y = -20, below the zero baseline. Their x values are the first
        // hour, the midpoint and the end of the 0..240 span.
        xAxisLabelLayer.addPoints(
                new PointF(0, -20),
                new PointF(120, -20),
                new PointF(240, -20));

        xAxisLabelLayer.addLabels("00:00", "12:00", "23:59");
        chartView.addLayer(xAxisLabelLayer);
    }

    /**
     * Draws full-height vertical bands across the chart: a solid bar of backgroundColor, then a
     * gap filled with gradientPaint, repeated from the left edge to the right edge.
     */
    public class StripeRenderer implements ChartLayer {
        private ChartTransform chartRect;
        private Paint gradientPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Pixels per dp, used to turn the dp widths passed to the setters into pixels.
         */
        private float density;
        private float barWidth;
        private float gapWidth;
        private float offsetX;
        private int backgroundColor;
        private int[] gradientColors;

        /**
         * By default both the bar color and the gradient are the same teal, so only the 40 dp and
         * 70 dp widths set bars and gaps apart.
         */
        public StripeRenderer(Context context) {
            density = context.getResources().getDisplayMetrics().density;
            fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);

            setColor(0xff44b2bd);
            setGradientColors(new int[]{0xff44b2bd, 0xff44b2bd});
            setBarWidth(40);
            setGapWidth(70);
        }

        /**
         * The width is converted with the density when this is called, so the stored value is in
         * pixels.
         */
        public StripeRenderer setBarWidth(float widthDp) {
            barWidth = density * widthDp;
            return this;
        }

        public StripeRenderer setGapWidth(float widthDp) {
            gapWidth = density * widthDp;
            
            return this;
        }

        public StripeRenderer setColor(int color) {
            backgroundColor = color;
            return this;
        }

        public StripeRenderer setGradientColors(int[] colors) {
            gradientColors = colors;
            return this;
        }

        /**
         * Must run before draw, which reads chartRect. The pattern is centred, then shifted left
         * by one bar. For example, at density 2, bars are 80 px and gaps 140 px, a period of 220.
         * A 1000 px width fits 4 periods (880 px), giving an offset of 60 - 80 = -20. A single
         * gradient color becomes a flat color. Two or more become a top-to-bottom LinearGradient
         * with even stops. A null or empty array leaves gradientPaint as it was.
         */
        @Override
        public void layout(ChartTransform chartRect) {
            this.chartRect = chartRect;
            RectF rect = chartRect.getViewRect();
            float width = rect.width();
            int numberOfStripes = (int) (width / (barWidth + gapWidth));
            float totalWidth = numberOfStripes * (barWidth + gapWidth);
            offsetX = (width - totalWidth) / 2;
            offsetX -= barWidth;

            fillPaint.setColor(backgroundColor);

            if (gradientColors != null && gradientColors.length > 0) {
                if (gradientColors.length == 1) {
                    gradientPaint.setColor(gradientColors[0]);
                } else {
                    LinearGradient gradient = new LinearGradient(
                            rect.left, rect.top,
                            rect.left, rect.bottom,
                            gradientColors,
                            null, Shader.TileMode.CLAMP);
                    gradientPaint.setShader(gradient);
                }
            }
        }

        @Override
        public void draw(Canvas canvas) {
            // save/restore keeps the horizontal shift from moving the layers drawn after this one.
            canvas.save();
            canvas.translate(offsetX, 0);


            RectF rect = chartRect.getViewRect();

            float startX = rect.left;
            float top = rect.top;
            float bottom = rect.bottom;
            // Drawing happens after the translate by offsetX, so subtracting it makes the stripes
            // reach the view's right edge. With offsetX = -20 the loop runs to right + 20.
            float endX = rect.right - offsetX;

            float stripeStartX = startX;
            // Each pass draws one bar, then the gap to its right. The loop stops once the next bar
            // would start at or beyond endX.
            while (stripeStartX < endX) {
                float stripeEndX = stripeStartX + barWidth;

                canvas.drawRect(stripeStartX, top, stripeEndX, bottom, fillPaint);
                stripeStartX = stripeEndX + gapWidth;

                canvas.drawRect(stripeEndX, top, stripeStartX, bottom, gradientPaint);

            }
            canvas.restore();
        }

        @Override
        public boolean onTouch(MotionEvent ev, YFChartView chartView) {
            // Returns false, so the stripe layer does not consume touches.
            return false;
        }


    }

    /**
     * Position 0 is the chart row; positions 1..n map to readings, newest first.
     */
    public class HeartRateAdapter extends BaseAdapter {
        List<HeartRateData> heartRates;

        private Context context;


        LayoutInflater inflater = null;

        public HeartRateAdapter(Context context) {
            // A copy, so sorting newest first here does not reorder the fragment's list, which
            // setupChart sorts oldest first.
            List<HeartRateData> HeartRateDatas = new ArrayList<HeartRateData>(DailyHeartRateFragment.this.heartRates);
            this.heartRates = HeartRateDatas;
            inflater = LayoutInflater.from(context);
            this.context = context;

            // newest first
            Collections.sort(HeartRateDatas, new Comparator() {
                @Override
                public int compare(Object lhs, Object rhs) {
                    return compareTimestamps((HeartRateData) lhs, (HeartRateData) rhs);
                }


                public int compareTimestamps(HeartRateData lhs, HeartRateData rhs) {
                    int ret = 0;
                    ret = rhs.getTimestamp().compareTo(lhs.getTimestamp());
                    return ret;
                }
            });
        }


        @Override
        public int getCount() {


            // The extra row is the chart, so a day with no readings still shows one row.
            return heartRates.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            View view;
            // convertView is not reused. Each call inflates a fresh row, and the chart row runs
            // setupChart again on a new chart view.
            if (position == 0) {


                view = inflater.inflate(R.layout.item_chart, null);
                chartView = (YFChartView) view.findViewById(R.id.chart);

                // Must come before the three text views are set, because setupChart fills
                // averageRate, minRate and maxRate.
                setupChart(chartView, happenDate, context);

                TextView averageHeartTxt = (TextView) view.findViewById(R.id.text_average_heart_num);
                averageHeartTxt.setText(averageRate == 0 ? "--" : String.valueOf(averageRate));

                TextView minHeartTxt = (TextView) view.findViewById(R.id.text_min_heart_num);
                minHeartTxt.setText(minRate == 0 ? "--" : String.valueOf(minRate));

                TextView maxHeartTxt = (TextView) view.findViewById(R.id.text_max_heart_num);
                maxHeartTxt.setText(maxRate == 0 ? "--" : String.valueOf(maxRate));
            } else {
                view = inflater.inflate(R.layout.item_heart, null);
                // position - 1 skips the chart row. For example, position 1 is the newest reading.
                String theLastTime = heartRates.get(position - 1).getTimestamp();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                // If parsing fails, the full timestamp string is shown instead of HH:mm.
                try {
                    Date date = sdf.parse(theLastTime);
                    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm");
                    theLastTime = sdfTime.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                TextView heartTime = (TextView) view.findViewById(R.id.heart_time);
                heartTime.setText(theLastTime);
                currentRate = heartRates.get(position - 1).getRate();

                TextView heartNum = (TextView) view.findViewById(R.id.heart_num);
                heartNum.setText(currentRate + context.getResources().getString(R.string.heart_rate_unit));

                // Below 60 shows the slow icon and above 100 shows the high icon. From 60 to 100
                // inclusive the icon is hidden. For example, 55 is slow, 100 is hidden and 101 is
                // high.
                if (currentRate < 60) {
                    ImageView heartPic = (ImageView) view.findViewById(R.id.heart_pic);
                    heartPic.setBackground(getResources().getDrawable(R.drawable.heart_rate_slow));
                } else if (currentRate > 100) {
                    ImageView heartPic = (ImageView) view.findViewById(R.id.heart_pic);
                    heartPic.setBackground(getResources().getDrawable(R.drawable.heart_rate_high));
                } else {
                    ImageView heartPic = (ImageView) view.findViewById(R.id.heart_pic);
                    heartPic.setVisibility(View.INVISIBLE);
                }

                // The tag carries this row's rate to the click handler. currentRate is overwritten
                // as other rows are built.
                view.setTag(currentRate);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Intent intent = new Intent(getActivity(), MyHeartRateDetailActivity.class);
                        intent.putExtra("heartRateValue", (int) v.getTag());
                        startActivity(intent);

                    }
                });
            }

            return view;
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
}
