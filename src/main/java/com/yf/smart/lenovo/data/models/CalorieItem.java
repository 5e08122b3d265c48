/*
 * Fills one item from the cursor's current row by column name and hands the values out through
 * getters.
 */
package com.yf.smart.lenovo.data.models;

import android.database.Cursor;

/**
 * One day's step totals and step goal, read from a history_table row for the statistics charts.
 */
public class CalorieItem {

    private int stepCount;
    private double calorie;
    private double distance;
    private int goal;
    private String happenDate;

    /**
     * The cursor must already sit on a row. Each column is found by its name, so the column order
     * does not matter. goal comes from targetSteps and happenDate from date.
     */
    public void read(Cursor cursor) {
        stepCount = cursor.getInt(cursor.getColumnIndex("step"));
        calorie = cursor.getDouble(cursor.getColumnIndex("calorie"));
        distance = cursor.getDouble(cursor.getColumnIndex("distance"));
        goal = cursor.getInt(cursor.getColumnIndex("targetSteps"));
        happenDate = cursor.getString(cursor.getColumnIndex("date"));
    }

    public int getStepCount() {
        return stepCount;
    }

    public double getCalorie() {
        return calorie;
    }

    public double getDistance() {
        return distance;
    }

    public int getGoal() {
        return goal;
    }

    public String getHappenDate() {
        return happenDate;
    }
}
