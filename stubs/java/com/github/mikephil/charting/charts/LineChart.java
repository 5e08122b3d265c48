// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.charts.LineChart: draws each line
// data set as a line through its entries (straight, or smoothed for Mode.CUBIC_BEZIER), filled down
// to the bottom when asked, with circles at the entries when asked.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

public class LineChart extends BarLineChartBase<LineData> {

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawData(Canvas canvas) {
        for (ILineDataSet set : mData.getDataSets()) {
            int count = set.getEntryCount();
            if (count == 0) {
                continue;
            }
            YAxis axis = axisOf(set);
            float[] xs = new float[count];
            float[] ys = new float[count];
            for (int i = 0; i < count; i++) {
                Entry e = set.getEntryForIndex(i);
                xs[i] = xToPixel(e.getX());
                ys[i] = yToPixel(e.getY(), axis);
            }
            Path line = new Path();
            line.moveTo(xs[0], ys[0]);
            boolean cubic = set.getMode() == LineDataSet.Mode.CUBIC_BEZIER;
            float intensity = set.getCubicIntensity();
            for (int i = 1; i < count; i++) {
                if (cubic) {
                    // Control points follow the direction from each point's neighbours.
                    int before = Math.max(i - 2, 0);
                    int after = Math.min(i + 1, count - 1);
                    float prevDx = (xs[i] - xs[before]) * intensity;
                    float prevDy = (ys[i] - ys[before]) * intensity;
                    float curDx = (xs[after] - xs[i - 1]) * intensity;
                    float curDy = (ys[after] - ys[i - 1]) * intensity;
                    line.cubicTo(xs[i - 1] + prevDx, ys[i - 1] + prevDy, xs[i] - curDx, ys[i] - curDy, xs[i], ys[i]);
                } else {
                    line.lineTo(xs[i], ys[i]);
                }
            }
            mPaint.setPathEffect(null);
            if (set.isDrawFilledEnabled()) {
                Path fill = new Path(line);
                // The fill goes down to the bottom of the content area, whereas MPAndroidChart
                // fills to the line its fill formatter gives.
                fill.lineTo(xs[count - 1], mContentRect.bottom);
                fill.lineTo(xs[0], mContentRect.bottom);
                fill.close();
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(set.getFillColor());
                mPaint.setAlpha(set.getFillAlpha());
                canvas.drawPath(fill, mPaint);
            }
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(set.getColor());
            mPaint.setStrokeWidth(dp(set.getLineWidth()));
            canvas.drawPath(line, mPaint);
            if (set.isDrawCirclesEnabled()) {
                mPaint.setStyle(Paint.Style.FILL);
                for (int i = 0; i < count; i++) {
                    // Circles take the line colour, while MPAndroidChart uses the set's own circle
                    // colours; entry values are never drawn either.
                    mPaint.setColor(set.getColor());
                    canvas.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()), mPaint);
                    if (set.isDrawCircleHoleEnabled()) {
                        mPaint.setColor(Color.WHITE);
                        canvas.drawCircle(xs[i], ys[i], dp(set.getCircleRadius()) / 2f, mPaint);
                    }
                }
            }
        }
    }
}
