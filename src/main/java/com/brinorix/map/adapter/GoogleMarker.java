/*
 * Wraps a Google Marker as a MapMarker; equals and hashCode come from the wrapped marker, so two
 * wrappers of one marker are equal.
 */
package com.brinorix.map.adapter;

import com.google.android.gms.maps.model.Marker;
import com.brinorix.map.MapMarker;

public class GoogleMarker implements MapMarker {

    private Marker marker;
    /**
     * Protected, so GoogleMapDelegate in this package creates it; rejecting null keeps equals and
     * hashCode free of null checks.
     */
    protected GoogleMarker(Marker marker){
        if(marker == null){
            throw new IllegalArgumentException("Marker should not be null");
        }
        this.marker = marker;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if(o != null) {
            if(o == this){
                result = true;
            } else if(o instanceof GoogleMarker){
                GoogleMarker googleMarker = (GoogleMarker)o;
                result = this.marker.equals(googleMarker.marker);
            }
        }
        return result;
    }

    @Override
    public int hashCode() {
        return marker.hashCode();
    }
}
