/*
 * Fills the region under a line chart. It reuses the line layer's layout and screen points. While
 * the line path is rebuilt, it also traces a closed polygon from the view's bottom edge up through
 * the points and back down. The fill paint gets a solid color or a top-to-bottom gradient during
 * that same build, so nothing is filled until layout has run.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;

import java.util.List;

public class AreaChartLayer extends LineChartLayer {
    protected Path areaPath;
    protected Paint areaPaint;
    protected int[] areaColors;

    public AreaChartLayer() {
        super();
        this.areaPath = new Path();
        this.areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    public void setAreaColors(int[] colors) {
        this.areaColors = colors;
    }

    @Override
    protected void buildPath(ChartTransform transform) {
        linePath.reset();
        areaPath.reset();

        List<PointF> points = this.screenPoints.getPoints();

        if (points.size() >= 2) {
            RectF rectF = transform.getViewRect();
            PointF p = points.get(0);
            // Corner radius is kept in data units and scaled to pixels here, e.g. 0.2 units at 20
            // px per unit gives 4 px.
            float cornerRadius2 = transform.scaleX(cornerRadius);

            linePath.moveTo(p.x, p.y);
            areaPath.moveTo(p.x, rectF.bottom);
            areaPath.lineTo(p.x, p.y);

            for (int i = 1; i < points.size(); ++i) {
                p = points.get(i);
                linePath.lineTo(p.x, p.y);

                if (i + 1 != points.size()) {
                    areaPath.lineTo(p.x, p.y);
                } else {
                    // The last vertex is pulled left by that pixel radius so the fill's right edge
                    // ends where the rounded line ends.
                    areaPath.lineTo(p.x - cornerRadius2, p.y);
                }
            }

            areaPath.lineTo(p.x - cornerRadius2, rectF.bottom);
            areaPath.close();

            if (areaColors != null && areaColors.length > 0) {
                if (areaColors.length == 1) {
                    areaPaint.setColor(areaColors[0]);
                } else {
                    Shader shader = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, areaColors, null, Shader.TileMode.CLAMP);
                    areaPaint.setShader(shader);
                }
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is drawn first, then the parent's shadow and line, so the stroke sits on top of
        // the area.
        canvas.drawPath(areaPath, areaPaint);
        super.draw(canvas);
    }
}
