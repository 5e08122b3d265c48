/*
 * Holds one day's activity summary for a user: steps, target steps, distance, calories, awake,
 * light and deep times, a step profile string, and date and create-time text. writeTo and read map
 * each of the eleven fields to a column of the same name, one to one. The same objects fill the
 * labelDays list of HistoryListDailyData.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import com.yf.smart.lenovo.data.DBItem;

public class HistoryDailyData implements DBItem {
    private String date;
    private int awakeTime;
    private int calorie;
    private int distance;
    private int step;
    private int deepTime;
    private int lightTime;
    private int targetSteps;
    /**
     * Kept as a single opaque string; nothing in this class parses its contents.
     */
    private String stepProfile;
    /**
     * Text, not a number; read and write pass it through without any conversion.
     */
    private String createTime;
    private String userId;

    public int getAwakeTime() {
        return awakeTime;
    }

    public void setAwakeTime(int awakeTime) {
        this.awakeTime = awakeTime;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getDeepTime() {
        return deepTime;
    }

    public void setDeepTime(int deepTime) {
        this.deepTime = deepTime;
    }

    public int getLightTime() {
        return lightTime;
    }

    public void setLightTime(int lightTime) {
        this.lightTime = lightTime;
    }

    public int getTargetSteps() {
        return targetSteps;
    }

    public void setTargetSteps(int targetSteps) {
        this.targetSteps = targetSteps;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStepProfile() {
        return stepProfile;
    }

    public void setStepProfile(String stepProfile) {
        this.stepProfile = stepProfile;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Each field goes to the column with its own name; awakeTime is autoboxed while the rest use
     * Integer.valueOf, which stores the same value. Null strings are put as null values.
     */
    @Override
    public void writeTo(ContentValues values) {
        values.put("awakeTime", getAwakeTime());
        values.put("calorie", Integer.valueOf(getCalorie()));
        values.put("distance", Integer.valueOf(getDistance()));
        values.put("step", Integer.valueOf(getStep()));
        values.put("lightTime", Integer.valueOf(getLightTime()));
        values.put("deepTime", Integer.valueOf(getDeepTime()));
        values.put("targetSteps", Integer.valueOf(getTargetSteps()));
        values.put("createTime", getCreateTime());
        values.put("date", getDate());
        values.put("stepProfile", getStepProfile());
        values.put("userId", getUserId());
    }

    /**
     * Every lookup is by name, so the reversed order relative to writeTo has no effect; the cursor
     * must contain all eleven columns.
     */
    @Override
    public void read(Cursor cursor) {

        setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        setStepProfile(cursor.getString(cursor.getColumnIndex("stepProfile")));
        setDate(cursor.getString(cursor.getColumnIndex("date")));
        setCreateTime(cursor.getString(cursor.getColumnIndex("createTime")));
        setTargetSteps(cursor.getInt(cursor.getColumnIndex("targetSteps")));
        setLightTime(cursor.getInt(cursor.getColumnIndex("lightTime")));
        setDeepTime(cursor.getInt(cursor.getColumnIndex("deepTime")));
        setStep(cursor.getInt(cursor.getColumnIndex("step")));
        setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        setAwakeTime(cursor.getInt(cursor.getColumnIndex("awakeTime")));
    }
}
