// Stand-in for the Google Mobile Ads SDK, which is not served here: events of a shown full-screen
// ad (none is ever shown here).
package com.google.android.gms.ads;

public class FullScreenContentCallback {

    public void onAdDismissedFullScreenContent() {
    }
}
