/*
 * Custom view that stacks chart layers over one shared transform. When the size changes or refresh
 * is called, it sets the view rect to the area inside the padding, rebuilds the transform's
 * matrices and lays out every layer. Drawing and touch events then go to the layers in the order
 * they were added. setRect only stores the data rect, so refresh is needed before it takes effect.
 */
package com.yf.lib.ui.views.chart;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.yf.lib.R;

import java.util.ArrayList;
import java.util.List;

public class YFChartView extends View {
    private List<ChartLayer> layers = new ArrayList<>();
    private ChartTransform transform = new ChartTransform();

    float viewHeight = 0;
    float viewWidth = 0;

    public YFChartView(Context context) {
        this(context, null);
    }

    public YFChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YFChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        transform.setDensity(context.getResources().getDisplayMetrics().density);

        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LabelChartView);
        // Read from the styled attribute, defaulting to 0, and exposed through getViewHeight.
        viewHeight = a.getDimension(R.styleable.LabelChartView_libyf_label_height, 0);
        a.recycle();
    }

    public void addLayer(ChartLayer layer) {
        layers.add(layer);
    }

    public void setRect(RectF rectF) {
        transform.setDataRect(rectF);
    }

    public void clearLayers() {
        layers.clear();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateLayout(false);
    }

    public void refresh() {
        updateLayout(true);
        invalidate();
    }

    private void updateLayout(boolean force) {
        int w = getWidth();
        int h = getHeight();

        if(w < 0 || h < 0) {
            return;
        }

        // Example: with padding 10 on every side of a 300x200 view, the view rect is 10, 10, 290,
        // 190.
        transform.setViewRect(new RectF(getPaddingStart(), getPaddingTop(), w - getPaddingEnd(), h - getPaddingBottom()));
        transform.updateMatrices();

        for (ChartLayer layer : layers) {
            layer.layout(transform);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Later layers paint over earlier ones.
        for (ChartLayer layer : layers) {
            layer.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        for (ChartLayer layer : layers) {
            // Every layer receives every event whatever it returns. The view always consumes the
            // event, so it keeps receiving move and up actions.
            layer.onTouch(event, this);
        }
        return true;
    }

    public float getViewHeight( ) {
        return viewHeight;
    }

    public float getViewWidth( ) {
        return viewWidth;
    }

}
