/*
 * Draws step counts as bars indexed by hour, with five hour labels under a baseline, using two
 * ChartLayers on a YFChartView. The constructor sets a default y scale, then adds the label layer
 * and the bar layer. setSteps replaces the bar points with one per array index and refreshes, and
 * setMaxStep rescales the y range. On layout each layer maps its points to pixels and sizes its
 * paints from the view; draw uses those cached values and the chart field that layout sets.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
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
import com.yf.smart.lenovo.ui.TypefaceCache;

import java.util.List;

/**
 * 步数柱状图组件
 *
 */
public class StepBarView extends YFChartView {
	private StepBarRenderer barRenderer;

	public StepBarView(Context context) {
		this(context, null);
	}

	public StepBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StepBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		setMaxStep(1000.f);
		StepAxisLabels axisLabels = new StepAxisLabels(context);
		addLayer(axisLabels);

		barRenderer = new StepBarRenderer();
		addLayer(barRenderer);
	}

	/**
	 * 设置图中最大值
	 * @param maxStep
	 */
	public void setMaxStep(final float maxStep) {
		// Maximums below 1000 are raised to 1000. The y range extends a fifth of the maximum below
		// zero, leaving a band for the hour labels: maxStep 5000 gives a top of 5000 and a bottom
		// of -1000, with x running from -2 to 25.
		final float max = maxStep < 1000.f ? 1000.f : maxStep;
		setRect(new RectF(-2.0f, max, 25.0f, -max / 5.0f));
	}

	/**
	 * Each array index becomes the x value, so 24 hourly counts land at 0 through 23; earlier
	 * points are cleared first.
	 */
	public void setSteps(final int[] steps) {
		barRenderer.reset();
		int i = 0;
		for (int step : steps) {
			barRenderer.addPoint(new PointF(i, step));
			i++;
		}
		refresh();
	}

	private class StepBarRenderer extends PointSeries implements ChartLayer {
		private Paint barPaint;
		private List<PointF> mappedPoints;
		private ChartTransform chart;
		private Paint baselinePaint;
		PointF origin;

		private StepBarRenderer() {
			barPaint = new Paint();
			barPaint.setAntiAlias(true);
			barPaint.setColor(getResources().getColor(R.color.step_bar));
			barPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			baselinePaint = new Paint();
			baselinePaint.setStrokeWidth(6.f);
			baselinePaint.setAntiAlias(true);
			baselinePaint.setColor(getResources().getColor(R.color.step_bar_txt));
			origin = new PointF(0.f, 0.f);
		}

		private void reset() {
			clearPoints();
		}

		@Override
		public void layout(ChartTransform chart) {
			mappedPoints = chart.mapPoints(getPoints());
			chart.mapPoint(new PointF(0f, 0f), origin);
			// Bar thickness is a 56th of the view width, about 19px on a 1080px view.
			barPaint.setStrokeWidth(chart.getViewRect().width() / 56);
			baselinePaint.setStrokeWidth(1.5f * chart.getDensity());

			this.chart = chart;
		}

		@Override
		public void draw(Canvas canvas) {
			if (mappedPoints != null && mappedPoints.size() > 0) {
				for (PointF point : mappedPoints) {
					canvas.drawLine(point.x, origin.y, point.x, point.y, barPaint);
				}
			}

			RectF rect = chart.getViewRect();
			// The baseline is drawn after the bars at data value 0, across the full view width.
			canvas.drawLine(rect.left, origin.y, rect.right, origin.y, baselinePaint);
		}

		@Override
		public boolean onTouch(MotionEvent event, YFChartView chart) {
			return false;
		}
	}

	private class StepAxisLabels extends PointSeries implements ChartLayer {
		/**
		 * Parallel arrays: labelHours gives each label's x in data units and labelTexts its text,
		 * index for index.
		 */
		private final int[] labelHours = new int[] {0, 6, 12, 18, 23};
		private String[] labelTexts = new String[] {"0", "6", "12", "18", "23"};
		private Paint labelPaint;
		private List<PointF> mappedPoints;
		private ChartTransform chart;

		private StepAxisLabels(final Context context) {
			labelPaint = new Paint();
			labelPaint.setAntiAlias(true);
			labelPaint.setColor(getResources().getColor(R.color.step_bar_txt));
			labelPaint.setTypeface(TypefaceCache.loadTypeface(context, "fonts/dincond_bold.otf"));
			for (final int h : labelHours) {
				addPoint(new PointF(h, 0.0f));
			}
		}

		@Override
		public void layout(ChartTransform chart) {
			mappedPoints = chart.mapPoints(getPoints());
			// Font size is the pixel height of the band below zero minus 6px, which keeps the
			// labels under the baseline.
			float fontSize = chart.scaleY(-chart.getDataRect().bottom) - 6.0f;
			labelPaint.setTextSize(fontSize);
			this.chart = chart;
		}

		@Override
		public void draw(Canvas canvas) {
			RectF rect = chart.getViewRect();
			if (mappedPoints != null && mappedPoints.size() > 0) {
				for (int i = 0; i < labelHours.length; i++) {
					PointF point = mappedPoints.get(i);
					// Each label is centered on its hour, with its text baseline 6px above the
					// bottom of the view.
					canvas.drawText(labelTexts[i], point.x - labelPaint.measureText(labelTexts[i]) / 2, rect.bottom - 6.0f, labelPaint);
				}
			}
		}

		@Override
		public boolean onTouch(MotionEvent event, YFChartView chart) {
			return false;
		}
	}
}
