/*
 * Location provider backed by the shared AMap manager. It registers itself as a manager listener
 * and relays fixes to the provider listener as `LocationWrapper` objects. Stopping reports the
 * stop to the listener directly.
 */
package com.yf.smart.lenovo.location;

import android.content.Context;
import android.location.Location;

import com.brinorix.location.provider.LocationWrapper;

public class AmapLocationProvider extends LocationProviderBase implements AmapLocationManager.LocationCallback {

    public AmapLocationProvider(Context context, LocationProviderListener listener) {
        super(context, listener);
        AmapLocationManager.getInstance().init(context);
    }

    @Override
    public void start() {
        // The fastest interval from the options becomes the AMap interval, so `setOptions` must be
        // called before `start`.
        LocationOption locationOption = new LocationOption()
                .setInterval(options.getFastestInterval())
                .setOnceLocation(false);
        AmapLocationManager.getInstance().addListener(this);
        AmapLocationManager.getInstance().start(locationOption);
    }

    @Override
    public void stop() {
        // The stop is reported here, before the manager is stopped, which is why `onStop` below is
        // left empty.
        listener.onLocationStopped();
        AmapLocationManager.getInstance().stop();
        AmapLocationManager.getInstance().removeListener(this);
    }

    @Override
    public void onStart() {
        listener.onLocationStarted();
    }

    @Override
    public void onLocation(Location location) {
        listener.onLocation(new LocationWrapper(location));
    }

    @Override
    public void onStop() {
    }
}
