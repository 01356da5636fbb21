/*
 * Thin wrappers that check whether one runtime permission is granted and ask the user for one.
 */
package live.wireless.microphone.mic.bluetooth.BluetoothScanner.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionUtils {

    public static boolean checkPermission(Context context, String permission) {
        boolean check = true;
        int result = ContextCompat.checkSelfPermission(context, permission);
        if (result != PackageManager.PERMISSION_GRANTED)
            check = false;
        return check;
    }

    public static void requestPermission(Context context, String permission) {
        // The context must be an Activity or the cast throws ClassCastException. The answer comes
        // back to that activity's onRequestPermissionsResult with request code 1.
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, 1);
    }
}
