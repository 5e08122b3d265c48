// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.YAxis: the left or the
// right value axis, with labels outside the chart area.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }

    public enum YAxisLabelPosition {
        OUTSIDE_CHART
    }

    private final AxisDependency mAxisDependency;
    private YAxisLabelPosition mPosition = YAxisLabelPosition.OUTSIDE_CHART;

    public YAxis(AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public AxisDependency getAxisDependency() {
        return mAxisDependency;
    }

    public void setPosition(YAxisLabelPosition position) {
        mPosition = position;
    }

    /**
     * Ten percent of the data range stays free above and below the data.
     */
    @Override
    protected float spaceOf(float range) {
        return range * 0.1f;
    }
}
