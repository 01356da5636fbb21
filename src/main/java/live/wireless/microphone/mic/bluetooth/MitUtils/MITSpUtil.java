package live.wireless.microphone.mic.bluetooth.MitUtils;

import android.content.Context;
import android.content.SharedPreferences;

import live.wireless.microphone.mic.bluetooth.mic.beatsvideo.BaseApplication;

/**
 * Purchase flags in the application's "MITSpUtil" preferences.
 */
public class MITSpUtil {
    private static MITSpUtil instance;
    private final SharedPreferences preferences;

    private MITSpUtil(Context context) {
        preferences = context.getSharedPreferences("MITSpUtil", Context.MODE_PRIVATE);
    }

    public static synchronized MITSpUtil getInstance() {
        if (instance == null) {
            instance = new MITSpUtil(BaseApplication.getInstance());
        }
        return instance;
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
