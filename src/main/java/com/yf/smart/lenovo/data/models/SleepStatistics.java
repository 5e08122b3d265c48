/*
 * Carries one period's sleep figures, a sum and an average for each of wake, shallow and deep
 * sleep, as plain int minutes. The caller computes them and stores them through the setters.
 * Nothing here derives one value from another, so each sum and each average must be set on its
 * own.
 */
package com.yf.smart.lenovo.data.models;

/**
 * Sleep minutes over a period: sums of every day, averages over the days with any sleep.
 */
public class SleepStatistics {

    /**
     * Setting a sum leaves its average unchanged. The averages are whole minutes, so any fraction
     * from the caller's division is lost before it is stored here.
     */
    private int wakeSum;
    private int shallowSleepSum;
    private int deepSleepSum;
    private int wakeAvg;
    private int shallowSleepAvg;
    private int deepSleepAvg;
    private int sleepGoalSum;

    public int getWakeSum() {
        return wakeSum;
    }

    public void setWakeSum(int wakeSum) {
        this.wakeSum = wakeSum;
    }

    public int getShallowSleepSum() {
        return shallowSleepSum;
    }

    public void setShallowSleepSum(int shallowSleepSum) {
        this.shallowSleepSum = shallowSleepSum;
    }

    public int getDeepSleepSum() {
        return deepSleepSum;
    }

    public void setDeepSleepSum(int deepSleepSum) {
        this.deepSleepSum = deepSleepSum;
    }

    public int getWakeAvg() {
        return wakeAvg;
    }

    public void setWakeAvg(int wakeAvg) {
        this.wakeAvg = wakeAvg;
    }

    public int getShallowSleepAvg() {
        return shallowSleepAvg;
    }

    public void setShallowSleepAvg(int shallowSleepAvg) {
        this.shallowSleepAvg = shallowSleepAvg;
    }

    public int getDeepSleepAvg() {
        return deepSleepAvg;
    }

    public void setDeepSleepAvg(int deepSleepAvg) {
        this.deepSleepAvg = deepSleepAvg;
    }

    public int getSleepGoalSum() {
        return sleepGoalSum;
    }
}
