/*
 * Shows the running scan's device list and tracks which devices reported during the current pass.
 * The adapter displays the manager's list, while the local bluetoothDevices list only records
 * devices seen since the last scanDone. At the end of each pass, unseen devices are marked offline
 * with rssi 0, the pass list is cleared, and after 5 s the host is asked to continue scanning.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter.DevicesListAdapter;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.manager.BluetoothDeviceManager;
import live.wireless.microphone.mic.bluetooth.R;

public class FragmentScanDevice extends Fragment {
    RecyclerView rcDevices;
    RelativeLayout rlHeader;
    TextView tvNumDevice;
    private int heightPanel;

    private View view;
    private DevicesListAdapter adapter;
    private List<BluetoothDevices> bluetoothDevices;
    private Context context;
    private BluetoothDeviceManager manager;
    private Handler handlerLoadingDot;
    public ICallback callback;

    /**
     * Must run before onCreateView, because it builds the adapter that initView attaches, using
     * the context given to the constructor.
     */
    public void setManager(BluetoothDeviceManager manager, DevicesListAdapter.ICallback callback) {
        this.manager = manager;
        adapter = new DevicesListAdapter(context, manager.getBluetoothDevices());
        adapter.setCallback(callback);
    }

    public FragmentScanDevice(Context context) {
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_scaner, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rcDevices = view.findViewById(R.id.rc_devices);
        rlHeader = view.findViewById(R.id.rl_header);
        tvNumDevice = view.findViewById(R.id.tv_num_device);
        // Screen height in pixels minus the header height taken from its layout params.
        heightPanel = getResources().getDisplayMetrics().heightPixels - ((RelativeLayout.LayoutParams) rlHeader.getLayoutParams()).height;
        bluetoothDevices = new ArrayList<>();
        rcDevices.setLayoutManager(new LinearLayoutManager(context));
        rcDevices.setAdapter(adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Records the device as seen in this pass, then shows the manager's list size as the count and
     * refreshes the adapter from that list.
     */
    public void updateList(BluetoothDevices device) {
        bluetoothDevices.add(device);
        tvNumDevice.setText(manager.getBluetoothDevices().size() + " Devices found");
        adapter.updateList(manager.getBluetoothDevices());
    }

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }

    /**
     * Clearing the pass list after the loop starts the next pass empty. The delayed Runnable calls
     * continueScan after 5000 ms, so the host callback must be set by then.
     */
    public void scanDone() {
        // Devices not found in this pass are marked offline.
        for (int i = 0; i < manager.getBluetoothDevices().size(); i++) {
            BluetoothDevices device = manager.getBluetoothDevices().get(i);
            if (!isFound(device)) {
                device.setOnline(false);
                device.setTimeOff(System.currentTimeMillis());
                // With rssi 0 the device reports 31 m, 0 percent and LEVEL_0.
                device.setRssi(0);
            }
        }
        adapter.updateList(manager.getBluetoothDevices());
        bluetoothDevices.clear();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.continueScan();
            }
        }, 5000);
    }

    /**
     * Linear search by address, so repeated results for one address still count as a single found
     * device.
     */
    private boolean isFound(BluetoothDevices device) {
        for (BluetoothDevices bluetoothDevice : bluetoothDevices) {
            if (bluetoothDevice.getAddress().equals(device.getAddress()))
                return true;
        }
        return false;
    }

    public void hideView() {
    }


    public void showView() {

    }


    public interface ICallback {
        void onDetector();

        void continueScan();
    }
}
