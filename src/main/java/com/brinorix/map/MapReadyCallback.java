/*
 * Receives the delegate from getMapAsync: at once for AMap, later for Google.
 */
package com.brinorix.map;

public interface MapReadyCallback {
    void onMapReady(MapDelegate mapDelegate);
}
