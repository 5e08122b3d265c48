/*
 * Chainable settings for the AMap location manager. The defaults are continuous updates, no
 * address lookup and an interval of 3000, and each setter returns this so calls can be chained.
 */
package com.yf.smart.lenovo.location;

public class LocationOption {

    private boolean onceLocation;
    private boolean needAddress;
    private long interval;

    public LocationOption() {
        onceLocation = false;
        needAddress = false;
        interval = 3000;
    }

    public boolean isOnceLocation() {
        return onceLocation;
    }

    public LocationOption setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
        return this;
    }

    public boolean isNeedAddress() {
        return needAddress;
    }

    public long getInterval() {
        return interval;
    }

    public LocationOption setInterval(long interval) {
        this.interval = interval;
        return this;
    }
}
