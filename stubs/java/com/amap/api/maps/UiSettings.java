// Stand-in for the AMap 3D map SDK's com.amap.api.maps.UiSettings: which controls
// and gestures the map offers (the plain map view offers none, and keeps the choices).
package com.amap.api.maps;

/**
 * Each choice is only stored. Unlike the SDK, no control is drawn on the plain view and no gesture
 * moves its camera.
 */
public final class UiSettings {

    private boolean mMyLocationButtonEnabled = true;
    private boolean mIndoorSwitchEnabled = true;
    private boolean mZoomGesturesEnabled = true;
    private boolean mZoomControlsEnabled;
    private boolean mTiltGesturesEnabled = true;
    private boolean mScrollGesturesEnabled = true;
    private boolean mRotateGesturesEnabled = true;
    private boolean mCompassEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setIndoorSwitchEnabled(boolean enabled) {
        mIndoorSwitchEnabled = enabled;
    }

    public void setZoomGesturesEnabled(boolean enabled) {
        mZoomGesturesEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        mScrollGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        mCompassEnabled = enabled;
    }
}
