/*
 * Runs as a foreground service that polls on a Handler every 100 ms. On each poll, if auto-start
 * is on and music is playing, it builds Equalizer, BassBoost and LoudnessEnhancer effects on
 * Utils.audioSessionId from the settings saved for the connected Bluetooth device. onCreate posts
 * the ongoing notification, and onStartCommand registers the Bluetooth and phone-state receivers
 * and starts the loop. onDestroy stops the loop and unregisters the receivers. State is shared
 * through statics: SharedPref.prefClass holds saved settings, and Utils.handler holds the built
 * effects; while Utils.handler is non-null, the loop does not rebuild them.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.services;

import android.Manifest;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;

import java.util.Set;

import live.wireless.microphone.mic.bluetooth.CustomToast;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers.EqualizerHandler;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelDeviceData;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.receivers.BluetoothConnectionBroadcastReceiver;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.receivers.PhoneCallReceiver;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.EqualizerMainActivity;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.SharedPref;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

public class BluetoothManagerService extends Service {


    String TAG = "ll=======";



    /**
     * Bound to the looper of the thread that constructs the service; it drives the polling loop
     * and is the handler onDestroy clears.
     */
    Handler mHandler = new Handler();

    /**
     * Each run calls setWatherForAutoStart, which posts this runnable again, so one post keeps the
     * loop alive until onDestroy removes it.
     */
    Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            setWatherForAutoStart();
        }
    };
    /**
     * Fetched lazily by setWatherForAutoStart; loadDataintoEqulizer uses it without a null check,
     * so that setter must run first.
     */
    AudioManager am;
    BluetoothConnectionBroadcastReceiver bReceiver;
    PhoneCallReceiver phoneReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Notification channels exist only from API 26, and the channel must exist before
        // startForeground because the notification below names the same "AlwaysOnDisplay" id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel notificationChannel = new NotificationChannel(
                    "AlwaysOnDisplay", "Always On Display is Running",
                    NotificationManager.IMPORTANCE_MIN);
            // The importance set here, before registration, replaces the IMPORTANCE_MIN passed to
            // the constructor, so the channel is created as IMPORTANCE_LOW.
            notificationChannel.setImportance(NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription("Always On Display is Running");
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(notificationChannel);
            }
        }
        try {
            // Promotes the service to the foreground with an ongoing notification whose tap opens
            // EqualizerMainActivity; PendingIntents need FLAG_IMMUTABLE or FLAG_MUTABLE from API
            // 31.
            startForeground(123456, new NotificationCompat.Builder(getApplicationContext(), "AlwaysOnDisplay")
                    .setSmallIcon(R.mipmap.ic_launcher_round)
                    .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.ic_launcher_round))
                    .setContentTitle("Equalizer is running.")
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, new Intent(this, EqualizerMainActivity.class), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                    .setPriority(NotificationCompat.PRIORITY_MIN)
                    .setAutoCancel(false).build());
        } catch (Exception e) {
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receivers are registered on the first start command only, and onDestroy
        // unregisters them; a later start restarts the single polling loop.
        Utils.log(TAG, "oncreate:onstartcommand:");
        if (bReceiver == null) {
            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            iFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
            iFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
            iFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            bReceiver = new BluetoothConnectionBroadcastReceiver();
            registerReceiver(bReceiver, iFilter);

            IntentFilter phoneFilter = new IntentFilter();
            phoneFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
            phoneReceiver = new PhoneCallReceiver();
            registerReceiver(phoneReceiver, phoneFilter);
        }
        CheckForAutoStart(getApplicationContext());


        // START_STICKY asks the system to recreate the service after it is killed, which calls
        // this method again and restarts the loop.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        // Both receivers are registered together in onStartCommand, so this one null check covers
        // both.
        if (bReceiver != null) {
            unregisterReceiver(bReceiver);
            unregisterReceiver(phoneReceiver);
        }
        super.onDestroy();
    }

    private void CheckForAutoStart(Context applicationContext) {
        setWatherForAutoStart();

    }

    public void setWatherForAutoStart() {
        // The singleton is created and bound to its preferences file on first need, since
        // SharedPref methods read its preferences field.
        if (SharedPref.prefClass == null) {
            SharedPref.createInstance();
            SharedPref.prefClass.createSharedPref(getApplicationContext());
        }
        if (am == null) {
            am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        }
        // Effects are built only when auto-start is on, music is active and no EqualizerHandler
        // exists yet; once one exists, later polls skip this branch.
        if (SharedPref.prefClass.getAutoStart() && am.isMusicActive()) {
            if (Utils.handler == null) {
                Utils.log(TAG, "creating Handler:");
                createEqualizer(getApplicationContext(), getLastConnectedDeviceAdddress());
            }
        }
        // Keep polling so the equalizer is applied as soon as music starts; a run still waiting
        // is dropped first, so a second start command does not add a second loop.
        mHandler.removeCallbacks(mRunnable);
        mHandler.postDelayed(mRunnable, 100);
    }

    /**
     * Returns null without BLUETOOTH_CONNECT on API 31 and later, and "" when no bonded device is
     * connected; with several connected, the last one iterated wins.
     */
    private String getLastConnectedDeviceAdddress() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }

        String address = "";
        BluetoothAdapter bluetoothAdapter = ((BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        Set<BluetoothDevice> pairedDevices = bluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            for (BluetoothDevice device : pairedDevices) {
                if (Utils.isConnected(device)) {
                    address = device.getAddress();
                }
            }
        }
        return address;
    }

    private void createEqualizer(Context applicationContext, String deviceAddress) {
        if (SharedPref.prefClass.getAutoStart()) {
            // getDeviceData falls back to its default record for an address with no saved entry,
            // so an unknown device gets flat bands with no bass or loudness.
            ModelDeviceData deviceData = LoadDeviceData(applicationContext, deviceAddress);
            if (deviceData != null) {
                loadDataintoEqulizer(applicationContext, deviceData);
            } else {
                new CustomToast(applicationContext, "Failed to start equalizer");
            }
        }
    }

    private ModelDeviceData LoadDeviceData(Context applicationContext, String deviceAddress) {
        return SharedPref.prefClass.getDeviceData(deviceAddress);
    }

    private void loadDataintoEqulizer(Context applicationContext, ModelDeviceData data) {


        boolean isMusicPlaying = false;
        // Focus is requested, isMusicActive is tested, and focus is then abandoned on both
        // branches, so it is not held after this method returns.
        am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        if (am.isMusicActive()) {
            isMusicPlaying = true;
            Utils.log("======", "musicPlaying:");
        }
        if (isMusicPlaying) {
            am.abandonAudioFocus(null);

            Equalizer equalizer = null;
            BassBoost bassBoost = null;
            LoudnessEnhancer loudnessEnhancer = null;
            try {
                // Any earlier effects are released before new ones attach to the same session.
                if (Utils.handler != null) {
                    Utils.handler.removeAll();
                    Utils.handler = null;
                }

                Utils.log("======", "musicPlaying:" + Utils.audioSessionId);
                // Integer.MAX_VALUE is the highest AudioEffect priority, so these instances take
                // control of the session over lower-priority ones.
                equalizer = new Equalizer(Integer.MAX_VALUE, Utils.audioSessionId);
                bassBoost = new BassBoost(Integer.MAX_VALUE, Utils.audioSessionId);
                loudnessEnhancer = new LoudnessEnhancer(Utils.audioSessionId);
                equalizer.setEnabled(true);
                bassBoost.setEnabled(true);
                loudnessEnhancer.setEnabled(true);
                // Scales the stored bass value; for example, 19 gives 19 × 52.63158 ≈ 1000, the
                // top of BassBoost's 0–1000 strength range, and the cast truncates.
                bassBoost.setStrength((short) (data.getBass() * 52.63158F));
                // The stored value is multiplied into millibels; a stored 4 gives a 1000 mB target
                // gain.
                loudnessEnhancer.setTargetGain(data.getLoudness() * 250);
                // A stored 1500 sets band i to 0 mB and 2700 to +1200 mB; a band index the
                // equalizer does not have throws into the catch below.
                for (int i = 0; i < data.getFreq().length; i++) {
                    // Stored levels are offset by 1500, as in EqualizerHandler.setBandLevel.
                    equalizer.setBandLevel((short) i, (short) (data.getFreq()[i] - 1500));
                }

                // Published only after every setting succeeds; once set, its non-null value stops
                // setWatherForAutoStart from building again.
                Utils.handler = new EqualizerHandler();
                Utils.handler.setAudioequalizer(equalizer);
                Utils.handler.setBassboost(bassBoost);
                Utils.handler.setEnhancer(loudnessEnhancer);
            } catch (RuntimeException e) {
                e.printStackTrace();
                // The effects made before the failure are released; the next poll builds new ones.
                if (equalizer != null) equalizer.release();
                if (bassBoost != null) bassBoost.release();
                if (loudnessEnhancer != null) loudnessEnhancer.release();
            }
        } else {
            am.abandonAudioFocus(null);
            // Focus was still released above, and the toast asks for playback; the loop keeps
            // polling and retries on the next run.
            new CustomToast(applicationContext, "Please start music and run application for see equalizer effect!");
        }
    }
}
