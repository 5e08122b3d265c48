package com.yf.smart.lenovo.location;

/**
 * How often a provider reports fixes, in milliseconds; taken from the current LocationMode.
 */
public class LocationOptions {

    private final int interval;
    private final int fastestInterval;

    public LocationOptions(int interval, int fastestInterval) {
        this.interval = interval;
        this.fastestInterval = fastestInterval;
    }

    public int getInterval() {
        return interval;
    }

    public int getFastestInterval() {
        return fastestInterval;
    }
}
