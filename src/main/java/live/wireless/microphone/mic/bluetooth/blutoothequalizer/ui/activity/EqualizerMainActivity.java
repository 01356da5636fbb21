/*
 * Hosts the Bluetooth equalizer: it starts BluetoothManagerService, keeps the auto-start and
 * turn-off-Bluetooth switches in SharedPref, and lists the connected bonded devices in a spinner.
 * Each onResume rebuilds that list, asking first for BLUETOOTH_CONNECT on Android 12 and above.
 * Choosing a device puts a FragmentEqualizer with its address argument in fr_content, and an empty
 * list removes it. That address argument keeps the choice steady across refreshes and keeps the
 * same device from being loaded twice.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.adapters.ConnectedDeviceAdapter;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.models.ModelConnectedBtDevice;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.fragment.FragmentEqualizer;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.services.BluetoothManagerService;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.SharedPref;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

/**
 * Equalizer home: starts BluetoothManagerService, lists the connected Bluetooth devices and shows
 * FragmentEqualizer for the one chosen, and holds the auto-start and turn-off-Bluetooth options.
 */
public class EqualizerMainActivity extends AppCompatActivity {

    String TAG = getClass().getSimpleName();
    Toolbar toolbar;
    Spinner sp_device;
    View ll_btdevicechooser;
    TextView tv_no_device;
    SwitchCompat sw_autostart, sw_turnoffbt;
    /**
     * The spinner position indexes this list, so it must be the list the spinner's current adapter
     * was built from; showDevices replaces both together.
     */
    ArrayList<ModelConnectedBtDevice> arl_devices = new ArrayList<>();
    Snackbar snackbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_equalizer);

        try {
            MIt_Ads_Class.loadBanner(this, findViewById(R.id.ad_view_container));
        } catch (Exception e) {
        }

        toolbar = findViewById(R.id.toolbar);
        sp_device = findViewById(R.id.sp_profilename);
        ll_btdevicechooser = findViewById(R.id.ll_btdevicechooser);
        tv_no_device = findViewById(R.id.tv_no_device);
        sw_autostart = findViewById(R.id.sw_autostart);
        sw_turnoffbt = findViewById(R.id.sw_turnoffbt);

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ripple_backbutton);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // SharedPref is created and bound to this context before prefClass is read below.
        SharedPref.createInstance();
        SharedPref.prefClass.createSharedPref(this);
        // The saved values are set before the listeners are attached, so loading them writes
        // nothing back.
        sw_autostart.setChecked(SharedPref.prefClass.getAutoStart());
        sw_turnoffbt.setChecked(SharedPref.prefClass.getTurnOffBt());
        sw_autostart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.prefClass.setAutostart(isChecked);
            }
        });
        sw_turnoffbt.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPref.prefClass.setTurnOffbt(isChecked);
                // The incoming call is only seen with the phone state permission.
                if (isChecked && ActivityCompat.checkSelfPermission(EqualizerMainActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    // The setting is saved before this request, whatever the user answers. Request
                    // code 12 has no branch in onRequestPermissionsResult.
                    ActivityCompat.requestPermissions(EqualizerMainActivity.this, new String[]{Manifest.permission.READ_PHONE_STATE}, 12);
                }
            }
        });

        sp_device.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // showEqualizer ignores the device already shown, so reselecting it after a
                // refresh does not rebuild the fragment.
                showEqualizer(arl_devices.get(position).getDevAddress());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Runs on every creation; starting a service that is already running only delivers another
        // start command to it.
        startService(new Intent(this, BluetoothManagerService.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From Android 12 bonded devices need BLUETOOTH_CONNECT. Until it is granted an empty
        // list, and so the no-device message, is shown, and a grant refills the list.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 11);
            showDevices(new ArrayList<ModelConnectedBtDevice>());
        } else {
            showDevices(getConnectedDevices());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only a grant to the Bluetooth request (11) refreshes the list; a denial leaves the
        // no-device message.
        if (requestCode == 11 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showDevices(getConnectedDevices());
        }
    }

    /** The bonded devices that are connected now; none while Bluetooth is off. */
    private ArrayList<ModelConnectedBtDevice> getConnectedDevices() {
        ArrayList<ModelConnectedBtDevice> list = new ArrayList<>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // No adapter or Bluetooth off gives an empty list, which showDevices turns into the
        // no-device message.
        if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
            return list;
        }
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            // Only bonded devices are checked, so a connected device that is not paired never
            // appears.
            if (Utils.isConnected(device)) {
                ModelConnectedBtDevice model = new ModelConnectedBtDevice();
                // A device that reports no name is listed by its address.
                model.setDevName(device.getName() != null ? device.getName() : device.getAddress());
                model.setDevAddress(device.getAddress());
                list.add(model);
            }
        }
        return list;
    }

    /**
     * Fills the device chooser, which selects the first device and so shows its equalizer; with no
     * device the message shows instead.
     */
    private void showDevices(ArrayList<ModelConnectedBtDevice> devices) {
        // Replaced before the new adapter is set, so the selection callback that follows indexes
        // the new list.
        arl_devices = devices;
        if (devices.isEmpty()) {
            ll_btdevicechooser.setVisibility(View.GONE);
            tv_no_device.setVisibility(View.VISIBLE);
            // Removing the shown equalizer makes shownAddress return null, so a device that
            // connects later gets a new fragment.
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fr_content);
            if (fragment != null) {
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
        } else {
            ll_btdevicechooser.setVisibility(View.VISIBLE);
            tv_no_device.setVisibility(View.GONE);
            sp_device.setAdapter(new ConnectedDeviceAdapter(this, devices, sp_device));
            // Keep the device already shown chosen when the list is refilled.
            String shown = shownAddress();
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDevAddress().equals(shown)) {
                    sp_device.setSelection(i);
                }
            }
        }
    }

    /** The address of the device whose equalizer is shown, or null. */
    private String shownAddress() {
        // Takes the address from the arguments showEqualizer gave the fragment. A fragment without
        // arguments counts as none shown.
        Fragment current = getSupportFragmentManager().findFragmentById(R.id.fr_content);
        return current != null && current.getArguments() != null ? current.getArguments().getString(Utils.INTENTEXTRASTRING) : null;
    }

    private void showEqualizer(String deviceAddress) {
        // Skipping the shown address keeps the current fragment and its state when the spinner
        // reselects that device.
        if (deviceAddress.equals(shownAddress())) {
            return;
        }
        FragmentEqualizer fragment = new FragmentEqualizer();
        Bundle bundle = new Bundle();
        bundle.putString(Utils.INTENTEXTRASTRING, deviceAddress);
        fragment.setArguments(bundle);
        // replace removes what fr_content holds before adding this fragment, so one equalizer is
        // shown at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.fr_content, fragment).commit();
    }

    /** Tells the user to play music, as the effects only apply while music plays. */
    public void showSnakBar() {
        // One hint at a time: onDismissed clears the field, so calls made while a hint is showing
        // are ignored.
        if (snackbar != null) return;
        snackbar = Snackbar.make(findViewById(android.R.id.content), R.string.musichint, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundColor(getResources().getColor(R.color.edittext_background));
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                EqualizerMainActivity.this.snackbar = null;
            }
        });
        snackbar.show();
    }
}
