package com.yf.gattlib.client.transaction.model;

/**
 * The user and display settings the watch is initialised with.
 */
public interface InitSettings {
    int getAge();

    int getHeight();

    int getGender();

    int getWeight();

    int getStrideLength();

    int getLanguage();

    boolean isFahrenheit();

    boolean isImperialUnit();

    int getHourFormat();

    int getFixedHrMode();

    int getStepDisplayType();

    int getActivityTimeDisplayType();

    int getExtendedOption();
}
