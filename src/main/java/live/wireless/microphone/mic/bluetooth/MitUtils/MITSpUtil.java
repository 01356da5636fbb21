/*
 * Reads and writes boolean flags in the private "MITSpUtil" preferences file of the running
 * application, through one lazily created instance.
 */
package live.wireless.microphone.mic.bluetooth.MitUtils;

import android.content.Context;
import android.content.SharedPreferences;

import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BaseApplication;

/**
 * Purchase flags in the application's "MITSpUtil" preferences, looked up on the current
 * application at each call.
 */
public class MITSpUtil {
    private static MITSpUtil instance;

    /**
     * Synchronized, so concurrent first calls still create a single instance.
     */
    public static synchronized MITSpUtil getInstance() {
        if (instance == null) {
            instance = new MITSpUtil();
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return BaseApplication.getInstance().getSharedPreferences("MITSpUtil", Context.MODE_PRIVATE);
    }

    public boolean getBoolean(String key) {
        // A key that was never written reads as false.
        return preferences().getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        // With apply() the new value can be read at once, while the write to disk happens in the
        // background.
        preferences().edit().putBoolean(key, value).apply();
    }
}
