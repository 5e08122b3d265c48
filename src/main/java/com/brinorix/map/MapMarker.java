/*
 * Opaque handle from MapDelegate.addMarker; implementations compare by the wrapped provider
 * marker.
 */
package com.brinorix.map;

public interface MapMarker {
}
