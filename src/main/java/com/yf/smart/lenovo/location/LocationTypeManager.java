/*
 * Obtains a single location fix through the AMap client and classifies it for a listener. init
 * stores the application context and listener and starts high-accuracy updates every 1000 ms. The
 * first successful callback, or a last known location after an error, is converted, classified and
 * posted to the listener on the main thread, and then the client is torn down. If ten callbacks
 * pass without that, the listener receives a null location instead. The latest converted fix and
 * its type stay readable through getLocation and getLocationType.
 */
package com.yf.smart.lenovo.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.CoordinateConverter;
import com.yf.gattlib.util.LogUtils;
import com.yf.smart.lenovo.util.CoordinateTransform;

public class LocationTypeManager implements AMapLocationListener {

    private static LocationTypeManager instance;
    private Context context;
    private Location lastLocation;
    private int locationType = -1;
    private Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationClient locationClient = null;
    private int timeoutCount = 0;

    public interface LocationTypeListener {
        void onLocationType(int type, Location location);
    }

    private LocationTypeListener listener;

    private LocationTypeManager() {
    }

    public static LocationTypeManager getInstance() {
        if (instance == null) {
            instance = new LocationTypeManager();
        }

        return instance;
    }

    public Location getLocation() {
        return lastLocation;
    }

    public Location getFallbackLocation(){
        return createFallbackLocation();
    }

    public int getLocationType() {
        return locationType;
    }

    /**
     * Each call replaces the listener and restarts locating; the client is reused if it still
     * exists, otherwise a new one is created.
     */
    public void init(Context context, LocationTypeListener listener) {
        this.context = context.getApplicationContext();
        this.listener = listener;
        startLocation();
    }

    private void startLocation() {
        log("startLocation()");
        // Resetting the counter gives each start its own ten-callback timeout.
        timeoutCount = 0;
        if (locationClient == null) {
            locationClient = new AMapLocationClient(this.context);
        }

        locationClient.setLocationListener(this);
        AMapLocationClientOption locationClientOption = new AMapLocationClientOption();
        locationClientOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClientOption.setInterval(1000);

        locationClient.setLocationOption(locationClientOption);

        locationClient.startLocation();

    }

    private void stopLocation() {
        log("stopLocation()");
        if (null != locationClient) {
            locationClient.stopLocation();
            locationClient.unRegisterLocationListener(this);
            locationClient.onDestroy();
            locationClient = null;
        }
    }

    private void notifyLocation(Location location){
        // correctLocation changes the passed object in place, so the type below is computed from
        // the converted coordinates.
        lastLocation = correctLocation(location);
        locationType = computeLocationType(location);
        log("notifyOnLocationType() mType:" + locationType);
        // The runnable reads the fields when it runs on the main thread, not when it is posted, so
        // a later notify that comes before it runs would deliver the newer values.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onLocationType(locationType, lastLocation);
                }
            }
        });
    }

    private Location correctLocation(Location location) {
        log("modifyLocation()");
        if (location != null) {
            new CoordinateConverter(context);
            // Only coordinates for which the converter reports map data are converted from GCJ-02
            // to WGS-84; other coordinates pass through unchanged.
            if (CoordinateConverter.isAMapDataAvailable(location.getLatitude(), location.getLongitude())) {
                log("need modify location");
                CoordinateTransform.LatLng latLng = CoordinateTransform.gcj02ToWgs84(location.getLatitude(), location.getLongitude());
                location.setLatitude(latLng.getLat());
                location.setLongitude(latLng.getLng());
            }
        }

        return location;
    }

    // -1: no location, 2: inside China, 1: elsewhere
    private int computeLocationType(Location location) {
        int type = -1;

        if (location != null) {
            type = (CoordinateTransform.isInChina(location.getLatitude(), location.getLongitude()))?
                    2: 1;
        }

        return type;
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // Every callback counts toward the timeout, including successful ones and errors.
        timeoutCount++;
        if (null != aMapLocation) {
            if (aMapLocation.getErrorCode() == 0) {
                log("onLocationChanged aMapLocation lat:" + aMapLocation.getLatitude() + ",lon:" + aMapLocation.getLongitude() );
                notifyLocation(aMapLocation);
                stopLocation();
            } else {
                log("location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
                // An error with no last known location leaves the client running, so later
                // callbacks can still succeed or reach the timeout.
                if (locationClient.getLastKnownLocation() != null) {
                    log("getLastKnownLocation");
                    notifyLocation(locationClient.getLastKnownLocation());
                    stopLocation();
                }
            }
        } else {
            log("onLocationChanged aMapLocation is null");
            if (locationClient.getLastKnownLocation() != null) {
                log("getLastKnownLocation");
                notifyLocation(locationClient.getLastKnownLocation());
                stopLocation();
            }
        }

        // After ten callbacks without a reported fix the listener receives a null location, which
        // gives type -1.
        if(timeoutCount >= 10 && locationClient != null){
            log("onLocationChanged Location timeout");
            notifyLocation(null);
            stopLocation();
        }
    }

    // Fixed default location: 49.15, 9.00
    private Location createFallbackLocation() {
        // A new Location is built on every call, so callers may change it without affecting later
        // calls; it carries only latitude and longitude.
        Location loc = new Location("AbroadLocation");
        loc.setLatitude(49.15);
        loc.setLongitude(9.00);
        return loc;
    }

    private void log(String s) {
        LogUtils.logInfo("LocationTypeManager", s);
    }


}
