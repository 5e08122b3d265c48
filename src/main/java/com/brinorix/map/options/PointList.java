/*
 * Ordered, growable point list used as camera bounds; addPoint accepts null and duplicates and
 * chains, and getPoints returns the backing list itself.
 */
package com.brinorix.map.options;

import com.brinorix.map.adapter.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PointList {

    private final List<LatLng> points = new ArrayList<>();

    public PointList() {
    }

    public PointList addPoint(LatLng latLng){
        this.points.add(latLng);
        return this;
    }

    public List<LatLng> getPoints(){
        return points;
    }
}
