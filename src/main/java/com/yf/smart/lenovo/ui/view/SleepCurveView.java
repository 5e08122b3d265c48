/*
 * Draws a sleep timeline as a row of colored bars on a chart. setSleepCurve turns each sleep
 * segment into one anchor point at its offset and one color chosen by its sleep type. The inner
 * renderer is registered as a chart layer in the constructor; in layout it maps those points to
 * view coordinates, and in draw it fills a bar from each point to the next. setMaxX fixes the
 * horizontal data range that the segment offsets are placed in.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.PointSeries;
import com.yf.lib.ui.views.chart.YFChartView;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.SleepCurve;

import java.util.ArrayList;
import java.util.List;

public class SleepCurveView extends YFChartView {
    private CurveRenderer curveRenderer = new CurveRenderer();

    public SleepCurveView(Context context) {
        this(context, null);
    }

    public SleepCurveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SleepCurveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addLayer(curveRenderer);
    }

    public void setMaxX(int maxX) {
        // The data rectangle spans x from 0 to maxX and y between 4 and 0. Every anchor point uses
        // y 4, the value given here as the rectangle's top.
        setRect(new RectF(0, 4, maxX, 0));
    }

    /**
     * The list must not be empty, because the last segment is read before the loop. Its offset
     * plus its length sizes the color array, so an offset of 420 and a length of 60 give 480
     * slots.
     */
    public void setSleepCurve(List<SleepCurve> sleepCurves) {
        curveRenderer.clear();

        final int size = sleepCurves.size();


        int index0 = sleepCurves.get(sleepCurves.size()-1).getOffset();
        int totalMaxWidth = index0 + sleepCurves.get(sleepCurves.size()-1).getLength();

        int[] colors = new int[totalMaxWidth];
        final Resources resources = getResources();
        int deepSleepColor = resources.getColor(R.color.deep_sleep_color);
        int shallowSleepColor = resources.getColor(R.color.shallow_sleep_color);
        int wakeSleepColor = resources.getColor(R.color.wake_sleep_color);

        // Segment i yields point i and colors[i], so the renderer pairs each bar with its color by
        // index. For example, types 2, 1 and 0 at offsets 0, 30 and 90 give deep, shallow and wake
        // bars starting at x 0, 30 and 90.
        for (int i = 0; i < size; i++) {
            int offset = sleepCurves.get(i).getOffset();
            int sleepType = sleepCurves.get(i).getSleepType();
            int length = sleepCurves.get(i).getLength();

            curveRenderer.addPoint(new PointF(offset, 4));

            // Type 2 maps to the deep color and 1 to the shallow color; every other value ends on
            // the wake color.
            switch (sleepType) {
                case 2:
                    colors[i] = deepSleepColor;
                    break;
                case 1:
                    colors[i] = shallowSleepColor;
                    break;
                case 0:
                    colors[i] = wakeSleepColor;
                default:
                    colors[i] = wakeSleepColor;
                    break;
            }
        }

        // Colors are stored before refresh so the renderer has them when it next draws.
        curveRenderer.colors = colors;
        refresh();
    }

    private
    class CurveRenderer extends PointSeries implements ChartLayer {
        /**
         * Kept from the last layout call. draw reads the view rectangle from it, so draw relies on
         * layout having run first.
         */
        private ChartTransform chartInfo;

        private Paint paint;
        private List<PointF> points3;//绘制曲线的坐标点
        private int[] colors;


        CurveRenderer() {
            points3 = new ArrayList<>();
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }

        /**
         * Dropping the mapped points makes draw skip painting until layout maps the new points.
         */
        private void clear() {
            clearPoints();
            points3 = null;
        }

        @Override
        public void layout(ChartTransform chartInfo) {
            this.chartInfo = chartInfo;
            points3 = chartInfo.mapPoints(getPoints());
        }

        @Override
        public void draw(Canvas canvas) {
            // Each bar runs from a point's x to the next point's x, and from the point's y down to
            // the bottom of the view rectangle; the last bar runs to the right edge. With a single
            // point the loop is skipped, and that point gets one bar in colors[0] reaching the
            // right edge.
            List<PointF> points3 = this.points3;
            PointF point3_next = null;
            if (points3 != null && points3.size() > 0) {
                float maxY = chartInfo.getViewRect().bottom;

                int size = points3.size() - 1;
                point3_next = points3.get(0);
                for (int i = 0; i < size; i++) {
                    PointF point3 = points3.get(i);
                    point3_next = points3.get(i + 1);
                    paint.setColor(colors[i]);
                    canvas.drawRect(point3.x, point3.y, point3_next.x, maxY, paint);
                }

                if (point3_next != null) {
                    paint.setColor(colors[size]);
                    canvas.drawRect(point3_next.x, point3_next.y, chartInfo.getViewRect().right, maxY, paint);
                }
            }
        }

        @Override
        public boolean onTouch(MotionEvent event, YFChartView view) {
            // Returns false so that this layer consumes no touches.
            return false;
        }
    }

}
