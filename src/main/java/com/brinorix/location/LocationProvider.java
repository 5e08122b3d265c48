/*
 * Base contract for location sources: setRequest must come before start, then stop or read the
 * last known location.
 */
package com.brinorix.location;

import android.content.Context;

public abstract class LocationProvider {

    public LocationProvider(Context context) {
    }
    public abstract void setRequest(LocationRequest2 request);
    public abstract boolean isRunning();
    public abstract boolean start(LocationCallback callback);
    public abstract void stop();
    public abstract LocationData2 getLocation();
}
