/*
 * Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * provider needs the Google Play services app, which no host here has. This small replacement
 * works over android.location.LocationManager and has only the members the app calls.
 */
package com.google.android.gms.location;

import android.location.Location;

/** One location update. */
public final class LocationResult {
    private final Location lastLocation;

    LocationResult(Location lastLocation) {
        this.lastLocation = lastLocation;
    }

    public Location getLastLocation() {
        return lastLocation;
    }
}
