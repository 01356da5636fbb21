package live.wireless.microphone.mic.bluetooth.blutoothequalizer.receivers;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

/**
 * Registered by BluetoothManagerService. When a device disconnects or Bluetooth goes off, the
 * shared effects are released and Utils.handler cleared, so the service's auto-start poll builds
 * them again from the settings of the device connected next.
 */
public class BluetoothConnectionBroadcastReceiver extends BroadcastReceiver {

    String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Utils.log(TAG, "bluetooth event:" + action);
        // Three events count as a disconnect: a dropped ACL link, the adapter going STATE_OFF, and
        // the adapter connection state going DISCONNECTED. The -1 default means a missing extra
        // matches nothing.
        boolean disconnected = BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)
                || (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF)
                || (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)
                && intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1) == BluetoothAdapter.STATE_DISCONNECTED);
        // Any one device's ACL disconnect releases the shared effects, even if another device
        // stays connected. The null check makes repeated broadcasts harmless.
        if (disconnected && Utils.handler != null) {
            Utils.handler.removeAll();
            Utils.handler = null;
        }
    }
}
