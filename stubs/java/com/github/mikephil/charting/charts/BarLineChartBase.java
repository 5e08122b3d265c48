// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.charts.BarLineChartBase (with what
// the callers use of its base class Chart): a plain View that scales its data to the view and
// draws axis labels, grid and limit lines around what the subclass draws; a tap shows the marker
// at the nearest entry. No zooming or dragging.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.ComponentBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.IMarker;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.interfaces.datasets.IDataSet;

public abstract class BarLineChartBase<T extends ChartData<? extends IDataSet<? extends Entry>>> extends View {

    protected T mData;
    /**
     * The description and legend are kept only for their setters and are never drawn, unlike
     * MPAndroidChart, which draws both on a chart by default.
     */
    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis(YAxis.AxisDependency.LEFT);
    private final YAxis mAxisRight = new YAxis(YAxis.AxisDependency.RIGHT);
    private IMarker mMarker;
    private Highlight mHighlight;
    private boolean mTouchEnabled = true;
    /**
     * This flag, like mScaleEnabled and mPinchZoom, is only stored: the stub never drags or zooms,
     * while MPAndroidChart's charts drag and scale by default.
     */
    private boolean mDragEnabled = true;
    private boolean mScaleEnabled = true;
    private boolean mPinchZoom;
    private float mExtraTopOffset;
    protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The area the data is scaled into, set on each draw.
     */
    protected final RectF mContentRect = new RectF();

    public BarLineChartBase(Context context) {
        super(context);
    }

    public BarLineChartBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public void setData(T data) {
        mData = data;
        mHighlight = null;
        notifyDataSetChanged();
    }

    public T getData() {
        return mData;
    }

    /**
     * Redraws after the data changed.
     */
    public void notifyDataSetChanged() {
        // This only redraws, because onDraw recomputes the axis ranges and the content area on
        // every draw; MPAndroidChart does that work here instead.
        invalidate();
    }

    public void setMarker(IMarker marker) {
        mMarker = marker;
    }

    public void setTouchEnabled(boolean enabled) {
        mTouchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        mDragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        mScaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    /**
     * @param offset room in dp above the data
     */
    public void setExtraTopOffset(float offset) {
        mExtraTopOffset = offset;
        invalidate();
    }

    /**
     * The x range the data is drawn over, before the axis applies a fixed minimum or maximum.
     */
    protected float getDataXMin() {
        return mData.getXMin();
    }

    protected float getDataXMax() {
        return mData.getXMax();
    }

    protected abstract void drawData(Canvas canvas);

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    protected YAxis axisOf(IDataSet<?> set) {
        return set.getAxisDependency() == YAxis.AxisDependency.LEFT ? mAxisLeft : mAxisRight;
    }

    protected float xToPixel(float x) {
        float range = mXAxis.getAxisMaximum() - mXAxis.getAxisMinimum();
        return mContentRect.left + (x - mXAxis.getAxisMinimum()) / range * mContentRect.width();
    }

    protected float yToPixel(float y, YAxis axis) {
        float range = axis.getAxisMaximum() - axis.getAxisMinimum();
        return mContentRect.bottom - (y - axis.getAxisMinimum()) / range * mContentRect.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mData == null) {
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(247, 189, 51));
            mPaint.setTextSize(dp(12f));
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No chart data available.", getWidth() / 2f, getHeight() / 2f, mPaint);
            return;
        }
        mXAxis.calculate(getDataXMin(), getDataXMax());
        float leftMin = mData.getYMin(YAxis.AxisDependency.LEFT);
        float leftMax = mData.getYMax(YAxis.AxisDependency.LEFT);
        float rightMin = mData.getYMin(YAxis.AxisDependency.RIGHT);
        float rightMax = mData.getYMax(YAxis.AxisDependency.RIGHT);
        // An axis without data of its own shows the other axis' range.
        if (leftMin > leftMax) {
            leftMin = rightMin;
            leftMax = rightMax;
        } else if (rightMin > rightMax) {
            rightMin = leftMin;
            rightMax = leftMax;
        }
        mAxisLeft.calculate(leftMin, leftMax);
        mAxisRight.calculate(rightMin, rightMax);

        float offset = dp(10f);
        mContentRect.set(getPaddingLeft() + offset + labelWidth(mAxisLeft),
                getPaddingTop() + offset + dp(mExtraTopOffset),
                getWidth() - getPaddingRight() - offset - labelWidth(mAxisRight),
                getHeight() - getPaddingBottom() - offset - (mXAxis.isEnabled() ? dp(mXAxis.getTextSize()) + dp(4f) : 0f));
        if (mContentRect.width() <= 0f || mContentRect.height() <= 0f) {
            return;
        }
        // Only grid lines and labels are drawn, with no axis line along the edge of the content
        // area, which MPAndroidChart draws by default.
        drawYAxis(canvas, mAxisLeft, true);
        drawYAxis(canvas, mAxisRight, false);
        // The x labels always go below the content area here, but MPAndroidChart's XAxis defaults
        // to XAxisPosition.TOP and draws them above.
        drawXAxis(canvas);
        // Only the x axis' limit lines are drawn, and the x axis' behind-data flag places them;
        // MPAndroidChart also draws limit lines added to either YAxis.
        if (mXAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        canvas.save();
        canvas.clipRect(mContentRect);
        drawData(canvas);
        canvas.restore();
        if (!mXAxis.isDrawLimitLinesBehindDataEnabled()) {
            drawLimitLines(canvas);
        }
        drawMarker(canvas);
    }

    private float labelWidth(YAxis axis) {
        if (!axis.isEnabled()) {
            return 0f;
        }
        mPaint.setTextSize(dp(axis.getTextSize()));
        float width = 0f;
        for (float value : axis.getLabelValues()) {
            width = Math.max(width, mPaint.measureText(axis.getFormattedLabel(value)));
        }
        return width + dp(4f);
    }

    private void prepareTextPaint(ComponentBase component, Paint.Align align) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setPathEffect(null);
        mPaint.setColor(component.getTextColor());
        mPaint.setTextSize(dp(component.getTextSize()));
        mPaint.setTextAlign(align);
    }

    private void prepareGridPaint() {
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setPathEffect(null);
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(dp(1f) / 2f);
    }

    private void drawXAxis(Canvas canvas) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        float lastRight = -Float.MAX_VALUE;
        for (float value : mXAxis.getLabelValues()) {
            float x = xToPixel(value);
            if (mXAxis.isDrawGridLinesEnabled()) {
                prepareGridPaint();
                canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
            }
            prepareTextPaint(mXAxis, Paint.Align.CENTER);
            String label = mXAxis.getFormattedLabel(value);
            float half = mPaint.measureText(label) / 2f;
            // A label that would overlap the one before it is left out.
            if (x - half > lastRight) {
                canvas.drawText(label, x, mContentRect.bottom + dp(2f) - mPaint.ascent(), mPaint);
                lastRight = x + half + dp(2f);
            }
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, boolean left) {
        if (!axis.isEnabled()) {
            return;
        }
        for (float value : axis.getLabelValues()) {
            float y = yToPixel(value, axis);
            if (axis.isDrawGridLinesEnabled()) {
                prepareGridPaint();
                canvas.drawLine(mContentRect.left, y, mContentRect.right, y, mPaint);
            }
            prepareTextPaint(axis, left ? Paint.Align.RIGHT : Paint.Align.LEFT);
            float x = left ? mContentRect.left - dp(4f) : mContentRect.right + dp(4f);
            canvas.drawText(axis.getFormattedLabel(value), x, y - (mPaint.ascent() + mPaint.descent()) / 2f, mPaint);
        }
    }

    private void drawLimitLines(Canvas canvas) {
        for (LimitLine line : mXAxis.getLimitLines()) {
            float x = xToPixel(line.getLimit());
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setColor(line.getLineColor());
            mPaint.setStrokeWidth(dp(line.getLineWidth()));
            float[] dash = line.getDash();
            mPaint.setPathEffect(dash == null ? null : new DashPathEffect(new float[]{dp(dash[0]), dp(dash[1])}, dash[2]));
            canvas.drawLine(x, mContentRect.top, x, mContentRect.bottom, mPaint);
            String label = line.getLabel();
            if (label != null && label.length() > 0) {
                boolean right = line.getLabelPosition() == LimitLine.LimitLabelPosition.RIGHT_BOTTOM;
                prepareTextPaint(line, right ? Paint.Align.LEFT : Paint.Align.RIGHT);
                float textX = right ? x + dp(line.getLineWidth()) + dp(2f) : x - dp(line.getLineWidth()) - dp(2f);
                canvas.drawText(label, textX, mContentRect.bottom - dp(2f), mPaint);
            }
        }
    }

    private void drawMarker(Canvas canvas) {
        if (mMarker == null || mHighlight == null || mHighlight.getDataSetIndex() >= mData.getDataSetCount()) {
            return;
        }
        IDataSet<? extends Entry> set = mData.getDataSetByIndex(mHighlight.getDataSetIndex());
        for (int i = 0; i < set.getEntryCount(); i++) {
            Entry e = set.getEntryForIndex(i);
            if (e.getX() == mHighlight.getX() && e.getY() == mHighlight.getY()) {
                mMarker.refreshContent(e, mHighlight);
                mMarker.draw(canvas, xToPixel(e.getX()), yToPixel(e.getY(), axisOf(set)));
                return;
            }
        }
    }

    /**
     * A tap highlights the entry nearest to it in x, or clears the highlight when that entry is
     * already highlighted.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mTouchEnabled || mData == null || mContentRect.width() <= 0f) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Highlight nearest = null;
            float best = Float.MAX_VALUE;
            for (int s = 0; s < mData.getDataSetCount(); s++) {
                IDataSet<? extends Entry> set = mData.getDataSetByIndex(s);
                if (!set.isHighlightEnabled()) {
                    continue;
                }
                for (int i = 0; i < set.getEntryCount(); i++) {
                    Entry e = set.getEntryForIndex(i);
                    // Distance is measured in x pixels only, so the entry nearest in x wins
                    // whatever its height; MPAndroidChart's highlighter also weighs the y
                    // distance.
                    float distance = Math.abs(xToPixel(e.getX()) - event.getX());
                    if (distance < best) {
                        best = distance;
                        nearest = new Highlight(e.getX(), e.getY(), s);
                    }
                }
            }
            boolean same = nearest != null && mHighlight != null && nearest.getX() == mHighlight.getX()
                    && nearest.getDataSetIndex() == mHighlight.getDataSetIndex();
            mHighlight = same ? null : nearest;
            invalidate();
            performClick();
        }
        return true;
    }
}
