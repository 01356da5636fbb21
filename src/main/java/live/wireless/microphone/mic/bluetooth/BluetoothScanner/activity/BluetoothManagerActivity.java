/*
 * Hub screen for five Bluetooth tools: each tile tap records which tool was chosen, checks runtime
 * permissions, and either opens that tool at once or asks for the missing permissions and opens it
 * later from the permission callback. The boolean flags carry the chosen tool across the
 * asynchronous permission dialog, and request code 10 ties the request in
 * checkPermissionsLocations to its handling in onRequestPermissionsResult. Most navigation paths
 * call bluetoothAdapter.enable() before starting the tool. A banner is loaded on creation, and a
 * counter call follows each navigation; exceptions from both are ignored.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BluetoothStartLaunchActivity;

public class BluetoothManagerActivity extends AppCompatActivity {
    /**
     * Stays null until onCreate assigns the default adapter; every tap and permission-result path
     * reads it after that point.
     */
    BluetoothAdapter bluetoothAdapter = null;
    /**
     * One flag per tile: a tap sets its flag before the permission check, so a permission dialog
     * shown now can be followed by the right screen once the user answers.
     */
    boolean bluetooth_device, bluetooth_strength, bluetooth_imgManager, bluetooth_pair_device, bluetooth_device_history;
    Activity activity;
    Context context;
    ImageView img_find_bluetooth_device, img_bluetooth_strength, img_pair_device, img_device_history;
    Activity _context = this;

    /**
     * Set requested below API 31, where only location access is checked.
     */
    String[] locationPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    /**
     * Set requested from API 31, adding the Bluetooth scan and connect permissions to the two
     * location ones.
     */
    String[] locationBluetoothPermissions = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.BLUETOOTH_SCAN,
            Manifest.permission.BLUETOOTH_CONNECT
    };

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Inflates the layout, loads the banner, looks up the tile views and wires every click
     * listener; no navigation happens until a tile is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_main);

        // Any exception from banner loading is swallowed, so an ad failure cannot stop the rest of
        // the screen from being set up.
        try{MIt_Ads_Class.loadBanner(this,findViewById(R.id.ad_view_container));}catch (Exception e){}

        activity = this;
        context = this;
        // Looked up once here and reused by every click and permission-result path.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        img_find_bluetooth_device = findViewById(R.id.img_find_bluetooth_device);
        img_bluetooth_strength = findViewById(R.id.img_bluetooth_strength);
        img_pair_device = findViewById(R.id.img_pair_device);
        img_device_history = findViewById(R.id.img_device_history);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


        // Each tile follows the same pattern: set its flag, then open the screen at once only if
        // checkPermissionsLocations reports everything granted; otherwise the dialog is up and
        // onRequestPermissionsResult resumes the navigation.
        findViewById(R.id.imgManager).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Must be set before the check, because a false result hands control to the
                // permission callback, which reads this flag to choose the destination.
                bluetooth_imgManager = true;
                if (checkPermissionsLocations()) {
                    bluetoothAdapter.enable();
                    Intent intent = new Intent(getApplicationContext(), FindBluetoothDeviceActivity.class);
                    // If the target activity is already in the task, the activities above it are
                    // cleared and it is brought forward rather than stacked again.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    // Runs only after startActivity, and its exceptions are ignored, so a failure
                    // here cannot block the navigation already started.
                    try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                }
            }
        });

        // Opens the device history screen under the same flag-then-check pattern.
        img_device_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetooth_device_history = true;
                if (checkPermissionsLocations()) {
                    bluetoothAdapter.enable();
                    Intent intent = new Intent(getApplicationContext(), ActivityDeviceHistory.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                }
            }
        });

        // Opens the pair-device screen under the same flag-then-check pattern.
        img_pair_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetooth_pair_device = true;
                if (checkPermissionsLocations()) {
                    bluetoothAdapter.enable();
                    Intent intent = new Intent(getApplicationContext(), ActivityPairDevice.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                }
            }
        });

        // Opens the signal-strength screen under the same flag-then-check pattern.
        img_bluetooth_strength.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetooth_strength = true;
                if (checkPermissionsLocations()) {
                    bluetoothAdapter.enable();
                    Intent intent = new Intent(getApplicationContext(), ActivityBluetoothStrength.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                }
            }
        });

        // Opens the scan screen; the matching branch in the permission callback is the first one
        // tested there.
        img_find_bluetooth_device.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bluetooth_device = true;
                if (checkPermissionsLocations()) {
                    Intent intent = new Intent(getApplicationContext(), ActivityScanDevice.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);

                    try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                }
            }
        });
    }


    // Requests any missing permissions and returns true only when all are already granted.
    public boolean checkPermissionsLocations() {
        int result = 0;
        List<String> listPermissionsNeeded = new ArrayList<>();
        // Starts from the two-permission set and switches to the four-permission set on newer API
        // levels.
        String[] permissions = locationPermissions;
        // From API level 31 the request also includes BLUETOOTH_SCAN and BLUETOOTH_CONNECT; below
        // it only the two location permissions are checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            permissions = locationBluetoothPermissions;
        }
        // Collects only the missing permissions; for example, on API 31 with location granted but
        // scan and connect refused, the list ends up holding just those two.
        for (String p : permissions) {
            result = ContextCompat.checkSelfPermission(getApplicationContext(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            // Request code 10 is the value onRequestPermissionsResult matches; returning false
            // tells the caller to wait for that callback instead of navigating.
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 10);
            return false;
        }
        return true;
    }

    /**
     * Resumes the navigation a tile tap started when its permission request is answered; any other
     * request code falls through the switch untouched.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 10:
                // Navigation continues only when every requested permission was granted. An empty
                // result array, as when the request is interrupted, skips navigation.
                boolean allGranted = grantResults.length > 0;
                // Folds every result into one boolean: for results granted then denied, allGranted
                // goes from true to true to false.
                for (int grantResult : grantResults) {
                    allGranted &= grantResult == PackageManager.PERMISSION_GRANTED;
                }
                if (allGranted) {
                    // Flags are tested in a fixed order; a refusal clears them all (below), so
                    // only the tap that asked is set here.
                    if (bluetooth_device) {
                        // The handled flag is cleared so a later grant does not reopen this same
                        // screen.
                        bluetooth_device = false;
                        bluetoothAdapter.enable();
                        Intent intent = new Intent(getApplicationContext(), ActivityScanDevice.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                    } else if (bluetooth_strength) {
                        bluetooth_strength = false;
                        bluetoothAdapter.enable();
                        Intent intent = new Intent(getApplicationContext(), ActivityBluetoothStrength.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                    } else if (bluetooth_imgManager) {
                        bluetooth_imgManager = false;
                        bluetoothAdapter.enable();
                        Intent intent = new Intent(getApplicationContext(), FindBluetoothDeviceActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                    } else if (bluetooth_pair_device) {
                        bluetooth_pair_device = false;
                        bluetoothAdapter.enable();
                        Intent intent = new Intent(getApplicationContext(), ActivityPairDevice.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                    } else if (bluetooth_device_history) {
                        bluetooth_device_history = false;
                        bluetoothAdapter.enable();
                        Intent intent = new Intent(getApplicationContext(), ActivityDeviceHistory.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);

                        try{BluetoothStartLaunchActivity.MItAds_class.Navigation_Count(BluetoothManagerActivity.this);}catch (Exception e){}

                    }
                } else {
                    // Any refusal drops every pending choice, so no screen opens and the next tap
                    // starts from a clean state.
                    bluetooth_device = bluetooth_strength = bluetooth_imgManager = bluetooth_pair_device = bluetooth_device_history = false;
                }
        }
    }


    /**
     * Also reached through the on-screen back button wired in onCreate.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
