/*
 * Lists the device records saved by HistoryDetailsUtils in a RecyclerView and handles the
 * adapter's row actions. Sharing passes a record's stored longitude and latitude on. Deleting
 * removes the record from the store, reloads the whole list and hands it to the adapter.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter.HistoryDevicesListAdapter;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.CommonDetailsUtils;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.HistoryDetailsUtils;
import live.wireless.microphone.mic.bluetooth.R;

public class FragmentHistoryList extends Fragment implements HistoryDevicesListAdapter.ICallback {
    RecyclerView rcDevices;
    private HistoryDevicesListAdapter adapter;
    private List<BluetoothDevices> list;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_history_list, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        rcDevices = view.findViewById(R.id.rc_devices);
        // The list must be loaded before initRcHistory, which hands it to the new adapter.
        list = HistoryDetailsUtils.getInstance(getActivity()).getHistoryList();
        initRcHistory();
    }

    private void initRcHistory() {
        adapter = new HistoryDevicesListAdapter(getContext(), list);
        adapter.setCallback(this);
        rcDevices.setLayoutManager(new LinearLayoutManager(getActivity()));
        rcDevices.setAdapter(adapter);
    }

    @Override
    public void shareLocation(BluetoothDevices device) {
        CommonDetailsUtils.shareLocation(getContext(), device.getLongitude(), device.getLatitude());
    }

    @Override
    public void deleteDevice(BluetoothDevices device) {
        // Reloads from the store after deleting rather than removing the row locally, so the
        // adapter shows whatever the store now holds.
        HistoryDetailsUtils.getInstance(getContext()).deleteDevice(device);
        list = HistoryDetailsUtils.getInstance(getContext()).getHistoryList();
        adapter.updateList(list);
    }

    @Override
    public void onClickItem(BluetoothDevices device) {

    }
}
