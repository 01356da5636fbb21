/*
 * Checks the ad helpers under Robolectric: CalenderAdData reads ad ids and the click interval from
 * stored preferences with bundled defaults, and MIt_Ads_Class decides when to load and show
 * interstitials and banners. Values are written through SavedDetail and MITSpUtil, and consent
 * through IABTCF_PurposeConsents in default shared preferences. Ads get no fill here, so each load
 * ends in failure and the tests count loads by reading Inter_Failed_Normal or Inter_Failed_Floor
 * after idling the main looper. Counting_Normal is static, so it is reset before counting.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The stored ad settings the screens read, the interstitial counter and the banner rules. */
@RunWith(RobolectricTestRunner.class)
public class AdsHelpersTest {

    private Context app;
    /**
     * Writes the preference values the helpers read back.
     */
    private SavedDetail savedDetail;
    private Activity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        savedDetail = new SavedDetail(app);
        // A plain activity is enough to host ad views and serve as the load context.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void calenderAdDataFallsBackToBundledIdsOnlyWhenNothingIsStored() {
        CalenderAdData data = new CalenderAdData(app);
        // With nothing stored each getter returns its bundled default, and the click interval
        // defaults to 1.
        assertEquals("/6499/app/banner", data.getBannerAdId1());
        assertEquals("/6499/app/banner", data.getRectBannerAdId2());
        assertEquals("/6499/app/interstitial", data.getInterstitialAdId3());
        assertEquals("/6499/app/interstitial", data.getSplashInterstitialAdId2());
        assertEquals("/6499/app/native", data.getNativeAdId1());
        assertEquals("/6499/app/app_open_new", data.getAppOpenAdId());
        assertEquals(1, data.getAdClick());

        // A stored value wins, even an empty one; the rect banner 2 key is the spaced one.
        savedDetail.savedStringSharedPreferences("AdsRectBa nnerID2", "/1/rect2");
        savedDetail.savedStringSharedPreferences(MITConstant.AdsBannerID1, "");
        // ADClick is stored as an int and read by getAdClick.
        savedDetail.savedIntSharedPreferences(MITConstant.ADClick, 4);
        assertEquals("/1/rect2", data.getRectBannerAdId2());
        assertEquals("", data.getBannerAdId1());
        assertEquals(4, data.getAdClick());
    }

    /** Builds the helper (its first load fails: no fill) and clears the failure flag it left. */
    private MIt_Ads_Class adsWithClicks(int adClick) {
        savedDetail.savedIntSharedPreferences(MITConstant.IsAdShow, 1);
        savedDetail.savedIntSharedPreferences(MITConstant.ADClick, adClick);
        // With 1 as the second argument, construction starts a load that leaves
        // Inter_Failed_Normal at 1; the floor test uses 2 and reads Inter_Failed_Floor instead.
        MIt_Ads_Class ads = new MIt_Ads_Class(activity, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.Inter_Failed_Normal);
        ads.Inter_Failed_Normal = 0;
        // Counting_Normal is static, so it is set to 1 for each test to count from the same start.
        MIt_Ads_Class.Counting_Normal = 1;
        return ads;
    }

    @Test
    public void navigationCountShowsOnTheAdClickThCallThenEveryAdClickPlusOne() {
        MIt_Ads_Class ads = adsWithClicks(3);

        // From 1, two calls raise the counter to 3 without a load, since the failure flag stays 0.
        ads.Navigation_Count(activity);
        ads.Navigation_Count(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ads.Inter_Failed_Normal);
        assertEquals(3, MIt_Ads_Class.Counting_Normal);

        // Third call: Show_Inter runs (nothing cached to show) and asks for a new ad, which fails.
        ads.Navigation_Count(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.Inter_Failed_Normal);
        // Showing resets the counter to 0.
        assertEquals(0, MIt_Ads_Class.Counting_Normal);

        ads.Inter_Failed_Normal = 0;
        // From 0, three calls only count to 3 and the fourth shows, so after the first show the
        // gap is adClick plus one calls.
        for (int i = 0; i < 3; i++) {
            ads.Navigation_Count(activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, ads.Inter_Failed_Normal);
        ads.Navigation_Count(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ads.Inter_Failed_Normal);
    }

    @Test
    public void navigationCountOfflineAndSubscribedShowNothing() {
        MIt_Ads_Class ads = adsWithClicks(1);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        ads.Navigation_Count(activity);
        // With no active network the call returns before counting, so the counter stays 1.
        assertEquals(1, MIt_Ads_Class.Counting_Normal);

        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        MITSpUtil.getInstance().putBoolean(MITConstant.IS_SUBSCRIBE, true);
        ads.Navigation_Count(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Subscribed and online, the counter is reset to 0 but no load is attempted.
        assertEquals(0, MIt_Ads_Class.Counting_Normal);
        assertEquals(0, ads.Inter_Failed_Normal);
    }

    @Test
    public void floorInterstitialsAreTriedTierByTierUnlessConsentDenied() {
        savedDetail.savedIntSharedPreferences(MITConstant.IsAdShow, 1);
        MIt_Ads_Class floor = new MIt_Ads_Class(activity, 2);
        shadowOf(Looper.getMainLooper()).idle();
        // The floor path ends with Inter_Failed_Floor at 11 after trying its tiers; with purpose
        // consent "0" none is tried and it stays 0.
        assertEquals(11, floor.Inter_Failed_Floor);

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", "0").commit();
        floor = new MIt_Ads_Class(activity, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, floor.Inter_Failed_Floor);
    }

    @Test
    public void bannerIsAddedHiddenUnlessSubscribedOrConsentDenied() {
        savedDetail.savedIntSharedPreferences(MITConstant.IsAdShow, 1);
        // loadBanner reads its ids from the static calenderAdData, so it is set first.
        MIt_Ads_Class.calenderAdData = new CalenderAdData(app);

        FrameLayout frame = new FrameLayout(activity);
        frame.setVisibility(FrameLayout.GONE);
        MIt_Ads_Class.loadBanner(activity, frame);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(frame.getChildAt(0) instanceof AdView);
        // The AdView is added while the frame stays GONE, as the failed load leaves it hidden.
        assertEquals(FrameLayout.GONE, frame.getVisibility());

        FrameLayout denied = new FrameLayout(activity);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("IABTCF_PurposeConsents", "0").commit();
        MIt_Ads_Class.loadBanner(activity, denied);
        // With purpose consent "0" nothing is added.
        assertEquals(0, denied.getChildCount());

        FrameLayout subscribed = new FrameLayout(activity);
        PreferenceManager.getDefaultSharedPreferences(app).edit().remove("IABTCF_PurposeConsents").commit();
        // Consent is cleared so only the lifetime purchase flag can stop the banner.
        MITSpUtil.getInstance().putBoolean(MITConstant.IS_LIFE_TIME_PURCHASED, true);
        MIt_Ads_Class.loadBanner(activity, subscribed);
        assertEquals(0, subscribed.getChildCount());
    }
}
