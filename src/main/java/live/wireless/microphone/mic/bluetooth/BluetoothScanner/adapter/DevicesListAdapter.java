/*
 * Lists scanned Bluetooth devices as rows with name, estimated distance, a signal-level image,
 * device icon and a time label. Binding shows live values for online devices. For offline ones it
 * zeroes the level, shows "> 35m" and says how long ago the device went offline. Row taps are
 * passed to an ICallback set by the owner. updateList replaces the backing list and redraws
 * everything.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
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

public class DevicesListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<BluetoothDevices> bluetoothDevices;

    /**
     * Receives the device of the tapped row; the adapter passes the same BluetoothDevices object
     * it bound.
     */
    public interface ICallback {
        void onClickItem(BluetoothDevices device);
    }

    /**
     * Must be set through setCallback before any row is tapped, because the click listener calls
     * it without a null check.
     */
    public ICallback callback;

    public void setCallback(ICallback callback) {
        this.callback = callback;
    }



    public DevicesListAdapter(Context context, List<BluetoothDevices> bluetoothDevices) {
        this.context = context;
        this.bluetoothDevices = bluetoothDevices;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent for layout params but does not attach; RecyclerView attaches
        // the view itself.
        return new DevicesViewHolder(LayoutInflater.from(context).inflate(R.layout.item_scan_device,parent,false));
    }




    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        BluetoothDevices device = bluetoothDevices.get(position);
        DevicesViewHolder devicesHolder = (DevicesViewHolder) holder;
        // Concatenating with an empty string turns the name into text; a null name displays as
        // "null".
        devicesHolder.tvDevice.setText("" + device.getName());
        // Formats to one decimal place with the default locale, so a distance of 3.46 shows as
        // "3.5 meter".
        devicesHolder.tvDistance.setText(String.format("%.1f meter", device.getDistances()));
        Drawable drawable = devicesHolder.ivCell.getDrawable();
        // Sets the level on the ImageView's drawable, letting a level-aware drawable such as a
        // level-list pick the bar image; offline devices reset it to 0 below.
        drawable.setLevel(device.getLevel());
        devicesHolder.ivDevices.setImageResource(device.getImage());

        // For offline devices, elapsed time is the current time minus getTimeOff, in milliseconds;
        // for example, 120000 ms is passed to CommonDetailsUtils.getTimeDelay and followed by "
        // ago".
        if (!device.isOnline()) {
            drawable.setLevel(0);
            devicesHolder.tvDistance.setText("> 35m");
            devicesHolder.tvTime.setText(CommonDetailsUtils.getTimeDelay(System.currentTimeMillis() - device.getTimeOff()) + " ago");
        } else {
            devicesHolder.tvTime.setText("Just Now");
        }
        devicesHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DevicesListAdapter.this.callback.onClickItem(device);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be created before data exists.
        if (bluetoothDevices == null) {
            return 0;
        }
        return bluetoothDevices.size();
    }


    public class DevicesViewHolder extends RecyclerView.ViewHolder{
        ImageView ivCell ;
        ImageView ivDevices;
        TextView tvDevice;
        TextView tvDistance ;
        TextView tvTime ;

        public DevicesViewHolder(@NonNull View itemView) {
            super(itemView);
            ivCell = itemView.findViewById(R.id.iv_cell);
            ivDevices = itemView.findViewById(R.id.iv_devices);
            tvDevice = itemView.findViewById(R.id.tv_device);
            tvDistance = itemView.findViewById(R.id.tv_distance);
            tvTime = itemView.findViewById(R.id.tv_time);
        }
    }

    /**
     * Swaps in the new list by reference and redraws every row; the caller keeps ownership of the
     * list.
     */
    public void updateList(List<BluetoothDevices> bluetoothDevices){
        this.bluetoothDevices = bluetoothDevices;
        notifyDataSetChanged();
    }

}
