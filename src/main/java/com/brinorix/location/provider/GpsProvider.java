/*
 * Wraps a single GPS updater and forwards the fix the selector keeps as best, unless its quality
 * is 3. Updater status codes become callback statuses. setRequest must precede start, which
 * otherwise returns false.
 */
package com.brinorix.location.provider;

import android.content.Context;
import android.location.Location;
import com.brinorix.location.LocationCallback;
import com.brinorix.location.LocationData2;
import com.brinorix.location.LocationProvider;
import com.brinorix.location.LocationRequest2;

public class GpsProvider extends LocationProvider implements LocationUpdater.UpdateListener {

    private LocationUpdater updater;
    private Context context;
    private LocationRequest2 request;
    private LocationSelector selector;
    private Location bestLocation;
    private int status;
    protected LocationCallback callback;
    private boolean active;


    public GpsProvider(Context context) {
        super(context);
        this.status = 0;
        this.context = context;
        this.selector = new LocationSelector();
        this.updater = new LocationUpdater(this.context, "gps");
        this.updater.setListener(this);
    }

    @Override
    public void setRequest(LocationRequest2 request) {
        this.request = request;
        this.updater.setRequest(request);
    }

    @Override
    public boolean start(LocationCallback callback) {
        this.callback = callback;
        if (request != null && this.callback != null) {
            // a false result, for example from missing permission or GPS being off, leaves the
            // provider inactive and returns false.
            boolean started = this.updater.start();
            if (started) {
                this.status = 0;
            } else {
                this.status = 1;
            }

            this.active = started;
            return this.active;
        }
        return false;
    }

    @Override
    public boolean isRunning() {
        return active;
    }

    @Override
    public void stop() {
        this.active = false;
        this.updater.stop();
    }

    @Override
    public LocationData2 getLocation() {
        // reads the platform cache directly, not the best fix held here; without permission the
        // wrapper holds null and isValid is false.
        Location location = this.updater.getLastKnownLocation();
        return new LocationWrapper(location);
    }

    @Override
    public void onLocation(LocationUpdater updater, Location location) {
        // the old best is re-reported when the selector keeps it, so every fresh fix triggers a
        // callback even when it was not better.
        this.bestLocation = this.selector.selectBetter(location, this.bestLocation);
        if (this.bestLocation != null && LocationQuality.getQuality(this.bestLocation) != 3 && this.callback != null) {
            this.callback.onLocationChanged(new LocationWrapper(this.bestLocation));
        }
    }

    @Override
    public void onStatus(LocationUpdater updater, int status) {
        if (this.callback != null) {
            // uses the same mapping as the fused provider, but each updater status is forwarded at
            // once because there is only one source.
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
