/*
 * Forwards host lifecycle calls to a Google MapView given through setView and turns Google's
 * asynchronous map delivery into a MapReadyCallback carrying a new GoogleMapDelegate. Every call
 * except onStart uses the view, so setView must come first; onDestroy clears it, after which those
 * calls throw NullPointerException.
 */
package com.brinorix.map.adapter;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.brinorix.map.MapLifecycle;
import com.brinorix.map.MapReadyCallback;

public class GoogleMapLifecycle implements MapLifecycle {

    private MapView googleMapView;

    @Override
    public void setView(View view) {
        if(view instanceof MapView){
            googleMapView = (MapView)view;
        } else {
            throw new IllegalArgumentException("MapView is illegal " + view);
        }
    }

    @Override
    public void getMapAsync(final MapReadyCallback readyCallback) {
        // The callback runs later, once Google has the map; a null readyCallback is only checked
        // then.
        googleMapView.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                if(readyCallback != null){
                    readyCallback.onMapReady(new GoogleMapDelegate(googleMap));
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        googleMapView.onCreate(bundle);
    }

    @Override
    public void onResume() {
        googleMapView.onResume();
    }

    @Override
    public void onPause() {
        googleMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        googleMapView.onSaveInstanceState(bundle);
    }



    /**
     * Does nothing, so MapView.onStart has no effect with Google.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onDestroy() {
        googleMapView.onDestroy();
        googleMapView = null;
    }

    @Override
    public void onLowMemory() {
        googleMapView.onLowMemory();
    }
}
