/*
 * Adapts a possibly null platform Location to LocationData2.
 */
package com.brinorix.location.provider;

import android.location.Location;
import com.brinorix.location.LocationData2;

public class LocationWrapper extends LocationData2 {

    /**
     * the time, coordinate and altitude getters dereference this field and throw
     * NullPointerException when it is null, so check isValid first.
     */
    public Location location;

    public LocationWrapper(Location location) {
        this.location = location;
    }

    @Override
    public boolean isValid() {
        return this.location != null;
    }

    @Override
    public long getTime() {
        return this.location.getTime();
    }

    @Override
    public double getLongitude() {
        return this.location.getLongitude();
    }

    @Override
    public double getLatitude() {
        return this.location.getLatitude();
    }

    @Override
    public boolean hasAltitude() {
        return this.location.hasAltitude();
    }

    @Override
    public double getAltitude() {
        return this.location.getAltitude();
    }


    @Override
    public int getSource() {
        // the source is 0 whichever platform provider produced the fix.
        return 0;
    }

    @Override
    public Location getLocation() {
        return this.location;
    }

    @Override
    public String toString() {
        return this.location != null ? this.location.toString() : "null";
    }
}
