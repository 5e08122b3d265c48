/*
 * Hosts one provider map inside a FrameLayout and exposes it through the provider-neutral
 * MapDelegate. onCreate picks AMap when ChinaBoundsChecker.isInChina accepts the center and Google
 * otherwise, builds the matching MapLifecycle, attaches its native view and asks it for the map.
 * The delegate arrives through onMapReady, which waits for the map-loaded event before setting
 * mapReady, moving the camera to center at zoom 15 and calling the MapReadyListener. Host
 * lifecycle calls go to the current lifecycle and are ignored until onCreate has chosen one.
 */
package com.brinorix.map;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.amap.api.maps.TextureMapView;
import com.brinorix.map.adapter.AMapLifecycle;
import com.brinorix.map.adapter.GoogleMapLifecycle;
import com.brinorix.map.adapter.LatLng;
import com.brinorix.map.util.ChinaBoundsChecker;

public class MapView extends FrameLayout implements MapReadyCallback {

    private MapLifecycle lifecycle;
    private MapDelegate mapDelegate;
    private MapReadyListener mapReadyListener;
    // -1：未选择，0：高德地图，1：谷歌地图
    private int mapType = -1;
    /**
     * Camera target on load and the input for provider choice; a null center selects Google.
     */
    private LatLng center;

    boolean mapReady = false;
    /**
     * Read from XML; when true AMap uses a TextureMapView instead of its plain MapView, and Google
     * ignores it.
     */
    boolean textured = false;

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * A null center leaves the field null, and initAttributes with null attrs does not overwrite a
     * center set here.
     */
    public MapView(Context context, LatLng center) {
        super(context);
        if(center != null){
            this.center = center;
        }
        initAttributes(context, null);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public MapView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        boolean textured = false;

        // Without XML attributes no center is set here; with them, fixed default coordinates fill
        // in a missing lat or lng.
        if(attrs != null){
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MapViewCompat);
            float lat = a.getFloat(R.styleable.MapViewCompat_lat, 22.9486f);
            float lng = a.getFloat(R.styleable.MapViewCompat_lng, 113.9017f);
            textured = a.getBoolean(R.styleable.MapViewCompat_textured, false);
            a.recycle();

            center = new LatLng(lat, lng);
        }

        this.textured = textured;
    }

    private void selectMapProvider() {
        // The explicit null test routes a null center to Google even though isInChina accepts
        // null. The mapType tests skip a rebuild when the right provider is already attached, so a
        // second onCreate keeps it.
        if(center != null && isInChina(center)){
            if(mapType != 0) {
                useAMap();
            }
        } else {
            if(mapType != 1){
                useGoogleMap();
            }
        }
    }

    private boolean isInChina(LatLng latLng) {
        return latLng == null || ChinaBoundsChecker.isInChina(latLng.latitude, latLng.longitude);
    }

    public int getMapType(){
        return mapType;
    }

    //使用Google Map作为地图服务
    public void useGoogleMap(){
        mapType = 1;
        // Clears the old delegate's overlays and drops it, so no call reaches the replaced map
        // before onMapReady brings a new one.
        if(mapDelegate != null){
            mapDelegate.clear();
            mapDelegate = null;
        }
        lifecycle = new GoogleMapLifecycle();

        attachView(new com.google.android.gms.maps.MapView(getContext()));
    }

    //使用高德地图
    public void useAMap() {
        mapType = 0;
        lifecycle = new AMapLifecycle();

        attachView(textured ? new TextureMapView(getContext()) : new com.amap.api.maps.MapView(getContext()));
    }

    private void attachView(View view) {
        // Only one provider view is kept; setView runs before addView, so a view of the wrong type
        // throws before it enters the layout.
        removeAllViews();

        lifecycle.setView(view);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void onCreate(Bundle savedInstanceState){
        // The provider must be chosen before forwarding, and getMapAsync follows the view's
        // onCreate so the map exists when asked for.
        selectMapProvider();
        if(lifecycle != null){
            lifecycle.onCreate(savedInstanceState);
            lifecycle.getMapAsync(this);
        }
    }

    public void onCreateWithCenter(Bundle savedInstanceState, LatLng center){
        if(center != null) {
            this.center = center;
        }
        onCreate(savedInstanceState);
    }

    public void onResume() {
        if(lifecycle != null) {
            lifecycle.onResume();
        }
    }

    public void onPause() {
        if(lifecycle != null) {
            lifecycle.onPause();
        }
    }

    public void onStart() {
        if(lifecycle != null) {
            lifecycle.onStart();
        }
    }

    /**
     * Neither provider view has anything to do when the host stops.
     */
    public void onStop() {
    }

    public void onDestroy() {
        if(lifecycle != null) {
            // Resetting mapType to -1 makes the next onCreate choose and rebuild a provider; the
            // lifecycle object itself is kept.
            mapReady = false;
            lifecycle.onDestroy();
            mapType = -1;
        }
    }

    public void onLowMemory() {
        if(lifecycle != null) {
            lifecycle.onLowMemory();
        }
    }

    public void onSaveInstanceState(Bundle outState){
        if(lifecycle != null) {
            lifecycle.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onMapReady(MapDelegate mapDelegate) {
        this.mapDelegate = mapDelegate;
        // The delegate is stored at once, but readiness is signalled only after the map has
        // finished loading.
        this.mapDelegate.setMapLoadedListener(new MapDelegate.MapLoadedListener() {
            @Override
            public void onMapLoaded() {
                mapReady = true;
                notifyMapReady();
            }
        });
    }

    private void notifyMapReady() {
        // Without a listener nothing happens, not even the camera move; setMapReadyListener
        // repeats this once a listener is set.
        if(mapReadyListener != null){
            if(mapDelegate != null){
                mapDelegate.moveCameraToLocation(center, 15.0f);
            }
            mapReadyListener.onMapReady(mapDelegate);
        }
    }

    public boolean isMapReady(){
        return this.mapReady;
    }

    public void setMapReadyListener(MapReadyListener listener) {
        // Posting defers the call, so the listener field is assigned below before the Runnable
        // runs and the new listener is the one notified.
        if(isMapReady()) {
            post(new Runnable() {
                @Override
                public void run() {
                    notifyMapReady();
                }
            });
        }
        this.mapReadyListener = listener;
    }

    public interface MapReadyListener{
        void onMapReady(MapDelegate mapDelegate);
    }
}
