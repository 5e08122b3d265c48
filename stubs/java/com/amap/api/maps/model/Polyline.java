// Stand-in for the AMap 3D map SDK's com.amap.api.maps.model.Polyline: a line added to a map.
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {

    private final PolylineOptions mOptions;

    public Polyline(PolylineOptions options) {
        mOptions = options;
    }

    public List<LatLng> getPoints() {
        return mOptions.getPoints();
    }
}
