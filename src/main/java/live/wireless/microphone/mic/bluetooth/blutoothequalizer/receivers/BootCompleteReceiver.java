/*
 * Receives a broadcast, logged as boot completion, and starts BluetoothManagerService in response,
 * with a foreground start on Android 8.0 (API 26) and later and a plain start before that.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import live.wireless.microphone.mic.bluetooth.blutoothequalizer.ui.services.BluetoothManagerService;

public class BootCompleteReceiver extends BroadcastReceiver {

    String TAG = "======";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(TAG, "onReceive:boot complete: ");

        Intent notificationService = new Intent(context, BluetoothManagerService.class);

        // Any exception from starting the service is swallowed, so the receiver itself never fails
        // here.
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // From API 26 a background receiver must use startForegroundService, and the
                // started service is then expected to call startForeground promptly.
                context.startForegroundService(notificationService);
            } else {
                context.startService(notificationService);
            }

        } catch (Exception e) {
        }
    }
}
