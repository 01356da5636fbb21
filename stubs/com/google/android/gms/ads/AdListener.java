// Stand-in for the Google Mobile Ads SDK, which is not served here: the banner's load events.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError adError) {
    }
}
