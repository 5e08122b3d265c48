/*
 * Shifts a point between the two datums by an offset computed from its own latitude and longitude;
 * both directions return points that ChinaBoundsChecker places outside China unchanged. offset
 * evaluates two series in the distance from a reference point and converts them to degrees at the
 * point's latitude, and gcj02ToWgs84 subtracts the same offset that wgs84ToGcj02 adds.
 */
package com.yf.smart.lenovo.util;

import com.brinorix.map.util.ChinaBoundsChecker;

/**
 * Converts between WGS-84 (GPS) and GCJ-02, the datum that maps use inside China. Points outside
 * China are the same in both.
 */
public class CoordinateTransform {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * An immutable latitude and longitude pair in degrees.
     */
    public static class LatLng {
        private final double lat;
        private final double lng;

        public LatLng(double lat, double lng) {
            this.lat = lat;
            this.lng = lng;
        }

        public double getLat() {
            return lat;
        }

        public double getLng() {
            return lng;
        }
    }

    public static boolean isInChina(double lat, double lng) {
        return ChinaBoundsChecker.isInChina(lat, lng);
    }

    public static LatLng wgs84ToGcj02(double lat, double lng) {
        if (!isInChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double[] d = offset(lat, lng);
        return new LatLng(lat + d[0], lng + d[1]);
    }

    /**
     * The offset at the GCJ-02 point taken back, which is within a few metres of the exact inverse.
     */
    public static LatLng gcj02ToWgs84(double lat, double lng) {
        // The check is made on the GCJ-02 point as given.
        if (!isInChina(lat, lng)) {
            return new LatLng(lat, lng);
        }
        double[] d = offset(lat, lng);
        return new LatLng(lat - d[0], lng - d[1]);
    }

    private static double[] offset(double lat, double lng) {
        // x and y are degrees from 105°E and 35°N; wave(x) enters both series.
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + wave(x) + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - EE * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        // Each series becomes degrees by dividing by the length of one degree at this latitude,
        // built from A and EE: along the meridian for latitude, and along the parallel, scaled by
        // cos(lat), for longitude.
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new double[]{dLat, dLng};
    }

    private static double wave(double x) {
        return (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
    }
}
