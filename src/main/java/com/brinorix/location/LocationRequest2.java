/*
 * Mutable request settings. Providers and updaters keep this same object, so interval and timeout
 * changes apply the next time an updater arms its timeout.
 */
package com.brinorix.location;

public final class LocationRequest2 {

    /**
     * milliseconds between updates, passed to LocationManager and added to the timeout delay.
     */
    private long interval;
    private long timeout;
    private boolean enabled;
    private int mode;
    private int minDistance;


    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }


    public void setInterval(long interval) {
        this.interval = interval;
    }

    public long getInterval() {
        return this.interval;
    }

    public int getMinDistance() {
        return minDistance;
    }

    public void setTimeout(long timeout) {
        this.timeout = timeout;
    }

    public long getTimeout() {
        return timeout;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

}
