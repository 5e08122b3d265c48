/*
 * Draws the heart-rate line through the series held by ValueLabelLayer, adds a small filled dot at
 * each screen point, and replaces the area fill with a polygon closed down to the data zero line.
 * The constructor fixes colours, text size and margin, and hides value labels. layout sets a 2dp
 * line width. buildPath rebuilds areaPath and its vertical gradient from the screen points, and
 * draw reads the same screen points to place the dots.
 */
package com.yf.smart.lenovo.ui.view.heartchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.view.MotionEvent;

import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.ValueLabelLayer;
import com.yf.lib.ui.views.chart.YFChartView;
import com.yf.smart.lenovo.R;
import com.yf.smart.lenovo.data.models.HeartRateData;

import java.util.List;

public class HeartRateLineRenderer extends ValueLabelLayer {

	final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float density;
	/**
	 * Dot radius in pixels, 2dp.
	 */
	private float pointRadius;

	public HeartRateLineRenderer(Context context, List<HeartRateData> bloodOxygenDatas) {
		super(context);

		setColors(new int[] { context.getResources().getColor(R.color.heart_chart_bar) });
		// Two area colours, so buildPath takes the gradient branch.
		setAreaColors(new int[] { context.getResources().getColor(R.color.heart_chart_fill_color), context.getResources().getColor(R.color.heart_chart_fill_color1) });
		setTextColor(context.getResources().getColor(R.color.heart_chart_text_color));
		setDotColor(0xff4a90e2);
		setRingColor(context.getResources().getColor(R.color.heart_chart_bar));
		setMarkerColor(0xffb5e1ff);
		setLineColor(0xffb5e1ff);
		setTextSize(18 * getDensity());
		setMargin(0);
		
		density = context.getResources().getDisplayMetrics().density;
		
		pointRadius = 2 * density;
		pointPaint.setColor(context.getResources().getColor(R.color.heart_chart_bar));

		setShowLabels(false);
	}

	@Override
	public void layout(ChartTransform transform) {
		super.layout(transform);
		// 2dp is converted to data units and then scaled back, so linePaint ends up 2×density
		// pixels wide at any zoom; with density 3 the line is 6px.
		setStrokeWidth(transform.inverseScaleX(2 * density));

		float linePixels = transform.scaleX(strokeWidth);
		linePaint.setStrokeWidth(linePixels);
	}

	@Override
	public void draw(final Canvas canvas) {
		super.draw(canvas);
		List<PointF> points = screenPoints.getPoints();
		// A single point has no segment to show it, so one dot is drawn; with two or more points
		// every point gets a dot, and with none nothing is drawn.
		if (points.size() == 1) {
			PointF p0 = points.get(0);
			p0 = points.get(0);
			RectF rectF0 = new RectF();
			rectF0.set(p0.x - pointRadius, p0.y - pointRadius, p0.x + pointRadius, p0.y + pointRadius);
			canvas.drawArc(rectF0, 0f, 360f, false, pointPaint);
		}

		if (points.size() >= 2) {
			PointF p0 = points.get(0);
			for (int i = 0; i < points.size(); i++) {
				PointF p1 = points.get(i);
				RectF rectF1 = new RectF();
				rectF1.set(p1.x - pointRadius, p1.y - pointRadius, p1.x + pointRadius, p1.y + pointRadius);
				canvas.drawArc(rectF1, 0f, 360f, false, pointPaint);
			}
		}
	}

	@Override
	protected void buildPath(ChartTransform transform) {
		super.buildPath(transform);

		// The area is rebuilt from scratch; with fewer than two points it stays empty.
		areaPath.reset();
		List<PointF> points = screenPoints.getPoints();
		if (points.size() >= 2) {

			RectF viewRect = transform.getViewRect();

			PointF p0 = points.get(0);

			float cornerRadiusPixels = transform.scaleX(cornerRadius);

			// area is closed down to the zero line at both ends
			PointF ypoint = new PointF(((PointF) getPoints().get(0)).x, 0);
			PointF ytransform = transform.mapPoint(ypoint, ypoint);

			PointF endPoint = new PointF(((PointF) getPoints().get(getPoints().size() - 1)).x, 0);
			PointF endtransform = transform.mapPoint(endPoint, endPoint);

			areaPath.moveTo(ytransform.x, ytransform.y);
			areaPath.lineTo(p0.x, p0.y);

			for (int i = 1; i < points.size(); i++) {
				PointF p = points.get(i);
				if (i + 1 != points.size()) {
					areaPath.lineTo(p.x, p.y);
				} else {
					// The last vertex is pulled left by the corner radius in pixels; for example,
					// a radius that scales to 6px ends the top edge 6px before the last point.
					areaPath.lineTo(p.x - cornerRadiusPixels, p.y);
				}
			}

			// The polygon drops to zero under the last point's x and closes back to its start
			// along the zero line.
			areaPath.lineTo(endtransform.x, endtransform.y);
			areaPath.close();

			if (areaColors != null && areaColors.length > 0) {
				// One colour gives a solid fill; more than one gives a gradient running from the
				// top of the view to its bottom.
				if (areaColors.length == 1) {
					areaPaint.setColor(areaColors[0]);
				} else {
					Shader shader = new LinearGradient(viewRect.left, viewRect.top, viewRect.left, viewRect.bottom,
							areaColors, null,Shader.TileMode.CLAMP);
					areaPaint.setShader(shader);
				}
			}
		}

	}

	@Override
	public boolean onTouch(final MotionEvent event, final YFChartView view) {
		// Returns false, so touches are not consumed here.
		return false;
	}
}
