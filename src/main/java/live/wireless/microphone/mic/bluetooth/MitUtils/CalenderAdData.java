/*
 * Resolves the ad-unit IDs for native, interstitial, splash interstitial, banner, rectangle banner
 * and app-open ads, plus an ad-click threshold. Every getter uses the same two steps. It reads a
 * stored value through SavedDetail under a key from MITConstant, and falls back to a string
 * resource only when that read returns null. The constructor must run first because it builds the
 * SavedDetail that every getter reads. MIt_Ads_Class keeps one instance in a static field and asks
 * it for interstitial and banner IDs each time it loads an ad.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils;

import android.content.Context;

import live.wireless.microphone.mic.bluetooth.R;

public class CalenderAdData {

    /**
     * Used only to reach string resources for the fallback IDs.
     */
    Context context;
    /**
     * Created once in the constructor and shared by all getters, so each call reads current
     * preferences rather than a cached copy.
     */
    SavedDetail savedDetail;

    public CalenderAdData(Context context) {
        this.context = context;
        savedDetail = new SavedDetail(context);
    }

    /**
     * Only a null read triggers the fallback. A stored empty string is returned as is and passed
     * on as the ad-unit ID.
     */
    public String getNativeAdId1() {
        String nativeId;
        nativeId = savedDetail.getStringSharedPreferences(MITConstant.AdsNativeId1);
        if (nativeId == null) {
            nativeId = context.getResources().getString(R.string.native_ad_unit_id);
        }
        return nativeId;
    }

    /**
     * Shares the same fallback resource as the first and third native slots, so with nothing
     * stored all three return the same ID.
     */
    public String getNativeAdId2() {
        String nativeId;
        nativeId = savedDetail.getStringSharedPreferences(MITConstant.AdsNativeId2);
        if (nativeId == null) {
            nativeId = context.getResources().getString(R.string.native_ad_unit_id);
        }
        return nativeId;
    }

    /**
     * Same pattern as the other native slots, differing only in the preference key.
     */
    public String getNativeAdId3() {
        String nativeId;
        nativeId = savedDetail.getStringSharedPreferences(MITConstant.AdsNativeId3);
        if (nativeId == null) {
            nativeId = context.getResources().getString(R.string.native_ad_unit_id);
        }
        return nativeId;
    }

    /**
     * This reads the interstitial key and falls back to R.string.interstitial_ad_unit_id.
     */
    public String getInterstitialAdId1() {
        String interstitialId;
        interstitialId = savedDetail.getStringSharedPreferences(MITConstant.AdsInterstitialAd1);
        if (interstitialId == null) {
            interstitialId = context.getResources().getString(R.string.interstitial_ad_unit_id);
        }
        return interstitialId;
    }

    /**
     * MIt_Ads_Class uses this ID for both the medium and the regular floor tier.
     */
    public String getInterstitialAdId2() {
        String interstitialId;
        interstitialId = savedDetail.getStringSharedPreferences(MITConstant.AdsInterstitialAd2);
        if (interstitialId == null) {
            interstitialId = context.getResources().getString(R.string.interstitial_ad_unit_id);
        }
        return interstitialId;
    }

    public String getInterstitialAdId3() {
        String interstitialId;
        interstitialId = savedDetail.getStringSharedPreferences(MITConstant.AdsInterstitialAd3);
        if (interstitialId == null) {
            interstitialId = context.getResources().getString(R.string.interstitial_ad_unit_id);
        }
        return interstitialId;
    }

    /**
     * Splash slots fall back to their own resource, not to the ordinary interstitial one.
     */
    public String getSplashInterstitialAdId1() {
        String interstitialId;
        interstitialId = savedDetail.getStringSharedPreferences(MITConstant.AdsSplashInterstitialAd1);
        if (interstitialId == null) {
            interstitialId = context.getResources().getString(R.string.splash_interstitial_ad_unit_id);
        }
        return interstitialId;
    }

    public String getSplashInterstitialAdId2() {
        String interstitialId;
        interstitialId = savedDetail.getStringSharedPreferences(MITConstant.AdsSplashInterstitialAd2);
        if (interstitialId == null) {
            interstitialId = context.getResources().getString(R.string.splash_interstitial_ad_unit_id);
        }
        return interstitialId;
    }

    public String getSplashInterstitialAdId3() {
        String interstitialId;
        interstitialId = savedDetail.getStringSharedPreferences(MITConstant.AdsSplashInterstitialAd3);
        if (interstitialId == null) {
            interstitialId = context.getResources().getString(R.string.splash_interstitial_ad_unit_id);
        }
        return interstitialId;
    }

    /**
     * Slot 1 is the ID MIt_Ads_Class.loadBanner puts on every banner it creates.
     */
    public String getBannerAdId1() {
        String bannerId;
        bannerId = savedDetail.getStringSharedPreferences(MITConstant.AdsBannerID1);
        if (bannerId == null) {
            bannerId = context.getResources().getString(R.string.adaptive_banner_ad_unit_id);
        }
        return bannerId;
    }

    public String getBannerAdId2() {
        String bannerId;
        bannerId = savedDetail.getStringSharedPreferences(MITConstant.AdsBannerID2);
        if (bannerId == null) {
            bannerId = context.getResources().getString(R.string.adaptive_banner_ad_unit_id);
        }
        return bannerId;
    }

    public String getBannerAdId3() {
        String bannerId;
        bannerId = savedDetail.getStringSharedPreferences(MITConstant.AdsBannerID3);
        if (bannerId == null) {
            bannerId = context.getResources().getString(R.string.adaptive_banner_ad_unit_id);
        }
        return bannerId;
    }

    /**
     * Rectangle banners have their own keys but fall back to the same adaptive-banner resource as
     * normal banners.
     */
    public String getRectBannerAdId1() {
        String bannerId;
        bannerId = savedDetail.getStringSharedPreferences(MITConstant.AdsRectBannerID1);
        if (bannerId == null) {
            bannerId = context.getResources().getString(R.string.adaptive_banner_ad_unit_id);
        }
        return bannerId;
    }

    public String getRectBannerAdId2() {
        String bannerId;
        bannerId = savedDetail.getStringSharedPreferences(MITConstant.AdsRectBannerID2);
        if (bannerId == null) {
            bannerId = context.getResources().getString(R.string.adaptive_banner_ad_unit_id);
        }
        return bannerId;
    }

    public String getRectBannerAdId3() {
        String bannerId;
        bannerId = savedDetail.getStringSharedPreferences(MITConstant.AdsRectBannerID3);
        if (bannerId == null) {
            bannerId = context.getResources().getString(R.string.adaptive_banner_ad_unit_id);
        }
        return bannerId;
    }

    /**
     * The single app-open slot, with its own fallback resource.
     */
    public String getAppOpenAdId() {
        String appOpenID;
        appOpenID = savedDetail.getStringSharedPreferences(MITConstant.AdsAppOpenId);
        if (appOpenID == null) {
            appOpenID = context.getResources().getString(R.string.open_app_ad_unit_id);
        }
        return appOpenID;
    }

    /**
     * Returns the navigation count that MIt_Ads_Class.Navigation_Count compares with its counter
     * before showing an interstitial.
     */
    public int getAdClick() {
        int adClick;
        adClick = savedDetail.getIntSharedPreferences(MITConstant.ADClick);
        // A stored 0 is treated as unset and becomes 1, so a read of 0 returns 1 and a read of 3
        // returns 3. Negative values pass through unchanged.
        if (adClick == 0) {
            adClick = 1;
        }
        return adClick;
    }

}
