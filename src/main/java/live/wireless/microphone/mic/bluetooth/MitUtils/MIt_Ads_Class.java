/*
 * Loads and shows AdMob interstitials and adaptive banners. Every load and every guarded show
 * first checks the subscription, lifetime-purchase and isAdShow states, and the loaders that read
 * the IAB TCF consent string skip the request when it denies. The constructor initializes
 * MobileAds, sets the shared static CalenderAdData and preloads one of two interstitial paths. The
 * normal path keeps one cached ad, which Show_Inter shows and then reloads, and Navigation_Count
 * triggers it every Nth navigation. The floor path tries high, then medium, then regular units on
 * failure, and records in Inter_Failed_Floor which tier holds a ready ad.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BaseApplication;

public class MIt_Ads_Class {

    /**
     * Static and replaced by every constructor call. loadBanner reads it, so an instance must be
     * built before any banner is loaded.
     */
    public static CalenderAdData calenderAdData;
    /**
     * 0 initially and after a successful load, 1 after a failed one. Show_Inter shows only when
     * this is 0 and the cached ad is non-null.
     */
    public int Inter_Failed_Normal = 0;
    /**
     * 3, 2 or 1 means the high, medium or regular tier loaded. 33, 22 or 11 means that tier
     * failed, and 0 means nothing has finished yet.
     */
    public int Inter_Failed_Floor = 0;
    /**
     * Static and starting at 1, so with an ad-click threshold of 1 the first Navigation_Count call
     * shows an ad at once.
     */
    public static int Counting_Normal = 1;
    public static int Counting_Floor = 0;
    Activity context;
    ConnectivityManager connecion_check;
    public InterstitialAd InterstialAd_Normal, InterstialAd_High_Floor, InterstialAd_Medium_Floor,
            InterstialAd_Regular_Floor;

    public MIt_Ads_Class(Activity context, int ad_mediation) {
        this.context = context;

        // The completion listener is empty, and the preload below is requested without waiting for
        // initialization to finish.
        MobileAds.initialize(this.context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        calenderAdData = new CalenderAdData(this.context);

        connecion_check = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // Only 2 selects the floor chain. Any other value, including 1, preloads the normal
        // single-unit ad.
        if (ad_mediation == 1) {
            Load_Inter(this.context);
        } else if (ad_mediation == 2) {
            Load_Inter_Floor(this.context);
        } else {
            Load_Inter(this.context);
        }
    }


    //==================== Inter without Floor Methods


    public void Load_Inter(Activity context) {
        // The checks return early without touching any ad field or flag, so a blocked load leaves
        // the previous cached ad in place.
        if (MITConstant.isSubScribe()) {
            return;
        }
        if(MITConstant.isLifeTimePurchase()){
            return;
        }
        if(!MITConstant.isAdShow(context)){
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String purposeConsent = sharedPref.getString("IABTCF_PurposeConsents", "null");
        // The IAB TCF purpose-consent string denies when it starts with "0" (storage purpose). A
        // missing key yields "null", which still loads the ad.
        if (purposeConsent.startsWith("0")) {//deny
        } else {//initialize ad
            // Any exception while building or sending the request is swallowed, leaving the cached
            // ad and failure flag as they were.
            try {
                AdRequest adRequest = new AdRequest.Builder().build();
                InterstitialAd.load(context, calenderAdData.getInterstitialAdId1(), adRequest,
                        new InterstitialAdLoadCallback() {
                            @Override
                            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                                // Clearing the flag lets Show_Inter accept the new ad even after
                                // an earlier failure.
                                Inter_Failed_Normal = 0;
                                InterstialAd_Normal = interstitialAd;
                            }

                            @Override
                            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                                // Dropping the reference and setting the flag to 1 keeps
                                // Show_Inter from showing an older ad.
                                InterstialAd_Normal = null;
                                Inter_Failed_Normal = 1;
                            }
                        });
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Uses the same gates as Load_Inter. When online, it shows the cached ad if one is ready and
     * then always requests a fresh one, so the next call has a new ad. When offline, it does
     * nothing.
     */
    public void Show_Inter(Activity context) {
        if (MITConstant.isSubScribe()) {
            return;
        }
        if(MITConstant.isLifeTimePurchase()){
            return;
        }
        if(!MITConstant.isAdShow(context)){
            return;
        }
        if (isNetworkConnected(context)) {
            if (Inter_Failed_Normal == 0 && InterstialAd_Normal != null) {
                InterstialAd_Normal.show(context);
            }
            Load_Inter(context);
        }
    }

    /**
     * Skips the subscription, purchase and isAdShow checks and does not reload, so it can show the
     * cached ad at most until the next load replaces it.
     */
    public void Show_Inter_No_Load(Activity context) {
        if (isNetworkConnected(context)) {
            if (Inter_Failed_Normal == 0 && InterstialAd_Normal != null) {
                InterstialAd_Normal.show(context);
            }
        }
    }

    /**
     * Counts navigations only while online. With a threshold of 3 and the counter starting at 1,
     * calls 1 and 2 raise it to 3, and call 3 shows the ad and resets it to 0. After that, four
     * more calls pass before the next show.
     */
    public void Navigation_Count(Activity context) {
        if (isNetworkConnected(context)) {
            // getAdClick rereads preferences on each call, so a changed threshold takes effect on
            // the next navigation.
            Log.e("-=====", "===" + calenderAdData.getAdClick());
            Log.e("-=====", "===" + Counting_Normal);

            if (calenderAdData.getAdClick() == Counting_Normal) {
                Show_Inter(context);
                Counting_Normal = 0;
            } else {
                Counting_Normal++;
            }
        }
    }

    //==================== Inter Floor Methods


    public void Load_Inter_Floor(Activity context) {
        if (MITConstant.isSubScribe()) {
            return;
        }
        if(MITConstant.isLifeTimePurchase()){
            return;
        }
        if(!MITConstant.isAdShow(context)){
            return;
        }
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        if (sharedPref.getString("IABTCF_PurposeConsents", "null").startsWith("0")) {//deny, as in Load_Inter
            return;
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, calenderAdData.getInterstitialAdId1(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Inter_Failed_Floor = 3;
                            InterstialAd_High_Floor = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            InterstialAd_High_Floor = null;
                            Inter_Failed_Floor = 33;
                            // The cascade runs from the failure callback, so the next tier starts
                            // only after this one has finished failing.
                            Floor_Load_Inter_Medium(context);
                        }
                    });
        } catch (Exception e) {
            Floor_Load_Inter_Medium(context);
        }
    }

    /**
     * The medium tier loads slot 2. A failure or exception falls through to the regular tier.
     */
    public void Floor_Load_Inter_Medium(Activity context) {
        if (MITConstant.isSubScribe()) {
            return;
        }
        if(MITConstant.isLifeTimePurchase()){
            return;
        }
        if(!MITConstant.isAdShow(context)){
            return;
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, calenderAdData.getInterstitialAdId2(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Inter_Failed_Floor = 2;
                            InterstialAd_Medium_Floor = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            InterstialAd_Medium_Floor = null;
                            Inter_Failed_Floor = 22;
                            Floor_Load_Inter_Regular(context);
                        }
                    });
        } catch (Exception e) {
            Floor_Load_Inter_Regular(context);
        }
    }

    /**
     * Last tier of the chain, using the same getInterstitialAdId2 source as the medium tier. A
     * failure sets 11 and starts no further retry.
     */
    public void Floor_Load_Inter_Regular(Activity context) {
        if (MITConstant.isSubScribe()) {
            return;
        }
        if(MITConstant.isLifeTimePurchase()){
            return;
        }
        if(!MITConstant.isAdShow(context)){
            return;
        }
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            InterstitialAd.load(context, calenderAdData.getInterstitialAdId2(), adRequest,
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                            Inter_Failed_Floor = 1;
                            InterstialAd_Regular_Floor = interstitialAd;
                        }

                        @Override
                        public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                            InterstialAd_Regular_Floor = null;
                            Inter_Failed_Floor = 11;
                        }
                    });
        } catch (Exception e) {
        }
    }

    /**
     * Inter_Failed_Floor holds one code at a time, so at most one tier's ad is shown. For example,
     * after a high failure and a medium success the code is 2, and the medium ad is shown. It then
     * restarts the chain from the high tier.
     */
    public void Show_Inter_Floor(Activity context) {
        if (MITConstant.isSubScribe()) {
            return;
        }
        if(MITConstant.isLifeTimePurchase()){
            return;
        }
        if(!MITConstant.isAdShow(context)){
            return;
        }
        if (isNetworkConnected(context)) {
            if (Inter_Failed_Floor == 3 && InterstialAd_High_Floor != null) {
                InterstialAd_High_Floor.show(context);
            }
            if (Inter_Failed_Floor == 2 && InterstialAd_Medium_Floor != null) {
                InterstialAd_Medium_Floor.show(context);
            }
            if (Inter_Failed_Floor == 1 && InterstialAd_Regular_Floor != null) {
                InterstialAd_Regular_Floor.show(context);
            }

            Load_Inter_Floor(context);
        }
    }

    /**
     * Checks only isAdShow and network state, and does not restart the loading chain after
     * showing.
     */
    public void Show_Inter_Floor_No_Load(Activity context) {

        if(!MITConstant.isAdShow(context)){
            return;
        }

        if (isNetworkConnected(context)) {
            if (Inter_Failed_Floor == 3 && InterstialAd_High_Floor != null) {
                InterstialAd_High_Floor.show(context);
            }
            if (Inter_Failed_Floor == 2 && InterstialAd_Medium_Floor != null) {
                InterstialAd_Medium_Floor.show(context);
            }
            if (Inter_Failed_Floor == 1 && InterstialAd_Regular_Floor != null) {
                InterstialAd_Regular_Floor.show(context);
            }
        }
    }

    /**
     * The caller supplies the threshold, and the static counter starts at 0. With a threshold of
     * 2, calls go 0 to 1, then 1 to 2, and the third call shows and resets, giving one ad per
     * three online calls.
     */
    public void Navigation_Count_Floor(Activity context, int check_count_ad) {
        if (isNetworkConnected(context)) {
            if (check_count_ad == Counting_Floor) {
                Show_Inter_Floor(context);
                Counting_Floor = 0;
            } else {
                Counting_Floor++;
            }
        }
    }

    /**
     * Counts a network that is still connecting as connected, and returns false when there is no
     * active network.
     */
    private boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }

    /**
     * The firebase event is logged with the activity's simple name before any gate, so it is
     * recorded even for subscribers or when ads are off.
     */
    public static void loadBanner(Activity mActivity, FrameLayout frameLayout) {
        BaseApplication.getInstance().firebaseEvent(mActivity.getClass().getSimpleName());
        if (MITConstant.isSubScribe()) {
            return;
        }
        if(MITConstant.isLifeTimePurchase()){
            return;
        }
        if(!MITConstant.isAdShow(mActivity)){
            return;
        }
        // ============================================= BANNER ===================================
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(mActivity.getApplicationContext());
        String purposeConsent = sharedPref.getString("IABTCF_PurposeConsents", "null");
        if (purposeConsent.startsWith("0")) {//deny
        } else {//initialize ad

            // The view is added to the container before loading. Only onAdLoaded makes the
            // container visible, and a failed load just logs.
            AdView mTopAdView = new AdView(mActivity);
            mTopAdView.setAdUnitId(calenderAdData.getBannerAdId1());
            frameLayout.addView(mTopAdView);
            AdRequest adRequest = new AdRequest.Builder().build();
            Log.e("=====", "loadBanner: " + mActivity.getClass().getSimpleName());
            // The adaptive size is set before loadAd, since the request uses the view's size.
            mTopAdView.setAdSize(getAdSize(mActivity));
            mTopAdView.loadAd(adRequest);
            mTopAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    frameLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
                    Log.e("TAG", "loadBanner onAdFailedToLoad: " + adError.getMessage());
                }
            });
        }
    }

    // ====================   banner ad loading end ===================================

    private static AdSize getAdSize(Activity mActivity) {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = mActivity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Converts pixels to dp with a truncating cast. For example, 1080 px at density 2.625
        // gives 411.43, which becomes 411 dp.
        int adWidth = (int) (widthPixels / density);

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity, adWidth);
    }


}
