/*
 * Serializable per-lap swim record holding lap speed, duration, stroke count, calories and pose
 * type as plain ints with pass-through accessors.
 */
package com.yf.lib.sport.entities.sport;

import com.yf.lib.sport.utils.IsGson;

import java.io.Serializable;

public class SwimLapEntity extends IsGson implements Serializable {
    /**
     * Every field is stored as given. Lap speed is not derived from durationInSecond, and no field
     * is checked against another, so an unset value reads as 0.
     */
    private int lapSpeedInSecondPer100m;
    private int durationInSecond;
    private int strokes;
    /**
     * calorieInKCal is an int, so any fraction is lost before the value gets here, and negative
     * values are not rejected.
     */
    private int calorieInKCal;
    private int poseType;

    public int getLapSpeedInSecondPer100m() {
        return lapSpeedInSecondPer100m;
    }

    public void setLapSpeedInSecondPer100m(int lapSpeedInSecondPer100m) {
        this.lapSpeedInSecondPer100m = lapSpeedInSecondPer100m;
    }

    public int getDurationInSecond() {
        return durationInSecond;
    }

    public void setDurationInSecond(int durationInSecond) {
        this.durationInSecond = durationInSecond;
    }

    public int getStrokes() {
        return strokes;
    }

    public void setStrokes(int strokes) {
        this.strokes = strokes;
    }

    public int getCalorieInKCal() {
        return calorieInKCal;
    }

    public void setCalorieInKCal(int calorieInKCal) {
        this.calorieInKCal = calorieInKCal;
    }

    public int getPoseType() {
        return poseType;
    }

    public void setPoseType(int poseType) {
        this.poseType = poseType;
    }
}
