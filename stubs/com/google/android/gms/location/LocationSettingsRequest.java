/*
 * Stand-in for Google Play services location (com.google.android.gms.location): the fused
 * provider needs the Google Play services app, which no host here has. This small replacement
 * works over android.location.LocationManager and has only the members the app calls.
 */
package com.google.android.gms.location;

/** The requests whose location settings SettingsClient checks. */
public final class LocationSettingsRequest {
    private LocationSettingsRequest() {
    }

    public static final class Builder {
        /** SettingsClient checks the providers whatever the requests are. */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
