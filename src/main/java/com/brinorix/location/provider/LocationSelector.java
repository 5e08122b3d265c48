/*
 * Decides which of two fixes to keep, judging by time first and then by accuracy. A null on either
 * side returns the other.
 */
package com.brinorix.location.provider;

import android.location.Location;

public class LocationSelector {
    public LocationSelector() {
    }

    public Location selectBetter(Location location1, Location location2) {
        if (location2 != null) {
            if (location1 == null) {
                return location2;
            }

            // timestamps are in milliseconds; a gap of more than 8 seconds settles the choice
            // before accuracy is looked at.
            long deltaTime = location1.getTime() - location2.getTime();
            boolean isSignificantlyNewer = deltaTime > 8000L;
            boolean isSignificantlyOlder = deltaTime < -8000L;
            boolean isNewer = deltaTime > 0L;
            if (isSignificantlyNewer) {
                return location1;
            }

            if (isSignificantlyOlder) {
                return location2;
            }

            // the float difference is truncated toward zero, so a 0.6 m difference counts as equal
            // accuracy.
            int deltaAccuracy = (int)(location1.getAccuracy() - location2.getAccuracy());
            boolean isLessAccurate = deltaAccuracy > 0;
            boolean isMoreAccurate = deltaAccuracy < 0;
            boolean isSignificantlyLessAccurate = deltaAccuracy > 200;
            boolean isFromSameProvider = this.isSameProvider(location1.getProvider(), location2.getProvider());
            if (isMoreAccurate) {
                return location1;
            }

            if (isNewer && !isLessAccurate) {
                return location1;
            }

            // example: a fix 3 s newer from the same provider that is 150 m worse still wins, but
            // one 250 m worse loses.
            if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                return location1;
            }

            return location2;
        }

        return location1;
    }

    private boolean isSameProvider(String provider1, String provider2) {
        return provider1 == null ? provider2 == null : provider1.equals(provider2);
    }
}
