/*
 * Draws a polyline through data points, with an optional drop shadow and a touch crosshair. Layout
 * stores the transform, maps the data points to screen space, sets up the paints in pixels and
 * builds the line path. The shadow path and the path measure are copied from the finished line
 * path. On touch, the layer bisects the path length to find the spot under the finger's x, stores
 * it and invalidates the view, and draw then adds the crosshair.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import java.util.List;

/**
 * The points inherited from PointSeries are in data space. screenPoints holds their screen-space
 * copies, rebuilt on each layout.
 */
public class LineChartLayer extends PointSeries implements ChartLayer {
    protected Path linePath;
    protected Path shadowPath;
    protected ChartTransform transform;
    protected Paint linePaint;
    protected PathMeasure pathMeasure = new PathMeasure();
    protected Paint shadowPaint;
    protected Paint crosshairPaint;

    protected float strokeWidth;
    protected float cornerRadius;
    protected float crosshairWidth = 1;

    protected int crosshairColor = 0xFF0000FF;
    protected int shadowColor = 0xFF000000;

    /**
     * A negative value means not yet set; the first layout replaces it with the scaled stroke
     * width.
     */
    protected float shadowRadius = -1;
    protected float shadowDx = 0;
    protected float shadowDy = 6;

    protected int[] colors;
    protected boolean touchEnabled;
    protected boolean shadowEnabled;
    protected PointF touchPoint;
    private float lastTouchX = Float.MIN_VALUE;
    private final float[] posTan = new float[2];
    /**
     * Reused for every touch result, so touchPoint refers to this same instance while a touch is
     * active.
     */
    private final PointF tempPoint = new PointF();

    protected PointSeries screenPoints;

    public LineChartLayer() {
        linePath = new Path();
        screenPoints = new PointSeries();

        shadowPath = new Path();
        linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);

        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setStyle(Paint.Style.STROKE);

        crosshairPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        crosshairPaint.setStyle(Paint.Style.STROKE);
    }

    public void setShadowEnabled(boolean enabled) {
        this.shadowEnabled = enabled;
    }

    public void setShadowColor(int color) {
        this.shadowColor = color;
    }

    public void setTouchEnabled(boolean enabled) {
        this.touchEnabled = enabled;
    }

    public void setStrokeWidth(float width) {
        this.strokeWidth = width;
    }

    public void setCornerRadius(float radius) {
        this.cornerRadius = radius;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void layout(ChartTransform transform) {
        this.transform = transform;

        screenPoints.clearPoints();
        screenPoints.addAllPoints(transform.mapPoints(getPoints()));

        // One color is applied directly, and two or more become a vertical gradient over the view
        // rect from top to bottom. A null or empty array leaves the paint's current color.
        if (colors != null && colors.length > 0) {
            if (colors.length == 1) {
                linePaint.setColor(colors[0]);
            } else {
                RectF rectF = transform.getViewRect();
                Shader shader = new LinearGradient(rectF.left, rectF.top, rectF.left, rectF.bottom, colors, null, Shader.TileMode.CLAMP);
                linePaint.setShader(shader);
            }
        }

        // Stroke width is given in data units along x, e.g. 0.2 units at 20 px per unit gives 4
        // px.
        float sw = transform.scaleX(strokeWidth);

        linePaint.setStrokeWidth(sw);
        // This fires only on the first layout, so later layouts keep that radius even if the scale
        // changes.
        if (shadowRadius < 0) {
            shadowRadius = sw;
        }
        shadowPaint.setColor(shadowColor);
        shadowPaint.setStrokeWidth(sw);
        shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        crosshairPaint.setStrokeWidth(transform.scaleX(crosshairWidth));
        crosshairPaint.setColor(crosshairColor);
        // The same corner effect goes on both paints so the shadow's outline matches the line.
        if(cornerRadius > 0) {
            float r = transform.scaleX(cornerRadius);
            CornerPathEffect effect = new CornerPathEffect(r);
            linePaint.setPathEffect(effect);
            shadowPaint.setPathEffect(effect);
        }

        //数据 --> 屏幕
        buildPath(transform);

        // The copy is made after buildPath, so the shadow follows whatever path a subclass builds.
        shadowPath.reset();
        shadowPath.addPath(linePath);
        // The measure is used for touch lookup; with forceClosed false, its length is that of the
        // open line.
        pathMeasure.setPath(linePath, false);
    }

    protected void buildPath(ChartTransform transform) {
        linePath.reset();

        List<PointF> points = this.screenPoints.getPoints();
        if (points.size() >= 2) {
            PointF p = points.get(0);
            linePath.moveTo(p.x, p.y);

            for (int i = 1; i < points.size(); ++i) {
                p = points.get(i);
                linePath.lineTo(p.x, p.y);
            }
        }
    }

    protected void drawCrosshair(Canvas canvas, PointF pos, ChartTransform transform) {
        RectF rectF = transform.getViewRect();
        canvas.drawLine(rectF.left, pos.y, rectF.right, pos.y, crosshairPaint);
        canvas.drawLine(pos.x, rectF.top, pos.x, rectF.bottom, crosshairPaint);
    }

    @Override
    public void draw(Canvas canvas) {
        // Nothing is drawn until there are at least two screen points.
        if (screenPoints.getPoints().size() < 2) {
            return;
        }

        if (shadowEnabled) {
            canvas.drawPath(shadowPath, shadowPaint);
        }

        canvas.drawPath(linePath, linePaint);

        PointF pos = touchPoint;
        if (touchEnabled && pos != null) {
            drawCrosshair(canvas, touchPoint, transform);
        }
    }

    // Bisects the path length for the position whose x lies within 2px of the given x.
    protected float searchPosition(float x, float start, float end) {
        float[] pt = new float[2];

        // Orders the bounds so start is the larger distance. The search assumes x grows with
        // distance along the path.
        if (!(start > end)) {
            float tmp = start;
            start = end;
            end = tmp;
        }

        float out;
        while (true) {
            out = (start + end) / 2;

            // Stops once the interval is 2 units or shorter, even if no position matched.
            if (Math.abs(start - end) <= 2) {
                break;
            }
            pathMeasure.getPosTan(out, pt, null);

            // Example on a straight horizontal path of length 300 starting at x 0, searching for x
            // = 75: the midpoint 150 has x 150, which is above 75, so start drops to 150. The next
            // midpoint, 75, matches within 2 px and is returned.
            if (Math.abs(pt[0] - x) < 2) {
                break;
            }

            if (pt[0] > x) {
                start = out;
            } else {
                end = out;
            }
        }
        return out;
    }


    @Override
    public boolean onTouch(MotionEvent event, YFChartView view) {
        // With touch disabled the event is reported as unhandled; otherwise every action returns
        // true.
        if (!touchEnabled) {
            return false;
        }

        boolean result;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float curX = event.getX();
                float deltaX = Math.abs(curX - lastTouchX);
                if (deltaX < 6 && deltaX > view.getWidth()) {
                    result = true;
                    break;
                }

                // The distance found is turned into the on-screen point on the line that becomes
                // the crosshair center.
                float x = searchPosition(curX, 0, pathMeasure.getLength());
                pathMeasure.getPosTan(x, posTan, null);
                tempPoint.set(posTan[0], posTan[1]);
                touchPoint = tempPoint;
                view.invalidate();
                result = true;
                break;
            // Any other action, such as up or cancel, clears the touch point and redraws only if a
            // point was showing.
            default:
                lastTouchX = Float.MIN_VALUE;
                if (touchPoint != null) {
                    touchPoint = null;
                    view.invalidate();
                }
                result = true;
                break;
        }
        return result;
    }
}
