// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.AxisBase: range, labels,
// grid and limit lines of one chart axis.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {

    private boolean mDrawGridLines = true;
    private boolean mCustomMin;
    private boolean mCustomMax;
    private float mAxisMinimum;
    private float mAxisMaximum;
    private float mGranularity;
    private IAxisValueFormatter mValueFormatter;
    private int mLabelCount = 6;
    private boolean mForceLabels;
    private final List<LimitLine> mLimitLines = new ArrayList<>();
    private boolean mDrawLimitLinesBehindData;

    public void setDrawGridLines(boolean enabled) {
        mDrawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return mDrawGridLines;
    }

    /**
     * Fixes the lower end of the axis instead of taking it from the data.
     */
    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mAxisMinimum = min;
    }

    /**
     * Fixes the upper end of the axis instead of taking it from the data.
     */
    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /**
     * The smallest step between two labels.
     */
    public void setGranularity(float granularity) {
        mGranularity = granularity;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        mValueFormatter = formatter;
    }

    public void setLabelCount(int count) {
        setLabelCount(count, false);
    }

    /**
     * @param force true places exactly count labels, evenly from minimum to maximum
     */
    public void setLabelCount(int count, boolean force) {
        mLabelCount = Math.max(2, count);
        mForceLabels = force;
    }

    public void addLimitLine(LimitLine line) {
        mLimitLines.add(line);
    }

    public void removeAllLimitLines() {
        mLimitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return mLimitLines;
    }

    public void setDrawLimitLinesBehindData(boolean enabled) {
        mDrawLimitLinesBehindData = enabled;
    }

    public boolean isDrawLimitLinesBehindDataEnabled() {
        return mDrawLimitLinesBehindData;
    }

    /**
     * Sets the axis range from the data's range (min greater than max means no data), keeping a
     * minimum or maximum that was fixed by the caller.
     */
    public void calculate(float dataMin, float dataMax) {
        if (dataMin > dataMax) {
            dataMin = 0f;
            dataMax = 0f;
        }
        float space = spaceOf(dataMax - dataMin);
        mAxisMinimum = mCustomMin ? mAxisMinimum : dataMin - space;
        mAxisMaximum = mCustomMax ? mAxisMaximum : dataMax + space;
        if (mAxisMaximum - mAxisMinimum <= 0f) {
            if (!mCustomMax) {
                mAxisMaximum = mAxisMinimum + 1f;
            } else if (!mCustomMin) {
                mAxisMinimum = mAxisMaximum - 1f;
            }
        }
    }

    /**
     * Room left beyond the data at each end of the axis.
     */
    protected float spaceOf(float range) {
        return 0f;
    }

    /**
     * The values at which labels (and grid lines) stand.
     */
    public float[] getLabelValues() {
        float range = mAxisMaximum - mAxisMinimum;
        if (range <= 0f) {
            return new float[]{mAxisMinimum};
        }
        if (mForceLabels) {
            float[] values = new float[mLabelCount];
            for (int i = 0; i < mLabelCount; i++) {
                values[i] = mAxisMinimum + range * i / (mLabelCount - 1);
            }
            return values;
        }
        float step = range / (mLabelCount - 1);
        if (mGranularity > 0f && step < mGranularity) {
            step = mGranularity;
        } else if (mGranularity > 0f) {
            step = (float) Math.ceil(step / mGranularity) * mGranularity;
        }
        List<Float> list = new ArrayList<>();
        for (float v = (float) Math.ceil(mAxisMinimum / step) * step; v <= mAxisMaximum + step / 1000f; v += step) {
            list.add(v);
        }
        float[] values = new float[list.size()];
        for (int i = 0; i < values.length; i++) {
            values[i] = list.get(i);
        }
        return values;
    }

    public String getFormattedLabel(float value) {
        if (mValueFormatter != null) {
            return mValueFormatter.getFormattedValue(value, this);
        }
        if (value == Math.rint(value)) {
            return Integer.toString(Math.round(value));
        }
        return String.format(java.util.Locale.US, "%.1f", value);
    }
}
