// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker: a marker added
// to a map.
package com.google.android.gms.maps.model;

public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }
}
