/*
 * Robolectric tests for RealTimeMicActivity, which loops microphone input to an AudioTrack on an
 * AudioLive thread, and for its bands dialog and EqualizerFragment panel. Custom shadows stand in
 * for the audio framework: the record source fills every buffer with 1234, CapturingAudioTrack
 * keeps the last written sample, and FiveBandEqualizer and FlatBassBoost give the effects
 * device-like defaults. Because the loop runs on its own thread, tests poll with waitFor, while
 * the views and the activity's static equalizer state are checked from the test thread. setUp
 * resets that static state, and tearDown stops and joins the loop so that no thread outlives a
 * test.
 */
package live.wireless.microphone.mic.bluetooth.mic.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Parcel;
import android.view.View;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.BooleanSupplier;

import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.viewss.KnobController;
import live.wireless.microphone.mic.bluetooth.mic.Activity.equalizer.EqualizerFragment;
import live.wireless.microphone.mic.bluetooth.mic.AudioLive;

/**
 * These shadows apply to every test; refusedMicEndsTheLoopAndFreesTheTrack adds RefusedMicrophone
 * for itself alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTimeMicActivityTest.CapturingAudioTrack.class, RealTimeMicActivityTest.FiveBandEqualizer.class,
        RealTimeMicActivityTest.FlatBassBoost.class})
public class RealTimeMicActivityTest {

    /** Keeps the last 16-bit sample written to any track (the framework shadow drops short writes). */
    @Implements(AudioTrack.class)
    public static class CapturingAudioTrack extends ShadowAudioTrack {
        /**
         * Volatile because the AudioLive thread writes it while the test thread reads it inside
         * waitFor.
         */
        static volatile short lastSample;

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            // The last short of the written range is the newest sample; with every read filled
            // with 1234, seeing 1234 here means data reached the track.
            lastSample = audioData[offsetInShorts + sizeInShorts - 1];
            // Reports the whole chunk as written.
            return sizeInShorts;
        }
    }

    /** An equalizer as devices have it: levels -15..15 dB, five centre frequencies, two presets. */
    @Implements(Equalizer.class)
    public static class FiveBandEqualizer extends ShadowEqualizer {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // A request is a native-order int id at offset 0, followed for some ids by an int
            // argument at offset 4, such as a band or preset index; shorter requests have no
            // argument, so arg falls back to 0.
            int param = parameter.order(ByteOrder.nativeOrder()).getInt(0);
            int arg = parameter.limit() >= 8 ? parameter.getInt(4) : 0;
            // 32 bytes holds every reply below, including a preset name and its trailing zero
            // byte.
            ByteBuffer value = ByteBuffer.allocate(32).order(ByteOrder.nativeOrder());
            switch (param) {
                case Equalizer.PARAM_LEVEL_RANGE:
                    // The range is in millibels, so -1500..1500 is -15..15 dB, and it sets the
                    // span of the bars.
                    value.putShort((short) -1500).putShort((short) 1500);
                    break;
                case Equalizer.PARAM_CENTER_FREQ:
                    // Centre frequencies are in milliHertz, as Equalizer reports them, so 60000
                    // becomes the panel's 60Hz label; arg must be a band index from 0 to 4.
                    value.putInt(new int[]{60000, 230000, 910000, 3600000, 14000000}[arg]);
                    break;
                case Equalizer.PARAM_GET_NUM_OF_PRESETS:
                    // Two presets, which together with the panel's own first row make the three
                    // spinner entries.
                    value.putShort((short) 2);
                    break;
                case Equalizer.PARAM_BAND_LEVEL:
                case Equalizer.PARAM_CURRENT_PRESET:
                    // Every band level and the current preset start at 0.
                    value.putShort((short) 0);
                    break;
                case Equalizer.PARAM_GET_PRESET_NAME:
                    // Preset 0 is Normal and any other index is Rock; the zero byte ends the name.
                    value.put((arg == 0 ? "Normal" : "Rock").getBytes()).put((byte) 0);
                    break;
                default:
                    // Any other id keeps the framework shadow's default reply.
                    return super.getDefaultParameter(parameter);
            }
            // flip sets the limit to the bytes written, so the reader sees only the reply.
            value.flip();
            return Optional.of(value);
        }
    }

    /** A bass boost that starts at strength 0 (the framework shadow has no short defaults). */
    @Implements(BassBoost.class)
    public static class FlatBassBoost extends ShadowAudioEffect {
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // Only the strength request is answered here: its reply is two zero bytes, a short
            // strength of 0.
            if (parameter.order(ByteOrder.nativeOrder()).getInt(0) != BassBoost.PARAM_STRENGTH) {
                return super.getDefaultParameter(parameter);
            }
            return Optional.of(ByteBuffer.allocate(2));
        }
    }

    /** A microphone the system refuses: the recorder is made but never set up. */
    @Implements(AudioRecord.class)
    public static class RefusedMicrophone {
        /**
         * Static so the test can set it after the shadow is installed; it is read on each
         * buffer-size query.
         */
        static int minBufferSize;

        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channelCount, int audioFormat) {
            // Gives a size only for 16-bit PCM and 0 for any other encoding.
            return audioFormat == AudioFormat.ENCODING_PCM_16BIT ? minBufferSize : 0;
        }

        @Implementation
        protected int native_setup(Object recorder, Object attributes, int[] sampleRate, int channelMask, int channelIndexMask,
                                   int audioFormat, int bufferSize, int[] session, Parcel attributionSource, long nativeRecord,
                                   int maxSharedAudioHistoryMs, int halInputFlags) {
            // With native setup returning ERROR, the AudioRecord stays in STATE_UNINITIALIZED, so
            // it cannot record.
            return AudioRecord.ERROR;
        }
    }

    @Before
    public void setUp() {
        // AsyncTasks run at once on the calling thread, so work the activity hands to them is
        // finished when the call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every read fills the requested range with 1234, which lets startMic tell real data at
        // the track from the 0 set in setUp.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                Arrays.fill(audioData, offsetInShorts, offsetInShorts + sizeInShorts, (short) 1234);
                try {
                    // The short sleep between reads stops the recording thread from spinning flat
                    // out.
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the loop thread can still see it.
                    Thread.currentThread().interrupt();
                }
                return sizeInShorts;
            }
        });
        // This state is static and outlives any one activity, so each field is reset here to keep
        // one test's values out of the next.
        CapturingAudioTrack.lastSample = 0;
        AudioLive.isrecord = false;
        RealTimeMicActivity.mEqualizer = null;
        RealTimeMicActivity.equalizerModel = null;
        RealTimeMicActivity.isEqualizerEnabled = false;
        RealTimeMicActivity.presetPos = 0;
        // A fresh array with one entry per band of the five-band shadow.
        RealTimeMicActivity.seekbarpos = new int[5];
        RealTimeMicActivity.bassStrength = 0;
        RealTimeMicActivity.reverbPreset = 0;
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Clearing the flag is what stops a running loop; the join then waits up to 5 s for the
        // thread to end before the next test starts.
        AudioLive.isrecord = false;
        if (activity != null && activity.audioLive != null) {
            activity.audioLive.join(5000);
        }
        // Puts back the normal AsyncTask executor after the inline one set in setUp.
        ShadowPausedAsyncTask.overrideExecutor(null);
    }

    // Kept in a field so tearDown can reach the activity's loop thread.
    private RealTimeMicActivity activity;

    private RealTimeMicActivity open() {
        activity = Robolectric.buildActivity(RealTimeMicActivity.class).setup().get();
        return activity;
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls every 5 ms for up to 10 s, so a condition that never comes true fails the test
        // instead of hanging it.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Taps the mic and waits until the recorded samples come out of the track. */
    private AudioLive startMic() throws InterruptedException {
        // The tap starts AudioLive; the wait needs both the recording state and the 1234 sample at
        // the track, because recording can start before any sample has reached the track.
        activity.micButton.performClick();
        AudioLive live = activity.audioLive;
        waitFor(() -> live.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING
                && CapturingAudioTrack.lastSample == 1234);
        return live;
    }

    /** Restarted by a toggle: waits until the new loop runs. */
    private void waitRunning() throws InterruptedException {
        AudioLive live = activity.audioLive;
        // A toggle replaces audioLive, so this reads the new instance and also waits for the new
        // loop to set isrecord.
        waitFor(() -> AudioLive.isrecord && live.recorder.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING);
    }

    private EqualizerFragment openPanel() throws InterruptedException {
        // The bands dialog is offered only while the mic is live, so the mic is started first.
        startMic();
        activity.Eqselection.performClick();
        Dialog bands = ShadowDialog.getLatestDialog();
        // btnPair in the bands dialog opens the fuller panel; idling runs the fragment transaction
        // and lets the dialog close.
        bands.findViewById(R.id.btnPair).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(bands.isShowing());
        // The panel is found by the tag it is added under.
        return (EqualizerFragment) activity.getSupportFragmentManager().findFragmentByTag("equalizer");
    }

    @Test
    public void tapMicLoopsRecordedSoundToTrackUntilTappedAgain() throws InterruptedException {
        open();
        assertEquals("Tap Mic to Start", activity.text.getText().toString());

        AudioLive live = startMic();
        assertEquals("Tap Mic to Stop", activity.text.getText().toString());
        assertEquals(R.drawable.stop_mic, shadowOf(activity.micButton.getDrawable()).getCreatedFromResId());
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, live.audio.getPlayState());
        // The track's session id is published in Utils.audioSessionId for the effects to attach
        // to.
        assertEquals(live.audio.getAudioSessionId(), Utils.audioSessionId);
        // Mic source; the first encoding (10) is refused, so 16-bit PCM is used.
        assertEquals(1, live.recorder.getAudioSource());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, live.recorder.getAudioFormat());

        // The second tap stops the loop before it returns: the thread has ended, and both the
        // recorder and the track are released by the time the asserts run.
        activity.micButton.performClick();
        assertEquals("Tap Mic to Start", activity.text.getText().toString());
        assertEquals(R.drawable.mic_start, shadowOf(activity.micButton.getDrawable()).getCreatedFromResId());
        assertFalse(live.isAlive());
        assertFalse(AudioLive.isrecord);
        assertEquals(AudioRecord.STATE_UNINITIALIZED, live.recorder.getState());
        assertEquals(AudioTrack.STATE_UNINITIALIZED, live.audio.getState());
    }

    @Test
    public void closingTheScreenWhileLiveEndsTheLoop() throws InterruptedException {
        ActivityController<RealTimeMicActivity> controller = Robolectric.buildActivity(RealTimeMicActivity.class).setup();
        activity = controller.get();
        AudioLive live = startMic();
        // Destroying the activity must stop the thread; the asserts run straight after destroy,
        // with no wait.
        controller.pause().stop().destroy();
        assertFalse(live.isAlive());
        assertFalse(AudioLive.isrecord);
    }

    @Test
    @Config(shadows = RefusedMicrophone.class)
    public void refusedMicEndsTheLoopAndFreesTheTrack() throws InterruptedException {
        open();
        // Made but not set up (no permission, busy source): the loop ends at once and frees the track.
        RefusedMicrophone.minBufferSize = 3528;
        activity.micButton.performClick();
        AudioLive live = activity.audioLive;
        // Joins for up to 5 s; the loop must end on its own, without a second tap.
        live.join(5000);
        assertFalse(live.isAlive());
        // The track was made and is released on the way out, which leaves it uninitialized.
        assertEquals(AudioTrack.STATE_UNINITIALIZED, live.audio.getState());
    }

    @Test
    public void togglesRestartLiveMicWithNewSourceAndEncoding() throws InterruptedException {
        open();
        // Idle: a toggle only switches, nothing starts.
        activity.swEchoNoise.performClick();
        assertTrue(activity.SwitchNC.isChecked());
        assertNull(activity.audioLive);
        activity.swEchoNoise.performClick();
        assertFalse(activity.SwitchNC.isChecked());

        AudioLive first = startMic();
        // A toggle while live stops the running loop before it returns and starts a new AudioLive.
        activity.swEchoNoise.performClick();
        assertTrue(activity.SwitchNC.isChecked());
        assertFalse(first.isAlive());
        AudioLive noiseCancel = activity.audioLive;
        assertNotSame(first, noiseCancel);
        // The noise-cancel switch changes the recorder source from 1 to 7.
        assertEquals(7, noiseCancel.recorder.getAudioSource());
        waitRunning();

        // High quality keeps the noise-cancel source, and the encoding is still 16-bit PCM.
        activity.swHighQuality.performClick();
        assertTrue(activity.SwitchHQ.isChecked());
        assertFalse(noiseCancel.isAlive());
        AudioLive highQuality = activity.audioLive;
        assertEquals(7, highQuality.recorder.getAudioSource());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, highQuality.recorder.getAudioFormat());
        waitRunning();
        assertEquals("Tap Mic to Stop", activity.text.getText().toString());

        // Turning noise cancel off goes back to source 1 while high quality stays on.
        activity.swEchoNoise.performClick();
        assertEquals(1, activity.audioLive.recorder.getAudioSource());
        waitRunning();
    }

    @Test
    public void equalizerButtonShowsBandsWhileLiveAndAlertOtherwise() throws InterruptedException {
        open();
        // When not live, the button shows DialogAlert instead of the bands, and the dialog's
        // setting button closes it.
        activity.Eqselection.performClick();
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert instanceof RealTimeMicActivity.DialogAlert);
        assertTrue(alert.isShowing());
        alert.findViewById(R.id.tv_open_setting).performClick();
        assertFalse(alert.isShowing());

        AudioLive live = startMic();
        activity.Eqselection.performClick();
        RealTimeMicActivity.EqulizerDialog bands = (RealTimeMicActivity.EqulizerDialog) ShadowDialog.getLatestDialog();
        assertTrue(bands.isShowing());
        Equalizer equalizer = RealTimeMicActivity.mEqualizer;
        // The static mEqualizer is attached to the live track's session and is enabled when the
        // dialog opens.
        assertEquals(live.audio.getAudioSessionId(), shadowOf(equalizer).getAudioSession());
        assertTrue(equalizer.getEnabled());

        SeekBar[] bars = bands.seekBarFinal;
        // Bars span 0..3000 for levels -1500..1500, so progress 1500 is level 0.
        assertEquals(3000, bars[0].getMax());
        for (short i = 0; i < 5; i++) {
            // The middle band's bar stays centred: reset must still leave its level at 0.
            bars[i].setProgress(900 + 300 * i);
            // Progress 900 + 300 * i gives 900, 1200, 1500, 1800 and 2100, expected as levels
            // -600, -300, 0, 300 and 600, each being the progress less 1500; each level is written
            // both to the effect and to seekbarpos.
            assertEquals(-600 + 300 * i, equalizer.getBandLevel(i));
            assertEquals(-600 + 300 * i, RealTimeMicActivity.seekbarpos[i]);
        }
        // Reset centres every bar and sets every band back to 0.
        bands.findViewById(R.id.img_reset).performClick();
        for (short i = 0; i < 5; i++) {
            assertEquals(1500, bars[i].getProgress());
            assertEquals(0, equalizer.getBandLevel(i));
        }
    }

    @Test
    public void panelSwitchTurnsEffectsAndBlockerOnAndOff() throws InterruptedException {
        open();
        // Opening the panel also starts the mic, which tearDown stops.
        EqualizerFragment panel = openPanel();
        assertNotNull(panel);
        View view = panel.requireView();
        SwitchCompat on = view.findViewById(R.id.equalizer_switch);
        View blocker = view.findViewById(R.id.equalizerBlocker);
        assertTrue(on.isChecked());
        assertEquals(View.GONE, blocker.getVisibility());
        // The shadow's 60000 mHz for band 0 is shown as 60Hz.
        assertEquals("60Hz", view.<TextView>findViewById(R.id.centerFreq0).getText().toString());

        // Switching off clears the static flag and the model's flag, shows the blocker, and saves
        // the state as JSON under "equalizer" in mPrefs.
        on.performClick();
        assertFalse(RealTimeMicActivity.isEqualizerEnabled);
        assertFalse(RealTimeMicActivity.equalizerModel.isEqualizerEnabled());
        assertEquals(View.VISIBLE, blocker.getVisibility());
        // When off, the equalizer is expected at preset 0 and the reverb at PRESET_NONE, along
        // with the asserted bass strength.
        assertEquals(0, RealTimeMicActivity.mEqualizer.getCurrentPreset());
        assertEquals(52, RealTimeMicActivity.bassBoost.getRoundedStrength());
        assertEquals(PresetReverb.PRESET_NONE, RealTimeMicActivity.presetReverb.getPreset());
        assertTrue(activity.mPrefs.getString("equalizer", "").contains("\"isEqualizerEnabled\":false"));

        // seekbarpos is set directly, to show that switching on applies the stored per-band levels
        // to the equalizer.
        RealTimeMicActivity.seekbarpos = new int[]{300, 0, 0, 0, -300};
        on.performClick();
        assertTrue(RealTimeMicActivity.isEqualizerEnabled);
        assertEquals(View.GONE, blocker.getVisibility());
        assertEquals(300, RealTimeMicActivity.mEqualizer.getBandLevel((short) 0));
        assertEquals(-300, RealTimeMicActivity.mEqualizer.getBandLevel((short) 4));

        // The back button removes the panel fragment once the looper has run.
        view.findViewById(R.id.equalizer_back_btn).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("equalizer"));
    }

    @Test
    public void panelSettingsComeBackAfterRecreate() throws InterruptedException {
        ActivityController<RealTimeMicActivity> controller = Robolectric.buildActivity(RealTimeMicActivity.class).setup();
        activity = controller.get();
        EqualizerFragment panel = openPanel();
        Spinner presets = panel.requireView().findViewById(R.id.equalizer_preset_spinner);
        // Three rows, the panel's own first row plus the shadow's Normal and Rock, so spinner
        // position 2 is preset index 1.
        assertEquals(3, presets.getCount());
        assertEquals("Rock", presets.getItemAtPosition(2));
        presets.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(2, RealTimeMicActivity.presetPos);
        assertEquals(1, RealTimeMicActivity.mEqualizer.getCurrentPreset());

        // A moved band makes the settings custom again.
        SeekBar band = panel.requireView().findViewById(R.id.mySeekBar1);
        // Calls the listener with fromUser true and progress 2000, which is level 500, as a real
        // drag would.
        shadowOf(band).getOnSeekBarChangeListener().onProgressChanged(band, 2000, true);
        ShadowLooper.idleMainLooper();
        // A user move sets the preset back to row 0, marking the settings as custom.
        assertEquals(0, RealTimeMicActivity.presetPos);
        assertEquals(0, presets.getSelectedItemPosition());
        assertEquals(500, RealTimeMicActivity.mEqualizer.getBandLevel((short) 1));
        // Each knob change is checked right after the call with no idle, so it reaches the effect
        // at once: 19 is expected as strength 1000, and 16 as PRESET_LARGEHALL.
        panel.requireView().<KnobController>findViewById(R.id.controllerBass).setProgress(19);
        assertEquals(1000, RealTimeMicActivity.bassBoost.getRoundedStrength());
        panel.requireView().<KnobController>findViewById(R.id.controller3D).setProgress(16);
        assertEquals(PresetReverb.PRESET_LARGEHALL, RealTimeMicActivity.presetReverb.getPreset());

        // Stops the live mic before the recreate, so no loop thread runs across it.
        activity.micButton.performClick();
        Equalizer before = RealTimeMicActivity.mEqualizer;
        // Only the stored settings may bring these back.
        RealTimeMicActivity.seekbarpos = new int[5];
        RealTimeMicActivity.presetPos = 2;
        RealTimeMicActivity.bassStrength = 0;
        RealTimeMicActivity.reverbPreset = 0;
        // recreate destroys this activity and builds a new one; the idle lets the new one reload
        // the saved settings.
        controller.recreate();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
        // The statics were cleared just above, so these values can only have come from storage;
        // presetPos reads 0 because the band move made the settings custom.
        assertTrue(RealTimeMicActivity.isEqualizerReloaded);
        assertEquals(500, RealTimeMicActivity.seekbarpos[1]);
        assertEquals(0, RealTimeMicActivity.presetPos);
        assertEquals(1000, RealTimeMicActivity.bassStrength);
        assertEquals(PresetReverb.PRESET_LARGEHALL, RealTimeMicActivity.reverbPreset);

        // The open panel comes back and reports to the new activity.
        EqualizerFragment restored = (EqualizerFragment) activity.getSupportFragmentManager().findFragmentByTag("equalizer");
        SwitchCompat on = restored.requireView().findViewById(R.id.equalizer_switch);
        // Toggling off and then on shows that the restored fragment's switch acts on the new
        // activity's state.
        on.performClick();
        assertEquals(View.VISIBLE, restored.requireView().findViewById(R.id.equalizerBlocker).getVisibility());
        on.performClick();
        assertTrue(RealTimeMicActivity.isEqualizerEnabled);

        // The next live track gets the restored bands.
        startMic();
        activity.Eqselection.performClick();
        assertNotSame(before, RealTimeMicActivity.mEqualizer);
        assertEquals(500, RealTimeMicActivity.mEqualizer.getBandLevel((short) 1));
        assertEquals(1000, RealTimeMicActivity.bassBoost.getRoundedStrength());
        assertEquals(PresetReverb.PRESET_LARGEHALL, RealTimeMicActivity.presetReverb.getPreset());
        RealTimeMicActivity.EqulizerDialog bands = (RealTimeMicActivity.EqulizerDialog) ShadowDialog.getLatestDialog();
        // The dialog bar shows level 500 as progress 2000.
        assertEquals(2000, bands.seekBarFinal[1].getProgress());
    }

    @Test
    public void connectedHeadsetNameIsShownAndRowOpensBluetoothSettings() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A named remote device is added as connected to a headset proxy, which the adapter then
        // returns for the HEADSET profile.
        BluetoothDevice headsetDevice = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(headsetDevice).setName("Studio Headset");
        BluetoothHeadset headset = Shadow.newInstanceOf(BluetoothHeadset.class);
        shadowOf(headset).addConnectedDevice(headsetDevice);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.HEADSET, headset);

        open();
        // Idles so that any posted profile-proxy callback has run before the name is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Studio Headset", activity.bluetoothText.getText().toString());

        BluetoothDevice speaker = adapter.getRemoteDevice("66:77:88:99:AA:BB");
        shadowOf(speaker).setName("Car Kit");
        // An ACL_CONNECTED broadcast carrying EXTRA_DEVICE replaces the shown name with the new
        // device's name.
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker));
        ShadowLooper.idleMainLooper();
        assertEquals("Car Kit", activity.bluetoothText.getText().toString());

        // The row opens the system Bluetooth settings by action, not by a component.
        activity.findViewById(R.id.bluetoothLayout).performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", settings.getAction());
    }
}
