/*
 * Checks that MapView picks its map engine from the starting centre: Google Maps for a point in
 * Paris and AMap for one in Shenzhen. It also checks that the MapDelegate handed out drives that
 * engine. show builds and resumes a view in a real Activity and collects delegates through the
 * ready listener. googleMapOf reads the Google map behind the view, so the delegate's effects can
 * be checked on the engine itself.
 */
package com.brinorix.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brinorix.map.adapter.LatLng;
import com.brinorix.map.options.CameraPosition;
import com.brinorix.map.options.MapType;
import com.brinorix.map.options.MarkerOptions;
import com.brinorix.map.options.PointList;
import com.brinorix.map.options.PolylineOptions;
import com.brinorix.map.util.MapUtils;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MapViewTest {
    private final List<MapDelegate> ready = new ArrayList<>();

    private MapView show(LatLng center) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapView mapView = new MapView(activity, center);
        activity.setContentView(mapView);
        mapView.onCreate(null);
        // The listener is set before onResume and the looper is idled afterwards, so the ready
        // callback lands in the list before show returns.
        mapView.setMapReadyListener(new MapView.MapReadyListener() {
            @Override
            public void onMapReady(MapDelegate mapDelegate) {
                ready.add(mapDelegate);
            }
        });
        mapView.onResume();
        idle();
        return mapView;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static GoogleMap googleMapOf(MapView mapView) {
        // A one-element array lets the anonymous callback hand the map out; it stays null unless
        // the idle lets getMapAsync answer.
        final GoogleMap[] map = new GoogleMap[1];
        ((com.google.android.gms.maps.MapView) mapView.getChildAt(0)).getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map[0] = googleMap;
            }
        });
        idle();
        return map[0];
    }

    @Test
    public void outsideChinaGoogleMapsDrawsTheRouteAndTakesASnapshot() {
        MapView mapView = show(new LatLng(48.85, 2.35));

        // Type 1 is the Google engine. It is reported ready once, with the camera on the given
        // centre at zoom 15.
        assertEquals(1, mapView.getMapType());
        assertEquals(1, ready.size());
        MapDelegate delegate = ready.get(0);
        GoogleMap googleMap = googleMapOf(mapView);
        assertEquals(48.85, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(15f, googleMap.getCameraPosition().zoom, 0f);

        assertNotNull(delegate.addMarker(new MarkerOptions().setPosition(new LatLng(48.85, 2.35))));
        assertNotNull(delegate.addPolyline(new PolylineOptions().add(new LatLng(48.85, 2.35), new LatLng(48.87, 2.39))));
        delegate.moveCameraToBounds(new PointList().addPoint(new LatLng(48.85, 2.35)).addPoint(new LatLng(48.87, 2.39)), 20);
        delegate.setMapType(MapType.SATELLITE);
        // The bounds camera centres on the midpoint of the two points: (48.85 + 48.87) / 2 = 48.86
        // and (2.35 + 2.39) / 2 = 2.37.
        assertEquals(48.86, googleMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(2.37, googleMap.getCameraPosition().target.longitude, 1e-9);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, googleMap.getMapType());

        final List<Bitmap> shots = new ArrayList<>();
        final List<Integer> statuses = new ArrayList<>();
        delegate.takeScreenshot(new MapDelegate.ScreenshotListener() {
            @Override
            public void onScreenshot(Bitmap bitmap, int status) {
                shots.add(bitmap);
                statuses.add(status);
            }
        });
        idle();
        // The snapshot arrives after an idle, as wide as the view, with status 0.
        assertEquals(mapView.getWidth(), shots.get(0).getWidth());
        assertEquals(0, (int) statuses.get(0));
    }

    @Test
    public void insideChinaAMapIsUsedAndTheCameraFollows() {
        MapView mapView = show(new LatLng(22.54, 114.05));

        // Type 0, with an AMap view as the first child; the delegate's moveCamera then shows up on
        // the AMap camera.
        assertEquals(0, mapView.getMapType());
        assertTrue(mapView.getChildAt(0) instanceof com.amap.api.maps.MapView);
        com.amap.api.maps.AMap aMap = ((com.amap.api.maps.MapView) mapView.getChildAt(0)).getMap();
        assertEquals(114.05, aMap.getCameraPosition().target.longitude, 1e-9);

        ready.get(0).moveCamera(CameraPosition.builder().setZoom(12f).setTarget(new LatLng(22.6, 114.1)).build());
        assertEquals(12f, aMap.getCameraPosition().zoom, 0f);
        assertEquals(22.6, aMap.getCameraPosition().target.latitude, 1e-9);
    }

    @Test
    public void distanceIsMeasuredAlongTheEarth() {
        // One degree of latitude gives about 111195 m, which is 6371000 × π / 180, matching an arc
        // on a sphere of 6371 km radius, checked to within 1 m. Equal points give exactly 0.
        assertEquals(111195, MapUtils.distance(new LatLng(22, 114), new LatLng(23, 114)), 1);
        assertEquals(0, MapUtils.distance(new LatLng(22, 114), new LatLng(22, 114)), 0);
    }
}
