package com.brinorix.map.util;

/**
 * Whether a point lies in the rectangle around China where AMap serves the map.
 */
public class ChinaBoundsChecker {
    public static boolean isInChina(double lat, double lng) {
        return lng >= 72.004 && lng <= 137.8347 && lat >= 0.8293 && lat <= 55.8271;
    }
}
