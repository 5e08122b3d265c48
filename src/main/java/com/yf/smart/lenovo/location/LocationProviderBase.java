/*
 * Shared base for location providers that holds the context, the listener and the options. The
 * options must be set before a subclass starts. It can also watch provider and connectivity
 * broadcasts through a receiver registered and removed by `startStateMonitor` and
 * `stopStateMonitor`. When GPS is turned off, the listener's `onGpsDisabled` is called;
 * connectivity changes are received but ignored.
 */
package com.yf.smart.lenovo.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.ConnectivityManager;

import com.yf.gattlib.util.LogUtils;

public abstract class LocationProviderBase implements LocationProvider {

    protected Context context;
    protected LocationManager locationManager;

    protected LocationProviderListener listener;

    protected LocationOptions options;

    public LocationProviderBase(Context context, LocationProviderListener listener) {
        this.context = context;
        this.listener = listener;

        // The system location manager is kept for the state receiver's GPS check.
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void startStateMonitor() {
        registerStateReceiver();
    }

    public void stopStateMonitor() {
        unregisterStateReceiver();
    }

    /**
     * Subclasses read these options when they start or build requests, so set them first.
     */
    public void setOptions(LocationOptions options) {
        this.options = options;
    }

    /**
     * The null check makes stopping the monitor a no-op when it was never started or was already
     * stopped.
     */
    private void unregisterStateReceiver() {
        if (stateReceiver != null) {
            context.unregisterReceiver(stateReceiver);
            stateReceiver = null;
        }
    }

    /**
     * Each call registers a new receiver and overwrites the field, so it should be paired with one
     * `stopStateMonitor`.
     */
    private void registerStateReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(LocationManager.PROVIDERS_CHANGED_ACTION);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        stateReceiver = new ProviderStateReceiver();
        context.registerReceiver(stateReceiver, filter);
    }

    private ProviderStateReceiver stateReceiver;

    /**
     * Runs on the main thread for each provider or connectivity broadcast while registered.
     */
    private class ProviderStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case LocationManager.PROVIDERS_CHANGED_ACTION:
                    // Only the GPS provider is checked, so turning off network location alone does
                    // not trigger `onGpsDisabled`.
                    boolean enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                    if (enabled) {
                        LogUtils.logError("GifHeaderParser", "gps enabled");
                    } else {
                        LogUtils.logError("GifHeaderParser", "gps disabled");
                        listener.onGpsDisabled();
                    }
                    break;
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    break;
            }
        }

    }
}
