/*
 * Adapts an AMap instance to MapDelegate: each call converts the neutral options with
 * AMapConverter, calls the matching AMap method and wraps any returned marker or polyline.
 * AMapLifecycle.getMapAsync creates instances for the view it holds. Camera moves are immediate,
 * not animated, and the screenshot and map-loaded callbacks are forwarded to the neutral
 * listeners.
 */
package com.brinorix.map.adapter;

import android.graphics.Bitmap;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.brinorix.map.MapDelegate;
import com.brinorix.map.MapMarker;
import com.brinorix.map.MapPolyline;
import com.brinorix.map.util.AMapConverter;
import com.brinorix.map.options.CameraPosition;
import com.brinorix.map.options.MapType;
import com.brinorix.map.options.MapUiSettings;
import com.brinorix.map.options.MarkerOptions;
import com.brinorix.map.options.PointList;
import com.brinorix.map.options.PolylineOptions;

public class AMapDelegate implements MapDelegate {

    private AMap aMap;

    public AMapDelegate(AMap aMap) {
        this.aMap = aMap;
    }

    @Override
    public void clear() {
        aMap.clear();
    }

    @Override
    public MapMarker addMarker(MarkerOptions options) {
        // If AMap returns a null marker, the AMapMarker constructor throws
        // IllegalArgumentException here.
        Marker marker = aMap.addMarker(AMapConverter.toMarkerOptions(options));
        MapMarker amMarker = new AMapMarker(marker);
        return amMarker;
    }

    @Override
    public MapPolyline addPolyline(PolylineOptions options) {
        // A null polyline from AMap makes the AMapPolyline constructor throw
        // IllegalArgumentException.
        Polyline polyline = aMap.addPolyline(AMapConverter.toPolylineOptions(options));
        MapPolyline amPolyline = new AMapPolyline(polyline);
        return amPolyline;
    }

    @Override
    public void setUiSettings(MapUiSettings uiSettings) {
        // Copies eight flags from the neutral settings onto AMap's UiSettings, one setter per
        // flag.
        UiSettings aUiSettings = aMap.getUiSettings();
        aUiSettings.setMyLocationButtonEnabled(uiSettings.isMyLocationButtonEnabled());
        aUiSettings.setIndoorSwitchEnabled(uiSettings.isIndoorSwitchEnabled());

        aUiSettings.setZoomGesturesEnabled(uiSettings.isZoomGesturesEnabled());
        aUiSettings.setZoomControlsEnabled(uiSettings.isZoomControlsEnabled());

        aUiSettings.setTiltGesturesEnabled(uiSettings.isTiltGesturesEnabled());
        aUiSettings.setScrollGesturesEnabled(uiSettings.isScrollGesturesEnabled());
        aUiSettings.setRotateGesturesEnabled(uiSettings.isRotateGesturesEnabled());

        aUiSettings.setCompassEnabled(uiSettings.isCompassEnabled());
    }

    @Override
    public void setMapType(MapType mapType) {
        aMap.setMapType(AMapConverter.toMapType(mapType));
    }

    @Override
    public void moveCamera(CameraPosition cameraPosition) {
        aMap.moveCamera(CameraUpdateFactory.newCameraPosition(AMapConverter.toCameraPosition(cameraPosition)));
    }

    @Override
    public void moveCameraToBounds(PointList bounds, int padding) {
        // The padding is passed unchanged to newLatLngBounds around the converted point list.
        aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(AMapConverter.toLatLngBounds(bounds), padding));
    }

    @Override
    public void moveCameraToLocation(LatLng latLng, float zoom) {
        aMap.moveCamera(CameraUpdateFactory.newLatLngZoom(AMapConverter.toLatLng(latLng), zoom));
    }

    @Override
    public void takeScreenshot(final ScreenshotListener listener) {
        // AMap declares two callbacks; only the overload with a status reaches the listener,
        // getting the status unchanged after it is logged.
        aMap.getMapScreenShot(new AMap.OnMapScreenShotListener() {
            @Override
            public void onMapScreenShot(Bitmap bitmap) {
            }

            @Override
            public void onMapScreenShot(Bitmap bitmap,int status) {
                Log.i("MapScreenShot", "AMap - status:"+status);
                if(listener != null){
                    listener.onScreenshot(bitmap, status);
                }
            }
        });
    }

    @Override
    public void setMapLoadedListener(final MapLoadedListener listener) {
        // With a null map no listener is registered, so MapView never sets mapReady.
        if(aMap != null){
            aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
                @Override
                public void onMapLoaded() {
                    if(listener != null){
                        listener.onMapLoaded();
                    }
                }
            });
        }
    }
}
