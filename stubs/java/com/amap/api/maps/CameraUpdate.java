// Stand-in for the AMap 3D map SDK's com.amap.api.maps.CameraUpdate: a move of the
// camera, made by CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLng mTarget;
    private final float mZoom;

    /**
     * Either a whole position, or a target with a zoom (NaN keeps the current zoom).
     */
    CameraUpdate(CameraPosition position, LatLng target, float zoom) {
        mPosition = position;
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        return new CameraPosition(mTarget, Float.isNaN(mZoom) ? current.zoom : mZoom, current.tilt, current.bearing);
    }
}
