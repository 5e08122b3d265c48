/*
 * Draws a bar with round ends. onDraw first fills the whole view in the background colour, then
 * paints a shorter rounded rectangle from the left in the progress colour. Each setter stores its
 * value and calls invalidate, so the next draw uses it.
 */
package com.yf.lib.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A bar with round ends: the background over the whole width, and the progress, in percent, filled
 * from the left.
 */
public class RoundedProgressBar extends View {
    /**
     * Reused on every draw, together with rect, so onDraw creates no objects.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int bgColor = 0xFFDDDDDD;
    private int progressColor = 0xFF2E9BE6;
    /**
     * Kept between 0 and 100 by setProgress; at 0 only the background is drawn.
     */
    private int progress;

    public RoundedProgressBar(Context context) {
        super(context);
    }

    public RoundedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Values outside 0 to 100 are clamped.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height makes each end a full semicircle.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(bgColor);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (progress > 0) {
            // Keeps the top, left and bottom from the background pass and only shortens the right
            // edge: width 200 at progress 25 gives a right edge of 50.
            rect.right = getWidth() * progress / 100f;
            paint.setColor(progressColor);
            canvas.drawRoundRect(rect, radius, radius, paint);
        }
    }
}
