// Stand-in for the Google Mobile Ads SDK, which is not served here: the error every load reports,
// as there is no ad server.
package com.google.android.gms.ads;

public class LoadAdError {
    private final String message;

    public LoadAdError(String message) {
        this.message = message;
    }

    /** The error of every load here: no ad server answers. */
    public static LoadAdError noFill() {
        return new LoadAdError("No fill: no ad server is available.");
    }

    public String getMessage() {
        return message;
    }
}
