/*
 * Holds an ordered, growable list of points. getPoints returns the live list, so callers that
 * change it change the series directly. Points are stored by reference, not copied.
 */
package com.yf.lib.ui.views.chart;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class PointSeries {
    private List<PointF> points;
    private List<PointF> extraPoints;

    public PointSeries() {
        this.points = new ArrayList<>();
        this.extraPoints = new ArrayList<>();
    }

    protected void clearPoints() {
        points.clear();
        extraPoints.clear();
    }

    public List<PointF> getPoints() {
        return points;
    }

    public void addPoint(PointF p) {
        points.add(p);
    }

    public void addPoints(PointF... ps) {
        for (PointF p : ps) {
            points.add(p);
        }
    }

    public void addAllPoints(Iterable<PointF> ps) {
        for (PointF p : ps) {
            points.add(p);
        }
    }
}
