/*
 * Shows a list of Bluetooth device models as rows with name, MAC address, type icon and a bond
 * label, and lets the user pair or unpair a device from its row. Binding reads each model's bond
 * state to choose the label, "Un Pair" when bonded and "Pair" otherwise. Tapping the pair area
 * calls BluetoothDevice's createBond or removeBond through reflection. When that call returns
 * true, the code writes the new bond state into the same model and redraws the whole list, so the
 * label flips. The adapter and its callers share the list and its models, because the adapter
 * mutates the models in place.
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

public class BluetoothDeviceAdapter extends RecyclerView.Adapter<BluetoothDeviceAdapter.ToDoViewHolder> {
    /**
     * Holds the list passed to the constructor by reference, so the caller and this adapter see
     * the same models, including bond states changed by taps here.
     */
    private List<BluetoothModel> deviceList;
    public Context context;


    public BluetoothDeviceAdapter(Context context,List<BluetoothModel> deviceList){
        this.deviceList = deviceList;
        this.context = context;
    }

    @Override
    public ToDoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.bluetooth_device_list_item, null, false);
        return new ToDoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ToDoViewHolder holder, final int position) {
        // Kept final so the pair listener below reads the model's bond state when tapped rather
        // than at bind time, so repeated taps alternate between unpair and pair as the state
        // flips.
        final BluetoothModel bluetoothModel = deviceList.get(position);

        holder.deviceName.setText(deviceList.get(position).getBluetoothName());
        holder.deviceMAC.setText(deviceList.get(position).getBluetoothDeviceMAC());
        holder.bluetoothDeviceType.setImageResource(bluetoothModel.getDeviceIcon());
        // Only BOND_BONDED gives "Un Pair"; BOND_NONE and BOND_BONDING both give "Pair", so a tap
        // while bonding is in progress goes down the createBond branch.
        if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED) {
            holder.txtBondStatus.setText("Un Pair");
        } else {
            holder.txtBondStatus.setText("Pair");
        }


        holder.clickToConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        holder.btnPair.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A false return or any exception from the reflective call leaves the model and
                // label unchanged; exceptions are only printed.
                if (bluetoothModel.getBondState() == BluetoothDevice.BOND_BONDED) {
                    try {
                        if(removeBond(bluetoothModel.getBluetoothDevice())){
                            // The model is set optimistically once the request is accepted,
                            // before any bond-state broadcast arrives.
                            bluetoothModel.setBondState(BluetoothDevice.BOND_NONE);
                            // Redraws every row, which rebinds this one and switches its label
                            // from "Un Pair" to "Pair".
                            notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }else{
                    try {
                        if(createBond(bluetoothModel.getBluetoothDevice())){
                            // Set as soon as createBond reports the request started, not when
                            // bonding completes.
                            bluetoothModel.setBondState(BluetoothDevice.BOND_BONDED);
                            // After this redraw the row shows "Un Pair", so the next tap takes the
                            // removeBond branch.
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
        // Finds a public no-argument method named removeBond on BluetoothDevice by reflection and
        // invokes it on btDevice, then unboxes its Boolean result; lookup or invocation failures
        // propagate to the click listener, which catches them.
        Class btClass = Class.forName("android.bluetooth.BluetoothDevice");
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }

    public boolean createBond(BluetoothDevice btDevice)
            throws Exception
    {
        // Same reflective pattern as removeBond but for createBond; a true result only means the
        // request was accepted, as the listener's comment notes.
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
        // Counts the held list directly, so the list given to the constructor must not be null.
        return deviceList.size();
    }

    /**
     * Looks up each child view once when a row is inflated, so onBindViewHolder only assigns text,
     * images and listeners.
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
