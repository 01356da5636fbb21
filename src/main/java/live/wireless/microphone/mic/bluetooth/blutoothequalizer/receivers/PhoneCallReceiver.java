/*
 * Watches phone-state broadcasts and turns the device's Bluetooth adapter off when the state extra
 * reports a ringing call and the saved turn-off setting is enabled.
 */
package live.wireless.microphone.mic.bluetooth.blutoothequalizer.receivers;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.SharedPref;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils.Utils;

public class PhoneCallReceiver extends BroadcastReceiver {

    String TAG = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        Log.e(TAG, "phone call reeiver:" + intent.getAction());

        String callingState = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        if (callingState.equals(TelephonyManager.EXTRA_STATE_RINGING)) {
            Utils.log(TAG, "incomming call::");
            // The shared preference instance is created and bound to this context before reading,
            // rather than assuming some other code already did so.
            SharedPref.createInstance();
            SharedPref.prefClass.createSharedPref(context);
            // Returns without touching Bluetooth when the setting is off; states other than
            // ringing, such as idle or off-hook, are ignored entirely.
            if (!SharedPref.prefClass.getTurnOffBt())
                return;

            turnOfffBt();
        }

    }

    private void turnOfffBt() {
        try {
            // Failures, including a device with no Bluetooth adapter where getDefaultAdapter
            // returns null, are only logged.
            BluetoothAdapter.getDefaultAdapter().disable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
