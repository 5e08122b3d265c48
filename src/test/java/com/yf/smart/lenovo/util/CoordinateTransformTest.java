package com.yf.smart.lenovo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** GPS fixes and map points inside China differ by the GCJ-02 offset; elsewhere they are the same. */
public class CoordinateTransformTest {

    @Test
    public void shiftsPointsInChinaBetweenTheTwoDatums() {
        CoordinateTransform.LatLng gcj = CoordinateTransform.wgs84ToGcj02(39.915, 116.404);
        assertEquals(39.91640428150164, gcj.getLat(), 1e-9);
        assertEquals(116.41024449916938, gcj.getLng(), 1e-9);

        // The way back is approximate: within a metre (about 1e-5 degrees).
        CoordinateTransform.LatLng wgs = CoordinateTransform.gcj02ToWgs84(gcj.getLat(), gcj.getLng());
        assertEquals(39.915, wgs.getLat(), 1e-5);
        assertEquals(116.404, wgs.getLng(), 1e-5);
    }

    @Test
    public void leavesPointsOutsideChinaAlone() {
        assertTrue(CoordinateTransform.isInChina(39.915, 116.404));
        assertFalse(CoordinateTransform.isInChina(52.52, 13.40));
        assertFalse(CoordinateTransform.isInChina(-33.87, 151.21));

        CoordinateTransform.LatLng berlin = CoordinateTransform.gcj02ToWgs84(52.52, 13.40);
        assertEquals(52.52, berlin.getLat(), 0);
        assertEquals(13.40, berlin.getLng(), 0);
        berlin = CoordinateTransform.wgs84ToGcj02(52.52, 13.40);
        assertEquals(52.52, berlin.getLat(), 0);
        assertEquals(13.40, berlin.getLng(), 0);
    }
}
