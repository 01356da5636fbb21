/*
 * Lists the Bluetooth devices that discovery finds in a RecyclerView whose adapter is given
 * bluetoothModelList, the same list this activity fills. onCreate wires the views and registers
 * one receiver for found-device, discovery-finished, bond-state and adapter-state broadcasts, then
 * starts discovery. The receiver adds each new address once and toggles the scanning animation and
 * the no-device text. It restarts discovery when the adapter turns on and copies settled bond
 * states into the matching row. onDestroy cancels discovery and unregisters the receiver.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;

import java.util.ArrayList;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter.BluetoothDeviceAdapter;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.model.BluetoothModel;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;

/**
 * Runs discovery and lists each nearby device once, by address, with an icon chosen from its
 * device class as the paired list chooses it; each row pairs or unpairs its device.
 */
public class FindBluetoothDeviceActivity extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * The receiver adds to and edits this list, then calls notifyDataSetChanged so the rows
     * follow. Rows are kept unique by MAC address through findModel.
     */
    List<BluetoothModel> bluetoothModelList = new ArrayList<>();
    BluetoothDeviceAdapter mAdapter;
    TextView txtNoDeviceFound;
    LottieAnimationView lottie_scan_bluetooth;
    ImageView toolbar_back;
    BluetoothAdapter bluetoothAdapter = null;

    /**
     * Registered in onCreate for four actions and unregistered in onDestroy. Every branch touches
     * views or the list, and a receiver registered without a handler is called on the main thread.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice bt = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Discovery can report the same device more than once. Only the first report for
                // an address adds a row, and later reports for it are dropped.
                if (findModel(bt) == null) {
                    bluetoothModelList.add(new BluetoothModel(
                            bt.getName(), bt.getAddress(), getDeviceIcon(bt), bt, bt.getBondState(), bt.getUuids()
                    ));
                    // A found device means the list is no longer empty, so the message is hidden
                    // at once rather than when discovery ends.
                    txtNoDeviceFound.setVisibility(View.GONE);
                    mAdapter.notifyDataSetChanged();
                }
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // ERROR is the fallback when the extra is missing, so only an explicit STATE_ON
                // restarts discovery. Turning-on and turning-off states are ignored.
                if (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR) == BluetoothAdapter.STATE_ON) {
                    bluetoothAdapter.startDiscovery();
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // Rows found in this run stay in the list. The message appears only if discovery
                // ended with no device at all.
                lottie_scan_bluetooth.setVisibility(View.GONE);
                if (bluetoothModelList.isEmpty()) {
                    txtNoDeviceFound.setVisibility(View.VISIBLE);
                }
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                // The adapter sets the bond state when a request starts; the final state from the
                // device replaces it, so a failed pairing shows "Pair" again.
                BluetoothDevice bt = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                BluetoothModel bluetoothModel = findModel(bt);
                // Skipping BOND_BONDING leaves the row with the state set when the request began;
                // only a settled state replaces it. Broadcasts for devices not in the list are
                // ignored.
                if (bluetoothModel != null && bt.getBondState() != BluetoothDevice.BOND_BONDING) {
                    bluetoothModel.setBondState(bt.getBondState());
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_bluetooth_device);

        // A failure while loading the banner is swallowed, so the screen still opens without it.
        try {
            FrameLayout adContainerView = findViewById(R.id.ad_view_container);
            MIt_Ads_Class.loadBanner(this, adContainerView);
        }catch (Exception e){}

        toolbar_back = findViewById(R.id.toolbar_back);
        toolbar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        txtNoDeviceFound = findViewById(R.id.txtNoDeviceFound);
        lottie_scan_bluetooth = findViewById(R.id.lottie_scan_bluetooth);
        recyclerView = findViewById(R.id.rvAvailableDevice);
        mAdapter = new BluetoothDeviceAdapter(FindBluetoothDeviceActivity.this, bluetoothModelList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(mAdapter);

        // The receiver is registered before discovery starts, so ACTION_FOUND broadcasts from
        // early in the scan are not missed.
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);

        // The hub has just called enable(); if Bluetooth is still turning on, discovery starts
        // once it reports STATE_ON.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        bluetoothAdapter.startDiscovery();
    }

    /**
     * Linear search on address that returns null when nothing matches. It both blocks duplicates
     * on ACTION_FOUND and finds the row to update on a bond change.
     */
    private BluetoothModel findModel(BluetoothDevice bt) {
        for (BluetoothModel bluetoothModel : bluetoothModelList) {
            if (bluetoothModel.getBluetoothDeviceMAC().equals(bt.getAddress())) {
                return bluetoothModel;
            }
        }
        return null;
    }

    // The icons by device class of the paired list; a device may report no class.
    private int getDeviceIcon(BluetoothDevice bt) {
        // Devices without a class get the unknown icon here, so ActivityPairDevice.getDeviceIcon
        // is only reached when a class is present.
        return bt.getBluetoothClass() == null ? R.drawable.ic_unknown_device_icon : ActivityPairDevice.getDeviceIcon(bt);
    }

    @Override
    public void onDestroy() {
        // Discovery is cancelled before the receiver is removed. Any exception from either step is
        // ignored, so super.onDestroy still runs.
        try {
            bluetoothAdapter.cancelDiscovery();
            unregisterReceiver(receiver);
        } catch (Exception ignored) {}
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Back, the toolbar arrow and up navigation all end in finish().
        finish();
    }
}
