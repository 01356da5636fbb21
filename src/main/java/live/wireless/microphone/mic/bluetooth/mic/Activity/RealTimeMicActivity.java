/*
 * Runs a live microphone screen. It shows the connected Bluetooth headset's name, starts and stops
 * an AudioLive recording thread from the mic button, and switches that thread's audio source and
 * encoding, rebuilding the thread when either changes while live. Equalizer, bass boost and reverb
 * effects are attached to the running thread's audio session by setupVisualizerFxAndUI. They are
 * then tuned through EqulizerDialog's five sliders or through EqualizerFragment, whose switch
 * calls back into onCheckChanged. Effect settings sit in static fields: onResume fills them from
 * an EqualizerModel that onCreate parses from JSON in this activity's preferences, and
 * SaveEqualizer writes that model back. The effects only exist after recording has started and the
 * equalizer area is tapped, so the dialog and the check callback depend on that order.
 */
package live.wireless.microphone.mic.bluetooth.mic.Activity;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.slider.Slider;
import com.google.gson.Gson;

import java.util.Set;

import live.wireless.microphone.mic.bluetooth.CustomToast;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;
import live.wireless.microphone.mic.bluetooth.mic.Activity.equalizer.EqualizerFragment;
import live.wireless.microphone.mic.bluetooth.mic.Activity.equalizer.EqualizerModel;
import live.wireless.microphone.mic.bluetooth.mic.AudioLive;
import live.wireless.microphone.mic.bluetooth.mic.Utils.HelperResizer;

public class RealTimeMicActivity extends AppCompatActivity implements EqualizerFragment.onCheckChangedListener {
    private static final int[] states
            = new int[]{BluetoothProfile.STATE_DISCONNECTING, BluetoothProfile.STATE_DISCONNECTED,
            BluetoothProfile.STATE_CONNECTED, BluetoothProfile.STATE_CONNECTING};
    /**
     * The effect objects are static so EqulizerDialog, onCheckChanged and other classes can reach
     * them without holding this activity. setupVisualizerFxAndUI releases and replaces all three
     * each time it binds a session.
     */
    public static BassBoost bassBoost;
    /**
     * Editor over this activity's private preferences, created in onCreate. SaveEqualizer uses it
     * from a pool thread, so an activity must have been created before any save runs.
     */
    public static SharedPreferences.Editor prefsEditor;
    public static Equalizer mEqualizer;
    public static PresetReverb presetReverb;
    public static float Delay = 1.0f;
    public static float dacy = 0.0f;
    /**
     * Parsed in onCreate from the "equalizer" preference. Gson returns null for an empty string,
     * so it is null on a first run until onResume puts a fresh model in its place.
     */
    public static EqualizerModel equalizerModel;
    static int number;
    /**
     * 0 means the five manual band levels in seekbarpos are applied; any other value n selects
     * equalizer preset n - 1. For example, presetPos 3 calls usePreset(2).
     */
    public static int presetPos;
    /**
     * True only while SaveEqualizer.doInBackground is serialising and writing the model.
     */
    static boolean isSaveEqualizerRunning = false;
    public static boolean isEqualizerEnabled = false;
    /**
     * True only when onResume found a saved model. setupVisualizerFxAndUI reapplies the saved
     * preset or bands only in that case.
     */
    public static boolean isEqualizerReloaded = false;
    /**
     * One level per slider in millibels, kept as lower band limit plus slider progress. The five
     * entries match the five bands the dialog and onCheckChanged walk over.
     */
    public static int[] seekbarpos = new int[5];
    /**
     * -1 in this field or in bassStrength means "use the default": setupVisualizerFxAndUI then
     * picks PRESET_LARGEROOM and strength 52, and skips the saved-effect step.
     */
    public static short reverbPreset = 0;
    public static short bassStrength = 0;
    public SharedPreferences mPrefs;
    RelativeLayout Eqselection;
    SwitchCompat SwitchHQ;
    SwitchCompat SwitchNC;
    String address;
    AudioLive audioLive;
    TextView bluetoothText;
    Context context;
    Slider echoSeekBar;
    EqualizerFragment equalizerFragment;
    FragmentManager fragMan;
    ImageView micButton;
    String name;
    int sessionId;
    ImageView swEchoNoise;
    ImageView swHighQuality;
    TextView text;
    String threadName;
    FragmentTransaction transaction;
    Toolbar mToolbar;
    /**
     * Audio source handed to AudioLive when startRecord builds it. swEchoNoise toggles it between
     * MIC and VOICE_COMMUNICATION.
     */
    int MicMode = MediaRecorder.AudioSource.MIC;
    /**
     * 1 while an AudioLive thread is live, 0 otherwise. onBackPressed and onDestroy check it so
     * they only unregister the noisy receiver and stop recording when a session exists.
     */
    int recordState = 0;
    /**
     * Encoding handed to AudioLive. It stays 10 until the first tap on swHighQuality, which then
     * alternates it between the 8-bit and 16-bit PCM constants.
     */
    private int quality = 10;
    String TAG = "Real_Time_Mic";
    /**
     * The string "null", not a null reference, marks "nothing found". onCreate only writes the
     * label when the bonded-device scan replaced it.
     */
    String connectedDeviceName = "null";
    /**
     * Matches only ACTION_AUDIO_BECOMING_NOISY. It is registered with myNoisyAudioStreamReceiver
     * in onrecord for exactly as long as a recording runs.
     */
    IntentFilter intentFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    private final BecomingNoisyReceiver myNoisyAudioStreamReceiver = new BecomingNoisyReceiver();
    boolean noiseCancel = false;
    boolean isrecording = false;

    boolean highQuality = false;
    /**
     * Reacts to ACL link changes for any device. A connect writes the device name into the label
     * and shows a toast; a disconnect only shows a toast and leaves the label as it was.
     */
    BroadcastReceiver BTReceiver = new BroadcastReceiver() {
        BluetoothDevice device;
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            this.device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                RealTimeMicActivity.this.bluetoothText.setText(this.device.getName());
                new CustomToast(RealTimeMicActivity.this.getApplicationContext(), "Device is now Connected");
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                new CustomToast(RealTimeMicActivity.this.getApplicationContext(), "Device is disconnected");
            }
        }
    };
    /**
     * Bound to the HEADSET profile by checkConnected. For each device the proxy reports as
     * connected, it stores name, address and the callback's thread name, then shows them and
     * labels the screen; with several devices, the last one wins. The proxy is closed after the
     * loop, and any exception skips the remaining work silently.
     */
    private final BluetoothProfile.ServiceListener serviceListener
            = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            try {
                for (BluetoothDevice device : proxy.getConnectedDevices()) {
                    RealTimeMicActivity.this.name = device.getName();
                    RealTimeMicActivity.this.address = device.getAddress();
                    RealTimeMicActivity.this.threadName = Thread.currentThread().getName();
                    new CustomToast(RealTimeMicActivity.this.getApplicationContext(), RealTimeMicActivity.this.name + " " + RealTimeMicActivity.this.address + RealTimeMicActivity.this.threadName);
                    RealTimeMicActivity.this.bluetoothText.setText(RealTimeMicActivity.this.name);
                    Log.i("onServiceConnected", "|" + device.getName() + " | " + device.getAddress() + " | " + proxy.getConnectionState(device) + "(connected = " + BluetoothProfile.STATE_CONNECTED + ")");
                }
                BluetoothAdapter.getDefaultAdapter().closeProfileProxy(profile, proxy);
            } catch (Exception e) {
            }
        }

        public void onServiceDisconnected(int profile) {
        }
    };

    /**
     * Returns false when the device has no Bluetooth adapter, when the adapter is off, or when the
     * headset profile is in any state other than STATE_CONNECTED.
     */
    public static boolean isBluetoothHeadsetConnected() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled() && mBluetoothAdapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_real_time_mic);


        /////Ads/////

        try {
            // The banner load is wrapped so that a failure there cannot stop the rest of the
            // screen from being set up.
            MIt_Ads_Class.loadBanner(this, this.findViewById(R.id.ad_view_container));

        } catch (Exception ex) {

        }

        /////Ads/////
        this.mPrefs = getPreferences(Context.MODE_PRIVATE);
        prefsEditor = this.mPrefs.edit();
        Gson gson = new Gson();
        // With no saved string, the default "" makes this null; onResume turns that into a new
        // model.
        equalizerModel = gson.fromJson(this.mPrefs.getString("equalizer", ""), EqualizerModel.class);
        this.fragMan = getSupportFragmentManager();
        this.mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.mToolbar);
        // setSupportActionBar was called just above, so the action bar here is the toolbar and is
        // not null.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(this.BTReceiver, filter);
        this.swEchoNoise = findViewById(R.id.swEchoNoise);
        this.swHighQuality = findViewById(R.id.swHighQuality);
        this.micButton = findViewById(R.id.micButton);
        this.Eqselection = findViewById(R.id.Eqselection);
        this.bluetoothText = findViewById(R.id.bluetoothText);
        this.text = findViewById(R.id.text);
        this.SwitchNC = findViewById(R.id.SwitchNC);
        this.SwitchHQ = findViewById(R.id.SwitchHQ);
        this.echoSeekBar = findViewById(R.id.echoSeekBar);
        // The headset proxy arrives asynchronously, so the label may be set later by
        // serviceListener, after the bonded-device scan below.
        checkConnected();
        BluetoothAdapter mAdapter = BluetoothAdapter.getDefaultAdapter();
        // Scans bonded devices and keeps the name of the last one for which the headset profile is
        // connected and Utils.isConnected agrees. If there is no adapter, the call throws, the
        // catch ends the scan, and connectedDeviceName stays "null".
        try {
            mAdapter.getProfileConnectionState(BluetoothProfile.HEADSET);
            Set<BluetoothDevice> pairedDevices = mAdapter.getBondedDevices();
            if (pairedDevices.size() > 0) {
                for (BluetoothDevice pairedDevice : pairedDevices) {
                    if (isBluetoothHeadsetConnected() && Utils.isConnected(pairedDevice)) {
                        this.threadName = Thread.currentThread().getName();
                        this.connectedDeviceName = pairedDevice.getName();
                    }
                    Log.d("YOUR_TAG", "Paired device12: " + pairedDevice.getName() + ", with address: " + pairedDevice.getAddress());
                }
            }
        } catch (Exception e) {
        }
        if (!this.connectedDeviceName.equals("null")) {
            this.bluetoothText.setText(this.connectedDeviceName);
        }
        this.bluetoothText.setVisibility(View.VISIBLE);
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        filter2.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        registerReceiver(this.BTReceiver, filter2);
        try {
            BluetoothAdapter.getDefaultAdapter().getProfileProxy(this.context, new BluetoothProfile.ServiceListener() {
                public void onServiceConnected(int profile, BluetoothProfile proxy) {
                    new BroadcastReceiver() {
                        BluetoothDevice device;

                        public void onReceive(Context context, Intent intent) {
                            String action = intent.getAction();
                            this.device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                                RealTimeMicActivity.this.bluetoothText.setText(this.device.getName());
                                new CustomToast(RealTimeMicActivity.this.getApplicationContext(), "Device is now Connected");
                            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                                RealTimeMicActivity.this.bluetoothText.setText("No Device Connected");
                                new CustomToast(RealTimeMicActivity.this.getApplicationContext(), "Device is disconnected");
                            } else {
                                RealTimeMicActivity.this.bluetoothText.setText("No Device Connected");
                            }
                        }
                    };
                }

                public void onServiceDisconnected(int profile) {
                }
            }, BluetoothProfile.A2DP);
            BluetoothAdapter.getDefaultAdapter().getProfileConnectionState(BluetoothProfile.HEADSET);
        } catch (Exception e) {
        }
        // AudioLive takes its source when startRecord builds it. A change made while recording
        // therefore stops the live thread and builds a new one with the new source. The switch
        // widget is kept in step with noiseCancel.
        this.swEchoNoise.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    if (RealTimeMicActivity.this.noiseCancel) {
                        RealTimeMicActivity.this.MicMode = MediaRecorder.AudioSource.MIC;
                        RealTimeMicActivity.this.noiseCancel = false;
                        RealTimeMicActivity.this.SwitchNC.setChecked(false);
                    } else {
                        RealTimeMicActivity.this.MicMode = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
                        RealTimeMicActivity.this.noiseCancel = true;
                        RealTimeMicActivity.this.SwitchNC.setChecked(true);
                    }
                    if (RealTimeMicActivity.this.isrecording) {
                        RealTimeMicActivity.this.stopRecord();
                        RealTimeMicActivity.this.startRecord();
                    }
                } catch (Exception e) {
                }
            }
        });
        // Same pattern as the noise toggle but for the encoding: quality is read only when
        // AudioLive is built, so a live session is stopped and rebuilt to use it.
        this.swHighQuality.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (RealTimeMicActivity.this.highQuality) {
                    RealTimeMicActivity.this.quality = AudioFormat.ENCODING_PCM_8BIT;
                    RealTimeMicActivity.this.highQuality = false;
                    RealTimeMicActivity.this.SwitchHQ.setChecked(false);
                } else {
                    RealTimeMicActivity.this.quality = AudioFormat.ENCODING_PCM_16BIT;
                    RealTimeMicActivity.this.highQuality = true;
                    RealTimeMicActivity.this.SwitchHQ.setChecked(true);
                }
                RealTimeMicActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        if (RealTimeMicActivity.this.isrecording) {
                            RealTimeMicActivity.this.stopRecord();
                            RealTimeMicActivity.this.startRecord();
                        }
                    }
                });
            }
        });
        // The stop icon is shown at once; onrecord then sets the icon that matches the state it
        // ends in. If onrecord throws, the catch below restores the start icon.
        this.micButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                RealTimeMicActivity.this.micButton.setImageResource(R.drawable.stop_mic);
                RealTimeMicActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            RealTimeMicActivity.this.onrecord();

                        } catch (Exception e) {
                            // The recorder could not be made: back to idle, so the next tap starts again.
                            RealTimeMicActivity.this.unregisterReceiver(RealTimeMicActivity.this.myNoisyAudioStreamReceiver);
                            RealTimeMicActivity.this.isrecording = false;
                            RealTimeMicActivity.this.recordState = 0;
                            RealTimeMicActivity.this.text.setText("Tap Mic to Start");
                            RealTimeMicActivity.this.micButton.setImageResource(R.drawable.mic_start);
                        }
                    }
                });
            }
        });
        // Sends the user to the system Bluetooth settings, where pairing happens. The ACL receiver
        // updates the label when they return connected.
        findViewById(R.id.bluetoothLayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                RealTimeMicActivity.this.startActivity(intent);
            }
        });
        // Effects need a live audio session. Without a running AudioLive, only the alert dialog is
        // shown. Otherwise the effects are rebuilt on the current session before the dialog opens,
        // because the dialog reads mEqualizer directly.
        this.Eqselection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (RealTimeMicActivity.this.audioLive == null || RealTimeMicActivity.this.audioLive.audio == null) {
                    RealTimeMicActivity.this.new DialogAlert(RealTimeMicActivity.this).show();
                    return;
                }
                RealTimeMicActivity.this.setupVisualizerFxAndUI();
                try {
                    int audioSessionId = RealTimeMicActivity.this.audioLive.audio.getAudioSessionId();
                    RealTimeMicActivity.this.new EqulizerDialog(RealTimeMicActivity.this, audioSessionId).show();
                } catch (Exception e) {
                }
            }
        });
        resize();
    }

    /**
     * Clears both the activity's flag and the static AudioLive.isrecord flag, then join() blocks
     * the calling thread, here the UI thread, until the AudioLive thread has ended. An interrupt
     * while waiting is swallowed and the method returns anyway.
     */
    public void stopRecord() {
        this.recordState = 0;
        this.text.setText("Tap Mic to Start");
        this.isrecording = false;
        AudioLive.isrecord = false;
        try {
            this.audioLive.join();
        } catch (InterruptedException e) {
        }
    }

    /**
     * A Java Thread can be started only once, so each start builds a new AudioLive. Its session id
     * is published to Utils.audioSessionId before the thread starts, and it is the id that
     * setupVisualizerFxAndUI later binds effects to.
     */
    public void startRecord() {
        this.recordState = 1;
        this.isrecording = true;
        this.text.setText("Tap Mic to Stop");
        this.audioLive = new AudioLive(this.MicMode, this.quality, this);
        this.sessionId = this.audioLive.audio.getAudioSessionId();
        Utils.audioSessionId = this.sessionId;
        this.audioLive.start();
    }

    /**
     * Toggles on isrecording and pairs the noisy-receiver registration with start and stop. The
     * receiver is thus registered exactly while a recording runs; unregistering a receiver that is
     * not registered would throw IllegalArgumentException.
     */
    public void onrecord() {
        if (isrecording) {
            unregisterReceiver(myNoisyAudioStreamReceiver);
            stopRecord();
            micButton.setImageResource(R.drawable.mic_start);
        } else {
            registerReceiver(myNoisyAudioStreamReceiver, intentFilter);
            startRecord();
            micButton.setImageResource(R.drawable.stop_mic);
        }
    }


    /**
     * Shown when the equalizer area is tapped with no recording running. Its only button closes
     * it.
     */
    public class DialogAlert extends Dialog {

        public DialogAlert(Context context) {
            super(context);
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.dailog_alert);
            findViewById(R.id.tv_open_setting).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    DialogAlert.this.dismiss();
                }
            });
        }
    }

    /**
     * An open equalizer fragment is popped first, so back closes it without leaving the screen.
     * Only with an empty back stack is a live recording stopped, with its receiver released,
     * before finish().
     */
    public void onBackPressed() {
        if (this.fragMan.getBackStackEntryCount() > 0) {
            this.fragMan.popBackStackImmediate();
            return;
        }
        if (this.recordState == 1) {
            unregisterReceiver(this.myNoisyAudioStreamReceiver);
            stopRecord();
        }
        finish();
    }

    /**
     * Asks for the HEADSET profile proxy; the result comes back to serviceListener, not to this
     * method.
     */
    public void checkConnected() {
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(this, this.serviceListener, BluetoothProfile.HEADSET);
    }

    private void resize() {
        HelperResizer.getheightandwidth(this);
    }

    /**
     * Only the toolbar's home arrow is handled here, and it behaves exactly like the back button.
     * Every other item goes to the superclass.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        onBackPressed();
        return true;
    }


    /**
     * Maps five layout sliders to equalizer bands 0 to 4. Slider progress is the band level minus
     * the lower limit, so progress runs from 0 to upper minus lower. With a range of -1500 to 1500
     * millibels, for example, the max is 3000 and a level of 0 shows as 1500.
     */
    public class EqulizerDialog extends Dialog {
        float[] points;
        SeekBar[] seekBarFinal = new SeekBar[5];
        short lowerEqualizerBandLevel;
        short upperEqualizerBandLevel;
        short numberOfFrequencyBands;
        SeekBar seekBar;
        int audioSessionId;

        public EqulizerDialog(Context context, int audioSessionId) {
            super(context);
            this.audioSessionId = audioSessionId;
        }

        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.equlizer_dailog);
            // mEqualizer must already exist. The Eqselection handler ensures this by calling
            // setupVisualizerFxAndUI before it creates this dialog.
            mEqualizer.setEnabled(true);
            mEqualizer.getNumberOfBands();
            mEqualizer.getNumberOfPresets();
            // The band count is fixed at five to match the five sliders in the layout, whatever
            // getNumberOfBands reports.
            this.numberOfFrequencyBands = 5;
            this.points = new float[5];
            this.lowerEqualizerBandLevel = mEqualizer.getBandLevelRange()[0];
            this.upperEqualizerBandLevel = mEqualizer.getBandLevelRange()[1];
            for (short i = 0; i < this.numberOfFrequencyBands; i++) {
                TextView freqTextView = new TextView(getContext());
                freqTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                freqTextView.setGravity(Gravity.CENTER_HORIZONTAL);
                freqTextView.setTextColor(Color.parseColor("#FFFFFF"));
                // getCenterFreq returns milliHertz, so dividing by 1000 gives Hz; for example,
                // 60000 shows as "60Hz".
                freqTextView.setText((mEqualizer.getCenterFreq(i) / 1000) + "Hz");
                LinearLayout row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                TextView minDbTextView = new TextView(getContext());
                minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                minDbTextView.setTextColor(Color.parseColor("#FFFFFF"));
                // Band limits are in millibels, so dividing by 100 gives whole decibels; for
                // example, -1500 shows as "-15dB".
                minDbTextView.setText((lowerEqualizerBandLevel / 100) + "dB");
                TextView maxDbTextView = new TextView(getContext());
                minDbTextView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                maxDbTextView.setTextColor(Color.parseColor("#FFFFFF"));
                maxDbTextView.setText((upperEqualizerBandLevel / 100) + "dB");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.weight = 1;
                seekBar = new SeekBar(getContext());
                findViewById(R.id.seekBar1);
                // Picks the layout slider whose number is one above the band index, so band 0 uses
                // seekBar1 and band 4 uses seekBar5.
                if (i != 0) {
                    if (i != 1) {
                        if (i != 2) {
                            if (i != 3) {
                                if (i == 4) {
                                    seekBar = findViewById(R.id.seekBar5);
                                }
                            } else {
                                seekBar = findViewById(R.id.seekBar4);
                            }
                        } else {
                            seekBar = findViewById(R.id.seekBar3);
                        }
                    } else {
                        seekBar = findViewById(R.id.seekBar2);
                    }
                } else {
                    seekBar = findViewById(R.id.seekBar1);
                }
                this.seekBarFinal[i] = seekBar;
                // The id is set to the band index because the listener uses seekBar.getId() to
                // index points and seekbarpos.
                seekBar.setId(i);
                seekBar.setMax(upperEqualizerBandLevel - this.lowerEqualizerBandLevel);
                this.points[i] = mEqualizer.getBandLevel(i) - this.lowerEqualizerBandLevel;
                // Progress is set before the listener is attached, so this initial position does
                // not write back to the equalizer.
                seekBar.setProgress(mEqualizer.getBandLevel(i) - this.lowerEqualizerBandLevel);
                RealTimeMicActivity.seekbarpos[i] = mEqualizer.getBandLevel(i);
                final short finalI = i;
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Turns progress back into millibels: with a lower limit of -1500,
                        // progress 1800 sets the band to 300. This also fires for programmatic
                        // setProgress calls, such as the reset button's, which keeps seekbarpos in
                        // step.
                        RealTimeMicActivity.mEqualizer.setBandLevel(finalI, (short) (EqulizerDialog.this.lowerEqualizerBandLevel + progress));
                        EqulizerDialog.this.points[seekBar.getId()] = RealTimeMicActivity.mEqualizer.getBandLevel(finalI) - EqulizerDialog.this.lowerEqualizerBandLevel;
                        RealTimeMicActivity.seekbarpos[seekBar.getId()] = progress + EqulizerDialog.this.lowerEqualizerBandLevel;
                    }

                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
            }
            // Opens the full equalizer fragment in place of this dialog, then closes the dialog.
            findViewById(R.id.btnPair).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    RealTimeMicActivity.this.displayFragment();
                    RealTimeMicActivity.this.showFragment();
                    EqulizerDialog.this.dismiss();
                }
            });
            findViewById(R.id.img_reset).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    for (short i = 0; i < 5; i++) {
                        // Sets every band to the midpoint of the range, with the slider at half
                        // its max. With -1500 to 1500, each band goes to -1500 + 1500 = 0
                        // millibels and each slider to progress 1500.
                        RealTimeMicActivity.mEqualizer.setBandLevel(i, (short) (EqulizerDialog.this.lowerEqualizerBandLevel + (EqulizerDialog.this.upperEqualizerBandLevel - EqulizerDialog.this.lowerEqualizerBandLevel) / 2));
                        EqulizerDialog.this.seekBarFinal[i].setProgress((EqulizerDialog.this.upperEqualizerBandLevel - EqulizerDialog.this.lowerEqualizerBandLevel) / 2);
                    }
                }
            });
        }
    }

    /**
     * Serialises the shared static model to JSON under the same "equalizer" key that onCreate
     * reads. apply() hands the disk write off without waiting for it.
     */
    public static class SaveEqualizer extends AsyncTask<Void, Void, Void> {

        public Void doInBackground(Void... params) {
            RealTimeMicActivity.isSaveEqualizerRunning = true;
            Gson gson = new Gson();
            String json = gson.toJson(RealTimeMicActivity.equalizerModel);
            RealTimeMicActivity.prefsEditor.putString("equalizer", json).apply();
            RealTimeMicActivity.isSaveEqualizerRunning = false;
            return null;
        }
    }

    /**
     * Only logs when audio output is about to become noisy; it does not stop or change the
     * recording.
     */
    public class BecomingNoisyReceiver extends BroadcastReceiver {
        private BecomingNoisyReceiver() {
        }

        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                Log.i("register", "Mute");
            }
        }
    }

    /**
     * True when an active network exists and is connected or connecting; false when there is no
     * active network.
     */
    public boolean isOnline() {
        NetworkInfo activeNetworkInfo = ((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // With no saved model, a fresh one is created and the equalizer starts enabled but not
        // reloaded. Otherwise the saved enable flag, band levels, preset and effect settings are
        // copied into the static fields.
        if (equalizerModel == null) {
            equalizerModel = new EqualizerModel();
            isEqualizerEnabled = true;
            isEqualizerReloaded = false;
        } else {
            isEqualizerEnabled = equalizerModel.isEqualizerEnabled();
            isEqualizerReloaded = true;
            seekbarpos = equalizerModel.getSeekbarpos();
            presetPos = equalizerModel.getPresetPos();
            reverbPreset = equalizerModel.getReverbPreset();
            bassStrength = equalizerModel.getBassStrength();
        }
        // Writes the model back on every resume, on the shared pool executor, so values set
        // through onCheckChanged reach storage the next time the screen resumes.
        new SaveEqualizer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onDestroy() {
        // A live loop ends with its screen, as on back, so a screen made anew starts idle.
        if (this.recordState == 1) {
            unregisterReceiver(this.myNoisyAudioStreamReceiver);
            stopRecord();
        }
        unregisterReceiver(this.BTReceiver);
        super.onDestroy();
    }

    /**
     * Called before the equalizer dialog opens. When the session id is not -1, it releases any
     * earlier effects and creates new ones at priority 0 on that session, starting with bass boost
     * off and a large-room reverb. It then applies the saved bass and reverb when the equalizer is
     * enabled, and the saved preset or bands when the settings were reloaded. Each failing step is
     * printed and skipped.
     */
    public void setupVisualizerFxAndUI() {
        int audioSessionId = this.audioLive.audio.getAudioSessionId();
        if (audioSessionId != -1) {
            try {
                if (mEqualizer != null) mEqualizer.release();
                if (bassBoost != null) bassBoost.release();
                if (presetReverb != null) presetReverb.release();
                mEqualizer = new Equalizer(0, audioSessionId);
                mEqualizer.setEnabled(true);
                try {
                    bassBoost = new BassBoost(0, audioSessionId);
                    bassBoost.setEnabled(false);
                    // The settings are built from the effect's own properties string, so only
                    // strength is changed before they are written back.
                    BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoost.getProperties().toString());
                    bassBoostSetting.strength = 52;
                    bassBoost.setProperties(bassBoostSetting);
                    presetReverb = new PresetReverb(0, audioSessionId);
                    presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
                    presetReverb.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isEqualizerEnabled) {
            try {
                bassBoost.setEnabled(true);
                BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoost.getProperties().toString());
                // -1 falls back to strength 52; any other stored value is used as it is.
                if (bassStrength == -1) {
                    bassBoostSetting.strength = 52;
                } else {
                    bassBoostSetting.strength = bassStrength;
                }
                bassBoost.setProperties(bassBoostSetting);
                Log.e("=====", "====" + reverbPreset);
                if (reverbPreset == -1) {
                    Log.e("=====", "=ih===" + reverbPreset);
                    presetReverb.setPreset(PresetReverb.PRESET_LARGEROOM);
                } else {
                    presetReverb.setPreset(reverbPreset);
                }
                presetReverb.setEnabled(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (isEqualizerEnabled && isEqualizerReloaded) {
            try {
                isEqualizerEnabled = true;
                if (presetPos != 0) {
                    // presetPos counts from 1 for presets, so it is shifted down to the
                    // equalizer's 0-based preset index.
                    mEqualizer.usePreset((short) (presetPos - 1));
                } else {
                    for (short i = 0; i < 5; i++) {
                        mEqualizer.setBandLevel(i, (short) seekbarpos[i]);
                    }
                }
                if (!(bassStrength == -1 || reverbPreset == -1)) {
                    bassBoost.setEnabled(true);
                    bassBoost.setStrength(bassStrength);
                    presetReverb.setEnabled(true);
                    presetReverb.setPreset(reverbPreset);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The tag "equalizer" is the one onCheckChanged looks up. Adding to the back stack lets
     * onBackPressed pop the fragment before leaving the screen.
     */
    public void displayFragment() {
        this.equalizerFragment = new EqualizerFragment(this);
        this.transaction = this.fragMan.beginTransaction();
        this.transaction.add(R.id.fragment_container, this.equalizerFragment, "equalizer");
        this.transaction.addToBackStack("tag of fragment");
        this.transaction.commit();
    }

    public void showFragment() {
        this.transaction.show(this.equalizerFragment);
    }

    /**
     * On: re-applies the saved preset or the five band levels, plus the saved bass and reverb when
     * neither is -1, and hides the fragment's blocker. Off: sets equalizer preset 0, strength 52
     * and reverb preset 0, and shows the blocker. A missing fragment only skips the blocker step.
     * The checked state is stored in the model for SaveEqualizer to persist.
     */
    public void onCheckChanged(boolean isChecked) {
        EqualizerFragment fragment = (EqualizerFragment) this.fragMan.findFragmentByTag("equalizer");

        if (isChecked) {
            try {
                isEqualizerEnabled = true;
                if (presetPos != 0) {
                    mEqualizer.usePreset((short) (presetPos - 1));
                } else {
                    for (short i = 0; i < 5; i++) {
                        mEqualizer.setBandLevel(i, (short) seekbarpos[i]);
                    }
                }
                if (!(bassStrength == -1 || reverbPreset == -1)) {
                    bassBoost.setEnabled(true);
                    bassBoost.setStrength(bassStrength);
                    presetReverb.setEnabled(true);
                    presetReverb.setPreset(reverbPreset);
                }
                if (fragment != null) {
                    fragment.setBlockerVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                isEqualizerEnabled = false;
                mEqualizer.usePreset((short) 0);
                bassBoost.setStrength((short) 52);
                presetReverb.setPreset((short) 0);
                if (fragment != null) {
                    fragment.setBlockerVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        equalizerModel.isEqualizerEnabled = isChecked;
    }
}
