/*
 * Home screen with three tiles. The mic tile checks RECORD_AUDIO and either opens the live mic
 * screen or asks for the permission, and onRequestPermissionsResult opens the screen once it is
 * granted. The equalizer and distance tiles open their screens directly. Each navigation also
 * calls the launcher's ad helper to count it, inside a try that swallows any exception, so an ad
 * failure does not stop the navigation that came before it.
 */
package live.wireless.microphone.mic.bluetooth.mic.Activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity.BluetoothManagerActivity;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity.EqualizerMainActivity;
import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BluetoothStartLaunchActivity;

/**
 * Home screen: opens the live microphone (after RECORD_AUDIO is granted), the Bluetooth equalizer
 * and the Bluetooth manager.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        try {
            // The banner load is wrapped so any exception from the ad helper leaves the screen
            // usable.
            MIt_Ads_Class.loadBanner(this, findViewById(R.id.ad_view_container));
        } catch (Exception e) {
        }

        findViewById(R.id.llRealTimeMic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    openRealTimeMic();
                } else {
                    // Request code 11 must match the case in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(MainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 11);
                }
            }
        });

        findViewById(R.id.llEqualizer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The screen is started before the count, so a failure in the count cannot keep it
                // from opening.
                startActivity(new Intent(getApplicationContext(), EqualizerMainActivity.class));
                try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(MainActivity.this);}catch (Exception e){}
            }
        });

        findViewById(R.id.llDistance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the Bluetooth manager hub, counted the same way as the other tiles.
                startActivity(new Intent(getApplicationContext(), BluetoothManagerActivity.class));
                try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(MainActivity.this);}catch (Exception e){}
            }
        });
    }

    /**
     * Shared by the tile and the permission result, so both paths start the same screen and count
     * it once.
     */
    void openRealTimeMic() {
        startActivity(new Intent(getApplicationContext(), RealTimeMicActivity.class));
        try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(MainActivity.this);}catch (Exception e){}
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a granted first result opens the mic; a refusal or an empty result leaves the user
        // on this screen.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openRealTimeMic();
        }
    }
}
