/*
 * Forwards host lifecycle calls to an AMap view, either the plain MapView or the TextureMapView
 * that MapView picks from its textured flag. setView must run first: every other call uses
 * textureMapView when set and mapView otherwise, so with neither set they throw
 * NullPointerException. getMapAsync answers synchronously, wrapping the view's current map in a
 * new AMapDelegate on each call.
 */
package com.brinorix.map.adapter;

import android.os.Bundle;
import android.view.View;

import com.amap.api.maps.TextureMapView;
import com.brinorix.map.MapLifecycle;
import com.brinorix.map.MapReadyCallback;

public class AMapLifecycle implements MapLifecycle {

    private com.amap.api.maps.MapView mapView;
    private TextureMapView textureMapView;

    @Override
    public void setView(View view) {
        // TextureMapView is tested first; a view of neither AMap type is rejected.
        if(view instanceof TextureMapView){
            textureMapView = (TextureMapView)view;
        } else if(view instanceof com.amap.api.maps.MapView){
            mapView = (com.amap.api.maps.MapView)view;
        } else {
            throw new IllegalArgumentException("MapView is illegal " + view);
        }
    }

    @Override
    public void getMapAsync(MapReadyCallback readyCallback) {
        if(readyCallback != null){
            if(textureMapView != null){
                readyCallback.onMapReady(new AMapDelegate(textureMapView.getMap()));
            } else {
                readyCallback.onMapReady(new AMapDelegate(mapView.getMap()));
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        if(textureMapView != null){
            textureMapView.onCreate(bundle);
        } else {
            mapView.onCreate(bundle);
        }
    }

    @Override
    public void onResume() {
        if(textureMapView != null){
            textureMapView.onResume();
        } else {
            mapView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(textureMapView != null){
            textureMapView.onPause();
        } else {
            mapView.onPause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        if(textureMapView != null){
            textureMapView.onSaveInstanceState(bundle);
        } else {
            mapView.onSaveInstanceState(bundle);
        }
    }



    /**
     * Does nothing, so MapView.onStart has no effect with AMap.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        if(textureMapView != null){
            textureMapView.onDestroy();
        } else {
            mapView.onDestroy();
        }
    }


    @Override
    public void onLowMemory() {
        if(textureMapView != null){
            textureMapView.onLowMemory();
        } else {
            mapView.onLowMemory();
        }
    }
}
