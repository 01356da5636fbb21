/*
 * Central store of preference key names, the ad-server link, process-wide ad flags and shared ad
 * lists, plus small helpers that read the ad and purchase state. isAdShow reads an int through
 * SavedDetail and is true only when that int equals 1. isSubScribe and isLifeTimePurchase read
 * booleans through MITSpUtil, write them into the matching static fields and return them. The
 * static fields therefore hold whatever the last such call saw. The ad loaders in MIt_Ads_Class
 * call all three helpers before every load or show.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils;

import android.content.Context;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.MitUtils.AdsGridServiceUtils.MItAdsDataGetSet;

public class MITConstant {

    // CALENDER AD
    public static final String
            AdsLink = "http://ads-server.example/app_ads/getAllData.php";
    //in App purchase & subscription Reminder
    public static final String DATE_FIRST_LAUNCH = "date_first_launch";
    public static final String IS_REMIND_ME_LATER = "is_remind_me_later";
    public static final String IS_SUBSCRIBE = "IS_SUBSCRIBE";
    public static final String IS_LIFE_TIME_PURCHASED = "IS_LIFE_TIME_PURCHASED";
    // ================== Ads Data
    public static final String AdsNativeId1 = "AdsNativeId1";
    public static final String AdsNativeId2 = "AdsNativeId2";
    public static final String AdsNativeId3 = "AdsNativeId3";

    public static final String AdsInterstitialAd1 = "AdsInterstitialAd1";
    public static final String AdsInterstitialAd2 = "AdsInterstitialAd2";
    public static final String AdsInterstitialAd3 = "AdsInterstitialAd3";

    public static final String AdsSplashInterstitialAd1 = "AdsSplashInterstitialAd1";
    public static final String AdsSplashInterstitialAd2 = "AdsSplashInterstitialAd2";
    public static final String AdsSplashInterstitialAd3 = "AdsSplashInterstitialAd3";

    public static final String AdsBannerID1 = "AdsBannerID1";
    public static final String AdsBannerID2 = "AdsBannerID2";
    public static final String AdsBannerID3 = "AdsBannerID3";

    public static final String AdsRectBannerID1 = "AdsRectBannerID1";
    public static final String AdsRectBannerID2 = "AdsRectBa nnerID2";
    public static final String AdsRectBannerID3 = "AdsRectBannerID3";

    public static final String AdsAppOpenId = "AdsAppOpenId";

    /**
     * Used as a preference key, not as a flag value. isAdShow and isAdShowBack read the int stored
     * under it.
     */
    public static final String IsAdShow = "5";

    public static final String ThemeColor = "ThemeColor";


    // ======================= App Keys ===========================
    public static final String ADClick = "ad_click";
    public static final String StartScreenCount = "StartScreenCount";
    // ======================= Booleans =======================
    public static boolean IS_Ads_Enable = false;
    public static boolean IS_SubScribe_Enable = false;
    public static boolean IS_Life_Time_Ads_Enable = false;
    // =================== Ads ArrayList =====================================
    public static final ArrayList<MItAdsDataGetSet> arrTopAdData = new ArrayList<>();
    public static final ArrayList<MItAdsDataGetSet> arrRecommendedAdData = new ArrayList<>();
    public static final ArrayList<MItAdsDataGetSet> arrAppAdData = new ArrayList<>();
    public static final ArrayList<MItAdsDataGetSet> arrSingleIconAdData = new ArrayList<>();
    public static int position = 0;
    public static String MORE_APP_LINK = "https://play.google.com/store/apps/developer?id=Sample+Apps+Studio"
            ;
    // =========== INAPP
    public static String Monthly_Restore_Purchase = "Monthly_Restore_Purchase";
    public static String Yearly_Restore_Purchase = "Yearly_Restore_Purchase";
    public static String Life_Time_Restore_Purchase = "Life_Time_Restore_Purchase";

    /**
     * Builds a new SavedDetail on each call and returns true only for an exact 1. For example,
     * stored values 0 or 2 both give false.
     */
    public static boolean isAdShow(Context context) {
        return new SavedDetail(context).getIntSharedPreferences(IsAdShow) == 1;
    }

    /**
     * Applies the same test to the same key as isAdShow, so the two always agree.
     */
    public static boolean isAdShowBack(Context context) {
        return new SavedDetail(context).getIntSharedPreferences(IsAdShow) == 1;
    }

    public static boolean isSubScribe() {
        // The assignment expression both refreshes the cached static flag and returns the value
        // just read.
        return IS_SubScribe_Enable = MITSpUtil.getInstance().getBoolean(IS_SUBSCRIBE);
    }

    public static boolean isLifeTimePurchase() {
        // Like isSubScribe, this caches the read into IS_Life_Time_Ads_Enable and returns it.
        return IS_Life_Time_Ads_Enable = MITSpUtil.getInstance().getBoolean(IS_LIFE_TIME_PURCHASED);
    }

}
