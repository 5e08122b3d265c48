/*
 * Stores the values the app sets through plain setters and hands a subset to the watch through the
 * InitSettings getters. Age, height, weight and language are returned as stored, sex is returned
 * as the gender, and unit is reduced to a yes-or-no imperial flag. Every other InitSettings value
 * is fixed at 0 or false, whatever the setters were given.
 */
package com.yf.gattlib.client.transaction.model;

/**
 * The user's profile as the app stores it. What the profile does not hold goes to the watch as 0,
 * which the watch reads as its default.
 */
public class UserProfile implements InitSettings {
    private int height;
    private int weight;
    private int targetNotifyMinute;
    private int targetNotifyHour;
    private int age;
    /**
     * Returned by getGender(), so the stored number is passed on unchanged.
     */
    private int sex;
    private int goal;
    private boolean weatherEnabled;
    private boolean trackEnabled;
    private int color;
    /**
     * Only the value 1 counts as imperial; 0, the default, and any other number read as metric.
     */
    private int unit;
    private int language;
    private int leapSecond;

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setTargetNotifyMinute(int targetNotifyMinute) {
        this.targetNotifyMinute = targetNotifyMinute;
    }

    public void setTargetNotifyHour(int targetNotifyHour) {
        this.targetNotifyHour = targetNotifyHour;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setGoal(int goal) {
        this.goal = goal;
    }

    public void setWeatherEnabled(boolean weatherEnabled) {
        this.weatherEnabled = weatherEnabled;
    }

    public void setTrackEnabled(boolean trackEnabled) {
        this.trackEnabled = trackEnabled;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setUnit(int unit) {
        this.unit = unit;
    }

    public void setLanguage(int language) {
        this.language = language;
    }

    public void setLeapSecond(int leapSecond) {
        this.leapSecond = leapSecond;
    }

    @Override
    public int getAge() {
        return age;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public int getGender() {
        return sex;
    }

    @Override
    public int getWeight() {
        return weight;
    }

    @Override
    public int getStrideLength() {
        // The profile keeps no stride length, so this is 0 however it was built.
        return 0;
    }

    @Override
    public int getLanguage() {
        return language;
    }

    @Override
    public boolean isFahrenheit() {
        // Always Celsius; the unit setting does not change the temperature scale.
        return false;
    }

    /**
     * Unit 1 is miles and pounds.
     */
    @Override
    public boolean isImperialUnit() {
        return unit == 1;
    }

    /**
     * These display options are not stored here, so each stays at 0.
     */
    @Override
    public int getHourFormat() {
        return 0;
    }

    @Override
    public int getFixedHrMode() {
        return 0;
    }

    @Override
    public int getStepDisplayType() {
        return 0;
    }

    @Override
    public int getActivityTimeDisplayType() {
        return 0;
    }

    @Override
    public int getExtendedOption() {
        return 0;
    }
}
