package com.yf.smart.lenovo.data.models;

/**
 * One point of a route: position in degrees, altitude in metres, seconds since the epoch, and the
 * fix's accuracy (angel), distance so far and speed.
 */
public class LocusBean {

    private float latitude;
    private float longitude;
    private float altitude;
    private long seconds;
    private float angel;
    private float distanceInMeter;
    private float speed;

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public void setAltitude(float altitude) {
        this.altitude = altitude;
    }

    public long getSeconds() {
        return seconds;
    }

    public void setSeconds(long seconds) {
        this.seconds = seconds;
    }

    public void setAngel(float angel) {
        this.angel = angel;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }
}
