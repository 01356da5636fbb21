/*
 * Runs the launch screen that decides how the app starts and whether a splash ad is shown. In
 * onCreate it starts ad SDK setup, starts two asynchronous Play Billing checks that write
 * subscription and lifetime flags through MITSpUtil, creates a notification channel, and posts a
 * form request for ad unit ids. A parsed response, a JSON error and a network error each store ad
 * ids through SavedDetail (from the server or from CalenderAdData) and then call loadAd. After a
 * one-second delay, loadAd runs the UMP consent flow on a first launch or calls showAdOrGoHome
 * directly. showAdOrGoHome checks connection, ad-show and purchase flags, then either loads the
 * splash interstitial or opens MainActivity. consentInformation is shared between
 * concentFormLoading and loadForm, so the first must run before the second.
 */
package live.wireless.microphone.mic.bluetooth.mic.beatsvideo;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.appset.AppSet;
import com.google.android.gms.appset.AppSetIdClient;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.HashMap;
import java.util.Map;

import live.wireless.microphone.mic.bluetooth.MitUtils.CalenderAdData;
import live.wireless.microphone.mic.bluetooth.MitUtils.ConnectedReceiver;
import live.wireless.microphone.mic.bluetooth.MitUtils.MITConstant;
import live.wireless.microphone.mic.bluetooth.MitUtils.MITSpUtil;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.MitUtils.SavedDetail;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.mic.Activity.MainActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothStartLaunchActivity extends AppCompatActivity {
    /**
     * Static, so it outlives this activity and other classes can reach it. loadInter1Admob
     * replaces it with a new instance, built with argument 1, on every call.
     */
    public static MIt_Ads_Class MItAds_class;
    /**
     * Only HomeScreen writes this field, resetting it to false just before MainActivity starts.
     */
    boolean Ad_Show = false;
    /*Ads Method Data*/
    public static boolean AdsClose;
    private static final long COUNTER_TIME = 5;
    /*ads Initialization*/
    SavedDetail savedDetail;
    /**
     * Supplies the local ad unit ids that sharedPrefData saves. It also supplies the splash
     * interstitial id that loadInter1Admob loads.
     */
    CalenderAdData calenderAdData;
    /**
     * Hold the ids parsed from the config response only between parsing and saving. When the
     * server sends the literal string "null", a field gets a fixed default instead.
     */
    String appopen, Banner1, Banner2, Banner3,rectBanner1, rectBanner2, rectBanner3 ,interstitial1, interstitial2, interstitial3, nativeId1, nativeId2, nativeId3, nativeButtonColor,splashinterstitial1,splashinterstitial2,splashinterstitial3;
    /**
     * Parsed from the "ads" key, or 1 when that value is "null". It is saved under
     * MITConstant.IsAdShow, the key that sharedPrefData also sets to 1.
     */
    int adShowType;
    /**
     * checkSubscription and checkInApp each assign their own client here. After onCreate it
     * therefore refers to the in-app client built by checkInApp. Each billing callback uses its
     * local finalBillingClient rather than this field.
     */
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The splash layout is set first, so it is visible during the network request and the
        // one-second delay.
        setContentView(R.layout.activity_splash);

        // The completion listener is empty. Nothing waits for initialization before the splash
        // interstitial is requested later.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Passes this activity's simple class name to the application singleton's event method on
        // every launch.
        BaseApplication.getInstance().firebaseEvent(this.getClass().getSimpleName());

        // Both billing checks run asynchronously and write flags that showAdOrGoHome reads later.
        // If a check has not finished by the time showAdOrGoHome runs, showAdOrGoHome sees the
        // flags from the previous launch.
        checkSubscription();
        checkInApp();

        AppSetIdClient client = AppSet.getClient(getApplicationContext());

        /// Get App Set ID
        Task<AppSetIdInfo> task = client.getAppSetIdInfo();

        task.addOnSuccessListener(new OnSuccessListener<AppSetIdInfo>() {
            @Override
            public void onSuccess(AppSetIdInfo appSetIdInfo) {
            }
        });

        // NotificationChannel needs API 26 or higher, so older devices skip this block. Creating a
        // channel with an id that already exists does not add a second channel, so repeating this
        // on every launch is allowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create channel on Android O and above
            String channelId = "default_notification_channel_id";
            String channelName = "default_notification_channel_name";
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    channelName, NotificationManager.IMPORTANCE_HIGH));
        }

        // Both helpers must exist before requestAdConfig, because every response path writes
        // through them.
        savedDetail = new SavedDetail(getApplicationContext());
        // CalenderAdData is created here because sharedPrefData reads from it on the fallback
        // paths.
        calenderAdData = new CalenderAdData(getApplicationContext());

        /*Fetch ad ids from the API, falling back to local ids on failure*/
        requestAdConfig();

    }


    /**
     * Sends a POST whose form body is the single field package_name. The outcome decides which ad
     * ids are saved: server values, fixed defaults for single "null" fields, or the full local set
     * from sharedPrefData. Each branch below ends in loadAd, so the splash flow starts only after
     * the ids are written.
     */
    private void requestAdConfig() {
        // Volley delivers this listener on the main thread, so loadAd's Handler later posts to the
        // main looper.
        StringRequest configRequest = new StringRequest(Request.Method.POST, "https://ads-config.example/schwarze_kunst_labor/getAllData.php", response -> {
            try {
                JSONObject jsonObject = new JSONObject(response);
                Log.e("====12.3", "onResponse: " + response);
                // getString throws JSONException when a key is missing. That exception is caught
                // below, which saves the local ids instead.
                if (jsonObject.getString("name") != null && jsonObject.getString("packagename") != null) {
                    // matches treats "null" as a regular expression that matches only the whole
                    // string "null". For example, a response with "name":"null" saves the local
                    // ids and skips all the parsing below.
                    if (jsonObject.getString("name").matches("null")) {

                        sharedPrefData();
                        loadAd();
                    } else {
                        // The same rule applies to every key below: the literal "null" selects a
                        // default, and any other string is used as given. For "ads":"2",
                        // adShowType becomes 2. A non-numeric value throws NumberFormatException,
                        // which the JSONException handler below does not catch.
                        if (!jsonObject.getString("ads").matches("null")) {
                             adShowType = (Integer.parseInt(jsonObject.getString("ads")));
                            Log.e("====,adShowType", "===" + adShowType);
                        } else {
                            adShowType = 1;

                        }
                        // All three banner slots, and the three rect banner slots below, fall back
                        // to the same banner default.
                        if (!jsonObject.getString("banner").matches("null")) {
                             Banner1 = jsonObject.getString("banner");
                            Log.e("====,Banner1", "===" + Banner1);
                        } else {
                            Banner1 = "/6499/app/banner";
                        }

                        if (!jsonObject.getString("banner2").matches("null")) {
                             Banner2 = jsonObject.getString("banner2");
                            Log.e("====,Banner2", "===" + Banner2);
                        } else {
                            Banner2 = "/6499/app/banner";
                        }
                        if (!jsonObject.getString("banner3").matches("null")) {
                             Banner3 = jsonObject.getString("banner3");
                            Log.e("====,Banner3", "===" + Banner3);
                        } else {
                            Banner3 = "/6499/app/banner";
                        }
                        // Rect banners use their own keys but share the banner default above.
                        if (!jsonObject.getString("rectbanner1").matches("null")) {
                             rectBanner1 = jsonObject.getString("rectbanner1");
                            Log.e("====,Banner1", "===" + rectBanner1);
                        } else {
                            rectBanner1 = "/6499/app/banner";
                        }

                        if (!jsonObject.getString("rectbanner2").matches("null")) {
                             rectBanner2 = jsonObject.getString("rectbanner2");
                            Log.e("====,Banner2", "===" + rectBanner2);
                        } else {
                            rectBanner2 = "/6499/app/banner";
                        }
                        if (!jsonObject.getString("rectbanner3").matches("null")) {
                             rectBanner3 = jsonObject.getString("rectbanner3");
                            Log.e("====,Banner3", "===" + rectBanner3);
                        } else {
                            rectBanner3 = "/6499/app/banner";
                        }

                        // JSON keys are case-sensitive. The first interstitial is read from
                        // "Interstitial" with a capital I, while the next two use lowercase keys.
                        if (!jsonObject.getString("Interstitial").matches("null")) {
                             interstitial1 = jsonObject.getString("Interstitial");
                            Log.e("====,interstitial1", "===" + interstitial1);
                        } else {
                            interstitial1 = "/6499/app/interstitial";
                        }
                        if (!jsonObject.getString("interstitial2").matches("null")) {
                             interstitial2 = jsonObject.getString("interstitial2");
                            Log.e("====,interstitial2", "===" + interstitial2);
                        } else {
                            interstitial2 = "/6499/app/interstitial";
                        }

                        if (!jsonObject.getString("interstitial3").matches("null")) {
                             interstitial3 = jsonObject.getString("interstitial3");
                            Log.e("====,interstitial3", "===" + interstitial3);
                        } else {
                            interstitial3 = "/6499/app/interstitial";
                        }
                        /////-splashinterstial-Id
                        if (!jsonObject.getString("splash1").matches("null")) {
                            splashinterstitial1 = jsonObject.getString("splash1");
                            Log.e("====,splashi1", "===" + splashinterstitial1);
                        } else {
                            splashinterstitial1 = "/6499/app/interstitial";
                        }
                        if (!jsonObject.getString("splash2").matches("null")) {
                            splashinterstitial2 = jsonObject.getString("splash2");
                            Log.e("====,splashi2", "===" + splashinterstitial2);
                        } else {
                            splashinterstitial2 = "/6499/app/interstitial";
                        }

                        if (!jsonObject.getString("splash3").matches("null")) {
                            splashinterstitial3 = jsonObject.getString("splash3");
                            Log.e("====,splashi3", "===" + splashinterstitial3);
                        } else {
                            splashinterstitial3 = "/6499/app/interstitial";
                        }
                        //native id
                        if (!jsonObject.getString("native").matches("null")) {
                             nativeId1 = jsonObject.getString("native");
                            Log.e("====,nativeId1", "===" + nativeId1);
                        } else {
                            nativeId1 = "/6499/app/native";
                        }
                        if (!jsonObject.getString("native2").matches("null")) {
                             nativeId2 = jsonObject.getString("native2");
                            Log.e("====,nativeId2", "===" + nativeId2);
                        } else {
                            nativeId2 = "/6499/app/native";
                        }

                        if (!jsonObject.getString("native3").matches("null")) {
                             nativeId3 = jsonObject.getString("native3");
                            Log.e("====,nativeId3", "===" + nativeId3);
                        } else {
                            nativeId3 = "/6499/app/native";
                        }

                        // The app-open id defaults to its own value, different from the banner,
                        // interstitial and native defaults.
                        if (!jsonObject.getString("appopen").matches("null")) {
                             appopen = jsonObject.getString("appopen");
                            Log.e("====,appopen", "===" + appopen);
                        } else {
                            appopen = "/6499/app/app_open_new";
                        }
                        int adClick;
                        // ad_click is parsed as an int and defaults to 3, the same number
                        // sharedPrefData saves.
                        if (!jsonObject.getString("ad_click").matches("null")) {
                            adClick = Integer.parseInt(jsonObject.getString("ad_click"));
                            Log.e("====,appopen", "===" + appopen);
                        } else {
                            adClick = 3;
                        }


                        // Every value is parsed before anything is saved. A missing key partway
                        // through therefore throws before any of this response's values reach
                        // SavedDetail, and the catch block writes the full local set instead.
                        // StartScreenCount and ThemeColor are not written on this path; only
                        // sharedPrefData sets them.
                        savedDetail.savedIntSharedPreferences(MITConstant.IsAdShow, adShowType);
                        savedDetail.savedIntSharedPreferences("ad_click", adClick);
                        savedDetail.savedStringSharedPreferences("AdsAppOpenId", appopen);
                        savedDetail.savedStringSharedPreferences("AdsBannerID1", Banner1);
                        savedDetail.savedStringSharedPreferences("AdsBannerID2", Banner2);
                        savedDetail.savedStringSharedPreferences("AdsBannerID3", Banner3);
                        savedDetail.savedStringSharedPreferences("AdsRectBannerID1", rectBanner1);
                        savedDetail.savedStringSharedPreferences("AdsRectBa nnerID2", rectBanner2);
                        savedDetail.savedStringSharedPreferences("AdsRectBannerID3", rectBanner3);
                        savedDetail.savedStringSharedPreferences("AdsInterstitialAd1", interstitial1);
                        savedDetail.savedStringSharedPreferences("AdsInterstitialAd2", interstitial2);
                        savedDetail.savedStringSharedPreferences("AdsInterstitialAd3", interstitial3);
                        //Splash Id's
                        savedDetail.savedStringSharedPreferences("AdsSplashInterstitialAd1", splashinterstitial1);
                        savedDetail.savedStringSharedPreferences("AdsSplashInterstitialAd2", splashinterstitial2);
                        savedDetail.savedStringSharedPreferences("AdsSplashInterstitialAd3", splashinterstitial3);
                        savedDetail.savedStringSharedPreferences("AdsNativeId1", nativeId1);
                        savedDetail.savedStringSharedPreferences("AdsNativeId2", nativeId2);
                        savedDetail.savedStringSharedPreferences("AdsNativeId3", nativeId3);

                        // loadAd runs only after all saves above, so later screens read this
                        // response's ids.
                        loadAd();


                    }
                } else {
                    sharedPrefData();
                    loadAd();
                }


            } catch (JSONException e) {

                // For example, a response with no "banner3" key lands here. All ids then come from
                // CalenderAdData, even the ones that were parsed before the error.
                e.printStackTrace();
                Log.e("Error=====", "==>" + e.getMessage());
                sharedPrefData();
                loadAd();

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Runs on a timeout, a connection failure or an error status. It takes the same
                // local-id path as a JSON error.
                Log.e("Error=====", "==>" + error.getMessage());
                sharedPrefData();
                loadAd();
            }
        }) {
            @Override
            public String getBodyContentType() {
                // This content type makes Volley send getParams as a form-encoded body.
                return "application/x-www-form-urlencoded; charset=UTF-8";

            }

            @Override
            protected Map<String, String> getParams() {
                // package_name is the only parameter sent, and its value is fixed rather than read
                // from the running app.
                Map<String, String> params = new HashMap<>();
                params.put("package_name", "live.wireless.microphone.mic.bluetooth");
                return params;
            }
        };


        // Adding request to request queue
        BaseApplication.getInstance().addToRequestQueue(configRequest);
    }

    /*After a short delay, show the consent form on first launch or continue*/
    public void loadAd() {
        // Handler() binds to the calling thread's looper. Every caller here runs on the main
        // thread, so run executes there after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first-time flag is cleared only in loadForm, once consent is OBTAINED. Until
                // then, every launch goes through the consent request again.
                if(AppPref.IsFirstTime(BluetoothStartLaunchActivity.this)){
                    concentFormLoading();
                }else{
                    showAdOrGoHome();
                }

            }
        }, 1000);

    }

    /**
     * Loads the splash interstitial only when stored consent allows it. On a load, a load failure,
     * or when consent denies it, the flow goes to ContinueWithoutAdsProcess.
     */
    private void loadInter1Admob() {
        // A new instance is created on each call and stored in the static field, replacing any
        // earlier one.
        MItAds_class = new MIt_Ads_Class(BluetoothStartLaunchActivity.this, 1);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The consent SDK stores the TCF purpose consents string in the default shared preferences
        // under this key. If the key is absent, the default "null" does not start with "0", so the
        // ad is loaded.
        String purposeConsent = preferences.getString("IABTCF_PurposeConsents", "null");

        // A string starting with "0" (storage purpose denied) skips the ad. Any other consent
        // string, such as "1100", loads it.
        if(!purposeConsent.startsWith("0")) {
            AdRequest adRequest = new AdRequest.Builder().build();
            // The ad unit id comes from calenderAdData, not from the splash ids saved by
            // requestAdConfig.
            InterstitialAd.load(BluetoothStartLaunchActivity.this, calenderAdData.getSplashInterstitialAdId1(), adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                    Log.e("===", "===" + interstitialAd);
                    // MainActivity is started before show is called, so the interstitial appears
                    // on top of the home screen.
                    ContinueWithoutAdsProcess();
                    interstitialAd.show(BluetoothStartLaunchActivity.this);
                    // The callback is attached after show is called. Its only effect is to set
                    // AdsClose when the ad is dismissed.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            AdsClose = true;

                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                    // A failed load still opens the home screen, so the user is never left on the
                    // splash screen.
                    ContinueWithoutAdsProcess();
                }
            });
        }else {
            ContinueWithoutAdsProcess();
        }
    }


    /**
     * Writes the full fallback set: every ad id from CalenderAdData, plus fixed values for
     * ad_click (3), StartScreenCount (1) and the ad-show flag (1). It overwrites any ids saved
     * from an earlier successful response.
     */
    public void sharedPrefData() {
        savedDetail.savedIntSharedPreferences("ad_click", 3);
        savedDetail.savedIntSharedPreferences("StartScreenCount", 1);
        savedDetail.savedIntSharedPreferences(MITConstant.IsAdShow, 1);
        savedDetail.savedStringSharedPreferences("AdsAppOpenId", calenderAdData.getAppOpenAdId());
        savedDetail.savedStringSharedPreferences("AdsBannerID1", calenderAdData.getBannerAdId1());
        savedDetail.savedStringSharedPreferences("AdsBannerID2", calenderAdData.getBannerAdId2());
        savedDetail.savedStringSharedPreferences("AdsBannerID3", calenderAdData.getBannerAdId3());
        savedDetail.savedStringSharedPreferences("AdsInterstitialAd1", calenderAdData.getInterstitialAdId1());
        savedDetail.savedStringSharedPreferences("AdsInterstitialAd2", calenderAdData.getInterstitialAdId2());
        savedDetail.savedStringSharedPreferences("AdsInterstitialAd3", calenderAdData.getInterstitialAdId3());
        savedDetail.savedStringSharedPreferences("AdsRectBannerID1", calenderAdData.getRectBannerAdId1());
        savedDetail.savedStringSharedPreferences("AdsRectBa nnerID2", calenderAdData.getRectBannerAdId2());
        savedDetail.savedStringSharedPreferences("AdsRectBannerID3", calenderAdData.getRectBannerAdId3());
        //Splash IId's-----
        savedDetail.savedStringSharedPreferences("AdsSplashInterstitialAd1", calenderAdData.getSplashInterstitialAdId1());
        savedDetail.savedStringSharedPreferences("AdsSplashInterstitialAd2", calenderAdData.getSplashInterstitialAdId2());
        savedDetail.savedStringSharedPreferences("AdsSplashInterstitialAd3", calenderAdData.getSplashInterstitialAdId3());
        savedDetail.savedStringSharedPreferences("AdsNativeId1", calenderAdData.getNativeAdId1());
        savedDetail.savedStringSharedPreferences("AdsNativeId2", calenderAdData.getNativeAdId2());
        savedDetail.savedStringSharedPreferences("AdsNativeId3", calenderAdData.getNativeAdId3());
        // ThemeColor is written only on this fallback path; the parsed-response path leaves it
        // unchanged.
        savedDetail.savedStringSharedPreferences("ThemeColor", getString(R.color.black));

    }

    /**
     * Every path that skips or finishes the ad ends here.
     */
    public void ContinueWithoutAdsProcess() {
        HomeScreen();

    }

    /**
     * This activity is not finished, so it stays below MainActivity in the task. On the
     * interstitial path this can run more than once per launch only if the load callbacks fire
     * more than once.
     */
    public void HomeScreen() {
        Ad_Show = false;
        Intent intent = new Intent(BluetoothStartLaunchActivity.this, MainActivity.class);
        startActivity(intent);

    }

    // Close The Activity When Back Button Is Pressed
    @Override
    public void onBackPressed() {
        // super finishes this activity. ExitApp then moves the task to the background and ends the
        // process, so back on the splash screen leaves the app completely.
        super.onBackPressed();
        ExitApp();
    }

    //    Function To Exit From The Launch Screen Activity
    public void ExitApp() {
        // moveTaskToBack(true) hides the task even when this activity is not its root.
        moveTaskToBack(true);
        finish();
        // killProcess ends the app's own process right away. Any pending callbacks, such as the
        // config request or billing queries, never complete.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);

    }

    /**
     * Sets IS_SUBSCRIBE from active subscriptions. A subscription only counts from the second
     * launch that sees it. For example, with a monthly purchase and Monthly_Restore_Purchase
     * false, the first launch writes IS_SUBSCRIBE false and sets the restore flag true; the next
     * launch finds the flag true and writes IS_SUBSCRIBE true. An empty list clears IS_SUBSCRIBE
     * and both restore flags.
     */
    void checkSubscription() {
        // The library requires enablePendingPurchases before build. The purchase-update listener
        // is empty, so purchase changes during this screen are not handled.
        BillingClient finalBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener((billingResult, list) -> {

        }).build();
        billingClient = finalBillingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                // If setup is not OK, nothing is written and the previous launch's flags stay in
                // place.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(), (billingResult1, purchases) -> {

                        // A failed query also writes nothing, so earlier values remain.
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchases.size() > 0) {
                                Log.e("TAG", "onBillingSetupFinished====: " + purchases.size());
                                Log.e("TAG", "onBillingSetupFinished====: " + purchases.toString());
                                // Only the first product of the first purchase is compared,
                                // against the monthly and then the yearly id. A product that
                                // matches neither leaves all flags unchanged.
                                if (purchases.get(0).getProducts().get(0).equals(getString(R.string.MONTHLY_PURCHASE_ID))) {
                                    if (!MITSpUtil.getInstance().getBoolean(MITConstant.Monthly_Restore_Purchase)) {
                                        MITSpUtil.getInstance().putBoolean("IS_SUBSCRIBE", false);
                                        MITSpUtil.getInstance().putBoolean(MITConstant.Monthly_Restore_Purchase, true);
                                    } else {
                                        MITSpUtil.getInstance().putBoolean("IS_SUBSCRIBE", true);
                                        MITSpUtil.getInstance().putBoolean(MITConstant.Monthly_Restore_Purchase, true);
                                    }
                                } else if (purchases.get(0).getProducts().get(0).equals(getString(R.string.YEARLY_PURCHASE_ID))) {
                                    // The yearly case uses the same two-launch rule, with
                                    // Yearly_Restore_Purchase as its marker.
                                    if (!MITSpUtil.getInstance().getBoolean(MITConstant.Yearly_Restore_Purchase)) {
                                        MITSpUtil.getInstance().putBoolean("IS_SUBSCRIBE", false);
                                        MITSpUtil.getInstance().putBoolean(MITConstant.Yearly_Restore_Purchase, true);
                                    } else {
                                        MITSpUtil.getInstance().putBoolean("IS_SUBSCRIBE", true);
                                        MITSpUtil.getInstance().putBoolean(MITConstant.Yearly_Restore_Purchase, true);
                                    }
                                }
                            } else {
                                Log.e("TAG", "onBillingSetupFinished====: " + purchases.size());
                                Log.e("TAG", "onBillingSetupFinished====: " + purchases.toString());
                                // With no active subscription, both restore markers are cleared. A
                                // later purchase then goes through the two-launch rule again.
                                MITSpUtil.getInstance().putBoolean("IS_SUBSCRIBE", false);
                                MITSpUtil.getInstance().putBoolean(MITConstant.Yearly_Restore_Purchase, false);
                                MITSpUtil.getInstance().putBoolean(MITConstant.Monthly_Restore_Purchase, false);
                            }
                        }
                    });
                }
            }

            // No reconnect is attempted. A dropped connection before the query leaves the flags as
            // they were.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Works like checkSubscription but for one-time products. Any in-app purchase, whatever its
     * id, counts as lifetime. IS_LIFE_TIME_PURCHASED becomes true only on the second launch that
     * sees a purchase, with Life_Time_Restore_Purchase as the marker. An empty list clears both
     * flags.
     */
    void checkInApp() {
        BillingClient finalBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener((billingResult, list) -> {

        }).build();
        billingClient = finalBillingClient;
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    finalBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult1, purchases) -> {
                        if (billingResult1.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            if (purchases.size() > 0) {
                                Log.e("TAG", "INAPP====: " + purchases.size());
                                Log.e("TAG", "INAPP====: " + purchases.toString());
                                // For example, on the first launch that sees a purchase the marker
                                // is false, so IS_LIFE_TIME_PURCHASED is written false and the
                                // marker true; on the next launch the flag becomes true.
                                if (!MITSpUtil.getInstance().getBoolean(MITConstant.Life_Time_Restore_Purchase)) {
                                    MITSpUtil.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                    MITSpUtil.getInstance().putBoolean(MITConstant.Life_Time_Restore_Purchase, true);
                                } else {
                                    MITSpUtil.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", true);
                                    MITSpUtil.getInstance().putBoolean(MITConstant.Life_Time_Restore_Purchase, true);
                                }
                            } else {
                                Log.e("TAG", "INAPP----: " + purchases.size());
                                Log.e("TAG", "INAPP----: " + purchases.toString());
                                MITSpUtil.getInstance().putBoolean("IS_LIFE_TIME_PURCHASED", false);
                                MITSpUtil.getInstance().putBoolean(MITConstant.Life_Time_Restore_Purchase, false);
                            }
                        }
                    });
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Set in concentFormLoading and read inside loadForm's callbacks. loadForm therefore depends
     * on concentFormLoading having run first in this activity instance.
     */
    private ConsentInformation consentInformation;   ///Consent FormS

    /**
     * Runs only on a first launch, through loadAd. It refreshes consent info, and then either
     * loads the form, goes to showAdOrGoHome, or on failure goes straight home.
     */
    public void concentFormLoading() {
        Log.e("TAG", "concentFormLoading: ====");
        // setTagForUnderAgeOfConsent(false) marks the request as coming from a user who is not
        // under the age of consent.
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(this);
        consentInformation.requestConsentInfoUpdate(
                this,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        Log.e("============", "onConsentInfoUpdateSuccess ===: ");

                        // A form can be available even when consent is not required. loadForm
                        // checks the status again before showing it.
                        if (consentInformation.isConsentFormAvailable()) {
                            Log.e("============", "onConsentInfoUpdateSuccess: ");
                            loadForm();
                        } else {
                            // With no form available, the flow goes on to showAdOrGoHome. The
                            // first-time flag stays set, so the request repeats on the next launch.
                            showAdOrGoHome();
                        }


                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        Log.e("=============", "onConsentInfoUpdateFailure: " + formError.getMessage());
                        // A consent error skips showAdOrGoHome and goes straight to the home
                        // screen, so no splash ad is requested.
                        ContinueWithoutAdsProcess();
                    }
                });

    }

    /**
     * Loads the form, shows it while status is REQUIRED, and calls itself after each dismissal
     * until the flow can continue. Each cycle loads a new form.
     */
    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                this,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        // If the status is not REQUIRED, the loaded form is dropped and the flow
                        // goes on to showAdOrGoHome.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.REQUIRED) {
                            // The dismissal listener receives a possibly null FormError. The code
                            // ignores it and decides only from the current consent status.
                            consentForm.show(
                                    BluetoothStartLaunchActivity.this,
                                    new ConsentForm.OnConsentFormDismissedListener() {
                                        @Override
                                        public void onConsentFormDismissed(@Nullable FormError formError) {
                                            // Handle dismissal by reloading form.

                                            Log.e("TAG", "onConsentFormDismissed: "+consentInformation.getConsentStatus());

                                            // Only OBTAINED clears the first-time flag. Any other
                                            // status after dismissal leaves it set for the next
                                            // launch.
                                            if (consentInformation.getConsentStatus() ==
                                                    ConsentInformation.ConsentStatus.OBTAINED){
                                                AppPref.setFirstTime(BluetoothStartLaunchActivity.this,false);
                                                // For example, when the status is OBTAINED but
                                                // canRequestAds is false, control falls through to
                                                // the reload below instead of continuing to ads.
                                                if (consentInformation.canRequestAds()) {
                                                    showAdOrGoHome();
                                                    return;
                                                }
                                            }

                                            // Otherwise the form is reloaded. Once consent is no
                                            // longer REQUIRED, the reload goes on to
                                            // showAdOrGoHome.
                                            loadForm();
                                        }
                                    });
                        } else {
                            // For NOT_REQUIRED or UNKNOWN, the loaded form is not shown.
                            showAdOrGoHome();
                        }
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError loadError) {

                        // A form load error goes to the home screen directly and skips
                        // showAdOrGoHome.
                        ContinueWithoutAdsProcess();
                        // Handle the error.

                    }
                }
        );
    }

    /**
     * This method decides whether to show the splash ad. No connection, not allowed to show ads,
     * subscribed, or lifetime purchase each go straight home. Only the remaining case loads the
     * interstitial.
     */
    private void showAdOrGoHome() {
        // The checks run in this order: connection first, then the ad-show flag, subscription and
        // lifetime purchase. For example, an online user with ads enabled and IS_SUBSCRIBE true
        // stops at the subscription check. Because the billing checks run asynchronously, a
        // subscription that finishes its query after this point affects only later launches.
        if (ConnectedReceiver.isConnected()) {

            if (!MITConstant.isAdShow(getApplicationContext())) {
                ContinueWithoutAdsProcess();
            } else {
                if (MITConstant.isSubScribe()) {
                    ContinueWithoutAdsProcess();
                } else {
                    if (MITConstant.isLifeTimePurchase()) {
                        Log.e("TAG", "run: ====");
                        ContinueWithoutAdsProcess();
                    } else {
                        // This is the only place in the class that starts the splash interstitial
                        // load.
                        loadInter1Admob();
                    }
                }
            }
        } else {
            // Without a connection, the home screen opens right away and no ad request is made.
            ContinueWithoutAdsProcess();
        }
    }

}
