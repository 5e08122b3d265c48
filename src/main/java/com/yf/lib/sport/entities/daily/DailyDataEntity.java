/*
 * Collects one day's totals, targets and per-item series for calories, steps, sleep, motion time
 * and heart rate, keyed by happenDate. isValid and equals both rest on happenDate: a day is valid
 * only when that value is positive, and two days are equal when it matches, whatever their
 * contents. The lists start as empty ArrayLists, but the setters store whatever reference they are
 * given, including null. The getters return the live lists, so callers change them in place.
 */
package com.yf.lib.sport.entities.daily;

import com.yf.lib.sport.utils.IsGson;

import java.util.ArrayList;
import java.util.List;

public class DailyDataEntity extends IsGson {

    /**
     * Several fields are declared per line. happenDate is an int here, while ActivityEntity keeps
     * its day value as a long.
     */
    private int motionTimeInSecond, happenDate, stepCount, calorieInCal;
    private int targetStep, targetCalorieInCal, targetMotionTimeInSecond, distanceInMetre;
    /**
     * The start timestamp begins at Long.MIN_VALUE rather than 0, so a start that was never set
     * stays distinguishable from a real zero. The end timestamp begins at 0.
     */
    private long startTimestampInSecond = Long.MIN_VALUE, endTimestampInSecond;
    /**
     * The list fields are package-private, so other classes in this package can reach them
     * directly without the accessors.
     */
    List<DailyItemEntity> calorieInCalEntities = new ArrayList<DailyItemEntity>();
    List<DailyItemEntity> stepCountEntities = new ArrayList<DailyItemEntity>();
    List<SleepItemEntity> sleepEntities = new ArrayList<SleepItemEntity>();
    List<DailyItemEntity> motionInSecondEntities = new ArrayList<DailyItemEntity>();
    List<RateItemEntity> heartRateEntities = new ArrayList<RateItemEntity>();

    /**
     * A null-safe static check: null, or a happenDate of zero or below, yields false. A freshly
     * built entity is therefore invalid until setHappenDate receives a positive value.
     */
    public static boolean isValid(DailyDataEntity dailyDataEntity) {
        return null != dailyDataEntity && dailyDataEntity.happenDate > 0;
    }

    public int getMotionTimeInSecond() {
        return motionTimeInSecond;
    }

    public void setMotionTimeInSecond(int motionTimeInSecond) {
        this.motionTimeInSecond = motionTimeInSecond;
    }

    public int getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(int happenDate) {
        this.happenDate = happenDate;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorieInCal() {
        return calorieInCal;
    }

    public void setCalorieInCal(int calorieInCal) {
        this.calorieInCal = calorieInCal;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public int getTargetCalorieInCal() {
        return targetCalorieInCal;
    }

    public void setTargetCalorieInCal(int targetCalorieInCal) {
        this.targetCalorieInCal = targetCalorieInCal;
    }

    public int getTargetMotionTimeInSecond() {
        return targetMotionTimeInSecond;
    }

    public void setTargetMotionTimeInSecond(int targetMotionTimeInSecond) {
        this.targetMotionTimeInSecond = targetMotionTimeInSecond;
    }

    public int getDistanceInMetre() {
        return distanceInMetre;
    }

    public void setDistanceInMetre(int distanceInMetre) {
        this.distanceInMetre = distanceInMetre;
    }

    public long getStartTimestampInSecond() {
        return startTimestampInSecond;
    }

    public void setStartTimestampInSecond(long startTimestampInSecond) {
        this.startTimestampInSecond = startTimestampInSecond;
    }

    public long getEndTimestampInSecond() {
        return endTimestampInSecond;
    }

    public void setEndTimestampInSecond(long endTimestampInSecond) {
        this.endTimestampInSecond = endTimestampInSecond;
    }

    public List<DailyItemEntity> getCalorieInCalEntities() {
        return calorieInCalEntities;
    }

    public void setCalorieInCalEntities(List<DailyItemEntity> calorieInCalEntities) {
        this.calorieInCalEntities = calorieInCalEntities;
    }

    public List<DailyItemEntity> getStepCountEntities() {
        return stepCountEntities;
    }

    public void setStepCountEntities(List<DailyItemEntity> stepCountEntities) {
        this.stepCountEntities = stepCountEntities;
    }

    public List<SleepItemEntity> getSleepEntities() {
        return sleepEntities;
    }

    public void setSleepEntities(List<SleepItemEntity> sleepEntities) {
        this.sleepEntities = sleepEntities;
    }

    public List<DailyItemEntity> getMotionInSecondEntities() {
        return motionInSecondEntities;
    }

    public void setMotionInSecondEntities(List<DailyItemEntity> motionInSecondEntities) {
        this.motionInSecondEntities = motionInSecondEntities;
    }

    public List<RateItemEntity> getHeartRateEntities() {
        return heartRateEntities;
    }

    public void setHeartRateEntities(List<RateItemEntity> heartRateEntities) {
        this.heartRateEntities = heartRateEntities;
    }

    /**
     * The instanceof test guards the cast, so an argument of any other type yields false instead
     * of failing.
     */
    @Override
    public boolean equals(Object obj) {
        return null != obj && obj instanceof DailyDataEntity && this.getHappenDate() == ((DailyDataEntity) obj).getHappenDate();
    }
}
