// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Polyline: a line added
// to a map.
package com.google.android.gms.maps.model;

public final class Polyline {

    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }
}
