/*
 * Holds one Bluetooth device's name, MAC, icon, bond state, UUIDs and platform device object in
 * serializable form. The device object and UUID array are transient, so a serialized copy keeps
 * only the name, MAC, icon and bond state, and comes back with those two set to null.
 * getBluetoothName gives "Unknown Device" when no name is stored.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.model;

import android.bluetooth.BluetoothDevice;
import android.os.ParcelUuid;

import java.io.Serializable;

public class BluetoothModel implements Serializable {

    String bluetoothName,bluetoothDeviceMAC;
    int deviceIcon;
    /**
     * Not written when the object is serialized, so it must be set again after deserialization.
     */
    transient BluetoothDevice bluetoothDevice;
    int bondState;
    transient ParcelUuid[] UUID;

    public BluetoothModel(String bluetoothName, String bluetoothDeviceMAC, int deviceIcon, BluetoothDevice bluetoothDevice, int bondState, ParcelUuid[] UUID) {
        this.bluetoothName = bluetoothName;
        this.bluetoothDeviceMAC = bluetoothDeviceMAC;
        this.deviceIcon = deviceIcon;
        this.bluetoothDevice = bluetoothDevice;
        this.bondState = bondState;
        this.UUID = UUID;
    }

    public ParcelUuid[] getUUID() {
        return UUID;
    }

    public void setUUID(ParcelUuid[] UUID) {
        this.UUID = UUID;
    }

    public int getBondState() {
        return bondState;
    }

    public void setBondState(int bondState) {
        this.bondState = bondState;
    }

    /**
     * Only null is replaced, and an empty name is returned unchanged.
     */
    public String getBluetoothName() {
        if (bluetoothName==null)
            return "Unknown Device";
        else
            return bluetoothName;
    }

    public void setBluetoothName(String bluetoothName) {
        this.bluetoothName = bluetoothName;
    }

    public String getBluetoothDeviceMAC() {
        return bluetoothDeviceMAC;
    }

    public void setBluetoothDeviceMAC(String bluetoothDeviceMAC) {
        this.bluetoothDeviceMAC = bluetoothDeviceMAC;
    }

    public int getDeviceIcon() {
        return deviceIcon;
    }

    public void setDeviceIcon(int deviceIcon) {
        this.deviceIcon = deviceIcon;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public void setBluetoothDevice(BluetoothDevice bluetoothDevice) {
        this.bluetoothDevice = bluetoothDevice;
    }

}
