/*
 * Wraps a Google Polyline as a MapPolyline; equals and hashCode come from the wrapped polyline, so
 * two wrappers of one polyline are equal.
 */
package com.brinorix.map.adapter;

import com.google.android.gms.maps.model.Polyline;
import com.brinorix.map.MapPolyline;

public class GooglePolyline implements MapPolyline {

    private Polyline polyline;
    /**
     * Protected, so GoogleMapDelegate in this package creates it; rejecting null keeps equals and
     * hashCode free of null checks.
     */
    protected GooglePolyline(Polyline polyline){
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
            } else if(o instanceof GooglePolyline){
                GooglePolyline googlePolyline = (GooglePolyline)o;
                result = this.polyline.equals(googlePolyline.polyline);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return polyline.hashCode();
    }
}
