/*
 * Feeds fused location fixes from a Google Play services client to a com.dorvozo.LocationListener,
 * copied into LocationData objects. startUpdate connects the client. onConnected then sends the
 * last known fix and requests continuous high-accuracy updates, and every update reaches the
 * listener through sendLocation. stopUpdate disconnects the client, and a later startUpdate goes
 * through the same connect sequence again. Connection failures and suspensions are received but
 * not acted on.
 */
package com.dorvozo.service;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorvozo.model.LocationData;

public class LocationProvider implements LocationListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * Zero asks for fixes as fast as they come, so only the displacement limit below holds updates
     * back.
     */
    private static final int INTERVAL_SEC = 0;

    /**
     * A new fix is delivered only after the device has moved at least this many meters.
     */
    private static final int DISPLACEMENT_METER = 15;

    private GoogleApiClient client;
    private com.dorvozo.LocationListener listener;

    public LocationProvider(Context context, com.dorvozo.LocationListener listener) {
        this.listener = listener;
        client = new GoogleApiClient.Builder(context)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    public void startUpdate() {
        // Three cases: idle connects, connected resends the last fix, and connecting does nothing.
        if (!client.isConnected() && !client.isConnecting()) {
            client.connect();
        } else if (client.isConnected()) {
            // While still connecting nothing is sent; onConnected sends the last fix then. The last
            // location can be null and is dropped by sendLocation.
            sendLocation(LocationServices.FusedLocationApi.getLastLocation(client));
        }
    }

    public void stopUpdate() {
        // After this, startUpdate sees a client that is neither connected nor connecting, so it
        // reconnects and onConnected requests updates afresh.
        client.disconnect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Lint's permission check is silenced here, but the fused location calls still need location
     * permission at run time.
     */
    @SuppressWarnings("MissingPermission")
    @Override
    public void onConnected(Bundle bundle) {
        Location location = LocationServices.FusedLocationApi.getLastLocation(client);
        sendLocation(location);

        LocationRequest locationRequest = LocationRequest.create();
        // The same zero value sets both the normal and the fastest interval.
        locationRequest.setInterval(INTERVAL_SEC)
                .setFastestInterval(INTERVAL_SEC)
                .setSmallestDisplacement(DISPLACEMENT_METER)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationServices.FusedLocationApi.requestLocationUpdates(client, locationRequest, this);
    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onLocationChanged(Location location) {
        sendLocation(location);
    }

    /**
     * Copies time, position, accuracy, speed and bearing into a new LocationData for each fix.
     */
    private void sendLocation(Location location) {
        if (location != null) {
            LocationData locationData = new LocationData();
            locationData.setTime(location.getTime());
            locationData.setLat(location.getLatitude());
            locationData.setLon(location.getLongitude());
            locationData.setAccuracy(location.getAccuracy());
            locationData.setSpeed(location.getSpeed());
            locationData.setBearing(location.getBearing());
            listener.onLocation(locationData);
        }
    }
}
