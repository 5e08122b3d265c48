/*
 * Clips an ImageView to a circle: the path is rebuilt whenever the size changes and is applied as
 * a clip before the image draws.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside the largest circle that fits it (the user's photo).
 */
public class CircularImageView extends ImageView {
	private final Path circle = new Path();

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		circle.reset();
		// Centred, with a radius of half the shorter side: a 100 by 80 view gets a circle of
		// radius 40 at (50, 40).
		circle.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.clipPath(circle);
		super.onDraw(canvas);
	}
}
