/*
 * Runs timed Bluetooth discovery on the default adapter and keeps a list of found devices keyed by
 * address. A receiver registered at construction hears found-device and adapter-state broadcasts.
 * Each found device replaces or appends its entry and is passed to the callback's updateList.
 * scanAllDevices turns the adapter on if needed, starts discovery, and ten seconds later cancels
 * it and calls onScanDone. A callback must be set before scanning, and unRegister clears it and
 * removes the receiver, so pending timeouts then do nothing.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.manager;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

import live.wireless.microphone.mic.bluetooth.BluetoothScanner.entity.BluetoothDevices;
import live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils.CommonDetailsUtils;

public class BluetoothDeviceManager {
    /**
     * Scan length in milliseconds, that is 10 seconds.
     */
    private static final long DELAY_SCANNER = 10000;
    private BluetoothAdapter mBlueAdapter;

    public List<BluetoothDevices> devicesList;
    public ICallback mCallback;
    private int count = 0;
    /**
     * Set when a scan was asked for while the adapter was off, so the receiver starts it once the
     * adapter reports STATE_ON.
     */
    private boolean waitingForBluetooth;

    public BluetoothDeviceManager(Context context) {
        init(context);
    }


    private void init(Context context) {
        // Null where the hardware has no Bluetooth, which is why every method that uses the
        // adapter checks it first.
        mBlueAdapter = BluetoothAdapter.getDefaultAdapter();
        devicesList = new ArrayList<>();
        register(context);
    }


    public void setmCallback(ICallback mCallback) {
        this.mCallback = mCallback;
    }

    public void turnOnBluetooth() {

        if (mBlueAdapter != null && !mBlueAdapter.isEnabled()) {
            mBlueAdapter.enable();
        }
    }

    public void turnOffBluetooth() {

        if (mBlueAdapter != null && mBlueAdapter.isEnabled()) {
            mBlueAdapter.disable();
        }
    }

    public boolean isTurnOnBluetooth() {

        return mBlueAdapter != null && mBlueAdapter.isEnabled();
    }

    public void scanAllDevices() {

        // After unRegister the screen is gone, and a scan it had scheduled does not start.
        if (mBlueAdapter == null || mCallback == null) return;

        if (!isTurnOnBluetooth()) {
            turnOnBluetooth();
        }
        // Enabling is asynchronous: until the adapter is on, discovery would fail, so the scan
        // starts when receiverDevices hears that the adapter is on.
        waitingForBluetooth = !isTurnOnBluetooth();
        if (waitingForBluetooth) return;

        mBlueAdapter.startDiscovery();

        // Each call schedules its own timeout, so overlapping scans each fire onScanDone, unless
        // the screen has unregistered by then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCallback == null) return;
                stopScanDevices();
                mCallback.onScanDone();
            }
        }, DELAY_SCANNER);
    }

    /**
     * Registration failures are printed, not thrown, so the manager is still built but then hears
     * no broadcasts.
     */
    private void register(Context context) {
        try {
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
            context.registerReceiver(receiverDevices, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private final BroadcastReceiver receiverDevices = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                // Acts only on the change to STATE_ON while a scan is waiting, and scanAllDevices
                // then finds the adapter on and clears the flag.
                if (waitingForBluetooth && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON) {
                    scanAllDevices();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {

                BluetoothDevice blDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                if (blDevice != null) {
                    // Devices found without the BLUETOOTH_CONNECT grant are dropped before getName
                    // is read.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }

                    // A device that reports no Bluetooth class counts as uncategorized.
                    int majorClass = blDevice.getBluetoothClass() == null ? BluetoothClass.Device.Major.UNCATEGORIZED : blDevice.getBluetoothClass().getMajorDeviceClass();

                    // The RSSI falls back to 0 when the broadcast carries none.
                    BluetoothDevices newDevice = new BluetoothDevices(blDevice.getName(), blDevice.getAddress(), intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, (short) 0), majorClass);
                    newDevice.setOnline(true);
                    // A repeat address replaces the old entry with this new object, so the list
                    // holds the latest RSSI. Only first sightings are logged.
                    int indexDevice = findDevices(newDevice);
                    if (indexDevice != -1) {
                        devicesList.set(indexDevice, newDevice);
                    } else {
                        devicesList.add(newDevice);
                        CommonDetailsUtils.logCat(blDevice.getName() + " ---" + blDevice.getAddress() + "--" + majorClass);
                    }
                    if (mCallback != null) {
                        mCallback.updateList(newDevice);
                    }
                }
            }
        }
    };


    public int findDevices(BluetoothDevices device) {
        for (int i = 0; i < devicesList.size(); i++) {
            if (devicesList.get(i).getAddress().equals(device.getAddress())) {
                return i;
            }
        }
        return -1;
    }


    public void stopScanDevices() {
        if (mBlueAdapter != null) {
            mBlueAdapter.cancelDiscovery();
        }
    }


    /**
     * Returns the manager's own list, so the fragment sees later additions and any clearList call.
     */
    public List<BluetoothDevices> getBluetoothDevices() {
        return devicesList;
    }


    public void clearList() {
        devicesList.clear();
    }

    /**
     * The callback is cleared before the receiver is removed, so a timeout still pending returns
     * early. A failure to unregister, such as a receiver that was never registered, is only
     * printed.
     */
    public void unRegister(Context context) {
        mCallback = null;
        try {
            context.unregisterReceiver(receiverDevices);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * updateList fires for each found-device broadcast, repeats included, and onScanDone fires
     * once per scan timeout.
     */
    public interface ICallback {
        void updateList(BluetoothDevices device);
        void onScanDone();
    }
}
