/*
 * Maps the wrapper's coordinate, marker, polyline, map-type, camera and bounds options onto Google
 * Maps SDK objects, one static method per kind. It mirrors the AMap converter field for field, so
 * both providers receive the same values. toLatLng is the shared step that the marker, polyline,
 * camera and bounds conversions use for every coordinate.
 */
package com.brinorix.map.util;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import com.brinorix.map.adapter.LatLng;
import com.brinorix.map.options.CameraPosition;
import com.brinorix.map.options.MapType;
import com.brinorix.map.options.MarkerOptions;
import com.brinorix.map.options.PointList;
import com.brinorix.map.options.PolylineOptions;

/**
 * Turns the wrapper's options into Google Maps' own.
 */
public class GoogleMapConverter {

    /**
     * Google's LatLng clamps latitude to -90..90 and wraps longitude into -180..180, so an
     * out-of-range input comes out changed; a null argument throws NullPointerException.
     */
    public static com.google.android.gms.maps.model.LatLng toLatLng(LatLng latLng) {
        return new com.google.android.gms.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * The chained setters all fill the same Google options object; the wrapper's rotation goes
     * into Google's rotation field.
     */
    public static com.google.android.gms.maps.model.MarkerOptions toMarkerOptions(MarkerOptions options) {
        com.google.android.gms.maps.model.MarkerOptions result = new com.google.android.gms.maps.model.MarkerOptions()
                .position(toLatLng(options.getPosition()))
                .title(options.getTitle())
                .snippet(options.getSnippet())
                .anchor(options.getAnchorX(), options.getAnchorY())
                .rotation(options.getRotation())
                .draggable(options.isDraggable())
                .visible(options.isVisible());
        // Without a bitmap the icon call is skipped and no icon is set on the result.
        if (options.getIcon() != null) {
            result.icon(BitmapDescriptorFactory.fromBitmap(options.getIcon()));
        }
        return result;
    }

    public static com.google.android.gms.maps.model.PolylineOptions toPolylineOptions(PolylineOptions options) {
        com.google.android.gms.maps.model.PolylineOptions result = new com.google.android.gms.maps.model.PolylineOptions()
                .width(options.getWidth())
                .color(options.getColor())
                .geodesic(options.isGeodesic())
                .visible(options.isVisible());
        // Points keep their list order, which is the order the line is drawn through.
        for (LatLng point : options.getPoints()) {
            result.add(toLatLng(point));
        }
        return result;
    }

    /**
     * Only SATELLITE gives the satellite type; any other value, null included, gives the normal
     * map.
     */
    public static int toMapType(MapType mapType) {
        return mapType == MapType.SATELLITE ? GoogleMap.MAP_TYPE_SATELLITE : GoogleMap.MAP_TYPE_NORMAL;
    }

    public static com.google.android.gms.maps.model.CameraPosition toCameraPosition(CameraPosition position) {
        // Arguments go in the order target, zoom, tilt, bearing; tilt and bearing are both floats,
        // so a swap would compile silently.
        return new com.google.android.gms.maps.model.CameraPosition(toLatLng(position.getTarget()), position.getZoom(),
                position.getTilt(), position.getBearing());
    }

    /**
     * The smallest bounds holding every point; the list must not be empty.
     */
    public static com.google.android.gms.maps.model.LatLngBounds toLatLngBounds(PointList points) {
        com.google.android.gms.maps.model.LatLngBounds.Builder builder = new com.google.android.gms.maps.model.LatLngBounds.Builder();
        // Each include grows the box to cover that point, so (30, 110) and (31, 112) give latitude
        // 30 to 31 and longitude 110 to 112.
        for (LatLng point : points.getPoints()) {
            builder.include(toLatLng(point));
        }
        return builder.build();
    }
}
