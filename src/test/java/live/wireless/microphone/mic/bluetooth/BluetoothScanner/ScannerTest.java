/*
 * Drives the scanner screens under Robolectric by starting ActivityScanDevice or
 * ActivityDeviceHistory and feeding fake discovery results through found, which broadcasts
 * ACTION_FOUND with the device and a short RSSI extra. Broadcasts and posted work wait on the
 * paused main looper, so each step that should take effect is followed by idle or idleFor, which
 * runs due tasks and, for idleFor, advances the fake clock. Rows are located by laying the
 * RecyclerView out at a fixed size and matching the device-name text, so assertions read what a
 * user sees. What the Found button stores is read back through the HistoryDetailsUtils singleton.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Parcel;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityDeviceHistory;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityScanDevice;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.Detector;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment.FragmentScanDeviceDetector;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.CommonDetailsUtils;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.HistoryDetailsUtils;
import live.wireless.microphone.mic.bluetooth.R;

/** Scanner list, detail, found with location, detector and history. */
@RunWith(RobolectricTestRunner.class)
public class ScannerTest {
    /**
     * Class-of-device int written into each fake device's BluetoothClass and passed to the
     * BluetoothDevices constructor for history entries.
     */
    private static final int PHONE = 0x0200;
    private Application app;

    @Before
    public void setUp() {
        // Replaced before each test, so permission grants and activity state start fresh.
        app = RuntimeEnvironment.getApplication();
        // Granted up front so the scanner's permission checks pass without a runtime prompt; both
        // the Bluetooth connect and scan permissions and both location permissions are needed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    private static void idle() {
        // Runs tasks queued on the main looper up to the current fake time without moving the
        // clock, so delayed work stays pending.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void idleFor(long millis) {
        // Moves the fake clock forward and runs every task falling due, which is how tests reach
        // scan-pass ends and finished animations.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Discovery reports a device as the system does. */
    private void found(String address, String name, int rssi) {
        // The shadow then sets the class and name that the scanner reads from the device.
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        // The BluetoothClass is made by writing the raw int into a parcel and reading it back
        // through CREATOR; the rewind to position 0 is needed or the read would start past the
        // written int.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(PHONE);
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        shadowOf(device).setName(name);
        // RSSI goes in as a short because that is the extra's type; an int extra would not be
        // found by a short read and the default would be used.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, (short) rssi));
        // Lets the scanner's receiver handle the broadcast before the caller asserts.
        idle();
    }

    private ActivityScanDevice startScanner() {
        // setup() runs create, start, resume and makes the activity visible; the idle lets work
        // posted during startup run.
        ActivityScanDevice activity = Robolectric.buildActivity(ActivityScanDevice.class).setup().get();
        idle();
        return activity;
    }

    /** Lays the list out and returns the row showing the named device. */
    private static View row(RecyclerView list, String name) {
        // RecyclerView binds rows only during layout, so the list is measured and laid out at 320
        // by 1000 pixels on each call; rows below that height are not bound and cannot be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 1000);
        // Only attached children are scanned; if two rows share a name, the first in child order
        // is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (name.equals(text(child, R.id.tv_device))) return child;
        }
        throw new AssertionError("no row for " + name);
    }

    private static String text(View parent, int id) {
        // The view is cast unchecked, so the id must name a TextView inside parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void scanListsDevicesWithDistanceLevelAndCount() {
        ActivityScanDevice activity = startScanner();
        // Discovery must already be running once the screen is up.
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());

        // The expected distances step tenfold per 20 dB below -69: -69 reads 1.0 and -89, 20 dB
        // lower, reads 10.0.
        found("00:11:22:33:44:01", "Phone A", -69);
        found("00:11:22:33:44:02", "Phone B", -89);
        // A repeat report for the same address must not add a row, so the header reads 2, not 3.
        found("00:11:22:33:44:02", "Phone B", -89);

        // The count view is looked up from the activity's content root, not from the list.
        assertEquals("2 Devices found", text(activity.findViewById(android.R.id.content), R.id.tv_num_device));
        RecyclerView list = activity.findViewById(R.id.rc_devices);
        View near = row(list, "Phone A");
        assertEquals("1.0 meter", text(near, R.id.tv_distance));
        assertEquals("Just Now", text(near, R.id.tv_time));
        // The signal icon's drawable level carries strength: -69 gives LEVEL_4, -89 gives LEVEL_3.
        assertEquals(BluetoothDevices.LEVEL_4, ((ImageView) near.findViewById(R.id.iv_cell)).getDrawable().getLevel());
        View far = row(list, "Phone B");
        assertEquals("10.0 meter", text(far, R.id.tv_distance));
        assertEquals(BluetoothDevices.LEVEL_3, ((ImageView) far.findViewById(R.id.iv_cell)).getDrawable().getLevel());
    }

    @Test
    public void rotationRebuildsTheScreenThatThenListsWhatItFinds() {
        // Built directly so the controller is kept for recreate().
        ActivityController<ActivityScanDevice> controller = Robolectric.buildActivity(ActivityScanDevice.class).setup();
        found("00:11:22:33:44:01", "Phone A", -69);
        // recreate() destroys and rebuilds the activity as a configuration change does; the count
        // of 1 afterwards shows the new screen lists only what it hears after rebuilding.
        controller.recreate();
        idle();
        found("00:11:22:33:44:02", "Phone B", -89);
        // controller.get() is read again because recreate replaced the activity instance.
        RecyclerView list = controller.get().findViewById(R.id.rc_devices);
        assertEquals("10.0 meter", text(row(list, "Phone B"), R.id.tv_distance));
        assertEquals("1 Devices found", text(controller.get().findViewById(android.R.id.content), R.id.tv_num_device));
    }

    @Test
    public void deviceMissingFromAPassGoesOfflineWhileAFoundOneStays() {
        ActivityScanDevice activity = startScanner();
        found("00:11:22:33:44:01", "Phone A", -69);
        found("00:11:22:33:44:02", "Phone B", -89);
        idleFor(10_000);                       // first pass ends: both were found
        RecyclerView list = activity.findViewById(R.id.rc_devices);
        assertEquals("10.0 meter", text(row(list, "Phone B"), R.id.tv_distance));

        idleFor(5_000);                        // next pass starts
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        // -75 is 6 dB below -69, which on the tenfold-per-20-dB step gives about 2.0 metres.
        found("00:11:22:33:44:01", "Phone A", -75);
        idleFor(10_000);                       // second pass ends without Phone B

        // Timing the test relies on: discovering at 15 s, stopped at 25 s, so a pass scans about
        // ten seconds after a five-second gap.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        View a = row(list, "Phone A");
        assertEquals("2.0 meter", text(a, R.id.tv_distance));
        assertEquals("Just Now", text(a, R.id.tv_time));
        View b = row(list, "Phone B");
        // A device not heard in the latest pass shows the beyond-range text, a relative time
        // ending in " ago" and icon level 0.
        assertEquals("> 35m", text(b, R.id.tv_distance));
        assertTrue(text(b, R.id.tv_time).endsWith(" ago"));
        assertEquals(0, ((ImageView) b.findViewById(R.id.iv_cell)).getDrawable().getLevel());
    }

    @Test
    public void rowOpensDetailAndFoundSavesDeviceWithLocationOnce() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Location enabled with GPS on makes Found wait for a fix; with location off it asks for
        // settings instead, as the next test shows.
        shadowOf(locationManager).setLocationEnabled(true);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityScanDevice activity = startScanner();
        found("00:11:22:33:44:01", "Phone A", -69);
        // The click opens the detail fragment kept in fragmentDetail.
        row(activity.findViewById(R.id.rc_devices), "Phone A").performClick();
        idle();

        View detail = activity.fragmentDetail.getView();
        assertNotNull(detail);
        assertTrue(detail.isShown());
        assertEquals("Phone A", text(detail, R.id.tv_title));
        // At -69 the detail reads 96% and 1.0 metres, with a line break before Meter.
        assertEquals("96%", text(detail, R.id.tv_percent));
        assertEquals("1.0 \nMeter", text(detail, R.id.tv_distance));
        assertEquals(app.getString(R.string.txt_lv0), text(detail, R.id.tv_info));

        // a new reading of the tracked device refreshes the detail
        found("00:11:22:33:44:01", "Phone A", -92);
        // The hint follows the signal band: -69 gave txt_lv0, -92 gives txt_lv2, without another
        // click.
        assertEquals(app.getString(R.string.txt_lv2), text(detail, R.id.tv_info));

        View btFound = detail.findViewById(R.id.bt_found);
        btFound.performClick();
        idle();
        // After one press Found is disabled and the hint switches to the congratulation text.
        assertFalse(btFound.isEnabled());
        assertEquals(app.getString(R.string.txt_congratulation), text(detail, R.id.tv_info));

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(48.8584);
        here.setLongitude(2.2945);
        here.setTime(System.currentTimeMillis());
        // The first fix after Found is the one stored; the second, at latitude 10, must leave the
        // saved entry unchanged.
        shadowOf(locationManager).simulateLocation(here);
        idle();
        Location later = new Location(here);
        later.setLatitude(10);
        shadowOf(locationManager).simulateLocation(later);
        idle();

        List<BluetoothDevices> history = HistoryDetailsUtils.getInstance(app).getHistoryList();
        assertEquals(1, history.size());
        assertEquals("00:11:22:33:44:01", history.get(0).getAddress());
        assertEquals(48.8584, history.get(0).getLatitude(), 1e-9);
        assertEquals(2.2945, history.get(0).getLongitude(), 1e-9);

        // the same address again keeps one entry and only moves its last sighting
        HistoryDetailsUtils.getInstance(app).saveHistoryDevice(new BluetoothDevices("Phone A", "00:11:22:33:44:01", -50, PHONE));
        // Saving the same address again keeps the count at one.
        assertEquals(1, HistoryDetailsUtils.getInstance(app).getHistoryList().size());

        // back to the list, then a second device is found and saved in the same visit
        activity.findViewById(R.id.toolbar_back).performClick();
        // 300 ms lets the detail fragment's hide finish before the list is used again.
        idleFor(300);
        found("00:11:22:33:44:02", "Phone B", -89);
        row(activity.findViewById(R.id.rc_devices), "Phone B").performClick();
        idle();
        // The same Found button view serves the second device and is enabled again once it is
        // opened.
        assertTrue(btFound.isEnabled());
        btFound.performClick();
        idle();
        // The earlier later fix is simulated again, and the second entry must take its latitude
        // 10.
        shadowOf(locationManager).simulateLocation(later);
        idle();
        history = HistoryDetailsUtils.getInstance(app).getHistoryList();
        assertEquals(2, history.size());
        assertTrue(history.stream().anyMatch(d -> "00:11:22:33:44:02".equals(d.getAddress()) && d.getLatitude() == 10));
    }

    @Test
    public void foundWithLocationOffAsksForTheLocationSettings() {
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // With location off, Found must not save but raise an intent-sender request.
        shadowOf(locationManager).setLocationEnabled(false);
        ActivityScanDevice activity = startScanner();
        found("00:11:22:33:44:01", "Phone A", -69);
        row(activity.findViewById(R.id.rc_devices), "Phone A").performClick();
        idle();

        activity.fragmentDetail.getView().findViewById(R.id.bt_found).performClick();
        idle();

        ShadowActivity.IntentSenderRequest request = shadowOf(activity).getLastIntentSenderRequest();
        assertEquals(100, request.requestCode);
        // The request is sent by hand to see that it opens the system location settings, and
        // history stays empty.
        request.send();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertTrue(HistoryDetailsUtils.getInstance(app).getHistoryList().isEmpty());
    }

    @Test
    public void backGoesFromDetailToListThenFinishesAndTheScanStops() {
        ActivityController<ActivityScanDevice> controller = Robolectric.buildActivity(ActivityScanDevice.class).setup();
        ActivityScanDevice activity = controller.get();
        idle();
        found("00:11:22:33:44:01", "Phone A", -69);
        row(activity.findViewById(R.id.rc_devices), "Phone A").performClick();
        idle();

        activity.findViewById(R.id.toolbar_back).performClick();
        // The first back press only hides the detail; the activity stays open.
        idleFor(300);
        assertTrue(activity.fragmentDetail.isHidden());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.toolbar_back).performClick();
        // The second press, from the list, finishes the activity.
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
        // A minute of fake time after destroy gives any timed pass restart a chance to fire;
        // discovery must stay off.
        idleFor(60_000);
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void detectorPlacesNearAndFarDevicesInTheirBandsAndATapOpensTheDetail() {
        ActivityController<ActivityScanDevice> controller = Robolectric.buildActivity(ActivityScanDevice.class).setup();
        ActivityScanDevice activity = controller.get();
        idle();
        found("00:11:22:33:44:01", "Near", -69);    // 1 m
        found("00:11:22:33:44:02", "Far", -99);     // 31.6 m
        // iv_detector swaps the list for the detector view, and the extra second lets placement
        // animations end.
        activity.findViewById(R.id.iv_detector).performClick();
        idle();
        idleFor(1_000);

        // The screen height less 150 pixels is split into thirds: the near device must land in the
        // bottom third, the far one in the top third.
        int usableHeight = app.getResources().getDisplayMetrics().heightPixels - 150;
        // detectorList is a static field of the fragment, with entries in the order the devices
        // were found.
        Detector near = FragmentScanDeviceDetector.detectorList.get(0);
        Detector far = FragmentScanDeviceDetector.detectorList.get(1);
        assertEquals("Near", near.getDevice().getName());
        assertTrue(near.getToY() >= usableHeight * 2 / 3);
        assertTrue(far.getToY() < usableHeight / 3);
        assertEquals("1.0 m", text(near.getView(), R.id.tv_distance));
        assertNotNull(far.getView().getParent());
        // Once animated, the view's y matches its target within half a pixel.
        assertEquals((float) near.getToY(), near.getView().getY(), 0.5f);

        // Leaving the app and coming back draws each device once, also after the next pass.
        ViewGroup content = activity.findViewById(R.id.fr_content);
        // Two children, one per device, are expected right after resuming and again after a
        // further ten seconds.
        controller.pause().stop().start().resume();
        idleFor(1_000);
        assertEquals(2, content.getChildCount());
        idleFor(10_000);
        assertEquals(2, content.getChildCount());

        // A tap reaches the frame through the window, as a finger's does.
        View window = activity.getWindow().getDecorView();
        // A down and up pair 20 pixels inside the near device's target enters through the decor
        // view, so it follows the normal touch dispatch.
        long t = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, near.getToX() + 20, near.getToY() + 20, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, near.getToX() + 20, near.getToY() + 20, 0));
        idle();
        assertEquals("Near", text(activity.fragmentDetail.getView(), R.id.tv_title));

        activity.onBackPressed();              // detail -> detector
        idleFor(300);
        assertTrue(content.isShown());
        activity.onBackPressed();              // detector -> list
        idle();
        assertNotNull(activity.findViewById(R.id.rc_devices));
        // Returning to the list removes the detector frame from the hierarchy rather than only
        // hiding it.
        assertNull(activity.findViewById(R.id.fr_content));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void historyListsNewestFirstSharesAMapsLinkAndDeletes() {
        // Older is saved first and Newer second; the list must put Newer on top.
        BluetoothDevices older = new BluetoothDevices("Older", "00:11:22:33:44:01", -69, PHONE);
        older.setLatitude(48.8584);
        older.setLongitude(2.2945);
        HistoryDetailsUtils.getInstance(app).saveHistoryDevice(older);
        BluetoothDevices newer = new BluetoothDevices("Newer", "00:11:22:33:44:02", -89, PHONE);
        newer.setLatitude(-33.8568);
        newer.setLongitude(151.2153);
        HistoryDetailsUtils.getInstance(app).saveHistoryDevice(newer);

        ActivityController<ActivityDeviceHistory> controller = Robolectric.buildActivity(ActivityDeviceHistory.class).setup();
        ActivityDeviceHistory activity = controller.get();
        idle();
        RecyclerView list = activity.findViewById(R.id.rc_devices);
        // Called for its layout side effect so getChildAt sees bound rows.
        row(list, "Newer");
        assertEquals("Newer", text(list.getChildAt(0), R.id.tv_device));
        assertEquals("Older", text(list.getChildAt(1), R.id.tv_device));
        // -89 reads 10.0 metres in history too, with the line break before Meter.
        assertEquals("10.0 \nMeter", text(list.getChildAt(0), R.id.tv_distance));
        // 50 hours read as 2 days and 61 days as 2 months.
        assertEquals("2 days", CommonDetailsUtils.getTimeDelay(Duration.ofHours(50).toMillis()));
        assertEquals("2 months", CommonDetailsUtils.getTimeDelay(Duration.ofDays(61).toMillis()));

        // Share wraps a send intent in a chooser; the text is a maps link built from Newer's
        // latitude then longitude.
        list.getChildAt(0).findViewById(R.id.iv_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("http://maps.google.com/maps?q=-33.8568,151.2153", send.getStringExtra(Intent.EXTRA_TEXT));

        // Deleting Older must update both the adapter and the stored list; row() lays out again
        // before the checks.
        row(list, "Older").findViewById(R.id.iv_delete).performClick();
        idle();
        row(list, "Newer");
        assertEquals(1, list.getAdapter().getItemCount());
        List<BluetoothDevices> saved = HistoryDetailsUtils.getInstance(app).getHistoryList();
        assertEquals(1, saved.size());
        assertEquals("Newer", saved.get(0).getName());

        // Back on the history screen finishes the activity directly.
        activity.findViewById(R.id.toolbar_back).performClick();
        assertTrue(activity.isFinishing());
    }
}
