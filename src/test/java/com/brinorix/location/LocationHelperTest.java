/*
 * Exercises the location code under Robolectric. Each test grants or denies a location permission,
 * then starts LocationHelper or a provider with a callback that records fixes and status codes.
 * Simulated fixes are fed through the shadow LocationManager. The fix helper stamps each location
 * with a new time and idles the main looper for one second, so the updater has delivered before
 * the next assertion.
 */
package com.brinorix.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocationHelperTest {
    private Application app;
    private LocationManager manager;
    /**
     * Filled by the callback. JUnit makes a new instance for each test, so these lists and fixTime
     * never carry over between tests.
     */
    private final List<LocationData2> fixes = new ArrayList<>();
    private final List<Integer> statuses = new ArrayList<>();
    private long fixTime = System.currentTimeMillis();
    private final LocationCallback callback = new LocationCallback() {
        @Override
        public void onLocationChanged(LocationData2 data) {
            fixes.add(data);
        }

        @Override
        public void onStatusChanged(int status) {
            statuses.add(status);
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        LocationInitializer.initialize(app);
    }

    private void fix(String provider, double lat, float accuracy) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(114.05);
        location.setAccuracy(accuracy);
        location.setTime(fixTime += 1000); // each fix a time of its own, as the updater drops repeats
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void reportsTheFirstUsableFixAndThenStops() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertTrue(LocationHelper.start(callback));

        // The network fix at 800 m accuracy is not reported. The 10 m GPS fix is, and reporting
        // then stops, so the 5 m fix only updates getLastLocation.
        fix(LocationManager.NETWORK_PROVIDER, 22.4, 800);
        assertEquals(0, fixes.size());
        fix(LocationManager.GPS_PROVIDER, 22.5, 10);
        fix(LocationManager.GPS_PROVIDER, 22.6, 5);

        assertEquals(1, fixes.size());
        assertEquals(22.5, fixes.get(0).getLatitude(), 1e-9);
        assertEquals(22.6, LocationHelper.getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void gpsOnlyUpdatesKeepReportingTheBestFix() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A provider built directly with mode 0, a 1 s interval and a 30 s timeout, instead of
        // going through LocationHelper.
        LocationProvider provider = LocationConfig.getInstance().createProvider(0);
        LocationRequest2 request = new LocationRequest2();
        request.setMode(0);
        request.setInterval(1000L);
        request.setTimeout(30000L);
        provider.setRequest(request);
        assertTrue(provider.start(callback));

        fix(LocationManager.GPS_PROVIDER, 22.5, 10);
        fix(LocationManager.NETWORK_PROVIDER, 22.7, 5);
        fix(LocationManager.GPS_PROVIDER, 22.6, 400);
        provider.stop();
        fix(LocationManager.GPS_PROVIDER, 22.8, 5);

        // Two reports in all, the second still at 22.5: neither the network fix nor the 400 m GPS
        // fix displaces the 10 m fix, and the fix after stop adds nothing.
        assertEquals(2, fixes.size());
        assertEquals(22.5, fixes.get(1).getLatitude(), 1e-9);
    }

    @Test
    public void timesOutOnceWhenNoProviderAnswers() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(LocationHelper.start(callback));

        // Coarse permission only and no fix for 32 seconds: the callback gets exactly one status,
        // 0, and no location.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(32));

        assertEquals(0, fixes.size());
        assertEquals(1, statuses.size());
        assertEquals(0, (int) statuses.get(0));
    }

    @Test
    public void startsNothingWithoutALocationPermission() {
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // With both permissions denied, start returns false and the last location stays invalid.
        assertFalse(LocationHelper.start(callback));
        assertFalse(LocationHelper.getLastLocation().isValid());
    }
}
