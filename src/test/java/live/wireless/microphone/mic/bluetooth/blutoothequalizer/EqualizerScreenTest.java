/*
 * Robolectric tests for the device equalizer screen (EqualizerMainActivity) and the profile editor
 * (CreateCustomEqualizerActivity). setUp clears static state and pairs one connected "Speaker".
 * The tests then open the screen, move the spinners, bars and bass knob, and check three places
 * where the results land: the views, the per-device data in SharedPref (read back fresh by
 * saved()), and the profile database from Utils.createDBInstance. Effects are inspected through
 * the static Utils.handler. The static helpers idle, effect and ADDRESS are shared with
 * EqualizerBackgroundTest, so changing them affects both classes.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.adapters.ModeListAdapter;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelConnectedBtDevice;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDBProfile;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDeviceData;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.CreateCustomEqualizerActivity;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.EqualizerMainActivity;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.services.BluetoothManagerService;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.SharedPref;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

/** The device equalizer screen and the profiles. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerScreenTest {
    /**
     * The speaker's address, which is also the key that saved() reads the device data under.
     */
    static final String ADDRESS = "00:11:22:33:44:55";
    Application app;
    BluetoothDevice speaker;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Both are static, so without this a handler or preferences object built in an earlier
        // test would leak into this one.
        Utils.handler = null;
        SharedPref.prefClass = null;
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        // One bonded, connected device; tests that need none, or two, replace the bonded set
        // before opening the screen.
        speaker = ShadowBluetoothDevice.newInstance(ADDRESS);
        shadowOf(speaker).setName("Speaker");
        shadowOf(speaker).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(speaker));
    }

    static void idle() {
        // Advances the paused main looper by 300 ms and runs whatever falls due in that time,
        // including work posted with a delay, which running only the tasks due now would leave
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    ActivityController<EqualizerMainActivity> openScreen() {
        // setup() takes the activity through create, start and resume, and the idle then lets work
        // posted during those steps run.
        ActivityController<EqualizerMainActivity> controller = Robolectric.buildActivity(EqualizerMainActivity.class).setup();
        idle();
        return controller;
    }

    static void saveProfile(String name, int freq1, int bass, int loudness) {
        // Only band 1, bass and loudness vary; bands 2 to 5 stay at 1500, which the effect
        // assertions in these tests treat as level 0.
        ModelDBProfile profile = new ModelDBProfile();
        profile.setName(name);
        profile.setFreq1(freq1);
        profile.setFreq2(1500);
        profile.setFreq3(1500);
        profile.setFreq4(1500);
        profile.setFreq5(1500);
        profile.setBass(bass);
        profile.setLoudness(loudness);
        // Written straight to the database, so the screen finds the profile when it loads its list
        // on open.
        Utils.createDBInstance(RuntimeEnvironment.getApplication()).createProfile(profile);
    }

    static ModelDeviceData saved() {
        // A new SharedPref on each call, so the result is what was persisted, not what the screen
        // holds in memory.
        SharedPref pref = new SharedPref();
        pref.createSharedPref(RuntimeEnvironment.getApplication());
        return pref.getDeviceData(ADDRESS);
    }

    /** The effect of this type that Utils.handler holds. */
    static <T extends AudioEffect> T effect(Class<T> type) {
        // Picks the handler's private field by type; any type other than Equalizer or BassBoost
        // falls through to loudnessEnhancer, and the cast fails if the field holds another type.
        String field = type == Equalizer.class ? "audioEqualizer" : type == BassBoost.class ? "bassBoost" : "loudnessEnhancer";
        return type.cast(ReflectionHelpers.getField(Utils.handler, field));
    }

    /** A user drag on a band: SeekBar's own path for a change from the user. */
    static void drag(SeekBar bar, int progress) {
        // Calls ProgressBar.setProgressInternal(progress, fromUser, animate) with fromUser true
        // and no animation, so the SeekBar listener sees a user change, unlike setProgress, which
        // reports fromUser false.
        ReflectionHelpers.callInstanceMethod(ProgressBar.class, bar, "setProgressInternal",
                ClassParameter.from(int.class, progress), ClassParameter.from(boolean.class, true),
                ClassParameter.from(boolean.class, false));
    }

    /** Touches the knob at its right edge: a quarter turn clockwise from the top. */
    static void turnKnobRight(View knob) {
        long t = SystemClock.uptimeMillis();
        // Just inside the right edge at half height; this relies on the knob having been laid out,
        // since a zero width would put x at -1.
        float x = knob.getWidth() - 1, y = knob.getHeight() / 2f;
        // A down and an up at the same point and time: a tap with no move in between.
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        knob.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    static View profileRow(Activity activity, int position) {
        Spinner profiles = activity.findViewById(R.id.sp_profile);
        // Builds a fresh drop-down row for the position with a throwaway parent; its buttons carry
        // the adapter's click handlers, so a test can press them without opening the spinner.
        return profiles.getAdapter().getDropDownView(position, null, new FrameLayout(activity));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensTheConnectedDeviceAndKeepsItsManualSettings() {
        saveProfile("Rock", 1800, 10, 4);
        ActivityController<EqualizerMainActivity> controller = openScreen();
        EqualizerMainActivity activity = controller.get();
        // Opening the screen is expected to start a service.
        assertNotNull(shadowOf(activity).getNextStartedService());
        Spinner devices = activity.findViewById(R.id.sp_profilename);
        assertEquals("Speaker", ((TextView) devices.getSelectedView().findViewById(R.id.tv_name)).getText().toString());
        // A device with nothing stored shows no applied profile.
        assertEquals(Utils.PROFILENONE, text(activity, R.id.tv_selectedprofile));

        Spinner profiles = activity.findViewById(R.id.sp_profile);
        // Position 0 is the Default row, so position 1 is the first stored profile, Rock.
        profiles.setSelection(1);
        idle();
        assertEquals("Rock", text(activity, R.id.tv_selectedprofile));

        // A manual change leaves the profile: the spinner goes back to Default.
        drag(activity.findViewById(R.id.sb_fre2), 2100);
        turnKnobRight(activity.findViewById(R.id.kc_bass));
        idle();
        assertEquals(0, profiles.getSelectedItemPosition());
        assertEquals(Utils.PROFILENONE, text(activity, R.id.tv_selectedprofile));
        // The stored data mixes sources: band 0 keeps Rock's 1800, band 2 takes the dragged 2100,
        // bass becomes 15 after the knob tap, and loudness keeps Rock's 4, while the profile name
        // is cleared.
        ModelDeviceData data = saved();
        assertEquals(Utils.PROFILENONE, data.getProfileName());
        assertEquals(1800, data.getFreq()[0]);
        assertEquals(2100, data.getFreq()[2]);
        assertEquals(15, data.getBass());
        assertEquals(4, data.getLoudness());
        // Without music the screen asks for it.
        assertNotNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));

        // The settings come back when the screen opens again.
        controller.pause().stop().destroy();
        EqualizerMainActivity again = openScreen().get();
        assertEquals(2100, ((SeekBar) again.findViewById(R.id.sb_fre2)).getProgress());
        assertEquals(1800, ((SeekBar) again.findViewById(R.id.sb_fre0)).getProgress());
        // The knob image shows the stored bass as a rotation, compared with the angle
        // Utils.getRotationAngle gives for 15.
        assertEquals(Utils.getRotationAngle(15), again.findViewById(R.id.iv_bass).getRotation(), 0.01f);
        assertEquals(Utils.PROFILENONE, text(again, R.id.tv_selectedprofile));
    }

    @Test
    public void saysSoWhenNoDeviceIsConnected() {
        // An empty bonded set stands for no connected device.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        EqualizerMainActivity activity = openScreen().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_no_device).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_btdevicechooser).getVisibility());
        // Without a device, no content fragment is added.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.fr_content));
    }

    @Test
    public void eachDeviceShowsItsOwnSettingsAndStaysChosenOnResume() {
        // A second connected device, given its own stored band 0 of 900 below.
        BluetoothDevice headset = ShadowBluetoothDevice.newInstance("66:77:88:99:AA:BB");
        shadowOf(headset).setName("Headset");
        shadowOf(headset).setConnected(true);
        // The LinkedHashSet keeps the speaker first and the headset second, so spinner position 1
        // below is the headset.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(speaker, headset)));
        SharedPref pref = new SharedPref();
        pref.createSharedPref(app);
        ModelDeviceData data = pref.getDeviceData("66:77:88:99:AA:BB");
        data.setFreq(new int[]{900, 1500, 1500, 1500, 1500});
        pref.setDeviceData(data);

        ActivityController<EqualizerMainActivity> controller = openScreen();
        Spinner devices = controller.get().findViewById(R.id.sp_profilename);
        assertEquals("Headset", ((ModelConnectedBtDevice) devices.getItemAtPosition(1)).getDevName());
        devices.setSelection(1);
        idle();
        assertEquals(900, ((SeekBar) controller.get().findViewById(R.id.sb_fre0)).getProgress());
        // Pausing and resuming must not reset the device spinner to its first row or reload the
        // speaker's bands.
        controller.pause().resume();
        idle();
        assertEquals(1, devices.getSelectedItemPosition());
        assertEquals(900, ((SeekBar) controller.get().findViewById(R.id.sb_fre0)).getProgress());
        // The speaker's stored band 0 is still 1500: the headset's settings went only under its
        // own address.
        assertEquals(1500, saved().getFreq()[0]);
    }

    @Test
    public void pickingAProfileWhileMusicPlaysAppliesAndSavesIt() {
        saveProfile("Rock", 1200, 10, 4);
        SharedPref pref = new SharedPref();
        pref.createSharedPref(app);
        ModelDeviceData data = pref.getDeviceData(ADDRESS);
        // Band 2 is stored at 1700 and expected as level 200 once the effects are built.
        data.setFreq(new int[]{1500, 1500, 1700, 1500, 1500});
        pref.setDeviceData(data);
        // With music playing, opening the screen is expected to build Utils.handler from the
        // device's stored data.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        EqualizerMainActivity activity = Robolectric.buildActivity(EqualizerMainActivity.class).setup().get();
        idle();
        // The first build of the effects takes the device's stored bands.
        assertNotNull(Utils.handler);
        assertEquals(200, effect(Equalizer.class).getBandLevel((short) 2));

        ((Spinner) activity.findViewById(R.id.sp_profile)).setSelection(1);
        idle();
        // Rock's band 1 value of 1200 becomes level -300.
        assertEquals(-300, effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(526, effect(BassBoost.class).getRoundedStrength());
        assertEquals(1000, effect(LoudnessEnhancer.class).getTargetGain(), 0.01f);
        assertEquals("Rock", saved().getProfileName());
        // Picking a profile copies its values into the device data, not just its name.
        assertEquals(1200, saved().getFreq()[0]);
        assertEquals(10, saved().getBass());
    }

    @Test
    public void createRefusesBadNamesAndSavesAGoodOne() {
        saveProfile("Rock", 1800, 10, 4);
        EqualizerMainActivity main = openScreen().get();
        // The create button starts the editor; the test builds the editor itself from the captured
        // intent, since Robolectric records the start without launching anything.
        main.findViewById(R.id.bt_createprofile).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CreateCustomEqualizerActivity.class.getName(), intent.getComponent().getClassName());

        CreateCustomEqualizerActivity create = Robolectric.buildActivity(CreateCustomEqualizerActivity.class, intent).setup().get();
        assertEquals("Create sound profile", text(create, R.id.tv_name));
        EditText name = create.findViewById(R.id.et_presetname);
        View done = create.findViewById(R.id.iv_done);
        // Each row pairs the name typed with the toast expected; none of them may finish the
        // editor.
        String[][] refused = {{"", "Enter Name"}, {"Default", "File name is already exist, please try another name"},
                {"Rock", "New name cannot be same as old one!"}};
        for (String[] row : refused) {
            name.setText(row[0]);
            done.performClick();
            assertEquals(row[1], ShadowToast.getTextOfLatestToast());
            assertFalse(create.isFinishing());
        }

        name.setText("Jazz");
        // mySeekBar4 is the fifth bar, stored as freq5; bars left untouched keep 1500.
        drag(create.findViewById(R.id.mySeekBar4), 2400);
        done.performClick();
        assertTrue(create.isFinishing());
        // The result carries the new name under MODENAME back to the screen that started the
        // editor.
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertEquals("Jazz", shadowOf(create).getResultIntent().getStringExtra("MODENAME"));
        ModelDBProfile jazz = Utils.createDBInstance(app).getSingleProfileData("Jazz");
        assertEquals(2400, jazz.getFreq5());
        assertEquals(1500, jazz.getFreq1());
        // Saving a new profile also makes it the device's applied profile.
        assertEquals("Jazz", saved().getProfileName());
    }

    @Test
    public void editRenamesAStoredProfile() {
        saveProfile("Rock", 1800, 10, 4);
        EqualizerMainActivity main = openScreen().get();
        // The Default row has no settings button; stored profiles do.
        assertEquals(View.GONE, profileRow(main, 0).findViewById(R.id.setting_btn).getVisibility());
        profileRow(main, 1).findViewById(R.id.setting_btn).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Edit mode is reached by passing the existing profile name under MODENAME.
        assertEquals("Rock", intent.getStringExtra("MODENAME"));

        // Music is turned on before the editor is built, so the editor applies the profile while
        // it is open.
        shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setIsMusicActive(true);
        CreateCustomEqualizerActivity edit = Robolectric.buildActivity(CreateCustomEqualizerActivity.class, intent).setup().get();
        assertEquals("Edit sound profile", text(edit, R.id.tv_name));
        assertEquals(1800, ((SeekBar) edit.findViewById(R.id.mySeekBar0)).getProgress());
        // Music plays: the profile's bands, bass and loudness all reach the one set of effects.
        idle();
        assertEquals(300, effect(Equalizer.class).getBandLevel((short) 0));
        assertEquals(526, effect(BassBoost.class).getRoundedStrength());
        assertEquals(1000, effect(LoudnessEnhancer.class).getTargetGain(), 0.01f);
        ((EditText) edit.findViewById(R.id.et_presetname)).setText("Rock 2");
        edit.findViewById(R.id.iv_done).performClick();
        assertTrue(edit.isFinishing());
        // A rename replaces the stored row rather than copying it: the old name is gone and a
        // single profile remains.
        assertNull(Utils.createDBInstance(app).getSingleProfileData("Rock"));
        ModelDBProfile renamed = Utils.createDBInstance(app).getSingleProfileData("Rock 2");
        assertEquals(1800, renamed.getFreq1());
        assertEquals(10, renamed.getBass());
        assertEquals(1, Utils.createDBInstance(app).getProfileList().size());
    }

    @Test
    public void deleteRefusesTheAppliedProfileAndRemovesAnotherAfterYes() {
        saveProfile("Rock", 1800, 10, 4);
        saveProfile("Jazz", 1300, 2, 1);
        EqualizerMainActivity main = openScreen().get();
        Spinner profiles = main.findViewById(R.id.sp_profile);
        // Applying Rock makes it the profile that the delete check below must protect.
        profiles.setSelection(1);
        idle();
        assertEquals("Rock", saved().getProfileName());

        // Row 1 is Rock, the applied profile: the delete is refused with a toast and the three
        // rows (Default plus two) stay.
        profileRow(main, 1).findViewById(R.id.delete_btn).performClick();
        assertEquals("Can not delete currently applied sound profile!", ShadowToast.getTextOfLatestToast());
        assertEquals(3, profiles.getAdapter().getCount());

        // Row 2 is Jazz; the delete only asks, and nothing is removed until the dialog's positive
        // button is pressed.
        profileRow(main, 2).findViewById(R.id.delete_btn).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(Utils.createDBInstance(app).getSingleProfileData("Jazz"));
        assertNotNull(Utils.createDBInstance(app).getSingleProfileData("Rock"));
        // The spinner is refreshed after the delete, and the applied profile is still shown.
        assertEquals(2, profiles.getAdapter().getCount());
        assertEquals("Rock", text(main, R.id.tv_selectedprofile));
    }

    @Test
    public void aNewProfileListReplacesTheSpinnerRows() {
        saveProfile("Rock", 1800, 10, 4);
        EqualizerMainActivity main = openScreen().get();
        Spinner profiles = main.findViewById(R.id.sp_profile);
        // The adapter the screen built, kept so the test shows that this adapter's rows change
        // rather than a new adapter being set.
        ModeListAdapter adapter = (ModeListAdapter) profiles.getAdapter();
        // Jazz is added to the database after the screen has loaded, so only setNewProfileList can
        // make it appear.
        saveProfile("Jazz", 1300, 2, 1);
        // The new list starts with the adapter's own Default row, followed by the database rows,
        // which puts Jazz at position 2.
        ArrayList<ModelDBProfile> rows = new ArrayList<>(Collections.singletonList(adapter.getItem(0)));
        rows.addAll(Utils.createDBInstance(app).getProfileList());
        adapter.setNewProfileList(rows);
        assertEquals(3, profiles.getCount());
        assertEquals("Jazz", ((ModelDBProfile) profiles.getItemAtPosition(2)).getName());
    }
}
