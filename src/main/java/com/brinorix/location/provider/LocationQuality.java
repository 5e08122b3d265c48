/*
 * Grades a fix from 0 to 3 by its age and reported accuracy.
 */
package com.brinorix.location.provider;

import android.location.Location;

public class LocationQuality {
    // 0 is the best quality, 3 means the location is unusable
    public static int getQuality(Location location) {
        if (!location.hasAccuracy()) {
            return 3;
        } else {
            // for example, a fix 10 seconds old at 40 m gets 1, because grade 0 also needs an age
            // under 5 seconds.
            return System.currentTimeMillis() - location.getTime() < 5000L && location.getAccuracy() <= 50.0F ? 0 : (location.getAccuracy() <= 200.0F ? 1 : (location.getAccuracy() <= 500.0F ? 2 : 3));
        }
    }
}
