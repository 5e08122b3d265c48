/*
 * Image view that draws an optional drawable and an optional state-dependent color on top of its
 * image. Both are read from styled attributes. The drawable is stretched to the view's size in
 * onSizeChanged. onDraw paints both after the image, each following the view's current drawable
 * state.
 */
package com.yf.smart.lenovo.ui.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.yf.smart.lenovo.R;

public class OverlayImageView extends ImageView {
    private Drawable overlayDrawable = null;
    private ColorStateList tintColor = null;

    public OverlayImageView(Context context) {
        super(context);
    }

    public OverlayImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public OverlayImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.OverlayImageView, defStyle, 0);
        overlayDrawable = a.getDrawable(1);
        tintColor = a.getColorStateList(0);
        a.recycle();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        if (overlayDrawable != null) {
            // The width and height computed here equal w and h. Bounds are set only on a size
            // change, so before the first layout the drawable has empty bounds.
            overlayDrawable.setBounds(0, 0, getRight() - getLeft(), getBottom() - getTop());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (overlayDrawable != null) {
            // Updating the state before each draw lets a selector drawable show the look for the
            // current view state, such as pressed.
            overlayDrawable.setState(getDrawableState());

            overlayDrawable.draw(canvas);
        }

        if (tintColor != null) {
            // drawColor fills the whole canvas, so an opaque color hides the image. A state with
            // no matching color uses 0, which is fully transparent.
            canvas.drawColor(tintColor.getColorForState(getDrawableState(), 0));
        }
    }
}
