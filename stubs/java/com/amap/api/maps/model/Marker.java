// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Marker: a marker added to a map.
package com.amap.api.maps.model;

public final class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }
}
