// Stand-in for Google Play services' com.google.android.gms.location.LocationRequest: how often
// and how precisely fused location updates are wanted.
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long mInterval = 60 * 60 * 1000L;
    private long mFastestInterval = -1;
    private int mPriority = PRIORITY_HIGH_ACCURACY;

    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    /**
     * The shortest time between two updates: the fastest interval when set, else the interval.
     */
    public long getFastestInterval() {
        return mFastestInterval >= 0 ? mFastestInterval : mInterval;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }

    public int getPriority() {
        return mPriority;
    }
}
