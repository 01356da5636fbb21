/*
 * Shows previously seen Bluetooth devices as rows with name, distance on two lines, and how long
 * ago the device was first and last seen. Each row has share and delete icons and a row click. The
 * adapter forwards all three actions to one ICallback supplied by the owner, passing the bound
 * device. updateList swaps the backing list and redraws every row.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.CommonDetailsUtils;
import live.wireless.microphone.mic.bluetooth.R;

public class HistoryDevicesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public HistoryDevicesListAdapter(Context context, List<BluetoothDevices> bluetoothDevices) {
        this.context = context;
        this.bluetoothDevices = bluetoothDevices;
    }

    /**
     * The owner implements all three actions; each receives the BluetoothDevices object bound to
     * the tapped row.
     */
    public interface ICallback {
        void onClickItem(BluetoothDevices device);

        void shareLocation(BluetoothDevices devices);

        void deleteDevice(BluetoothDevices device);
    }

    /**
     * Every listener below calls this without a null check, so setCallback must run before any
     * row, share icon or delete icon is tapped.
     */
    public ICallback callback;


    public void setCallback(ICallback callback) {
        this.callback = callback;
    }


    private Context context;
    private List<BluetoothDevices> bluetoothDevices;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent for correct layout params without attaching; RecyclerView
        // adds the view.
        return new DevicesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_history_device, parent, false));
    }

    private int fromX, fromY, toX, toY;

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BluetoothDevices device = bluetoothDevices.get(position);
        DevicesViewHolder devicesHolder = (DevicesViewHolder) holder;

        // The empty-string prefix converts the name to text, showing "null" for a null name.
        devicesHolder.tvDevice.setText("" + device.getName());
        // The embedded newline puts the unit on a second line; a distance of 2.04 shows as "2.0"
        // over "Meter".
        devicesHolder.tvDistance.setText(String.format("%.1f \nMeter", device.getDistances()));
        // Both ages are the current time minus the stored millisecond timestamp, formatted by
        // CommonDetailsUtils.getTimeDelay; a first time 60000 ms ago passes 60000.
        devicesHolder.tvFirstTime.setText(CommonDetailsUtils.getTimeDelay(System.currentTimeMillis() - device.getFirstTime()));
        devicesHolder.tvLastTime.setText(CommonDetailsUtils.getTimeDelay(System.currentTimeMillis() - device.getLastTime()));

        devicesHolder.ivShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The adapter does not remove the row itself; the owner decides what sharing or
                // deleting does and then calls updateList to refresh.
                callback.shareLocation(device);
            }
        });
        devicesHolder.ivDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.deleteDevice(device);
            }
        });

        devicesHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onClickItem(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        // Treats a missing list as zero rows, so an adapter built with null shows nothing instead
        // of failing.
        if (bluetoothDevices == null) {
            return 0;
        }
        return bluetoothDevices.size();
    }

    /**
     * Finds the six child views once per inflated row so binding only sets text and listeners.
     */
    public class DevicesViewHolder extends RecyclerView.ViewHolder {
        TextView tvDevice;
        TextView tvDistance;
        ImageView ivShare;
        ImageView ivDelete;
        TextView tvFirstTime;
        TextView tvLastTime;


        public DevicesViewHolder(@NonNull View itemView) {
            super(itemView);
            tvLastTime = itemView.findViewById(R.id.tv_last_time);
            tvFirstTime = itemView.findViewById(R.id.tv_first_time);
            tvDevice = itemView.findViewById(R.id.tv_device);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            ivShare = itemView.findViewById(R.id.iv_share);
            ivDelete = itemView.findViewById(R.id.iv_delete);
        }
    }

    /**
     * Replaces the list reference and redraws all rows; used after the owner's data changes, for
     * example after a delete.
     */
    public void updateList(List<BluetoothDevices> bluetoothDevices) {
        this.bluetoothDevices = bluetoothDevices;
        notifyDataSetChanged();
    }

}
