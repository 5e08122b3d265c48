/*
 * Image view that spins its image continuously about a centre point. Each draw rotates the canvas
 * by the current angle, draws the image, advances the angle and posts another invalidate, so the
 * spinning lasts as long as the view is drawn.
 */
package com.yf.gattlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RotateImageView extends ImageView {
    private PointF center;
    private float angle;

    public RotateImageView(Context context) {
        super(context);
        init();
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        angle = 0.0f;
        center = new PointF(-1.0f, -1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The -1 marker from init means the centre is set only once, on the first draw.
        if (center.x < 0) {
            center.x = getWidth() / 2;
            center.y = getHeight() / 2;
        }
        canvas.save(Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.rotate(angle, center.x, center.y);
        super.onDraw(canvas);
        canvas.restore();
        // At 1.5 degrees per frame, a full turn takes 240 frames.
        angle += 1.5f;
        angle %= 360.0f;
        postInvalidate();
    }
}
