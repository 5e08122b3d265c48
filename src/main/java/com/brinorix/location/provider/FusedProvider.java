/*
 * Runs a GPS and a network updater side by side, and reports a fix whenever the selector prefers
 * it over the best one seen so far. Both updaters call back into this object. It keeps the best
 * fix and one status per updater, which is 0 while running and nonzero after a failed start or a
 * reported status. onStatus reads both statuses.
 */
package com.brinorix.location.provider;

import android.content.Context;
import android.location.Location;
import com.brinorix.location.LocationCallback;
import com.brinorix.location.LocationData2;
import com.brinorix.location.LocationProvider;
import com.brinorix.location.LocationRequest2;

public class FusedProvider extends LocationProvider implements LocationUpdater.UpdateListener {

    private LocationUpdater gpsUpdater;
    private LocationUpdater networkUpdater;
    private Context context;
    private LocationRequest2 request;
    private LocationSelector selector;
    /**
     * best fix since construction; stop does not clear it, so it competes with fixes from a later
     * start.
     */
    private Location bestLocation;

    private boolean active;
    private int gpsStatus;
    private int networkStatus;
    protected LocationCallback callback;


    public FusedProvider(Context context) {
        super(context);
        this.gpsStatus = 0;
        this.networkStatus = 0;
        this.context = context;
        this.selector = new LocationSelector();
        this.gpsUpdater = new LocationUpdater(this.context, "gps");
        this.gpsUpdater.setListener(this);
        this.networkUpdater = new LocationUpdater(this.context, "network");
        this.networkUpdater.setListener(this);
    }

    @Override
    public void setRequest(LocationRequest2 request) {
        this.request = request;
        this.gpsUpdater.setRequest(request);
        this.networkUpdater.setRequest(request);
    }

    @Override
    public boolean isRunning() {
        return active;
    }

    @Override
    public boolean start(LocationCallback callback) {
        this.callback = callback;
        if (this.request != null && this.callback != null) {
            boolean gpsStarted = this.gpsUpdater.start();
            if (gpsStarted) {
                this.gpsStatus = 0;
            } else {
                this.gpsStatus = 1;
            }

            boolean networkStarted = this.networkUpdater.start();
            if (networkStarted) {
                this.networkStatus = 0;
            } else {
                this.networkStatus = 1;
            }

            // the provider counts as running if either source started; for example, GPS off but
            // network on still returns true, with gpsStatus 1.
            this.active = gpsStarted || networkStarted;
            return this.active;
        }
        return false;
    }

    @Override
    public void stop() {
        this.active = false;
        this.gpsUpdater.stop();
        this.networkUpdater.stop();
    }

    @Override
    public LocationData2 getLocation() {
        Location gps = this.gpsUpdater.getLastKnownLocation();
        Location network = this.networkUpdater.getLastKnownLocation();
        // the selector returns the other fix when one source has no cached fix; when both are null
        // the wrapper's isValid is false.
        Location selected = this.selector.selectBetter(gps, network);
        return new LocationWrapper(selected);
    }

    @Override
    public void onLocation(LocationUpdater updater, Location location) {
        if (location != null) {
            Location selected = this.selector.selectBetter(location, this.bestLocation);
            // the new fix replaces the stored best only when the selector picked it over that
            // best.
            if (location.equals(selected)) {
                this.bestLocation = location;
                // a quality-3 fix (no accuracy, or worse than 500 m) is still stored as best but
                // is not reported.
                if (LocationQuality.getQuality(this.bestLocation) != 3 && this.callback != null) {
                    this.callback.onLocationChanged(new LocationWrapper(this.bestLocation));
                }
            }
        }
    }

    @Override
    public void onStatus(LocationUpdater updater, int status) {
        if (updater == this.gpsUpdater) {
            this.gpsStatus = status;
        } else if (updater == this.networkUpdater) {
            this.networkStatus = status;
        }

        // report only once both updaters have left the normal state
        if (this.gpsStatus != 0 && this.networkStatus != 0 && this.callback != null) {
            // updater status 1 is forwarded as callback status 0, and 2 as 1; any other value
            // produces nothing.
            switch(status) {
                case 1:
                    this.callback.onStatusChanged(0);
                    break;
                case 2:
                    this.callback.onStatusChanged(1);

            }

        }
    }
}
