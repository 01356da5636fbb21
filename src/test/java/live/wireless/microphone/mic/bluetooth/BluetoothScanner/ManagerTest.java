/*
 * Robolectric tests for the Bluetooth manager screens, driven through their real layouts: the
 * hub's permission gate and routing, discovery and pairing in the find screen, the bonded device
 * list, and signal strength ranking with its detail screen. setUp takes the test application and
 * the default adapter and turns Bluetooth on before each test. Each test then grants or denies the
 * four permissions, builds an activity, feeds it system broadcasts, and drains the main looper so
 * receivers run before the asserts. The helpers at the end skip permission dialogs among started
 * intents, answer a permission dialog the way the system does, build devices with a chosen class
 * and name, and lay out a RecyclerView so its rows can be read.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.LinkedHashSet;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityBluetoothStrength;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityBluetoothStrengthDetail;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityDeviceHistory;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityPairDevice;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.ActivityScanDevice;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.BluetoothManagerActivity;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.FindBluetoothDeviceActivity;
import live.wireless.microphone.mic.bluetooth.R;

/**
 * Runs on Robolectric, so activities, shadows, broadcasts and the main looper are simulated in the
 * JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    /**
     * The four permissions the hub is expected to request together, in this order.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT};
    /**
     * One PERMISSION_GRANTED (0) per permission above, in the same order.
     */
    private static final int[] GRANTED = {0, 0, 0, 0};
    /**
     * ROUTES[i] is the hub tile that must open SCREENS[i]; the two arrays pair by index.
     */
    private static final int[] ROUTES = {R.id.imgManager, R.id.img_pair_device,
            R.id.img_bluetooth_strength, R.id.img_find_bluetooth_device, R.id.img_device_history};
    private static final Class<?>[] SCREENS = {FindBluetoothDeviceActivity.class, ActivityPairDevice.class,
            ActivityBluetoothStrength.class, ActivityScanDevice.class, ActivityDeviceHistory.class};

    private Application app;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Bluetooth starts on in every test; a test that needs it off turns it off itself.
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
    }

    // ---- hub ----

    @Test
    public void hubAsksForMissingPermissionsThenOpensTheTappedScreen() {
        // Each tile gets a fresh hub with the permissions denied again, since the previous pass
        // granted them.
        for (int i = 0; i < ROUTES.length; i++) {
            shadowOf(app).denyPermissions(PERMISSIONS);
            BluetoothManagerActivity hub = Robolectric.buildActivity(BluetoothManagerActivity.class).setup().get();
            ShadowActivity shadow = shadowOf(hub);

            hub.findViewById(ROUTES[i]).performClick();
            // A tap without permissions must open nothing and request all four permissions under
            // request code 10.
            assertNull(nextScreen(hub));
            ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
            assertEquals(10, request.requestCode);
            assertEquals(Arrays.asList(PERMISSIONS), Arrays.asList(request.requestedPermissions));

            shadowOf(app).grantPermissions(PERMISSIONS);
            // A grant delivered for code 10 must open the tile tapped before the request.
            hub.onRequestPermissionsResult(10, request.requestedPermissions, GRANTED);
            assertEquals(SCREENS[i].getName(), nextScreen(hub));

            // Granted: the tap opens its screen at once.
            hub.findViewById(ROUTES[i]).performClick();
            Intent direct = nextStarted(hub);
            assertEquals(SCREENS[i].getName(), direct.getComponent().getClassName());
            // Opens made with permissions already granted must carry FLAG_ACTIVITY_CLEAR_TOP.
            assertTrue((direct.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        }
    }

    @Test
    public void hubRefusalOpensNothingAndTheNextGrantOpensTheScreenTappedThen() {
        shadowOf(app).denyPermissions(PERMISSIONS);
        BluetoothManagerActivity hub = Robolectric.buildActivity(BluetoothManagerActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(hub);
        hub.findViewById(R.id.img_bluetooth_strength).performClick();

        String[] asked = shadow.getLastRequestedPermission().requestedPermissions;
        // Three results that must open nothing follow: a denied first permission, an empty result,
        // and a full grant under another request code.
        hub.onRequestPermissionsResult(10, asked, new int[]{PackageManager.PERMISSION_DENIED, 0, 0, 0});
        hub.onRequestPermissionsResult(10, new String[0], new int[0]);
        hub.onRequestPermissionsResult(11, asked, GRANTED);
        // Location granted, Bluetooth refused.
        answer(hub, new int[]{0, 0, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(nextScreen(hub));

        // The refused tap is dropped: the next grant opens only the screen tapped then.
        hub.findViewById(R.id.img_pair_device).performClick();
        answer(hub, GRANTED);
        // Only the tile tapped after the refusal opens; a later repeated grant must open nothing,
        // because that request was already used.
        assertEquals(ActivityPairDevice.class.getName(), nextScreen(hub));
        hub.onRequestPermissionsResult(10, asked, GRANTED);
        assertNull(nextScreen(hub));
    }

    // ---- find devices ----

    @Test
    public void findListsTwoDiscoveredDevicesAndPairStartsBonding() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        FindBluetoothDeviceActivity find = Robolectric.buildActivity(FindBluetoothDeviceActivity.class).setup().get();
        // With permissions granted and Bluetooth on, the find screen must start discovery as soon
        // as it is created.
        assertTrue(adapter.isDiscovering());

        BluetoothDevice headset = device("00:11:22:33:44:01", "Headset", BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET);
        // A device with a null name must be shown as Unknown Device.
        BluetoothDevice phone = device("00:11:22:33:44:02", null, BluetoothClass.Device.PHONE_SMART);
        found(headset, (short) -60);
        found(phone, (short) -70);
        // The headset is found twice with different RSSI values; it must still appear once, so the
        // list holds two rows.
        found(headset, (short) -65);

        RecyclerView list = find.findViewById(R.id.rvAvailableDevice);
        View first = row(list, 0);
        View second = row(list, 1);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Headset", text(first, R.id.deviceName));
        assertEquals("00:11:22:33:44:01", text(first, R.id.deviceMAC));
        // The row icon must follow the device class: headset class gives the headphone icon,
        // smartphone class the phone icon.
        assertEquals(R.drawable.ic_headphone_type, icon(first));
        assertEquals("Unknown Device", text(second, R.id.deviceName));
        assertEquals(R.drawable.ic_smartphone_type, icon(second));
        assertEquals("Pair", text(first, R.id.txtBondStatus));

        // The shadow's createBond will report success; after the tap the device is expected bonded
        // and the row label flipped to Un Pair.
        shadowOf(headset).setCreatedBond(true);
        first.findViewById(R.id.btnPair).performClick();
        assertEquals(BluetoothDevice.BOND_BONDED, headset.getBondState());
        assertEquals("Un Pair", text(row(list, 0), R.id.txtBondStatus));

        // A pairing that ends unbonded puts "Pair" back.
        shadowOf(headset).setBondState(BluetoothDevice.BOND_NONE);
        // A bond change that reports BOND_NONE must put the label back, as the receiver reads the
        // device from the broadcast.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, headset));
        idle();
        assertEquals("Pair", text(row(list, 0), R.id.txtBondStatus));

        // When discovery ends with devices listed, both the scan animation and the empty message
        // must be hidden.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals(View.GONE, find.findViewById(R.id.lottie_scan_bluetooth).getVisibility());
        assertEquals(View.GONE, find.findViewById(R.id.txtNoDeviceFound).getVisibility());
    }

    @Test
    public void findWithNothingNearbySaysSoAndStartsOnceBluetoothIsOn() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // Bluetooth is off when the screen is created, so discovery has to wait for the STATE_ON
        // broadcast.
        shadowOf(adapter).setEnabled(false);
        FindBluetoothDeviceActivity find = Robolectric.buildActivity(FindBluetoothDeviceActivity.class).setup().get();
        // Cancelled so the later isDiscovering check can only pass if the STATE_ON broadcast
        // restarted discovery.
        adapter.cancelDiscovery();
        shadowOf(adapter).setEnabled(true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        assertTrue(adapter.isDiscovering());

        // A discovery that ends with no device found must show the empty message.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        idle();
        assertEquals(View.VISIBLE, find.findViewById(R.id.txtNoDeviceFound).getVisibility());
    }

    // ---- paired devices ----

    @Test
    public void pairedListShowsPhoneHeadsetAndWatchOnceWithTheirIcons() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        // LinkedHashSet keeps insertion order, so the rows are expected as Phone, Buds, Watch.
        LinkedHashSet<BluetoothDevice> bonded = new LinkedHashSet<>();
        bonded.add(device("00:11:22:33:44:11", "Phone", BluetoothClass.Device.PHONE_SMART));
        bonded.add(device("00:11:22:33:44:12", "Buds", BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES));
        bonded.add(device("00:11:22:33:44:13", "Watch", BluetoothClass.Device.WEARABLE_WRIST_WATCH));
        // Each device is marked bonded, so every row must offer Unpair.
        for (BluetoothDevice d : bonded) shadowOf(d).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(bonded);

        ActivityPairDevice pair = Robolectric.buildActivity(ActivityPairDevice.class).setup().get();
        RecyclerView list = pair.findViewById(R.id.rvAvailableDevice);
        assertEquals(3, list.getAdapter().getItemCount());
        String[] names = {"Phone", "Buds", "Watch"};
        int[] icons = {R.drawable.ic_smartphone_type, R.drawable.ic_headphone_type, R.drawable.ic_watch_type};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], text(row(list, i), R.id.deviceName));
            assertEquals(icons[i], icon(row(list, i)));
            assertEquals("Unpair", text(row(list, i), R.id.txtBondStatus));
        }
        // With devices listed, the empty message stays hidden.
        assertEquals(View.GONE, pair.findViewById(R.id.txtNoDeviceFound).getVisibility());

        // Unpair asks the device to drop its bond and flips the label.
        shadowOf(bonded.iterator().next()).setCreatedBond(true);
        row(list, 0).findViewById(R.id.btnPair).performClick();
        // bonded.iterator().next() is the Phone, which is row 0; after the tap it must be unbonded
        // and its label flipped to Pair.
        assertEquals(BluetoothDevice.BOND_NONE, bonded.iterator().next().getBondState());
        assertEquals("Pair", text(row(list, 0), R.id.txtBondStatus));

        // A fresh screen over an empty bonded set must show the no-device message.
        shadowOf(adapter).setBondedDevices(new LinkedHashSet<>());
        ActivityPairDevice empty = Robolectric.buildActivity(ActivityPairDevice.class).setup().get();
        assertEquals(View.VISIBLE, empty.findViewById(R.id.txtNoDeviceFound).getVisibility());
    }

    // ---- signal strength ----

    @Test
    public void strengthSortsByRssiWithLevelsAndRowOpensDetailRing() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityBluetoothStrength strength = Robolectric.buildActivity(ActivityBluetoothStrength.class).setup().get();
        assertTrue(adapter.isDiscovering());
        // Devices are found out of RSSI order; the list must end sorted strongest first, which
        // puts the names in the order A to E.
        found(device("00:11:22:33:44:21", "E", 0), (short) -120);
        found(device("00:11:22:33:44:22", "C", 0), (short) -91);
        found(device("00:11:22:33:44:23", "A", 0), (short) -60);
        found(device("00:11:22:33:44:24", "D", 0), (short) -100);
        found(device("00:11:22:33:44:25", "B", 0), (short) -80);
        // Eleven seconds of looper time must be enough for the screen to stop discovery and show
        // its results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertTrue(!adapter.isDiscovering());

        RecyclerView list = strength.findViewById(R.id.rvDispositivos);
        assertEquals(View.VISIBLE, list.getVisibility());
        // Expected levels for -60, -80, -91, -100 and -120 dBm, strongest first.
        String[] levels = {"Excellent", "Very Good", "Good", "Low Coverage", "Without Signal"};
        String[] names = {"A", "B", "C", "D", "E"};
        for (int i = 0; i < 5; i++) {
            assertEquals("Device: " + names[i], text(row(list, i), R.id.txtNombreDispositivo));
            assertEquals("Signal strength: " + levels[i], text(row(list, i), R.id.txtIntensidadSignal));
        }
        // Row 2 is device C, found at -91 dBm.
        assertEquals("RSSI: -91 dBm", text(row(list, 2), R.id.txtRssi));

        row(list, 2).findViewById(R.id.cardClick).performClick();
        Intent open = nextStarted(strength);
        assertEquals(ActivityBluetoothStrengthDetail.class.getName(), open.getComponent().getClassName());
        // The detail screen is built from the intent the row tap started, so it reads the same
        // extras a real launch would.
        ActivityBluetoothStrengthDetail detail = Robolectric.buildActivity(ActivityBluetoothStrengthDetail.class, open).setup().get();
        // For -91 dBm the detail must compute level 50 and show Good.
        assertEquals(50, detail.nivelRssi);
        assertEquals("C", text(detail.getWindow().getDecorView(), R.id.txtDispositivo));
        assertEquals("-91 dBm", text(detail.getWindow().getDecorView(), R.id.txtRSSI));
        assertEquals("Good", text(detail.getWindow().getDecorView(), R.id.txtIntensidadSignal));
        // Fixed points of the scale for 101 levels: -71 dBm gives 100, -80 gives 77 and -111 gives
        // 0.
        assertEquals(100, detail.calculateSignalLevel(-71, 101));
        assertEquals(77, detail.calculateSignalLevel(-80, 101));
        assertEquals(0, detail.calculateSignalLevel(-111, 101));
    }

    @Test
    public void strengthUnreadableDeviceShowsUnknownAndEmptyResultPromptsTap() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        ActivityBluetoothStrength strength = Robolectric.buildActivity(ActivityBluetoothStrength.class).setup().get();
        // A scan that finds nothing must show a toast and the refresh animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertEquals("No devices found.", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, strength.findViewById(R.id.animacionActualizar).getVisibility());

        // A found broadcast without its device still lists a row, as Unknown.
        strength.findViewById(R.id.animacionActualizar).performClick();
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        RecyclerView list = strength.findViewById(R.id.rvDispositivos);
        assertEquals("Signal strength: Unknown", text(row(list, 0), R.id.txtIntensidadSignal));
        row(list, 0).findViewById(R.id.cardClick).performClick();
        Intent open = nextStarted(strength);
        // The Unknown level must reach the detail screen in the signal extra, and the detail must
        // then show level 0.
        assertEquals("Unknown", open.getStringExtra("signal"));
        ActivityBluetoothStrengthDetail detail = Robolectric.buildActivity(ActivityBluetoothStrengthDetail.class, open).setup().get();
        assertEquals(0, detail.nivelRssi);
    }

    @Test
    public void strengthAsksToEnableBluetoothAndClosesWithoutLocation() {
        // Bluetooth is off and no permission has been granted.
        shadowOf(adapter).setEnabled(false);
        ActivityBluetoothStrength strength = Robolectric.buildActivity(ActivityBluetoothStrength.class).setup().get();
        ShadowActivity shadow = shadowOf(strength);
        // Creation must both ask to enable Bluetooth and request location, with coarse location
        // first.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, nextStarted(strength).getAction());
        assertEquals(Manifest.permission.ACCESS_COARSE_LOCATION, shadow.getLastRequestedPermission().requestedPermissions[0]);

        // Request code 1 with coarse location denied must close the screen.
        strength.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(strength.isFinishing());
    }

    // ---- helpers ----

    // The next screen or dialog started, passing over the permission dialogs.
    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes each intent it returns, so the loop moves past intents
        // already read.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            // Permission requests are started as activities with this action, so they are passed
            // over.
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    // Answers the permission dialog as the system does, which ends the request.
    private static void answer(Activity activity, int[] results) {
        // Delivers the result under the requestPermissions key with code 10, carrying the last
        // requested names and the given results, as the platform does when its dialog closes.
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", 10, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
    }

    private static String nextScreen(Activity activity) {
        Intent intent = nextStarted(activity);
        // Null when nothing other than permission dialogs was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static BluetoothDevice device(String address, String name, int deviceClass) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        // The BluetoothClass is built from a parcel holding just the class int, then attached to
        // the shadow device.
        Parcel parcel = Parcel.obtain();
        parcel.writeInt(deviceClass);
        // Rewinds before reading, so createFromParcel reads the int just written.
        parcel.setDataPosition(0);
        shadowOf(device).setBluetoothClass(BluetoothClass.CREATOR.createFromParcel(parcel));
        parcel.recycle();
        return device;
    }

    private void found(BluetoothDevice device, short rssi) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device)
                .putExtra(BluetoothDevice.EXTRA_RSSI, rssi));
        // Draining the looper runs the receivers before the caller inspects the list.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView list, int position) {
        // Measures and lays out the list at 480 by 4000 pixels so its rows get view holders;
        // without a layout findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static int icon(View row) {
        // Compares the resource id the row's drawable was created from, read through the
        // Robolectric shadow.
        return shadowOf(((ImageView) row.findViewById(R.id.bluetoothDeviceType)).getDrawable()).getCreatedFromResId();
    }
}
