/*
 * Entry points that build the default provider with mode 1, which makes the switching provider
 * combine GPS and network. One call asks for a single live fix; the other reads cached last-known
 * positions without starting any updates.
 */
package com.brinorix.location;

public class LocationHelper {

    // requests a single fix and stops the provider after the first result
    public static boolean start(final LocationCallback callback) {
        final LocationProvider provider= LocationConfig.getInstance().createProvider(0);
        LocationRequest2 request = new LocationRequest2();
        // each updater waits interval plus timeout for a fresh fix, so here a silent source
        // reports a timeout after 31000 ms.
        request.setTimeout(30000L);
        request.setMode(1);
        request.setEnabled(true);
        request.setInterval(1000L);
        provider.setRequest(request);
        return provider.start(new LocationCallback() {
            @Override
            public void onLocationChanged(LocationData2 data) {
                callback.onLocationChanged(data);
                // the isRunning check skips stop when the provider has already been stopped, for
                // example by the other callback.
                if (provider != null && provider.isRunning()) {
                    provider.stop();
                }

            }

            @Override
            public void onStatusChanged(int status) {
                callback.onStatusChanged(status);
                if (provider != null && provider.isRunning()) {
                    provider.stop();
                }
            }
        });
    }

    public static LocationData2 getLastLocation() {
        LocationProvider provider = LocationConfig.getInstance().createProvider(0);
        LocationRequest2 request = new LocationRequest2();
        // mode is set before setRequest because the switching provider picks its delegate from the
        // mode during that call; mode 1 gives the fused delegate.
        request.setMode(1);
        provider.setRequest(request);
        return provider.getLocation();
    }
}
