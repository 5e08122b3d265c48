/*
 * Draws a ring-shaped gauge on a stroked oval inset from the bounds. Each draw paints the track in
 * the background colours and then the progress arc on top, both from startAngle; a colour array of
 * more than one entry becomes a sweep gradient spread over its arc. setProgress maps a value out
 * of 1000 to an angle of the current sweep, and setThickness or a bounds change recomputes the
 * oval.
 */
package com.yf.smart.lenovo.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

/**
 * A ring: the track over the whole sweep from the start angle, and the progress arc over it. The
 * progress is an angle, or a value out of getMax(). The arc runs through the bar colours (start,
 * middle and end colours in turn); a full ring takes the finished colours.
 */
public class RingProgressDrawable extends Drawable {
	private static final int MAX = 1000;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private float thickness = 2f;
	private float startAngle = -90f;
	private float sweepAngle = 360f;
	private float progressAngle;
	private int[] bgColors = {0x33000000};
	private int[] startColors = {0xFF43A047};
	private int[] middleColors = {};
	private int[] endColors = {};
	private int[] finishedColors;
	private int alpha = 255;

	public RingProgressDrawable() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setThickness(float thickness) {
		this.thickness = thickness;
		updateOval(getBounds());
	}

	public void setRingWidth(float width) {
		setThickness(width);
	}

	public void setStartColors(int[] colors) {
		startColors = colors;
		invalidateSelf();
	}

	public void setMiddleColors(int[] colors) {
		middleColors = colors;
		invalidateSelf();
	}

	public void setEndColors(int[] colors) {
		endColors = colors;
		invalidateSelf();
	}

	public void setBarColors(int[] colors) {
		setStartColors(colors);
	}

	public void setBgColors(int[] colors) {
		bgColors = colors;
		invalidateSelf();
	}

	public void setFinishedColors(int[] colors) {
		finishedColors = colors;
		invalidateSelf();
	}

	public float getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(float angle) {
		startAngle = angle;
		invalidateSelf();
	}

	public float getSweepAngle() {
		return sweepAngle;
	}

	public void setSweepAngle(float angle) {
		sweepAngle = angle;
		invalidateSelf();
	}

	public void setProgressAngle(float angle) {
		progressAngle = angle;
		invalidateSelf();
	}

	public int getMax() {
		return MAX;
	}

	/** progress out of getMax(); more than the max draws a full ring. */
	public void setProgress(int progress) {
		// Uses the sweep at the time of the call, so a later setSweepAngle does not rescale it:
		// 250 with a 360° sweep gives 90°, with 270° gives 67.5°. A negative value gives a
		// negative angle, which draw treats as no progress.
		setProgressAngle(Math.min(progress, MAX) * sweepAngle / MAX);
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		updateOval(bounds);
	}

	private void updateOval(Rect bounds) {
		// The stroke is centred on the oval, so insetting by half the thickness keeps the whole
		// ring inside the bounds.
		float inset = thickness / 2f;
		oval.set(bounds.left + inset, bounds.top + inset, bounds.right - inset, bounds.bottom - inset);
		invalidateSelf();
	}

	@Override
	public void draw(Canvas canvas) {
		paint.setStrokeWidth(thickness);
		setColors(bgColors, sweepAngle);
		canvas.drawArc(oval, startAngle, sweepAngle, false, paint);
		if (progressAngle <= 0f) {
			return;
		}
		int[] colors = startColors;
		// A full ring switches to finishedColors when they are set; otherwise start, middle and
		// end colours are joined in that order into one gradient list.
		if (finishedColors != null && progressAngle >= sweepAngle) {
			colors = finishedColors;
		} else if (middleColors.length + endColors.length > 0) {
			colors = new int[startColors.length + middleColors.length + endColors.length];
			System.arraycopy(startColors, 0, colors, 0, startColors.length);
			System.arraycopy(middleColors, 0, colors, startColors.length, middleColors.length);
			System.arraycopy(endColors, 0, colors, startColors.length + middleColors.length, endColors.length);
		}
		setColors(colors, progressAngle);
		canvas.drawArc(oval, startAngle, progressAngle, false, paint);
	}

	/** One colour paints plainly; several are spread evenly over the arc from the start angle. */
	private void setColors(int[] colors, float arc) {
		// The shader is cleared first so a single colour does not draw through the previous
		// gradient; an empty array leaves the paint's last colour in place.
		paint.setShader(null);
		if (colors.length == 1) {
			paint.setColor(colors[0]);
			// The colour's own alpha is scaled by the drawable's: a colour of alpha 200 at a
			// drawable alpha of 128 draws at 100.
			paint.setAlpha(Color.alpha(colors[0]) * alpha / 255);
		} else if (colors.length > 1) {
			float[] positions = new float[colors.length];
			for (int i = 0; i < colors.length; i++) {
				// Positions run from 0 to the arc's share of a full turn: three colours on a 180°
				// arc sit at 0, 0.25 and 0.5, so the last colour lands at the arc's end.
				positions[i] = Math.min(1f, arc / 360f) * i / (colors.length - 1);
			}
			SweepGradient gradient = new SweepGradient(oval.centerX(), oval.centerY(), colors, positions);
			Matrix rotation = new Matrix();
			// SweepGradient starts at 0°, the right-hand side; rotating by startAngle moves
			// position 0 to where the arc begins.
			rotation.setRotate(startAngle, oval.centerX(), oval.centerY());
			gradient.setLocalMatrix(rotation);
			paint.setShader(gradient);
			paint.setAlpha(alpha);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		this.alpha = alpha;
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
