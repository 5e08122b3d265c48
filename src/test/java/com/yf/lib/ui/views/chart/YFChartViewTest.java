/*
 * Draws YFChartView into a bitmap with native graphics and checks pixel colours and touch
 * handling. Each test maps a data rectangle onto the view through setRect and adds one layer. It
 * then measures and lays out the view at 200 × 100 px, so data coordinates map onto a known size
 * before drawing or touching.
 */
package com.yf.lib.ui.views.chart;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class YFChartViewTest {

    @Test
    public void drawsTheAreaAndLineOfItsValues() {
        YFChartView chart = new YFChartView(RuntimeEnvironment.getApplication());
        // Data x 0..10 over 200 px, y 0..100 over 100 px with larger values higher up.
        chart.setRect(new RectF(0, 100, 10, 0));
        AreaChartLayer layer = new AreaChartLayer();
        // A flat line at y = 50 maps to pixel row 50 across the full width.
        layer.addPoints(new PointF(0, 50), new PointF(10, 50));
        layer.setColors(new int[]{0xFFFF0000});
        layer.setAreaColors(new int[]{0xFF0000FF});
        // A thin stroke keeps the red line on row 50, so row 80 shows only the area below it.
        layer.setStrokeWidth(0.5f);
        chart.addLayer(layer);
        chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 200, 100);

        Bitmap bitmap = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(bitmap));

        // Halfway up the 0..100 range is pixel row 50, which must show the line colour.
        assertEquals(0xFFFF0000, bitmap.getPixel(100, 50));
        // Row 80 lies below the line inside the filled area, so it shows the area colour, while
        // row 20 above the line stays transparent.
        assertEquals(0xFF0000FF, bitmap.getPixel(100, 80));
        assertEquals(0, bitmap.getPixel(100, 20));
    }

    @Test
    public void touchPutsTheCrosshairOnTheLineUnderTheFinger() {
        YFChartView chart = new YFChartView(RuntimeEnvironment.getApplication());
        chart.setRect(new RectF(0, 100, 10, 0));
        LineChartLayer layer = new LineChartLayer();
        // The points span x 5..10, which is pixels 100..200, so a touch at x = 150 falls within
        // the line.
        layer.addPoints(new PointF(5, 50), new PointF(10, 50));
        layer.setTouchEnabled(true);
        chart.addLayer(layer);
        chart.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        chart.layout(0, 0, 200, 100);

        // The touch lands at (150, 10), well above the line. The crosshair's y must snap onto the
        // line at row 50, within half a pixel, while x follows the finger within 2 px.
        chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 150, 10, 0));

        assertEquals(150, layer.touchPoint.x, 2);
        assertEquals(50, layer.touchPoint.y, 0.5f);
    }
}
