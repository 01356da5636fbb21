/*
 * Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * provider needs the Google Play services app, which no host here has. This small replacement
 * works over android.location.LocationManager and has only the members the app calls.
 */
package com.google.android.gms.location;

/** Receives the locations asked for with FusedLocationProviderClient.requestLocationUpdates. */
public abstract class LocationCallback {

    public void onLocationResult(LocationResult locationResult) {
    }
}
