/*
 * Shows progress from 0 to 100 as an arc drawn by a RingProgressDrawable. The constructor reads
 * thickness, progress, gradient color arrays, start angle and sweep angle from XML attributes into
 * the drawable. setProgressOnly turns progress into an arc angle proportional to the sweep, and
 * size changes and drawing are passed straight to the drawable. setProgress also invalidates the
 * view, while setProgressOnly only updates the angle.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.yf.smart.lenovo.R;

public class SmoothCircularProgressBar extends View {
    private RingProgressDrawable drawer;
    private int progress;

    public SmoothCircularProgressBar(Context context) {
        // No attributes are read and setProgressOnly is not called, so no thickness, colors or
        // angles are passed to the drawable, and progress stays 0.
        super(context);
        initDrawer();
    }

    public SmoothCircularProgressBar(Context context,
                                         AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmoothCircularProgressBar(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
        initDrawer();

        Resources res = context.getResources();

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.SmoothCircularProgressBar, defStyle, 0);

        // get the thickness
        final float thickness = a.getDimension(
                1, 2f);
        drawer.setThickness(thickness);
        // The progress angle uses the sweep as it stands now; it is computed again below once a
        // sweep from the layout is applied.
        setProgressOnly(a.getInt(0, 0));

        // Get progress gradient colors

        int startColorsId = a.getResourceId(2, 0);
        // A resource id of 0 means the attribute is absent, so the drawable's colors for that part
        // are left unchanged.
        if (startColorsId != 0) {
            int colors[] = res.getIntArray(startColorsId);
            drawer.setStartColors(colors);
        }
        int middleColorsId = a.getResourceId(3, 0);
        if (middleColorsId != 0) {
            int colors[] = res.getIntArray(middleColorsId);
            drawer.setMiddleColors(colors);
        }
        int endColorsId = a.getResourceId(4, 0);
        if (endColorsId != 0) {
            int colors[] = res.getIntArray(endColorsId);
            drawer.setEndColors(colors);
        }

        // Get the start angle property
        if (a.hasValue(5)) {
            // The hasValue checks leave the drawable's current angles in place when these
            // attributes are missing.
            drawer.setStartAngle(a.getFloat(5, drawer.getStartAngle()));
        }

        if (a.hasValue(6)) {
            drawer.setSweepAngle(a.getFloat(6, drawer.getSweepAngle()));
        }
        setProgressOnly(progress);

        a.recycle();
    }

    private void initDrawer() {
        drawer = new RingProgressDrawable();
    }


    public void setProgress (int progress)
    {
        setProgressOnly(progress);
        invalidate();
    }

    public void setProgressOnly (int progress) {
        if (progress<0) {
            progress = 0;
        }
        // Any value of 100 or more is stored as 100, giving an angle equal to the sweep. With a
        // 300 sweep that is 300.
        if (progress>=100) {
            progress = 100;
        }

        this.progress = progress;
        // For example, progress 50 with a 270 sweep gives an angle of 135, and -20 is raised to 0,
        // giving 0.
        float angle = progress * drawer.getSweepAngle() / 100f;
        drawer.setProgressAngle(angle);
    }

    public void setStartAngle (float angle) {
        drawer.setStartAngle(angle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldWidth, int oldHeight) {
        super.onSizeChanged(w, h, oldWidth, oldHeight);
        // The drawable's bounds cover the whole view from 0,0, so no padding is subtracted here.
        drawer.onBoundsChange(new Rect(0, 0, w, h));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // All ring drawing is left to the drawable, within the bounds given in onSizeChanged.
        drawer.draw(canvas);
    }
}
