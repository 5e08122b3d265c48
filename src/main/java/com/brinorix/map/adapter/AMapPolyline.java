/*
 * Wraps an AMap Polyline as a MapPolyline; equals and hashCode come from the wrapped polyline, so
 * two wrappers of one polyline are equal.
 */
package com.brinorix.map.adapter;

import com.amap.api.maps.model.Polyline;
import com.brinorix.map.MapPolyline;

public class AMapPolyline implements MapPolyline {

    Polyline polyline;

    /**
     * Unlike the marker wrapper this constructor is public; rejecting null keeps equals and
     * hashCode free of null checks.
     */
    public AMapPolyline(Polyline polyline){
        if(polyline == null){
            throw new IllegalArgumentException("Polyline should not be null");
        }
        this.polyline = polyline;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o != null) {
            if(o == this){
                result = true;
            } else if(o instanceof AMapPolyline){
                AMapPolyline aMapPolyline = (AMapPolyline)o;
                result = this.polyline.equals(aMapPolyline.polyline);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return polyline.hashCode();
    }
}
