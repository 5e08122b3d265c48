/*
 * Defines four fixed location modes, each carrying a priority, an interval and a fastest interval
 * that the getters return unchanged; normal sets all three to zero.
 */
package com.yf.smart.lenovo.entity.enums;

import java.io.Serializable;

public enum LocationMode implements Serializable {
    normal(0, 0, 0),
    /**
     * Intervals are products of 1000: run gives 10000 and 5000.
     */
    run(100, 10 * 1000, 5 * 1000),
    car(200, 2 * 1000, 1000),
    ride(101, 3 * 1000, 1500);

    private int mPriority;
    private int mInterval;
    private int mFastestInterval;

    private LocationMode(final int pri, final int inter, final int fastestInter) {
        mPriority = pri;
        mInterval = inter;
        mFastestInterval = fastestInter;
    }

    public int getPriority() {
        return mPriority;
    }

    public int getInterval() {
        return mInterval;
    }

    public int getFastestInterval() {
        return mFastestInterval;
    }
}
