/*
 * Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * provider needs the Google Play services app, which no host here has. This small replacement
 * works over android.location.LocationManager and has only the members the app calls.
 */
package com.google.android.gms.location;

/** How often and how precisely locations are wanted. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** LocationManager gets only the interval. */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    /** Every enabled GPS or network provider is used, whatever the priority. */
    public LocationRequest setPriority(int priority) {
        return this;
    }
}
