/*
 * Image view that plays one pulse on its image: it draws slightly enlarged, shrinks below its
 * normal size, then grows back and stops redrawing. Each draw scales the canvas about the centre
 * by the current factor and then steps the factor. resetState runs on construction and on every
 * visibility change, and it rearms the pulse.
 */
package com.yf.gattlib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class ShakeImageView extends ImageView {
    private PointF pivot;
    private float scale;
    private float scaleStep;
    private boolean stopped;

    public ShakeImageView(Context context) {
        super(context);
        resetState();
    }

    public ShakeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        resetState();
    }

    public ShakeImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        resetState();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        // Rearming here makes the pulse play again each time the visibility changes.
        resetState();
        super.onVisibilityChanged(changedView, visibility);
    }

    private void resetState() {
        stopped = false;
        scale = 1.03f;
        scaleStep = -0.01f;
        pivot = new PointF(-1.0f, -1.0f);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (pivot.x < 0) {
            pivot.x = getWidth() / 2;
            pivot.y = getHeight() / 2;
        }
        canvas.save(Canvas.MATRIX_SAVE_FLAG
                | Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
                | Canvas.FULL_COLOR_LAYER_SAVE_FLAG
                | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
        canvas.scale(scale, scale, pivot.x, pivot.y);
        super.onDraw(canvas);
        canvas.restore();
        // Example: from 1.03 the factor falls by 0.01 per frame until it drops under 0.95, at
        // about 0.94. It then turns upward, and redrawing ends once it passes 1.0, at about 1.01.
        scale += scaleStep;
        if (scaleStep < 0.0f
                && scale < 0.95f) {
            scaleStep = 0.01f;
        }
        if ((scaleStep > 0 && scale > 1.0f)
                || stopped) {
            return;
        }
        postInvalidate();
    }
}
