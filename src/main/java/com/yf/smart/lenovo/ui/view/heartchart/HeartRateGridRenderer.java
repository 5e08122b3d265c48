/*
 * Draws a horizontal heart-rate grid above a baseline and puts value labels to the left of it.
 * layout converts the baseline and spacing from data units to screen pixels with the
 * ChartTransform, builds one Path with five lines, fills the label anchor list and sets the
 * paint's colour, width and dash effect. draw then renders that Path and labels from those
 * anchors, so layout must run before draw, and again whenever the transform changes.
 */
package com.yf.smart.lenovo.ui.view.heartchart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.MotionEvent;

import com.yf.lib.log.Logger;
import com.yf.lib.ui.views.chart.ChartLayer;
import com.yf.lib.ui.views.chart.ChartTransform;
import com.yf.lib.ui.views.chart.PointSeries;
import com.yf.lib.ui.views.chart.YFChartView;
import com.yf.smart.lenovo.R;

import java.util.List;

public class HeartRateGridRenderer extends PointSeries implements ChartLayer {

	public enum LineStyle {
		stroke, dashed
	}

	private LineStyle lineStyle = LineStyle.dashed;
	private float strokeWidth = 1;
	private int color;
	private float baseY;
	private float[] dashIntervals;
	/**
	 * Used when the style is dashed but no dash intervals have been set.
	 */
	private final DashPathEffect defaultDashEffect = new DashPathEffect(new float[] { 16, 0 }, 0);
	/**
	 * Holds the list returned by getPoints(); layout clears and refills it on each pass, and it
	 * ends up with one label anchor per line above the baseline.
	 */
	private List<PointF> labelPoints = getPoints();

    private Paint gridPaint;
    private Path gridPath;
    private float labelPadding;
	private Paint labelPaint;
	
	/**
	 * Baseline endpoints in screen pixels, overwritten on every layout.
	 */
	private float startX = 0, startY = 0, endX = 0, endY = 0;

	public HeartRateGridRenderer(Context context) {
		gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		gridPaint.setStyle(Paint.Style.STROKE);
		gridPath = new Path();

		labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		labelPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		labelPaint.setTextAlign(Paint.Align.RIGHT);
		// 12dp text, so with density 2 the labels are 24px tall.
		labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
		labelPaint.setColor(context.getResources().getColor(R.color.head_text_paint_color));

		labelPadding = 4 * context.getResources().getDisplayMetrics().density;
	}

	public void setBaseY(float baseY) {
		this.baseY = baseY;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public void setColor(int color) {
		this.color = color;
	}

	@Override
	public void layout(ChartTransform transform) {
        // End values are taken from the transform on every layout.
        startX = transform.getViewRect().left;
        // Only the y coordinate matters here: the data value baseY is mapped to the screen row of
        // the lowest grid line.
        startY = transform.mapPoint(new PointF(0, baseY), null).y;
        endX   = transform.getViewRect().right;
        endY   = startY;

		gridPath.reset();

		// Spacing between lines is 50 data units, and lines start 20 data units in from the left
		// edge of the view, which leaves room for the labels.
		float distance = transform.scaleY(50f);
		float startdata = transform.scaleX(20);
        
		// Without clearing, each layout would append four more anchors and draw would repeat the
		// labels.
		labelPoints.clear();
        
		// The baseline itself gets no label.
		gridPath.moveTo(startX + startdata, startY);
		gridPath.lineTo(endX, endY);
		
		gridPath.moveTo(startX + startdata, startY - distance);
		gridPath.lineTo(endX, endY - distance);
		
		// Anchors sit labelPadding left of the line start; with right-aligned text, each label
		// ends 4dp before its line.
		labelPoints.add(new PointF(startX + startdata - labelPadding, startY - distance));
		
		gridPath.moveTo(startX + startdata, startY - distance * 2);
		gridPath.lineTo(endX, endY - distance * 2);
		
		labelPoints.add(new PointF(startX + startdata - labelPadding, startY - distance * 2));
		
		
		gridPath.moveTo(startX + startdata, startY - distance * 3);
		gridPath.lineTo(endX, endY - distance * 3);
		labelPoints.add(new PointF(startX + startdata - labelPadding, startY - distance * 3));
		
        gridPath.moveTo(startX + startdata, startY - distance * 4);
        gridPath.lineTo(endX, endY - distance * 4);
        
        labelPoints.add(new PointF(startX + startdata - labelPadding, startY - distance * 4));

		// Example: if the baseline maps to y=400 and scaleY(50)=40, the lines sit at 400, 360,
		// 320, 280 and 240.
		Logger.logError("weilin", "startx = " + startX + " starty = " + startY);
		gridPaint.setColor(color);
		// strokeWidth is in data units, so it is scaled to pixels like the geometry.
		gridPaint.setStrokeWidth(transform.scaleX(strokeWidth));

		if (lineStyle == LineStyle.stroke) {
			gridPaint.setPathEffect(null);
		} else if (dashIntervals == null || dashIntervals.length == 0) {
			gridPaint.setPathEffect(defaultDashEffect);
		} else {
			// Dash lengths are also in data units and are scaled the same way as the stroke.
			float[] scaledDashes = new float[dashIntervals.length];
			for (int i = 0; i < scaledDashes.length; i++) {
				scaledDashes[i] = transform.scaleX(dashIntervals[i]);
			}
			gridPaint.setPathEffect(new DashPathEffect(scaledDashes, 0));
		}
	}

	@Override
	public void draw(final Canvas canvas) {
		// A width of zero or less hides both the grid and its labels.
		if (strokeWidth > 0) {
			canvas.drawPath(gridPath, gridPaint);
            int textvalue = 1;
			for (PointF point : labelPoints) {
			      // The label value is 50 times its position, matching the 50-unit spacing: the
			      // first anchor gets "50" and the fourth gets "200".
			      String textCaption =  String.valueOf(textvalue * 50);

			      float texthight = measureTextHeight(textCaption, labelPaint);
			      
			      // Adding half the measured height moves the text down so it sits roughly centred
			      // on its line.
			      canvas.drawText(textCaption, point.x, point.y + texthight/2, labelPaint);
			      textvalue++;
			}
		}
	}

	@Override
	public boolean onTouch(final MotionEvent event, final YFChartView view) {
		// Returns false, so touches pass through this layer without being consumed.
		return false;
	}

	public int measureTextHeight(String str,Paint paint) {  
	    Rect rect = new Rect();  
	    paint.getTextBounds(str, 0, str.length(), rect);
	    // The result is the text height plus its descent below the baseline, not the bounds height
	    // alone.
	    int h = rect.bottom;
	    h += rect.height();
	    return h;  
	} 
}
