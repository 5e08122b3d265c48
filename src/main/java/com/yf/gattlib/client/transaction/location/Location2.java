/*
 * Mutable holder for a timestamp, longitude, latitude and altitude. Each setter returns the same
 * instance, so calls can be chained. ExposureCommand copies these values when it is constructed.
 */
package com.yf.gattlib.client.transaction.location;

/**
 * 地理信息
 */
public class Location2 {
    private int utc;
    private int lon;
    private int lat;
    private short altitude;

    public Location2 setUtc(int v) {
        utc = v;
        return this;
    }

    public int getUtc() {
        return utc;
    }

    public Location2 setLon(int v) {
        lon = v;
        return this;
    }

    public int getLon() {
        return lon;
    }

    public Location2 setLat(int v) {
        lat = v;
        return this;
    }

    public int getLat() {
        return lat;
    }

    public Location2 setAltitude(short v) {
        altitude = v;
        return this;
    }

    public short getAltitude() {
        return altitude;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("utc:" + utc);
        sb.append(",lon:" + lon);
        sb.append(",lat:" + lat);
        sb.append(",altitude:" + altitude);
        // Fields utc 5, lon 1, lat 2, altitude 3 give {utc:5,lon:1,lat:2,altitude:3}.
        return new String("{" + sb.toString() + "}");
    }
}
