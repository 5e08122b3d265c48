/*
 * Holds one day's summary for a user: step, calorie and distance totals, a step goal, a date
 * string, a step profile text, and minimum, mean and maximum heart rate, plus lists of activity
 * labels and heart-rate curve points. writeTo and read map only the scalar fields to and from
 * named database columns. The two lists are never written or read, so they live only in memory.
 * writeTo stores the date through getDate, so a row holds the normalized date rather than the raw
 * text.
 */
package com.yf.smart.lenovo.data.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.yf.lib.utils.TimeUtils;
import com.yf.smart.lenovo.data.DBItem;

import java.util.List;

public class BongDailyData implements DBItem {

    private int calorie;
    private int distance;
    private int step;
    private int targetSteps;
    private String date;
    private String stepProfile;

    private String userId;

    /**
     * Kept in memory only; neither writeTo nor read touches it.
     */
    private List<ActivityLabelDate> labelDays;

    // 心率
    private int maxRates;  // 最大心率
    private int meanRates; // 平均心率
    private int minRates;  // 最小心率
    /**
     * Kept in memory only, like labelDays; the heart-rate summary numbers above are the persisted
     * part.
     */
    private List<HeartRateData> heartRatesCurves;

    public int getMaxRates() {
        return maxRates;
    }

    public void setMaxRates(int maxRates) {
        this.maxRates = maxRates;
    }

    public int getMeanRates() {
        return meanRates;
    }

    public void setMeanRates(int meanRates) {
        this.meanRates = meanRates;
    }

    public int getMinRates() {
        return minRates;
    }

    public void setMinRates(int minRates) {
        this.minRates = minRates;
    }
    /**
     * A record counts as valid only when it exists and its raw date field is non-null and
     * non-empty. This checks the stored text, not the normalized value from getDate.
     */
    public static boolean isValid(BongDailyData data) {
        return null != data
                && !TextUtils.isEmpty(data.date);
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

    public int getTargetSteps() {
        return targetSteps;
    }

    public void setTargetSteps(int targetSteps) {
        this.targetSteps = targetSteps;
    }

    /**
     * Returns the raw date unchanged when it is null or its trimmed text ends in "00:00:00".
     * Otherwise the trimmed text is parsed as a day with TimeUtils.parseDay and formatted back
     * with TimeUtils.formatDateTime. Any exception is printed and the raw value is returned.
     */
    public String getDate() {
        String date = this.date;
        try {
            if (null != this.date) {
                String trimmed = this.date.trim();
                int length = trimmed.length();
                // If the trimmed text is shorter than eight characters, the start index is
                // negative and substring throws; the catch below then returns the raw date.
                String subDate = trimmed.substring(length - 8, length);
                if (!subDate.equals("00:00:00")) {
                    date = TimeUtils.formatDateTime(TimeUtils.parseDay(trimmed));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    public List<ActivityLabelDate> getLabelDays() {
        return labelDays;
    }

    public void setLabelDays(List<ActivityLabelDate> labelDays) {
        this.labelDays = labelDays;
    }

    public List<HeartRateData> getHeartRatesCurves() {
        return heartRatesCurves;
    }

    public void setHeartRatesCurves(List<HeartRateData> heartRatesCurves) {
        this.heartRatesCurves = heartRatesCurves;
    }

    @Override
    public void writeTo(ContentValues values) {
        // The column names here must match those in read so that a row round-trips. The date goes
        // through getDate, so the normalized form is stored.
        values.put("userId", getUserId());
        values.put("step", getStep());
        values.put("calorie", getCalorie());
        values.put("distance", getDistance());
        values.put("stepProfile", getStepProfile());
        values.put("targetSteps", getTargetSteps());
        values.put("date", getDate());
        values.put("maxRates", getMaxRates());
        values.put("meanRates", getMeanRates());
        values.put("minRates", getMinRates());
    }

    @Override
    public void read(Cursor cursor) {
        // Mirrors writeTo column by column. The date is stored back exactly as read, and getDate
        // normalizes it again on access.
        setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        setStep(cursor.getInt(cursor.getColumnIndex("step")));
        setCalorie(cursor.getInt(cursor.getColumnIndex("calorie")));
        setDistance(cursor.getInt(cursor.getColumnIndex("distance")));
        setStepProfile(cursor.getString(cursor.getColumnIndex("stepProfile")));
        setTargetSteps(cursor.getInt(cursor.getColumnIndex("targetSteps")));
        setDate(cursor.getString(cursor.getColumnIndex("date")));
        setMaxRates(cursor.getInt(cursor.getColumnIndex("maxRates")));
        setMeanRates(cursor.getInt(cursor.getColumnIndex("meanRates")));
        setMinRates(cursor.getInt(cursor.getColumnIndex("minRates")));
    }

    @Override
    public String toString() {
        // Prints the raw date field rather than getDate's result, and omits the heart-rate curve
        // list.
        return "BongDailyData{" +
                "calorie=" + calorie +
                ", distance=" + distance +
                ", step=" + step +
                ", targetSteps=" + targetSteps +
                ", date='" + date + '\'' +
                ", stepProfile='" + stepProfile + '\'' +
                ", userId='" + userId + '\'' +
                ", minRates='" + minRates + '\'' +
                ", maxRates='" + maxRates + '\'' +
                ", meanRates=" + meanRates +
                "', labels=" + labelDays +
                '}';
    }
}
