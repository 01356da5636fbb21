/*
 * Tells whether the device has a network by asking the application's ConnectivityManager for its
 * active network.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BaseApplication;

public class ConnectedReceiver {

    /** True when the active network is connected or connecting. */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) BaseApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both lead to false.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
