/*
 * Picks a GPS-only or a fused delegate from the request mode and forwards every call to it. Each
 * setRequest stops the previous delegate and builds a new one, so a running session ends and the
 * caller must start again.
 */
package com.brinorix.location.provider;

import android.content.Context;
import com.brinorix.location.LocationCallback;
import com.brinorix.location.LocationData2;
import com.brinorix.location.LocationProvider;
import com.brinorix.location.LocationRequest2;

public class SwitchingProvider extends LocationProvider {

    private Context context;
    /**
     * null until the first setRequest; isRunning, start, stop and getLocation dereference it, so
     * they throw before that call.
     */
    private LocationProvider delegate;

    public SwitchingProvider(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public void setRequest(LocationRequest2 request) {
        this.clearRequest(request);
        if (this.delegate != null) {
            this.delegate.stop();
            this.delegate = null;
        }

        // mode 0 uses GPS only, any other mode combines GPS and network
        switch(request.getMode()) {
            case 0:
                this.delegate = new GpsProvider(this.context);
                break;
            default:
                this.delegate = new FusedProvider(this.context);
        }

        // the request reaches the new delegate before start, which both delegates need.
        this.delegate.setRequest(request);
    }

    private void clearRequest(LocationRequest2 request) {
    }

    @Override
    public boolean isRunning() {
        return this.delegate.isRunning();
    }

    @Override
    public boolean start(LocationCallback callback) {
        return this.delegate.start(callback);
    }

    @Override
    public void stop() {
        this.delegate.stop();
    }

    @Override
    public LocationData2 getLocation() {
        return this.delegate.getLocation();
    }
}
