/*
 * Provider-neutral map operations that MapView hands to callers, implemented once for AMap and
 * once for Google Maps. Each implementation converts the neutral option types for its own
 * provider.
 */
package com.brinorix.map;

import android.graphics.Bitmap;

import com.brinorix.map.adapter.LatLng;
import com.brinorix.map.options.CameraPosition;
import com.brinorix.map.options.MapType;
import com.brinorix.map.options.MapUiSettings;
import com.brinorix.map.options.MarkerOptions;
import com.brinorix.map.options.PointList;
import com.brinorix.map.options.PolylineOptions;

public interface MapDelegate {
    void moveCamera(CameraPosition cameraPosition);
    void moveCameraToBounds(PointList bounds, int padding);
    void moveCameraToLocation(LatLng latLng, float zoom);
    void takeScreenshot(ScreenshotListener listener);
    void setUiSettings(MapUiSettings uiSettings);
    void setMapType(MapType mapType);
    MapPolyline addPolyline(PolylineOptions options);
    MapMarker addMarker(MarkerOptions options);
    void clear();

    void setMapLoadedListener(MapLoadedListener listener);

    public interface ScreenshotListener{
        /**
         * AMapDelegate passes AMap's own status through, while GoogleMapDelegate reports 1 when
         * its pixel scan finds a differing color and 0 otherwise, including for a null bitmap.
         */
        void onScreenshot(Bitmap bitmap, int status);
    }

    public interface MapLoadedListener{
        void onMapLoaded();
    }
}
