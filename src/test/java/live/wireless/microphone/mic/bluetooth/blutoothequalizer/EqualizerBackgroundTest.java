/*
 * Robolectric tests for the background side of the equalizer: BluetoothManagerService, the boot,
 * phone-state and connection receivers, and the two main-screen switches that drive them. Each
 * test starts from setUp, which clears static state and pairs one connected "Speaker" with an
 * enabled adapter. The test then starts the service or sends broadcasts and idles the main looper
 * so queued and delayed work runs. Device settings go in through SharedPref, and the effects the
 * service builds are read back from the static Utils.handler through EqualizerScreenTest.effect.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers.EqualizerHandler;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDeviceData;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.EqualizerMainActivity;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.services.BluetoothManagerService;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.SharedPref;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

/** The options on the equalizer screen, the service and the receivers. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerBackgroundTest {
    /**
     * Reuses the screen test's address, so both classes pair the same device and store its
     * settings under the same key.
     */
    static final String ADDRESS = EqualizerScreenTest.ADDRESS;
    Application app;
    BluetoothAdapter adapter;
    SharedPref pref;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both fields are static, so without this a handler or a cached preferences object from an
        // earlier test would carry into this one.
        Utils.handler = null;
        SharedPref.prefClass = null;
        // Granted so the bonded-device lookups have the permission; the last test revokes it to
        // act like a device below Android 12.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice speaker = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(speaker).setName("Speaker");
        shadowOf(speaker).setConnected(true);
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(speaker));
        // A test-side SharedPref on the same application, used both to write device settings and
        // to read back what the switches stored.
        pref = new SharedPref();
        pref.createSharedPref(app);
    }

    void startService() {
        // Creates the service and delivers one start command with start id 1; the controller is
        // not kept because these tests need nothing more from it.
        Robolectric.buildService(BluetoothManagerService.class).create().startCommand(0, 1);
    }

    int receivers(String action) {
        // Counts receivers registered on the application whose filters match a bare intent of this
        // action; used to show a second start adds none.
        return shadowOf(app).getReceiversForIntent(new Intent(action)).size();
    }

    /** Runs of the service's poll waiting on the main looper. */
    static int polls(BluetoothManagerService service) {
        // The service's own poll Runnable, read by field name, is the identity each queued message
        // is compared against.
        Runnable poll = ReflectionHelpers.getField(service, "mRunnable");
        int n = 0;
        // Walks the main looper's pending messages from the hidden mMessages head through each
        // message's next link; delayed posts wait in this list until they fall due.
        for (Message m = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages"); m != null; m = ReflectionHelpers.getField(m, "next")) {
            // Compares by identity, so only posts of that exact Runnable count: a second post
            // would give 2, and a post left after destroy would give 1.
            if (m.getCallback() == poll) n++;
        }
        return n;
    }

    void ring() {
        // A RINGING phone-state broadcast; the idle afterwards lets the receivers run before the
        // caller checks the adapter.
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        call.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING);
        app.sendBroadcast(call);
        EqualizerScreenTest.idle();
    }

    @Test
    public void theScreenSwitchesTurnOffBluetoothOnRingingOnlyWhenChosen() {
        // The screen is opened only for its switches, which start unchecked, so the first ring
        // below must leave Bluetooth on.
        EqualizerMainActivity activity = Robolectric.buildActivity(EqualizerMainActivity.class).setup().get();
        startService();
        ring();
        assertTrue(adapter.isEnabled());

        // Each click flips a stored preference, which the asserts then read back through the
        // test's own SharedPref.
        activity.findViewById(R.id.sw_turnoffbt).performClick();
        activity.findViewById(R.id.sw_autostart).performClick();
        assertTrue(pref.getTurnOffBt());
        assertTrue(pref.getAutoStart());
        // An IDLE call state must not turn Bluetooth off even with the switch on; only the RINGING
        // broadcast that follows does.
        Intent idle = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        idle.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_IDLE);
        app.sendBroadcast(idle);
        EqualizerScreenTest.idle();
        assertTrue(adapter.isEnabled());
        ring();
        assertFalse(adapter.isEnabled());
    }

    @Test
    public void autoStartBuildsTheEffectsFromTheDeviceSettingsWhileMusicPlays() {
        ModelDeviceData data = new ModelDeviceData();
        data.setDeviceAddress(ADDRESS);
        data.setProfileName("Rock");
        // Stored bands of 1800, 1200 and 2000 are expected as levels 300, -300 and 500, each
        // stored value less 1500.
        data.setFreq(new int[]{1800, 1200, 1500, 1500, 2000});
        data.setBass(10);
        data.setLoudness(4);
        pref.setDeviceData(data);
        // The shadow reports music playing, the condition this test builds the effects under.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);

        // Autostart is still off at this point, so starting the service and letting 300 ms pass
        // must build nothing.
        startService();
        EqualizerScreenTest.idle();
        assertNull(Utils.handler);

        // Autostart is turned on only after the service is running; the 300 ms idle must be enough
        // for that running service to build the effects without a further start command.
        pref.setAutostart(true);
        EqualizerScreenTest.idle();
        assertNotNull(Utils.handler);
        Equalizer equalizer = EqualizerScreenTest.effect(Equalizer.class);
        assertEquals(300, equalizer.getBandLevel((short) 0));
        assertEquals(-300, equalizer.getBandLevel((short) 1));
        assertEquals(500, equalizer.getBandLevel((short) 4));
        // Building the effects also enables each of them.
        assertTrue(equalizer.getEnabled());
        // Bass and loudness are scaled as EqualizerHandler scales them.
        assertEquals(526, EqualizerScreenTest.effect(BassBoost.class).getRoundedStrength());
        assertEquals(1000f, EqualizerScreenTest.effect(LoudnessEnhancer.class).getTargetGain(), 0f);
        assertTrue(EqualizerScreenTest.effect(BassBoost.class).getEnabled());
        assertTrue(EqualizerScreenTest.effect(LoudnessEnhancer.class).getEnabled());
    }

    @Test
    public void theBootReceiverStartsTheService() {
        // Only the broadcast is sent; the receiver for boot must start the service, which
        // Robolectric records rather than runs.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        EqualizerScreenTest.idle();
        Intent started = shadowOf(app).getNextStartedService();
        // Only the component class name is checked, not the action or the extras.
        assertEquals(BluetoothManagerService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void theConnectionReceiverReleasesTheEffectsOnDisconnectOrBluetoothOff() {
        startService();
        // A handler built by the test, so the checks below can tell whether the receiver released
        // this exact instance.
        EqualizerHandler handler = new EqualizerHandler();
        assertTrue(handler.createInstance());
        Utils.handler = handler;
        // Bluetooth turning on is not a loss of the device, so the same handler must remain in
        // Utils.handler.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        EqualizerScreenTest.idle();
        assertTrue(Utils.handler == handler);

        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        EqualizerScreenTest.idle();
        assertNull(Utils.handler);
        // Once released, the old handler refuses further changes, so setBassBoost returns false.
        assertFalse(handler.setBassBoost(5));

        // A fresh handler, so the STATE_OFF case is checked on its own, separately from the
        // disconnect.
        Utils.handler = new EqualizerHandler();
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF));
        EqualizerScreenTest.idle();
        assertNull(Utils.handler);
    }

    @Test
    public void aSecondStartAddsNoReceiversOrPollAndDestroyEndsThem() {
        // Two start commands (ids 1 and 2) on one service instance, to show that the second start
        // registers nothing new.
        ServiceController<BluetoothManagerService> service = Robolectric.buildService(BluetoothManagerService.class).create().startCommand(0, 1).startCommand(0, 2);
        EqualizerScreenTest.idle();
        assertEquals(1, receivers(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertEquals(1, receivers(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        // A single queued poll shows that the second start did not post the Runnable again.
        assertEquals(1, polls(service.get()));

        // Destroy must unregister both receivers and also remove the pending poll from the main
        // looper.
        service.destroy();
        assertEquals(0, receivers(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        assertEquals(0, receivers(BluetoothDevice.ACTION_ACL_DISCONNECTED));
        assertEquals(0, polls(service.get()));
    }

    @Test
    public void belowAndroid12AutoStartAppliesTheConnectedDeviceSettings() {
        // BLUETOOTH_CONNECT exists from Android 12 (API 31); below it no app holds it.
        shadowOf(app).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // Saves the real SDK level so the finally block can restore it; other tests in the run
        // read Build.VERSION.SDK_INT too.
        int sdk = Build.VERSION.SDK_INT;
        // Writes the static field to act as Android 11 (R), one level below 12.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.R);
        try {
            // Starts from the stored or default data for the device and changes only band 0.
            ModelDeviceData data = pref.getDeviceData(ADDRESS);
            data.setFreq(new int[]{1800, 1500, 1500, 1500, 1500});
            pref.setDeviceData(data);
            pref.setAutostart(true);
            shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
            startService();
            EqualizerScreenTest.idle();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        // A stored 1800 gives level 300, so the connected device's settings were found without
        // BLUETOOTH_CONNECT.
        assertEquals(300, EqualizerScreenTest.effect(Equalizer.class).getBandLevel((short) 0));
    }
}
