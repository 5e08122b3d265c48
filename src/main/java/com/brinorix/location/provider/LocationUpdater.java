/*
 * Drives one platform location provider, such as gps or network, and watches it with a timeout.
 * start registers for updates and arms a Handler message delayed by interval plus timeout. Each
 * fix with a new timestamp re-arms that message and reaches the listener. If the delay passes with
 * no such fix, the updater reports status 1 and stops itself. Permission is checked both before
 * starting and before reading the cached fix.
 */
package com.brinorix.location.provider;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import com.brinorix.location.LocationRequest2;

public class LocationUpdater {
    private final Context context;
    private final String provider;
    private final LocationManager locationManager;
    private LocationRequest2 request;
    private Location lastLocation;
    private LocationListener androidListener;
    /**
     * true only between a successful start and the next stop or timeout; location events are
     * ignored while it is false.
     */
    private volatile boolean active;
    private LocationUpdater.UpdateListener listener;

    /**
     * Handler(Callback) binds to the Looper of the constructing thread, so the updater must be
     * created on a Looper thread, where timeouts are then handled.
     */
    private Handler timeoutHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            LocationUpdater updater;
            switch(msg.what) {
                // what 0 is the only message this class sends, and it means no fresh fix arrived
                // in time.
                case 0:
                    updater = LocationUpdater.this;
                    updater.onTimeout();
                    break;
            }
            return true;
        }
    });


    public LocationUpdater(Context context, String provider) {
        this.androidListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LocationUpdater.this.handleLocation(location);
            }

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        this.context = context;
        this.provider = provider;
        this.locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
    }


    public void setListener(LocationUpdater.UpdateListener listener) {
        this.listener = listener;
    }

    public void setRequest(LocationRequest2 request) {
        this.request = request;
    }

    public boolean start() {
            // either fine or coarse permission is enough; with neither, start fails without
            // touching the listener.
            if (ActivityCompat.checkSelfPermission(context,  Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return false;

            }
            // 当请求以及监听者都非空时
            if (this.request != null && this.listener != null) {
                // 获取定位服务
                LocationManager manager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
                // 要求定位服务是允许状态时实现定位更新和逾期判断
                if (manager.isProviderEnabled(this.provider)) {
                    manager.requestLocationUpdates(this.provider, this.request.getInterval(), this.request.getMinDistance(), this.androidListener);
                    // with the helper's request of 1000 ms interval and 30000 ms timeout, the
                    // first timeout fires 31 seconds after start.
                    this.timeoutHandler.sendEmptyMessageDelayed(0, this.request.getInterval() + this.request.getTimeout());
                    this.active = true;
                }

                // when the provider is disabled, nothing is registered and the previous active
                // value is returned.
                return this.active;
            }
        return false;
    }

    public void stop() {
        this.active = false;
        // after this no further fixes are handled and no timeout fires for this session.
        this.locationManager.removeUpdates(this.androidListener);
        this.timeoutHandler.removeMessages(0);
        this.active = false;
    }

    public Location getLastKnownLocation() {
        if (ActivityCompat.checkSelfPermission(context,  Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        // returns the platform's cached fix, which may be null or old; no updates need to be
        // running.
        return this.locationManager.getLastKnownLocation(this.provider);
    }

    protected void onTimeout() {
        // a timeout that arrives after stop is not reported, but stop still runs.
        if (this.listener != null && this.active) {
            this.listener.onStatus(this, 1);
        }

        this.stop();
    }

    protected void handleLocation(Location location) {
        if (this.active && location != null) {
            // a fix that repeats the previous timestamp neither resets the timeout nor reaches the
            // listener, though it still replaces lastLocation.
            if (this.lastLocation == null || location.getTime() != this.lastLocation.getTime()) {
                this.timeoutHandler.removeMessages(0);
                this.timeoutHandler.sendEmptyMessageDelayed(0, this.request.getInterval() + this.request.getTimeout());
                if (this.listener != null) {
                    this.listener.onLocation(this, location);
                }
            }

            this.lastLocation = location;
        }
    }

    public interface UpdateListener {
        void onStatus(LocationUpdater updater, int status);

        void onLocation(LocationUpdater updater, Location location);
    }
}
