/*
 * Holds three per-day averages that other code sets; nothing here derives or checks them.
 */
package com.yf.smart.lenovo.data.models;

/**
 * Daily averages over a period; days without steps are left out.
 */
public class CalorieStatistics {

    /**
     * Whole steps only, while the calorie and distance averages keep their fractions.
     */
    private int stepCountAvg;
    private double calorieAvg;
    private double distanceAvg;

    public int getStepCountAvg() {
        return stepCountAvg;
    }

    public void setStepCountAvg(int stepCountAvg) {
        this.stepCountAvg = stepCountAvg;
    }

    public double getCalorieAvg() {
        return calorieAvg;
    }

    public void setCalorieAvg(double calorieAvg) {
        this.calorieAvg = calorieAvg;
    }

    public double getDistanceAvg() {
        return distanceAvg;
    }

    public void setDistanceAvg(double distanceAvg) {
        this.distanceAvg = distanceAvg;
    }
}
