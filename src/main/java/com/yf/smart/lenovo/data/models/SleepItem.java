package com.yf.smart.lenovo.data.models;

import android.database.Cursor;

import com.yf.smart.lenovo.device.HealthDataStore;

/**
 * One day's sleep minutes, read from a history_table row for the statistics charts. The goal is
 * the store's sleep goal, as the day row keeps none.
 */
public class SleepItem {

    private int wakeMinutes;
    private int shallowSleepMinutes;
    private int deepSleepMinutes;
    private int sleepGoalMinutes;
    private String happenDate;

    public void read(Cursor cursor) {
        wakeMinutes = cursor.getInt(cursor.getColumnIndex("awakeTime"));
        shallowSleepMinutes = cursor.getInt(cursor.getColumnIndex("lightTime"));
        deepSleepMinutes = cursor.getInt(cursor.getColumnIndex("deepTime"));
        happenDate = cursor.getString(cursor.getColumnIndex("date"));
        sleepGoalMinutes = HealthDataStore.getInstance().getPendingCount();
    }

    public int getWakeMinutes() {
        return wakeMinutes;
    }

    public int getShallowSleepMinutes() {
        return shallowSleepMinutes;
    }

    public int getDeepSleepMinutes() {
        return deepSleepMinutes;
    }

    public int getSleepGoalMinutes() {
        return sleepGoalMinutes;
    }

    public String getHappenDate() {
        return happenDate;
    }
}
