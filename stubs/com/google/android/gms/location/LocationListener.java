/*
 * Stand-in for Play services' fused location (see GoogleApiClient).
 */
package com.google.android.gms.location;

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
