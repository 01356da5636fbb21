/*
 * Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * provider needs the Google Play services app, which no host here has. This small replacement
 * works over android.location.LocationManager and has only the members the app calls.
 */
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

/** Status codes of a location settings check. */
public final class LocationSettingsStatusCodes {
    public static final int RESOLUTION_REQUIRED = CommonStatusCodes.RESOLUTION_REQUIRED;

    private LocationSettingsStatusCodes() {
    }
}
