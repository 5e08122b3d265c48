/*
 * Image view that clips its drawing to a rounded rectangle covering its whole area, and reports
 * size changes to an optional listener. onSizeChanged rebuilds the clip path from the current size
 * and radius. onDraw then intersects the canvas with that path before the image view draws.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;

import com.yf.smart.lenovo.R;

public class MapShotView extends android.support.v7.widget.AppCompatImageView {
    private Path path = new Path();
    /**
     * Corner radius in pixels. The styled attribute at index 0 can replace it, but the
     * one-argument constructor keeps 10.
     */
    private float radius = 10;
    private SizeChangeListener sizeListener;

    public MapShotView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray attr = context.obtainStyledAttributes(attrs, R.styleable.MapShotView, defStyle, 0);
        radius = attr.getDimension(0, 10);
        attr.recycle();
    }

    public MapShotView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapShotView(Context context) {
        super(context);
    }

    public void setOnSizeListener(SizeChangeListener listener) {
        this.sizeListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The path is built only here, so it stays empty until the first size change. Resetting
        // first stops the old rectangle from being kept beside the new one.
        path.reset();
        path.addRoundRect(new RectF(0, 0, w, h), radius, radius, Path.Direction.CW);

        if (sizeListener != null) {
            sizeListener.notifySize(w, h, oldw, oldh);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Restoring to the count saved before clipping removes the clip afterwards, so drawing
        // that follows on the same canvas is not cut to the rounded shape.
        int count = canvas.getSaveCount();
        canvas.save();
        canvas.clipPath(path, Region.Op.INTERSECT);
        super.onDraw(canvas);
        canvas.restoreToCount(count);
    }

    /**
     * Receives the same new and old sizes as onSizeChanged, called after the clip path has been
     * rebuilt.
     */
    public interface SizeChangeListener {
        void notifySize(int w, int h, int oldw, int oldh);
    }
}
