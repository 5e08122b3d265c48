/*
 * Draws text labels at chart positions. Anchor points are added in data space through the
 * inherited point list, and the labels are kept in a parallel list. Layout maps the anchors to
 * screen space and sizes the text from the transform. Label i is drawn at anchor i, so there must
 * be at least as many anchors as labels. Touches are ignored.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class AxisLabelLayer extends PointSeries implements ChartLayer {
    private float textSize;

    private Alignment alignment = Alignment.LEFT;
    private int textColor;

    public enum Alignment {
        LEFT,
        CENTER,
        RIGHT,
    }

    protected List<String> labels;
    protected PointSeries labelPoints;

    protected Paint textPaint;

    public AxisLabelLayer() {
        labels = new ArrayList<>();
        labelPoints = new PointSeries();
        this.textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setAlignment(Alignment alignment) {
        this.alignment = alignment;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    public void addLabel(String label) {
        labels.add(label);
    }

    public void addLabels(String...labels) {
        for(String s : labels) {
            this.labels.add(s);
        }
    }

    public void setTextSize(float sz) {
        this.textSize = sz;
    }

    @Override
    public void layout(ChartTransform transform) {
        this.labelPoints.clearPoints();
        this.labelPoints.addAllPoints(transform.mapPoints(getPoints()));

        // textColor starts at 0, which Android treats as fully transparent, so labels stay
        // invisible until a color is set.
        textPaint.setColor(textColor);
        // Text size is in data units along y, e.g. 2 units at 4 px per unit gives 8 px.
        float sz = transform.scaleY(textSize);

        switch (this.alignment) {
            case LEFT:  textPaint.setTextAlign(Paint.Align.LEFT);
                break;
            case CENTER: textPaint.setTextAlign(Paint.Align.CENTER);
                break;
            case RIGHT: textPaint.setTextAlign(Paint.Align.RIGHT);
                break;
        }

        textPaint.setTextSize(sz);
    }

    @Override
    public void draw(Canvas canvas) {
        List<String> labels = this.labels;
        List<PointF> points = labelPoints.getPoints();

        for(int i = 0; i < labels.size(); ++i) {
            PointF p = points.get(i);
            canvas.drawText(labels.get(i), p.x, p.y, textPaint);
        }
    }

    @Override
    public boolean onTouch(MotionEvent event, YFChartView view) {
        return false;
    }
}
