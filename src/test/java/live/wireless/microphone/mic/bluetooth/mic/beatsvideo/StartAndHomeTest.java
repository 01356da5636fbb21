/*
 * Drives the app's splash and home screens under Robolectric and checks what each leaves behind:
 * stored ad ids and flags, the consent outcome, purchase flags, and which screen starts next. Most
 * tests go through launch(), which builds the splash, pumps the main looper until a new log line
 * with the error tag appears, then advances one more second so delayed work has run before the
 * started intent is read. Shared state lives outside the activities: preferences read through
 * SavedDetail and MITSpUtil, the static MItAds_class, and test purchases on BillingClient. So
 * setUp and tearDown reset the static helper and the purchase lists around each test. The home
 * tests build MainActivity directly through home() after seeding the preference and ad data it
 * reads.
 */
package live.wireless.microphone.mic.bluetooth.mic.beatsvideo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.AdView;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.BluetoothManagerActivity;
import live.wireless.microphone.mic.bluetooth.MitUtils.CalenderAdData;
import live.wireless.microphone.mic.bluetooth.MitUtils.MITConstant;
import live.wireless.microphone.mic.bluetooth.MitUtils.MITSpUtil;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.MitUtils.SavedDetail;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.EqualizerMainActivity;
import live.wireless.microphone.mic.bluetooth.mic.Activity.MainActivity;
import live.wireless.microphone.mic.bluetooth.mic.Activity.RealTimeMicActivity;

/** The launcher reaches the home screen, and the home screen opens the three areas. */
@RunWith(RobolectricTestRunner.class)
public class StartAndHomeTest {

    /**
     * The Robolectric application, cast to BaseApplication; the cast throws if the manifest's
     * application class is anything else.
     */
    private BaseApplication app;
    /**
     * Reads the same preferences the app writes, both to check stored ids after a launch and to
     * seed IsAdShow in home().
     */
    private SavedDetail savedDetail;

    @Before
    public void setUp() {
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        savedDetail = new SavedDetail(app);
        // A static field can carry a value over from an earlier test, so it is cleared here;
        // otherwise the assertNotNull and assertNull checks on it could pass on a stale helper.
        BluetoothStartLaunchActivity.MItAds_class = null;
    }

    @After
    public void tearDown() {
        // Called with a product type and no ids, this leaves no purchase of that type, as the
        // lifetime test relies on when it revokes. That stops a subscription or lifetime purchase
        // from one test reaching the next.
        BillingClient.setPurchasesForTest(BillingClient.ProductType.SUBS);
        BillingClient.setPurchasesForTest(BillingClient.ProductType.INAPP);
        BluetoothStartLaunchActivity.MItAds_class = null;
    }

    private static long errorLogs() {
        // Counts only lines with this exact tag. launch compares the count before and after rather
        // than testing for presence, because an earlier launch in the same test has already left
        // such lines.
        return ShadowLog.getLogs().stream().filter(l -> "Error=====".equals(l.tag)).count();
    }

    /**
     * Launches the splash and runs its main thread until the ad-config request has failed (the
     * server is unreachable here) and loadAd's one-second delay has passed.
     */
    private BluetoothStartLaunchActivity launch() throws InterruptedException {
        // Taken before the activity is built so the loop waits for a new failure: if a first
        // launch left one such line, before is 1 and the loop runs until the count reaches 2.
        long before = errorLogs();
        BluetoothStartLaunchActivity splash = Robolectric.buildActivity(BluetoothStartLaunchActivity.class).setup().get();
        // Wall-clock deadline of 120,000 ms. The loop sleeps in real time, so it waits on work
        // that does not move with the looper's clock; each 20 ms pass then idles the main looper
        // so callbacks posted back to it run.
        long end = System.currentTimeMillis() + 120_000;
        while (errorLogs() == before && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If the deadline passes with no new error line, the test fails here with a message
        // instead of reading an empty intent queue later.
        assertTrue("the ad-config request never failed", errorLogs() > before);
        // idleFor moves the looper clock forward 1000 ms and runs tasks posted with delays up to
        // that; the idle() after it runs anything those tasks posted without delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        shadowOf(Looper.getMainLooper()).idle();
        return splash;
    }

    private static boolean startedHome(BluetoothStartLaunchActivity splash) {
        // getNextStartedActivity removes the intent from the shadow's queue, so a second call
        // returns the next start or null. The consent-form test uses that to show home started
        // only once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        return next != null && MainActivity.class.getName().equals(next.getComponent().getClassName());
    }

    @Test
    public void launcherStoresBundledIdsAsksConsentAndOpensHome() throws Exception {
        BluetoothStartLaunchActivity splash = launch();

        assertEquals("/6499/app/banner", savedDetail.getStringSharedPreferences(MITConstant.AdsBannerID1));
        assertEquals("/6499/app/interstitial", savedDetail.getStringSharedPreferences(MITConstant.AdsSplashInterstitialAd1));
        assertEquals("/6499/app/native", savedDetail.getStringSharedPreferences(MITConstant.AdsNativeId3));
        assertEquals("/6499/app/app_open_new", savedDetail.getStringSharedPreferences(MITConstant.AdsAppOpenId));
        assertEquals("/6499/app/banner", savedDetail.getStringSharedPreferences(MITConstant.AdsRectBannerID2));
        assertEquals(3, savedDetail.getIntSharedPreferences(MITConstant.ADClick));
        assertTrue(MITConstant.isAdShow(app));

        // First run: the consent update is requested; with no form it goes on, and the flag stays.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("onConsentInfoUpdateSuccess")));
        assertTrue(AppPref.IsFirstTime(app));

        // Billing answers unpaid: the splash interstitial is tried (no fill) and home opens.
        assertFalse(MITSpUtil.getInstance().getBoolean(MITConstant.IS_SUBSCRIBE));
        assertFalse(MITSpUtil.getInstance().getBoolean(MITConstant.IS_LIFE_TIME_PURCHASED));
        // setUp left this null, so a non-null value proves this launch created the ad helper for a
        // user with no purchase.
        assertNotNull(BluetoothStartLaunchActivity.MItAds_class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // With ads on, each screen gets the banner view, but its frame stays hidden while no ad
        // loads, so the mic button and the manager's first route keep their room on screen.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Built from the splash's own intent, and RECORD_AUDIO was granted first, so the mic entry
        // starts its screen directly instead of asking for the permission.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        Activity mic = open(home, R.id.llRealTimeMic);
        assertTrue(((FrameLayout) mic.findViewById(R.id.ad_view_container)).getChildAt(0) instanceof AdView);
        assertOnScreen(mic.findViewById(R.id.micButton));
        assertOnScreen(open(home, R.id.llDistance).findViewById(R.id.imgManager));
    }

    /**
     * Clicks an entry, takes the intent the click queued, loads its target class by name and
     * builds that activity through its full setup. asSubclass throws if the named class is not an
     * Activity. The final idle runs work the new screen posted, such as banner setup, before its
     * views are checked.
     */
    private static Activity open(MainActivity home, int entry) throws ClassNotFoundException {
        home.findViewById(entry).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity opened = Robolectric.buildActivity(screen, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return opened;
    }

    /** The view is drawn on screen with some height, not clipped away by its parents. */
    private static void assertOnScreen(View view) {
        Rect onScreen = new Rect();
        // getGlobalVisibleRect returns false when the view is hidden or wholly clipped by its
        // parents; the height check also rejects a rect that is visible but zero-height.
        assertTrue(view.getGlobalVisibleRect(onScreen));
        assertTrue(onScreen.height() > 0);
    }

    @Test
    public void offlineFirstAndLaterLaunchesOpenHome() throws Exception {
        // With the active network info null, the connectivity service reports no connection, so
        // the launch runs offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        BluetoothStartLaunchActivity splash = launch();
        // Offline, the consent update reports failure, yet home is still started.
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.startsWith("onConsentInfoUpdateFailure")));
        assertTrue(startedHome(splash));

        // Consent answered on an earlier run: no consent request, showAdOrGoHome opens home offline too.
        AppPref.setFirstTime(app, false);
        // A second launch in the same test; launch's count snapshot makes it wait for this run's
        // own failure rather than the first run's.
        assertTrue(startedHome(launch()));
    }

    /** A consent service with a form; showing it obtains consent. */
    @Implements(value = UserMessagingPlatform.class, isInAndroidSdk = false)
    public static class ConsentWithForm {
        /**
         * Shared by the fake consent info and the fake form. Each test sets it before launching,
         * and the form's show step changes it to OBTAINED, which canRequestAds then sees. It is
         * not reset between tests.
         */
        static int status;

        @Implementation
        protected static ConsentInformation getConsentInformation(Context context) {
            // Fake consent info whose update request calls the success listener at once and never
            // the failure one.
            return new ConsentInformation() {
                public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                                     OnConsentInfoUpdateSuccessListener ok, OnConsentInfoUpdateFailureListener failed) {
                    ok.onConsentInfoUpdateSuccess();
                }

                public boolean isConsentFormAvailable() {
                    return true;
                }

                public int getConsentStatus() {
                    return status;
                }

                public boolean canRequestAds() {
                    // Ads may be requested unless the status is REQUIRED, so after the form sets
                    // OBTAINED this turns true.
                    return status != ConsentInformation.ConsentStatus.REQUIRED;
                }
            };
        }

        @Implementation
        protected static void loadConsentForm(Context context, UserMessagingPlatform.OnConsentFormLoadSuccessListener ok,
                                              UserMessagingPlatform.OnConsentFormLoadFailureListener failed) {
            // The loaded form, when shown, sets OBTAINED before calling the dismiss listener with
            // a null error, so whatever runs on dismiss already sees consent obtained.
            ok.onConsentFormLoadSuccess((activity, dismissed) -> {
                status = ConsentInformation.ConsentStatus.OBTAINED;
                dismissed.onConsentFormDismissed(null);
            });
        }
    }

    @Test
    @Config(shadows = ConsentWithForm.class)
    public void consentFormLaunchesOpenHomeOnceWhetherOrNotTheFormIsRequired() throws Exception {
        // NOT_REQUIRED with a form available: home opens and the first-time flag stays true.
        ConsentWithForm.status = ConsentInformation.ConsentStatus.NOT_REQUIRED;
        assertTrue(startedHome(launch()));
        assertTrue(AppPref.IsFirstTime(app));

        // REQUIRED: the form is shown and consent obtained; home opens once (the null check after
        // startedHome rules out a second start) and the first-time flag is cleared.
        ConsentWithForm.status = ConsentInformation.ConsentStatus.REQUIRED;
        BluetoothStartLaunchActivity splash = launch();
        assertTrue(startedHome(splash));
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(AppPref.IsFirstTime(app));
    }

    @Test
    public void subscriptionGivenByTestSkipsTheAdOnlyFromTheNextLaunch() throws Exception {
        // Gives the billing stub an active monthly subscription, using the id from the app's
        // resources.
        BillingClient.setPurchasesForTest(BillingClient.ProductType.SUBS, app.getString(R.string.MONTHLY_PURCHASE_ID));

        BluetoothStartLaunchActivity first = launch();
        // The first launch records only the restore flag, not IS_SUBSCRIBE, so the ad helper is
        // still created and ads stay on for this run.
        assertFalse(MITSpUtil.getInstance().getBoolean(MITConstant.IS_SUBSCRIBE));
        assertTrue(MITSpUtil.getInstance().getBoolean(MITConstant.Monthly_Restore_Purchase));
        assertNotNull(BluetoothStartLaunchActivity.MItAds_class);
        assertTrue(startedHome(first));

        // Reset so the null check after the second launch proves that launch created no ad helper.
        BluetoothStartLaunchActivity.MItAds_class = null;
        BluetoothStartLaunchActivity second = launch();
        assertTrue(MITSpUtil.getInstance().getBoolean(MITConstant.IS_SUBSCRIBE));
        assertNull(BluetoothStartLaunchActivity.MItAds_class);
        assertTrue(startedHome(second));
    }

    @Test
    public void lifetimePurchaseNeedsTwoChecksAndIsClearedWhenGone() {
        // Built without setup, so no lifecycle runs; checkInApp and checkSubscription are then
        // called directly, without launch's wait for the network failure.
        BluetoothStartLaunchActivity splash = Robolectric.buildActivity(BluetoothStartLaunchActivity.class).get();
        BillingClient.setPurchasesForTest(BillingClient.ProductType.INAPP, "lifetime");

        // The first check sets only the restore flag; the lifetime flag turns on at the second
        // check, hence two calls.
        splash.checkInApp();
        assertFalse(MITSpUtil.getInstance().getBoolean(MITConstant.IS_LIFE_TIME_PURCHASED));
        assertTrue(MITSpUtil.getInstance().getBoolean(MITConstant.Life_Time_Restore_Purchase));
        splash.checkInApp();
        assertTrue(MITConstant.isLifeTimePurchase());

        // An empty in-app list clears both the lifetime flag and its restore flag on the next
        // check.
        BillingClient.setPurchasesForTest(BillingClient.ProductType.INAPP);
        splash.checkInApp();
        assertFalse(MITConstant.isLifeTimePurchase());
        assertFalse(MITSpUtil.getInstance().getBoolean(MITConstant.Life_Time_Restore_Purchase));

        // A subscription to a product that is neither plan changes no flag.
        BillingClient.setPurchasesForTest(BillingClient.ProductType.SUBS, "other_plan");
        splash.checkSubscription();
        assertFalse(MITSpUtil.getInstance().getBoolean(MITConstant.Monthly_Restore_Purchase));
        assertFalse(MITSpUtil.getInstance().getBoolean(MITConstant.Yearly_Restore_Purchase));
    }

    private MainActivity home() {
        // What the splash's fallback path leaves behind: ads on, bundled ids, the ad helper's data.
        savedDetail.savedIntSharedPreferences(MITConstant.IsAdShow, 1);
        // MainActivity's ad code reads this static, so it is created before the activity is built.
        MIt_Ads_Class.calenderAdData = new CalenderAdData(app);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** The next screen started, passing over the permission dialog's intent. */
    private static String startedClass(MainActivity home) {
        Intent next;
        // Skips started intents with no component, such as the permission dialog's, and returns
        // the first explicit screen's class name, or null once the queue is empty.
        do {
            next = shadowOf(home).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeShowsThreeEntriesAndEachOpensItsScreen() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity home = home();
        // Runs posted work so the banner frame's visibility has settled before it is checked.
        shadowOf(Looper.getMainLooper()).idle();

        List<String> labels = new ArrayList<>();
        for (int id : new int[]{R.id.llRealTimeMic, R.id.llEqualizer, R.id.llDistance}) {
            View entry = home.findViewById(id);
            assertEquals(View.VISIBLE, entry.getVisibility());
            // The label is each entry's first child; the cast throws if that child is not a
            // TextView.
            labels.add(((TextView) ((ViewGroup) entry).getChildAt(0)).getText().toString());
        }
        System.out.println("Home screen entries: " + labels);
        assertEquals("[Live Microphone, Bluetooth Equalizer, Bluetooth Manager]", labels.toString());
        // The banner view is added, but its frame stays hidden as no ad loads.
        FrameLayout banner = home.findViewById(R.id.ad_view_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);
        assertEquals(View.GONE, banner.getVisibility());

        // Parallel arrays: index i pairs an entry with the screen it must open, e.g. index 2 pairs
        // llDistance with BluetoothManagerActivity.
        int[] entries = {R.id.llRealTimeMic, R.id.llEqualizer, R.id.llDistance};
        Class<?>[] screens = {RealTimeMicActivity.class, EqualizerMainActivity.class, BluetoothManagerActivity.class};
        for (int i = 0; i < entries.length; i++) {
            // Each click's intent is taken off the queue right away, so the next pass reads only
            // its own start.
            home.findViewById(entries[i]).performClick();
            Intent next = shadowOf(home).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            // The screen opens from that intent.
            assertNotNull(Robolectric.buildActivity(screens[i].asSubclass(Activity.class), next).setup().get().getWindow().getDecorView());
        }
    }

    @Test
    public void micEntryAsksForRecordAudioAndOpensOnlyWhenGranted() {
        // RECORD_AUDIO is not granted here, so the mic click should ask for it instead of opening
        // the screen.
        MainActivity home = home();
        ShadowActivity shadow = shadowOf(home);
        String[] mic = {Manifest.permission.RECORD_AUDIO};

        home.findViewById(R.id.llRealTimeMic).performClick();
        // The request code from this request is passed back in both results below, as the activity
        // would receive it.
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        assertNull(startedClass(home));

        // A denied result starts nothing.
        home.onRequestPermissionsResult(request.requestCode, mic, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(startedClass(home));

        // Granted in the shadow application before the granted result arrives, so any permission
        // check the handler makes agrees with the result.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        home.onRequestPermissionsResult(request.requestCode, mic, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(RealTimeMicActivity.class.getName(), startedClass(home));
    }
}
