/*
 * Opaque handle from MapDelegate.addPolyline; implementations compare by the wrapped provider
 * polyline.
 */
package com.brinorix.map;

public interface MapPolyline {
}
