/*
 * Holds one day's step, calorie, distance and goal totals, keyed by a happenDate timestamp, with
 * hourly steps kept as a text array. add folds another record with the same timestamp into this
 * one. writeTo and read map the fields to columns whose names partly differ from the field names:
 * step_count, timestamp and hour_step.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.Arrays;
import com.yf.lib.utils.ArrayUtils;
import com.yf.smart.lenovo.data.DBItem;
import com.yf.smart.lenovo.data.IsGson;

/**
 *  总数据
 **/
public class DailyGain extends IsGson implements DBItem {

    protected int stepCount;
    protected int calorie;
    protected int goal;
    protected int distance;
    /**
     * Long.MIN_VALUE marks an unset timestamp, so isValid fails until a positive happenDate is
     * set.
     */
    protected long happenDate = Long.MIN_VALUE;
    protected String stepInHour;

    public static boolean isValid(DailyGain model) {
        return null != model && model.happenDate > 0;
    }

    public int getStepCount() {
        return stepCount;
    }

    public void setStepCount(int stepCount) {
        this.stepCount = stepCount;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getGoal() {
        return goal;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public int getDistance() {
        return distance;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public long getHappenDate() {
        return happenDate;
    }

    public void setHappenDate(long happenDate) {
        this.happenDate = happenDate;
    }

    public String getStepInHour() {
        return stepInHour;
    }

    public void setStepInHour(String stepInHour) {
        this.stepInHour = stepInHour;
    }

    /**
     * Has no effect unless both records have exactly the same happenDate. Steps, calories and
     * distance are summed, while goal keeps this record's value.
     */
    public void add(DailyGain other) {
        if (happenDate == other.happenDate) {
            stepCount += other.stepCount;
            calorie += other.calorie;
            distance += other.distance;
            int[] pointStep = ArrayUtils.parseIntArray(stepInHour);
            int[] addPointStep = ArrayUtils.parseIntArray(other.stepInHour);

            // The merged hourly array always has 24 slots. Parsed entries past 24 are dropped and
            // missing ones count as zero. For example, [10, 20] plus [5, 5, 5] gives 15, 25, 5
            // followed by 21 zeros, stored in Arrays.toString form.
            int[] hours = new int[24];
            for (int i = 0; i < hours.length; i++) {
                if (i < pointStep.length) {
                    hours[i] = pointStep[i];
                }
                if (i < addPointStep.length) {
                    hours[i] += addPointStep[i];
                }
            }
            stepInHour = Arrays.toString(hours);
        }
    }

    @Override
    public void writeTo(ContentValues values) {
        // Column names must stay in step with read, and happenDate goes into the timestamp column.
        values.put("calorie", getCalorie());
        values.put("distance", getDistance());
        values.put("step_count", getStepCount());
        values.put("goal", getGoal());
        values.put("timestamp", getHappenDate());
        values.put("hour_step", getStepInHour());
    }

    @Override
    public void read(Cursor cursor) {
        setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        setStepCount(cursor.getInt(cursor.getColumnIndex("step_count")));
        setHappenDate(cursor.getLong(cursor.getColumnIndex("timestamp")));
        setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        setGoal(cursor.getInt(cursor.getColumnIndex("goal")));
        setStepInHour(cursor.getString(cursor.getColumnIndex("hour_step")));
    }

}
