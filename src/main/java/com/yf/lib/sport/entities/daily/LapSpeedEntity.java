/*
 * Plain mutable record of one lap's figures: distance, count, duration, time, index, calories,
 * cadence, heart rate, power, pose type and pace. Each field has a getter and setter that store
 * and return the value unchanged, with no validation or unit conversion.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.sport.utils.IsGson;

public class LapSpeedEntity extends IsGson {
    /**
     * Each int field defaults to 0 when never set, so a 0 can mean either an unset value or a real
     * zero. The same holds for the long recordUtc.
     */
    private int distanceInCm;
    private int shakeCount;
    private int durationInSecond;
    /**
     * recordUtc is the only long field; it is kept apart from durationInSecond and nothing here
     * derives one from the other.
     */
    private long recordUtc;
    private int index;
    private int calorieInCal;
    private int avgCadence;
    private int avgHeartRate;
    private int avgPower;
    private int poseType;
    /**
     * pace is stored on its own and is never computed from distanceInCm and durationInSecond
     * inside this class.
     */
    private int pace;

    public int getDistanceInCm() {
        return distanceInCm;
    }

    public void setDistanceInCm(int distanceInCm) {
        this.distanceInCm = distanceInCm;
    }

    public int getShakeCount() {
        return shakeCount;
    }

    public void setShakeCount(int shakeCount) {
        this.shakeCount = shakeCount;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public long getRecordUtc() {
        return recordUtc;
    }

    public void setRecordUtc(long recordUtc) {
        this.recordUtc = recordUtc;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getCalorieInCal() {
        return calorieInCal;
    }

    public void setCalorieInCal(int calorieInCal) {
        this.calorieInCal = calorieInCal;
    }

    public int getAvgCadence() {
        return avgCadence;
    }

    public void setAvgCadence(int avgCadence) {
        this.avgCadence = avgCadence;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public int getAvgPower() {
        return avgPower;
    }

    public void setAvgPower(int avgPower) {
        this.avgPower = avgPower;
    }

    public int getPoseType() {
        return poseType;
    }

    public void setPoseType(int poseType) {
        this.poseType = poseType;
    }

    public int getPace() {
        return pace;
    }

    public void setPace(int pace) {
        this.pace = pace;
    }
}
