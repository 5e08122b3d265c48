/*
 * Location provider built on Google Play services' fused location API. `start` checks that Play
 * services is available, builds the API client and the request if they are missing, and connects.
 * Once connected, it reports the start and requests updates, and each fix is wrapped and passed to
 * the listener. A stop, a suspension or a connection failure all go through `disconnect`. That
 * method drops the client and the request, so the next start rebuilds them from the current
 * options.
 */
package com.yf.smart.lenovo.location;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.yf.gattlib.util.LogUtils;
import com.brinorix.location.provider.LocationWrapper;

public class GooglePlayLocationProvider extends LocationProviderBase {

    private GoogleApiClient apiClient;
    private LocationRequest locationRequest;

    /**
     * Updates are requested only after the connection succeeds, using the request built before
     * `connect` was called.
     */
    private GoogleApiClient.ConnectionCallbacks connectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {

        @Override
        public void onConnected(Bundle bundle) {
            listener.onLocationStarted();
            LocationServices.FusedLocationApi.requestLocationUpdates(apiClient, locationRequest, locationListener);
        }

        // A suspended connection is treated as a full stop instead of waiting for it to reconnect.
        @Override
        public void onConnectionSuspended(int cause) {
            disconnect();
        }
    };
    private GoogleApiClient.OnConnectionFailedListener connectionFailedListener =
            new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            LogUtils.logError("GooglePlayServiceLocation", "onConnectionFailed " + result);
            disconnect();
        }
    };
    /**
     * Each fused-API fix is wrapped and passed straight to the provider listener.
     */
    private LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            listener.onLocation(new LocationWrapper(location));
        }
    };

    public GooglePlayLocationProvider(Context context, LocationProviderListener providerListener) {
        super(context, providerListener);
    }

    @Override
    public void start() {
        connectIfAvailable();
    }

    @Override
    public void stop() {
        disconnect();
    }

    /**
     * Both builders reuse existing objects, so a start after a start without a disconnect keeps
     * the first client and request.
     */
    private void initGooglePlayService() {
        LogUtils.logError("GooglePlayServiceLocation", "initGooglePlayService");
        buildApiClient();
        buildLocationRequest();
    }

    private void buildApiClient() {
        if (apiClient == null) {
            apiClient = new GoogleApiClient.Builder(context)
                    .addApi((Api) LocationServices.API)
                    .addConnectionCallbacks(connectionCallbacks)
                    .addOnConnectionFailedListener(connectionFailedListener)
                    .build();
        }
    }

    /**
     * Without options the request keeps its library defaults for the intervals. The options are
     * read only here, so changes after building take effect only after a disconnect.
     */
    private void buildLocationRequest() {
        if (locationRequest == null) {
            locationRequest = new LocationRequest();
            if (options != null) {
                locationRequest.setInterval((long) options.getInterval());
                locationRequest.setFastestInterval(options.getFastestInterval());

            }
            // 100: high accuracy priority
            locationRequest.setPriority(100);
        }
    }

    /**
     * A result of 0 is `ConnectionResult.SUCCESS`. Any other availability result makes start do
     * nothing, and the listener is never told it started.
     */
    private void connectIfAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        if (googleApiAvailability.isGooglePlayServicesAvailable(context) == 0) {
            initGooglePlayService();
            if (!apiClient.isConnected()) {
                apiClient.connect();
            }
        }
    }

    /**
     * Clearing both fields forces a rebuild on the next start. `onLocationStopped` is reported
     * even if the client never connected.
     */
    private void disconnect() {
        if (apiClient != null) {
            apiClient.disconnect();
        }
        locationRequest = null;
        apiClient = null;
        listener.onLocationStopped();
    }

}
