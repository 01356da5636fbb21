/*
 * Shows Bluetooth device models as rows with name, MAC, type icon and a label of "Unpair" for
 * bonded devices or "Pair" otherwise. Only the pair button is wired. A tap reads the model's
 * current bond state, asks BluetoothDevice by reflection to remove or create the bond, and on a
 * true result stores the new state in the model and redraws the list. Because models are updated
 * in place, the list passed in is shared state between this adapter and whoever supplied it.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.reflect.Method;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.model.BluetoothModel;
import live.wireless.microphone.mic.bluetooth.R;

public class BluetoothDeviceListAdapter extends RecyclerView.Adapter<BluetoothDeviceListAdapter.ToDoViewHolder> {
    /**
     * Package-visible and held by reference, so code in this package can swap or edit it, but rows
     * change only after a notify call.
     */
    List<BluetoothModel> deviceList;
    public Context context;


    public BluetoothDeviceListAdapter(Context context, List<BluetoothModel> deviceList){
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public ToDoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bluetooth_list_item, null, false);
        return new ToDoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ToDoViewHolder holder, final int position) {
        // Final so the click listener can read the model; it reads the bond state at tap time, not
        // the value seen during binding.
        final BluetoothModel bluetoothModel = deviceList.get(position);

        holder.deviceName.setText(deviceList.get(position).getBluetoothName());
        holder.deviceMAC.setText(deviceList.get(position).getBluetoothDeviceMAC());
        holder.bluetoothDeviceType.setImageResource(bluetoothModel.getDeviceIcon());
        // BOND_BONDING is not BOND_BONDED, so a device mid-bond shows "Pair", and tapping it calls
        // createBond again.
        if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED) {
            holder.txtBondStatus.setText("Unpair");
        } else {
            holder.txtBondStatus.setText("Pair");
        }


        holder.btnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The branch depends on the model's stored state, not on a fresh query of the
                // device, so it follows whatever the last successful tap wrote.
                if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED) {
                    try {
                        if(removeBond(bluetoothModel.getBluetoothDevice())){
                            // Set only when removeBond reports success.
                            bluetoothModel.setBondState(BluetoothDevice.BOND_NONE);
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        // Any failure of the reflective call is printed and ignored; the model
                        // keeps its old state and the label does not change.
                        e.printStackTrace();
                    }

                }else{
                    try {
                        if(createBond(bluetoothModel.getBluetoothDevice())){
                            // Set as soon as the request is accepted, even
                            // though bonding may still fail or be cancelled.
                            bluetoothModel.setBondState(BluetoothDevice.BOND_BONDED);
                            // Rebinds all rows; this row now shows "Unpair".
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*
         * pair and Unpair Devices logic
         */

    public boolean removeBond(BluetoothDevice btDevice)
            throws Exception
    {
        // Resolves removeBond on BluetoothDevice by name via reflection and calls it on btDevice;
        // the returned Boolean is unboxed, and reflection errors are thrown to the caller rather
        // than handled here.
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    public boolean createBond(BluetoothDevice btDevice)
            throws Exception
    {
        // Resolves and invokes createBond the same way; the caller treats true as accepted and
        // updates the model immediately.
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method createBondMethod = btClass.getMethod("createBond");
        Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }
    private Boolean connect(BluetoothDevice bdev) {
        Class<?> btClass = null;
        Method createBondMethod = null;
        Boolean returnValue = false;
        try {
            Log.i("Log", "service method is called ");
            btClass = Class.forName("android.bluetooth.BluetoothDevice");
            createBondMethod = btClass.getMethod("createBond");
            returnValue = (Boolean) createBondMethod.invoke(bdev);
        } catch (Exception e) {
            Log.i("Log", "Inside catch of serviceFromDevice Method");
            e.printStackTrace();

        }

        return returnValue.booleanValue();


    }


    @Override
    public int getItemCount() {
        // No null check, so the adapter needs a non-null list from the constructor.
        return deviceList.size();
    }

    /**
     * Caches the row's child views at inflation; clickToConnect is looked up too, though binding
     * never sets a listener on it.
     */
    public class ToDoViewHolder extends RecyclerView.ViewHolder {
        public TextView deviceName, deviceMAC;
        public TextView txtBondStatus;
        RelativeLayout btnPair;
        RelativeLayout clickToConnect;
        ImageView bluetoothDeviceType;

        public ToDoViewHolder(View view) {
            super(view);
            deviceName = view.findViewById(R.id.deviceName);
            deviceMAC = view.findViewById(R.id.deviceMAC);
            txtBondStatus = view.findViewById(R.id.txtBondStatus);
            btnPair = view.findViewById(R.id.btnPair);
            bluetoothDeviceType = view.findViewById(R.id.bluetoothDeviceType);
            clickToConnect = view.findViewById(R.id.clickToConnect);

        }
    }
}
