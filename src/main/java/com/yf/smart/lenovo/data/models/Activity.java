/*
 * Holds one activity record's counters, sleep figures, start and end timestamps and three text
 * fields, and copies them between a database Cursor row and ContentValues through the DBItem
 * methods read and writeTo. Both directions go through the public getters and setters, so the
 * column names in read and writeTo must stay paired. read fills every field from its named column.
 * writeTo always writes the numeric columns but adds each text column only when it holds text.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.yf.smart.lenovo.data.DBItem;
import com.yf.smart.lenovo.data.IsGson;

/**
 * Bean class for 运动状态.
 */
public class Activity extends IsGson implements DBItem {

    protected int mode;
    protected int calorie;
    protected int distance;
    protected int stepCount;
    /**
     * dsTimes, lsTimes, wakeTimes and wakeNum map to the deep_sleep_time, shallow_sleep_time,
     * wake_time and wake_count columns in both read and writeTo.
     */
    protected int dsTimes;
    protected int lsTimes;
    protected int wakeNum;
    protected int wakeTimes;
    protected long startTimestamp;
    protected long endTimestamp;
    /**
     * These three are the only text fields, and writeTo leaves each one out of ContentValues when
     * it is null or empty.
     */
    protected String locusInfo;
    protected String graphValue;
    protected String runDetailUrl;

    public int getModeIndex() { return mode; }
    public void setModeIndex(int i) { mode = i; }

    public int getDsTimes() {
        return dsTimes;
    }

    public void setDsTimes(int dsTimes) {
        this.dsTimes = dsTimes;
    }

    public int getLsTimes() {
        return lsTimes;
    }

    public void setLsTimes(int lsTimes) {
        this.lsTimes = lsTimes;
    }

    public int getWakeNum() {
        return wakeNum;
    }

    public void setWakeNum(int wakeNum) {
        this.wakeNum = wakeNum;
    }

    public int getWakeTimes() {
        return wakeTimes;
    }

    public void setWakeTimes(int wakeTimes) {
        this.wakeTimes = wakeTimes;
    }

    public int getStepCount() { return stepCount; }
    public void setStepCount(int i) { stepCount = i; }
    public int getCalorie() { return calorie; }
    public void setCalorie(int i) { calorie = i; }
    public int getDistance() { return distance; }
    public void setDistance(int i) { distance = i; }
    public String getLocusInfo() { return locusInfo; }
    public void setLocusInfo(String s) { locusInfo = s; }
    public String getGraphValue() { return graphValue; }
    public void setGraphValue(String s) { graphValue = s; }

    public long getStartTimestamp() { return startTimestamp; }
    public void setStartTimestamp(long l) { startTimestamp = l;}
    public long getEndTimestamp() { return endTimestamp; }
    public void setEndTimestamp(long l) { endTimestamp = l; }
    /**
     * Derived, not stored: end minus start in whatever unit the timestamps use, narrowed to int.
     * For example, start 1000 and end 1600 give 600. No duration column exists in read or writeTo.
     */
    public int getDuration() { return (int)(endTimestamp - startTimestamp); }
    /**
     * Maps a null URL to the empty string, so callers never receive null from this getter.
     */
    public String getRunDetailUrl() { return runDetailUrl == null ? "" : runDetailUrl;}
    public void setRunDetailUrl(String url) { runDetailUrl = url; }

    @Override
    public void read(Cursor cursor) {
        setStartTimestamp(cursor.getLong(cursor.getColumnIndex(
                "start_timestamp")));
        setEndTimestamp(cursor.getLong(cursor.getColumnIndex(
                "end_timestamp")));
        setModeIndex(cursor.getInt(cursor.getColumnIndex(
                "mode")));
        setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        setStepCount(cursor.getInt(cursor.getColumnIndex(
                "step_count")));
        setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        setDsTimes(cursor.getInt(cursor.getColumnIndex(
                "deep_sleep_time")));
        setLsTimes(cursor.getInt(cursor.getColumnIndex(
                "shallow_sleep_time")));
        setWakeTimes(cursor.getInt(cursor.getColumnIndex(
                "wake_time")));
        setWakeNum(cursor.getInt(cursor.getColumnIndex(
                "wake_count")));
        setLocusInfo(cursor.getString(cursor.getColumnIndex(
                "locus")));
        setGraphValue(cursor.getString(cursor.getColumnIndex(
                "graph_value")));
        setRunDetailUrl(cursor.getString(cursor.getColumnIndex(
                "run_detail_url")));
    }

    @Override
    public void writeTo(ContentValues values) {
        values.put("mode", getModeIndex());
        values.put("calorie", getCalorie());
        values.put("distance", getDistance());
        values.put("step_count", getStepCount());
        values.put("deep_sleep_time", getDsTimes());
        values.put("shallow_sleep_time", getLsTimes());
        values.put("wake_time", getWakeTimes());
        values.put("wake_count", getWakeNum());
        values.put("start_timestamp", getStartTimestamp());
        values.put("end_timestamp", getEndTimestamp());
        if (!TextUtils.isEmpty(getLocusInfo())) {
            values.put("locus", getLocusInfo());
        }
        if (!TextUtils.isEmpty(getGraphValue())) {
            values.put("graph_value", getGraphValue());
        }
        if (!TextUtils.isEmpty(getRunDetailUrl())) {
            values.put("run_detail_url", getRunDetailUrl());
        }
    }
}
