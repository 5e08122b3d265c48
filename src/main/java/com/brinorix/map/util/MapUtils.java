/*
 * Distance on a sphere of mean Earth radius, computed with the haversine formula.
 */
package com.brinorix.map.util;

import com.brinorix.map.adapter.LatLng;

public class MapUtils {
    private static final double EARTH_RADIUS_IN_METER = 6371000;

    /**
     * Great-circle distance in metres.
     */
    public static double distance(LatLng a, LatLng b) {
        double lat1 = Math.toRadians(a.latitude);
        double lat2 = Math.toRadians(b.latitude);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // The min caps rounding above 1, which would make asin NaN. One degree of latitude:
        // h≈7.615e-5, giving 2·6371000·0.0087266≈111195 m.
        return 2 * EARTH_RADIUS_IN_METER * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
