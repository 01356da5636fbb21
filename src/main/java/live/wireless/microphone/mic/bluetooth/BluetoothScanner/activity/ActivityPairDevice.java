/*
 * Lists the devices already bonded with the default Bluetooth adapter in a RecyclerView. onCreate
 * calls startSearching, which fills bluetoothModelList with one BluetoothModel per bonded device.
 * Each model holds the device's name, address, an icon picked by getDeviceIcon, its bond state and
 * its UUIDs. The adapter is built over that list only after it has been filled. When the bonded
 * set is empty or reading it throws, a "no device" text is shown instead. Back and up both close
 * the activity.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter.BluetoothDeviceListAdapter;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.model.BluetoothModel;
import live.wireless.microphone.mic.bluetooth.MitUtils.MIt_Ads_Class;
import live.wireless.microphone.mic.bluetooth.R;

public class ActivityPairDevice extends AppCompatActivity {
    RecyclerView recyclerView;
    /**
     * Filled only by startSearching, once per onCreate, and handed to mAdapter afterwards; nothing
     * here clears or refreshes it while the screen is open.
     */
    List<BluetoothModel> bluetoothModelList = new ArrayList<>();
    BluetoothDeviceListAdapter mAdapter;
    TextView txtNoDeviceFound;
    ImageView toolbar_back;
    BluetoothAdapter bluetoothAdapter = null;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pair_list);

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
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Runs before the adapter is created below, so the list already holds every bonded device
        // when the adapter receives it.
        startSearching();

        recyclerView = findViewById(R.id.rvAvailableDevice);

        mAdapter = new BluetoothDeviceListAdapter(ActivityPairDevice.this, bluetoothModelList);

        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        recyclerView.setAdapter(mAdapter);
    }

    /**
     * The icon of a device's class: headset, computer, phone, wrist watch, otherwise unknown, as
     * also for a device that reports no class.
     */
    static int getDeviceIcon(BluetoothDevice bt) {
        int btClassImage = R.drawable.ic_unknown_device_icon;
        // getBluetoothClass can return null, and the early return keeps every getDeviceClass call
        // below from failing on it.
        if (bt.getBluetoothClass() == null) return btClassImage;

        // The groups are tested in order and a later match overwrites an earlier one, but the
        // class constants are distinct. A laptop, for example, skips the audio group, gets
        // ic_bluetooth from the computer group, and keeps it because it is neither a phone nor a
        // watch.
        if (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAMCORDER || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HANDSFREE) || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HEADPHONES)
                || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_LOUDSPEAKER) || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_HIFI_AUDIO) || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE)
                || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_UNCATEGORIZED) || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_DISPLAY_AND_LOUDSPEAKER) || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_WEARABLE_HEADSET)
                || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_VIDEO_MONITOR) || (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.AUDIO_VIDEO_CAR_AUDIO)) {
            btClassImage = R.drawable.ic_headphone_type;
        }

        if (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_DESKTOP || bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_LAPTOP
                || bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_WEARABLE || bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_SERVER
                || bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.COMPUTER_UNCATEGORIZED) {
            btClassImage = R.drawable.ic_bluetooth;
        }
        // Phones take the smartphone icon and wrist watches the watch icon.
        if (bt.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_CELLULAR && bt.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_SMART
                && bt.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.PHONE_UNCATEGORIZED) {
            // Only WEARABLE_WRIST_WATCH reaches the watch icon. That value always differs from
            // glasses, helmet and uncategorized, so the other comparisons here pass whenever the
            // first one does.
            if (bt.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.WEARABLE_WRIST_WATCH && bt.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.WEARABLE_GLASSES
                    && bt.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.WEARABLE_HELMET) {
                if (bt.getBluetoothClass().getDeviceClass() != BluetoothClass.Device.WEARABLE_UNCATEGORIZED) {
                    btClassImage = R.drawable.ic_watch_type;
                }
            }
        } else {
            // Any cellular, smart or uncategorized phone ends here, replacing whatever icon the
            // earlier checks set.
            btClassImage = R.drawable.ic_smartphone_type;
        }
        return btClassImage;
    }

    private void startSearching() {
        try {
            // With no default adapter this throws a NullPointerException, which the catch below
            // logs; the list then stays empty and "no device" is shown.
            Set<BluetoothDevice> bondedSet = bluetoothAdapter.getBondedDevices();
            Log.v("", "BluetoothDemo : bondedSet: " + bondedSet);
            // Devices are added only when the set is non-empty. Names from getName() may be null
            // and are passed to BluetoothModel unchanged.
            if (bondedSet.size() > 0) {
                for (BluetoothDevice bt : bondedSet) {
                    bluetoothModelList.add(new BluetoothModel(
                            bt.getName(), bt.getAddress(), getDeviceIcon(bt), bt, bt.getBondState(), bt.getUuids()
                    ));
                }
            } else {
                txtNoDeviceFound.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            // Logs with an empty tag. fillInStackTrace returns the same exception with its trace
            // reset to this point.
            Log.e("", e.toString(), e.fillInStackTrace());
            txtNoDeviceFound.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of calling super.onBackPressed().
        finish();
    }
}
