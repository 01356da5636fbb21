/*
 * Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * provider needs the Google Play services app, which no host here has. This small replacement
 * works over android.location.LocationManager and has only the members the app calls.
 */
package com.google.android.gms.location;

/** Result of a location settings check that passed. */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
