/*
 * Holds the on/off state of the map's controls and gestures as plain fields with fixed starting
 * values, read through getters and changed through the few setters it offers.
 */
package com.brinorix.map.options;

/**
 * Which controls and gestures the map offers; MapDelegate.setUiSettings copies every flag to the
 * provider's map.
 */
public class MapUiSettings {
    /**
     * The my-location button, indoor switch, zoom controls and tilt gestures have getters but no
     * setters in this class, so they always report the values given on these lines.
     */
    private boolean myLocationButtonEnabled = false;
    private boolean indoorSwitchEnabled = false;
    private boolean zoomGesturesEnabled = true;
    private boolean zoomControlsEnabled = false;
    private boolean tiltGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;
    private boolean rotateGesturesEnabled = true;
    private boolean compassEnabled = true;

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public boolean isIndoorSwitchEnabled() {
        return indoorSwitchEnabled;
    }

    public boolean isZoomGesturesEnabled() {
        return zoomGesturesEnabled;
    }

    /**
     * A change made through a setter reaches a live map only when this object is handed to the map
     * again, because these are plain fields with no listener behind them.
     */
    public void setZoomGesturesEnabled(boolean enabled) {
        this.zoomGesturesEnabled = enabled;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public boolean isScrollGesturesEnabled() {
        return scrollGesturesEnabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        this.scrollGesturesEnabled = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGesturesEnabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        this.rotateGesturesEnabled = enabled;
    }

    public boolean isCompassEnabled() {
        return compassEnabled;
    }

    public void setCompassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
    }
}
