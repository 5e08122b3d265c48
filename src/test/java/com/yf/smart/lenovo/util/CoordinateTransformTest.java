/*
 * Checks the WGS-84 to GCJ-02 conversion both ways at a point in China, and that points outside
 * China pass through unchanged. It also checks that AmapLocationManager hands a simulated GPS fix
 * to its listener close to where it was taken. The round trip and the listener check use loose
 * tolerances because the way back is approximate.
 */
package com.yf.smart.lenovo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.yf.smart.lenovo.location.AmapLocationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** GPS fixes and map points inside China differ by the GCJ-02 offset; elsewhere they are the same. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateTransformTest {

    @Test
    public void shiftsPointsInChinaBetweenTheTwoDatums() {
        // The forward shift at 39.915, 116.404 is about +0.00140 in latitude and +0.00624 in
        // longitude, checked to 1e-9.
        CoordinateTransform.LatLng gcj = CoordinateTransform.wgs84ToGcj02(39.915, 116.404);
        assertEquals(39.91640428150164, gcj.getLat(), 1e-9);
        assertEquals(116.41024449916938, gcj.getLng(), 1e-9);

        // The way back is approximate: within a metre (about 1e-5 degrees).
        CoordinateTransform.LatLng wgs = CoordinateTransform.gcj02ToWgs84(gcj.getLat(), gcj.getLng());
        assertEquals(39.915, wgs.getLat(), 1e-5);
        assertEquals(116.404, wgs.getLng(), 1e-5);
    }

    @Test
    public void aChinaFixThroughAMapLandsOnTheGpsFix() {
        Context app = RuntimeEnvironment.getApplication();
        // The grant is given before start, so the manager runs with fine location allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        final List<Location> fixes = new ArrayList<>();
        AmapLocationManager.LocationCallback callback = new AmapLocationManager.LocationCallback() {
            public void onStart() { }
            public void onLocation(Location location) { fixes.add(location); }
            public void onStop() { }
        };
        // The manager is a single shared instance, so the test stops it and removes its listener
        // afterwards to leave no listener behind for later tests.
        AmapLocationManager amap = AmapLocationManager.getInstance();
        amap.init(app);
        amap.addListener(callback);
        amap.start(null);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(31.2304);
        gps.setLongitude(121.4737);
        gps.setAccuracy(5);
        // The fix goes to the shadow LocationManager, and idling the main looper delivers it
        // before stop is called.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(gps);
        shadowOf(Looper.getMainLooper()).idle();
        amap.stop();
        amap.removeListener(callback);

        // Within a few metres (5e-5 degrees) of the GPS fix.
        assertEquals(1, fixes.size());
        // The tolerance here is 5e-5, not the 1e-9 of the forward check, because the fix that
        // arrives need only land near the GPS input.
        assertEquals(31.2304, fixes.get(0).getLatitude(), 5e-5);
        assertEquals(121.4737, fixes.get(0).getLongitude(), 5e-5);
    }

    @Test
    public void leavesPointsOutsideChinaAlone() {
        // Only the first point counts as inside China; the other two are outside.
        assertTrue(CoordinateTransform.isInChina(39.915, 116.404));
        assertFalse(CoordinateTransform.isInChina(52.52, 13.40));
        assertFalse(CoordinateTransform.isInChina(-33.87, 151.21));

        // With a tolerance of 0, both directions must return a point outside China exactly as
        // given.
        CoordinateTransform.LatLng berlin = CoordinateTransform.gcj02ToWgs84(52.52, 13.40);
        assertEquals(52.52, berlin.getLat(), 0);
        assertEquals(13.40, berlin.getLng(), 0);
        berlin = CoordinateTransform.wgs84ToGcj02(52.52, 13.40);
        assertEquals(52.52, berlin.getLat(), 0);
        assertEquals(13.40, berlin.getLng(), 0);
    }
}
