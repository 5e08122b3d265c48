/*
 * Holds one GPS track sample: longitude, latitude, altitude, accuracy, speed, a distance and a
 * timestamp in seconds, each read and written through its own plain getter and setter. Equality
 * rests only on the timestamp, so two samples taken in the same second count as the same point
 * whatever their other values.
 */
package com.yf.lib.sport.entities;

import com.yf.lib.sport.utils.IsGson;

import java.io.Serializable;

public class GpsItemEntity extends IsGson implements Serializable {

    private float distanceInMeter;
    private long timestampInSecond;
    private double longitudeInDegree; // 经度
    private double latitudeInDegree; // 纬度
    private double altitudeInMeter; // 海拔
    private float accuracyInMeter; // 误差
    private float speedInMeterPerSecond;

    public float getDistanceInMeter() {
        return distanceInMeter;
    }

    public void setDistanceInMeter(float distanceInMeter) {
        this.distanceInMeter = distanceInMeter;
    }

    public long getTimestampInSecond() {
        return timestampInSecond;
    }

    /**
     * The parameter is named timeIndex, but the value is stored as the seconds timestamp, which
     * equals later compares.
     */
    public void setTimestampInSecond(long timeIndex) {
        this.timestampInSecond = timeIndex;
    }

    public double getLongitudeInDegree() {
        return longitudeInDegree;
    }

    public void setLongitudeInDegree(double longitudeInDegree) {
        this.longitudeInDegree = longitudeInDegree;
    }

    public double getLatitudeInDegree() {
        return latitudeInDegree;
    }

    public void setLatitudeInDegree(double latitudeInDegree) {
        this.latitudeInDegree = latitudeInDegree;
    }

    public double getAltitudeInMeter() {
        return altitudeInMeter;
    }

    public void setAltitudeInMeter(double altitudeInMeter) {
        this.altitudeInMeter = altitudeInMeter;
    }

    public float getAccuracyInMeter() {
        return accuracyInMeter;
    }

    public void setAccuracyInMeter(float accuracyInMeter) {
        this.accuracyInMeter = accuracyInMeter;
    }

    public float getSpeedInMeterPerSecond() {
        return speedInMeterPerSecond;
    }

    public void setSpeedInMeterPerSecond(float speedInMeterPerSecond) {
        this.speedInMeterPerSecond = speedInMeterPerSecond;
    }

    /**
     * Any non-null argument is cast to GpsItemEntity and compared by timestamp alone, so samples
     * with different coordinates but the same second are equal. A null argument yields false.
     */
    @Override
    public boolean equals(Object obj) {
        if (null != obj) {
            GpsItemEntity gpsItemEntity = (GpsItemEntity) obj;
            return this.getTimestampInSecond() == gpsItemEntity.getTimestampInSecond();
        }
        return false;
    }
}
