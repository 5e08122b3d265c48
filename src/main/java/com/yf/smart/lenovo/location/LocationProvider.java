/*
 * Start and stop contract for location sources, with a listener for fixes, lifecycle events and
 * GPS being switched off.
 */
package com.yf.smart.lenovo.location;

import com.brinorix.location.LocationData2;

public interface LocationProvider {

    void start();

    void stop();

    interface LocationProviderListener {
        void onGpsDisabled();

        void onLocation(LocationData2 location);

        void onLocationStarted();

        void onLocationStopped();
    }
}
