/*
 * Maps the wrapper's coordinate, marker, polyline, map-type, camera and bounds options onto AMap
 * SDK objects, one static method per kind. Each method builds a fresh AMap object and copies the
 * fields across. toLatLng is the shared step that the marker, polyline, camera and bounds
 * conversions use for every coordinate they carry.
 */
package com.brinorix.map.util;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;

import com.brinorix.map.adapter.LatLng;
import com.brinorix.map.options.CameraPosition;
import com.brinorix.map.options.MapType;
import com.brinorix.map.options.MarkerOptions;
import com.brinorix.map.options.PointList;
import com.brinorix.map.options.PolylineOptions;

/**
 * Turns the wrapper's options into AMap' own.
 */
public class AMapConverter {

    /**
     * Copies latitude and longitude unchanged; a null argument throws NullPointerException when
     * its fields are read.
     */
    public static com.amap.api.maps.model.LatLng toLatLng(LatLng latLng) {
        return new com.amap.api.maps.model.LatLng(latLng.latitude, latLng.longitude);
    }

    /**
     * Each builder call returns the same AMap options object, so the chain fills one result; the
     * wrapper's rotation goes into AMap's rotateAngle.
     */
    public static com.amap.api.maps.model.MarkerOptions toMarkerOptions(MarkerOptions options) {
        com.amap.api.maps.model.MarkerOptions result = new com.amap.api.maps.model.MarkerOptions()
                .position(toLatLng(options.getPosition()))
                .title(options.getTitle())
                .snippet(options.getSnippet())
                .anchor(options.getAnchorX(), options.getAnchorY())
                .rotateAngle(options.getRotation())
                .draggable(options.isDraggable())
                .visible(options.isVisible());
        // With no bitmap the icon call is skipped and no icon is set on the result.
        if (options.getIcon() != null) {
            result.icon(BitmapDescriptorFactory.fromBitmap(options.getIcon()));
        }
        return result;
    }

    public static com.amap.api.maps.model.PolylineOptions toPolylineOptions(PolylineOptions options) {
        com.amap.api.maps.model.PolylineOptions result = new com.amap.api.maps.model.PolylineOptions()
                .width(options.getWidth())
                .color(options.getColor())
                .geodesic(options.isGeodesic())
                .visible(options.isVisible());
        // Points are added in list order, which is the order the line is drawn through; an empty
        // list gives a polyline with no points.
        for (LatLng point : options.getPoints()) {
            result.add(toLatLng(point));
        }
        return result;
    }

    /**
     * Only SATELLITE maps to the satellite type; every other value, null included, falls back to
     * the normal map.
     */
    public static int toMapType(MapType mapType) {
        return mapType == MapType.SATELLITE ? AMap.MAP_TYPE_SATELLITE : AMap.MAP_TYPE_NORMAL;
    }

    public static com.amap.api.maps.model.CameraPosition toCameraPosition(CameraPosition position) {
        // Arguments go in the order target, zoom, tilt, bearing; tilt and bearing are both floats,
        // so swapping them would still compile but aim the camera wrongly.
        return new com.amap.api.maps.model.CameraPosition(toLatLng(position.getTarget()), position.getZoom(),
                position.getTilt(), position.getBearing());
    }

    /**
     * The smallest bounds holding every point; the list must not be empty.
     */
    public static com.amap.api.maps.model.LatLngBounds toLatLngBounds(PointList points) {
        com.amap.api.maps.model.LatLngBounds.Builder builder = new com.amap.api.maps.model.LatLngBounds.Builder();
        // Each include widens the box to cover that point, so (30, 110) and (31, 112) give a box
        // from latitude 30 to 31 and longitude 110 to 112.
        for (LatLng point : points.getPoints()) {
            builder.include(toLatLng(point));
        }
        return builder.build();
    }
}
