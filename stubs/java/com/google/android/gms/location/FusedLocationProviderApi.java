// Stand-in for Google Play services' com.google.android.gms.location.FusedLocationProviderApi.
package com.google.android.gms.location;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Only requesting updates exists here, unlike the library, which also has getLastLocation and
 * removeLocationUpdates.
 */
public interface FusedLocationProviderApi {

    void requestLocationUpdates(GoogleApiClient client, LocationRequest request, LocationListener listener);
}
