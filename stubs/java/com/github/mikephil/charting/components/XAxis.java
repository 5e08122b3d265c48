// Stand-in for MPAndroidChart 3's com.github.mikephil.charting.components.XAxis (the plain charts
// draw its labels below the data).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
