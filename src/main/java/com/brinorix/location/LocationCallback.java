/*
 * Receives location fixes and status codes from a running provider.
 */
package com.brinorix.location;

public interface LocationCallback {
    void onLocationChanged(LocationData2 data);

    void onStatusChanged(int status);
}
