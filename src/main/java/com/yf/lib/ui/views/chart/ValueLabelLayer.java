/*
 * Extends the area chart with value readouts. The x values of the first and last points are
 * written along the bottom edge. While a finger is down, it draws a downward triangle near the
 * top, a vertical rule to the bottom, a ring and dot on the line, and the touched x and y values.
 * Pixel sizes come from the screen density at construction. Layout converts the margin and a 4 dp
 * stroke into data units so that the parent's scaling turns them back into those pixel sizes.
 */
package com.yf.lib.ui.views.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.support.v4.util.Pools;

import java.util.List;

public class ValueLabelLayer extends AreaChartLayer {
    private ChartTransform labelTransform;

    protected int textColor;
    protected int lineColor;
    protected int markerColor;
    protected int dotColor;
    protected int ringColor = 0xFFFFFFFF;
    protected boolean showLabels = true;

    private final Path markerPath = new Path();

    private float density;
    private float textSize;
    private float triangleWidth;//The marker of the user's touch point
    private float triangleHeight;
    private float ringRadius;
    private float dotRadius;
    private float ruleStrokeWidth;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rulePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private float textPadding;
    private float margin;

    private PointF touchDataPoint = new PointF();

    private final Pools.SimplePool<PointF> pointPool = new Pools.SimplePool<>(16);
    private final Pools.SimplePool<RectF> rectPool = new Pools.SimplePool<>(16);

    public ValueLabelLayer(Context context) {
        super();

        density = context.getResources().getDisplayMetrics().density;
        textSize = 12 * density;
        ruleStrokeWidth = density * 1;
        triangleWidth = 18 * density;
        // Height of an equilateral triangle: the width times sin 60°, about 0.866 × 18 dp, or
        // roughly 15.6 dp.
        triangleHeight = ((float) (triangleWidth * Math.sin(Math.PI / 3)));
        ringRadius = 6 * density;
        dotRadius = 4 * density;
        textPadding = 2 * density;
        margin = 2 * density;

        setShadowEnabled(true);
        setShadowColor(Color.BLACK);

        // Calls the parent setter because this class's own override ignores its argument.
        super.setTouchEnabled(true);
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setMargin(float margin) {
        this.margin = margin;
    }

    public void setTextSize(float size) {
        this.textSize = size;
    }

    public float getDensity() {
        return density;
    }

    @Override
    public void setTouchEnabled(boolean touchEnabled) {
        // Ignores the argument, so touch always stays enabled for this layer.
        super.setTouchEnabled(true);
    }

    /**
     * Whether the first and last values are labelled under the line.
     */
    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
    }

    public void setTextColor(int c) {
        this.textColor = c;
    }

    public void setLineColor(int c) {
        this.lineColor = c;
    }

    public void setMarkerColor(int c) {
        this.markerColor = c;
    }

    public void setDotColor(int c) {
        this.dotColor = c;
    }

    public void setRingColor(int c) {
        this.ringColor = c;
    }

    @Override
    public void layout(ChartTransform transform) {
        labelTransform = transform;

        // Pixel values are turned into data units before super.layout scales them back, e.g. a 4
        // px margin at 20 px per unit becomes 0.2 units and then 4 px again.
        setCornerRadius(transform.inverseScaleX(margin));

        setStrokeWidth(transform.inverseScaleX(4 * density));
        super.layout(transform);

        rulePaint.setColor(lineColor);
        rulePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        rulePaint.setStrokeWidth(ruleStrokeWidth);

        crosshairPaint.setColor(textColor);

        textPaint.setColor(textColor);
        // Text size here is already in pixels and is not scaled by the transform.
        textPaint.setTextSize(textSize);
        textPaint.setTextAlign(Paint.Align.CENTER);

        ringPaint.setColor(ringColor);
        ringPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        dotPaint.setColor(dotColor);
        dotPaint.setStyle(Paint.Style.FILL_AND_STROKE);

        markerPaint.setColor(markerColor);
        markerPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    @Override
    protected void drawCrosshair(Canvas canvas, PointF pos, ChartTransform transform) {
        // Replaces the parent's full-width crosshair with the touch marker drawn in draw.
        return;
    }

    /**
     * Falls back to a new PointF when the pool is empty; points taken here are released at the end
     * of draw.
     */
    private PointF obtainPoint() {
        PointF pointF = pointPool.acquire();
        return pointF != null ? pointF : new PointF();
    }

    private void recyclePoint(PointF pointF) {
        pointPool.release(pointF);
    }

    private RectF obtainRect() {
        RectF out = rectPool.acquire();
        return out != null ? out : new RectF();
    }

    private void recycleRect(RectF rectF) {
        rectPool.release(rectF);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (labelTransform != null) {
            RectF rect = labelTransform.getViewRect();
            // Scratch point reused for each mapped label position and recycled on both branches
            // below.
            PointF point = obtainPoint();
            List<PointF> pointFList = getPoints();
            int size = pointFList.size();

            // The first label is left-aligned just right of the first point. The last label,
            // below, is right-aligned just left of the last point. Both sit on the bottom edge of
            // the view, raised by the padding.
            if (showLabels && size > 1) {
                PointF p = pointFList.get(0);
                String titleText = formatFirstLabel(p);
                labelTransform.mapPoint(p, point);
                textPaint.setTextAlign(Paint.Align.LEFT);
                canvas.drawText(titleText, point.x + textPadding, rect.bottom - textPadding, textPaint);
            }

            if (showLabels && size >= 2) {
                PointF p = pointFList.get(size - 1);
                String titleText = formatLastLabel(p);
                labelTransform.mapPoint(p, point);
                textPaint.setTextAlign(Paint.Align.RIGHT);
                canvas.drawText(titleText, point.x - textPadding, rect.bottom - textPadding, textPaint);
            }
            PointF pos = touchPoint;
            if (touchEnabled && pos != null) {
                PointF start = obtainPoint();
                PointF end = obtainPoint();
                RectF r = obtainRect();

                // touchPoint is in pixels; unmapping gives its data position, written into the
                // reused touchDataPoint field.
                PointF p = labelTransform.unmapPoint(pos, touchDataPoint);
                RectF dataRect = labelTransform.getDataRect();

                // start and end span the whole data height at the touched x, from bottom to top.
                start.set(p.x, dataRect.bottom);
                end.set(p.x, dataRect.top);

                markerPath.reset();

                //Markers drawn on the canvas.
                final float markerOffset = textSize * 1.5f;
                labelTransform.mapPoint(end, point);
                // Pushes the marker down 1.5 text sizes from the top, leaving room for the y value
                // above it.
                point.y += markerOffset;

                // The apex is below the base, so the triangle points down toward the line.
                markerPath.moveTo(point.x, point.y + triangleHeight);
                markerPath.lineTo(point.x - triangleWidth / 2, point.y);
                markerPath.lineTo(point.x + triangleWidth / 2, point.y);
                markerPath.close();
                canvas.drawPath(markerPath, markerPaint);

                // Mapping in place makes startPt2 and endPt2 the same objects as start and end, so
                // each is recycled only once below.
                PointF startPt2 = labelTransform.mapPoint(start, start);
                PointF endPt2 = labelTransform.mapPoint(end, end);
                endPt2.y += markerOffset;

                //Draw ruled lines on canvas.
                canvas.drawLine(endPt2.x, endPt2.y, startPt2.x, startPt2.y, rulePaint);

                //Draw a circle on the canvas.
                r.set(pos.x - ringRadius, pos.y - ringRadius, pos.x + ringRadius, pos.y + ringRadius);
                canvas.drawArc(r, 0, 360, false, ringPaint);

                //Drawing small circles on canvas
                r.set(pos.x - dotRadius, pos.y - dotRadius, pos.x + dotRadius, pos.y + dotRadius);
                canvas.drawArc(r, 0, 360, false, dotPaint);

                String label1 = formatMarkerX(p);
                final float textX;
                // Past the middle of the view, the x label is right-aligned to the left of the
                // rule; otherwise it is left-aligned to its right, which keeps it inside the view.
                if (startPt2.x > rect.width() / 2.0f) {
                    textPaint.setTextAlign(Paint.Align.RIGHT);
                    textX = -textPadding;
                } else {
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textX = textPadding;
                }
                canvas.drawText(label1, startPt2.x + textX, startPt2.y - textPadding, textPaint);

                //Draw text on canvas
                textPaint.setTextAlign(Paint.Align.CENTER);

                String label2 = formatMarkerY(p);
                Paint.FontMetrics fm = textPaint.getFontMetrics();
                // Subtracting the font's bottom metric keeps descenders clear of the triangle's
                // base.
                canvas.drawText(label2, endPt2.x, endPt2.y - textPadding - fm.bottom, textPaint);

                recyclePoint(startPt2);
                recyclePoint(endPt2);
                recyclePoint(point);
                recycleRect(r);
            } else {
                recyclePoint(point);
            }
        }
    }

    protected String formatMarkerY(PointF p) {
        // Two decimal places in the default locale, e.g. 3.14159 becomes 3.14.
        return String.format("%.2f", p.y);
    }

    protected String formatMarkerX(PointF p) {
        // The cast truncates toward zero, e.g. 7.9 becomes 7 and -7.9 becomes -7.
        return String.format("%d", (int) (p.x));
    }

    protected String formatFirstLabel(PointF p) {
        return String.format("%d", (int)(p.x));
    }

    protected String formatLastLabel(PointF p) {
        return String.format("%d", (int)(p.x));
    }
}
