/*
 * Abstract view of one location fix that providers hand to callbacks, with the platform Location
 * still reachable through getLocation.
 */
package com.brinorix.location;

import android.location.Location;

public abstract class LocationData2 {
    public abstract boolean isValid();

    public abstract long getTime();

    public abstract double getLongitude();

    public abstract double getLatitude();

    public abstract boolean hasAltitude();

    public abstract double getAltitude();

    public abstract int getSource();

    public abstract Location getLocation();
}
