// Stand-in for the AMap location SDK's com.amap.api.location.CoordinateConverter: tells whether a
// point lies where AMap's data (in GCJ-02 coordinates) covers, taken as the box around mainland
// China.
package com.amap.api.location;

import android.content.Context;

public class CoordinateConverter {

    public CoordinateConverter(Context context) {
    }

    public static boolean isAMapDataAvailable(double latitude, double longitude) {
        return longitude >= 72.004 && longitude <= 137.8347 && latitude >= 0.8293 && latitude <= 55.8271;
    }
}
