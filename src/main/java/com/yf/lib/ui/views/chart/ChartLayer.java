/*
 * Contract for chart layers: lay out against the shared transform, draw, and react to touches.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.view.MotionEvent;

public interface ChartLayer {
    public void layout(ChartTransform transform);
    public void draw(Canvas canvas);
    public boolean onTouch(MotionEvent event, YFChartView view);
}
