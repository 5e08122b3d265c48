/*
 * Adapts a GoogleMap to MapDelegate as AMapDelegate does for AMap: options go through
 * GoogleMapConverter, results are wrapped in GoogleMarker and GooglePolyline, and camera moves are
 * immediate. The screenshot path differs: rather than a provider status, it computes one by
 * scanning a strip of the snapshot for a pixel that differs from a reference pixel.
 * GoogleMapLifecycle creates instances once Google delivers the map.
 */
package com.brinorix.map.adapter;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.brinorix.map.MapDelegate;
import com.brinorix.map.MapMarker;
import com.brinorix.map.MapPolyline;
import com.brinorix.map.util.GoogleMapConverter;
import com.brinorix.map.options.CameraPosition;
import com.brinorix.map.options.MapType;
import com.brinorix.map.options.MapUiSettings;
import com.brinorix.map.options.MarkerOptions;
import com.brinorix.map.options.PointList;
import com.brinorix.map.options.PolylineOptions;

public class GoogleMapDelegate implements MapDelegate {

    private GoogleMap googleMap;
    private Handler handler = new Handler();

    /**
     * Protected; GoogleMapLifecycle in this package creates it.
     */
    protected GoogleMapDelegate(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    @Override
    public void clear() {
        googleMap.clear();
    }

    @Override
    public MapMarker addMarker(MarkerOptions options) {
        Marker marker = googleMap.addMarker(GoogleMapConverter.toMarkerOptions(options));
        MapMarker googleMarker = new GoogleMarker(marker);
        return googleMarker;
    }

    @Override
    public MapPolyline addPolyline(PolylineOptions options) {
        Polyline polyline = googleMap.addPolyline(GoogleMapConverter.toPolylineOptions(options));
        MapPolyline googlePolyline = new GooglePolyline(polyline);
        return googlePolyline;
    }

    @Override
    public void setUiSettings(MapUiSettings uiSettings) {
        UiSettings gUiSettings = googleMap.getUiSettings();

        gUiSettings.setMyLocationButtonEnabled(uiSettings.isMyLocationButtonEnabled());
        // Google has no indoor switch, so the neutral indoor flag drives the indoor level picker.
        gUiSettings.setIndoorLevelPickerEnabled(uiSettings.isIndoorSwitchEnabled());

        gUiSettings.setZoomGesturesEnabled(uiSettings.isZoomGesturesEnabled());
        gUiSettings.setZoomControlsEnabled(uiSettings.isZoomControlsEnabled());

        gUiSettings.setTiltGesturesEnabled(uiSettings.isTiltGesturesEnabled());
        gUiSettings.setScrollGesturesEnabled(uiSettings.isScrollGesturesEnabled());
        gUiSettings.setRotateGesturesEnabled(uiSettings.isRotateGesturesEnabled());

        gUiSettings.setCompassEnabled(uiSettings.isCompassEnabled());
    }

    @Override
    public void setMapType(MapType mapType) {
        googleMap.setMapType(GoogleMapConverter.toMapType(mapType));
    }

    @Override
    public void moveCamera(CameraPosition cameraPosition) {
        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(GoogleMapConverter.toCameraPosition(cameraPosition)));
    }

    @Override
    public void moveCameraToBounds(PointList bounds, int padding) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(GoogleMapConverter.toLatLngBounds(bounds), padding));
    }

    @Override
    public void moveCameraToLocation(LatLng latLng, float zoom) {
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(GoogleMapConverter.toLatLng(latLng), zoom));
    }

    /**
     * The reference pixel is (width-9, 8); the scan covers x from width-9 down to width-58 and y
     * from 8 to height-9. For a 100×200 snapshot that is x 91 down to 42 and y 8 to 191, 50×184
     * pixels. getPixel throws IllegalArgumentException outside the bitmap, so the snapshot needs
     * at least 58 pixels of width and 9 of height.
     */
    @Override
    public void takeScreenshot(final ScreenshotListener listener) {
        // status为1表示右侧区域内存在与参考像素不同的颜色，0表示颜色一致或截图为空
        this.googleMap.snapshot(new GoogleMap.SnapshotReadyCallback() {
            @Override
            public void onSnapshotReady(Bitmap bitmap) {
                // With no listener the snapshot is dropped and no scan runs.
                if(listener != null) {
                    if (bitmap != null) {
                        //上下16个像素点裁剪
                        int height = bitmap.getHeight() - 16;
                        //获取图片在右上角的第一个像素点颜色值(注意：安卓里面，像素点的获取是从左上角开始)
                        //getWidth()获取图片宽度，从1开始，getPixel(x,y)从0开始！！
                        //getPixel(X, Y)其中X的取值范围为0~width-1, Y的取值范围为0~height-1
                        //所以height需要上下裁剪掉8个像素点,这里截取背景图的右边50个像素点以内的图
                        int color = bitmap.getPixel(bitmap.getWidth() - 1 - 8, 8);
                        // Columns go leftward from the right edge, each top to bottom; the first
                        // differing pixel reports status 1 and ends the scan.
                        for (int w = 0; w < 50; w++) {
                            for (int h = 0; h < height; h++) {
                                if (color != bitmap.getPixel(bitmap.getWidth() - 1 - w - 8, h + 8)) {
                                    if(listener != null){
                                        listener.onScreenshot(bitmap, 1);
                                    }
                                    return;
                                }
                            }
                        }

                        // Every scanned pixel matched the reference, so status 0 goes out with the
                        // bitmap.
                        if(listener != null){
                            listener.onScreenshot(bitmap, 0);
                        }
                    } else {
                        // A null snapshot also reports 0, with a null bitmap.
                        if(listener != null){
                            listener.onScreenshot(null, 0);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void setMapLoadedListener(final MapLoadedListener listener) {
        // With a null map no load callback is registered.
        if(googleMap != null) {
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    if(listener != null) {
                        listener.onMapLoaded();
                    }
                }
            });
        }
    }
}
