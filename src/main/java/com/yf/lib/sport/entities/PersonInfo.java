/*
 * Carries a user's body data (height in centimetres, weight in grams, age in years, gender) and
 * daily targets for calorie, motion time and step count, plus the timezone recorded at device
 * registration. The numeric and gender setters return this, so several can be chained in one
 * expression on a freshly built object.
 */
package com.yf.lib.sport.entities;

import java.io.Serializable;

public class PersonInfo implements Serializable {

    /**
     * These are the only gender codes the class names, but setGender stores any byte it is given,
     * so other values pass through unchecked.
     */
    public static final byte GENDER_MALE = 0;
    public static final byte GENDER_FEMALE = 1;
    private int targetCalorie;
    private int targetMotionTime;
    private int targetStep;
    private int heightInCm;
    private byte gender;
    private int ageInYear;
    private int weightInGram;
    /**
     * The setter stores the given reference and the getter returns that same instance, whose
     * public fields a caller can still change afterwards.
     */
    private W4Timezone registerTimezone; // 设备注册时间

    public int getTargetCalorie() {
        return targetCalorie;
    }

    public PersonInfo setTargetCalorie(int targetCalorie) {
        this.targetCalorie = targetCalorie;
        return this;
    }

    public int getTargetMotionTime() {
        return targetMotionTime;
    }

    public PersonInfo setTargetMotionTime(int targetMotionTime) {
        this.targetMotionTime = targetMotionTime;
        return this;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public PersonInfo setTargetStep(int targetStep) {
        this.targetStep = targetStep;
        return this;
    }

    public int getHeightInCm() {
        return heightInCm;
    }

    public PersonInfo setHeightInCm(int heightInCm) {
        this.heightInCm = heightInCm;
        return this;
    }

    public byte getGender() {
        return gender;
    }

    public PersonInfo setGender(byte gender) {
        this.gender = gender;
        return this;
    }

    public int getAgeInYear() {
        return ageInYear;
    }

    public PersonInfo setAgeInYear(int ageInYear) {
        this.ageInYear = ageInYear;
        return this;
    }

    public int getWeightInGram() {
        return weightInGram;
    }

    public PersonInfo setWeightInGram(int weightInGram) {
        this.weightInGram = weightInGram;
        return this;
    }

    public W4Timezone getRegisterTimezone() {
        return registerTimezone;
    }

    /**
     * Unlike the other setters this returns void, so it has to come last in a chain of calls.
     */
    public void setRegisterTimezone(W4Timezone registerTimezone) {
        this.registerTimezone = registerTimezone;
    }

    /**
     * The text covers only body measurements and gender; the targets and the registration timezone
     * are left out.
     */
    @Override
    public String toString() {
        return "PersonInfo{" +
                "heightInCm=" + heightInCm +
                ", gender=" + gender +
                ", ageInYear=" + ageInYear +
                ", weightInGram=" + weightInGram +
                '}';
    }
}
