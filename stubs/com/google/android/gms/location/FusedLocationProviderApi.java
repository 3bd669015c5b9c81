/*
 * Stand-in for Play services' fused location (see GoogleApiClient): hands on to the GPS
 * provider of Android's LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderApi {

    private final Map<GoogleApiClient, android.location.LocationListener> updates = new HashMap<>();

    public Location getLastLocation(GoogleApiClient client) {
        requireConnected(client);
        // Only the GPS provider's last fix is returned here, not a fused one as in Play services.
        return locationManager(client).getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, final LocationListener listener) {
        requireConnected(client);
        removeLocationUpdates(client);
        android.location.LocationListener forward = new android.location.LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }
        };
        updates.put(client, forward);
        // fastestInterval and priority are ignored here, while Play services honours both.
        locationManager(client).requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval,
                request.smallestDisplacement, forward, Looper.getMainLooper());
    }

    public void removeLocationUpdates(GoogleApiClient client) {
        android.location.LocationListener forward = updates.remove(client);
        if (forward != null) {
            locationManager(client).removeUpdates(forward);
        }
    }

    /** As in Play services, asking before the client has connected is refused. */
    private static void requireConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
