package live.wireless.microphone.mic.bluetooth.blutoothequalizer.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.util.Log;

import live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers.DatabaseHelper;
import live.wireless.microphone.mic.bluetooth.blutoothequalizer.helpers.EqualizerHandler;

/**
 * Shared state and helpers of the Bluetooth equalizer.
 */
public class Utils {
    /** The built-in profile: spinner entry 0, a name no custom profile may take. */
    public static final String PROFILENONE = "Default";
    /** Intent and fragment argument key for the chosen device's address. */
    public static final String INTENTEXTRASTRING = "device_address";
    /** Audio session the effects are built on; the live microphone sets it to its track's. */
    public static int audioSessionId = 0;
    /** The shared effects, built on first use and released on a disconnect. */
    public static EqualizerHandler handler;

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Each call builds a new helper.
     */
    public static DatabaseHelper createDBInstance(Context context) {
        return new DatabaseHelper(context);
    }

    /** Knob image angle for an arc value of 0 to 19: -150 to 150 degrees, along the 300 degree arc. */
    public static float getRotationAngle(int progress) {
        // Not clamped outside 0..19. For example, 10 gives about 7.9 degrees and 9 about -7.9; no
        // value lands on 0.
        return progress * 300f / 19f - 150f;
    }

    /**
     * For example, 10 dp at density 2.0 is 20 px.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }

    /** BluetoothDevice.isConnected is hidden from apps: it is reached by reflection. */
    public static boolean isConnected(BluetoothDevice device) {
        try {
            return (boolean) device.getClass().getMethod("isConnected").invoke(device);
        } catch (Exception e) {
            // Any failure, including a missing method or a null result, counts as not connected.
            return false;
        }
    }
}
